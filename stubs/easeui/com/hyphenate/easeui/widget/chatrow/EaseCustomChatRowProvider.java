// Stand-in for the EaseUI chat kit's com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider.
package com.hyphenate.easeui.widget.chatrow;

import android.widget.BaseAdapter;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.widget.presenter.EaseChatRowPresenter;

/**
 * Supplies the chat list's own rows: a presenter for the messages it draws, null for the others.
 */
public interface EaseCustomChatRowProvider {

    /**
     * How many row types getCustomChatRowType may return (its values run below this count).
     */
    int getCustomChatRowTypeCount();

    int getCustomChatRowType(EMMessage message);

    EaseChatRowPresenter getCustomChatRow(EMMessage message, int position, BaseAdapter adapter);
}
