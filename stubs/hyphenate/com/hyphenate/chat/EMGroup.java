/*
 * Stand-in for the Hyphenate IM SDK and its chat server (neither can be had here): a small
 * in-memory replacement with only the members this project calls.
 */
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

/** A group named by its id, with the users who wrote in it as members. */
public class EMGroup {
    private final String mGroupId;
    private final List<String> mMembers = new ArrayList<>();

    EMGroup(String groupId) {
        mGroupId = groupId;
    }

    void addMember(String user) {
        if (!mMembers.contains(user)) {
            mMembers.add(user);
        }
    }

    public String getGroupName() {
        // This gives the id, unlike the SDK, where a group's name is separate from its id.
        return mGroupId;
    }

    public List<String> getMembers() {
        return new ArrayList<>(mMembers);
    }

    public String getDescription() {
        return "";
    }
}
