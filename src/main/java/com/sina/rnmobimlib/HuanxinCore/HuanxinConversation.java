/*
 * Wraps one SDK conversation as an ISNConversation, mapping its type, id, name, members,
 * description, unread count and messages onto the library's interface. Group details come from the
 * client's group manager cache, keyed by the conversation id, so they exist only for groups that
 * manager already holds. The last message is served through one reused wrapper that is rebound to
 * the SDK's newest message.
 */
package com.sina.rnmobimlib.HuanxinCore;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.sina.rnmobimlib.core.ISNConversation;
import com.sina.rnmobimlib.core.ISNMobIMMessage;

import java.util.ArrayList;
import java.util.List;

public class HuanxinConversation implements ISNConversation {
    private EMConversation conversation;
    private HuanxinMessage lastMessage = null;

    public HuanxinConversation(EMConversation conversation) {
        this.conversation = conversation;
    }

    /**
     * Maps the SDK conversation type to the interface constants: Chat to CHAT, GroupChat to
     * GROUPCHAT, and every other type, such as a chat room, to INVALIDE.
     */
    private static int getHuanxinConversationType(EMConversation.EMConversationType type) {
        int r;
        switch (type) {
            case Chat:
                r = CHAT;
                break;
            case GroupChat:
                r = GROUPCHAT;
                break;
            default:
                r = ISNMobIMMessage.INVALIDE;
                break;
        }
        return r;
    }

    @Override
    public int getType() {
        return getHuanxinConversationType(conversation.getType());
    }

    @Override
    public String getId() {
        // For a one-to-one chat this is the peer's user name; for a group it is the group id,
        // which the group lookups below rely on.
        return conversation.getUserName();
    }

    @Override
    public String getName() {
        String name;
        if (isChatGroup()) {
            // Looks the group up in the group manager's cache by id. A group that is not there
            // (not loaded yet, or left) gives no name.
            EMGroup group = EMClient.getInstance().groupManager().getGroup(conversation.getUserName());
            name = group != null ? group.getGroupName() : null;
        } else {
            name = conversation.getUserName();
        }

        return name;
    }

    @Override
    public ISNMobIMMessage getLastMsg() {
        EMMessage msg = conversation.getLastMessage();
        // One wrapper is created on the first call and afterwards rebound to the newest message,
        // so callers holding the returned object see it change on later calls.
        if (lastMessage == null) {
            lastMessage = new HuanxinMessage(msg);
        } else if (lastMessage.getMessageId() != msg.getMsgId()) {
            lastMessage.setMessage(msg);
        }
        return lastMessage;
    }

    @Override
    public List<String> getMembers() {
        List<String> members;
        if (isChatGroup()) {
            EMGroup group = EMClient.getInstance().groupManager().getGroup(conversation.getUserName());
            // A group missing from the cache has no members to list.
            members = group != null ? group.getMembers() : new ArrayList<String>();
        } else {
            // A one-to-one chat lists just the peer as its member.
            members = new ArrayList<>();
            members.add(conversation.getUserName());
        }
        return members;
    }

    @Override
    public String getDescription() {
        // Only groups have a description; one-to-one chats return null.
        String description = null;
        if (isChatGroup()) {
            EMGroup group = EMClient.getInstance().groupManager().getGroup(conversation.getUserName());
            description = group != null ? group.getDescription() : null;
        }
        return description;
    }

    @Override
    public int getUnreadMsgCnt() {
        return conversation.getUnreadMsgCount();
    }

    private boolean isChatGroup() {
        return conversation.getType() == EMConversation.EMConversationType.GroupChat;
    }

    @Override
    public List<ISNMobIMMessage> getAllMessages() {
        List<EMMessage> messages = conversation.getAllMessages();
        List<ISNMobIMMessage> listMessages = new ArrayList<>();

        int pagesize = conversation.getAllMsgCount();

        // Compares the messages held in memory with the conversation's total and, when fewer are
        // held, loads the difference from the database, passing the first held message's id. For
        // example, 5 held of 20 stored asks for 15 more; with none held the start id is null.
        int msgCount = messages != null ? messages.size() : 0;
        if (msgCount < conversation.getAllMsgCount() && msgCount < pagesize) {
            String msgId = null;
            if (messages != null && messages.size() > 0) {
                msgId = messages.get(0).getMsgId();
            }
            conversation.loadMoreMsgFromDB(msgId, pagesize - msgCount);
        }

        // Reads the list again so the messages just loaded are included, wrapping each one in a
        // new HuanxinMessage.
        for (EMMessage msg : conversation.getAllMessages()) {
            listMessages.add(new HuanxinMessage(msg));
        }

        return listMessages;
    }


}
