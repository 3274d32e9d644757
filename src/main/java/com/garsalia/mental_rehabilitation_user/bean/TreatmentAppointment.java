/*
 * Data holder for one consultation appointment. Every field is a string, including the numeric
 * codes, so checks compare against string literals such as "1" rather than numbers.
 * TabCurrentConsultingAdapter reads the doctor name and icon, consultType, isEnd and isTake from
 * it.
 */
package com.garsalia.mental_rehabilitation_user.bean;

/**
 * 咨询预约。consultType：1 图文 2 语音 3 视频；isEnd：0 未结束，1、2 已结束；isTake：0 待接诊 1 已接诊 2 已拒绝
 */
public class TreatmentAppointment {

    private String treatmentAppointmentId;
    private String patientId;
    private String doctorId;
    private String doctorUserName;
    private String doctorIcon;
    /**
     * Compared with "1", "2" and "3". Any other value shows the generic label.
     */
    private String consultType;
    /**
     * Checked before isTake when the status label is chosen, so an ended appointment never shows
     * as in progress.
     */
    private String isEnd;
    /**
     * A null value reads as waiting in the adapter's status, the same as "0".
     */
    private String isTake;
    private String drugProposalId;
    /**
     * Kept as the raw string from the server; no date parsing happens here.
     */
    private String createTime;

    public String getTreatmentAppointmentId() {
        return treatmentAppointmentId;
    }

    public void setTreatmentAppointmentId(String treatmentAppointmentId) {
        this.treatmentAppointmentId = treatmentAppointmentId;
    }

    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public String getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    public String getDoctorUserName() {
        return doctorUserName;
    }

    public void setDoctorUserName(String doctorUserName) {
        this.doctorUserName = doctorUserName;
    }

    public String getDoctorIcon() {
        return doctorIcon;
    }

    public void setDoctorIcon(String doctorIcon) {
        this.doctorIcon = doctorIcon;
    }

    public String getConsultType() {
        return consultType;
    }

    public void setConsultType(String consultType) {
        this.consultType = consultType;
    }

    public String getIsEnd() {
        return isEnd;
    }

    public void setIsEnd(String isEnd) {
        this.isEnd = isEnd;
    }

    public String getIsTake() {
        return isTake;
    }

    public void setIsTake(String isTake) {
        this.isTake = isTake;
    }

    public String getDrugProposalId() {
        return drugProposalId;
    }

    public void setDrugProposalId(String drugProposalId) {
        this.drugProposalId = drugProposalId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
