// Stand-in for the Hyphenate (Easemob) IM SDK's com.hyphenate.chat.EMMessage.
package com.hyphenate.chat;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A text or voice message. Its sender is the user logged in when it was made; its direction is
 * read against the user logged in at the time of asking.
 */
public class EMMessage {

    /**
     * Only text and voice, where the SDK's Type also has image, video, location, file and command
     * kinds.
     */
    public enum Type {
        TXT, VOICE
    }

    public enum Direct {
        SEND, RECEIVE
    }

    private static final AtomicLong NEXT_ID = new AtomicLong(System.currentTimeMillis());

    private final String msgId = String.valueOf(NEXT_ID.incrementAndGet());
    private final long msgTime = System.currentTimeMillis();
    private final Map<String, Object> attributes = new HashMap<>();
    private final Type type;
    private final String from;
    private final String to;
    private final String text;
    private final int voiceLength;

    private EMMessage(Type type, String to, String text, int voiceLength) {
        this.type = type;
        this.from = EMClient.getInstance().getCurrentUser();
        this.to = to;
        this.text = text;
        this.voiceLength = voiceLength;
    }

    public static EMMessage createTxtSendMessage(String content, String username) {
        return new EMMessage(Type.TXT, username, content, 0);
    }

    public static EMMessage createVoiceSendMessage(String filePath, int timeLength, String username) {
        return new EMMessage(Type.VOICE, username, filePath, timeLength);
    }

    public synchronized void setAttribute(String key, String value) {
        attributes.put(key, value);
    }

    public synchronized void setAttribute(String key, boolean value) {
        attributes.put(key, value);
    }

    public synchronized String getStringAttribute(String key, String defaultValue) {
        Object value = attributes.get(key);
        return value instanceof String ? (String) value : defaultValue;
    }

    public synchronized boolean getBooleanAttribute(String key, boolean defaultValue) {
        Object value = attributes.get(key);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    public String getMsgId() {
        return msgId;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public Type getType() {
        return type;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    /**
     * A message from user A to user B reads RECEIVE while B is logged in and SEND otherwise; the
     * SDK instead keeps the direction stored on the message.
     */
    public Direct direct() {
        return to != null && to.equals(EMClient.getInstance().getCurrentUser()) ? Direct.RECEIVE : Direct.SEND;
    }

    /**
     * The text of a text message; for a voice message, its file's path.
     */
    public String getText() {
        return text;
    }

    public String getVoicePath() {
        return type == Type.VOICE ? text : null;
    }

    public int getVoiceLength() {
        return voiceLength;
    }
}
