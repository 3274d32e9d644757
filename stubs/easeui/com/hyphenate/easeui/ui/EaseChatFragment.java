// Stand-in for the EaseUI chat kit's com.hyphenate.easeui.ui.EaseChatFragment (in the customised
// form this app uses: its helper has methods of the app's own). Its views are built in code.
package com.hyphenate.easeui.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;
import com.hyphenate.easeui.widget.presenter.EaseChatRowPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat with one peer (argument "userId"): a title line, the conversation's messages, a notice
 * line (hidden until a subclass sets it), an input row and an extend menu with the call items.
 */
public class EaseChatFragment extends Fragment {

    public static final int ITEM_VOICE_CALL = 13;
    public static final int ITEM_VIDEO_CALL = 14;

    protected String toChatUsername;
    protected EaseChatFragmentHelper chatFragmentHelper;
    protected TextView titleView;
    protected ListView listView;
    protected TextView noticeView;
    protected LinearLayout inputMenu;
    protected EditText editText;
    protected LinearLayout extendMenu;

    private final List<EMMessage> messages = new ArrayList<>();
    private final MessageAdapter messageAdapter = new MessageAdapter();
    private EaseCustomChatRowProvider chatRowProvider;

    private final EMMessageListener messageListener = new EMMessageListener() {
        @Override
        public void onMessageReceived(List<EMMessage> list) {
            boolean forThisChat = false;
            for (EMMessage message : list) {
                if (toChatUsername != null && toChatUsername.equals(message.getFrom())) {
                    forThisChat = true;
                    if (chatFragmentHelper != null) {
                        chatFragmentHelper.onReceivedMessage(message);
                    }
                }
            }
            if (forThisChat) {
                refreshMessages();
            }
        }

        @Override
        public void onCmdMessageReceived(List<EMMessage> list) {
        }

        // Read, delivered, recalled and changed notices do nothing in this stub, so the list is
        // not redrawn for them. The library's fragment refreshes its message list on read and
        // delivered notices.
        @Override
        public void onMessageRead(List<EMMessage> list) {
        }

        @Override
        public void onMessageDelivered(List<EMMessage> list) {
        }

        @Override
        public void onMessageRecalled(List<EMMessage> list) {
        }

        @Override
        public void onMessageChanged(EMMessage message, Object change) {
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toChatUsername = getArguments() == null ? null : getArguments().getString("userId");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        Context context = requireContext();
        int pad = dp(8);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        titleView = new TextView(context);
        titleView.setText(toChatUsername);
        titleView.setTextSize(18);
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(pad, pad, pad, pad);
        root.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        listView = new ListView(context);
        listView.setAdapter(messageAdapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (chatFragmentHelper != null) {
                chatFragmentHelper.onMessageBubbleClick(messages.get(position));
            }
        });
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        noticeView = new TextView(context);
        noticeView.setGravity(Gravity.CENTER);
        noticeView.setPadding(pad, pad, pad, pad);
        noticeView.setVisibility(View.GONE);
        root.addView(noticeView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        inputMenu = new LinearLayout(context);
        inputMenu.setOrientation(LinearLayout.HORIZONTAL);
        editText = new EditText(context);
        inputMenu.addView(editText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button sendButton = new Button(context);
        sendButton.setText("发送");
        sendButton.setOnClickListener(v -> {
            String content = editText.getText().toString();
            if (!TextUtils.isEmpty(content)) {
                sendTextMessage(content);
                editText.setText("");
            }
        });
        inputMenu.addView(sendButton);
        root.addView(inputMenu, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        extendMenu = new LinearLayout(context);
        extendMenu.setOrientation(LinearLayout.HORIZONTAL);
        // Only the two call items are added here. The library's fragment fills its extend menu
        // with take-picture, picture and location items.
        addExtendMenuItem(ITEM_VOICE_CALL, "语音通话");
        addExtendMenuItem(ITEM_VIDEO_CALL, "视频通话");
        root.addView(extendMenu, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        EMClient.getInstance().chatManager().addMessageListener(messageListener);
        refreshMessages();
        return root;
    }

    @Override
    public void onDestroyView() {
        EMClient.getInstance().chatManager().removeMessageListener(messageListener);
        super.onDestroyView();
    }

    public void setChatFragmentHelper(EaseChatFragmentHelper chatFragmentHelper) {
        this.chatFragmentHelper = chatFragmentHelper;
        chatRowProvider = chatFragmentHelper == null ? null : chatFragmentHelper.onSetCustomChatRowProvider();
        if (listView != null) {
            // The list reads the number of row types only when it is given its adapter.
            listView.setAdapter(messageAdapter);
        }
    }

    protected void removeExtendMenuItem(int itemId) {
        View item = extendMenu == null ? null : extendMenu.findViewById(itemId);
        if (item != null) {
            extendMenu.removeView(item);
        }
    }

    protected void sendTextMessage(String content) {
        sendMessage(EMMessage.createTxtSendMessage(content, toChatUsername));
    }

    protected void sendMessage(EMMessage message) {
        if (chatFragmentHelper != null) {
            chatFragmentHelper.onSetMessageAttributes(message);
        }
        EMClient.getInstance().chatManager().sendMessage(message);
        refreshMessages();
    }

    public void onBackPressed() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    private void addExtendMenuItem(int itemId, String name) {
        Button item = new Button(requireContext());
        item.setId(itemId);
        item.setText(name);
        item.setOnClickListener(v -> {
            if (chatFragmentHelper != null) {
                chatFragmentHelper.onExtendMenuItemClick(itemId, v);
            }
        });
        extendMenu.addView(item);
    }

    private void refreshMessages() {
        messages.clear();
        messages.addAll(EMClient.getInstance().chatManager().getConversation(toChatUsername).getAllMessages());
        messageAdapter.notifyDataSetChanged();
        if (listView != null && !messages.isEmpty()) {
            listView.setSelection(messages.size() - 1);
        }
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    /**
     * The rows of the message list: a presenter's row where the helper's provider gives one, else a
     * plain text row (the peer's on the left, one's own on the right).
     */
    private class MessageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public EMMessage getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 1 + (chatRowProvider == null ? 0 : chatRowProvider.getCustomChatRowTypeCount());
        }

        @Override
        public int getItemViewType(int position) {
            if (presenterFor(position) == null) {
                return 0;
            }
            return 1 + chatRowProvider.getCustomChatRowType(messages.get(position));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            EMMessage message = messages.get(position);
            EaseChatRowPresenter presenter = presenterFor(position);
            if (presenter != null) {
                return presenter.createChatRow(parent.getContext(), message, position, this);
            }
            TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
            int pad = dp(8);
            row.setPadding(pad, pad, pad, pad);
            // Without a custom row, every message becomes one plain text line with no avatar or
            // bubble. The library draws bubbles with avatars and has its own rows for image,
            // voice, file and other message types.
            row.setGravity(message.direct() == EMMessage.Direct.RECEIVE ? Gravity.START : Gravity.END);
            row.setText(message.getText());
            return row;
        }

        private EaseChatRowPresenter presenterFor(int position) {
            return chatRowProvider == null ? null : chatRowProvider.getCustomChatRow(messages.get(position), position, this);
        }
    }

    /**
     * What the hosting screen hears from the chat and adds to it.
     */
    public interface EaseChatFragmentHelper {

        void onSetMessageAttributes(EMMessage message);

        void onEnterToChatDetails();

        void onAvatarClick(String username);

        void onAvatarLongClick(String username);

        boolean onMessageBubbleClick(EMMessage message);

        void onMessageBubbleLongClick(EMMessage message);

        void onReceivedMessage(EMMessage message);

        void onConfirmReception(String adviceId);

        void onMedicationAdvice(String adviceId);

        void onSwitchMode(String mode);

        boolean onExtendMenuItemClick(int itemId, View view);

        EaseCustomChatRowProvider onSetCustomChatRowProvider();
    }
}
