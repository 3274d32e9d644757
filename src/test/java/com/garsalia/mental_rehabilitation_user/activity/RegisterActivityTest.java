/*
 * Covers registration with an SMS code. A code is requested, a wrong code is refused, and the
 * right code creates a stage 1 patient, logs in and opens the patient info screen. Other tests
 * cover a server that is down and a login that fails straight after registering.
 */
package com.garsalia.mental_rehabilitation_user.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.garsalia.mental_rehabilitation_user.JobTestBase;
import com.garsalia.mental_rehabilitation_user.R;
import com.garsalia.mental_rehabilitation_user.util.Md5Helper;
import com.garsalia.mental_rehabilitation_user.util.SPUtils;
import com.google.gson.JsonObject;
import com.hyphenate.chat.EMClient;

import org.junit.Test;

/** Register with an SMS code, then log in and go on to the patient info screen. */
public class RegisterActivityTest extends JobTestBase {

    @Test
    public void newPhoneRegistersWithItsCode() {
        String phone = "13800000099";
        RegisterActivity register = start(RegisterActivity.class);
        type(register, R.id.phone_et, phone);
        click(register, R.id.get_verification_tv);
        TextView send = register.findViewById(R.id.get_verification_tv);
        // The countdown text is the sign that the send worked; only then does the server hold a
        // code to read.
        waitFor(() -> "倒计时 60s".equals(send.getText().toString()));
        String code = server.lastCode(phone);

        // Adding a digit turns the real code into a wrong one.
        type(register, R.id.verification_et, code + "0");
        // The passwords end in a space. The stored hash below is the MD5 of "abc123", so the
        // trailing space is trimmed before hashing.
        type(register, R.id.password_et, "abc123 ");
        type(register, R.id.two_password_et, "abc123 ");
        click(register, R.id.next_cv);
        waitForToast("验证码错误");
        // No dialog is left showing after the error.
        assertNull(showingDialog());

        type(register, R.id.verification_et, code);
        click(register, R.id.next_cv);
        follow(SettingPatientInfoActivity.class);
        JsonObject patient = server.patientByPhone(phone);
        // A new patient is stored at registration stage 1.
        assertEquals("1", patient.get("registStage").getAsString());
        assertEquals(Md5Helper.MD5("abc123"), patient.get("password").getAsString());
        String id = patient.get("patientId").getAsString();
        // The new patient id is both the saved User_ID and the chat client's current user.
        assertEquals(id, SPUtils.getInstance().getString("User_ID"));
        assertEquals(id, EMClient.getInstance().getCurrentUser());
    }

    @Test
    public void serverDownShowsEachFailure() {
        RegisterActivity register = start(RegisterActivity.class);
        // Stopped after the screen is up, so each later request fails.
        server.stop();
        type(register, R.id.phone_et, "13800000099");
        click(register, R.id.get_verification_tv);
        waitForToast("发送验证码时无法链接到服务器");
        // After a failed send the button is enabled again and the code can be asked for once more.
        assertTrue(register.findViewById(R.id.get_verification_tv).isEnabled());

        type(register, R.id.verification_et, "123456");
        type(register, R.id.password_et, "abc123");
        type(register, R.id.two_password_et, "abc123");
        click(register, R.id.next_cv);
        waitForToast("注册失败");
    }

    @Test
    public void loginFailingRightAfterRegisteringShowsIt() {
        // Only the login endpoint fails, so the code request and registration succeed and only the
        // login step reports failure.
        server.fail("patient/login");
        RegisterActivity register = start(RegisterActivity.class);
        type(register, R.id.phone_et, "13800000099");
        click(register, R.id.get_verification_tv);
        TextView send = register.findViewById(R.id.get_verification_tv);
        waitFor(() -> "倒计时 60s".equals(send.getText().toString()));
        type(register, R.id.verification_et, server.lastCode("13800000099"));
        type(register, R.id.password_et, "abc123");
        type(register, R.id.two_password_et, "abc123");
        click(register, R.id.next_cv);
        waitForToast("登陆失败");
    }
}
