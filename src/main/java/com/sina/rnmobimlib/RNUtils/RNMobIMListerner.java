/*
 * Forwards each IM core listener callback to RNMobIMEventManager, which turns it into a JavaScript
 * event. The only state it holds is that manager.
 */
package com.sina.rnmobimlib.RNUtils;

import com.sina.rnmobimlib.core.IMobIMErrorCode;
import com.sina.rnmobimlib.core.ISNMobIMListener;
import com.sina.rnmobimlib.core.ISNMobIMMessage;

import java.util.List;

public class RNMobIMListerner implements ISNMobIMListener {
    private RNMobIMEventManager mRNEventMgr = null;

    public RNMobIMListerner(RNMobIMEventManager eventManager) {
        mRNEventMgr = eventManager;
    }

    @Override
    public void onConnected() {
        // Connect and disconnect share one event. Connect carries NO_ERROR (0), so JavaScript
        // tells the two apart by the code.
        mRNEventMgr.sendConnectionChangeEvent(IMobIMErrorCode.NO_ERROR);
    }

    @Override
    public void onDisconnected(int error) {
        mRNEventMgr.sendConnectionChangeEvent(error);
    }

    @Override
    public void onMessageReceived(List<ISNMobIMMessage> messages) {
        mRNEventMgr.sendNewMessages(messages);
    }

    @Override
    public void onMessageStatusChanged(String msgId, int status, String result) {
        // The core's extra string becomes the event's result field.
        mRNEventMgr.sendStatusMessage(msgId, status, result);
    }
}
