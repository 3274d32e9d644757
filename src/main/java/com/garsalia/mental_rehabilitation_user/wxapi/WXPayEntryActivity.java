/*
 * Runs one payment per launch. It reads the pay type, object id and pay mode from the launching
 * intent and shows an animated progress state. Two seconds later it places an order through
 * HttpHelper for WeChat Pay or Alipay; UnionPay only shows a toast. WeChat results arrive through
 * onResp once api.handleIntent processes an intent coming back from WeChat, while Alipay's payV2
 * runs on a worker thread and posts its result map to mHandler. Each outcome switches the screen
 * to a complete or failed state, and both finish the activity after two seconds.
 */
package com.garsalia.mental_rehabilitation_user.wxapi;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.garsalia.mental_rehabilitation_user.R;
import com.garsalia.mental_rehabilitation_user.activity.ChatActivity;
import com.garsalia.mental_rehabilitation_user.util.FunctionUtil;
import com.garsalia.mental_rehabilitation_user.util.HttpHelper;
import com.garsalia.mental_rehabilitation_user.util.JsonUtil;
import com.garsalia.mental_rehabilitation_user.util.UIUtils;
import com.garsalia.mental_rehabilitation_user.wxapi.utils.PayResult;

import java.util.Map;

import io.reactivex.disposables.Disposable;
import moe.div.mobase.activity.MoBaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class WXPayEntryActivity extends MoBaseActivity implements IWXAPIEventHandler {

    private Toolbar toolbar;
    private ImageView toolbar_back;
    private LinearLayout handle_complete_ll;
    private TextView handle_process_tv;
    private ImageView handle_process_iv;
    private ImageView pay_defeated;
//    支付宝
    // 商户PID
    public static final String PID = "YOUR_ALIPAY_PID";
    // 应用ID
    public static final String TARGET_ID = "";
    // 商户私钥，pkcs8格式
    public static final String RSA_PRIVATE = "";
    public static final String RSA2_PRIVATE = "";
    /**
     * Message code for the Alipay result posted from the pay thread; handleSafeMessage matches on
     * it.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;
    //    微信
    public static String WX_APP_ID = "YOUR_WX_APP_ID";

    public final static String Tag_PayType = "Tag_PayType";//支付类型
    public final static String Tag_ObjectId = "Tag_ObjectId";//对象id
    /**
     * Intent extra keys. The pay mode values acted on are "WeChatPay", "AliPay" and "UnionPay".
     */
    public final static String Tag_PayMode = "Tag_PayMode";//支付方式
    private String mPayType;//支付类型
    private String mObjectId;//对象id
    private String mPayMode;//支付方式
    private AnimationDrawable mProcessAni;//开始动画
    /**
     * Holds whichever order request is running, WeChat or Alipay, so onDestroy can dispose it.
     */
    private Disposable mOrderDisposable;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_pay);

        toolbar = findViewById(R.id.toolbar);
        toolbar_back = findViewById(R.id.toolbar_back);
        handle_complete_ll = findViewById(R.id.handle_complete_ll);
        handle_process_tv = findViewById(R.id.handle_process_tv);
        handle_process_iv = findViewById(R.id.handle_process_iv);
        pay_defeated = findViewById(R.id.pay_defeated);

        // The image's drawable is cast to AnimationDrawable; handleProcessState starts it at once,
        // so the progress state is the first thing shown.
        mProcessAni = (AnimationDrawable) handle_process_iv.getDrawable();
        handleProcessState();
    }

    @Override
    protected void initData() {
        // The api is created here and reused by wechatPay and onNewIntent. Passing the launching
        // intent lets a WeChat result that started this activity reach onResp.
        api = WXAPIFactory.createWXAPI(this, WX_APP_ID, false);
        api.handleIntent(getIntent(), this);

//        获取支付类型和支付方式
        mPayType = getIntent().getStringExtra(Tag_PayType);//支付类型 充值、vip套餐 、。。。
        mObjectId = getIntent().getStringExtra(Tag_ObjectId);//对象id vip套餐类型的id
        mPayMode = getIntent().getStringExtra(Tag_PayMode);//支付方式 微信、支付宝、银联

        // Posted on mHandler, so onDestroy's removeCallbacksAndMessages cancels the delayed start
        // if the screen closes within the two seconds. A mode that matches no case starts nothing
        // and leaves the progress state showing.
        mHandler.postDelayed(() -> {
            switch (mPayMode) {
                case "WeChatPay":
                    wechatPay();
                    break;
                case "AliPay":
                    aliPay();
                    break;
                case "UnionPay":
                    unionPay();
                    break;
            }
        }, 2000);

    }

    @Override
    protected void initEvent() {
        toolbar_back.setOnClickListener(v -> {
            finish();
        });
    }



    /**
     * 子类的handler处理信息
     *
     * @param msg
     */
    @Override
    protected void handleSafeMessage(Message msg) {
        super.handleSafeMessage(msg);
        switch (msg.what) {
            case SDK_PAY_FLAG: {
                // msg.obj is the map returned by payV2, set in the worker thread in aliPay.
                @SuppressWarnings("unchecked")
                PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                /**
                 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                 */
                String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                String resultStatus = payResult.getResultStatus();
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                    Log.i("mo--", "支付宝支付成功" + resultInfo);

                    AliPayResultInfo aliPayResultInfo = JsonUtil.parseObject(resultInfo, AliPayResultInfo.class);

                    // Shows the complete state, which later returns the pay type and object id to
                    // the caller.
                    handleCompleteState();
                } else {
                    // 判断resultStatus 为"8000"则代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                    showMoErrorToast("支付失败");
                    Log.i("mo--", "支付失败" + resultStatus);
                    handleDefeatedState("支付失败");
                }
                break;
            }
            default:
                break;
        }

    }

    /**
     * 加载成功的状态
     */
    private void handleCompleteState() {
        pay_defeated.setVisibility(View.GONE);
        handle_complete_ll.setVisibility(View.VISIBLE);
        handle_process_tv.setVisibility(View.GONE);
        handle_process_iv.setVisibility(View.GONE);
        if (mProcessAni != null) mProcessAni.stop();
        UIUtils.getHandler().postDelayed(() -> {
//                通知支付界面关闭并通知其刷新相关界面
            Intent data = new Intent();
            // The caller reads these extras under "PayType" and "ObjectId", together with the
            // result code ChatActivity.Tag_PayOKResult.
            data.putExtra("PayType", mPayType);
            data.putExtra("ObjectId", mObjectId);
            setResult(ChatActivity.Tag_PayOKResult, data);
            finish();
        }, 2000);

    }

    /**
     * 正在加载状态
     */
    private void handleProcessState() {
        pay_defeated.setVisibility(View.GONE);
        handle_complete_ll.setVisibility(View.GONE);
        handle_process_tv.setVisibility(View.VISIBLE);
        handle_process_iv.setVisibility(View.VISIBLE);
        handle_process_tv.setText("订单处理中,请稍后...");
        // This has no null check because initView calls it right after reading mProcessAni from
        // the image.
        mProcessAni.start();
    }

    /**
     * 加载失败的状态
     *
     * @param info
     */
    private void handleDefeatedState(String info) {
        // The failure state leaves handle_process_tv visible and reuses it to show the reason
        // passed in.
        pay_defeated.setVisibility(View.VISIBLE);
        handle_process_iv.setVisibility(View.GONE);
        handle_complete_ll.setVisibility(View.GONE);
        handle_process_tv.setText(info);
        if (mProcessAni != null) mProcessAni.stop();
        UIUtils.getHandler().postDelayed(() -> {
            finish();
        }, 2000);
    }

    @Override
    public void onReq(BaseReq req) {
        Log.i("mo--", "WXPayEntryActivity == onReq");
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.i("mo--", "WXPayEntryActivity == onResp");
        Log.i("mo--", "onResp\u56de\u8c03\u6210\u529f");
        // Only pay responses are handled; responses of any other type are logged and ignored.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // errCode is compared as text. For example, errCode -2 gives "-2" and the cancel
            // branch, while -1 gives "-1" and the general failure branch.
            String result = String.valueOf(resp.errCode);

            Log.i("mo--", "weixinresult=" + result);
            if (result.equals("0")) {
                handleCompleteState();
            } else if (result.equals("-2")) {
                Toast.makeText(this, "支付取消", Toast.LENGTH_SHORT).show();
                handleDefeatedState("支付取消");
            } else {
                Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
                handleDefeatedState("支付失败");
            }

        }
    }

    /*============================================================================================*/
    /*                                          =微信相关操作=                                        */
    /*============================================================================================*/

    /***
     * 微信支付相关操作
     */
    private IWXAPI api;//微信api

    /**
     * 开启微信支付
     */
    @SuppressLint("CheckResult")
    private void wechatPay() {
        Log.i("mo--", "开始微信支付");

        // The app is registered with WeChat before every order, ahead of sendReq further down.
        api.registerApp(WX_APP_ID);

        // parseHttpResultStr turns the HTTP result into a JSON string. doOnError shows the failed
        // state for request or parse errors, and doOnNext builds the pay request.
        mOrderDisposable = HttpHelper.weChatUnifiedOrder(mPayType, mObjectId)
                .map(FunctionUtil::parseHttpResultStr)
                .doOnError(throwable -> {
                    showMoErrorToast("微信下单错误" + throwable.getMessage());
                    handleDefeatedState("下单失败");
                })
                .doOnNext(json -> {//判断返回的数据格式, 正常返回PrePayId等信息, 错误返回retcode和retmsg
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        // A response with no "retcode" is expected to hold every prepay field. If
                        // any of them is missing, getString throws, and the catch below shows the
                        // failed state.
                        if (!jsonObject.has("retcode")) {
                            PayReq request = new PayReq();
                            request.appId = jsonObject.getString("appid");
                            request.partnerId = jsonObject.getString("partnerid");
                            request.prepayId = jsonObject.getString("prepayid");
                            request.nonceStr = jsonObject.getString("noncestr");
                            request.timeStamp = jsonObject.getString("timestamp");
                            request.packageValue = jsonObject.getString("package");
                            request.sign = jsonObject.getString("sign");
                            request.extData = "app data"; // optional
                            Toast.makeText(WXPayEntryActivity.this, "正常调起支付", Toast.LENGTH_SHORT).show();
                            Log.i("mo--", "appId=" + jsonObject.getString("appid"));
                            // 在支付之前，如果应用没有注册到微信，应该先调用IWXMsg.registerApp将应用注册到微信
                            api.sendReq(request);

                        } else {
                            Log.d("PAY_GET", "返回错误" + jsonObject.getString("retmsg"));
                            Toast.makeText(WXPayEntryActivity.this, "返回错误" + jsonObject.getString("retmsg"), Toast.LENGTH_SHORT).show();
                            handleDefeatedState("返回错误");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(WXPayEntryActivity.this, "出错了!!!", Toast.LENGTH_SHORT).show();
                        handleDefeatedState("支付出错");
                    }
                }).subscribe(result -> { }, e -> { });


    }


    /*============================================================================================*/
    /*                                          =支付宝相关操作=                                      */
    /*============================================================================================*/
    @SuppressLint("CheckResult")
    private void aliPay() {
        Log.i("mo--", "开始支付宝支付");

        mOrderDisposable = HttpHelper.aliPayUnifiedOrder(mPayType, mObjectId)
                .map(FunctionUtil::parseHttpResultStr)
                .subscribe(response -> {

                    Log.i("mo--", "支付 " + response);
                    // Every double quote is removed from the response body, and the remaining text
                    // is passed to payV2 as the order string.
                    String orderInfo = response.replace("\"", "");

                    Runnable payRunnable = new Runnable() {

                        @Override
                        public void run() {
                            // 构造PayTask 对象
                            PayTask alipay = new PayTask(WXPayEntryActivity.this);
                            // 调用支付接口，获取支付结果
                            Map<String, String> result = alipay.payV2(orderInfo, true);
                            Log.i("msp", result.toString());

                            Message msg = new Message();
                            msg.what = SDK_PAY_FLAG;
                            msg.obj = result;
                            // The result map goes to mHandler, which delivers it to
                            // handleSafeMessage under SDK_PAY_FLAG, where the views are updated.
                            mHandler.sendMessage(msg);
                        }
                    };

                    Thread payThread = new Thread(payRunnable);
                    payThread.start();
                }, e -> {
                    // Order or parse failures end here and switch to the failed state, which
                    // finishes the screen after two seconds.
                    e.printStackTrace();
                    Log.i("mo--", "错误信息：" + e.getMessage());
                    showMoErrorToast("支付宝下单错误" + e.getMessage());
                    handleDefeatedState("下单失败");
                });


    }


    /*============================================================================================*/
    /*                                          =银联相关操作=                                        */
    /*============================================================================================*/
    private void unionPay() {
        // Only a toast is shown; the progress state stays until the user leaves with the back
        // button.
        showToast("银联支付开发中");
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A pay start still waiting and an order still on its way are dropped with the screen.
        mHandler.removeCallbacksAndMessages(null);
        if (mOrderDisposable != null) {
            mOrderDisposable.dispose();
        }
        // The animation is stopped and released only if it is still running.
        if (mProcessAni != null && mProcessAni.isRunning()) {
            mProcessAni.stop();
            mProcessAni = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls see the new intent, and handleIntent passes a
        // WeChat result in that intent to onResp.
        setIntent(intent);
        api.handleIntent(intent, this);
    }
}
