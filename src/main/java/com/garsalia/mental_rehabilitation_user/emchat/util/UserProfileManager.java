/*
 * Keeps the logged-in user's nickname and avatar both in memory and in preferences, and passes
 * contact and profile requests on to ParseManager. init must run before the listener methods,
 * because it creates the listener list. A busy flag lets only one contact fetch run at a time;
 * either callback or reset clears it. getCurrentUserInfo builds the user lazily from preferences,
 * and every nickname or avatar update writes to both the cached EaseUser and PreferenceManager.
 */
package com.garsalia.mental_rehabilitation_user.emchat.util;

import android.content.Context;

import com.hyphenate.EMValueCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.domain.EaseUser;
import com.garsalia.mental_rehabilitation_user.emchat.DemoHelper;

import java.util.ArrayList;
import java.util.List;

public class UserProfileManager {

    protected Context appContext = null;

    /**
     * Cached profile of the logged-in user. getCurrentUserInfo fills it on first use and reset
     * clears it.
     */
    private EaseUser currentUser;
    /**
     * Set by the first init call, so later calls skip setup.
     */
    private boolean sdkInited = false;
    /**
     * Stays null until init runs, so add, remove and notify all need init to have been called
     * first.
     */
    private List<DemoHelper.DataSyncListener> syncContactInfosListeners;

    /**
     * True while a contact fetch is in flight; it keeps a second fetch from starting.
     */
    private boolean isSyncingContactInfosWithServer = false;

    /**
     * Repeated calls return true without calling ParseManager.onInit again or replacing the list,
     * so registered listeners survive.
     */
    public synchronized boolean init(Context context) {
        if (sdkInited) {
            return true;
        }
        ParseManager.getInstance().onInit(context);
        syncContactInfosListeners = new ArrayList<>();
        sdkInited = true;
        return true;
    }

    public void addSyncContactInfoListener(DemoHelper.DataSyncListener listener){
        if(listener == null){
            return;
        }
        // A listener is added at most once, so each notify calls it at most once.
        if(!syncContactInfosListeners.contains(listener)){
            syncContactInfosListeners.add(listener);
        }
    }
    
    public void removeSyncContactInfoListener(DemoHelper.DataSyncListener listener){
        if(listener == null){
            return;
        }
        if(syncContactInfosListeners.contains(listener)){
            syncContactInfosListeners.remove(listener);
        }
    }

    /**
     * If a fetch is already running, the call returns at once and this callback is never invoked.
     * The flag is set before the request goes out.
     */
    public void asyncFetchContactInfosFromServer(List<String> usernames, final EMValueCallBack<List<EaseUser>> callback){
        if(isSyncingContactInfosWithServer){
            return;
        }
        isSyncingContactInfosWithServer = true;
        ParseManager.getInstance().getContactInfos(usernames, new EMValueCallBack<List<EaseUser>>() {
            @Override
            public void onSuccess(List<EaseUser> uList) {
                // The flag is cleared before the login check, so a later fetch can run even when
                // this result is dropped.
                isSyncingContactInfosWithServer = false;
                // in case that logout already before server returns, we should return immediately
                if(!DemoHelper.getInstance().isLoggedIn()){
                    return;
                }
                if(callback != null){
                    callback.onSuccess(uList);
                }
            }

            @Override
            public void onError(int error, String errorMsg) {
                // Errors are passed on whether or not the user is still logged in.
                isSyncingContactInfosWithServer = false;
                if(callback != null){
                    callback.onError(error, errorMsg);
                }
            }

        });
    }
    
    /**
     * Calls every registered listener in the order it was added. Fetching does not call this, so
     * the caller decides when sync is complete.
     */
    public void notifyContactInfosSyncListener(boolean success){
        for (DemoHelper.DataSyncListener listener : syncContactInfosListeners) {
            listener.onSyncComplete(success);
        }
    }
    
    public boolean isSyncingContactInfoWithServer(){
        return isSyncingContactInfosWithServer;
    }

    /**
     * Clears the busy flag, the cached user and the stored nickname and avatar, so the next
     * getCurrentUserInfo rebuilds them from the SDK's current user.
     */
    public synchronized void reset() {
        isSyncingContactInfosWithServer = false;
        currentUser = null;
        PreferenceManager.getInstance().removeCurrentUserInfo();
    }

    /**
     * The username comes from EMClient, and the nickname and avatar come from preferences. If no
     * nickname is stored for user "alice", the nickname becomes "alice".
     */
    public synchronized EaseUser getCurrentUserInfo(){
        if(currentUser == null){
            String username = EMClient.getInstance().getCurrentUser();
            currentUser = new EaseUser(username);
            String nick = getCurrentUserNick();
            currentUser.setNickname((nick != null) ? nick : username);
            currentUser.setAvatar(getCurrentUserAvatar());
        }
        return currentUser;
    }

    public boolean updateCurrentUserNickName(final String nickname){
        boolean updatenick = ParseManager.getInstance().updateParseNickName(nickname);
        // The local nickname changes only when ParseManager reports success. The same result is
        // returned to the caller.
        if(updatenick){
            setCurrentUserNick(nickname);
        }
        return updatenick;
    }
    
    public String uploadUserAvatar(byte[] data) {
        String avatarUrl = ParseManager.getInstance().uploadParseAvatar(data);
        // A null URL means the upload failed, and the cached avatar is then left unchanged.
        if (avatarUrl != null) {
            setCurrentUserAvatar(avatarUrl);
        }
        return avatarUrl;
    }

    public void asyncGetCurrentUserInfo(){
        // Copies the server's nickname and avatar into the cache and preferences. Errors are
        // ignored.
        ParseManager.getInstance().asyncGetCurrentUserInfo(new EMValueCallBack<EaseUser>() {

            @Override
            public void onSuccess(EaseUser user) {
                if (user != null) {
                    setCurrentUserNick(user.getNickname());
                    setCurrentUserAvatar(user.getAvatar());
                }
            }

            @Override
            public void onError(int error, String errorMsg) {}
        });
        
    }

    public void asyncGetUserInfo(String username,final EMValueCallBack<EaseUser> callback){
        ParseManager.getInstance().asyncGetUserInfo(username, callback);
    }

    private void setCurrentUserNick(String nickname){
        // Goes through getCurrentUserInfo, so the cached user exists, and is created if needed,
        // before the setter runs.
        getCurrentUserInfo().setNickname(nickname);
        PreferenceManager.getInstance().setCurrentUserNick(nickname);
    }

    private void setCurrentUserAvatar(String avatar){
        getCurrentUserInfo().setAvatar(avatar);
        PreferenceManager.getInstance().setCurrentUserAvatar(avatar);
    }
    
    private String getCurrentUserNick() {
        return PreferenceManager.getInstance().getCurrentUserNick();
    }

    private String getCurrentUserAvatar() {
        return PreferenceManager.getInstance().getCurrentUserAvatar();
    }
}
