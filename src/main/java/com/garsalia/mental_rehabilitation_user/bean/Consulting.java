/*
 * Plain data holder for a question entry: the text in word plus icon, userName and hospital. All
 * four are strings with matching getters and setters and no other logic.
 */
package com.garsalia.mental_rehabilitation_user.bean;

/**
 * 用户提问
 */
public class Consulting {

    private String word;
    private String icon;
    private String userName;
    private String hospital;

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getHospital() {
        return hospital;
    }

    public void setHospital(String hospital) {
        this.hospital = hospital;
    }
}
