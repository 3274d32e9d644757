/*
 * Holds one order record as fourteen String fields, each with a getter and setter that store and
 * return the value unchanged. Money amounts, status, pay mode and dates are all text, so no
 * arithmetic, status check or date parsing happens here. A caller working with amounts must parse
 * them and handle null or malformed text.
 */
package com.garsalia.mental_rehabilitation_user.bean;

public class ConsultOrder {

    private String consultOrderId;
    private String treatmentAppointmentId;
    private String orderType;
    private String payMode;
    /**
     * sumMoney and paySumMoney are stored separately and never reconciled. For example, "100.00"
     * and "80.00" can both be set, with no check of how one relates to the other.
     */
    private String sumMoney;
    private String paySumMoney;
    /**
     * status is free text, so setStatus accepts any String, including null or empty.
     */
    private String status;
    private String payDate;
    private String createTime;
    /**
     * The doctor and patient name, phone and icon values are held directly on the order as Strings
     * rather than as references to other objects, so each one is set on its own.
     */
    private String doctorUserName;
    private String doctorPhone;
    private String patientUserName;
    private String patientIcon;
    private String patientPhone;

    public String getConsultOrderId() {
        return consultOrderId;
    }

    public void setConsultOrderId(String consultOrderId) {
        this.consultOrderId = consultOrderId;
    }

    public String getTreatmentAppointmentId() {
        return treatmentAppointmentId;
    }

    public void setTreatmentAppointmentId(String treatmentAppointmentId) {
        this.treatmentAppointmentId = treatmentAppointmentId;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public String getPayMode() {
        return payMode;
    }

    public void setPayMode(String payMode) {
        this.payMode = payMode;
    }

    public String getSumMoney() {
        return sumMoney;
    }

    public void setSumMoney(String sumMoney) {
        this.sumMoney = sumMoney;
    }

    public String getPaySumMoney() {
        return paySumMoney;
    }

    public void setPaySumMoney(String paySumMoney) {
        this.paySumMoney = paySumMoney;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPayDate() {
        return payDate;
    }

    public void setPayDate(String payDate) {
        this.payDate = payDate;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getDoctorUserName() {
        return doctorUserName;
    }

    public void setDoctorUserName(String doctorUserName) {
        this.doctorUserName = doctorUserName;
    }

    public String getDoctorPhone() {
        return doctorPhone;
    }

    public void setDoctorPhone(String doctorPhone) {
        this.doctorPhone = doctorPhone;
    }

    public String getPatientUserName() {
        return patientUserName;
    }

    public void setPatientUserName(String patientUserName) {
        this.patientUserName = patientUserName;
    }

    public String getPatientPhone() {
        return patientPhone;
    }

    public void setPatientPhone(String patientPhone) {
        this.patientPhone = patientPhone;
    }

    public String getPatientIcon() {
        return patientIcon;
    }

    public void setPatientIcon(String patientIcon) {
        this.patientIcon = patientIcon;
    }
}
