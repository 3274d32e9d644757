/*
 * Carries one evaluation record as eleven String fields, each read and written through a plain
 * getter and setter with no checks or conversions. The three level fields and createTime are text
 * too, so any numeric score or date must be parsed by the caller. A field that was never set stays
 * null.
 */
package com.garsalia.mental_rehabilitation_user.bean;

public class Comments {

    private String icon;
    private String doctorName;
    /**
     * treatmentAppointmentId and consultEvaluateId are independent identifiers; nothing in this
     * class ties one to the other or checks that either is present.
     */
    private String treatmentAppointmentId;
    private String consultEvaluateId;
    private String createTime;
    private String evaluateContent;
    /**
     * majorLevel, serviceLevel and wholeLevel are separate Strings with no link between them.
     * Setting one never changes the others, and no range is enforced, so "7", "" or null is stored
     * exactly as given.
     */
    private String majorLevel;
    private String serviceLevel;
    private String wholeLevel;
    private String lastEvaluate;
    private String phone;

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public String getConsultEvaluateId() {
        return consultEvaluateId;
    }

    public void setConsultEvaluateId(String consultEvaluateId) {
        this.consultEvaluateId = consultEvaluateId;
    }

    public String getTreatmentAppointmentId() {
        return treatmentAppointmentId;
    }

    public void setTreatmentAppointmentId(String treatmentAppointmentId) {
        this.treatmentAppointmentId = treatmentAppointmentId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getEvaluateContent() {
        return evaluateContent;
    }

    public void setEvaluateContent(String evaluateContent) {
        this.evaluateContent = evaluateContent;
    }

    public String getServiceLevel() {
        return serviceLevel;
    }

    public void setServiceLevel(String serviceLevel) {
        this.serviceLevel = serviceLevel;
    }

    public String getMajorLevel() {
        return majorLevel;
    }

    public void setMajorLevel(String majorLevel) {
        this.majorLevel = majorLevel;
    }

    public String getWholeLevel() {
        return wholeLevel;
    }

    public void setWholeLevel(String wholeLevel) {
        this.wholeLevel = wholeLevel;
    }

    public String getLastEvaluate() {
        return lastEvaluate;
    }

    public void setLastEvaluate(String lastEvaluate) {
        this.lastEvaluate = lastEvaluate;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
