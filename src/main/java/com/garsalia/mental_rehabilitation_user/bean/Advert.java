/*
 * Holds one advert record as nine String fields, with a public getter and setter for each and no
 * other logic. Every value is kept as text, sortNum and createTime included. Nothing is parsed,
 * checked or defaulted, so a field stays null until its setter is called. A caller that sorts or
 * compares these values must convert the text itself.
 */
package com.garsalia.mental_rehabilitation_user.bean;

public class Advert {

    private String advertId;
    private String place;
    private String advertUi;
    private String advertType;
    private String objectId;
    private String pic;
    /**
     * sortNum is a String, so plain String comparison puts "10" before "9"; convert it to a number
     * before ordering adverts by it.
     */
    private String sortNum;
    private String objectName;
    private String createTime;

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getAdvertId() {
        return advertId;
    }

    public void setAdvertId(String advertId) {
        this.advertId = advertId;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public String getAdvertUi() {
        return advertUi;
    }

    public void setAdvertUi(String advertUi) {
        this.advertUi = advertUi;
    }

    public String getAdvertType() {
        return advertType;
    }

    public void setAdvertType(String advertType) {
        this.advertType = advertType;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getSortNum() {
        return sortNum;
    }

    public void setSortNum(String sortNum) {
        this.sortNum = sortNum;
    }

    public String getObjectName() {
        return objectName;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
