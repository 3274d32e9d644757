/*
 * Builds a chat row for call messages out of two text views in one horizontal line. The first is a
 * bracketed label chosen from the message's is_video_call attribute and the second is the message
 * text. The row aligns to the start for received messages and to the end for sent ones.
 */
package com.garsalia.mental_rehabilitation_user.emchat.chatrow;

import android.content.Context;
import android.view.Gravity;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;

/**
 * 语音通话、视频通话消息行：通话标记和消息内容，自己发的靠右，收到的靠左
 */
public class ChatRowVoiceCall extends EaseChatRow {

    private TextView call_mark_tv;
    private TextView call_content_tv;

    public ChatRowVoiceCall(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
        setOrientation(HORIZONTAL);
        boolean receive = message.direct() == EMMessage.Direct.RECEIVE;
        setGravity(receive ? Gravity.START : Gravity.END);
        // Padding is 8 dp converted to pixels: at density 2.0 that is 16 px on every side, and the
        // label gets half of it, 8 px, on its right.
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);

        call_mark_tv = new TextView(context);
        // Any message without is_video_call, or with it set to false, gets the voice label.
        call_mark_tv.setText(message.getBooleanAttribute("is_video_call", false) ? "[视频通话]" : "[语音通话]");
        call_mark_tv.setPadding(0, 0, padding / 2, 0);
        call_content_tv = new TextView(context);
        call_content_tv.setText(message.getText());
        addView(call_mark_tv);
        addView(call_content_tv);
    }
}
