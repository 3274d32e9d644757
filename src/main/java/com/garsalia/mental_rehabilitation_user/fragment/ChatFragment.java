/*
 * Adds doctor-chat rules to the EaseUI chat page. These are a title taken from the stored
 * nickname, the appointment id on outgoing messages, closing and reopening the input, trimming
 * call items from the extend menu, and a payment notice. Input state and removed items live in
 * fields and reach the views only once inputMenu exists. onViewCreated replays them, so callers
 * may use these methods before or after the view is created.
 */
package com.garsalia.mental_rehabilitation_user.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.ui.EaseChatFragment;
import com.garsalia.mental_rehabilitation_user.emchat.util.EMUserInfoDAO;

import java.util.HashSet;
import java.util.Set;

/**
 * 与医生的聊天页。输入栏的开关和通话菜单的删减可能在页面创建前就被调用（ChatActivity的网络回调），
 * 所以先记下状态，页面创建后再生效。
 */
public class ChatFragment extends EaseChatFragment {

    /**
     * While this is null, messages go out without the appointment attribute.
     */
    private String mTreatmentAppointmentId;
    // 输入栏是否关闭，关闭时提示的文字
    private boolean mInputClosed;
    private String mNotice;
    // 已从扩展菜单移除的项
    private final Set<Integer> mRemovedItems = new HashSet<>();

    public void setTreatmentAppointmentId(String treatmentAppointmentId) {
        mTreatmentAppointmentId = treatmentAppointmentId;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 标题为医生的名字，没有保存过时用ID
        EaseUser user = new EMUserInfoDAO(getContext()).getUser(toChatUsername);
        // A missing row, a null nickname or an empty nickname all fall back to the chat user id.
        if (user != null && user.getNickname() != null && !"".equals(user.getNickname())) {
            titleView.setText(user.getNickname());
        } else {
            titleView.setText(toChatUsername);
        }
        // Replays removals requested before the view existed; the set also keeps later removals,
        // so a recreated view gets them all again.
        for (int itemId : mRemovedItems) {
            removeExtendMenuItem(itemId);
        }
        applyInputState();
    }

    @Override
    protected void sendMessage(EMMessage message) {
        // 每条消息都带上诊疗预约ID
        if (mTreatmentAppointmentId != null) {
            // This also covers the payment notice built in sendPayMessage, which passes through
            // this method.
            message.setAttribute("treatmentAppointmentId", mTreatmentAppointmentId);
        }
        super.sendMessage(message);
    }

    /**
     * 咨询已结束，关闭输入
     */
    public void setEnd() {
        closeInput("本次咨询已结束");
    }

    /**
     * 医生已给出用药建议，关闭输入
     */
    public void setMedicationAdviceEnd() {
        closeInput("医生已给出用药建议，本次咨询已结束");
    }

    /**
     * 开放输入
     */
    public void setOpen() {
        mInputClosed = false;
        mNotice = null;
        applyInputState();
    }

    /**
     * 移除语音通话和视频通话
     */
    public void removeVideoVoice() {
        removeItem(ITEM_VOICE_CALL);
        removeItem(ITEM_VIDEO_CALL);
    }

    /**
     * 按咨询类型保留通话项：1 图文（都不保留），2 语音，3 视频
     */
    public void changeType(String consultType) {
        // Example: "2" removes only video, "3" removes only voice, and "1", null or any other
        // value removes both.
        if (!"2".equals(consultType)) {
            removeItem(ITEM_VOICE_CALL);
        }
        if (!"3".equals(consultType)) {
            removeItem(ITEM_VIDEO_CALL);
        }
    }

    /**
     * 告诉医生咨询订单已支付，以通话消息行显示
     *
     * @param type    2 语音通话，4 视频通话
     * @param orderId 咨询订单ID
     */
    public void sendPayMessage(int type, String orderId) {
        EMMessage message = EMMessage.createTxtSendMessage("咨询订单" + orderId + "已支付", toChatUsername);
        if (type == 2) {
            // Type 2 sets is_voice_call, which ChatRowVoiceCall does not read, because that row
            // labels every message without is_video_call as a voice call. Types other than 2 and 4
            // send plain text.
            message.setAttribute("is_voice_call", true);
        } else if (type == 4) {
            message.setAttribute("is_video_call", true);
        }
        sendMessage(message);
    }

    private void closeInput(String notice) {
        mInputClosed = true;
        mNotice = notice;
        applyInputState();
    }

    private void removeItem(int itemId) {
        // Set.add returns false for an item already recorded, so each item is removed from the
        // menu only once; before the view exists the item is only recorded.
        if (mRemovedItems.add(itemId) && inputMenu != null) {
            removeExtendMenuItem(itemId);
        }
    }

    private void applyInputState() {
        if (inputMenu == null) {
            return;
        }
        int visibility = mInputClosed ? View.GONE : View.VISIBLE;
        inputMenu.setVisibility(visibility);
        extendMenu.setVisibility(visibility);
        // Closing hides both menus and shows the notice; opening sets the notice text to null and
        // hides it.
        noticeView.setText(mNotice);
        noticeView.setVisibility(mInputClosed ? View.VISIBLE : View.GONE);
    }
}
