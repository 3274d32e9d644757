/*
 * Supplies chat user profiles and changes the current user's own profile. Contacts come from the
 * local EMUserInfoDAO table. The current user is built from the stored UserInfo under the chat
 * client's current user name. Nickname and avatar changes go to the server through HttpHelper and
 * block on each reply. onInit must run first, because the lookups and the avatar temp file use the
 * context it stores.
 */
package com.garsalia.mental_rehabilitation_user.emchat.util;

import android.content.Context;

import com.hyphenate.EMValueCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.domain.EaseUser;
import com.garsalia.mental_rehabilitation_user.bean.UserInfo;
import com.garsalia.mental_rehabilitation_user.util.FunctionUtil;
import com.garsalia.mental_rehabilitation_user.util.HttpHelper;
import com.garsalia.mental_rehabilitation_user.util.LogUtils;
import com.garsalia.mental_rehabilitation_user.util.UserUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 聊天用户信息：联系人来自本地EMUserInfoDAO，当前用户来自本地保存的UserInfo，修改昵称和头像走服务器。
 * updateParseNickName和uploadParseAvatar会等待服务器返回，需在子线程调用。
 */
public class ParseManager {

    private static ParseManager sInstance;
    private Context appContext;

    public static synchronized ParseManager getInstance() {
        if (sInstance == null) {
            sInstance = new ParseManager();
        }
        return sInstance;
    }

    /**
     * Keeps the application context rather than the caller's, so the singleton does not hold on to
     * an activity.
     */
    public void onInit(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * 返回本地保存过的联系人
     */
    public void getContactInfos(List<String> usernames, EMValueCallBack<List<EaseUser>> callback) {
        EMUserInfoDAO dao = new EMUserInfoDAO(appContext);
        List<EaseUser> users = new ArrayList<>();
        // Names with no stored row are skipped, so the list can be shorter than the input, and its
        // order follows the input. A repeated name is looked up and added again.
        for (String username : usernames) {
            EaseUser user = dao.getUser(username);
            if (user != null) {
                users.add(user);
            }
        }
        callback.onSuccess(users);
    }

    public void asyncGetUserInfo(String username, EMValueCallBack<EaseUser> callback) {
        EaseUser user = new EMUserInfoDAO(appContext).getUser(username);
        if (user == null) {
            // Error code -1 means nothing is stored locally for this name; a null name also lands
            // here, because getUser returns null for it.
            callback.onError(-1, "没有该用户的信息");
            return;
        }
        callback.onSuccess(user);
    }

    public void asyncGetCurrentUserInfo(EMValueCallBack<EaseUser> callback) {
        UserInfo info = UserUtils.readUserInfo();
        if (info == null) {
            callback.onError(-1, "没有当前用户的信息");
            return;
        }
        EaseUser user = new EaseUser(EMClient.getInstance().getCurrentUser());
        user.setNickname(info.getUserName());
        // The stored icon path goes through FunctionUtil.getFilePath, the same way
        // uploadParseAvatar treats a new icon path.
        user.setAvatar(FunctionUtil.getFilePath(info.getIcon()));
        callback.onSuccess(user);
    }

    /**
     * @return 服务器是否保存了新昵称
     */
    public boolean updateParseNickName(String nickname) {
        try {
            String result = HttpHelper.setPatientInfo(UserUtils.getId(), nickname, null, null,
                    null, null, null, null, null, null)
                    .map(FunctionUtil::parseHttpResultStr)
                    .blockingFirst("");
            // Success is a reply that is neither empty nor "login_invalid"; an exception from the
            // request is logged and counts as failure.
            return !"".equals(result) && !"login_invalid".equals(result);
        } catch (Exception e) {
            LogUtils.i("修改昵称失败：" + e.getMessage());
            return false;
        }
    }

    /**
     * 上传头像并设为当前用户的头像
     *
     * @return 新头像的地址，失败时为null
     */
    public String uploadParseAvatar(byte[] data) {
        try {
            // The bytes are written to a temp file in the cache directory because the upload call
            // takes a File.
            File file = File.createTempFile("avatar", ".jpg", appContext.getCacheDir());
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(data);
            }
            String name = HttpHelper.updateFile(file)
                    .map(str -> str.replace("\"", ""))
                    .blockingFirst("");
            file.delete();
            if ("".equals(name)) {
                return null;
            }
            // Example: an uploaded name abc.jpg gives the icon /SpiritRecovery/abc.jpg. That path
            // is saved as the patient's icon and then passed through getFilePath to form the
            // returned address.
            String icon = "/SpiritRecovery/" + name;
            String result = HttpHelper.setPatientInfo(UserUtils.getId(), null, null, icon,
                    null, null, null, null, null, null)
                    .map(FunctionUtil::parseHttpResultStr)
                    .blockingFirst("");
            if ("".equals(result) || "login_invalid".equals(result)) {
                return null;
            }
            return FunctionUtil.getFilePath(icon);
        } catch (Exception e) {
            LogUtils.i("上传头像失败：" + e.getMessage());
            return null;
        }
    }
}
