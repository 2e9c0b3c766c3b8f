package com.sina.rnmobimlib.core;

import android.content.Context;

import java.util.List;

/**
 * The IM backend contract. Its listener receives connection and message events from the moment
 * init is called.
 */
public interface ISNMobIMCore {
    boolean init(Context context, String appKey, ISNMobIMListener listener);

    boolean login(String userName, String password, ISNMobIMCallback callback);

    boolean logout();

    String getCurrentUser();

    void loadAllConversations();
    List<ISNConversation> getAllConversations();
    ISNConversation getConversation(String id);

    /**
     * chatType takes the ISNConversation values CHAT or GROUPCHAT.
     */
    public ISNMobIMMessage sendTextMsg(String content, String attr, int chatType, String to);
    /**
     * originImg selects whether the full image is sent. The returned message can be matched by id
     * with later status events.
     */
    public ISNMobIMMessage sendImgMsg(String imagePath, String attr, boolean originImg, int chatType, String to);

    public boolean markMessageAsRead(String id);

    public void removeMessage(String msgId);

    public void resendMessage(String msgId);
}
