// Stand-in for the Hyphenate (Easemob) IM SDK's com.hyphenate.chat.EMConversation.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages between the current user and one peer, oldest first, as they stood when it was
 * read from EMChatManager.
 */
public class EMConversation {

    private final String conversationId;
    private final List<EMMessage> messages;

    EMConversation(String conversationId, List<EMMessage> messages) {
        this.conversationId = conversationId;
        this.messages = messages;
    }

    /**
     * The peer's user name.
     */
    public String conversationId() {
        return conversationId;
    }

    public List<EMMessage> getAllMessages() {
        return new ArrayList<>(messages);
    }
}
