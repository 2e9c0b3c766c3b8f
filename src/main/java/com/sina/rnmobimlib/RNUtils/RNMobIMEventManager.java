/*
 * Turns IM connection changes, incoming message batches and per-message status updates into React
 * Native maps, and sends them to JavaScript through the injected IRNContext as ConnectionChanged,
 * NewMessage and MsgStatus events. RNMobIMListerner calls the three send methods, and the static
 * getMessage builds the map for each message. Each send method catches any exception and only
 * prints it, so a failure while building or sending an event never reaches the caller.
 */
package com.sina.rnmobimlib.RNUtils;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.sina.rnmobimlib.core.ISNMobIMMessage;

import java.util.List;

import org.json.JSONObject;

public class RNMobIMEventManager {
    /**
     * Set only by the constructor and used by every send method. A null context throws inside the
     * try block, so that event is lost.
     */
    private IRNContext mRNContext = null;

    public RNMobIMEventManager(IRNContext rnContext) {
        mRNContext = rnContext;
    }

    /**
     * Sent as {code: error}: 0 (NO_ERROR) when connected, otherwise the disconnect code.
     */
    public void sendConnectionChangeEvent(int error) {
        try {
            WritableMap params  = Arguments.createMap();
            params.putInt("code", error);
            mRNContext.sendEvent2JS("ConnectionChanged", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static WritableMap getMessage(ISNMobIMMessage msg) {
        WritableMap map = Arguments.createMap();

        map.putString("id", msg.getMessageId());
        map.putInt("type", msg.getType());
        map.putInt("status", msg.getStatus());
        // The long time is sent as a decimal string because the bridge map has no long setter.
        map.putString("time", String.valueOf(msg.getTime()));
        map.putString("from", msg.getFrom());
        map.putString("to", msg.getTo());
        map.putBoolean("unread", msg.isUnread());

        // The content, thumb, uri and attr keys are left out when their value is null, so
        // JavaScript sees them as missing rather than null.
        String temp = null;

        temp = msg.getText();
        if (temp != null) {
            map.putString("content", temp);
        }

        temp = msg.getThumbnailUri();
        if (temp != null) {
            map.putString("thumb", temp);
        }

        temp = msg.getImgUri();
        if (temp != null) {
            map.putString("uri", temp);
        }

        JSONObject attr = msg.getAttributes();
        if (attr != null) {
            // attr carries the attributes JSON as a string, which JavaScript has to parse.
            map.putString("attr", msg.getAttributes().toString());
        }

        return map;
    }

    /**
     * The whole batch goes out as one event, {msg: [...]}, in list order. An empty list gives an
     * empty array.
     */
    public void sendNewMessages(List<ISNMobIMMessage> messages) {
        try {
            WritableArray msgList = Arguments.createArray();
            for (ISNMobIMMessage msg : messages) {
                msgList.pushMap(getMessage(msg));
            }

            WritableMap newMsg  = Arguments.createMap();
            newMsg.putArray("msg", msgList);

            mRNContext.sendEvent2JS("NewMessage", newMsg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendStatusMessage(String msgId, int status, String result) {
        try {
            WritableMap map = Arguments.createMap();
            map.putString("id", msgId);
            map.putInt("status", status);
            map.putString("result", result);

            mRNContext.sendEvent2JS("MsgStatus", map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
