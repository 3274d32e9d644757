/*
 * Opens MainActivity's Me tab as patient 101 and checks the shown user, the three counts and the
 * avatar loaded from the server. Each link row must open its web page with the patient id, or
 * start its activity with the expected extras. The second test stops the server after start, so
 * all three count requests fail with their own toasts while the user's name still shows.
 */
package com.garsalia.mental_rehabilitation_user.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsalia.mental_rehabilitation_user.JobTestBase;
import com.garsalia.mental_rehabilitation_user.R;
import com.garsalia.mental_rehabilitation_user.activity.ChangePasswordActivity;
import com.garsalia.mental_rehabilitation_user.activity.MainActivity;
import com.garsalia.mental_rehabilitation_user.activity.SettingActivity;
import com.garsalia.mental_rehabilitation_user.activity.SettingPatientInfoActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The Me tab: the user, the three counts from the server and the links. */
public class TabMeFragmentTest extends JobTestBase {

    @Test
    public void showsTheUserAndCountsAndOpensEachLink() {
        loginPatient("13800000001");
        MainActivity main = start(MainActivity.class);
        click(main, R.id.tab_me_ll);

        // Read without waiting: the name is shown as soon as the tab opens, and the failure test
        // shows it does not depend on the server.
        assertEquals("张伟", text(main, R.id.user_name_tv));
        waitFor(() -> "2".equals(text(main, R.id.order_num_tv)) && "1".equals(text(main, R.id.coupons_num_tv))
                && "3".equals(text(main, R.id.doctor_num_tv)));
        // The avatar is the picture loaded from the server, not the placeholder resource.
        ImageView avatar = main.findViewById(R.id.user_pic_iv);
        // Compares against the placeholder's resource id: a drawable loaded from the server has a
        // different one, usually none.
        waitFor(() -> shadowOf(avatar.getDrawable()).getCreatedFromResId() != R.mipmap.user_df_pic);

        // links and pages pair up by index. A count row and its menu row open the same page, so
        // pages repeat in pairs.
        int[] links = {R.id.order_num_ll, R.id.my_order_ll, R.id.coupons_num_ll, R.id.my_coupons_ll,
                R.id.doctor_num_ll, R.id.my_collection_ll, R.id.health_records_ll, R.id.help_me_ll};
        String[] pages = {"/my/orderList.jsp", "/my/orderList.jsp", "/my/coupon.jsp", "/my/coupon.jsp",
                "/my/myCollect.jsp", "/my/myCollect.jsp", "/my/healthRecordList.jsp", "/my/commonProblemList.jsp"};
        for (int i = 0; i < links.length; i++) {
            click(main, links[i]);
            assertEquals("101", nextWebPage(pages[i]).getStringExtra("TAG_PatientID"));
        }
        click(main, R.id.agreement_ll);
        // The agreement page is checked for its URL only, with no patient id.
        nextWebPage("/imageText/imageText.jsp?imageTextType=1");

        click(main, R.id.change_password_ll);
        Intent password = nextStarted();
        assertEquals(ChangePasswordActivity.class.getName(), password.getComponent().getClassName());
        // The change-password screen gets the phone the user logged in with.
        assertEquals("13800000001", password.getStringExtra("TAG_Phone"));
        click(main, R.id.set_up_ll);
        assertEquals(SettingActivity.class.getName(), nextStarted().getComponent().getClassName());
        click(main, R.id.user_set_tv);
        Intent change = nextStarted();
        assertEquals(SettingPatientInfoActivity.class.getName(), change.getComponent().getClassName());
        // TAG_Change_Mode must be true here; false is the default if the extra is absent.
        assertTrue(change.getBooleanExtra(SettingPatientInfoActivity.TAG_Change_Mode, false));
    }

    @Test
    public void serverDownShowsWhichCountFailed() {
        loginPatient("13800000001");
        MainActivity main = start(MainActivity.class);
        // Stopped after MainActivity has started but before the Me tab is opened, so the tab's
        // three count requests fail.
        server.stop();
        click(main, R.id.tab_me_ll);
        waitFor(() -> ShadowToast.showedToast("获取订单数失败") && ShadowToast.showedToast("获取优惠券数量失败")
                && ShadowToast.showedToast("获取收藏医生数失败"));
        assertEquals("张伟", text(main, R.id.user_name_tv));
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}
