package com.garsalia.mental_rehabilitation_user.event;

/**
 * 登录无效事件
 */
public class LoginInvalidEvent {
    /**
     * 事件构造函数
     */
    public LoginInvalidEvent() {

    }
}
