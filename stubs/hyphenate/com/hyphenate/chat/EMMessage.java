/*
 * Stand-in for the Hyphenate IM SDK and its chat server (neither can be had here): a small
 * in-memory replacement with only the members this project calls.
 */
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** One chat message: who sent it to whom, its body, its attributes and where it stands. */
public class EMMessage {
    /**
     * This stub's message types stop at TXT, IMAGE, VIDEO and VOICE, unlike the Hyphenate SDK,
     * whose EMMessage.Type also has LOCATION, FILE and CMD.
     */
    public enum Type {
        TXT,
        IMAGE,
        VIDEO,
        VOICE,
    }

    public enum ChatType {
        Chat,
        GroupChat,
        ChatRoom,
    }

    public enum Status {
        SUCCESS,
        FAIL,
        INPROGRESS,
        CREATE,
    }

    private final String mMsgId = UUID.randomUUID().toString();
    private final long mMsgTime = System.currentTimeMillis();
    private final Type mType;
    private final EMMessageBody mBody;
    private final String mTo;
    private final Map<String, JSONObject> mAttributes = new HashMap<>();
    private String mFrom;
    private ChatType mChatType = ChatType.Chat;
    private Status mStatus = Status.CREATE;
    private boolean mUnread;
    private EMCallBack mMessageStatusCallback;

    private EMMessage(Type type, EMMessageBody body, String to) {
        mType = type;
        mBody = body;
        mTo = to;
        mFrom = EMClient.getInstance().getCurrentUser();
    }

    public static EMMessage createTxtSendMessage(String content, String to) {
        return new EMMessage(Type.TXT, new EMTextMessageBody(content), to);
    }

    /**
     * The sendOriginalImage argument is ignored in this stub, whereas the SDK uses it to choose
     * between sending the full image and a compressed one.
     */
    public static EMMessage createImageSendMessage(String imagePath, boolean sendOriginalImage, String to) {
        return new EMMessage(Type.IMAGE, new EMImageMessageBody(new File(imagePath)), to);
    }

    /** The same message as the server delivers it to its recipient: a new, unread one. */
    EMMessage receivedCopy() {
        EMMessage received = new EMMessage(mType, mBody, mTo);
        received.mFrom = mFrom;
        received.mChatType = mChatType;
        received.mAttributes.putAll(mAttributes);
        received.mStatus = Status.SUCCESS;
        received.mUnread = true;
        return received;
    }

    public String getMsgId() {
        return mMsgId;
    }

    public long getMsgTime() {
        return mMsgTime;
    }

    public Type getType() {
        return mType;
    }

    public EMMessageBody getBody() {
        return mBody;
    }

    public String getFrom() {
        return mFrom;
    }

    void setFrom(String from) {
        mFrom = from;
    }

    public String getTo() {
        return mTo;
    }

    public ChatType getChatType() {
        return mChatType;
    }

    public void setChatType(ChatType chatType) {
        mChatType = chatType;
    }

    public Status status() {
        return mStatus;
    }

    void setStatus(Status status) {
        mStatus = status;
    }

    public void setAttribute(String key, JSONObject value) {
        mAttributes.put(key, value);
    }

    public JSONObject getJSONObjectAttribute(String key) throws JSONException {
        JSONObject value = mAttributes.get(key);
        if (value == null) {
            throw new JSONException("no attribute " + key);
        }
        return value;
    }

    public boolean isUnread() {
        return mUnread;
    }

    public void setUnread(boolean unread) {
        mUnread = unread;
    }

    EMCallBack getMessageStatusCallback() {
        return mMessageStatusCallback;
    }

    public void setMessageStatusCallback(EMCallBack callback) {
        mMessageStatusCallback = callback;
    }
}
