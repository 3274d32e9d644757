/*
 * Shows the settings screen and handles logout. initView binds the toolbar, cache, version and
 * logout views. initData installs the toolbar as the action bar, and initEvent attaches click
 * handlers to the back arrow and the logout card.
 */
package com.garsalia.mental_rehabilitation_user.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.garsalia.mental_rehabilitation_user.R;
import com.garsalia.mental_rehabilitation_user.event.LogoutEvent;

import moe.div.mobase.activity.MoBaseActivity;

import org.greenrobot.eventbus.EventBus;

public class SettingActivity extends MoBaseActivity {

    private Toolbar toolbar;
    private ImageView toolbar_back;
    private LinearLayout clear_cache_ll;
    private TextView clear_cache_tv;
    private LinearLayout current_version_ll;
    private TextView current_version_tv;
    private CardView logout_cv;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_setting);

        toolbar = findViewById(R.id.toolbar);
        toolbar_back = findViewById(R.id.toolbar_back);
        clear_cache_ll = findViewById(R.id.clear_cache_ll);
        clear_cache_tv = findViewById(R.id.clear_cache_tv);
        current_version_ll = findViewById(R.id.current_version_ll);
        current_version_tv = findViewById(R.id.current_version_tv);
        logout_cv = findViewById(R.id.logout_cv);
    }

    @Override
    protected void initData() {
        setSupportActionBar(toolbar);
    }

    @Override
    protected void initEvent() {
        // The toolbar arrow takes the same path as the system back button.
        toolbar_back.setOnClickListener(v -> onBackPressed());
        logout_cv.setOnClickListener(this::handleLogout);
    }

    /**
     * Logout here consists of posting a LogoutEvent on the default EventBus and then finishing
     * this screen; nothing else in this class is changed by it.
     */
    private void handleLogout(View v){
        EventBus.getDefault().post(new LogoutEvent());
        finish();
    }
}
