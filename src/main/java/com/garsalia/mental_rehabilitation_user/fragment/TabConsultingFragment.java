/*
 * Consulting tab with two top tabs. "Current" shows CurrentConsultingFragment in current_fl;
 * "history" shows history_fl, where a second row of tabs swaps one of four history fragments (pic,
 * voice, video, medication) into consulting_list_fl. initData creates every fragment once and
 * selects current and pic as the defaults. mCurrentTab and mCurrentHistoryTypeTab hold the
 * selection, so tapping the selected tab again does nothing. isConflict is saved to instance state
 * only when it is true.
 */
package com.garsalia.mental_rehabilitation_user.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.hyphenate.chat.EMConversation;
import com.garsalia.mental_rehabilitation_user.R;
import com.garsalia.mental_rehabilitation_user.util.FragmentUtils;
import com.garsalia.mental_rehabilitation_user.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import moe.div.mobase.fragment.MoBaseFragment;

/**
 * 咨询界面
 */
public class TabConsultingFragment extends MoBaseFragment {
    // 是否与其他设备抢占用户登录
    protected boolean isConflict;
    // 当前是否隐藏
    protected boolean hidden;

    protected List<EMConversation> conversationList = new ArrayList<EMConversation>();
    // 当前咨询列表的fragment
    private CurrentConsultingFragment mCurrentConsultingFragment;

    /**
     * Each one is created once in initData, and the same instance is passed to replaceFragment
     * every time its tab is chosen.
     */
    private TabPicConsultingFragment mPicConsultingFragment;
    private TabVoiceConsultingFragment mVoiceConsultingFragment;
    private TabVideoConsultingFragment mVideoConsultingFragment;
    private TabMedicationConsultingFragment mMedicationConsultingFragment;
    // toolbar
    private Toolbar toolbar;
    private TextView toolbar_test;
    private TextView current_tv; // 当前开单
    private TextView history_tv; // 历史开单

    /**
     * tabChangeClick shows one of these two containers and hides the other.
     */
    private FrameLayout current_fl;
    private LinearLayout history_fl;

    /**
     * History-type tabs. tabHistoryType maps each one by view id to its fragment.
     */
    private TextView pic_consulting_tv;
    private TextView voice_consulting_tv;
    private TextView video_consulting_tv;
    private TextView medication_consulting_tv;


    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_tab_consulting, container, false);
        toolbar = rootView.findViewById(R.id.toolbar);
        toolbar_test = rootView.findViewById(R.id.toolbar_test);
        current_tv = rootView.findViewById(R.id.current_tv);
        history_tv = rootView.findViewById(R.id.history_tv);

        current_fl = rootView.findViewById(R.id.current_fl);
        history_fl = rootView.findViewById(R.id.history_fl);

        pic_consulting_tv = rootView.findViewById(R.id.pic_consulting_tv);
        voice_consulting_tv = rootView.findViewById(R.id.voice_consulting_tv);
        video_consulting_tv = rootView.findViewById(R.id.video_consulting_tv);
        medication_consulting_tv = rootView.findViewById(R.id.medication_consulting_tv);
        return rootView;
    }

    @Override
    protected void initData() {

        // 当前开单fragment
        mCurrentConsultingFragment = new CurrentConsultingFragment();
        // The current list is placed only once. Switching top tabs afterwards only changes
        // visibility, so it is not recreated.
        FragmentUtils.replaceFragment(R.id.current_fl, mCurrentConsultingFragment, getActivity());
        // 各种历史开单fragment
        mPicConsultingFragment = new TabPicConsultingFragment();
        mVoiceConsultingFragment = new TabVoiceConsultingFragment();
        mVideoConsultingFragment = new TabVideoConsultingFragment();
        mMedicationConsultingFragment = new TabMedicationConsultingFragment();

        // Both selection fields are still null here, so both calls pass their guards and apply the
        // defaults.
        tabChangeClick(current_tv);
        tabHistoryType(pic_consulting_tv);
    }


    @Override
    protected void initEvent() {
        // Both top tabs share one handler, which branches on the view id.
        current_tv.setOnClickListener(view -> tabChangeClick(view));
        history_tv.setOnClickListener(view -> tabChangeClick(view));
        pic_consulting_tv.setOnClickListener(view -> tabHistoryType(view));// 图文
        voice_consulting_tv.setOnClickListener(view -> tabHistoryType(view));// 语音
        video_consulting_tv.setOnClickListener(view -> tabHistoryType(view));// 视频
        medication_consulting_tv.setOnClickListener(view -> tabHistoryType(view));// 用药
    }

    /**
     * The last chosen view of each tab row, compared by reference.
     */
    private View mCurrentTab;
    private View mCurrentHistoryTypeTab;

    /**
     * Tapping history selects history_tv, unselects current_tv, hides current_fl and shows
     * history_fl. A view with any other id only changes the selection states.
     */
    private void tabChangeClick(View view) {
        if (mCurrentTab == view)
            return;
        mCurrentTab = view;
        current_tv.setSelected(view.getId() == R.id.current_tv);
        history_tv.setSelected(view.getId() == R.id.history_tv);

        switch (view.getId()) {
            case R.id.current_tv:
                current_fl.setVisibility(View.VISIBLE);
                history_fl.setVisibility(View.GONE);
                break;
            case R.id.history_tv:
                current_fl.setVisibility(View.GONE);
                history_fl.setVisibility(View.VISIBLE);
                break;
        }

    }

    /**
     * 替换各种历史开单fragment
     */
    private void tabHistoryType(View view) {
        // The guard skips a repeat tap, so the fragment shown is not replaced with itself.
        if (mCurrentHistoryTypeTab == view)
            return;
        mCurrentHistoryTypeTab = view;
        pic_consulting_tv.setSelected(view.getId() == R.id.pic_consulting_tv);// 图文
        voice_consulting_tv.setSelected(view.getId() == R.id.voice_consulting_tv);// 语音
        video_consulting_tv.setSelected(view.getId() == R.id.video_consulting_tv);// 视频
        medication_consulting_tv.setSelected(view.getId() == R.id.medication_consulting_tv);// 用药

        // Whatever is in consulting_list_fl is replaced by the fragment for the tapped type.
        switch (view.getId()) {
            case R.id.pic_consulting_tv://切换到图文
                FragmentUtils.replaceFragment(R.id.consulting_list_fl, mPicConsultingFragment, getActivity());
                LogUtils.i("pic_consulting_tv");
                break;
            case R.id.voice_consulting_tv://切换到语音
                FragmentUtils.replaceFragment(R.id.consulting_list_fl, mVoiceConsultingFragment, getActivity());
                LogUtils.i("voice_consulting_tv");
                break;
            case R.id.video_consulting_tv://切换到视频
                FragmentUtils.replaceFragment(R.id.consulting_list_fl, mVideoConsultingFragment, getActivity());
                LogUtils.i("video_consulting_tv");
                break;
            case R.id.medication_consulting_tv://切换到用药
                FragmentUtils.replaceFragment(R.id.consulting_list_fl, mMedicationConsultingFragment, getActivity());
                LogUtils.i("consulting_list_fl");
                break;
        }
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Stored so that onResume can check whether the tab is hidden.
        this.hidden = hidden;
        if (!hidden && !isConflict) {
        }
    }

    // 这里的数据由CurrentConsultingFragment里面进行更新
    @Override
    public void onResume() {
        super.onResume();
        if (!hidden) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key is written only when the flag is true, so a missing key stands for false.
        if (isConflict) {
            outState.putBoolean("isConflict", true);
        }
    }

}
