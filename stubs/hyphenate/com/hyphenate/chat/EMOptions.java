/*
 * Stand-in for the Hyphenate IM SDK and its chat server (neither can be had here): a small
 * in-memory replacement with only the members this project calls.
 */
package com.hyphenate.chat;

/** The settings the client is started with. */
public class EMOptions {
    /**
     * These settings are only stored and never read here, unlike the SDK, which acts on each of
     * them.
     */
    private boolean mAutoLogin = true;
    private boolean mAcceptInvitationAlways;
    private boolean mAutoAcceptGroupInvitation;
    private boolean mRequireAck;
    private boolean mRequireDeliveryAck;
    private boolean mRequireServerAck;
    private boolean mDeleteMessagesAsExitGroup;
    private boolean mAllowChatroomOwnerLeave;
    private boolean mSortMessageByServerTime;
    private String mAppKey;

    public void setAutoLogin(boolean autoLogin) {
        mAutoLogin = autoLogin;
    }

    public void setAcceptInvitationAlways(boolean value) {
        mAcceptInvitationAlways = value;
    }

    public void setAutoAcceptGroupInvitation(boolean value) {
        mAutoAcceptGroupInvitation = value;
    }

    public void setRequireAck(boolean requireAck) {
        mRequireAck = requireAck;
    }

    public void setRequireDeliveryAck(boolean requireDeliveryAck) {
        mRequireDeliveryAck = requireDeliveryAck;
    }

    public void setRequireServerAck(boolean requireServerAck) {
        mRequireServerAck = requireServerAck;
    }

    public void setDeleteMessagesAsExitGroup(boolean value) {
        mDeleteMessagesAsExitGroup = value;
    }

    public void allowChatroomOwnerLeave(boolean value) {
        mAllowChatroomOwnerLeave = value;
    }

    public void setSortMessageByServerTime(boolean value) {
        mSortMessageByServerTime = value;
    }

    public void setAppKey(String appKey) {
        mAppKey = appKey;
    }
}
