/*
 * Runs MainActivity as a logged-in patient, opens the consulting tab and checks three things. The
 * current list pages in five appointments at a time. Each history sub-tab shows only its own
 * appointment. Tapping a row starts ChatActivity for that appointment's doctor, with the doctor's
 * name and avatar already stored in EMUserInfoDAO. The static helpers list and tapRow are shared
 * with TabMedicationConsultingFragmentTest. ids reads the adapter's data rather than the drawn
 * views, so rows that are off screen still count.
 */
package com.garsalia.mental_rehabilitation_user.fragment;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garsalia.mental_rehabilitation_user.JobTestBase;
import com.garsalia.mental_rehabilitation_user.R;
import com.garsalia.mental_rehabilitation_user.activity.ChatActivity;
import com.garsalia.mental_rehabilitation_user.activity.MainActivity;
import com.garsalia.mental_rehabilitation_user.base.MoBaseDataListFragment;
import com.garsalia.mental_rehabilitation_user.bean.TreatmentAppointment;
import com.garsalia.mental_rehabilitation_user.emchat.util.EMUserInfoDAO;
import com.hyphenate.easeui.domain.EaseUser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The consulting tab's current list and history by type; a row opens the chat. */
public class TabConsultingFragmentTest extends JobTestBase {

    @Test
    public void listsTheAppointmentsByStateAndTypeAndARowOpensTheChat() {
        loginPatient("13800000001");
        MainActivity main = start(MainActivity.class);
        click(main, R.id.tab_consulting_ll);

        // Not ended, newest first, 5 a page: scrolling to the end brings the sixth.
        MoBaseDataListFragment current = list(main, CurrentConsultingFragment.class);
        // The first page has to arrive before the scroll, because the scroll to the end is what
        // asks for the next page.
        waitFor(() -> ids(current).size() == 5);
        ((RecyclerView) current.getView().findViewById(R.id.data_list_rv)).scrollBy(0, 10_000);
        // Checking the whole list, not only its size, proves that the sixth row, 310, was appended
        // after the first five and did not replace them.
        waitFor(() -> ids(current).equals(Arrays.asList("301", "302", "303", "308", "309", "310")));

        // Position 5 is the sixth row, 310; tapRow scrolls it into view first.
        tapRow(current, 5);
        assertChat("202", "310", "王芳医生", "http://api-host.example/SpiritRecovery/doctor2.png");

        // Opening history shows the picture sub-tab without a further click, so its fragment can
        // be looked up straight away.
        click(main, R.id.history_tv);
        waitFor(() -> ids(list(main, TabPicConsultingFragment.class)).equals(Arrays.asList("304")));
        click(main, R.id.video_consulting_tv);
        waitFor(() -> ids(list(main, TabVideoConsultingFragment.class)).equals(Arrays.asList("306")));
        click(main, R.id.voice_consulting_tv);
        // Kept in a variable because the same fragment is both waited on and then tapped.
        MoBaseDataListFragment voices = list(main, TabVoiceConsultingFragment.class);
        waitFor(() -> ids(voices).equals(Arrays.asList("305")));
        tapRow(voices, 0);
        assertChat("201", "305", "李明医生", "http://api-host.example/SpiritRecovery/doctor1.png");
    }

    /**
     * Takes the intent that nextStarted gives and checks its target and extras. It then reads the
     * doctor back from EMUserInfoDAO by id, which passes only if the name and avatar were stored
     * by the time the chat was started.
     */
    private void assertChat(String doctorId, String appointmentId, String name, String avatar) {
        Intent chat = nextStarted();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(doctorId, chat.getStringExtra("userId"));
        assertEquals(appointmentId, chat.getStringExtra("TreatmentAppointment_ID"));
        EaseUser doctor = new EMUserInfoDAO(RuntimeEnvironment.getApplication()).getUser(doctorId);
        assertEquals(name, doctor.getNickname());
        assertEquals(avatar, doctor.getAvatar());
    }

    /**
     * Looks only at the activity's own fragment manager and returns the first fragment of the
     * given type. A fragment that is not attached there fails the test with an AssertionError.
     */
    static MoBaseDataListFragment list(MainActivity main, Class<? extends MoBaseDataListFragment> type) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return (MoBaseDataListFragment) fragment;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    static void tapRow(MoBaseDataListFragment list, int position) {
        RecyclerView rows = list.getView().findViewById(R.id.data_list_rv);
        rows.scrollToPosition(position);
        // Lets the scroll lay out; without it, findViewHolderForAdapterPosition can return null
        // and the click throws a NullPointerException.
        advance(100);
        rows.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static List<String> ids(MoBaseDataListFragment list) {
        List<String> ids = new ArrayList<>();
        // Every row is cast to TreatmentAppointment, so a list holding any other row type fails
        // with a ClassCastException.
        for (Object row : list.getAdapter().getData()) {
            ids.add(((TreatmentAppointment) row).getTreatmentAppointmentId());
        }
        return ids;
    }
}
