/*
 * Holds the server's latest version record as plain strings with getters and setters. versionCode
 * is text, so comparing it with the int from UpdateUtil.getVersionCode requires parsing it first.
 */
package com.garsalia.mental_rehabilitation_user.updateapp.bean;

/**
 * 服务器上的最新版本信息，isForceUpdate 为 "1" 时强制更新
 */
public class VersionInfo {

    private String versionCode;
    private String versionName;
    private String description;
    private String isForceUpdate;

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getIsForceUpdate() {
        return isForceUpdate;
    }

    public void setIsForceUpdate(String isForceUpdate) {
        this.isForceUpdate = isForceUpdate;
    }
}
