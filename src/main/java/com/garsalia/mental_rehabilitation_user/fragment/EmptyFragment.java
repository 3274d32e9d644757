/*
 * Placeholder page that does nothing but colour itself: initData picks a random background colour,
 * then derives a contrasting text colour from it. No events are bound.
 */
package com.garsalia.mental_rehabilitation_user.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsalia.mental_rehabilitation_user.R;

import moe.div.mobase.fragment.MoBaseFragment;

/**
 * 啥都不干的Fragment
 */
public class EmptyFragment extends MoBaseFragment {

    private RelativeLayout root_view;
    private TextView text;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_empty, container, false);
        root_view = rootView.findViewById(R.id.root_view);
        text = rootView.findViewById(R.id.text);

        return rootView;
    }

    @Override
    protected void initData() {
        // Math.random()*1000 lies in [0,1000), and % 255 reduces it to [0,255), so each channel is
        // between 0 and 254.
        int r = (int) (Math.random() * 1000 % 255);
        int g = (int) (Math.random() * 1000 % 255);
        int b = (int) (Math.random() * 1000 % 255);
        root_view.setBackgroundColor(Color.rgb(r, g, b));
        // 设置对比色
        if (r > 100 && r < 150) {
            r = 255;
        } else {
            r = 255 - r;
        }
        if (g > 100 && g < 150) {
            g = 255;
        } else {
            g = 255 - g;
        }
        if (b > 100 && b < 150) {
            b = 255;
        } else {
            b = 255 - b;
        }
        text.setTextColor(Color.rgb(r, g, b));

    }

    @Override
    protected void initEvent() {

    }


}
