/*
 * Stand-in for the Hyphenate IM SDK and its chat server (neither can be had here): a small
 * in-memory replacement with only the members this project calls.
 */
package com.hyphenate;

/** Hears the connection to the chat server come and go. */
public interface EMConnectionListener {
    void onConnected();

    void onDisconnected(int error);
}
