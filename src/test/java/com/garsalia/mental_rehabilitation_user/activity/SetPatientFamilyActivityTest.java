/*
 * Checks the family setup that follows patient info, for patient 102 at stage 2. One member is
 * sent, or two when any second-row field holds text. A successful setup moves the patient to stage
 * 3, opens MainActivity and closes the screen. A phone already registered, a half-filled second
 * row and a server that is down each leave the setup undone.
 */
package com.garsalia.mental_rehabilitation_user.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garsalia.mental_rehabilitation_user.JobTestBase;
import com.garsalia.mental_rehabilitation_user.R;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Family setup after the patient info; one member, or two when any second field is filled. */
public class SetPatientFamilyActivityTest extends JobTestBase {

    @Before
    public void patientAtStageTwo() {
        // Patient 102 starts at stage 2, the stage that belongs to this screen.
        addPatient("102", "13800000009", "2");
        loginPatient("13800000009");
    }

    @Test
    public void oneMemberIsStoredAndMainOpens() {
        SetPatientFamilyActivity activity = start(SetPatientFamilyActivity.class);
        fill(activity, R.id.name_first_et, R.id.phone_first_et, R.id.relationship_first_et, "王六", "13800000011", "父亲");
        click(activity, R.id.next_cv);
        assertMainOpens(activity);
        assertEquals(1, server.rows("families", "patientId", "102").size());
        // The member row is found by its phone and keeps the name and relationship as typed.
        JsonObject member = server.rows("families", "phone", "13800000011").get(0);
        assertEquals("王六", member.get("userName").getAsString());
        assertEquals("父亲", member.get("patientRel").getAsString());
    }

    @Test
    public void twoMembersAreStoredAndMainOpens() {
        SetPatientFamilyActivity activity = start(SetPatientFamilyActivity.class);
        fill(activity, R.id.name_first_et, R.id.phone_first_et, R.id.relationship_first_et, "王六", "13800000011", "父亲");
        fill(activity, R.id.name_second_et, R.id.phone_second_et, R.id.relationship_second_et, "李七", "13800000012", "母亲");
        click(activity, R.id.next_cv);
        assertMainOpens(activity);
        assertEquals(2, server.rows("families", "patientId", "102").size());
        assertEquals("李七", server.rows("families", "phone", "13800000012").get(0).get("userName").getAsString());
    }

    @Test
    public void aRegisteredPhoneShowsItsMessage() {
        SetPatientFamilyActivity activity = start(SetPatientFamilyActivity.class);
        // 13800000002 already belongs to a registered family member, so the first member is
        // refused with its own message.
        fill(activity, R.id.name_first_et, R.id.phone_first_et, R.id.relationship_first_et, "张丽", "13800000002", "姐姐");
        click(activity, R.id.next_cv);
        waitForToast("第一位患者家属已经注册过了，无需重复添加");
        // The patient's stage is still 2, so the setup is not marked done.
        assertEquals("2", server.patientByPhone("13800000009").get("registStage").getAsString());
    }

    @Test
    public void anyFilledSecondFieldSubmitsASecondMember() {
        SetPatientFamilyActivity activity = start(SetPatientFamilyActivity.class);
        fill(activity, R.id.name_first_et, R.id.phone_first_et, R.id.relationship_first_et, "王六", "13800000011", "父亲");
        // Only the relationship field of the second row is filled, yet that alone makes a second
        // member get sent.
        type(activity, R.id.relationship_second_et, "母亲");
        click(activity, R.id.next_cv);
        // The second member has no phone, so the server refuses it and the setup is not done.
        waitForToast("提交失败");
        // The first member is stored even though the setup as a whole fails.
        assertEquals(1, server.rows("families", "patientId", "102").size());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void serverDownFailsTheSetupWithOneOrTwoMembers() {
        SetPatientFamilyActivity activity = start(SetPatientFamilyActivity.class);
        server.stop();
        fill(activity, R.id.name_first_et, R.id.phone_first_et, R.id.relationship_first_et, "王六", "13800000011", "父亲");
        click(activity, R.id.next_cv);
        waitForToast("提交失败");
        fill(activity, R.id.name_second_et, R.id.phone_second_et, R.id.relationship_second_et, "李七", "13800000012", "母亲");
        // Clears the earlier toast, so the second failure has to show a toast of its own.
        ShadowToast.reset();
        click(activity, R.id.next_cv);
        waitForToast("提交失败");
        assertNull(showingDialog());
        assertFalse(activity.isFinishing());
    }

    private void assertMainOpens(SetPatientFamilyActivity activity) {
        // Success means MainActivity is started, this screen finishes, and the patient moves to
        // stage 3.
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertEquals("3", server.patientByPhone("13800000009").get("registStage").getAsString());
    }

    /**
     * The values are name, phone and relationship, in that order, matching the three ids.
     */
    private static void fill(SetPatientFamilyActivity activity, int name, int phone, int rel, String... values) {
        type(activity, name, values[0]);
        type(activity, phone, values[1]);
        type(activity, rel, values[2]);
    }
}
