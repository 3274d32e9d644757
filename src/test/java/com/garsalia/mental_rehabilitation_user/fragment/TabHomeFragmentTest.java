/*
 * Checks the home tab MainActivity opens on, as a logged-in patient against the test server. The
 * banner is expected to start at the adapter's init position and advance one step per timer tick.
 * Advert slots, user questions and the paged comments are checked, and each shortcut must open its
 * web page with patient id 101 or switch MainActivity's tab. The second test stops the server
 * first, so each of the four home requests must show its own failure toast, and so must a later
 * comment refresh.
 */
package com.garsalia.mental_rehabilitation_user.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garsalia.mental_rehabilitation_user.JobTestBase;
import com.garsalia.mental_rehabilitation_user.R;
import com.garsalia.mental_rehabilitation_user.activity.MainActivity;
import com.garsalia.mental_rehabilitation_user.adapter.HomeBannerAdapter;
import com.garsalia.mental_rehabilitation_user.bean.SystemPic;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** The home tab that MainActivity opens on. */
public class TabHomeFragmentTest extends JobTestBase {

    @Test
    public void showsTheServersContentAndItsShortcutsOpenTheirPages() {
        loginPatient("13800000001");
        MainActivity main = start(MainActivity.class);

        // Banner: the server's two type-1 pictures, moved on by the 4 s timer.
        RecyclerView banner = main.findViewById(R.id.banner_rv);
        LinearLayoutManager bannerLayout = (LinearLayoutManager) banner.getLayoutManager();
        HomeBannerAdapter bannerAdapter = (HomeBannerAdapter) banner.getAdapter();
        // The banner starts at getInitPosition, which is expected to be past 0, so a first visible
        // position above 0 means the jump to it has happened.
        waitFor(() -> bannerAdapter.getItemCount() > 0 && bannerLayout.findFirstVisibleItemPosition() > 0);
        int first = bannerLayout.findFirstVisibleItemPosition();
        assertEquals(bannerAdapter.getInitPosition(), first);
        // The adapter's pictures are read by reflection from its field mData.
        List<SystemPic> pictures = ReflectionHelpers.getField(bannerAdapter, "mData");
        assertEquals("/SpiritRecovery/banner1.png", pictures.get(0).getPic());
        assertEquals("/SpiritRecovery/banner2.png", pictures.get(1).getPic());
        assertEquals(2, pictures.size());
        // 5000 ms covers one 4 s tick (at 4000) but not a second (at 8000), so exactly one step,
        // to first + 1, is expected.
        advance(5000);
        waitFor(() -> bannerLayout.findFirstCompletelyVisibleItemPosition() == first + 1);

        // Advert slots: UI "1" fills the first slot, the others follow in sort order.
        waitFor(() -> main.findViewById(R.id.home_hot_05).hasOnClickListeners());
        click(main, R.id.home_hot_01);
        assertEquals("601", nextWebPage("/shop/commodity.jsp").getStringExtra("TAG_CommodityId"));
        click(main, R.id.home_hot_02);
        Intent list = nextWebPage("/shop/commodityList.jsp");
        assertEquals("11", list.getStringExtra("TAG_CommodityTypeId"));
        // 101 is the patient id the server gives the account logged in as 13800000001; each later
        // page expects the same id.
        assertEquals("101", list.getStringExtra("TAG_PatientID"));

        // Questions: the answered picture consultations; comments: 5 a page, 换一批 the next page.
        ViewGroup questions = main.findViewById(R.id.user_questions_ll);
        waitFor(() -> questions.getChildCount() == 2);
        assertEquals("最近总是睡不着，该怎么办？", title(questions));
        ViewGroup comments = main.findViewById(R.id.user_comments_ll);
        waitFor(() -> comments.getChildCount() == 5);
        assertEquals("医生很耐心，建议很实用。", title(comments));
        assertEquals("评价王芳医生", ((TextView) comments.getChildAt(0).findViewById(R.id.desc)).getText().toString());
        click(main, R.id.user_comments_refresh);
        // The second page has only two comments, and the count drops from 5 to 2, so a refresh
        // replaces the rows rather than appending them.
        waitFor(() -> comments.getChildCount() == 2);
        assertEquals("第二批的第一条评价。", title(comments));

        click(main, R.id.search_ll);
        assertEquals("101", nextWebPage("/patient/search/search.jsp").getStringExtra("TAG_PatientID"));
        click(main, R.id.find_doctor_ll);
        assertEquals("101", nextWebPage("/treatment/doctorList.jsp").getStringExtra("TAG_PatientID"));
        click(main, R.id.online_service_ll);
        nextWebPage("/customerService/customerService.jsp");
        click(main, R.id.home_shopcar_ll);
        assertEquals("101", nextWebPage("/shop/shoppingCart.jsp").getStringExtra("TAG_PatientID"));
        click(main, R.id.online_pharmacy_ll);
        // The pharmacy shortcut switches MainActivity to its shop tab instead of starting a page.
        assertTrue(main.findViewById(R.id.tab_shop_ll).isSelected());
        // Goes back to the home tab, where home_me_ll is clicked next.
        click(main, R.id.tab_home_ll);
        click(main, R.id.home_me_ll);
        assertTrue(main.findViewById(R.id.tab_me_ll).isSelected());
    }

    @Test
    public void serverDownShowsWhatCouldNotBeLoaded() {
        loginPatient("13800000001");
        // Stopped before MainActivity starts, so all four initial home requests fail.
        server.stop();
        MainActivity main = start(MainActivity.class);
        waitFor(() -> ShadowToast.showedToast("获取系统图片失败") && ShadowToast.showedToast("获取优选广告失败")
                && ShadowToast.showedToast("获取用户提问失败") && ShadowToast.showedToast("获取用户评论失败"));
        // Cleared so that the next wait passes only on a toast shown by the refresh itself.
        ShadowToast.reset();
        click(main, R.id.user_comments_refresh);
        waitForToast("获取用户评论失败");
    }

    /**
     * Reads the title of the first row only.
     */
    private static String title(ViewGroup list) {
        return ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString();
    }
}
