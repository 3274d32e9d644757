/*
 * Keeps the current chat user's nickname and avatar as two strings in the SharedPreferences file
 * EMChat, reached through SPUtils on every call. The getters return null until a value is set and
 * again after removeCurrentUserInfo.
 */
package com.garsalia.mental_rehabilitation_user.emchat.util;

import com.garsalia.mental_rehabilitation_user.util.SPUtils;

/**
 * 当前聊天用户的昵称和头像，保存在SharedPreferences
 */
public class PreferenceManager {

    private static final String SP_NAME = "EMChat";
    private static final String KEY_CURRENT_USER_NICK = "Current_User_Nick";
    private static final String KEY_CURRENT_USER_AVATAR = "Current_User_Avatar";

    private static PreferenceManager sInstance;

    public static synchronized PreferenceManager getInstance() {
        if (sInstance == null) {
            sInstance = new PreferenceManager();
        }
        return sInstance;
    }

    private SPUtils sp() {
        return SPUtils.getInstance(SP_NAME);
    }

    public void setCurrentUserNick(String nick) {
        sp().put(KEY_CURRENT_USER_NICK, nick);
    }

    public void setCurrentUserAvatar(String avatar) {
        sp().put(KEY_CURRENT_USER_AVATAR, avatar);
    }

    /**
     * @return 昵称，没有保存过时为null
     */
    public String getCurrentUserNick() {
        return sp().getString(KEY_CURRENT_USER_NICK, null);
    }

    public String getCurrentUserAvatar() {
        return sp().getString(KEY_CURRENT_USER_AVATAR, null);
    }

    public void removeCurrentUserInfo() {
        // Both keys are removed, so a later read of either one returns null instead of an old
        // value.
        sp().remove(KEY_CURRENT_USER_NICK);
        sp().remove(KEY_CURRENT_USER_AVATAR);
    }
}
