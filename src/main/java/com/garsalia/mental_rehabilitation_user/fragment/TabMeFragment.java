/*
 * Builds the "Me" tab: initView binds the views of fragment_tab_me, initData fills in the avatar,
 * the name and three counters, and initEvent points each entry row at its destination screen.
 * Profile data comes from UserUtils. loadUserInfo asks the server for a refresh and then reads the
 * stored UserInfo, which the rest of the fragment uses. loadNumInfo sends three separate HTTP
 * requests for the order, coupon and favourite-doctor counts, and each request writes its own
 * TextView or shows an error toast. Coming back from an activity started for a result reruns both
 * loads.
 */
package com.garsalia.mental_rehabilitation_user.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsalia.mental_rehabilitation_user.R;
import com.garsalia.mental_rehabilitation_user.activity.ChangePasswordActivity;
import com.garsalia.mental_rehabilitation_user.activity.SettingActivity;
import com.garsalia.mental_rehabilitation_user.activity.SettingPatientInfoActivity;
import com.garsalia.mental_rehabilitation_user.bean.UserInfo;
import com.garsalia.mental_rehabilitation_user.util.FunctionUtil;
import com.garsalia.mental_rehabilitation_user.util.HttpHelper;
import com.garsalia.mental_rehabilitation_user.util.ImageUtils;
import com.garsalia.mental_rehabilitation_user.util.LogUtils;
import com.garsalia.mental_rehabilitation_user.util.SPUtils;
import com.garsalia.mental_rehabilitation_user.util.StringUtil;
import com.garsalia.mental_rehabilitation_user.util.UserUtils;

import io.reactivex.Observable;

import moe.div.mobase.fragment.MoBaseFragment;

public class TabMeFragment extends MoBaseFragment {

    /**
     * View references are assigned only in initView, so they are usable only after the base
     * fragment has called it.
     */
    private ImageView message_iv;
    private ImageView user_pic_iv;
    private TextView user_name_tv;
    private TextView user_set_tv;
    private LinearLayout order_num_ll;
    private TextView order_num_tv;
    private LinearLayout coupons_num_ll;
    private TextView coupons_num_tv;
    private LinearLayout doctor_num_ll;
    private TextView doctor_num_tv;
    private LinearLayout health_records_ll;
    private LinearLayout my_collection_ll;
    private LinearLayout my_order_ll;
    private LinearLayout change_password_ll;
    private LinearLayout my_coupons_ll;
    private LinearLayout set_up_ll;
    private LinearLayout help_me_ll;
    private LinearLayout agreement_ll;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_me, container, false);
        message_iv= view.findViewById(R.id.message_iv);
        user_pic_iv= view.findViewById(R.id.user_pic_iv);
        user_name_tv= view.findViewById(R.id.user_name_tv);
        user_set_tv= view.findViewById(R.id.user_set_tv);
        order_num_ll= view.findViewById(R.id.order_num_ll);
        order_num_tv= view.findViewById(R.id.order_num_tv);
        coupons_num_ll= view.findViewById(R.id.coupons_num_ll);
        coupons_num_tv= view.findViewById(R.id.coupons_num_tv);
        doctor_num_ll= view.findViewById(R.id.doctor_num_ll);
        doctor_num_tv= view.findViewById(R.id.doctor_num_tv);
        health_records_ll= view.findViewById(R.id.health_records_ll);
        my_collection_ll= view.findViewById(R.id.my_collection_ll);
        my_order_ll= view.findViewById(R.id.my_order_ll);
        change_password_ll= view.findViewById(R.id.change_password_ll);
        my_coupons_ll= view.findViewById(R.id.my_coupons_ll);
        set_up_ll= view.findViewById(R.id.set_up_ll);
        help_me_ll= view.findViewById(R.id.help_me_ll);
        agreement_ll= view.findViewById(R.id.agreement_ll);
        return view;
    }

    @Override
    protected void initData() {
        // Both loads read the stored UserInfo; loadNumInfo takes the patientId for its three
        // requests from it.
        loadUserInfo();
        loadNumInfo();
    }

    @Override
    protected void initEvent() {
        // The id is read once, when the listeners are wired, and every lambda below captures this
        // value; a later change to "User_ID" in SPUtils is not seen until initEvent runs again.
        String userID = SPUtils.getInstance().getString("User_ID");
        message_iv.setOnClickListener((v)->{});

        user_set_tv.setOnClickListener((v)->{//修改个人资料信息
            Intent intent = new Intent(getActivity(), SettingPatientInfoActivity.class);
            intent.putExtra("TAG_Change_Mode",true);
            // Request code 26 is not checked on return: onActivityResult reloads for any code, so
            // edits made on the profile screen show up when it closes.
            startActivityForResult(intent, 26);
        });

        // One listener is shared by the order counter cell and the "my order" row, so both open
        // the same order list; the coupon and collection listeners below follow the same pattern.
        View.OnClickListener onClickListener = (v)->{//点击订单
            FunctionUtil.goOrderList(getActivity(),userID);
        };
        order_num_ll.setOnClickListener(onClickListener);
        my_order_ll.setOnClickListener(onClickListener);
        View.OnClickListener onClickListener2 = (v)->{//点击优惠券
            FunctionUtil.goCoupon(getActivity(),userID);
        };
        coupons_num_ll.setOnClickListener(onClickListener2);
        my_coupons_ll.setOnClickListener(onClickListener2);
        View.OnClickListener onClickListener3 = (v)->{//点击收藏
            FunctionUtil.goCollect(getActivity(),userID);
        };
        doctor_num_ll.setOnClickListener(onClickListener3);
        my_collection_ll.setOnClickListener(onClickListener3);
        health_records_ll.setOnClickListener((v)->{//健康档案
            FunctionUtil.goHealthRecordList(getActivity(),userID);
        });
        change_password_ll.setOnClickListener((v)->{//修改密码
            // The phone number is read from the stored UserInfo at click time, not when the
            // listener is wired, so it reflects the latest saved profile.
            String phone = UserUtils.readUserInfo().getPhone();
            Intent intent = new Intent(getActivity(), ChangePasswordActivity.class);
            intent.putExtra("TAG_Phone",phone);
            startActivity(intent);
        });
        set_up_ll.setOnClickListener((v)->{//设置
            startActivity(new Intent(getActivity(),SettingActivity.class));
        });
        help_me_ll.setOnClickListener((v)->{//常见问题
            FunctionUtil.goCommonProblemList(getActivity(),userID);
        });
        agreement_ll.setOnClickListener((v)->{//用户服务协议
            FunctionUtil.goAgreement(getActivity());
        });
    }

    /**
     * 加载用户基础信息
     */
    private void loadUserInfo() {
        //先请求服务器更新用户数据
        UserUtils.updateUserInfo();
        //获取已保存的用户数据
        UserInfo userInfo = UserUtils.readUserInfo();

        // The stored icon value is passed through FunctionUtil.getFilePath before it is loaded, so
        // the value in UserInfo is not used directly as the image URL.
        String picUrl = FunctionUtil.getFilePath(userInfo.getIcon());
        LogUtils.i("头像 picUrl = "+ picUrl);
        ImageUtils.loadOvalHeadImageByUrl(getActivity(),picUrl,user_pic_iv);//加载图像
        StringUtil.safeSetText(user_name_tv, userInfo.getUserName());//设置名字
    }
    /**
     * 加载 订单数/优惠券数/收藏医生数
     */
    private void loadNumInfo() {
        //获取已保存的用户数据
        UserInfo userInfo = UserUtils.readUserInfo();
        // Counts are requested with the patientId from UserInfo, while the click listeners use
        // "User_ID" from SPUtils.
        String patientId = userInfo.getPatientId();
        //获取并显示 订单数量
        Observable<String> orderNum = HttpHelper.findCommodityOrderNum(patientId).map(FunctionUtil::parseHttpResultStr);
        // doOnError shows the toast, and the empty error consumer in subscribe then absorbs the
        // error; without that consumer RxJava would pass the error on to its global error handler.
        // doOnNext writes the parsed string and gives "0" to safeSetText as its extra argument.
        orderNum.doOnError(e->handleThrowable(e,"获取订单数失败"))
            .doOnNext(res->{StringUtil.safeSetText(order_num_tv,res,"0");})
            .subscribe(result -> { }, e -> { });
        //获取并显示 优惠券数量
        Observable<String> couponNum = HttpHelper.findCouponNum(patientId).map(FunctionUtil::parseHttpResultStr);
        couponNum.doOnError(e->handleThrowable(e,"获取优惠券数量失败"))
                .doOnNext(res->{StringUtil.safeSetText(coupons_num_tv,res,"0");})
                .subscribe(result -> { }, e -> { });
        //获取并显示 收藏医生的数量
        Observable<String> collectDoctorNum = HttpHelper.findCollectDoctorNum(patientId).map(FunctionUtil::parseHttpResultStr);
        collectDoctorNum.doOnError(e->handleThrowable(e,"获取收藏医生数失败"))
                .doOnNext(res->{StringUtil.safeSetText(doctor_num_tv,res,"0");})
                .subscribe(result -> { }, e -> { });
    }

    /**
     * Shared failure path for the three counter requests: the stack trace goes to the log and the
     * hint passed in becomes the toast text.
     */
    private void handleThrowable(Throwable e,String hint) {
        e.printStackTrace();
        showMoErrorToast(hint);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The reload runs for every requestCode and resultCode, including a cancelled result.
        loadUserInfo();
        loadNumInfo();
    }
}
