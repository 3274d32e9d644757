/*
 * Lists the patient's picture-and-text consultations page by page through MoBaseDataListFragment.
 * loadDataImpl fetches appointments, parseJson maps them to TreatmentAppointment, and the adapter
 * shows them. Tapping an item stores the doctor's name and icon in EMUserInfoDAO under the doctor
 * id, then opens the chat for that appointment. Each resume calls loadData(true) again.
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

public class TabPicConsultingFragment extends MoBaseDataListFragment {

    @Override
    protected void initData() {
        super.initData();
        setNoDataHint("暂无图文咨询");
    }

    @Override
    protected Observable<String> loadDataImpl(int nextPage) {
        String patientId = SPUtils.getInstance().getString("User_ID");
        // Only the page number and page size change between calls; the patient id comes from
        // SPUtils "User_ID" and the other three arguments are fixed.
        return HttpHelper.findTreatmentAppointment(
                patientId,
                "1",
                "",
                "1",
                nextPage+"",
                AppConst.Load_Num + "")
                .map(FunctionUtil::parseHttpResultStr);
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        // The cast depends on getAdapterImpl returning TabCurrentConsultingAdapter.
        TabCurrentConsultingAdapter adapter = (TabCurrentConsultingAdapter) getAdapter();
        adapter.setOnItemClickListener((parent,view,position,id)->{
            TreatmentAppointment appointment = adapter.getItem(position);
            String doctorId = appointment.getDoctorId();
            appointment.getPatientId();
            String treatmentAppointmentId = appointment.getTreatmentAppointmentId();
            String doctorName = appointment.getDoctorUserName();
            // The icon value goes through FunctionUtil.getFilePath before it is saved, so the
            // stored entry holds the converted path rather than the raw field.
            String doctorIcon = FunctionUtil.getFilePath(appointment.getDoctorIcon());
            EMUserInfoDAO emUserInfoDAO = new EMUserInfoDAO(App.getContext());
            // The doctor's name and icon are saved under doctorId before goChatActivity is called,
            // so the entry is written by the time the chat screen opens.
            emUserInfoDAO.save(doctorId,doctorName,doctorIcon);
            //跳转进入聊天页面
            FunctionUtil.goChatActivity(getActivity(),doctorId,treatmentAppointmentId);
        });
    }
    @Override
    protected MoBaseRecyclerAdapter getAdapterImpl() {
        return new TabCurrentConsultingAdapter();
    }

    @Override
    protected List parseJson(String json) {
        return JsonUtil.parseList(json, TreatmentAppointment.class);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so the list is requested again after returning from a chat.
        loadData(true);
    }
}
