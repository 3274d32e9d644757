// Stand-in for the Hyphenate (Easemob) IM SDK's com.hyphenate.chat.EMGroupManager.
package com.hyphenate.chat;

/**
 * Group chats. The stand-in has no groups, so there is nothing to load.
 */
public class EMGroupManager {

    EMGroupManager() {
    }

    public void loadAllGroups() {
    }
}
