package com.garsalia.mental_rehabilitation_user.event;

/**
 * 注册成功事件
 */
public class RegisterOKEvent {
    /**
     * 事件构造函数
     */
    public RegisterOKEvent() {

    }
}
