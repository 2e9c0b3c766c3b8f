/*
 * Stand-in for the Hyphenate IM SDK and its chat server (neither can be had here): a small
 * in-memory replacement with only the members this project calls.
 */
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The messages with one user or in one group, oldest first. */
public class EMConversation {
    public enum EMConversationType {
        Chat,
        GroupChat,
        ChatRoom,
    }

    private final String mUserName;
    private final EMConversationType mType;
    private final List<EMMessage> mMessages = new ArrayList<>();

    EMConversation(String userName, EMConversationType type) {
        mUserName = userName;
        mType = type;
    }

    void addMessage(EMMessage message) {
        mMessages.add(message);
    }

    EMMessage getMessage(String messageId) {
        for (EMMessage message : mMessages) {
            if (message.getMsgId().equals(messageId)) {
                return message;
            }
        }
        return null;
    }

    public EMConversationType getType() {
        return mType;
    }

    public String getUserName() {
        return mUserName;
    }

    public EMMessage getLastMessage() {
        return mMessages.isEmpty() ? null : mMessages.get(mMessages.size() - 1);
    }

    public List<EMMessage> getAllMessages() {
        return new ArrayList<>(mMessages);
    }

    public int getAllMsgCount() {
        return mMessages.size();
    }

    /** Every message is held in memory; there is no store to load more from. */
    public List<EMMessage> loadMoreMsgFromDB(String startMsgId, int pageSize) {
        return Collections.emptyList();
    }

    public int getUnreadMsgCount() {
        int count = 0;
        for (EMMessage message : mMessages) {
            if (message.isUnread()) {
                count++;
            }
        }
        return count;
    }

    public void markMessageAsRead(String messageId) {
        EMMessage message = getMessage(messageId);
        if (message != null) {
            message.setUnread(false);
        }
    }

    public void removeMessage(String messageId) {
        mMessages.remove(getMessage(messageId));
    }
}
