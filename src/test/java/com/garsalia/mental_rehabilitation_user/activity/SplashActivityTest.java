/*
 * Tests the splash screen on a launch after the first. With saved credentials it logs in and
 * routes by the registration stage the server reports; a saved family login becomes a family user;
 * with nothing saved it opens the login screen. Leaving the screen before its timer fires starts
 * nothing.
 */
package com.garsalia.mental_rehabilitation_user.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.garsalia.mental_rehabilitation_user.JobTestBase;
import com.garsalia.mental_rehabilitation_user.util.Md5Helper;
import com.garsalia.mental_rehabilitation_user.util.SPUtils;
import com.garsalia.mental_rehabilitation_user.util.UserUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** A later launch logs in with the saved credentials and routes by registration stage. */
public class SplashActivityTest extends JobTestBase {

    private void launch(Class<?> expected) {
        // First_Open set to "1" marks the launch as a later one, which is the case under test
        // here.
        SPUtils.getInstance().put("First_Open", "1");
        start(SplashActivity.class);
        // The screen the splash started must be the expected one.
        assertEquals(expected.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void savedPatientIsRoutedByTheServersStage() {
        String[][] stages = {{"1", "13800000011"}, {"2", "13800000012"}};
        for (String[] stage : stages) {
            // Ids are "11" plus the stage, so the stage 1 patient is 111 and the stage 2 patient
            // is 112.
            addPatient("11" + stage[0], stage[1], stage[0]);
        }
        saveLogin("0", "111", "13800000011", Md5Helper.MD5("123456"), "13800000011");
        // Stage 1 goes to patient info and stage 2 goes to family setup.
        launch(SettingPatientInfoActivity.class);
        saveLogin("0", "112", "13800000012", Md5Helper.MD5("123456"), "13800000012");
        launch(SetPatientFamilyActivity.class);
        saveLogin("0", "101", "13800000001", Md5Helper.MD5("123456"), "13800000001");
        // The seeded patient 101 goes to the main screen, and its id becomes the current user.
        launch(MainActivity.class);
        assertEquals("101", UserUtils.getId());
    }

    @Test
    public void savedFamilyMemberLogsInAsFamily() {
        // A first argument of "1" gives a family login; the last argument is the patient's phone.
        saveLogin("1", "151", "13800000002", Md5Helper.MD5("000002"), "13800000001");
        launch(MainActivity.class);
        // The user id is set only after the login call returns, so the test waits for it.
        waitFor(() -> "151".equals(UserUtils.getId()));
        assertEquals(UserUtils.Type_PatientFamily, UserUtils.getType());
    }

    @Test
    public void nothingSavedOpensLogin() {
        launch(LoginActivity.class);
    }

    @Test
    public void leavingBeforeTheTimerRoutesNowhere() throws InterruptedException {
        SPUtils.getInstance().put("First_Open", "1");
        // The whole lifecycle runs through to destroy before the timer can fire.
        Robolectric.buildActivity(SplashActivity.class).setup().pause().stop().destroy();
        // Sleeps 2.5 s of real time, then runs pending work; still no screen may be started.
        Thread.sleep(2500);
        idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
