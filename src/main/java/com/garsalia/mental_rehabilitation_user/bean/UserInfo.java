/*
 * Data holder for a patient or family-member profile as returned by the server, plus a locally set
 * userType. ChangePasswordActivity parses a list of these from the phone lookup and uses only the
 * first entry's patientId.
 */
package com.garsalia.mental_rehabilitation_user.bean;

/**
 * 患者或家属信息，userType 为本地记录的用户类型（0 患者，1 家属）
 */
public class UserInfo {

    /**
     * Sent with the new password hash by ChangePasswordActivity.
     */
    private String patientId;
    /**
     * Stored apart from patientId; this class does not link the two.
     */
    private String patientFamilyId;
    private String userName;
    private String phone;
    private String icon;
    private String sex;
    /**
     * A raw string; its date format is whatever the server sends.
     */
    private String birthDate;
    private String idNumber;
    /**
     * liveCity and liveCityCode are set independently, and nothing here keeps the name and the
     * code in step.
     */
    private String liveCity;
    private String liveCityCode;
    private String contactAddress;
    private String email;
    private String registStage;
    private String easemobId;
    /**
     * A primitive int, so an object whose userType was never set reads as 0, the patient value,
     * rather than null.
     */
    private int userType;

    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public String getPatientFamilyId() {
        return patientFamilyId;
    }

    public void setPatientFamilyId(String patientFamilyId) {
        this.patientFamilyId = patientFamilyId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }

    public String getLiveCity() {
        return liveCity;
    }

    public void setLiveCity(String liveCity) {
        this.liveCity = liveCity;
    }

    public String getLiveCityCode() {
        return liveCityCode;
    }

    public void setLiveCityCode(String liveCityCode) {
        this.liveCityCode = liveCityCode;
    }

    public String getContactAddress() {
        return contactAddress;
    }

    public void setContactAddress(String contactAddress) {
        this.contactAddress = contactAddress;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getRegistStage() {
        return registStage;
    }

    public void setRegistStage(String registStage) {
        this.registStage = registStage;
    }

    public String getEasemobId() {
        return easemobId;
    }

    public void setEasemobId(String easemobId) {
        this.easemobId = easemobId;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }
}
