/*
 * Tests the patient info screen in both of its modes. In registration mode a name is required, an
 * avatar is picked and uploaded, each field is set through its own dialog or text box, the profile
 * is stored at stage 2, and the family setup opens. Change mode shows the saved profile and only
 * closes after saving, keeping the avatar and region it did not touch. The private findRegionId is
 * called by reflection to show how a district name that is not unique is narrowed by city and then
 * by province.
 */
package com.garsalia.mental_rehabilitation_user.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.garsalia.mental_rehabilitation_user.JobTestBase;
import com.garsalia.mental_rehabilitation_user.R;
import com.garsalia.mental_rehabilitation_user.bean.XMLRegion;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

/** The patient info screen, in registration and in change mode; findRegionId's narrowing. */
public class SettingPatientInfoActivityTest extends JobTestBase {

    @Test
    public void registrationStoresTheProfileAndGoesOnToFamilySetup() throws Exception {
        // A stage 1 patient is the case that reaches this screen during registration.
        addPatient("102", "13800000009", "1");
        loginPatient("13800000009");
        SettingPatientInfoActivity activity = start(SettingPatientInfoActivity.class);

        click(activity, R.id.next_cv);
        // With every field empty, the name is the first thing checked.
        waitForToast("请设置姓名");

        // Avatar: the picker stand-in hands the pick to the platform, which answers with a file.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        click(activity, R.id.picture_iv);
        Intent pick = nextStarted();
        // The avatar click asks the platform for content with ACTION_GET_CONTENT.
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File picture = new File(activity.getCacheDir(), "me.png");
        // The path is relative to the test's working directory; the same bytes must reach the
        // server unchanged.
        byte[] bytes = Files.readAllBytes(new File("stubs/server/patient1.png").toPath());
        Files.write(picture.toPath(), bytes);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // Runs the work the pick result posted before the other fields are filled.
        idle();

        type(activity, R.id.username_et, "王五");
        click(activity, R.id.gender_iv);
        ListView genders = ((AlertDialog) showingDialog()).getListView();
        // List position 1 is the second gender choice, which the server stores as sex "2".
        genders.performItemClick(null, 1, 1);
        click(activity, R.id.birthday_iv);
        DatePickerDialog date = (DatePickerDialog) showingDialog();
        // DatePicker months start at 0, so month 2 is March and the stored date is 1990-03-05.
        date.updateDate(1990, 2, 5);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        type(activity, R.id.id_card_et, "220104199003050022");
        type(activity, R.id.address_et, "人民大街1号");
        type(activity, R.id.email_et, "wangwu@example.com");

        // 朝阳区 stands under 北京市 and under 长春市: the city picked decides.
        click(activity, R.id.city_iv);
        // The region picker's views are reached through the dialog window's decor view.
        View picker = showingDialog().getWindow().getDecorView();
        // Only the province and district wheels are turned. The city wheel keeps the value it was
        // refilled with, which is 长春市 as the text below shows.
        turn(picker, 0, "吉林省");
        turn(picker, 2, "朝阳区");
        ArrayList<View> confirm = new ArrayList<>();
        // The confirm button is found by its visible text.
        picker.findViewsWithText(confirm, "确认", View.FIND_VIEWS_WITH_TEXT);
        confirm.get(0).performClick();
        assertEquals("吉林省 长春市 朝阳区", ((TextView) activity.findViewById(R.id.city_tv)).getText().toString());

        click(activity, R.id.next_cv);
        Intent next = nextStarted();
        assertEquals(SetPatientFamilyActivity.class.getName(), next.getComponent().getClassName());
        JsonObject saved = server.patientByPhone("13800000009");
        String icon = saved.get("icon").getAsString();
        assertTrue(icon, icon.startsWith("/SpiritRecovery/upload"));
        assertArrayEquals(bytes, server.file(icon.substring("/SpiritRecovery/".length())));
        assertEquals("王五", saved.get("userName").getAsString());
        assertEquals("2", saved.get("sex").getAsString());
        assertEquals("1990-03-05", saved.get("birthDate").getAsString());
        assertEquals("220104199003050022", saved.get("idNumber").getAsString());
        // 220104 is the code of 朝阳区 under 长春市, not the one under 北京市.
        assertEquals("220104", saved.get("liveCityCode").getAsString());
        assertEquals("人民大街1号", saved.get("contactAddress").getAsString());
        assertEquals("wangwu@example.com", saved.get("email").getAsString());
        // Stage 2 is the stage that sends the patient on to family setup.
        assertEquals("2", saved.get("registStage").getAsString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void changeModeShowsTheSavedFieldsAndOnlyCloses() {
        // The seeded patient with a full profile is what change mode shows.
        loginPatient("13800000001");
        SettingPatientInfoActivity activity = start(SettingPatientInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingPatientInfoActivity.class)
                        .putExtra(SettingPatientInfoActivity.TAG_Change_Mode, true));
        assertEquals("张伟", text(activity, R.id.username_et));
        assertEquals("男", text(activity, R.id.gender_tv));
        assertEquals("1990-03-05", text(activity, R.id.birthday_tv));
        assertEquals("广东省 佛山市 南海区", text(activity, R.id.city_tv));
        assertEquals("桂城街道海五路1号", text(activity, R.id.address_et));

        type(activity, R.id.address_et, "桂城街道海五路2号");
        click(activity, R.id.next_cv);
        waitForToast("提交成功");
        assertTrue(activity.isFinishing());
        // Change mode starts no next screen; it only closes.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        JsonObject saved = server.patientByPhone("13800000001");
        assertEquals("桂城街道海五路2号", saved.get("contactAddress").getAsString());
        // The avatar and region were not touched, so their saved values stay as they were.
        assertEquals("/SpiritRecovery/patient1.png", saved.get("icon").getAsString());
        assertEquals("440605", saved.get("liveCityCode").getAsString());
    }

    @Test
    public void serverDownShowsTheSubmitAndUploadFailures() throws Exception {
        loginPatient("13800000001");
        SettingPatientInfoActivity change = start(SettingPatientInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingPatientInfoActivity.class)
                        .putExtra(SettingPatientInfoActivity.TAG_Change_Mode, true));
        // Stopped after the screen has loaded its saved fields, so only the submit fails.
        server.stop();
        click(change, R.id.next_cv);
        waitForToast("提交失败");
        assertNull(showingDialog());

        // A second screen in registration mode, to reach the avatar upload.
        SettingPatientInfoActivity activity = start(SettingPatientInfoActivity.class);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        click(activity, R.id.picture_iv);
        File picture = new File(activity.getCacheDir(), "me.png");
        // A one-byte file is enough, because the upload cannot reach the server.
        Files.write(picture.toPath(), new byte[]{1});
        shadowOf(activity).receiveResult(nextStarted(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        idle();
        // Each required field gets "x" so the checks pass and the submit goes as far as the avatar
        // upload.
        int[] fields = {R.id.username_et, R.id.birthday_tv, R.id.id_card_et, R.id.city_tv, R.id.address_et};
        for (int field : fields) {
            type(activity, field, "x");
        }
        click(activity, R.id.next_cv);
        // The avatar upload is the step that reports the failure.
        waitForToast("未能成功上传头像");
        assertNull(showingDialog());
    }

    @Test
    public void findRegionIdNarrowsByParentThenGrandparent() {
        loginPatient("13800000001");
        SettingPatientInfoActivity activity = start(SettingPatientInfoActivity.class);
        // 南海区 narrows to a single region.
        assertEquals("440605", region(activity, "广东省", "佛山市", "南海区"));
        // Among the 朝阳区 candidates, the one whose city is 北京市 wins.
        assertEquals("110105", region(activity, "北京市", "北京市", "朝阳区"));
        // No candidate's city matches: the province above the city decides.
        assertEquals("220104", region(activity, "吉林省", "四平市", "朝阳区"));
        // Failures keep the earlier region.
        assertEquals("220104", region(activity, "广东省", "广州市", "朝阳区"));
        // With neither the city nor the province matching, the toast with the "2" ending is shown.
        assertEquals("获取区域ID失败2", ShadowToast.getTextOfLatestToast());
        // This lookup also leaves 220104 in place and shows the toast without the ending.
        assertEquals("220104", region(activity, "广东省", "广州市", "白云区"));
        assertEquals("获取区域ID失败", ShadowToast.getTextOfLatestToast());
    }

    private static String region(SettingPatientInfoActivity activity, String province, String city, String district) {
        // findRegionId is private and does not return the region; its result is read afterwards
        // from mCurrentRegion.
        ReflectionHelpers.callInstanceMethod(activity, "findRegionId", ClassParameter.from(String.class, province),
                ClassParameter.from(String.class, city), ClassParameter.from(String.class, district));
        // Runs any work the lookup posted before the field is read.
        idle();
        XMLRegion region = ReflectionHelpers.getField(activity, "mCurrentRegion");
        return region.getRegion_id();
    }

    /** Turns the picker's nth wheel to the name, as a swipe does (its listener refills the wheels right of it). */
    private static void turn(View picker, int n, String name) {
        // The wheels sit in the second child of the content's first child, as province, city and
        // district at indexes 0, 1 and 2.
        ViewGroup wheels = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        NumberPicker wheel = (NumberPicker) ((ViewGroup) wheels.getChildAt(1)).getChildAt(n);
        // setValueInternal with true fires the value-change listener, which setValue would not do.
        // indexOf gives -1 when the name is not one of the wheel's displayed values.
        ReflectionHelpers.callInstanceMethod(wheel, "setValueInternal", ClassParameter.from(int.class,
                Arrays.asList(wheel.getDisplayedValues()).indexOf(name)), ClassParameter.from(boolean.class, true));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
