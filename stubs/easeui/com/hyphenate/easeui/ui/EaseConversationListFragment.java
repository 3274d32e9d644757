// Stand-in for the EaseUI chat kit's com.hyphenate.easeui.ui.EaseConversationListFragment.
package com.hyphenate.easeui.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;

import java.util.ArrayList;
import java.util.List;

/**
 * The current user's conversations, one line per peer; a tap goes to the item click listener.
 */
public class EaseConversationListFragment extends Fragment {

    private EaseConversationListItemClickListener listItemClickListener;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        List<EMConversation> conversations =
                new ArrayList<>(EMClient.getInstance().chatManager().getAllConversations().values());
        List<String> peers = new ArrayList<>();
        for (EMConversation conversation : conversations) {
            peers.add(conversation.conversationId());
        }
        ListView listView = new ListView(requireContext());
        // Each row shows only the conversation id. The library's rows also show the avatar, the
        // last message, its time and the unread count.
        listView.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, peers));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (listItemClickListener != null) {
                listItemClickListener.onListItemClicked(conversations.get(position));
            }
        });
        return listView;
    }

    public void setConversationListItemClickListener(EaseConversationListItemClickListener listener) {
        this.listItemClickListener = listener;
    }

    public interface EaseConversationListItemClickListener {

        void onListItemClicked(EMConversation conversation);
    }
}
