/*
 * Logs in through LoginActivity against the fake server in both modes, patient and family member.
 * Each success is checked through what ends up in SPUtils and, for the patient, the chat client's
 * current user. Refusals are checked through their toasts. Local phone validation runs before any
 * request; a failed registration-progress lookup and a stopped server each show their own toast.
 */
package com.garsalia.mental_rehabilitation_user.activity;

import static org.junit.Assert.assertEquals;

import com.garsalia.mental_rehabilitation_user.JobTestBase;
import com.garsalia.mental_rehabilitation_user.R;
import com.garsalia.mental_rehabilitation_user.util.Md5Helper;
import com.garsalia.mental_rehabilitation_user.util.SPUtils;
import com.hyphenate.chat.EMClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Patient and family login. */
public class LoginActivityTest extends JobTestBase {

    @Test
    public void patientLogsInAfterRefusals() {
        LoginActivity login = start(LoginActivity.class);
        // Ten digits fail the local phone check before any request is made.
        type(login, R.id.phone_et, "1380000000");
        type(login, R.id.password_et, "123456");
        click(login, R.id.login_cv);
        waitForToast("请输入正确的手机号");

        type(login, R.id.phone_et, "13800000001");
        // Correct format but wrong password: the server refuses it.
        type(login, R.id.password_et, "654321");
        click(login, R.id.login_cv);
        waitForToast("账号或密码错误");

        type(login, R.id.password_et, "123456");
        click(login, R.id.login_cv);
        follow(MainActivity.class);
        SPUtils sp = SPUtils.getInstance();
        // User type "0" marks a patient; the password is saved as its MD5 hash.
        assertEquals("101", sp.getString("User_ID"));
        assertEquals("0", sp.getString("User_Type"));
        assertEquals(Md5Helper.MD5("123456"), sp.getString("User_Password"));
        // Login also signs the chat client in under the patient id.
        assertEquals("101", EMClient.getInstance().getCurrentUser());
    }

    @Test
    public void familyMemberLogsInWithThePatientsPhone() {
        LoginActivity login = start(LoginActivity.class);
        // Family mode adds the patient's phone field and logs in with the member's own phone and
        // password.
        click(login, R.id.mode_family_ll);
        type(login, R.id.phone_et, "13800000002");
        type(login, R.id.patient_phone_et, "13800000001");
        type(login, R.id.password_et, "000002");
        click(login, R.id.login_cv);
        follow(MainActivity.class);
        SPUtils sp = SPUtils.getInstance();
        assertEquals("151", sp.getString("User_ID"));
        assertEquals("1", sp.getString("User_Type"));
        // A family login keeps both phones: its own and the patient's.
        assertEquals("13800000002", sp.getString("Phone_Log"));
        assertEquals("13800000001", sp.getString("User_PatientPhone"));
    }

    @Test
    public void serverFailuresShowTheirMessages() {
        // Only the registration-progress lookup fails, so the failure comes after the credentials
        // are sent.
        server.fail("patient/findPatient");
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.phone_et, "13800000001");
        type(login, R.id.password_et, "123456");
        click(login, R.id.login_cv);
        waitForToast("查询患者注册进度失败");

        server.stop();
        // Reuses the fields typed above; the failure now comes from the stopped server.
        click(login, R.id.login_cv);
        waitForToast("登陆失败");
        click(login, R.id.mode_family_ll);
        type(login, R.id.phone_et, "13800000002");
        type(login, R.id.patient_phone_et, "13800000001");
        type(login, R.id.password_et, "000002");
        // The same toast is already on record, so it is cleared first so that the wait sees a
        // fresh one.
        ShadowToast.reset();
        click(login, R.id.login_cv);
        waitForToast("登陆失败");
    }
}
