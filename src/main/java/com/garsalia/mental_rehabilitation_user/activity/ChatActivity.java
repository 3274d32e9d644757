/*
 * Hosts a one-to-one consultation chat screen built on the Hyphenate EaseUI chat fragment, and
 * keeps that fragment's state in line with the server's record of a treatment appointment. The
 * appointment is read once at start, again on every incoming chat message, and every 2 seconds.
 * Each read may close the chat, switch it to medication-advice mode or change its consult type.
 * Clicking a message bubble that carries a consult order ID opens a payment choice, and clicking
 * one that carries a drug proposal ID adds the proposal to a shopping cart. After a screen returns
 * the paid result code, the consult order is polled until it reads as paid. A pay message is then
 * sent, and the chat may be reopened.
 */
package com.garsalia.mental_rehabilitation_user.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.ui.EaseChatFragment;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;
import com.hyphenate.easeui.widget.presenter.EaseChatRowPresenter;
import com.garsalia.mental_rehabilitation_user.R;
import com.garsalia.mental_rehabilitation_user.bean.ConsultOrder;
import com.garsalia.mental_rehabilitation_user.bean.TreatmentAppointment;
import com.garsalia.mental_rehabilitation_user.emchat.widget.EaseChatVoiceCallPresenter;
import com.garsalia.mental_rehabilitation_user.fragment.ChatFragment;
import com.garsalia.mental_rehabilitation_user.util.FunctionUtil;
import com.garsalia.mental_rehabilitation_user.util.HttpHelper;
import com.garsalia.mental_rehabilitation_user.util.JsonUtil;
import com.garsalia.mental_rehabilitation_user.util.LogUtils;
import com.garsalia.mental_rehabilitation_user.util.SPUtils;
import com.garsalia.mental_rehabilitation_user.util.UIUtils;
import com.garsalia.mental_rehabilitation_user.util.UserUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.List;
import java.util.concurrent.TimeUnit;

import moe.div.mobase.activity.MoBaseActivity;

public class ChatActivity extends MoBaseActivity implements EaseChatFragment.EaseChatFragmentHelper {

    /**
     * Result code, not request code, that onActivityResult treats as a completed payment; 0x7c01
     * is 31745.
     */
    public static final int Tag_PayOKResult = 0x7c01;
    /**
     * 各种消息类型的枚举
     */
    // local voice call
    private final static int MESSAGE_TYPE_SENT_VOICE_CALL = 1;
    // local video call
    private final static int MESSAGE_TYPE_SENT_VIDEO_CALL = 3;

    // item types
    private static final int ITEM_VIDEO = 11;
    private static final int ITEM_FILE = 12;
    private static final int ITEM_VOICE_CALL = 13;
    private static final int ITEM_VIDEO_CALL = 14;
    private static final int ITEM_CONFERENCE_CALL = 15;
    private static final int ITEM_LIVE = 16;


    //recv voice call
    private final static int MESSAGE_TYPE_RECV_VOICE_CALL = 2;
    //recv video call
    private final static int MESSAGE_TYPE_RECV_VIDEO_CALL = 4;
    //conference invite
    private final static int MESSAGE_TYPE_CONFERENCE_INVITE = 5;
    //live invite
    private final static int MESSAGE_TYPE_LIVE_INVITE = 6;
    //recall
    private final static int MESSAGE_TYPE_RECALL = 9;

    /**
     * 请求Code
     */
    private static final int REQUEST_CODE_SELECT_VIDEO = 11;
    private static final int REQUEST_CODE_SELECT_FILE = 12;
    private static final int REQUEST_CODE_GROUP_DETAIL = 13;
    private static final int REQUEST_CODE_CONTEXT_MENU = 14;
    private static final int REQUEST_CODE_SELECT_AT_USER = 15;

    /**
     * Read from the "userId" extra, the same extra that fills toChatUsername.
     */
    private String mDoctorID;
    private String mTreatmentAppointmentID;
    /**
     * Peer user ID for this chat; onNewIntent compares the incoming "userId" against it to decide
     * whether to reuse or restart the screen.
     */
    private String toChatUsername;
    private ChatFragment chatFragment;
    /**
     * Subscription of the 2-second appointment poll, disposed in onDestroy.
     */
    private Disposable mDisposable;
    /**
     * Registered with the chat client in initEvent and removed in onDestroy; the same instance
     * must be kept so the removal matches.
     */
    private EMMessageListener mMessageListener;

    @Override
    protected void initView(Bundle savedInstanceState) {
        mDoctorID = getIntent().getStringExtra("userId");
        mTreatmentAppointmentID = getIntent().getStringExtra("TreatmentAppointment_ID");
        setContentView(R.layout.activity_chat);
        LogUtils.i("ChatActivity---------------------");

        // 获取要聊天的用户
        toChatUsername = getIntent().getExtras().getString("userId");

        // 新建聊天页面
        chatFragment = new ChatFragment();
        // The appointment ID is set on the fragment directly, in addition to the whole extras
        // bundle passed as arguments below.
        chatFragment.setTreatmentAppointmentId(mTreatmentAppointmentID);
        LogUtils.i("ChatActivity set arguments---------------------");
        chatFragment.setArguments(getIntent().getExtras());
        // initEvent later uses this chatFragment field, so it has to run after this assignment.
        getSupportFragmentManager().beginTransaction().add(R.id.container, chatFragment).commit();
    }

    @Override
    protected void initData() {
        // Reads the appointment state once on start; initEvent sets up the repeated checks.
        checkChatEnd();
        requestPermissions();
    }


    // 判断聊天是否可用
    @SuppressLint("CheckResult")
    private void checkChatEnd() {
        // Fetches the appointment by ID, unwraps the HTTP result to a string and parses it as a
        // list, of which only the first entry is used. Errors are printed and then swallowed by
        // the empty error consumer, so a failed check leaves the chat state unchanged until the
        // next trigger.
        HttpHelper.findTreatmentAppointment(mTreatmentAppointmentID)
                .map(FunctionUtil::parseHttpResultStr)
                .map(s -> JsonUtil.parseList(s, TreatmentAppointment.class))
                .doOnError(Throwable::printStackTrace)
                .doOnNext(appointments -> {

                    // An empty list leaves the fragment as it is.
                    if (appointments.size() <= 0) {
                        return;
                    }

                    TreatmentAppointment appointment = appointments.get(0);
                    String isEnd = appointment.getIsEnd();
                    String isTake = appointment.getIsTake();

                    // Any of isTake "0", isTake "2" or isEnd "1" closes the chat; when more than
                    // one holds, setEnd is called more than once.
                    if ("0".equals(isTake)) {
                        chatFragment.setEnd();
                    }
                    if ("2".equals(isTake)) {
                        chatFragment.setEnd();
                    }

                    if ("1".equals(isEnd)) {
                        // 咨询已结束
                        chatFragment.setEnd();
                    }

                    // A drug proposal takes precedence over the consult type: the chat goes to
                    // medication-advice mode, video and voice options are removed, and changeType
                    // is skipped. Because this runs on every poll, these calls repeat every 2
                    // seconds.
                    if (appointment.getDrugProposalId() != null) {
                        // 有配药建议
                        chatFragment.setMedicationAdviceEnd();
                        chatFragment.removeVideoVoice();
                    } else {
                        String conType = appointment.getConsultType();
                        chatFragment.changeType(conType);
                    }

                }).subscribe(result -> { }, e -> { });

    }


    @Override
    protected void initEvent() {

        // Makes this activity the fragment's helper so that the bubble-click handling and the
        // custom row provider below take effect.
        chatFragment.setChatFragmentHelper(this);

        mMessageListener = new EMMessageListener() {
            @Override
            public void onMessageReceived(List<EMMessage> messages) {
                // Each batch of incoming messages triggers an extra appointment check on top of
                // the timer.
                checkChatEnd();
            }

            @Override
            public void onCmdMessageReceived(List<EMMessage> list) {
            }

            @Override
            public void onMessageRead(List<EMMessage> list) {
            }

            @Override
            public void onMessageDelivered(List<EMMessage> list) {
            }

            @Override
            public void onMessageChanged(EMMessage emMessage, Object o) {
            }

            @Override
            public void onMessageRecalled(List<EMMessage> list) {
            }
        };

        // Both this listener and the poll below call checkChatEnd. The poll ticks on the main
        // thread, the first time 2 seconds after subscribing, and both are torn down in onDestroy.
        EMClient.getInstance().chatManager().addMessageListener(mMessageListener);

        // 轮询判断聊天是否可以
        mDisposable = Observable.interval(2, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .doOnError(Throwable::printStackTrace)
                .doOnNext(aLong -> checkChatEnd()).subscribe();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers the case where the poll was never subscribed.
        if (mDisposable != null) {
            mDisposable.dispose();
        }
        // 注销消息监听
        EMClient.getInstance().chatManager().removeMessageListener(mMessageListener);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        String username = intent.getStringExtra("userId");
        // A new intent for the same peer is handled normally. For a different peer, or a missing
        // userId, this screen finishes and a fresh one starts with the new intent.
        if (toChatUsername.equals(username))
            super.onNewIntent(intent);
        else {
            finish();
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // Back handling goes entirely to the fragment; super.onBackPressed is not called here.
        chatFragment.onBackPressed();
    }

    public String getToChatUsername() {
        return toChatUsername;
    }


    // 请求权限
    private void requestPermissions() {
        // If any one of the storage, camera or microphone permissions is missing, all three are
        // requested together under request code 194.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this,
                        Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this,
                        Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA,
                            Manifest.permission.RECORD_AUDIO}, 194);
        }
    }


    /**
     * 消息被点击事件
     */
    @Override
    public boolean onMessageBubbleClick(EMMessage message) {

        // The attributes are checked in order, so a consult order ID wins over a drug proposal ID.
        // For either one, a message sent by the current user returns false so the default bubble
        // handling applies. Messages from others return true after acting.
        final String consultOrderId = message.getStringAttribute("consultOrderId", "");
        if (!"".equals(consultOrderId)) {
            // 选择支付方式弹出框
            if (message.getFrom().equals(UserUtils.getId())) {
                return false;
            }
            // The two buttons start Alipay or WeChat Pay for the same order, passing
            // "consultOrder" as the object type.
            showTwiceConfirmDialog(
                    "支付",
                    "请选择支付方式",
                    "支付宝支付", "微信支付",
                    (dialog, which) -> {
                        // 发出支付宝支付
                        FunctionUtil.goAliPay(ChatActivity.this, "consultOrder", consultOrderId);
                    }, (dialog, which) -> {
                        // 发起微信支付
                        FunctionUtil.goWXPay(ChatActivity.this, "consultOrder", consultOrderId);
                    });
            return true;
        }

        final String drugProposalId = message.getStringAttribute("drugProposalId", "");
        if (!"".equals(drugProposalId)) {
            // 点击了配药信息
            if (message.getFrom().equals(UserUtils.getId())) {
                return false;
            }
            addShopCar(drugProposalId);
            return true;
        }
        return false;
    }

    /**
     * Adds the proposal to the cart for the user ID stored under "User_ID" in shared preferences.
     * The server's result string is taken as an apply ID: a non-empty one shows a success toast
     * and opens the apply-order screen, and an empty one shows a failure toast. Network or parse
     * errors show their own failure toast and are then swallowed.
     */
    @SuppressLint("CheckResult")
    private void addShopCar(String drugProposalId) {
        // 加入购物车
        HttpHelper.treatmentMedicineAddShoppingCart(
                drugProposalId,
                SPUtils.getInstance().getString("User_ID")
        )

                .map(FunctionUtil::parseHttpResultStr)
                .doOnError(e -> {
                    e.printStackTrace();
                    showMoErrorToast("添加失败");
                })
                .doOnNext(applyId -> {
                    if (!"".equals(applyId)) {
                        showSucceedToast("添加成功");
                        FunctionUtil.goApplyOrder(ChatActivity.this, applyId,
                                SPUtils.getInstance().getString("User_ID"));
                    } else {
                        showMoErrorToast("添加购物车失败");
                    }
                })
                .subscribe(result -> { }, e -> { });

    }

    /**
     * This and the other empty helper callbacks below give these events no extra handling here.
     */
    @Override
    public void onEnterToChatDetails() {
    }

    @Override
    public void onAvatarClick(String username) {
    }

    @Override
    public void onAvatarLongClick(String username) {
    }

    @Override
    public void onMessageBubbleLongClick(EMMessage message) {
    }

    @Override
    public void onReceivedMessage(EMMessage message) {
        // 收到消息。
    }

    @Override
    public void onSetMessageAttributes(EMMessage message) {
    }

    @Override
    public void onConfirmReception(String adviceId) {
    }

    @Override
    public void onMedicationAdvice(String adviceId) {
    }

    @Override
    public void onSwitchMode(String mode) {
    }

    /**
     * Returns false for every item, so none is reported as handled here.
     */
    @Override
    public boolean onExtendMenuItemClick(int itemId, View view) {

        return false;
    }

    @Override
    public EaseCustomChatRowProvider onSetCustomChatRowProvider() {
        // 自定义消息行
        return new CustomChatRowProvider();
    }

    /**
     * Queries a consult order and, once its status reads "2", hides the progress dialog and sends
     * a pay message whose type depends on the order type. An empty result hides the dialog, shows
     * an error toast and stops the polling. Errors go to FunctionUtil.onError with a failure
     * message, which also ends the polling.
     */
    @SuppressLint("CheckResult")
    private void findConsultOrder(String orderId) {
        Log.i("mo--", "开始查询订单：" + orderId);
        HttpHelper.findConsultOrder(orderId)
                .map(FunctionUtil::parseHttpResultStr)
                .map(result -> JsonUtil.parseList(result, ConsultOrder.class))
                .doOnError(e -> FunctionUtil.onError(e, ChatActivity.this, "查询订单失败"))
                .doOnNext(consultOrders -> {
                    if (consultOrders.size() == 0) {
                        hideProgressDialog();
                        showMoErrorToast("没有查询到咨询订单");
                        return;
                    }

                    // 获取咨询订单实体类
                    ConsultOrder consultOrder = consultOrders.get(0);
                    // 判断咨询订单的状态
                    if ("2".equals(consultOrder.getStatus())) {
                        // Reached only for status "2". Any other status queries again after 1
                        // second while the screen lives, and the progress dialog stays up until then.
                        hideProgressDialog();

                        // Order types "1" to "5" map to 0 to 4; for example, "4" becomes 3 and
                        // sends message type 4. Any other non-null type maps to -1, which matches
                        // no case below, so nothing is sent once the dialog is hidden.
                        String orderType = consultOrder.getOrderType();
                        int otInt;
                        switch (orderType) {
                            case "1":
                                otInt = 0;
                                break;
                            case "2":
                                otInt = 1;
                                break;
                            case "3":
                                otInt = 2;
                                break;
                            case "4":
                                otInt = 3;
                                break;
                            case "5":
                                otInt = 4;
                                break;
                            default:
                                otInt = -1;
                                break;
                        }

                        switch (otInt) {
                            // Types 0 to 2 send MESSAGE_TYPE_RECV_VOICE_CALL (2) and open the
                            // chat. Types 3 and 4 send MESSAGE_TYPE_RECV_VIDEO_CALL (4) and leave
                            // the chat as it is.
                            case 0:
                            case 1:
                                chatFragment.sendPayMessage(MESSAGE_TYPE_RECV_VOICE_CALL, orderId);
                                // 开放聊天
                                chatFragment.setOpen();
                                break;
                            case 2:
                                chatFragment.sendPayMessage(MESSAGE_TYPE_RECV_VOICE_CALL, orderId);
                                // 开放聊天
                                chatFragment.setOpen();
                                break;
                            case 3:
                            case 4:
                                chatFragment.sendPayMessage(MESSAGE_TYPE_RECV_VIDEO_CALL, orderId);
                                break;
                        }
                    } else if (!isDestroyed()) {
                        // 如果不是已支付，就等一秒再次查询
                        UIUtils.getHandler().postDelayed(() -> findConsultOrder(orderId), 1000);
                    }
                }).subscribe(result -> { }, e -> { });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, so any screen returning Tag_PayOKResult starts this
        // flow whatever the request code. The order ID is read from its "ObjectId" extra.
        if (resultCode == Tag_PayOKResult) {
            // 发起方已支付
            showProgressDialog();
            // The first query waits 2 seconds. findConsultOrder then re-polls every second until
            // the order reads as paid or the screen is destroyed.
            String orderID = data.getStringExtra("ObjectId");

            // 延迟2秒去服务器查询订单
            UIUtils.getHandler().postDelayed(() -> findConsultOrder(orderID), 2000);
        }
    }

    /**
     * Tells the EaseUI adapter how to classify text messages that carry call, recall or conference
     * attributes, and supplies the call row presenter.
     */
    private final class CustomChatRowProvider implements EaseCustomChatRowProvider {
        @Override
        public int getCustomChatRowTypeCount() {
            // Number of custom row types reported to the adapter; the types returned below range
            // from 0 to 9.
            return 14;
        }

        @Override
        public int getCustomChatRowType(EMMessage message) {
            // Attributes are tested in a fixed order, so a message flagged as both a voice and a
            // video call counts as voice. Direction picks the received or sent constant: an
            // incoming voice call gives 2 and an outgoing one gives 1. Non-text messages, and text
            // messages without these attributes, give 0.
            if (message.getType() == EMMessage.Type.TXT) {
                if (message.getBooleanAttribute("is_voice_call", false)) {
                    return message.direct() == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_VOICE_CALL : MESSAGE_TYPE_SENT_VOICE_CALL;
                } else if (message.getBooleanAttribute("is_video_call", false)) {
                    return message.direct() == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_VIDEO_CALL : MESSAGE_TYPE_SENT_VIDEO_CALL;
                } else if (message.getBooleanAttribute("message_recall", false)) {
                    return MESSAGE_TYPE_RECALL;
                } else if (!"".equals(message.getStringAttribute("conferenceId", ""))) {
                    return MESSAGE_TYPE_CONFERENCE_INVITE;
                } else if ("invite".equals(message.getStringAttribute("em_conference_op", ""))) {
                    return MESSAGE_TYPE_LIVE_INVITE;
                }
            }
            return 0;
        }

        @Override
        public EaseChatRowPresenter getCustomChatRow(EMMessage message, int position, BaseAdapter adapter) {

            // Only text messages flagged as voice or video calls get the call presenter. Recall
            // and invite rows, like all other messages, get null.
            if (message.getType() != EMMessage.Type.TXT) {
                return null;
            }

            if (message.getBooleanAttribute("is_voice_call", false)
                    || message.getBooleanAttribute("is_video_call", false)) {
                return new EaseChatVoiceCallPresenter();
            }

            return null;
        }
    }

}
