/*
 * Gives one shared helper whose login check asks the chat SDK client directly, so the helper keeps
 * no login state of its own.
 */
package com.garsalia.mental_rehabilitation_user.emchat;

import com.hyphenate.chat.EMClient;

/**
 * 聊天登录状态
 */
public class DemoHelper {

    private static DemoHelper sInstance;

    /**
     * The instance is created on the first call, and synchronized makes concurrent first calls
     * share that one instance.
     */
    public static synchronized DemoHelper getInstance() {
        if (sInstance == null) {
            sInstance = new DemoHelper();
        }
        return sInstance;
    }

    /**
     * 是否已登录聊天服务器
     */
    public boolean isLoggedIn() {
        return EMClient.getInstance().isLoggedInBefore();
    }

    /**
     * 联系人信息同步完成的监听
     */
    public interface DataSyncListener {
        void onSyncComplete(boolean success);
    }
}
