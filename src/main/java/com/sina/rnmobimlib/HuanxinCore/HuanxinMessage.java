/*
 * Wraps a single SDK message as an ISNMobIMMessage, translating its type, chat type and status
 * into the interface's integer constants and exposing its text, image locations and JSON
 * attributes. Every getter reads the wrapped message at call time, and setMessage lets one wrapper
 * be pointed at another message, as the conversation's last-message cache does.
 */
package com.sina.rnmobimlib.HuanxinCore;

import android.net.Uri;

import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.sina.rnmobimlib.core.ISNConversation;
import com.sina.rnmobimlib.core.ISNMobIMMessage;

import java.io.File;

import org.json.JSONObject;

public class HuanxinMessage implements ISNMobIMMessage {
    /**
     * Key under which the core's sendMessage stores the caller's JSON attributes and getAttributes
     * reads them back.
     */
    public static final String ATTR_KEY = "attr";
    private EMMessage message;

    public HuanxinMessage(EMMessage message) {
        setMessage(message);
    }

    /**
     * Text, image, video and voice map to their constants; any other SDK type becomes INVALIDE.
     */
    private static int getHuanxinMessageType(EMMessage.Type type) {
        int r;
        switch (type) {
            case TXT:
                r = TXT_MSG;
                break;
            case IMAGE:
                r = IMG_MSG;
                break;
            case VIDEO:
                r = VID_MSG;
                break;
            case VOICE:
                r = AUD_MSG;
                break;
            default:
                r = INVALIDE;
                break;
        }
        return r;
    }

    /**
     * Chat and GroupChat map to the conversation constants; chat rooms and any other kind become
     * INVALIDE.
     */
    private static int getHuanxinMessageChatType(EMMessage.ChatType type) {
        int r;
        switch (type) {
            case Chat:
                r = ISNConversation.CHAT;
                break;
            case GroupChat:
                r = ISNConversation.GROUPCHAT;
                break;
            default:
                r = INVALIDE;
                break;
        }
        return r;
    }

    /**
     * SUCCESS, FAIL, INPROGRESS and CREATE each map to the matching status constant; anything else
     * gives INVALIDE.
     */
    private static int getHuanxinMessageStatus(EMMessage.Status status) {

        int r;
        switch (status) {
            case SUCCESS:
                r = STATUS_SUCCESS;
                break;
            case FAIL:
                r = STATUS_FAIL;
                break;
            case INPROGRESS:
                r = STATUS_INPROGRESS;
                break;
            case CREATE:
                r = STATUS_CREATE;
                break;
            default:
                r = INVALIDE;
                break;
        }

        return r;
    }

    /**
     * Later getter calls dereference this message, so a null one makes them throw.
     */
    public void setMessage(EMMessage message) {
        this.message = message;
    }

    @Override
    public int getType() {
        return getHuanxinMessageType(message.getType());
    }

    @Override
    public int getChatType() {
        return getHuanxinMessageChatType(message.getChatType());
    }

    @Override
    public int getStatus() {
        return getHuanxinMessageStatus(message.status());
    }

    @Override
    public String getMessageId() {
        return message.getMsgId();
    }

    @Override
    public long getTime() {
        return message.getMsgTime();
    }

    @Override
    public String getFrom() {
        return message.getFrom();
    }

    @Override
    public String getTo() {
        return message.getTo();
    }

    @Override
    public String getText() {
        String message = null;
        // Only text messages have text; any other type returns null.
        if (this.message.getType() == EMMessage.Type.TXT) {
            EMTextMessageBody txtBody = (EMTextMessageBody) this.message.getBody();
            message = txtBody.getMessage();
        }
        return message;
    }

    @Override
    public String getThumbnailUri() {
        String thumbnailUrl = null;
        if (message.getType() == EMMessage.Type.IMAGE) {
            EMImageMessageBody imgBody = (EMImageMessageBody) message.getBody();
            thumbnailUrl = imgBody.getThumbnailUrl();
            if (thumbnailUrl == null || thumbnailUrl.length() <= 0) {
                String thumb = imgBody.thumbnailLocalPath();
                Uri uri = Uri.fromFile(new File(thumb));
                thumbnailUrl = uri.toString();
            }
        }
        return thumbnailUrl;
    }

    @Override
    public String getImgUri() {
        String remoteUrl = null;

        if (message.getType() == EMMessage.Type.IMAGE) {
            EMImageMessageBody imgBody = (EMImageMessageBody) message.getBody();
            remoteUrl = imgBody.getRemoteUrl();

            // Same fallback as the thumbnail: the remote URL when set, else the local file as a
            // file URI; non-image messages give null.
            if (remoteUrl == null || remoteUrl.length() <= 0) {
                String imgUri = imgBody.getLocalUrl();
                Uri uri = Uri.fromFile(new File(imgUri));
                remoteUrl = uri.toString();
            }
        }
        return remoteUrl;
    }

    @Override
    public JSONObject getAttributes() {
        JSONObject jsonObjectAttribute = null;
        try {
            // Messages sent with no or an empty attribute object have nothing under this key; any
            // exception from the lookup is logged and yields null.
            jsonObjectAttribute = message.getJSONObjectAttribute(ATTR_KEY);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonObjectAttribute;
    }

    @Override
    public boolean isUnread() {
        return message.isUnread();
    }

    @Override
    public void setUnread(boolean unread) {
        // Changes only the message's read flag; unlike markMessageAsRead in the core, no read ack
        // is sent.
        message.setUnread(unread);
    }

}
