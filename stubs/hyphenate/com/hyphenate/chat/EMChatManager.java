/*
 * Stand-in for the Hyphenate IM SDK and its chat server (neither can be had here): a small
 * in-memory replacement with only the members this project calls.
 */
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMMessageListener;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** Sends messages through the in-memory server and keeps the conversations, by id. */
public class EMChatManager {
    private final EMClient mClient;
    private final EMGroupManager mGroupManager;
    private final Map<String, EMConversation> mConversations = new LinkedHashMap<>();
    private final List<EMMessageListener> mMessageListeners = new CopyOnWriteArrayList<>();

    EMChatManager(EMClient client, EMGroupManager groupManager) {
        mClient = client;
        mGroupManager = groupManager;
    }

    public void addMessageListener(EMMessageListener listener) {
        mMessageListeners.add(listener);
    }

    /**
     * Stores the message in its recipient's conversation, stamped from the current user, and
     * delivers it back as a new unread message when the recipient is the current user.
     */
    public void sendMessage(EMMessage message) {
        EMCallBack callback = message.getMessageStatusCallback();
        String user = mClient.getCurrentUser();
        if (user == null) {
            message.setStatus(EMMessage.Status.FAIL);
            if (callback != null) {
                callback.onError(EMClient.USER_NOT_LOGIN, "not logged in");
            }
            return;
        }
        message.setFrom(user);
        boolean group = message.getChatType() == EMMessage.ChatType.GroupChat;
        EMConversation conversation = mConversations.get(message.getTo());
        if (conversation == null) {
            conversation = new EMConversation(message.getTo(), group
                    ? EMConversation.EMConversationType.GroupChat : EMConversation.EMConversationType.Chat);
            mConversations.put(message.getTo(), conversation);
        }
        if (!conversation.getAllMessages().contains(message)) {
            conversation.addMessage(message);
        }
        if (group) {
            mGroupManager.addMember(message.getTo(), user);
        }
        message.setStatus(EMMessage.Status.SUCCESS);
        if (callback != null) {
            callback.onSuccess();
        }
        if (!group && user.equals(message.getTo())) {
            EMMessage received = message.receivedCopy();
            conversation.addMessage(received);
            for (EMMessageListener listener : mMessageListeners) {
                listener.onMessageReceived(Collections.singletonList(received));
            }
        }
    }

    public Map<String, EMConversation> getAllConversations() {
        return new LinkedHashMap<>(mConversations);
    }

    public EMConversation getConversation(String id) {
        return mConversations.get(id);
    }

    public EMMessage getMessage(String messageId) {
        for (EMConversation conversation : mConversations.values()) {
            EMMessage message = conversation.getMessage(messageId);
            if (message != null) {
                return message;
            }
        }
        return null;
    }

    /** The sender is on this same server, where the read state already lives in the message. */
    public void ackMessageRead(String to, String messageId) {
    }
}
