/*
 * Hosts the main screen: a bottom bar of four tab buttons that swaps one of four fragments into a
 * single container, and reacts to app-wide events. At startup it registers on the default
 * EventBus, builds the fragments, shows the first tab, asks for storage, camera and audio
 * permissions and starts a version check. Events posted elsewhere can switch tabs, report an
 * expired login (a dialog that then posts a logout) or log out. Logging out signs out of the chat
 * client, clears the stored token and user info and returns to the login screen. The bus
 * registration and the version request are released in onDestroy.
 */
package com.garsalia.mental_rehabilitation_user.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.easeui.ui.EaseConversationListFragment;
import com.garsalia.mental_rehabilitation_user.R;
import com.garsalia.mental_rehabilitation_user.event.LoginInvalidEvent;
import com.garsalia.mental_rehabilitation_user.event.LogoutEvent;
import com.garsalia.mental_rehabilitation_user.event.MainTabChangeEvent;
import com.garsalia.mental_rehabilitation_user.fragment.TabConsultingFragment;
import com.garsalia.mental_rehabilitation_user.fragment.TabHomeFragment;
import com.garsalia.mental_rehabilitation_user.fragment.TabMeFragment;
import com.garsalia.mental_rehabilitation_user.fragment.TabShopFragment;
import com.garsalia.mental_rehabilitation_user.updateapp.bean.VersionInfo;
import com.garsalia.mental_rehabilitation_user.updateapp.util.UpdateUtil;
import com.garsalia.mental_rehabilitation_user.util.AppUtils;
import com.garsalia.mental_rehabilitation_user.util.FragmentUtils;
import com.garsalia.mental_rehabilitation_user.util.FunctionUtil;
import com.garsalia.mental_rehabilitation_user.util.HttpHelper;
import com.garsalia.mental_rehabilitation_user.util.JsonUtil;
import com.garsalia.mental_rehabilitation_user.util.LogUtils;
import com.garsalia.mental_rehabilitation_user.util.SPUtils;
import com.garsalia.mental_rehabilitation_user.util.UIUtils;
import com.garsalia.mental_rehabilitation_user.util.UserUtils;

import io.reactivex.disposables.Disposable;
import moe.div.mobase.activity.MoBaseActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity  extends MoBaseActivity {

    /**
     * -1 means no tab is shown yet, so the first changeTab(0) is not skipped by the same-tab
     * check.
     */
    private int mCurrentTab=-1;//当前Tab

    private TabHomeFragment mHomeTabFragment;
    private TabShopFragment mTabShopFragment;
    private TabConsultingFragment mTabConsultingFragment;
    private TabMeFragment mTabMeFragment;
    private EaseConversationListFragment conversationListFragment;

    private LinearLayout tab_home_ll,tab_shop_ll,tab_consulting_ll,tab_me_ll;

    /**
     * Set by the first login-invalid event, so any later ones during this activity's life show no
     * further dialog.
     */
    private boolean oneLoginInvalidEvent=false;

    private VersionInfo mVersionInfo;
    /**
     * Kept so onDestroy can dispose the version request if it is still running.
     */
    private Disposable mVersionDisposable;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);
        tab_home_ll=findViewById(R.id.tab_home_ll);
        tab_shop_ll=findViewById(R.id.tab_shop_ll);
        tab_consulting_ll=findViewById(R.id.tab_consulting_ll);
        tab_me_ll=findViewById(R.id.tab_me_ll);

    }

    @Override
    protected void initData() {
        // Registration must come before any event is posted to this activity; it is undone in
        // onDestroy.
        EventBus.getDefault().register(this);


        mHomeTabFragment=new TabHomeFragment();
        mTabShopFragment=new TabShopFragment();
        conversationListFragment=new EaseConversationListFragment();
        // A tap on a conversation opens ChatActivity with the conversation id passed under the
        // "userId" extra.
        conversationListFragment.setConversationListItemClickListener(new EaseConversationListFragment.EaseConversationListItemClickListener() {
            @Override
            public void onListItemClicked(EMConversation conversation) {
                startActivity(new Intent(MainActivity.this,ChatActivity.class).putExtra("userId", conversation.conversationId()));
            }
        });
        mTabConsultingFragment=new TabConsultingFragment();
        mTabMeFragment=new TabMeFragment();

        // Must run after all tab fragments are created, because changeTab passes these fields to
        // FragmentUtils.
        changeTab(0);

        requestPermissions();
        selectorVoicePermissions();

        checkVersion();
    }

    @Override
    protected void initEvent() {
        // The indices 0 to 3 must match the cases in changeTab and the order of its setSelected
        // calls.
        tab_home_ll.setOnClickListener(view -> changeTab(0));
        tab_shop_ll.setOnClickListener(view -> changeTab(1));
        tab_consulting_ll.setOnClickListener(view -> changeTab(2));
        tab_me_ll.setOnClickListener(view -> changeTab(3));
    }


    /**
     * 切换底部Tab
     * @param position
     */
    private void changeTab(int position) {
        // A tap on the tab already shown does nothing, so its fragment is not replaced again.
        // Example: tapping Shop while Home is shown moves mCurrentTab from 0 to 1, selects only
        // the Shop button and puts the shop fragment in the container. A position outside 0 to 3
        // still updates mCurrentTab but clears every button and leaves the container as it is.
        if (mCurrentTab == position) return;
        mCurrentTab = position;

        tab_home_ll.setSelected(position==0);
        tab_shop_ll.setSelected(position==1);
        tab_consulting_ll.setSelected(position==2);
        tab_me_ll.setSelected(position==3);

        switch (position) {
            case 0:
                FragmentUtils.replaceFragment(R.id.fl,mHomeTabFragment,this);
                break;
            case 1:
                FragmentUtils.replaceFragment(R.id.fl,mTabShopFragment,this);
                break;
            case 2:
                FragmentUtils.replaceFragment(R.id.fl,mTabConsultingFragment,this);
                break;
            case 3:
                FragmentUtils.replaceFragment(R.id.fl,mTabMeFragment,this);
                break;
        }
    }


    /**
     * 申请录音权限
     */
    private void selectorVoicePermissions() {
        // The request is made only while the permission is not yet granted; otherwise it just logs
        // that it is held.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.RECORD_AUDIO},
                    0xc3);
        }else{
            LogUtils.i("得到录制音频权限");
        }
    }


    /**
     * 申请权限
     */
    private void requestPermissions(){
        // If either storage or camera is missing, both are requested together in one system
        // prompt.
        if (ContextCompat.checkSelfPermission(this
                , Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED
                ||
                ContextCompat.checkSelfPermission(this,
                        Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA
                    },
                    0xc2);
        }
    }


    @Override
    public void onBackPressed() {
        // Back only leaves after the user confirms; the confirm callback calls the superclass
        // handler, and no action is set for the other choice.
        showTwiceConfirmDialog("提示", "确定要退出吗?", (dialog, which) -> MainActivity.super.onBackPressed(),null);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (mVersionDisposable != null) {
            mVersionDisposable.dispose();
        }
    }

    /**
     * 登录失效事件
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginInvalidEvent(LoginInvalidEvent event){
        Log.i("mo--", "收到登录失效事件");
        // Only the first event shows the dialog, so several failed requests arriving together do
        // not stack dialogs.
        if (!oneLoginInvalidEvent){
            oneLoginInvalidEvent=true;
            // Confirming posts a LogoutEvent, which onLogout in this activity handles on the main
            // thread.
            showErrorDialog("提示", "登录信息过期，请重新登录", "确定", (dialog, which) -> EventBus.getDefault().post(new LogoutEvent()));
        }
    }

    /**
     * 切换Tab
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTabChange(MainTabChangeEvent event){
        changeTab(event.getTab());
    }

    /**
     * 退出登录事件
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogout(LogoutEvent event){
        EMClient.getInstance().logout(true, new EMCallBack() {

            @Override
            public void onSuccess() {
                LogUtils.i("退出环信成功");
            }

            @Override
            public void onError(int i, String s) {
                LogUtils.i("退出环信失败：code="+i+" | msg="+s);
                // The toast is posted through UIUtils.postTaskSafely rather than shown directly
                // from the chat client's callback.
                UIUtils.postTaskSafely(() -> showMoErrorToast("退出环信失败"));
            }

            @Override
            public void onProgress(int i, String s) {

            }
        });
        // Local sign-out runs right away, without waiting for the chat logout result, and the
        // token is overwritten with an empty string.
        SPUtils.getInstance().put("User_TOKEN", "");
        UserUtils.clearUserInfo();
        startActivity(new Intent(this,LoginActivity.class));
        // Finishing stops the back button from returning here from the login screen.
        finish();
    }



    /**
     * 获取最新版本信息
     */
    private void checkVersion(){
        // The server reply is unwrapped to a JSON string, parsed into a VersionInfo and compared
        // in doOnNext; the empty error handlers mean a failed request or parse shows nothing to
        // the user.
        mVersionDisposable = HttpHelper
                .findAppNewestVersion()
                .map(FunctionUtil::parseHttpResultStr)
                .map(json -> JsonUtil.parseObject(json, VersionInfo.class))
                .doOnError(e -> {

                })
                .doOnNext(versionInfo -> {
                    this.mVersionInfo=versionInfo;

                    int currentCode=UpdateUtil.getVersionCode(this);
                    // Stays 0 when the server version code is missing or not a number, so no
                    // update is offered. Example: local code 5 with server "7" gives 5 < 7 and the
                    // dialog appears; server "abc" gives 0 and nothing happens.
                    int webCode=0;
                    try {
                        webCode=Integer.valueOf(this.mVersionInfo.getVersionCode());
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    if (currentCode<webCode){
                        showUpdateAppWindow(this.mVersionInfo);
                    }
                })
                .subscribe(result -> { }, e -> { });
    }

    private void showUpdateAppWindow(VersionInfo dataBean){
        // The button labelled with the cancel text only closes the dialog, unless isForceUpdate is
        // "1", in which case it also finishes this activity. The other button moves on to the
        // download dialog with a fixed address.
        AlertDialog dialog=new AlertDialog.Builder(MainActivity.this)
                .setTitle("更新")
                .setMessage("版本名："+dataBean.getVersionName()+"\n版本信息："+dataBean.getDescription())
                .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if ("1".equals(dataBean.getIsForceUpdate())){
                            finish();
                        }
                    }
                })
                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        newUpdateAppDialog("http://update.example/files/latest.apk");
                    }
                })
                .create();
        // Not cancelable, so back or an outside tap cannot dismiss it; the user must pick a
        // button.
        dialog.setCancelable(false);
        dialog.show();
    }


    /**
     * 再次确认是否要安装新的版本
     */
    private void newUpdateAppDialog(String downUrl){
        // The push_download text in this layout opens the download address in the browser each
        // time it is tapped.
        View view= View.inflate(this,R.layout.alert_new_update,null);

        //点击跳转到浏览器下载
        TextView push_download=view.findViewById(R.id.push_download);
        push_download.setOnClickListener(v -> AppUtils.openWebUrl(this,downUrl));

        AlertDialog dialog=new AlertDialog.Builder(this)
                .setView(view)
                .create();
        dialog.setCancelable(false);
        dialog.show();

        // The browser is opened once as soon as the dialog shows, and the dialog, not cancelable,
        // stays on screen behind it.
        AppUtils.openWebUrl(this,downUrl);

    }
}
