/*
 * Handles sign-in for either a patient or a patient's family member. The two mode tabs decide
 * whether a patient phone is also required; login validates the fields, hashes the password with
 * MD5 and calls the matching HttpHelper endpoint. The parsed LoginResult then drives a chain of
 * callbacks: the returned ID is set through UserUtils, user info is fetched, the chat SDK is
 * logged into, and only when that succeeds are the ID, type flag and phone numbers written to
 * SPUtils. Patients are then routed by registration stage, while family members go straight to
 * MainActivity.
 */
package com.garsalia.mental_rehabilitation_user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.garsalia.mental_rehabilitation_user.R;
import com.garsalia.mental_rehabilitation_user.bean.LoginResult;
import com.garsalia.mental_rehabilitation_user.bean.UserInfo;
import com.garsalia.mental_rehabilitation_user.event.RegisterOKEvent;
import com.garsalia.mental_rehabilitation_user.util.FunctionUtil;
import com.garsalia.mental_rehabilitation_user.util.HttpHelper;
import com.garsalia.mental_rehabilitation_user.util.IsPhoneUtils;
import com.garsalia.mental_rehabilitation_user.util.JsonUtil;
import com.garsalia.mental_rehabilitation_user.util.LogUtils;
import com.garsalia.mental_rehabilitation_user.util.Md5Helper;
import com.garsalia.mental_rehabilitation_user.util.SPUtils;
import com.garsalia.mental_rehabilitation_user.util.UserUtils;

import moe.div.mobase.activity.MoBaseActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 登录界面
 */
public class LoginActivity extends MoBaseActivity {

    private LinearLayout mode_user_ll;                                                              //患者本人登录模块
    private LinearLayout mode_family_ll;                                                            //患者家属登录模块
    /**
     * Kept equal to mode_user_ll's selected state by loginModeChange; login reads it to choose
     * which fields to validate and which endpoint to call.
     */
    private boolean userLoginMode = true;                                                           //默认为患者用户登录模式
    EditText phone_et;                                                                             //本人登录手机号码
    /**
     * Row holding patient_phone_et; hidden in patient mode and shown in family mode.
     */
    private LinearLayout patient_phone_ll;
    EditText patient_phone_et;                                                                      //患者家属登录时需要输入患者手机号信息
    EditText password_et;                                                                           //登录密码
    private TextView forget_password_tv;                                                            //忘记密码
    private CardView login_cv;                                                                      //登录按钮
    private LinearLayout register_ll;                                                               //注册模块
    private TextView register_tv;                                                                   //注册按钮
    private TextView family_hint_tv;                                                                //家属登录提示文字

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_login);

        /*
         *  找到控件
         */
        phone_et = findViewById(R.id.phone_et);
        patient_phone_ll = findViewById(R.id.patient_phone_ll);
        patient_phone_et = findViewById(R.id.patient_phone_et);
        password_et = findViewById(R.id.password_et);
        forget_password_tv = findViewById(R.id.forget_password_tv);
        mode_user_ll = findViewById(R.id.mode_user_ll);
        mode_family_ll = findViewById(R.id.mode_family_ll);
        login_cv = findViewById(R.id.login_cv);
        register_ll = findViewById(R.id.register_ll);
        register_tv = findViewById(R.id.register_tv);
        family_hint_tv = findViewById(R.id.family_hint_tv);

        /*
            初始化控件
         */
        patient_phone_ll.setVisibility(View.GONE);
        // Marking the patient tab selected keeps the tab state consistent with userLoginMode
        // before any tap happens.
        mode_user_ll.setSelected(true);
        family_hint_tv.setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        /*
            注册EventBus总线订阅
         */
        EventBus.getDefault().register(this);

        /*
            从SharedPerference中加载手机号
         */
        String phoneStr = SPUtils.getInstance().getString("Phone_Log");
        // Phone_Log is written only after a successful chat login, so this prefills the number
        // from the last complete sign-in and leaves the field empty when the stored value is "".
        if (!"".equals(phoneStr)){
            phone_et.setText(phoneStr);
        }

    }

    @Override
    protected void initEvent() {
        mode_user_ll.setOnClickListener(v -> loginModeChange(v));
        mode_family_ll.setOnClickListener(v -> loginModeChange(v));
        forget_password_tv.setOnClickListener(v -> startActivity(new Intent(LoginActivity.this, RetrievePasswordActivity.class)));
        register_tv.setOnClickListener(v -> startActivity(new Intent(LoginActivity.this, RegisterActivity.class)));
        // Tapping the login card runs the full validate, request and chat-login chain in login.
        login_cv.setOnClickListener(v -> login(v));
    }

    /**
     * 登录模式切换
     * @param v
     */
    private void loginModeChange(View v) {
        // Exactly one tab ends up selected, because each tab compares itself with the view that
        // was clicked.
        mode_user_ll.setSelected(v == mode_user_ll);
        mode_family_ll.setSelected(v == mode_family_ll);
        // Deriving the mode from the selection keeps the flag and the tabs in step. For example, a
        // tap on mode_family_ll leaves the user tab unselected, so userLoginMode becomes false and
        // the branch below shows the patient phone row and hint and hides the register block.
        userLoginMode = mode_user_ll.isSelected();
        LogUtils.i("userLoginMode = " + userLoginMode);
        if (userLoginMode){
            patient_phone_ll.setVisibility(View.GONE);
            family_hint_tv.setVisibility(View.GONE);
            register_ll.setVisibility(View.VISIBLE);
        } else {
            patient_phone_ll.setVisibility(View.VISIBLE);
            family_hint_tv.setVisibility(View.VISIBLE);
            register_ll.setVisibility(View.GONE);
        }
    }

    /**
     * 登录
     * @param v
     */
    private void login(View v) {
        /*
            判断手机号
         */
        String phone = phone_et.getText().toString().trim();
        // The empty check comes first so an empty field gets its own message instead of the format
        // error.
        if ("".equals(phone)){
            showMoErrorToast("请输入手机号");
            return;
        } else {
            if (!IsPhoneUtils.isPhone(phone)){
                showMoErrorToast("请输入正确的手机号");
                return;
            }
        }

        /*
            判断患者手机号
         */
        String patientPhone = patient_phone_et.getText().toString().trim();
        // The patient phone is validated only in family mode; in patient mode any text in that
        // field is ignored.
        if (!userLoginMode){
            if ("".equals(patientPhone)){
                showMoErrorToast("请输入患者手机号");
                return;
            } else {
                if (!IsPhoneUtils.isPhone(patientPhone)){
                    showMoErrorToast("请输入正确的患者手机号");
                    return;
                }
            }
        }

        /*
            判断密码
         */
        String password = password_et.getText().toString().trim();
        // The value is trimmed first, so a password of only spaces counts as empty, and the
        // trimmed text is what gets hashed.
        if ("".equals(password)){
            showMoErrorToast("请输入密码");
            return;
        }

        /*
            对密码进行MD5处理
         */
        String md5Password = Md5Helper.toMD5(password);

        // The dialog stays up across the request, the user info fetch and the chat login; the
        // later branches hide it where they stop or finish.
        showProgressDialog();
        /*
            userLoginMode 为 true 时为用户本人登录，否则为家属登录
         */
        if (userLoginMode){
            // The patient request sends the phone and the hashed password. The response string is
            // parsed into a LoginResult, and the whole result goes to handleUserLogin because the
            // token is needed there as well as the ID.
            HttpHelper
                    .userLogin(phone, md5Password)
                    .map(FunctionUtil::parseHttpResultStr)
                    .map(str -> JsonUtil.parseObject(str, LoginResult.class))
                    .doOnError(e -> FunctionUtil.onError(e, LoginActivity.this, "登陆失败"))
                    .doOnNext(result -> handleUserLogin(result))
                    .subscribe(result -> { }, e -> { });
        } else {
            // The family request also sends the patient's phone. Only the result string is passed
            // on, so no login token is stored on this path.
            HttpHelper
                    .familyLogin(phone, md5Password, patientPhone)
                    .map(FunctionUtil::parseHttpResultStr)
                    .map(str -> JsonUtil.parseObject(str, LoginResult.class))
                    .doOnError(e -> FunctionUtil.onError(e, LoginActivity.this, "登陆失败"))
                    .doOnNext(result -> handleFamilyLogin(result.getResult()))
                    .subscribe(result -> { }, e -> { });
        }
    }

    /**
     * 处理用户登录返回的解析结果
     * @param result
     */
    private void handleUserLogin(LoginResult result) {
        String id = result.getResult();

        // The result field holds either this error marker or the account ID used by every later
        // step.
        if ("phoneOrPasswdError".equals(id)){
            hideProgressDialog();
            showMoErrorToast("账号或密码错误");
            return;
        }

        /*
            将登录成功产生的Token进行存储
         */
        String token = result.getAppLoginToken();
        // The token is saved as soon as the credentials are accepted, before the info fetch and
        // chat login, so it stays stored even if those later steps fail.
        SPUtils.getInstance().put("User_TOKEN" ,token);

        /*
            将用户ID及Type的SP缓存设置好
         */
        UserUtils.setIDAndType(id, UserUtils.Type_Patient);

        /*
            从服务器拉取该ID对应的患者信息
         */
        UserUtils.updateUserInfo(succeed -> {
            // A successful fetch is checked again by reading the cached info back, because a null
            // read ends the sign-in the same way a failed fetch does.
            if (succeed){
                UserInfo userInfo = UserUtils.readUserInfo();
                if (userInfo == null){
                    hideProgressDialog();
                    // The toast is posted through mHandler instead of being shown directly from
                    // inside the callback.
                    mHandler.post(() -> showMoErrorToast("从服务器获取用户信息失败"));
                    return;
                }

                String easemobId = userInfo.getEasemobId();
                LogUtils.i("登录环信ID="+id);

                /*
                    登录环信SDK
                 */
                EMClient.getInstance().login(id, id, new EMCallBack() {
                    @Override
                    public void onSuccess() {
                        // 加载所有群
                        EMClient.getInstance().groupManager().loadAllGroups();
                        // 加载所有会话到内存
                        EMClient.getInstance().chatManager().loadAllConversations();

                        // These values are written only inside the chat onSuccess callback, so a
                        // failed chat login leaves whatever an earlier sign-in stored. "0" marks a
                        // patient session in both Type_Log and User_Type.
                        SPUtils.getInstance().put("User_ID", id);
                        SPUtils.getInstance().put("Type_Log", "0");
                        SPUtils.getInstance().put("User_Type", "0");

                        String phone = phone_et.getText().toString().trim();
                        SPUtils.getInstance().put("Phone_Log", phone);
                        // A patient is their own patient, so the same phone is stored as both the
                        // login phone and the patient phone.
                        SPUtils.getInstance().put("User_PatientPhone", phone);
                        String password = Md5Helper.toMD5(password_et.getText().toString().trim());
                        SPUtils.getInstance().put("User_Password", password);

                        /*
                            处理当前登录患者的注册进度
                         */
                        handleFindUserStage(userInfo);
                    }

                    @Override
                    public void onError(int code, String message) {
                        // On this path the stored ID and token from earlier steps remain, but no
                        // session keys are written and the screen stays open.
                        LogUtils.i("登录环信失败：code="+code+" | msg="+message);
                        hideProgressDialog();
                        mHandler.post(() -> showMoErrorToast("登录聊天服务器失败"));
                    }

                    @Override
                    public void onProgress(int progress, String status) {

                    }
                });

            } else {
                hideProgressDialog();
                mHandler.post(() -> showMoErrorToast("查询患者注册进度失败"));
            }
        });
    }

    /**
     * 处理当前患者信息的注册进度
     * @param userInfo
     */
    final void handleFindUserStage(UserInfo userInfo){
        // The dialog is hidden and success is shown before routing, since every branch of the
        // switch below finishes this activity.
        hideProgressDialog();
        mHandler.post(() -> showMoSucceedToast("登录成功"));
        /*
            String registStage (1 2 3)
         */
        String registStage = userInfo.getRegistStage();
        // Routing by stage: "1" resumes the first setup screen, "2" resumes the family and
        // rehabilitation setup, and "3" or any other value opens MainActivity.
        switch (registStage){
            case "1": {
                /*
                    继续完善第一步
                 */
                startActivity(new Intent(this, SettingPatientInfoActivity.class));
                finish();
                break;
            }
            case "2": {
                /*
                    继续完善第二步：设置患者家属信息，合适的康复方式
                 */
                startActivity(new Intent(this, SetPatientFamilyActivity.class));
                finish();
                break;
            }
            case "3": {
                /*
                    直接转至MainActivity界面
                 */
                startActivity(new Intent(LoginActivity.this, MainActivity.class));
                finish();
                break;
            }
            default: {
                /*
                    直接转至MainActivity界面
                 */
                startActivity(new Intent(LoginActivity.this, MainActivity.class));
                finish();
                break;
            }
        }
    }

    /**
     * 处理家属登录返回的解析结果
     * @param id
     */
    private void handleFamilyLogin(String id) {
        // Same error marker as the patient path; any other value is taken as the family account's
        // ID.
        if ("phoneOrPasswdError".equals(id)){
            hideProgressDialog();
            showMoErrorToast("账号或密码错误");
            return;
        }

        /*
            将用户ID及Type的SP缓存设置好
         */
        UserUtils.setIDAndType(id, UserUtils.Type_PatientFamily);

        /*
            从服务器拉取该ID对应的患者信息
         */
        UserUtils.updateUserInfo(succeed -> {
            if (succeed){
                UserInfo userInfo = UserUtils.readUserInfo();
                if (userInfo == null){
                    showMoErrorToast("从服务器获取用户信息失败");
                    return;
                }

                String easemobId = userInfo.getEasemobId();
                // The hash is computed from the current field text before the chat login and then
                // stored in onSuccess.
                String password = Md5Helper.toMD5(password_et.getText().toString().trim());

                /*
                    登录环信SDK
                 */
                EMClient.getInstance().login(id, id, new EMCallBack() {
                    @Override
                    public void onSuccess() {
                        // Family sign-in has no registration stage to check, so the dialog is
                        // cleared and success shown here, before MainActivity opens.
                        hideProgressDialog();
                        mHandler.post(() -> showMoSucceedToast("登录成功"));

                        // 加载所有群
                        EMClient.getInstance().groupManager().loadAllGroups();
                        // 加载所有会话到内存
                        EMClient.getInstance().chatManager().loadAllConversations();

                        SPUtils.getInstance().put("User_ID", id);
                        // "1" marks a family session in both Type_Log and User_Type, where the
                        // patient path writes "0".
                        SPUtils.getInstance().put("Type_Log", "1");
                        SPUtils.getInstance().put("User_Type", "1");

                        String phone = phone_et.getText().toString().trim();
                        SPUtils.getInstance().put("Phone_Log", phone);
                        // For a family login, the member's own phone goes to User_Phone and the
                        // patient's phone to User_PatientPhone, while Phone_Log keeps the number
                        // that is prefilled next time.
                        SPUtils.getInstance().put("User_Phone", phone);
                        String patientPhone = patient_phone_et.getText().toString().trim();
                        SPUtils.getInstance().put("User_PatientPhone", patientPhone);
                        SPUtils.getInstance().put("User_Password", password);

                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void onError(int code, String message) {
                        LogUtils.i("登录环信失败：code="+code+" | msg="+message);
                        hideProgressDialog();
                        mHandler.post(() -> showMoErrorToast("登录聊天服务器失败"));
                    }

                    @Override
                    public void onProgress(int progress, String status) {

                    }
                });

            } else {
                hideProgressDialog();
                showMoErrorToast("查询用户信息失败");
                return;
            }
        });
    }

    /**
     * EventBus：用户注册成功
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRegisterOK(RegisterOKEvent event){
        // A completed registration posted on the bus closes this screen; with ThreadMode.MAIN,
        // finish runs on the main thread.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here stops EventBus from delivering events to a destroyed activity.
        EventBus.getDefault().unregister(this);
    }
}
