/*
 * Shows a three-page first-run guide in a ViewPager, each page a GuideStepFragment set to step 0,
 * 1 or 2, under a translucent status bar on KitKat and later. The step fragments are built once in
 * initViewPager, and the adapter hands them out by position.
 */
package com.garsalia.mental_rehabilitation_user.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.garsalia.mental_rehabilitation_user.R;
import com.garsalia.mental_rehabilitation_user.fragment.EmptyFragment;
import com.garsalia.mental_rehabilitation_user.fragment.GuideStepFragment;

import moe.div.mobase.activity.MoBaseActivity;

public class FirstGuideActivity extends MoBaseActivity {


    private GuideStepFragment mStep01;
    private GuideStepFragment mStep02;
    private GuideStepFragment mStep03;
    private ViewPager viewPager;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_frist_guide);

        //设置状态栏透明
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The translucent flag lets the layout draw behind the status bar.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        viewPager = findViewById(R.id.viewPager);

        initViewPager();

    }

    private void initViewPager() {

        mStep01 = new GuideStepFragment();
        mStep01.setStep(0);
        mStep02 = new GuideStepFragment();
        mStep02.setStep(1);
        mStep03 = new GuideStepFragment();
        mStep03.setStep(2);

        MyAdapter mAdapter = new MyAdapter(getSupportFragmentManager());
        viewPager.setAdapter(mAdapter);
        // PAGER_COUNT + 1 gives a limit of 4, more than the three pages, so all of them stay
        // loaded as the user swipes.
        viewPager.setOffscreenPageLimit(mAdapter.PAGER_COUNT + 1);
    }


    @Override
    protected void initData() {

    }

    @Override
    protected void initEvent() {
    }

    private class MyAdapter extends FragmentStatePagerAdapter {
        final int PAGER_COUNT = 3;
        private String[] pagers = {"", "", ""};


        public MyAdapter(FragmentManager fm) {
            super(fm);

        }

        @Override
        public Fragment getItem(int position) {

            // getCount limits positions to 0 through 2, so the pager does not reach the
            // EmptyFragment branch.
            Fragment fragment;
            switch (position) {
                case 0:
                    fragment = mStep01;
                    break;
                case 1:
                    fragment = mStep02;
                    break;
                case 2:
                    fragment = mStep03;
                    break;
                default:
                    fragment = new EmptyFragment();
                    break;
            }

            return fragment;
        }

        @Override
        public int getCount() {
            return PAGER_COUNT;
        }

    }
}
