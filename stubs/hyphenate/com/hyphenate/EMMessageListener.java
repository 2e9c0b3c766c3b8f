/*
 * Stand-in for the Hyphenate IM SDK and its chat server (neither can be had here): a small
 * in-memory replacement with only the members this project calls.
 */
package com.hyphenate;

import com.hyphenate.chat.EMMessage;

import java.util.List;

/** Hears messages the server delivers to the current user. */
public interface EMMessageListener {
    void onMessageReceived(List<EMMessage> messages);
}
