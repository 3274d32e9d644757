// Stand-in for the Hyphenate (Easemob) IM SDK's com.hyphenate.chat.EMClient: an in-process client
// whose "server" is the message store of EMChatManager, kept for the life of the process.
package com.hyphenate.chat;

import android.os.Handler;
import android.os.Looper;

import com.hyphenate.EMCallBack;

/**
 * The IM client. Any non-empty user name logs in (the stand-in has no accounts); callbacks are
 * posted to the main thread's queue, as the real SDK delivers them off the caller's stack.
 */
public class EMClient {

    private static final EMClient INSTANCE = new EMClient();
    private static final int ERROR_INVALID_USER_NAME = 101;

    private final EMChatManager chatManager = new EMChatManager(this);
    private final EMGroupManager groupManager = new EMGroupManager();
    private volatile String currentUser;

    private EMClient() {
    }

    public static EMClient getInstance() {
        return INSTANCE;
    }

    /**
     * A non-empty user becomes the current user; the messages stored for it while it was away are
     * then handed to the message listeners.
     */
    public void login(String username, String password, EMCallBack callback) {
        if (username == null || username.isEmpty()) {
            post(() -> callback.onError(ERROR_INVALID_USER_NAME, "user name is empty"));
            return;
        }
        currentUser = username;
        post(callback::onSuccess);
        chatManager.deliverPending(username);
    }

    public void logout(boolean unbindToken, EMCallBack callback) {
        currentUser = null;
        if (callback != null) {
            post(callback::onSuccess);
        }
    }

    public boolean isLoggedInBefore() {
        return currentUser != null;
    }

    public String getCurrentUser() {
        return currentUser;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public EMGroupManager groupManager() {
        return groupManager;
    }

    void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
