package com.garsalia.mental_rehabilitation_user.event;

/**
 * 登出事件
 */
public class LogoutEvent {
    /**
     * 事件构造函数
     */
    public LogoutEvent() {

    }
}
