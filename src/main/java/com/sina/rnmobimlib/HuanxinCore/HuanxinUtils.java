/*
 * Wraps the IM SDK's message, connection and operation call-back interfaces in objects that
 * forward to the core's listener or callback. Each factory method captures the object it is given
 * and returns a new adapter, so adapters share no state with each other. Messages are wrapped one
 * by one into HuanxinMessage and handed on as a single list. Connection changes pass through with
 * the SDK's error code unchanged. Operation results pass through, except that one chosen error
 * code is reported as success.
 */
package com.sina.rnmobimlib.HuanxinCore;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMMessage;
import com.sina.rnmobimlib.core.ISNMobIMCallback;
import com.sina.rnmobimlib.core.ISNMobIMListener;
import com.sina.rnmobimlib.core.ISNMobIMMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapts the SDK's listeners and call-backs to the core's ISNMobIMListener and ISNMobIMCallback.
 */
public class HuanxinUtils {

    public static EMMessageListener getMessageListener(final ISNMobIMListener listener) {
        return new EMMessageListener() {
            @Override
            public void onMessageReceived(List<EMMessage> messages) {
                // A fresh list is built for each delivery and keeps the SDK's order; an empty
                // batch yields an empty list.
                List<ISNMobIMMessage> listMessages = new ArrayList<>();
                for (EMMessage message : messages) {
                    listMessages.add(new HuanxinMessage(message));
                }
                // The core listener is called once for each batch the SDK delivers, even when the
                // batch is empty.
                listener.onMessageReceived(listMessages);
            }
        };
    }

    public static EMConnectionListener getConnectionListener(final ISNMobIMListener listener) {
        return new EMConnectionListener() {
            @Override
            public void onConnected() {
                listener.onConnected();
            }

            @Override
            public void onDisconnected(int error) {
                // The SDK's error code is forwarded as is, with no mapping to core codes.
                listener.onDisconnected(error);
            }
        };
    }

    /**
     * successCode is an SDK error code that counts as success, for example 200 when the user is
     * already logged in.
     */
    public static EMCallBack getEMCallBack(final ISNMobIMCallback callback, final int successCode) {
        return new EMCallBack() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
            }

            @Override
            public void onError(int code, String error) {
                // With successCode 200, onError(200, "...") ends in onSuccess() and the error text
                // is dropped, while onError(404, "x") is passed on as onError(404, "x").
                if (code == successCode) {
                    callback.onSuccess();
                } else {
                    callback.onError(code, error);
                }
            }

            @Override
            public void onProgress(int progress, String status) {
                // Progress values and status text go to the core callback unchanged.
                callback.onProgress(progress, status);
            }
        };
    }
}
