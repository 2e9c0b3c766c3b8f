/*
 * Stand-in for the Hyphenate IM SDK and its chat server (neither can be had here): a small
 * in-memory replacement with only the members this project calls.
 */
package com.hyphenate.chat;

import android.content.Context;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The one client: who is logged in, and the chat and group managers. */
public class EMClient {
    static final int INVALID_USER_NAME = 101;
    static final int INVALID_PASSWORD = 102;
    static final int USER_ALREADY_LOGIN = 200;
    static final int USER_NOT_LOGIN = 201;

    private static final EMClient sInstance = new EMClient();

    private final List<EMConnectionListener> mConnectionListeners = new CopyOnWriteArrayList<>();
    private final EMGroupManager mGroupManager = new EMGroupManager();
    private final EMChatManager mChatManager = new EMChatManager(this, mGroupManager);
    private EMOptions mOptions;
    private String mCurrentUser;

    private EMClient() {
    }

    public static EMClient getInstance() {
        return sInstance;
    }

    /**
     * The context is ignored and the options are only kept, unlike the Hyphenate SDK, which starts
     * the client from them.
     */
    public void init(Context context, EMOptions options) {
        mOptions = options;
    }

    /** There are no accounts on this server: any user with a password may log in. */
    public void login(String userName, String password, EMCallBack callback) {
        if (userName == null || userName.isEmpty()) {
            callback.onError(INVALID_USER_NAME, "user name is empty");
        } else if (password == null || password.isEmpty()) {
            callback.onError(INVALID_PASSWORD, "password is empty");
        } else if (mCurrentUser != null) {
            callback.onError(USER_ALREADY_LOGIN, "user already logged in");
        } else {
            mCurrentUser = userName;
            for (EMConnectionListener listener : mConnectionListeners) {
                listener.onConnected();
            }
            mChatManager.deliverUndelivered();
            callback.onSuccess();
        }
    }

    public int logout(boolean unbindToken) {
        mCurrentUser = null;
        return 0;
    }

    public String getCurrentUser() {
        return mCurrentUser;
    }

    public void addConnectionListener(EMConnectionListener listener) {
        mConnectionListeners.add(listener);
    }

    public EMChatManager chatManager() {
        return mChatManager;
    }

    public EMGroupManager groupManager() {
        return mGroupManager;
    }
}
