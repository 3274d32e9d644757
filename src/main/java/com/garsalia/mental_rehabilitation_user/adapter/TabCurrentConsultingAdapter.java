/*
 * Binds consultation appointments to list rows, turning the string codes consultType, isEnd and
 * isTake into labels shown beside the doctor's round avatar and name.
 */
package com.garsalia.mental_rehabilitation_user.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.garsalia.mental_rehabilitation_user.R;
import com.garsalia.mental_rehabilitation_user.bean.TreatmentAppointment;
import com.garsalia.mental_rehabilitation_user.util.FunctionUtil;
import com.garsalia.mental_rehabilitation_user.util.ImageUtils;
import com.garsalia.mental_rehabilitation_user.util.StringUtil;

import moe.div.mobase.adapter.MoBaseRecyclerAdapter;

/**
 * 咨询列表适配器：医生头像、姓名、咨询类型与状态
 */
public class TabCurrentConsultingAdapter extends MoBaseRecyclerAdapter<TreatmentAppointment> {

    @Override
    protected int getLayoutId(int viewType) {
        return R.layout.item_tab_current_consulting;
    }

    @Override
    protected void bindData(MoViewHolder holder, TreatmentAppointment item, int position) {
        ImageView consulting_doctor_iv = holder.getView(R.id.consulting_doctor_iv);
        TextView consulting_doctor_name_tv = holder.getView(R.id.consulting_doctor_name_tv);
        TextView consulting_type_tv = holder.getView(R.id.consulting_type_tv);
        TextView consulting_state_tv = holder.getView(R.id.consulting_state_tv);

        // getFilePath turns the stored icon path into a loadable address before the circular image
        // load.
        ImageUtils.loadOvalHeadImageByUrl(holder.itemView.getContext(),
                FunctionUtil.getFilePath(item.getDoctorIcon()), consulting_doctor_iv);
        StringUtil.safeSetText(consulting_doctor_name_tv, item.getDoctorUserName());
        consulting_type_tv.setText(getTypeName(item.getConsultType()));
        consulting_state_tv.setText(getStateName(item));
    }

    private static String getTypeName(String consultType) {
        // Codes 1, 2 and 3 map to text, voice and video consultation. Null or any other value
        // falls back to the generic consultation label.
        if ("1".equals(consultType)) {
            return "图文咨询";
        } else if ("2".equals(consultType)) {
            return "语音咨询";
        } else if ("3".equals(consultType)) {
            return "视频咨询";
        }
        return "咨询";
    }

    private static String getStateName(TreatmentAppointment item) {
        // The ended check wins over isTake: an appointment with isEnd "2" and isTake "1" shows as
        // ended, not in progress. Only when neither code matches does the row show waiting for the
        // doctor, and that case also covers null fields.
        if ("1".equals(item.getIsEnd()) || "2".equals(item.getIsEnd())) {
            return "已结束";
        } else if ("1".equals(item.getIsTake())) {
            return "咨询中";
        } else if ("2".equals(item.getIsTake())) {
            return "已拒绝";
        }
        return "待接诊";
    }
}
