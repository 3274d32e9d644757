/*
 * Confirms by SMS code that the user holds a phone number, then hands that number to the
 * password-change screen. The send-code label works as on registration: it checks the number,
 * disables itself, asks the server for an SMS and shows a countdown until it is re-enabled.
 * Tapping next checks that both fields are non-empty and asks the server to verify the code. Only
 * the exact reply "true" opens ChangePasswordActivity with the phone number and closes this
 * screen.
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

import com.garsalia.mental_rehabilitation_user.R;
import com.garsalia.mental_rehabilitation_user.bean.HttpResult;
import com.garsalia.mental_rehabilitation_user.constant.AppConst;
import com.garsalia.mental_rehabilitation_user.util.FunctionUtil;
import com.garsalia.mental_rehabilitation_user.util.HttpHelper;
import com.garsalia.mental_rehabilitation_user.util.IsPhoneUtils;
import com.garsalia.mental_rehabilitation_user.util.LogUtils;

import moe.div.mobase.activity.MoBaseActivity;

/**
 * 忘记密码，手机号验证
 */
public class RetrievePasswordActivity extends MoBaseActivity {

    private Toolbar toolbar;
    private ImageView toolbar_back;
    private EditText phone_et;
    private EditText verification_et;
    private TextView get_verification_tv;
    private CardView next_cv;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_retrieve_password);
        toolbar = findViewById(R.id.toolbar);
        toolbar_back = findViewById(R.id.toolbar_back);
        phone_et = findViewById(R.id.phone_et);
        verification_et = findViewById(R.id.verification_et);
        get_verification_tv = findViewById(R.id.get_verification_tv);
        next_cv = findViewById(R.id.next_cv);

    }

    @Override
    protected void initData() {
        setSupportActionBar(toolbar);
    }

    @Override
    protected void initEvent() {
        toolbar_back.setOnClickListener(v -> onBackPressed());
        get_verification_tv.setOnClickListener(v -> handleInterval(v));

        next_cv.setOnClickListener(v -> onNext(v));
    }

    /**
     * The phone number is only checked for emptiness here, not with IsPhoneUtils. The untrimmed
     * field values are what get sent.
     */
    private void onNext(View v) {
        //点击下一步时，需要到服务器验证验证码是否正确
        String phoneStr = phone_et.getText().toString();
        String verificationStr = verification_et.getText().toString();
        //判断条件，检测该手机号的验证码是否正确
        if ("".equals(phoneStr.trim())) {
            showMoErrorToast("请输入手机号");
            return;
        }

        if ("".equals(verificationStr.trim())) {
            showMoErrorToast("请输入验证码");
            return;
        }

        HttpHelper.checkPhoneCode(phoneStr, verificationStr)
                .map(FunctionUtil::parseHttpResultStr)
                .doOnError(throwable -> showMoErrorToast("检查验证码时无法连接服务器"))
                .doOnNext(httpResult -> {
                    // Any reply other than the exact string "true", such as "false" or "", counts
                    // as a wrong code.
                    if ("true".equals(httpResult)) {
                        showSucceedToast();
                        Intent intent = new Intent(RetrievePasswordActivity.this, ChangePasswordActivity.class);
                        //给修改密码页面传递手机号
                        intent.putExtra("TAG_Phone", phoneStr);
                        startActivity(intent);
                        // Finishing means back from the change-password screen skips this
                        // verification step.
                        finish();
                    } else {
                        showMoErrorToast("验证码错误");
                        // The code field is cleared so the user must type the code again.
                        verification_et.setText("");
                    }
                })
                .subscribe(result -> { }, e -> { });
    }

    //发送验证码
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

    private void handleFindPhoneHas(HttpResult httpResult) {
        HttpHelper.sendSMSCode(phone_et.getText().toString())
                .map(LogUtils::logMap)
                .map(FunctionUtil::parseHttpResultStr)
                .doOnError(throwable -> {
                    throwable.printStackTrace();
                    resumeSendBtClick();
                    showMoErrorToast("发送验证码时无法链接到服务器");
                })
                .doOnNext(o -> {
                    // The reply strings "" and "null" both count as a failed send. Any other reply
                    // starts the countdown.
                    if ("".equals(o) || "null".equals(o)) {
                        resumeSendBtClick();
                        showMoErrorToast("发送验证码时失败");
                    } else {
                        FunctionUtil.verification(AppConst.Verification_Second)
                                .doOnError(throwable -> {
                                    resumeSendBtClick();
                                })
                                .doOnNext(along -> {
                                    // The remaining seconds are the limit minus the tick value, so
                                    // larger ticks show fewer seconds left.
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
                .subscribe(result -> { }, e -> { });
    }

    /**
     * 恢复验证码发送
     */
    private void resumeSendBtClick() {
        // Called from every failure path of the send flow and when the countdown ends.
        get_verification_tv.setEnabled(true);
        get_verification_tv.setText("获取短信验证码");
    }
}
