/*
 * Shows a fading full-screen splash while three tasks run side by side: a 2000 ms timer, an app
 * login with the saved phone and password, and a login to the Hyphenate IM client. Each task
 * reports a short string into one merged stream, and handleResult handles those strings on the
 * main thread. Login results only set the flags isLoginOk and isEMLoginOk (and loginTimeOut is
 * written by the login paths). The routing choice is made once, when "time_out" arrives, so any
 * result that comes after the timer has no effect on where the app goes.
 */
package com.garsalia.mental_rehabilitation_user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.garsalia.mental_rehabilitation_user.R;
import com.garsalia.mental_rehabilitation_user.bean.LoginResult;
import com.garsalia.mental_rehabilitation_user.bean.UserInfo;
import com.garsalia.mental_rehabilitation_user.util.FunctionUtil;
import com.garsalia.mental_rehabilitation_user.util.HttpHelper;
import com.garsalia.mental_rehabilitation_user.util.JsonUtil;
import com.garsalia.mental_rehabilitation_user.util.LogUtils;
import com.garsalia.mental_rehabilitation_user.util.SPUtils;
import com.garsalia.mental_rehabilitation_user.util.UserUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import moe.div.mobase.activity.MoBaseActivity;

public class SplashActivity extends MoBaseActivity {
    /**
     * The same 2000 ms drives both the alpha fade and the timer, so the fade ends just as the
     * routing decision is made.
     */
    private static final long ANIMATION_TIME = 2000L;  //欢迎页动画时间（毫秒单位）
    private boolean isLoginOk = false;  //是否登陆成功
    private boolean isEMLoginOk = false;  //环信IM是否登陆成功
    /**
     * Starts true and stays true unless a login path finds no usable saved data (then false) or
     * hits a request error (then true again); handleResult reads it as a fallback when isLoginOk
     * is false.
     */
    private boolean loginTimeOut = true;  //是否网络超时
    /**
     * Kept so that onDestroy can cancel the merged timer and login stream.
     */
    private Disposable mDisposable;


    @Override
    protected void initView(Bundle savedInstanceState) {
        //设置欢迎页界面全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // When the app is already running and the launcher starts it again, this activity is not
        // the task root. Finishing here returns the user to the existing screen and also skips the
        // layout and the animation.
        if (!isTaskRoot()) {   //防止重复启动App的判断
            finish();
            return;
        }
        setContentView(R.layout.activity_splash);

        //欢迎页开场动画
        Animation animation = new AlphaAnimation(0.5f, 1.0f);
        // The root view fades from 0.5 to full opacity over ANIMATION_TIME.
        animation.setDuration(ANIMATION_TIME);
        findViewById(R.id.root_view).startAnimation(animation);
    }


    /**
     * subscribeOn moves the two create lambdas off the main thread. observeOn brings every emitted
     * string back to the main thread, because handleResult may show a dialog or start activities.
     */
    @Override
    protected void initData() {
        //同时执行动画计时、自动登陆与环信自动登陆，计时结束后根据登陆结果跳转
        mDisposable = Observable.merge(
                Observable.timer(ANIMATION_TIME, TimeUnit.MILLISECONDS).map(aLong -> "time_out"),
                Observable.create(emitter -> handleAutoLogin(emitter)),
                Observable.create(emitter -> handleAutoLoginEM(emitter))
        ).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(s -> handleResult(s))
                .doOnError(Throwable::printStackTrace)
                .subscribe();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the splash before the timer fires routes nowhere.
        if (mDisposable != null) {
            // Once the stream is disposed, a late login callback that calls its emitter is ignored
            // and cannot trigger routing.
            mDisposable.dispose();
        }
    }

    /**
     * 自动登陆环信，成功后加载群组与会话
     */
    private void handleAutoLoginEM(ObservableEmitter<String> subscriber){
        String account=SPUtils.getInstance().getString("User_ID");
        String type = SPUtils.getInstance().getString("User_Type");
        String password = SPUtils.getInstance().getString("User_Password");
        // All three saved values must be non-empty before the IM login is tried.
        if ("".equals(type) || "".equals(account) || "".equals(password)) {
            LogUtils.i("没有保存的账户密码，环信登陆失败");
            loginTimeOut=false;
            subscriber.onNext("em_error");
            subscriber.onComplete();
            return;
        } else {
            // An IM session kept from an earlier run counts as a success without a new login.
            if (EMClient.getInstance().isLoggedInBefore()) {
                subscriber.onNext("em_ok");
                subscriber.onComplete();
            } else {

                EMClient.getInstance().login(account, account, new EMCallBack() {
                    @Override
                    public void onSuccess() {
                        // Groups and conversations are loaded before success is reported, so
                        // screens opened after the splash can use them.
                        EMClient.getInstance().groupManager().loadAllGroups();
                        EMClient.getInstance().chatManager().loadAllConversations();
                        subscriber.onNext("em_ok");
                        subscriber.onComplete();
                    }

                    @Override
                    public void onError(int code, String message) {
                        LogUtils.i( "登录环信失败：code=" + code + " | msg=" + message);
                        // Every IM failure still emits a result and completes, so this source
                        // never leaves the stream waiting.
                        subscriber.onNext("em_error");
                        subscriber.onComplete();
                    }

                    @Override
                    public void onProgress(int progress, String status) {
                    }
                });

            }
        }
    }

    /**
     * 使用保存的账户密码自动登陆
     */
    private void handleAutoLogin(ObservableEmitter<String> subscriber) {
        String type = SPUtils.getInstance().getString("User_Type");
        String phone = SPUtils.getInstance().getString("Phone_Log");
        String patientphone = SPUtils.getInstance().getString("User_PatientPhone");
        String password = SPUtils.getInstance().getString("User_Password");
        // The patient phone value is not part of this check; only the family login sends it.
        if ("".equals(type) || "".equals(phone) || "".equals(password)) {
            LogUtils.i( "没有保存的账户密码，登陆失败");
            loginTimeOut=false;
            subscriber.onNext("login_error");
            subscriber.onComplete();
            return;
        } else if ("0".equals(type)) {
            // Type "0" logs in as a patient. The raw response is unwrapped and then parsed into a
            // LoginResult.
            HttpHelper.userLogin(phone, password)
                    .map(FunctionUtil::parseHttpResultStr)
                    .map(result -> JsonUtil.parseObject(result, LoginResult.class))
                    .doOnError(e -> {
                        // A request or parse error marks the login as timed out, so routing can
                        // still continue if the IM login succeeded.
                        loginTimeOut = true;
                        subscriber.onNext("login_error");
                    })
                    .doOnNext(result -> {
                        String data = result.getResult();
                        // The result text "phoneOrPasswdError" means the credentials were
                        // rejected. Any other value is treated as the user ID.
                        if ("phoneOrPasswdError".equals(data)) {
                            subscriber.onNext("login_error");
                        } else {
                            String token = result.getAppLoginToken();
                            // The token returned by the server is saved under User_TOKEN, and the
                            // user ID and type are recorded before success is reported.
                            SPUtils.getInstance().put("User_TOKEN", token);
                            UserUtils.setIDAndType(data, UserUtils.Type_Patient);
                            UserUtils.updateUserInfo();
                            subscriber.onNext("login_ok");
                        }
                    })
                    .subscribe(result -> { }, e -> { });
        } else if ("1".equals(type)) {
            // Type "1" logs in as a family member, which needs the patient's phone as well.
            HttpHelper.familyLogin(phone, password, patientphone)
                    .map(FunctionUtil::parseHttpResultStr)
                    .map(result -> JsonUtil.parseObject(result, LoginResult.class))
                    .doOnError(e -> {
                        loginTimeOut = true;
                        subscriber.onNext("login_error");
                    })
                    .doOnNext(result -> {
                        String data = result.getResult();
                        if ("phoneOrPasswdError".equals(data)) {
                            subscriber.onNext("login_error");
                        } else {
                            String token = result.getAppLoginToken();
                            SPUtils.getInstance().put("User_TOKEN", token);
                            UserUtils.setIDAndType(data, UserUtils.Type_PatientFamily);
                            UserUtils.updateUserInfo();
                            subscriber.onNext("login_ok");
                        }
                    })
                    .subscribe(result -> { }, e -> { });
        } else {
            // A saved type other than "0" or "1" is treated as having no saved login.
            LogUtils.i("未知错误，登陆失败");
            loginTimeOut=false;
            subscriber.onNext("login_error");
            subscriber.onComplete();
        }

    }

    /**
     * 记录各登陆任务的结果，计时结束后决定跳转的页面
     */
    private void handleResult(String s) {
        LogUtils.i( "handleResult = " + s);

        int state = -1; //状态定义，0为欢迎页计时结束的状态

        // Each string is first mapped to a state number. A string that matches no case leaves the
        // state at -1, which the second switch ignores.
        switch (s) {

            case "time_out":
                state = 0;
                break;
            case "login_ok":
                state = 1;
                break;
            case "login_error":
                state = 2;
                break;
            case "em_error":
                state = 3;
                break;
            case "em_ok":
                state = 4;

        }

        switch (state) {
            // Routing happens only here. For example, if the IM login has not answered when the
            // timer fires, isEMLoginOk is still false and the login screen opens even after a
            // successful app login.
            case 0:
                //第一次启动时，显示隐私保护政策弹窗，并在用户同意后跳转引导页
                String firstOpen = SPUtils.getInstance().getString("First_Open");
                // A missing or empty First_Open value means this is the first launch, so the
                // privacy dialog is shown before anything else.
                if (firstOpen == null || "".equals(firstOpen)) {
                    showPrivacyConfirmDialog();
                }
                //根据自动登陆状态进行相应界面跳转操作
                else if ((isLoginOk || loginTimeOut) && isEMLoginOk) {
                    // A patient account is routed by its registration stage, read from the locally
                    // cached UserInfo.
                    if ("0".equals(SPUtils.getInstance().getString("User_Type"))) {
                        //查询患者信息
                        handleFindUserStage(UserUtils.readUserInfo());
                    } else {
                        intentMain();
                    }
                } else {
                    intentLogin();
                }
                break;
            // Cases 1 to 4 only record results; they do not navigate.
            case 1:
                isLoginOk = true;
                break;
            case 2:
                isLoginOk = false;
                break;
            case 3:
                isEMLoginOk = false;
                break;
            case 4:
                isEMLoginOk = true;
        }

    }

    /**
     * 显示隐私协议窗口
     */
    public void showPrivacyConfirmDialog() {
        View view = View.inflate(SplashActivity.this, R.layout.alert_privacy_clause, null);
        AlertDialog dialog = new AlertDialog.Builder(SplashActivity.this).setView(view).create();
        // Both the back key and a tap outside the dialog are disabled.
        dialog.setCancelable(false); //false 不能点击空白区域和返回键后取消弹出窗
        //设置可以交互的点击文字跳转
        TextView show_clause_tv = view.findViewById(R.id.show_clause_tv);
        // The clause text opens the agreement page and leaves the dialog open.
        show_clause_tv.setOnClickListener(v -> FunctionUtil.goAgreement(SplashActivity.this));
        //设置拒绝按钮，点击拒绝后程序结束
        TextView disagree_tv = view.findViewById(R.id.disagree_tv);
        disagree_tv.setOnClickListener(v -> {
            // Disagreeing closes the dialog and the splash without writing First_Open.
            dialog.cancel();
            finish();
        });
        //设置同意按钮，点击后进入引导界面
        TextView agree_tv = view.findViewById(R.id.agree_tv);
        agree_tv.setOnClickListener(v -> {
            // Agreeing closes the dialog and goes to the first-run guide.
            dialog.cancel();
            intentGuide();
        });

        dialog.show();
    }

    /**
     * 根据患者的注册阶段跳转到对应页面
     */
    private void handleFindUserStage(UserInfo userInfo) {

        // Stage "1" opens patient info setup, and stage "2" opens family setup. Stage "3" or any
        // other value goes to the main screen.
        String stage = userInfo.getRegistStage();
        int code = -1;
        switch (stage) {
            case "1":
                code = 0;
                break;
            case "2":
                code = 1;
                break;
            case "3":
                code = 2;
                break;
        }

        switch (code) {
            case 0:
                startActivity(new Intent(SplashActivity.this, SettingPatientInfoActivity.class));
                finish();
                break;
            case 1:
                startActivity(new Intent(SplashActivity.this, SetPatientFamilyActivity.class));
                finish();
                break;
            case 2:
            default:
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                finish();
        }
    }

    private void intentGuide() {
        startActivity(new Intent(SplashActivity.this, FirstGuideActivity.class));
        // Each navigation helper finishes the splash, so pressing back never returns to it.
        finish();
    }

    private void intentMain() {

        startActivity(new Intent(SplashActivity.this, MainActivity.class));
        finish();
    }

    private void intentLogin() {

        startActivity(new Intent(SplashActivity.this, LoginActivity.class));
        finish();
    }


    /**
     * No listeners are needed here; the dialog sets its own click handlers.
     */
    @Override
    protected void initEvent() {

    }
}
