/*
 * Read-only view of one chat message; the unread flag is its only mutable field. Type constants
 * run from 0 to 3 for text, image, audio and video, with INVALIDE as -1. Status constants run from
 * 0 to 3. getMessage in RNMobIMEventManager reads most of these getters when it serializes a
 * message.
 */
package com.sina.rnmobimlib.core;

import org.json.JSONObject;

public interface ISNMobIMMessage {
    public static final int INVALIDE    = -1;

    public static final int TXT_MSG     = 0;
    public static final int IMG_MSG     = 1;
    public static final int AUD_MSG     = 2;
    public static final int VID_MSG     = 3;

    public static final int STATUS_SUCCESS      = 0;
    public static final int STATUS_FAIL         = 1;
    public static final int STATUS_INPROGRESS   = 2;
    public static final int STATUS_CREATE       = 3;


    public String getMessageId();
    public String getFrom();
    public String getTo();
    public String getText();
    public int getType();
    public int getChatType();
    public long getTime();
    public int getStatus();
    public String getThumbnailUri();
    public String getImgUri();
    public JSONObject getAttributes();

    public boolean isUnread();
    public void setUnread(boolean isRead);
}
