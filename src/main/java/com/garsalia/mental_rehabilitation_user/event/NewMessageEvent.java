package com.garsalia.mental_rehabilitation_user.event;

/**
 * 新消息事件
 */
public class NewMessageEvent {
    /**
     * 事件构造函数
     */
    public NewMessageEvent() {

    }
}
