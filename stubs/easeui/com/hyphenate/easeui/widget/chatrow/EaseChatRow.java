// Stand-in for the EaseUI chat kit's com.hyphenate.easeui.widget.chatrow.EaseChatRow.
package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.hyphenate.chat.EMMessage;

/**
 * One row of the chat list for one message. It draws nothing itself: the subclass adds its own
 * child views in its constructor.
 */
public class EaseChatRow extends LinearLayout {

    protected Context context;
    protected EMMessage message;
    protected int position;
    protected BaseAdapter adapter;
    protected LayoutInflater inflater;

    public EaseChatRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context);
        this.context = context;
        this.message = message;
        this.position = position;
        this.adapter = adapter;
        this.inflater = LayoutInflater.from(context);
    }
}
