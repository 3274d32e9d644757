/*
 * Holds one medication record: fourteen String fields plus a list of the TreatmentMedicineListBean
 * lines declared here, each reached through a plain getter and setter with no logic.
 * HistoryMedication uses this same nested type for its list, so line objects built for one record
 * type fit the other. Numbers, times and the evaluation flag are kept as text, and a field that
 * was never set stays null.
 */
package com.garsalia.mental_rehabilitation_user.bean;

import java.util.List;

public class Medication {

    private String createTime;
    private String department;
    private String diagnosis;
    private String doctorId;
    private String drugProposalId;
    /**
     * iRecCount is read and written through getIRecCount and setIRecCount and is not derived from
     * treatmentMedicineList. A record with 2 lines may carry "5" or null here.
     */
    private String iRecCount;
    private String icon;
    private String recoveryPlan;
    private String rowId;
    private String treatmentAppointmentId;
    private String treatmentMedicine;
    /**
     * treatmentTime and createTime are unparsed text, and neither is checked against the other.
     */
    private String treatmentTime;
    private String userName;
    /**
     * isConsultEvaluate holds text, not a boolean, so a caller must compare the String and handle
     * null for records where it was never set.
     */
    private String isConsultEvaluate;

    /**
     * setTreatmentMedicineList keeps the caller's list reference, so edits to that list after the
     * call show up through getTreatmentMedicineList. A list that was never set is null, so check
     * for null before looping over it.
     */
    private List<TreatmentMedicineListBean> treatmentMedicineList;

    public String getIsConsultEvaluate() {
        return isConsultEvaluate;
    }

    public void setIsConsultEvaluate(String isConsultEvaluate) {
        this.isConsultEvaluate = isConsultEvaluate;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getDiagnosis() {
        return diagnosis;
    }

    public void setDiagnosis(String diagnosis) {
        this.diagnosis = diagnosis;
    }

    public String getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    public String getDrugProposalId() {
        return drugProposalId;
    }

    public void setDrugProposalId(String drugProposalId) {
        this.drugProposalId = drugProposalId;
    }

    public String getIRecCount() {
        return iRecCount;
    }

    public void setIRecCount(String iRecCount) {
        this.iRecCount = iRecCount;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getRecoveryPlan() {
        return recoveryPlan;
    }

    public void setRecoveryPlan(String recoveryPlan) {
        this.recoveryPlan = recoveryPlan;
    }

    public String getRowId() {
        return rowId;
    }

    public void setRowId(String rowId) {
        this.rowId = rowId;
    }

    public String getTreatmentAppointmentId() {
        return treatmentAppointmentId;
    }

    public void setTreatmentAppointmentId(String treatmentAppointmentId) {
        this.treatmentAppointmentId = treatmentAppointmentId;
    }

    public String getTreatmentMedicine() {
        return treatmentMedicine;
    }

    public void setTreatmentMedicine(String treatmentMedicine) {
        this.treatmentMedicine = treatmentMedicine;
    }

    public String getTreatmentTime() {
        return treatmentTime;
    }

    public void setTreatmentTime(String treatmentTime) {
        this.treatmentTime = treatmentTime;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public List<TreatmentMedicineListBean> getTreatmentMedicineList() {
        return treatmentMedicineList;
    }

    public void setTreatmentMedicineList(List<TreatmentMedicineListBean> treatmentMedicineList) {
        this.treatmentMedicineList = treatmentMedicineList;
    }

    /**
     * The class is declared static, so instances can be created without an enclosing Medication,
     * for example with new Medication.TreatmentMedicineListBean().
     */
    public static class TreatmentMedicineListBean {

        private String createTime;
        private String commodityName;
        /**
         * A line's drugProposalId and rowId are kept apart from the enclosing record's fields of
         * the same names; nothing here copies or compares them.
         */
        private String drugProposalId;
        private String rowId;
        private String commodityId;
        private String iRecCount;
        private String specs;
        private String treatmentMedicineId;
        /**
         * commodityNum and iRecCount are Strings with no parsing, so a quantity such as "2" must
         * be converted before any arithmetic.
         */
        private String commodityNum;

        public String getCommodityId() {
            return commodityId;
        }

        public void setCommodityId(String commodityId) {
            this.commodityId = commodityId;
        }

        public String getCommodityName() {
            return commodityName;
        }

        public void setCommodityName(String commodityName) {
            this.commodityName = commodityName;
        }

        public String getCommodityNum() {
            return commodityNum;
        }

        public void setCommodityNum(String commodityNum) {
            this.commodityNum = commodityNum;
        }

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public String getDrugProposalId() {
            return drugProposalId;
        }

        public void setDrugProposalId(String drugProposalId) {
            this.drugProposalId = drugProposalId;
        }

        public String getIRecCount() {
            return iRecCount;
        }

        public void setIRecCount(String iRecCount) {
            this.iRecCount = iRecCount;
        }

        public String getRowId() {
            return rowId;
        }

        public void setRowId(String rowId) {
            this.rowId = rowId;
        }

        public String getSpecs() {
            return specs;
        }

        public void setSpecs(String specs) {
            this.specs = specs;
        }

        public String getTreatmentMedicineId() {
            return treatmentMedicineId;
        }

        public void setTreatmentMedicineId(String treatmentMedicineId) {
            this.treatmentMedicineId = treatmentMedicineId;
        }
    }
}
