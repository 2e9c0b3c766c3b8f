/*
 * Stand-in for the Hyphenate IM SDK and its chat server (neither can be had here): a small
 * in-memory replacement with only the members this project calls.
 */
package com.hyphenate.chat;

import java.util.LinkedHashMap;
import java.util.Map;

/** The server's groups: one for each group conversation, made by its first message. */
public class EMGroupManager {
    private final Map<String, EMGroup> mGroups = new LinkedHashMap<>();

    /** Every group is held in memory already; there is nothing more to load. */
    public void loadAllGroups() {
    }

    public EMGroup getGroup(String groupId) {
        return mGroups.get(groupId);
    }

    void addMember(String groupId, String user) {
        EMGroup group = mGroups.get(groupId);
        if (group == null) {
            group = new EMGroup(groupId);
            mGroups.put(groupId, group);
        }
        group.addMember(user);
    }
}
