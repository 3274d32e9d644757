/*
 * Binds medication advice records to list rows showing the doctor, the diagnosis and a medicine
 * summary. Clicks on each row's buy and evaluate buttons go to a single OnToolsClickListener set
 * by the owner.
 */
package com.garsalia.mental_rehabilitation_user.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsalia.mental_rehabilitation_user.R;
import com.garsalia.mental_rehabilitation_user.bean.Medication;
import com.garsalia.mental_rehabilitation_user.util.FunctionUtil;
import com.garsalia.mental_rehabilitation_user.util.ImageUtils;
import com.garsalia.mental_rehabilitation_user.util.StringUtil;

import java.util.List;

import moe.div.mobase.adapter.MoBaseRecyclerAdapter;

/**
 * 用药建议书列表适配器：医生、诊断、药品，以及一键购买与评价按钮
 */
public class TabMedicationConsultingAdapter extends MoBaseRecyclerAdapter<Medication> {

    /**
     * Optional; clicks are ignored while it is null. It can be set after rows are bound, because
     * each click reads the field at click time.
     */
    private OnToolsClickListener mToolsClickListener;

    public void setToolsClickListener(OnToolsClickListener listener) {
        mToolsClickListener = listener;
    }

    @Override
    protected int getLayoutId(int viewType) {
        return R.layout.item_tab_medication_consulting;
    }

    @Override
    protected void bindData(MoViewHolder holder, Medication item, int position) {
        ImageView medication_doctor_iv = holder.getView(R.id.medication_doctor_iv);
        TextView medication_doctor_name_tv = holder.getView(R.id.medication_doctor_name_tv);
        TextView medication_diagnosis_tv = holder.getView(R.id.medication_diagnosis_tv);
        TextView medication_medicine_tv = holder.getView(R.id.medication_medicine_tv);
        TextView medication_buy_tv = holder.getView(R.id.medication_buy_tv);
        TextView medication_evaluate_tv = holder.getView(R.id.medication_evaluate_tv);

        ImageUtils.loadOvalHeadImageByUrl(holder.itemView.getContext(),
                FunctionUtil.getFilePath(item.getIcon()), medication_doctor_iv);
        StringUtil.safeSetText(medication_doctor_name_tv, item.getUserName());
        // A null diagnosis shows only the prefix rather than the word null.
        medication_diagnosis_tv.setText("诊断：" + (item.getDiagnosis() == null ? "" : item.getDiagnosis()));
        medication_medicine_tv.setText("药品：" + getMedicineText(item));

        medication_buy_tv.setOnClickListener(v -> {
            if (mToolsClickListener != null) {
                // The position is read when the click happens, not captured at bind time, so it
                // follows later inserts and removals. It is RecyclerView.NO_POSITION (-1) if the
                // row has left the adapter.
                mToolsClickListener.onBuy(v, holder.getAdapterPosition());
            }
        });
        medication_evaluate_tv.setOnClickListener(v -> {
            if (mToolsClickListener != null) {
                mToolsClickListener.onEvaluate(v, holder.getAdapterPosition());
            }
        });
    }

    /**
     * 药品列表逐行显示“名称 规格 x数量”，没有列表时显示treatmentMedicine文字
     */
    private static String getMedicineText(Medication item) {
        List<Medication.TreatmentMedicineListBean> list = item.getTreatmentMedicineList();
        // Example: medicine A with specs 10mg and count 2, then B with no specs and count 1, gives
        // "A 10mg x2" and "B x1" on two lines. An empty or null list falls back to the
        // treatmentMedicine text, or to an empty string.
        if (list == null || list.isEmpty()) {
            return item.getTreatmentMedicine() == null ? "" : item.getTreatmentMedicine();
        }
        StringBuilder builder = new StringBuilder();
        for (Medication.TreatmentMedicineListBean medicine : list) {
            // The newline goes before every entry except the first, so there is no trailing line
            // break.
            if (builder.length() > 0) {
                builder.append("\n");
            }
            builder.append(medicine.getCommodityName());
            if (!TextUtils.isEmpty(medicine.getSpecs())) {
                builder.append(" ").append(medicine.getSpecs());
            }
            builder.append(" x").append(medicine.getCommodityNum());
        }
        return builder.toString();
    }

    public interface OnToolsClickListener {
        void onBuy(View v, int position);

        void onEvaluate(View v, int position);
    }
}
