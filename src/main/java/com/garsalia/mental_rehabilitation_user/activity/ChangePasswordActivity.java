/*
 * Sets a new password for the phone number passed in the TAG_Phone extra. It checks the two
 * entries, hashes the password with MD5, looks up the patient by phone, then sends the first
 * match's patientId with the hash to the password request. The update is started from inside the
 * lookup's onNext, so the two requests run in sequence under one progress dialog. When the changed
 * number equals the saved login phone, the locally stored password hash is replaced as well.
 */
package com.garsalia.mental_rehabilitation_user.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.garsalia.mental_rehabilitation_user.R;
import com.garsalia.mental_rehabilitation_user.bean.UserInfo;
import com.garsalia.mental_rehabilitation_user.util.FunctionUtil;
import com.garsalia.mental_rehabilitation_user.util.HttpHelper;
import com.garsalia.mental_rehabilitation_user.util.JsonUtil;
import com.garsalia.mental_rehabilitation_user.util.Md5Helper;
import com.garsalia.mental_rehabilitation_user.util.SPUtils;

import moe.div.mobase.activity.MoBaseActivity;

/**
 * 修改密码页，TAG_Phone为要修改密码的手机号
 */
public class ChangePasswordActivity extends MoBaseActivity {

    public static final String TAG_Phone = "TAG_Phone";

    private Toolbar toolbar;
    private ImageView toolbar_back;
    private EditText password_et;
    private EditText two_password_et;
    private CardView confirm_cv;
    private String mPhone;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_change_password);

        toolbar = findViewById(R.id.toolbar);
        toolbar_back = findViewById(R.id.toolbar_back);
        password_et = findViewById(R.id.password_et);
        two_password_et = findViewById(R.id.two_password_et);
        confirm_cv = findViewById(R.id.confirm_cv);
    }

    @Override
    protected void initData() {
        setSupportActionBar(toolbar);
        // Sent unchanged to the phone lookup and later compared with the saved login phone.
        mPhone = getIntent().getStringExtra(TAG_Phone);
    }

    @Override
    protected void initEvent() {
        toolbar_back.setOnClickListener(v -> onBackPressed());
        confirm_cv.setOnClickListener(v -> onConfirm(v));
    }

    private void onConfirm(View v) {
        // Both entries are trimmed, so leading and trailing spaces never reach the hash: "  abc1 "
        // and "abc1" count as the same password.
        String password = password_et.getText().toString().trim();
        if ("".equals(password)) {
            showMoErrorToast("请输入新密码");
            return;
        }

        String double_password = two_password_et.getText().toString().trim();
        if ("".equals(double_password)) {
            showMoErrorToast("请再次输入新密码");
            return;
        }

        //比对两次输入的密码是否一致
        if (!password.equals(double_password)) {
            showMoErrorToast("两次输入的密码不一致");
            return;
        }

        String passwordMd5 = Md5Helper.toMD5(password);
        // The dialog stays up across both requests. It is hidden when no patient matches or when
        // the update request answers.
        showProgressDialog();
        // 先按手机号查到患者，再设置新密码
        HttpHelper.findPatientByPhone(mPhone)
                .map(FunctionUtil::parseHttpResultStr)
                .map(str -> JsonUtil.parseList(str, UserInfo.class))
                .doOnError(throwable -> FunctionUtil.onError(throwable, this, "修改密码失败"))
                .doOnNext(userInfos -> {
                    if (userInfos.size() == 0) {
                        hideProgressDialog();
                        showMoErrorToast("该手机号未注册");
                        return;
                    }
                    // If the phone matches several patients, only the first one's password is
                    // changed.
                    setPassword(userInfos.get(0).getPatientId(), passwordMd5);
                })
                .subscribe(result -> { }, e -> { });
    }

    private void setPassword(String patientId, String passwordMd5) {
        HttpHelper.setPatientPassword(patientId, passwordMd5)
                .map(FunctionUtil::parseHttpResultStr)
                .doOnError(throwable -> FunctionUtil.onError(throwable, this, "修改密码失败"))
                .doOnNext(result -> {
                    hideProgressDialog();
                    // An empty string from parseHttpResultStr is treated as a failed update.
                    if ("".equals(result)) {
                        showMoErrorToast("修改密码失败");
                        return;
                    }
                    // 改的是当前登录的账号时，更新自动登录保存的密码
                    if (SPUtils.getInstance().getString("Phone_Log").equals(mPhone)) {
                        SPUtils.getInstance().put("User_Password", passwordMd5);
                    }
                    showSucceedToast("修改密码成功");
                    finish();
                })
                .subscribe(result -> { }, e -> { });
    }
}
