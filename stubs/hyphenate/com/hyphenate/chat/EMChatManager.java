// Stand-in for the Hyphenate (Easemob) IM SDK's com.hyphenate.chat.EMChatManager: a small
// in-memory message server for every user of the process.
package com.hyphenate.chat;

import com.hyphenate.EMMessageListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps every message sent in the process, in order. A message sent to a user reaches the
 * registered listeners once, when that user is the one logged in: at once if it is when the
 * message is sent, else at its next login.
 */
public class EMChatManager {

    private final EMClient client;
    private final List<EMMessage> messages = new ArrayList<>();
    private final Map<String, List<EMMessage>> undelivered = new LinkedHashMap<>();
    private final List<EMMessageListener> listeners = new CopyOnWriteArrayList<>();

    EMChatManager(EMClient client) {
        this.client = client;
    }

    /**
     * The store lives in memory already, so there is nothing to load.
     */
    public void loadAllConversations() {
    }

    public void addMessageListener(EMMessageListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }

    public void sendMessage(EMMessage message) {
        synchronized (this) {
            messages.add(message);
            List<EMMessage> queue = undelivered.get(message.getTo());
            if (queue == null) {
                queue = new ArrayList<>();
                undelivered.put(message.getTo(), queue);
            }
            queue.add(message);
        }
        if (Objects.equals(message.getTo(), client.getCurrentUser())) {
            deliverPending(message.getTo());
        }
    }

    /**
     * The conversation of the current user with peer: every message between the two, oldest first.
     */
    public EMConversation getConversation(String peer) {
        String me = client.getCurrentUser();
        List<EMMessage> list = new ArrayList<>();
        synchronized (this) {
            for (EMMessage message : messages) {
                if (peer != null && peer.equals(peerOf(message, me))) {
                    list.add(message);
                }
            }
        }
        return new EMConversation(peer, list);
    }

    /**
     * Every conversation of the current user, keyed by peer.
     */
    public Map<String, EMConversation> getAllConversations() {
        String me = client.getCurrentUser();
        Map<String, List<EMMessage>> byPeer = new LinkedHashMap<>();
        synchronized (this) {
            for (EMMessage message : messages) {
                String peer = peerOf(message, me);
                if (peer != null) {
                    if (!byPeer.containsKey(peer)) {
                        byPeer.put(peer, new ArrayList<>());
                    }
                    byPeer.get(peer).add(message);
                }
            }
        }
        Map<String, EMConversation> conversations = new LinkedHashMap<>();
        for (Map.Entry<String, List<EMMessage>> entry : byPeer.entrySet()) {
            conversations.put(entry.getKey(), new EMConversation(entry.getKey(), entry.getValue()));
        }
        return conversations;
    }

    /**
     * Hands the messages stored for user to the listeners, through the main thread's queue.
     */
    void deliverPending(String user) {
        List<EMMessage> queue;
        synchronized (this) {
            queue = undelivered.remove(user);
        }
        if (queue == null || queue.isEmpty()) {
            return;
        }
        List<EMMessage> received = Collections.unmodifiableList(queue);
        client.post(() -> {
            for (EMMessageListener listener : listeners) {
                listener.onMessageReceived(received);
            }
        });
    }

    // The other party of message when seen by user me, or null when me takes no part in it.
    private static String peerOf(EMMessage message, String me) {
        if (me == null) {
            return null;
        }
        if (me.equals(message.getFrom())) {
            return message.getTo();
        }
        if (me.equals(message.getTo())) {
            return message.getFrom();
        }
        return null;
    }
}
