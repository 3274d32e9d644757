/*
 * Shows the signed-in user's voice consultation appointments as a paged list and opens a doctor
 * chat when a row is tapped. Its code is the same as the video tab's except for the request's
 * second argument and the empty-list hint. MoBaseDataListFragment gets the per-page request, the
 * TreatmentAppointment parsing and the adapter from these overrides, and onResume triggers a
 * reload.
 */
package com.garsalia.mental_rehabilitation_user.fragment;

import com.garsalia.mental_rehabilitation_user.App;
import com.garsalia.mental_rehabilitation_user.adapter.TabCurrentConsultingAdapter;
import com.garsalia.mental_rehabilitation_user.base.MoBaseDataListFragment;
import com.garsalia.mental_rehabilitation_user.constant.AppConst;
import com.garsalia.mental_rehabilitation_user.bean.TreatmentAppointment;
import com.garsalia.mental_rehabilitation_user.emchat.util.EMUserInfoDAO;
import com.garsalia.mental_rehabilitation_user.util.FunctionUtil;
import com.garsalia.mental_rehabilitation_user.util.HttpHelper;
import com.garsalia.mental_rehabilitation_user.util.JsonUtil;
import com.garsalia.mental_rehabilitation_user.util.SPUtils;

import io.reactivex.Observable;

import java.util.List;

import moe.div.mobase.adapter.MoBaseRecyclerAdapter;

public class TabVoiceConsultingFragment extends MoBaseDataListFragment
{

    @Override
    protected void initData()
    {
        super.initData();
        setNoDataHint("暂无语音咨询");
    }

    @Override
    protected Observable<String> loadDataImpl(int pageIndex)
    {
        // The second argument "2" is the only difference from the video tab's request. The user ID
        // comes from SPUtils key "User_ID", and each page holds AppConst.Load_Num rows. Results
        // pass through parseHttpResultStr, so a failed request reaches parseJson as "" and an
        // expired session as "login_invalid".
        return HttpHelper.findTreatmentAppointment(SPUtils.getInstance().getString("User_ID"), "2", "", "1"
                , pageIndex + "", AppConst.Load_Num + "")
                .map(FunctionUtil::parseHttpResultStr);
    }

    @Override
    protected void initEvent()
    {
        super.initEvent();
        // Safe to cast because getAdapterImpl creates a TabCurrentConsultingAdapter.
        TabCurrentConsultingAdapter adapter = (TabCurrentConsultingAdapter) getAdapter();
        adapter.setOnItemClickListener((parent, view, position, id) ->
        {
            final TreatmentAppointment treatmentAppointment = adapter.getItem(position);
            String doctorID   = treatmentAppointment.getDoctorId();
            String patientID  = treatmentAppointment.getPatientId();
            String appointID  = treatmentAppointment.getTreatmentAppointmentId();
            String doctorName = treatmentAppointment.getDoctorUserName();
            String doctorIcon = treatmentAppointment.getDoctorIcon();
            // Saves the doctor's name and full avatar URL under the doctor's ID in EMUserInfoDAO,
            // then opens ChatActivity for that doctor and appointment.
            new EMUserInfoDAO(App.getContext()).save(doctorID, doctorName, FunctionUtil.getFilePath(doctorIcon));
            FunctionUtil.goChatActivity(getActivity(), doctorID, appointID);
        });
    }

    @Override
    protected MoBaseRecyclerAdapter getAdapterImpl()
    {
        return new TabCurrentConsultingAdapter();
    }

    @Override
    protected List parseJson(String json)
    {
        // Each list element becomes a TreatmentAppointment, which the click handler reads back
        // through adapter.getItem.
        return JsonUtil.parseList(json, TreatmentAppointment.class);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Reloads on every resume, so the list is fetched again whenever the user comes back to
        // this tab.
        loadData(true);
    }
}
