/*
 * Receives connection changes, batches of incoming messages and per-message status updates from
 * the IM core.
 */
package com.sina.rnmobimlib.core;

import java.util.List;

public interface ISNMobIMListener {
    void onConnected();

    void onDisconnected(int error);

    void onMessageReceived(List<ISNMobIMMessage> messages);

    void onMessageStatusChanged(String msgId, int status, String extra);
}
