/*
 * Supplies voice-call chat rows: the base presenter calls onCreateChatRow with the context,
 * message, position and adapter, and gets back a ChatRowVoiceCall built from them.
 */
package com.garsalia.mental_rehabilitation_user.emchat.widget;

import android.content.Context;
import android.widget.BaseAdapter;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.hyphenate.easeui.widget.presenter.EaseChatRowPresenter;
import com.garsalia.mental_rehabilitation_user.emchat.chatrow.ChatRowVoiceCall;

public class EaseChatVoiceCallPresenter extends EaseChatRowPresenter {
    @Override
    protected EaseChatRow onCreateChatRow(Context cxt, EMMessage message, int position, BaseAdapter adapter) {
        return new ChatRowVoiceCall(cxt, message, position, adapter);
    }
}
