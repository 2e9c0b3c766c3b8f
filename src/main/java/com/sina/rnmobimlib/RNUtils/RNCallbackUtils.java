/*
 * Adapts React Native bridge callbacks to the IM core's callback interface, so a core operation
 * can report its progress and final result back to JavaScript.
 */
package com.sina.rnmobimlib.RNUtils;

import com.facebook.react.bridge.Callback;
import com.sina.rnmobimlib.core.IMobIMErrorCode;
import com.sina.rnmobimlib.core.ISNMobIMCallback;

public class RNCallbackUtils {

    /**
     * Either callback may be null, and then calls meant for it are dropped. onResult always gets
     * (code, message): NO_ERROR (0) and null on success, or the core's code and text on error.
     */
    public static ISNMobIMCallback getIMCallback(final Callback onResult, final Callback onProgress) {
        return new ISNMobIMCallback() {
            @Override
            public void onSuccess() {
                if (onResult != null) {
                    onResult.invoke(IMobIMErrorCode.NO_ERROR, null);
                }
            }

            @Override
            public void onProgress(int progress, String status) {
                if (onProgress != null) {
                    onProgress.invoke(progress, status);
                }
            }

            @Override
            public void onError(int error, String msg) {
                if (onResult != null) {
                    onResult.invoke(error, msg);
                }
            }
        };
    }
}
