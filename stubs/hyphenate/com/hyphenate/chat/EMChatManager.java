/*
 * Stand-in for the Hyphenate IM SDK and its chat server (neither can be had here): a small
 * in-memory replacement with only the members this project calls.
 */
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMMessageListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Sends messages through the in-memory server and keeps each user's conversations, by id. The
 * server holds what is sent to another user until that user logs in.
 */
public class EMChatManager {
    private final EMClient mClient;
    private final EMGroupManager mGroupManager;
    private final Map<String, Map<String, EMConversation>> mConversations = new HashMap<>();
    private final Map<String, List<EMMessage>> mUndelivered = new HashMap<>();
    private final List<EMMessageListener> mMessageListeners = new CopyOnWriteArrayList<>();

    EMChatManager(EMClient client, EMGroupManager groupManager) {
        mClient = client;
        mGroupManager = groupManager;
    }

    public void addMessageListener(EMMessageListener listener) {
        mMessageListeners.add(listener);
    }

    /**
     * Files the message in the sender's conversation with its recipient, stamped from the current
     * user. A message to yourself comes back at once as a new unread message; one to another user,
     * or to the other members of a group, waits on the server for their login.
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
        EMConversation conversation = conversation(user, message.getTo(), group);
        if (!conversation.getAllMessages().contains(message)) {
            conversation.addMessage(message);
        }
        List<String> recipients = Collections.singletonList(message.getTo());
        if (group) {
            mGroupManager.addMember(message.getTo(), user);
            recipients = mGroupManager.getGroup(message.getTo()).getMembers();
            recipients.remove(user);
        }
        // The status and the callback are settled before this method returns, unlike the Hyphenate
        // SDK, which sends in the background and reports later.
        message.setStatus(EMMessage.Status.SUCCESS);
        if (callback != null) {
            callback.onSuccess();
        }
        for (String recipient : recipients) {
            if (recipient.equals(user)) {
                deliver(user, Collections.singletonList(message.receivedCopy()));
            } else {
                mUndelivered.computeIfAbsent(recipient, k -> new ArrayList<>()).add(message.receivedCopy());
            }
        }
    }

    /** Hands the logged-in user what the server kept for them. */
    void deliverUndelivered() {
        String user = mClient.getCurrentUser();
        List<EMMessage> messages = mUndelivered.remove(user);
        if (messages != null) {
            deliver(user, messages);
        }
    }

    /** Files received messages under their sender, or their group, and tells the listeners. */
    private void deliver(String user, List<EMMessage> messages) {
        for (EMMessage message : messages) {
            boolean group = message.getChatType() == EMMessage.ChatType.GroupChat;
            conversation(user, group ? message.getTo() : message.getFrom(), group).addMessage(message);
        }
        for (EMMessageListener listener : mMessageListeners) {
            listener.onMessageReceived(messages);
        }
    }

    private EMConversation conversation(String user, String id, boolean group) {
        return conversations(user).computeIfAbsent(id, k -> new EMConversation(id, group
                ? EMConversation.EMConversationType.GroupChat : EMConversation.EMConversationType.Chat));
    }

    private Map<String, EMConversation> conversations(String user) {
        return mConversations.computeIfAbsent(user, k -> new LinkedHashMap<>());
    }

    public Map<String, EMConversation> getAllConversations() {
        return new LinkedHashMap<>(conversations(mClient.getCurrentUser()));
    }

    public EMConversation getConversation(String id) {
        return conversations(mClient.getCurrentUser()).get(id);
    }

    public EMMessage getMessage(String messageId) {
        for (EMConversation conversation : conversations(mClient.getCurrentUser()).values()) {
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
