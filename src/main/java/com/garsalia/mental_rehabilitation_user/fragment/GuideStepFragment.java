/*
 * One page of a three-page guide. setStep chooses the page before initData runs, and initData sets
 * that page's image. Only step 2 shows the open button, which records the first-open time, starts
 * the login screen and finishes the host activity. A step outside 0 to 2 keeps the layout's
 * default image and button visibility.
 */
package com.garsalia.mental_rehabilitation_user.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;

import com.garsalia.mental_rehabilitation_user.R;
import com.garsalia.mental_rehabilitation_user.activity.LoginActivity;
import com.garsalia.mental_rehabilitation_user.util.SPUtils;

import moe.div.mobase.fragment.MoBaseFragment;

/**
 * 引导步骤页
 */
public class GuideStepFragment extends MoBaseFragment {

    private ImageView guide_bg;
    private CardView open_cv;

    /**
     * Must be called before the view is built, because initData reads the step only once. A later
     * call does not redraw the page.
     */
    public void setStep(int mCurrentStep) {
        this.mCurrentStep = mCurrentStep;
    }

    private int mCurrentStep = 0;// 当前第几步

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_guide_step, container, false);
        guide_bg = rootView.findViewById(R.id.guide_bg);
        open_cv = rootView.findViewById(R.id.open_cv);

        return rootView;
    }

    @Override
    protected void initData() {
        switch (mCurrentStep) {
            case 0:
                guide_bg.setImageResource(R.mipmap.guide_step_01);
                open_cv.setVisibility(View.GONE);
                break;
            case 1:
                guide_bg.setImageResource(R.mipmap.guide_step_02);
                open_cv.setVisibility(View.GONE);
                break;
            case 2:
                guide_bg.setImageResource(R.mipmap.guide_step_03);
                open_cv.setVisibility(View.VISIBLE);
                break;
        }

    }

    @Override
    protected void initEvent() {
        // The listener is bound on every step, but the button is visible only on step 2.
        open_cv.setOnClickListener(view -> intentLogin());
    }


    /**
     * 跳转登录界面
     */
    private void intentLogin() {
        // 记录首次启动时间
        SPUtils.getInstance().put("First_Open", System.currentTimeMillis() + "");
        // The time is stored as a string of milliseconds. Finishing the activity removes the
        // guide, so Back does not return to it.
        startActivity(new Intent(getActivity(), LoginActivity.class));
        getActivity().finish();
    }
}
