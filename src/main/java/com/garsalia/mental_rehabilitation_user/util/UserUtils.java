/*
 * Holds the signed-in user's ID and type in static fields and keeps the matching UserInfo as JSON
 * under "User_Info" in the "MRU" preferences. updateUserInfo needs both fields set first, through
 * setIDAndType or, for the ID alone, saveUserInfo. It fetches the user from the server, stores the
 * name and icon through EMUserInfoDAO, saves the info locally and reports success through a
 * callback. clearUserInfo resets the fields and blanks the stored record and login keys.
 */
package com.garsalia.mental_rehabilitation_user.util;

import android.util.Log;

import com.google.gson.Gson;
import com.garsalia.mental_rehabilitation_user.App;
import com.garsalia.mental_rehabilitation_user.bean.UserInfo;
import com.garsalia.mental_rehabilitation_user.emchat.util.EMUserInfoDAO;

import io.reactivex.Observable;

import java.util.List;

public class UserUtils {

    public static final int Type_Patient = 0;
    public static final int Type_PatientFamily = 1;
    /**
     * -1 means no user; any other value except Type_Patient selects the family endpoint in
     * getUserInfo.
     */
    private static int type = -1;
    private static String id;

    /**
     * 获取当前用户类型
     *
     * @return 用户类型
     */
    public static int getType() {
        return type;
    }

    /**
     * 获取当前用户的ID
     *
     * @return 用户的ID
     */
    public static String getId() {
        return id;
    }

    public static void setIDAndType(String id, int type) {
        UserUtils.id = id;
        UserUtils.type = type;
    }

    /**
     * 读取本地的UserInfo
     *
     * @return 个人或监护人信息
     */
    public static UserInfo readUserInfo() {
        SPUtils sp = SPUtils.getInstance("MRU");
        String userInfo = sp.getString("User_Info");
        return JsonUtil.parseObject(userInfo, UserInfo.class);
    }

    /**
     * 将UserInfo保存至本地
     *
     * @param info 保存个人或监护人信息
     */
    public static void saveUserInfo(UserInfo info) {
        String userInfo = "";
        if (info != null) {
            userInfo = new Gson().toJson(info);

            // Only the ID is refreshed here, chosen by the info's own userType; the static type is
            // left unchanged.
            int userType = info.getUserType();
            if (userType == Type_Patient) {
                id = info.getPatientId();
            }
            if (userType == Type_PatientFamily) {
                id = info.getPatientFamilyId();
            }
        }
        // A null info stores an empty string, which blanks the saved record.
        SPUtils sp = SPUtils.getInstance("MRU");
        sp.put("User_Info", userInfo);
    }

    /**
     * 更新个人或监护人信息
     *
     * @param callback 更新后的回调
     */
    public static void updateUserInfo(UpdateUserInfoCallback callback) {
        // callback must be non-null, since it is called on this early return as well as on the
        // outcomes below.
        if (id == null || "".equals(id) || type == -1) {
            Log.i("mo--", "没有用户ID");
            callback.call(false);
            return;
        }

        // Errors from the request or from parseHttpResultStr reach doOnError and report false. The
        // empty error handler in subscribe then absorbs them, so nothing is thrown to the caller.
        getUserInfo()
                .map(FunctionUtil::parseHttpResultStr)
                .doOnError((throwable) -> {
                    callback.call(false);
                })
                .doOnNext((str) -> {
                    Log.i("mo--", "获取用户信息返回：" + str);
                    List<UserInfo> userInfos = JsonUtil.parseList(str, UserInfo.class);
                    if (userInfos.size() == 0) {
                        Log.i("mo--", "updateUserInfo错误：用户不存在");
                        callback.call(false);
                        return;
                    }
                    Log.i("mo--", "updateUserInfo成功：" + str);
                    UserInfo info = userInfos.get(0);
                    // The static type overwrites whatever type the parsed record holds, so the
                    // saved info matches the endpoint that was queried.
                    info.setUserType(type);
                    // 保存昵称和头像
                    EMUserInfoDAO emUserInfoDAO = new EMUserInfoDAO(App.getContext());
                    emUserInfoDAO.save(id, info.getUserName(), FunctionUtil.getFilePath(info.getIcon()));

                    saveUserInfo(info);
                    callback.call(true);
                }).subscribe(result -> { }, e -> { });
    }

    public static void updateUserInfo() {
        updateUserInfo((success) -> {
        });
    }

    private static Observable<String> getUserInfo() {
        return type == Type_Patient ? HttpHelper.findPatientByID(id) :
                HttpHelper.findPatientFamilyByID(id);
    }

    /**
     * Resets the in-memory user, blanks User_Info and sets the stored login keys to empty strings
     * rather than removing them.
     */
    public static void clearUserInfo() {
        id = null;
        type = -1;
        saveUserInfo(null);
        SPUtils.getInstance().put("User_Phone", "");
        SPUtils.getInstance().put("User_PatientPhone", "");
        SPUtils.getInstance().put("User_Type", "");
        SPUtils.getInstance().put("User_Password", "");
        SPUtils.getInstance().put("User_ID", "");
    }

    public interface UpdateUserInfoCallback {
        void call(boolean success);
    }

}
