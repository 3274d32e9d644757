package com.garsalia.mental_rehabilitation_user.event;

/**
 * 主界面切换Tab事件
 */
public class MainTabChangeEvent {
    private int tab;

    /**
     * 事件构造函数
     *
     * @param tab 要切换到的Tab（0 首页，1 商城，2 咨询，3 我的）
     */
    public MainTabChangeEvent(int tab) {
        this.tab = tab;
    }

    public int getTab() {
        return tab;
    }
}
