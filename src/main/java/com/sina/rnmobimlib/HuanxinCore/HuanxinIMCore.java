/*
 * Adapts the Hyphenate chat SDK to the library's ISNMobIMCore interface through one shared
 * instance. init must succeed first: it configures and starts the SDK client once per process and
 * registers the caller's listener for incoming messages and connection events, and login and
 * logout check the flag it sets. loadAllConversations or getAllConversations fill the cached list
 * that getConversation by id searches. Outgoing messages are built by the SDK, tagged with chat
 * type and JSON attributes, and report send status to the registered listener; reads, removals and
 * resends look messages up by id in the chat manager.
 */
package com.sina.rnmobimlib.HuanxinCore;

import android.content.Context;
import android.util.Log;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMOptions;
import com.sina.rnmobimlib.core.ISNConversation;
import com.sina.rnmobimlib.core.ISNMobIMCallback;
import com.sina.rnmobimlib.core.ISNMobIMCore;
import com.sina.rnmobimlib.core.ISNMobIMListener;
import com.sina.rnmobimlib.core.ISNMobIMMessage;
import com.sina.rnmobimlib.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

//环信IMCore
public class HuanxinIMCore implements ISNMobIMCore {
    private static final String TAG = HuanxinIMCore.class.getSimpleName();
    /**
     * Eagerly created; the constructor is private, so getInstance is the only way to reach it.
     */
    private static HuanxinIMCore imCoreInstance = new HuanxinIMCore();
    //sdk是否被初始化了
    private boolean sdkInited = false;
    /**
     * Target of the send-status callbacks; sendMessage reads it when a message is sent and again
     * inside each callback, so a later registration redirects status events.
     */
    private ISNMobIMListener listener = null;

    //所有conversation 列表
    private List<HuanxinConversation> listConversations = new ArrayList<>();

    private HuanxinIMCore() {
    }

    public static HuanxinIMCore getInstance() {
        return imCoreInstance;
    }

    /**
     * Every call with another listener adds a new message listener and a new connection listener
     * to the SDK, while only the most recent listener is kept in the field. The most recent one
     * again adds nothing, so a repeated init delivers no event twice.
     */
    private void registerMessageListener(ISNMobIMListener listener) {
        if (listener == this.listener)
            return;
        this.listener = listener;
        EMClient.getInstance().chatManager().addMessageListener(HuanxinUtils.getMessageListener(listener));
        EMClient.getInstance().addConnectionListener(HuanxinUtils.getConnectionListener(listener));
    }

    @Override
    public boolean init(Context appContext, String options, ISNMobIMListener listener) {
        // Returns false without touching the SDK when AppUtils reports a remote service process.
        if (AppUtils.isRemoteService(appContext)) {
            Log.e(TAG, "enter the service process!");
            return false;
        }

        // The flag is checked and set under the class lock so only one caller goes on to
        // initialise; later callers just register their listener and report success.
        synchronized (HuanxinIMCore.class) {
            if (sdkInited) {
                registerMessageListener(listener);
                return true;
            } else {
                sdkInited = true;
            }
        }

        try {
            //初始化
            EMOptions emOptions = new EMOptions();
            // With no options string, invitations are accepted automatically, read acks are
            // required and delivery acks are not; other settings keep the SDK defaults.
            if (options == null) {
                emOptions.setAcceptInvitationAlways(true);
                emOptions.setRequireAck(true);
                emOptions.setRequireDeliveryAck(false);
            } else {
                // Each key is applied only when present, so {"autoLogin":false} changes just that
                // setting. Malformed JSON or a value of the wrong kind throws and lands in the
                // catch below.
                JSONObject opt = new JSONObject(options);
                if (opt.has("autoLogin"))
                    emOptions.setAutoLogin(opt.getBoolean("autoLogin"));
                if (opt.has("acceptInvitationAlways"))
                    emOptions.setAcceptInvitationAlways(opt.getBoolean("acceptInvitationAlways"));
                if (opt.has("autoAcceptGroupInvitation"))
                    emOptions.setAutoAcceptGroupInvitation(opt.getBoolean("autoAcceptGroupInvitation"));
                if (opt.has("requireReadAck"))
                    emOptions.setRequireAck(opt.getBoolean("requireReadAck"));
                if (opt.has("requireDeliveryAck"))
                    emOptions.setRequireDeliveryAck(opt.getBoolean("requireDeliveryAck"));
                if (opt.has("requireServerAck"))
                    emOptions.setRequireServerAck(opt.getBoolean("requireServerAck"));

                if (opt.has("deleteMessagesAsExitGroup"))
                    emOptions.setDeleteMessagesAsExitGroup(opt.getBoolean("deleteMessagesAsExitGroup"));

                if (opt.has("allowChatroomOwnerLeave"))
                    emOptions.allowChatroomOwnerLeave(opt.getBoolean("allowChatroomOwnerLeave"));

                if (opt.has("sortMessageByServerTime"))
                    emOptions.setSortMessageByServerTime(opt.getBoolean("sortMessageByServerTime"));

                if (opt.has("appKey"))
                    emOptions.setAppKey(opt.getString("appKey"));
            }
            EMClient.getInstance().init(appContext, emOptions);

            if (listener != null)
                registerMessageListener(listener);

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // Clearing the flag lets a later init call try again.
            sdkInited = false;
        }
        return false;
    }

    @Override
    public void loadAllConversations() {
        // Groups are loaded first so conversation wrappers can resolve group names, members and
        // descriptions from the group manager cache.
        EMClient.getInstance().groupManager().loadAllGroups();
        Map<String, EMConversation> callList = EMClient.getInstance()
                .chatManager().getAllConversations();

        // Rebuilds the cache from scratch, keeping only conversations that have messages in
        // memory.
        listConversations.clear();
        for (EMConversation conversation : callList.values()) {
            if (conversation.getAllMessages().size() != 0) {
                listConversations.add(new HuanxinConversation(conversation));
            }
        }
    }

    @Override
    public boolean login(String userName, String pwd, ISNMobIMCallback callback) {
        // Returns false before init; otherwise returns true at once and the outcome arrives
        // through the callback wrapper.
        if (!sdkInited)
            return false;

        EMClient.getInstance().login(userName, pwd, HuanxinUtils.getEMCallBack(callback, 200));
        return true;
    }

    @Override
    public boolean logout() {
        // Before init there is nothing to log out of, so this counts as success; afterwards
        // success means the SDK call returned 0.
        if (!sdkInited)
            return true;

        return EMClient.getInstance().logout(true) == 0;
    }

    @Override
    public String getCurrentUser() {
        return EMClient.getInstance().getCurrentUser();
    }

    @Override
    public List<ISNConversation> getAllConversations() {
        Map<String, EMConversation> callList = EMClient
                .getInstance().chatManager().getAllConversations();

        List<ISNConversation> listISNConversations = new ArrayList<>();

        // Refreshes the same cache and returns the same wrapper objects, so getConversation later
        // finds these instances.
        listConversations.clear();
        for (EMConversation conversation : callList.values()) {
            if (conversation.getAllMessages().size() != 0) {
                HuanxinConversation huanxinConversation = new HuanxinConversation(conversation);
                listConversations.add(huanxinConversation);
                listISNConversations.add(huanxinConversation);
            }
        }
        return listISNConversations;
    }

    @Override
    public ISNConversation getConversation(String conversationId) {
        // Searches only the cache from the last load, so it returns null before either load call
        // or for a conversation that had no messages then.
        for (HuanxinConversation conversation : listConversations) {
            if (conversation.getId().equals(conversationId))
                return conversation;
        }
        return null;
    }

    private EMConversation getConversation(EMMessage message) {
        String conversationId;
        String to = message.getTo();
        // Picks the peer side: a message addressed to the current user, or with no recipient,
        // belongs to the sender's conversation, otherwise to the recipient's. For example, bob to
        // alice while alice is logged in gives bob; a group message's recipient is the group id.
        if (to == null || to.equalsIgnoreCase(EMClient.getInstance().getCurrentUser()))
            conversationId = message.getFrom();
        else
            conversationId = to;

        return EMClient.getInstance().chatManager().getConversation(conversationId);
    }

    @Override
    public boolean markMessageAsRead(String msgId) {
        // Marks the message read locally, sends a read ack to its sender, then marks it read in
        // its conversation. An id the chat manager does not know still returns true; only an
        // exception returns false.
        EMMessage message = EMClient.getInstance().chatManager().getMessage(msgId);
        if (message != null) {
            try {
                message.setUnread(false);
                EMClient.getInstance().chatManager().ackMessageRead(message.getFrom(), message.getMsgId());

                EMConversation conversation = getConversation(message);
                if (conversation != null) {
                    conversation.markMessageAsRead(msgId);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    private void sendMessage(EMMessage message) {
        // A status callback is attached only while a listener is registered; without one the
        // message is still sent.
        if (listener != null) {
            // Captured before sending so every status event carries the id the message had when it
            // was handed over.
            final String msgId = message.getMsgId();

            EMCallBack messageStatusCallback = new EMCallBack() {
                @Override
                public void onSuccess() {
                    Log.d(TAG, "message send success, id " + msgId + " -> " + message.getMsgId());
                    if (listener != null) {
                        // The extra is the message id when sent, the percentage in progress, and
                        // the error text on failure.
                        listener.onMessageStatusChanged(msgId, ISNMobIMMessage.STATUS_SUCCESS, message.getMsgId());
                        message.setMessageStatusCallback(null);
                    }
                }

                @Override
                public void onProgress(int i, String s) {
                    if (listener != null) {
                        listener.onMessageStatusChanged(msgId, ISNMobIMMessage.STATUS_INPROGRESS, String.valueOf(i));
                    }
                }

                @Override
                public void onError(int i, String s) {
                    Log.d(TAG, "message send error, code: " + i + "error:" + s);
                    if (listener != null) {
                        listener.onMessageStatusChanged(msgId, ISNMobIMMessage.STATUS_FAIL, s);
                    }
                }

            };

            message.setMessageStatusCallback(messageStatusCallback);
        }

        EMClient.getInstance().chatManager().sendMessage(message);
    }

    private ISNMobIMMessage sendMessage(EMMessage message, String attr, int chatType) {
        ISNMobIMMessage huxOutgoingMsg = null;
        if (message != null) {
            // GROUPCHAT marks the message as a group message; any other value leaves the SDK
            // default.
            if (chatType == ISNConversation.GROUPCHAT)
                message.setChatType(EMMessage.ChatType.GroupChat);
            if (attr != null) {
                try {
                    // Attributes must be a JSON object string; an empty object is not stored, and
                    // text that fails to parse is logged and the message goes out without
                    // attributes.
                    JSONObject attrJson = new JSONObject(attr);
                    if (attrJson.length() > 0)
                        message.setAttribute(HuanxinMessage.ATTR_KEY, attrJson);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            sendMessage(message);
            // The wrapper reads the same SDK message, so its id and status follow later changes
            // the SDK makes to it.
            huxOutgoingMsg = new HuanxinMessage(message);
        }
        return huxOutgoingMsg;
    }

    @Override
    public void removeMessage(String msgId) {
        EMMessage message = EMClient.getInstance().chatManager().getMessage(msgId);
        if (message != null) {
            // An unknown id does nothing; otherwise the message is removed from the conversation
            // resolved from its sender and recipient.
            EMConversation conversation = getConversation(message);
            if (conversation != null)
                conversation.removeMessage(msgId);
        }
    }

    @Override
    public void resendMessage(String msgId) {
        EMMessage message = EMClient.getInstance().chatManager().getMessage(msgId);
        Log.d(TAG, "resendMessage " + msgId);
        if (message != null) {
            // Goes through the same send path, so with a listener registered a fresh status
            // callback replaces any left on the message.
            sendMessage(message);
        }
    }

    @Override
    public ISNMobIMMessage sendTextMsg(String content, String attr, int chatType, String to) {

        // The SDK builds an outgoing text message to the given user or group id; chat type and
        // attributes are added by the shared helper.
        EMMessage message = EMMessage.createTxtSendMessage(content, to);

        return sendMessage(message, attr, chatType);
    }

    @Override
    public ISNMobIMMessage sendImgMsg(String imagePath, String attr, boolean originImg, int chatType, String to) {

        // originImg is passed straight to the SDK's image message builder together with the local
        // file path.
        EMMessage message = EMMessage.createImageSendMessage(imagePath, originImg, to);
        return sendMessage(message, attr, chatType);
    }


}
