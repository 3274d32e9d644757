/*
 * Starts SplashActivity with nothing saved and follows the agreement dialog it shows, once
 * accepted and once declined. Only the accepted path goes through the three-page guide to login
 * and saves First_Open.
 */
package com.garsalia.mental_rehabilitation_user.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import androidx.viewpager.widget.ViewPager;

import com.garsalia.mental_rehabilitation_user.JobTestBase;
import com.garsalia.mental_rehabilitation_user.R;
import com.garsalia.mental_rehabilitation_user.util.SPUtils;

import org.junit.Test;

/** First launch with nothing saved. */
public class FirstLaunchTest extends JobTestBase {

    @Test
    public void agreeLeadsThroughTheGuideToLogin() {
        SplashActivity splash = start(SplashActivity.class);
        // The dialog is shown later, not during start, so the test waits for it.
        waitFor(() -> showingDialog() != null);
        Dialog dialog = showingDialog();
        dialog.findViewById(R.id.agree_tv).performClick();
        FirstGuideActivity guide = follow(FirstGuideActivity.class);
        // The splash finishes itself so that Back cannot return to it.
        assertTrue(splash.isFinishing());

        ViewPager pager = guide.findViewById(R.id.viewPager);
        assertEquals(3, pager.getAdapter().getCount());
        // The open button is used on the third and last page.
        pager.setCurrentItem(2, false);
        idle();
        guide.findViewById(R.id.open_cv).performClick();
        follow(LoginActivity.class);
        // First_Open is saved only once the guide is done.
        assertFalse(SPUtils.getInstance().getString("First_Open").isEmpty());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void disagreeClosesTheApp() {
        SplashActivity splash = start(SplashActivity.class);
        waitFor(() -> showingDialog() != null);
        Dialog dialog = showingDialog();
        // The dialog also carries the link that shows the clause text.
        assertNotNull(dialog.findViewById(R.id.show_clause_tv));
        dialog.findViewById(R.id.disagree_tv).performClick();
        idle();
        assertTrue(splash.isFinishing());
        // Declining saves nothing, so the dialog appears again on the next launch.
        assertTrue(SPUtils.getInstance().getString("First_Open").isEmpty());
    }
}
