/*
 * Registers a patient account with a phone number, an SMS code and a password, then logs straight
 * in and opens the patient-info setup screen. Tapping the send-code label checks the phone number,
 * asks the server for an SMS and starts a countdown that keeps the label disabled until the
 * countdown ends or fails. Tapping next checks every field and sends the MD5 hash of the trimmed
 * password together with the code. If the reply is not one of the known error strings, it is used
 * as the new user id to log in to the app server and then to the chat server. The activity is
 * registered with the default EventBus from initData until onDestroy, and a RegisterOKEvent closes
 * it.
 */
package com.garsalia.mental_rehabilitation_user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.garsalia.mental_rehabilitation_user.R;
import com.garsalia.mental_rehabilitation_user.bean.HttpResult;
import com.garsalia.mental_rehabilitation_user.constant.AppConst;
import com.garsalia.mental_rehabilitation_user.bean.LoginResult;
import com.garsalia.mental_rehabilitation_user.event.RegisterOKEvent;
import com.garsalia.mental_rehabilitation_user.util.FunctionUtil;
import com.garsalia.mental_rehabilitation_user.util.HttpHelper;
import com.garsalia.mental_rehabilitation_user.util.IsPhoneUtils;
import com.garsalia.mental_rehabilitation_user.util.JsonUtil;
import com.garsalia.mental_rehabilitation_user.util.LogUtils;
import com.garsalia.mental_rehabilitation_user.util.Md5Helper;
import com.garsalia.mental_rehabilitation_user.util.SPUtils;
import com.garsalia.mental_rehabilitation_user.util.UserUtils;

import io.reactivex.disposables.Disposable;
import moe.div.mobase.activity.MoBaseActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 注册页
 */
public class RegisterActivity extends MoBaseActivity {

    private Toolbar toolbar;
    private ImageView toolbar_back;
    EditText phone_et;
    private EditText verification_et;
    private TextView get_verification_tv;
    EditText password_et;
    private EditText two_password_et;
    private CardView next_cv;
    private TextView agreement_tv;
    /**
     * Holds the running countdown so onDestroy can dispose it; it is only set after an SMS send
     * succeeds, and each later successful send overwrites it.
     */
    private Disposable mCountdown;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_register);

        toolbar = findViewById(R.id.toolbar);
        toolbar_back = findViewById(R.id.toolbar_back);
        phone_et = findViewById(R.id.phone_et);
        verification_et = findViewById(R.id.verification_et);
        get_verification_tv = findViewById(R.id.get_verification_tv);
        password_et = findViewById(R.id.password_et);
        two_password_et = findViewById(R.id.two_password_et);
        next_cv = findViewById(R.id.next_cv);
        agreement_tv = findViewById(R.id.agreement_tv);

    }

    @Override
    protected void initData() {
        setSupportActionBar(toolbar);
        // Paired with the unregister in onDestroy; EventBus throws if the same subscriber is
        // registered twice.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initEvent() {
        toolbar_back.setOnClickListener(v -> onBackPressed());

        // The label also acts as the send button; handleInterval disables it while a send or
        // countdown is in progress.
        get_verification_tv.setOnClickListener(v -> handleInterval(v));
        agreement_tv.setOnClickListener(v -> FunctionUtil.goAgreement(this));
        next_cv.setOnClickListener(v -> onRegisterNext(v));
    }

    /**
     * 判断条件，进行注册操作
     */

    private void onRegisterNext(View v) {
        //获取控件中的内容
        String phoneStr = phone_et.getText().toString();
        if ("".equals(phoneStr)) {
            showMoErrorToast("请输入手机号");
            return;
        }

        if (!IsPhoneUtils.isPhone(phoneStr)) {
            showMoErrorToast("请输入正确的手机号");
            return;
        }
        String verficationStr = verification_et.getText().toString();
        if ("".equals(verficationStr)) {
            showMoErrorToast("请输入验证码");
            return;
        }

        // The password is trimmed, so " abc " and "abc" give the same hash, and an input made only
        // of spaces counts as empty.
        String password = password_et.getText().toString().trim();
        if ("".equals(password)) {
            showMoErrorToast("请输入密码");
            return;
        }

        String double_password = two_password_et.getText().toString().trim();
        if ("".equals(double_password)) {
            showMoErrorToast("请再次输入密码");
            return;
        }

        //比对两次输入的密码是否一致
        if (!password.equals(double_password)) {
            showMoErrorToast("两次输入的密码不一致");
            return;
        }

        // Only the hash leaves the device, and login() hashes the same trimmed field the same way,
        // so the login matches what was registered.
        String passwordMd5 = Md5Helper.toMD5(password);
        // Each failure branch in handleRegisterNext and in the login callbacks hides this dialog,
        // and so does chat-server success.
        showProgressDialog();
        // The empty error consumer takes in the error after doOnError has reported it; without it,
        // RxJava would route the error to its global handler as an unhandled error.
        HttpHelper.registerPatient(phoneStr, passwordMd5, verficationStr)
                .map(FunctionUtil::parseHttpResultStr)
                .doOnError(throwable -> FunctionUtil.onError(throwable, this, "注册失败"))
                .doOnNext(httpResult -> handleRegisterNext(httpResult)).subscribe(result -> { }, e -> { });

    }

    /**
     * Results are tested in order: "hasRegist", "codeError", "registEasemobError" and the empty
     * string. Each of these hides the dialog, shows its toast and stops.
     */
    private void handleRegisterNext(String result) {
        if ("hasRegist".equals(result)) {
            hideProgressDialog();
            showMoErrorToast("已经注册过");
            return;
        }

        if ("codeError".equals(result)) {
            hideProgressDialog();
            showMoErrorToast("验证码错误");
            return;
        }

        if ("registEasemobError".equals(result)) {
            hideProgressDialog();
            showMoErrorToast("注册环信失败");
            return;
        }

        if ("".equals(result)) {
            hideProgressDialog();
            showMoErrorToast("注册失败");
            return;
        }
        // Any other string is taken as the new user id. For example, a reply of "10234" leads to
        // login("10234", phone, hash).
        String uid = result;
        // The phone and password are read from the fields again here, not passed along from
        // onRegisterNext.
        login(uid, phone_et.getText().toString(), Md5Helper.toMD5(password_et.getText().toString().trim()));
    }


    /**
     * 注册登陆
     */
    private void login(final String uid, String pNumber, String password) {
        // Runs in three steps: parse the reply into a LoginResult, save the app token, then log in
        // to the chat server. Only chat-server success stores the rest of the session and moves
        // on.
        HttpHelper.userLogin(pNumber, password)
                .map(FunctionUtil::parseHttpResultStr)
                .map(o -> JsonUtil.parseObject(o, LoginResult.class))
                .doOnError(throwable -> FunctionUtil.onError(throwable, this, "登陆失败"))
                .doOnNext(loginResult -> {
                    // A wrong phone or password stops before any token is stored.
                    if ("phoneOrPasswdError".equals(loginResult.getResult())) {
                        hideProgressDialog();
                        showMoErrorToast("账号或密码错误");
                        return;
                    }
                    String token = loginResult.getAppLoginToken();
                    //增加token
                    SPUtils.getInstance().put("User_TOKEN", token);
                    // The user id serves as both the chat user name and the chat password.
                    EMClient.getInstance().login(uid, uid, new EMCallBack() {
                        @Override
                        public void onSuccess() {
                            hideProgressDialog();
                            // Groups and conversations are loaded into the chat client before the
                            // next screen opens.
                            EMClient.getInstance().groupManager().loadAllGroups();
                            EMClient.getInstance().chatManager().loadAllConversations();
                            // The success toast is posted through mHandler rather than shown
                            // straight from this callback.
                            mHandler.post(() -> showMoSucceedToast("注册并登录成功"));
                            //登陆成功后保存登陆类型、手机号、userId、userType等信息，密码。这些信息用于更新用户信息。
                            //手机号
                            SPUtils.getInstance().put("Type_Log", "0");
                            // Both the login type and the user type are stored as "0" for a
                            // phone-registered patient.
                            SPUtils.getInstance().put("User_Type", "0");
                            String pNumberStr = phone_et.getText().toString().trim();
                            SPUtils.getInstance().put("Phone_Log", pNumberStr);//存储手机号
                            SPUtils.getInstance().put("User_ID", uid);//存储用户id
                            //患者电话号码
                            SPUtils.getInstance().put("User_PatientPhone", pNumberStr);//存储手机号
                            //密码
                            String md5Password = Md5Helper.toMD5(password_et.getText().toString().trim());

                            // The stored password is the MD5 hash, the same value sent at login.
                            SPUtils.getInstance().put("User_Password", md5Password);
                            UserUtils.setIDAndType(uid, UserUtils.Type_Patient);
                            // The id and type are set before updateUserInfo is called.
                            UserUtils.updateUserInfo();
                            //开始设置基本信息
                            Intent intent = new Intent(RegisterActivity.this, SettingPatientInfoActivity.class);
                            startActivity(intent);
                            // Finishing here means back from the setup screen does not return to
                            // registration.
                            finish();
                        }

                        @Override
                        public void onError(int code, String msg) {
                            // A chat-login failure only logs the code and message and shows a
                            // toast. The user stays on this screen with the app token already
                            // saved.
                            LogUtils.i("登录环信失败：code=" + code + " | msg=" + msg);
                            hideProgressDialog();
                            mHandler.post(() -> {
                                showMoErrorToast("登录聊天服务器失败");
                            });
                        }

                        @Override
                        public void onProgress(int i, String s) {
                            //登录进度
                        }
                    });

                })
                .subscribe(result -> { }, e -> { });

    }

    /**
     * 发送验证码
     */
    private void handleInterval(View view) {
        String phoneNumberStr = phone_et.getText().toString();
        if ("".equals(phoneNumberStr)) {
            showMoErrorToast("请输入手机号");
            return;
        }
        if (!IsPhoneUtils.isPhone(phoneNumberStr)) {
            showMoErrorToast("请输入正确的手机号");
            return;
        }
        // The label is disabled before the request so repeated taps cannot send more than one SMS.
        get_verification_tv.setEnabled(false);
        get_verification_tv.setText("验证码发送中");
        // Passes null; the parameter is not read in handleFindPhoneHas.
        handleFindPhoneHas(null);
    }

    private void handleFindPhoneError(Throwable throwable) {
        throwable.printStackTrace();
        resumeSendBtClick();
        showMoErrorToast("查询手机号是否已经注册时无法链接到服务器");
    }

    private void handleFindPhoneHas(HttpResult result) {
        HttpHelper.sendSMSCode(phone_et.getText().toString())
                .map(FunctionUtil::parseHttpResultStr)
                .doOnError(throwable -> {
                    throwable.printStackTrace();
                    resumeSendBtClick();
                    showMoErrorToast("发送验证码时无法链接到服务器");
                })
                .doOnNext(httpResult -> {
                    // The parsed reply strings "" and "null" both count as a failed send. Any
                    // other reply starts the countdown.
                    if ("".equals(httpResult) || "null".equals(httpResult)) {
                        resumeSendBtClick();
                        showMoErrorToast("发送验证码时失败");
                    } else {
                        mCountdown = FunctionUtil.verification(AppConst.Verification_Second)
                                .doOnError(throwable -> {
                                    resumeSendBtClick();
                                })
                                .doOnNext(along -> {
                                    // The remaining seconds are the limit minus the tick value, so
                                    // a tick of 0 shows the full Verification_Second count.
                                    long num = AppConst.Verification_Second - along;
                                    get_verification_tv.setText("倒计时 " + num + "s");
                                })
                                .doOnComplete(() -> {
                                    // When the countdown completes, the label is re-enabled for a
                                    // new send.
                                    resumeSendBtClick();
                                })
                                .subscribe();
                    }
                })
                .subscribe(httpResult -> { }, e -> { });
    }

    /**
     * 恢复验证码发送
     */
    private void resumeSendBtClick() {
        // Called on each failure path of the send flow and when the countdown ends, so the label
        // never stays disabled after a failure.
        get_verification_tv.setEnabled(true);
        get_verification_tv.setText("获取短信验证码");
    }

    /**
     * ThreadMode.MAIN delivers the event on the main thread whichever thread posted it, so
     * finish() runs there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRegisterOK(RegisterOKEvent event) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // The null check covers the case where no SMS was ever sent, so no countdown was started.
        if (mCountdown != null) {
            mCountdown.dispose();
        }
    }
}
