/*
 * Opens the history's medication advice list for patient 101 and works on its first row. Buying
 * adds one server cart row for each medicine and opens the order page with those cart ids.
 * Evaluating opens the doctor's evaluation page for that proposal's doctor and appointment. With
 * the server stopped, the buy shows its failure toast.
 */
package com.garsalia.mental_rehabilitation_user.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.garsalia.mental_rehabilitation_user.JobTestBase;
import com.garsalia.mental_rehabilitation_user.R;
import com.garsalia.mental_rehabilitation_user.activity.MainActivity;
import com.garsalia.mental_rehabilitation_user.base.MoBaseDataListFragment;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The medication advice list: one-click buy and evaluating the doctor. */
public class TabMedicationConsultingFragmentTest extends JobTestBase {

    @Test
    public void buyStoresACartAndEvaluateOpensTheDoctorsPage() {
        loginPatient("13800000001");
        // Allowed before, so MainActivity asks for nothing while the buy is under way.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        MainActivity main = start(MainActivity.class);
        click(main, R.id.tab_consulting_ll);
        click(main, R.id.history_tv);
        click(main, R.id.medication_consulting_tv);
        MoBaseDataListFragment advice = TabConsultingFragmentTest.list(main, TabMedicationConsultingFragment.class);
        // Two proposals are expected; only the first row's buttons are used.
        waitFor(() -> advice.getAdapter().getItemCount() == 2);
        RecyclerView rows = advice.getView().findViewById(R.id.data_list_rv);
        View first = rows.findViewHolderForAdapterPosition(0).itemView;

        // Proposal 401 (two medicines) is the newest: one cart row for each.
        first.findViewById(R.id.medication_buy_tv).performClick();
        Intent order = nextWebPage("/shop/applyOrder.jsp");
        List<String> carts = new ArrayList<>();
        // Reads back the carts the server stored for patient 101; there must be exactly one for
        // each of the two medicines.
        for (JsonObject cart : server.rows("shoppingCarts", "patientId", "101")) {
            carts.add(cart.get("shoppingCartId").getAsString());
        }
        assertEquals(2, carts.size());
        // The extra must be the cart ids joined by commas, in the order the server holds them,
        // e.g. "a,b".
        assertEquals(String.join(",", carts), order.getStringExtra("TAG_ShoppingCartIds"));
        assertEquals("101", order.getStringExtra("TAG_PatientID"));

        first.findViewById(R.id.medication_evaluate_tv).performClick();
        Intent evaluate = nextWebPage("/evaluate/doctorEvaluate.jsp");
        assertEquals("101", evaluate.getStringExtra("TAG_PatientID"));
        // The first proposal belongs to doctor 202 and appointment 304, the picture consultation
        // seen in the consulting tab's history.
        assertEquals("202", evaluate.getStringExtra("TAG_DoctorId"));
        assertEquals("304", evaluate.getStringExtra("TAG_TreatmentAppointmentId"));

        // With the server down the buy shows its failure.
        server.stop();
        first.findViewById(R.id.medication_buy_tv).performClick();
        // The same row is clicked again after the stop, so only the failed add request can produce
        // this toast.
        waitForToast("添加失败");
    }
}
