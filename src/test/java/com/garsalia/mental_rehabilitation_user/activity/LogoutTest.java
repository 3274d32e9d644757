/*
 * Checks the two ways MainActivity returns to the login screen: the Settings logout button, and
 * the dialog shown when the server reports an expired login. assertLoggedOut holds the shared end
 * state: login started, main finishing, the saved id and password cleared, no in-memory id, and no
 * chat session.
 */
package com.garsalia.mental_rehabilitation_user.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.garsalia.mental_rehabilitation_user.JobTestBase;
import com.garsalia.mental_rehabilitation_user.R;
import com.garsalia.mental_rehabilitation_user.util.SPUtils;
import com.garsalia.mental_rehabilitation_user.util.UserUtils;
import com.hyphenate.chat.EMClient;

import org.junit.Test;

/** Logout from Settings and the main screen's login-expired path: both end on the login screen. */
public class LogoutTest extends JobTestBase {

    /**
     * Precondition: the logout flow must have started LoginActivity, which follow() consumes.
     */
    private void assertLoggedOut(MainActivity main) {
        follow(LoginActivity.class);
        assertTrue(main.isFinishing());
        assertEquals("", SPUtils.getInstance().getString("User_ID"));
        assertEquals("", SPUtils.getInstance().getString("User_Password"));
        assertNull(UserUtils.getId());
        // Chat logout is part of logging out, so the next login starts a new chat session.
        assertFalse(EMClient.getInstance().isLoggedInBefore());
    }

    @Test
    public void settingsLogsOut() {
        loginPatient("13800000001");
        MainActivity main = start(MainActivity.class);
        click(main, R.id.tab_me_ll);
        click(main, R.id.set_up_ll);
        SettingActivity setting = follow(SettingActivity.class);
        click(setting, R.id.logout_cv);
        assertLoggedOut(main);
    }

    @Test
    public void expiredLoginLeadsToLogin() {
        loginPatient("13800000001");
        // Every later request with the saved login is answered as expired.
        server.expireLogins();
        MainActivity main = start(MainActivity.class);
        // Matches the dialog by its message so that other dialogs shown at start, such as a
        // version offer, are not clicked by mistake.
        waitFor(() -> showingDialog() instanceof AlertDialog && "登录信息过期，请重新登录".equals(
                ((TextView) showingDialog().findViewById(android.R.id.message)).getText().toString()));
        ((AlertDialog) showingDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertLoggedOut(main);
    }
}
