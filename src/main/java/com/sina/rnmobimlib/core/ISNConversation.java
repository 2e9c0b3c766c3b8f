/*
 * Read-only view of one conversation, with type constants CHAT (0) and GROUPCHAT (1), its
 * messages, unread count and member ids.
 */
package com.sina.rnmobimlib.core;

import java.util.List;

public interface ISNConversation {
    public static final int CHAT        = 0;
    public static final int GROUPCHAT   = 1;

    public String getId();

    public String getName();

    public String getDescription();

    public int getType();

    public int getUnreadMsgCnt();

    public ISNMobIMMessage getLastMsg();

    public List<ISNMobIMMessage> getAllMessages();

    public List<String> getMembers();
}
