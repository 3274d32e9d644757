/*
 * Banner picture record with an id and the pic path that HomeBannerAdapter passes through
 * FunctionUtil.getFilePath before loading.
 */
package com.garsalia.mental_rehabilitation_user.bean;

/**
 * 首页轮播图，pic 为图片路径
 */
public class SystemPic {

    private String systemPicId;
    private String pic;

    public String getSystemPicId() {
        return systemPicId;
    }

    public void setSystemPicId(String systemPicId) {
        this.systemPicId = systemPicId;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }
}
