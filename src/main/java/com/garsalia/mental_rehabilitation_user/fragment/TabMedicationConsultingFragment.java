/*
 * Shows the current patient's medication proposals as a paged list on top of
 * MoBaseDataListFragment. The base class calls loadDataImpl for each page, parseJson to turn the
 * response into Medication items, and getAdapterImpl for the adapter. The buy button adds the
 * proposal to the shopping cart and, when the server returns a non-empty string, opens the order
 * screen with it. The evaluate button opens doctor evaluation for that proposal's appointment.
 * Every resume calls loadData(true), so the list is requested again each time the tab comes back.
 */
package com.garsalia.mental_rehabilitation_user.fragment;

import android.util.Log;
import android.view.View;

import com.garsalia.mental_rehabilitation_user.adapter.TabMedicationConsultingAdapter;
import com.garsalia.mental_rehabilitation_user.base.MoBaseDataListFragment;
import com.garsalia.mental_rehabilitation_user.bean.Medication;
import com.garsalia.mental_rehabilitation_user.constant.AppConst;
import com.garsalia.mental_rehabilitation_user.util.FunctionUtil;
import com.garsalia.mental_rehabilitation_user.util.HttpHelper;
import com.garsalia.mental_rehabilitation_user.util.JsonUtil;
import com.garsalia.mental_rehabilitation_user.util.SPUtils;

import io.reactivex.Observable;

import java.util.List;

import moe.div.mobase.adapter.MoBaseRecyclerAdapter;

public class TabMedicationConsultingFragment extends MoBaseDataListFragment {

    @Override
    protected void initData() {
        super.initData();
        setNoDataHint("暂无用药建议书");
    }

    @Override
    protected void initEvent() {
        super.initEvent();

        // The cast holds only because getAdapterImpl returns a TabMedicationConsultingAdapter;
        // changing one requires changing the other.
        TabMedicationConsultingAdapter adapter = (TabMedicationConsultingAdapter) getAdapter();
        adapter.setToolsClickListener(new TabMedicationConsultingAdapter.OnToolsClickListener() {
            @Override
            public void onBuy(View v, int position) {
                Log.i("mo--", "点击了一键购买");
                Medication item = adapter.getItem(position);
                addShopCar(item);
            }

            @Override
            public void onEvaluate(View v, int position) {
                Medication item = adapter.getItem(position);
                // The patient id is read from SPUtils at click time, while the doctor and
                // appointment ids come from the clicked Medication item.
                String patientId = SPUtils.getInstance().getString("User_ID");
                String doctorId = item.getDoctorId();
                String treatmentAppointmentId = item.getTreatmentAppointmentId();
                FunctionUtil.goDoctorEvaluate(
                        getActivity(),
                        patientId,
                        doctorId,
                        treatmentAppointmentId);
            }
        });

        adapter.setOnItemClickListener((parent,view,position,id)->{});
    }

    @Override
    protected Observable<String> loadDataImpl(int nextPage) {
        String patientId = SPUtils.getInstance().getString("User_ID");
        // Page number and page size are sent as strings; for example, nextPage 2 sends "2" with
        // AppConst.Load_Num as the size, and the two middle arguments are always empty.
        return HttpHelper.findDrugProposal(patientId, "", "",nextPage + "", AppConst.Load_Num + "").map(FunctionUtil::parseHttpResultStr);
    }

    @Override
    protected MoBaseRecyclerAdapter getAdapterImpl() {
        return new TabMedicationConsultingAdapter();
    }

    @Override
    protected List parseJson(String json) {
        Log.i("mo--", "TabMedicationConsultingFragment JSON = " + json);
        // Returns a raw List of Medication, which the adapter's getItem later hands back as
        // Medication.
        return JsonUtil.parseList(json, Medication.class);
    }

    private void addShopCar(Medication bean) {
        Observable<String> medication = HttpHelper.treatmentMedicineAddShoppingCart(
                bean.getDrugProposalId(),
                SPUtils.getInstance().getString("User_ID")
        ).map(FunctionUtil::parseHttpResultStr);

        // A request error shows "添加失败", and the empty consumer in subscribe absorbs it so it does
        // not reach RxJava's global handler.
        medication.doOnError(e->{
            e.printStackTrace();
            showMoErrorToast("添加失败");
        }).doOnNext(res->{
            // An empty parsed result counts as failure and only shows a toast. Any other string is
            // passed to goApplyOrder as its second argument together with the patient id.
            if(!"".equals(res)){
                showSucceedToast("添加成功");
                String patientId = SPUtils.getInstance().getString("User_ID");
                FunctionUtil.goApplyOrder(
                        getActivity(),
                        res,
                        patientId);
            }else{
                showMoErrorToast("添加购物车失败");
            }
        }).subscribe(result -> { }, e -> { });
    }



    @Override
    public void onResume() {
        super.onResume();
        // The reload runs on every resume, not only the first, so returning from the order or
        // evaluation screens refreshes the list.
        loadData(true);
    }


}
