// Stand-in for the Hyphenate (Easemob) IM SDK's com.hyphenate.EMMessageListener.
package com.hyphenate;

import com.hyphenate.chat.EMMessage;

import java.util.List;

/**
 * Told of messages reaching the logged-in user. The stand-in calls only onMessageReceived; the
 * other events have no source in-process.
 */
public interface EMMessageListener {

    void onMessageReceived(List<EMMessage> messages);

    void onCmdMessageReceived(List<EMMessage> messages);

    void onMessageRead(List<EMMessage> messages);

    void onMessageDelivered(List<EMMessage> messages);

    void onMessageRecalled(List<EMMessage> messages);

    void onMessageChanged(EMMessage message, Object change);
}
