/*
 * Paged list of the user's ongoing appointments, built on MoBaseDataListFragment. loadDataImpl
 * fetches a page from the server, parseJson turns it into TreatmentAppointment items, and
 * TabCurrentConsultingAdapter shows them. The fragment is registered on EventBus from initView
 * until onDestroy, and a NewMessageEvent redraws the rows. Tapping a row saves the doctor's id,
 * name and photo path, then opens chat. Each resume reloads the list.
 */
package com.garsalia.mental_rehabilitation_user.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garsalia.mental_rehabilitation_user.App;
import com.garsalia.mental_rehabilitation_user.adapter.TabCurrentConsultingAdapter;
import com.garsalia.mental_rehabilitation_user.base.MoBaseDataListFragment;
import com.garsalia.mental_rehabilitation_user.constant.AppConst;
import com.garsalia.mental_rehabilitation_user.bean.TreatmentAppointment;
import com.garsalia.mental_rehabilitation_user.emchat.util.EMUserInfoDAO;
import com.garsalia.mental_rehabilitation_user.event.NewMessageEvent;
import com.garsalia.mental_rehabilitation_user.util.FunctionUtil;
import com.garsalia.mental_rehabilitation_user.util.HttpHelper;
import com.garsalia.mental_rehabilitation_user.util.JsonUtil;
import com.garsalia.mental_rehabilitation_user.util.SPUtils;

import io.reactivex.Observable;

import java.util.List;

import moe.div.mobase.adapter.MoBaseRecyclerAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 当前咨询列表
 */
public class CurrentConsultingFragment extends MoBaseDataListFragment {

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Paired with the unregister in onDestroy. onNewMessageEvent supplies the @Subscribe
        // method that EventBus needs on the registered object.
        EventBus.getDefault().register(this);
        return super.initView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initData() {
        super.initData();
        setNoDataHint("暂无进行中的服务");
        // no_data_rl comes from the base class and is the view shown when the list is empty.
        no_data_rl.setBackgroundColor(Color.rgb(238, 238, 238));

    }

    @Override
    protected Observable<String> loadDataImpl(int pageNum) {
        // The page number and AppConst.Load_Num are sent as decimal strings, so page 2 becomes
        // "2". The response goes through parseHttpResultStr before the base class hands it to
        // parseJson.
        return HttpHelper.findTreatmentAppointment(SPUtils.getInstance().getString("User_ID"), "", "", "0", pageNum + "", AppConst.Load_Num + "")
                .map(FunctionUtil::parseHttpResultStr);
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        // This cast works because getAdapterImpl returns a TabCurrentConsultingAdapter.
        TabCurrentConsultingAdapter currentConsultingAdapter = (TabCurrentConsultingAdapter) getAdapter();
        // 列表项点击：保存医生信息并进入聊天
        currentConsultingAdapter.setOnItemClickListener((parent, view, position, id) -> {
            TreatmentAppointment treatmentAppointment = currentConsultingAdapter.getItem(position);
            String doctor_id = treatmentAppointment.getDoctorId();
            String patient_id = treatmentAppointment.getPatientId();
            String doctor_name = treatmentAppointment.getDoctorUserName();
            String item_id = treatmentAppointment.getTreatmentAppointmentId();
            String doctor_photo_url = treatmentAppointment.getDoctorIcon();

            // The doctor's id, name and photo path are saved locally before the chat activity
            // starts with the doctor id and appointment id.
            EMUserInfoDAO eMUserInfoDAO = new EMUserInfoDAO(App.getContext());
            eMUserInfoDAO.save(doctor_id, doctor_name, FunctionUtil.getFilePath(doctor_photo_url));
            FunctionUtil.goChatActivity(getActivity(), doctor_id, item_id);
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
        // The list is reloaded on every resume, so it reflects changes made while another screen
        // was in front.
        loadData(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewMessageEvent(NewMessageEvent event) {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

}
