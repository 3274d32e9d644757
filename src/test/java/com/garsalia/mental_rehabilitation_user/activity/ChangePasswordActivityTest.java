/*
 * Drives the password flows end to end against the fake server: an SMS-code retrieval that leads
 * to the change screen, a change opened from the Me tab, and the failure toasts once the server is
 * stopped. changeTo is the shared last step of the first two tests. It takes the Intent the
 * previous screen just started, fills and confirms the change screen, then reads the stored hash
 * back from the server. The Me-tab test then relaunches through SplashActivity to show that
 * auto-login uses the new password and that the old one is refused.
 */
package com.garsalia.mental_rehabilitation_user.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.garsalia.mental_rehabilitation_user.JobTestBase;
import com.garsalia.mental_rehabilitation_user.R;
import com.garsalia.mental_rehabilitation_user.util.Md5Helper;
import com.garsalia.mental_rehabilitation_user.util.SPUtils;
import com.garsalia.mental_rehabilitation_user.util.UserUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Retrieve the password with an SMS code, or change it from the Me tab. */
public class ChangePasswordActivityTest extends JobTestBase {

    /**
     * Seeded patient account; after loginPatient the tests expect its id to be "101".
     */
    private static final String PHONE = "13800000001";

    /**
     * Precondition: the previous screen must have just started ChangePasswordActivity, because
     * nextStarted() consumes that Intent and it must carry this phone.
     */
    private void changeTo(String password) {
        Intent intent = nextStarted();
        assertEquals(PHONE, intent.getStringExtra("TAG_Phone"));
        ChangePasswordActivity change = start(ChangePasswordActivity.class, intent);
        type(change, R.id.password_et, password);
        type(change, R.id.two_password_et, password);
        click(change, R.id.confirm_cv);
        waitForToast("修改密码成功");
        // The server keeps the MD5 of the trimmed text, so "new999 " with its trailing space is
        // stored as the hash of "new999".
        assertEquals(Md5Helper.MD5(password.trim()), server.patientByPhone(PHONE).get("password").getAsString());
    }

    @Test
    public void retrievedPasswordIsChangedAndLogsIn() {
        RetrievePasswordActivity retrieve = start(RetrievePasswordActivity.class);
        type(retrieve, R.id.phone_et, PHONE);
        click(retrieve, R.id.get_verification_tv);
        waitFor(() -> server.lastCode(PHONE) != null);
        // Appending "0" gives a code one digit longer than the one sent, so it cannot match and
        // the wrong-code toast must appear before the real code is tried.
        type(retrieve, R.id.verification_et, server.lastCode(PHONE) + "0");
        click(retrieve, R.id.next_cv);
        waitForToast("验证码错误");

        type(retrieve, R.id.verification_et, server.lastCode(PHONE));
        click(retrieve, R.id.next_cv);
        changeTo("new888");

        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.phone_et, PHONE);
        type(login, R.id.password_et, "new888");
        click(login, R.id.login_cv);
        follow(MainActivity.class);
    }

    @Test
    public void meTabChangesThePassword() {
        loginPatient(PHONE);
        MainActivity main = start(MainActivity.class);
        click(main, R.id.tab_me_ll);
        click(main, R.id.change_password_ll);
        // The trailing space checks that the password is trimmed before hashing.
        changeTo("new999 ");

        // A later launch's auto-login sends the new password; the old one is refused at the login screen.
        UserUtils.setIDAndType(null, -1);
        // With First_Open set, the splash skips the first-launch agreement dialog (see
        // FirstLaunchTest) and goes straight on.
        SPUtils.getInstance().put("First_Open", "1");
        // Drops the Intents started earlier in this test so that nextStarted() returns the one the
        // splash starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        start(SplashActivity.class);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The id comes back only after auto-login succeeds with the stored new password.
        waitFor(() -> "101".equals(UserUtils.getId()));
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.phone_et, PHONE);
        type(login, R.id.password_et, "123456");
        click(login, R.id.login_cv);
        waitForToast("账号或密码错误");
    }

    @Test
    public void serverDownShowsEachFailure() {
        RetrievePasswordActivity retrieve = start(RetrievePasswordActivity.class);
        // Stopped after the screen is up, so each later request fails and each step shows its own
        // toast.
        server.stop();
        type(retrieve, R.id.phone_et, PHONE);
        click(retrieve, R.id.get_verification_tv);
        waitForToast("发送验证码时无法链接到服务器");
        type(retrieve, R.id.verification_et, "123456");
        click(retrieve, R.id.next_cv);
        waitForToast("检查验证码时无法连接服务器");

        // Opened directly with the phone extra, because retrieval cannot reach this screen without
        // a server.
        ChangePasswordActivity change = start(ChangePasswordActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChangePasswordActivity.class).putExtra("TAG_Phone", PHONE));
        type(change, R.id.password_et, "new888");
        type(change, R.id.two_password_et, "new888");
        click(change, R.id.confirm_cv);
        waitForToast("修改密码失败");
    }
}
