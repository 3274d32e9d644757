/*
 * Holds one past treatment record: fourteen String fields plus a list of medicine lines, all
 * reached through plain getters and setters with no logic. The list is typed with Medication's
 * nested TreatmentMedicineListBean, so the same line objects can be shared with a Medication
 * record without conversion. This class also declares its own nested TreatmentMedicineListBean
 * with the same nine fields. In Java the two nested types are distinct classes and cannot be
 * assigned to each other. Counts, times and flags are all kept as text.
 */
package com.garsalia.mental_rehabilitation_user.bean;

import java.util.List;

public class HistoryMedication {

    private String createTime;
    private String department;
    private String diagnosis;
    private String doctorId;
    private String drugProposalId;
    /**
     * iRecCount is text, read and written through getIRecCount and setIRecCount. Nothing here
     * keeps it in step with the size of treatmentMedicineList, so a list of 3 entries can sit
     * beside any iRecCount value, or beside null.
     */
    private String iRecCount;
    private String icon;
    private String recoveryPlan;
    private String rowId;
    private String treatmentAppointmentId;
    private String treatmentMedicine;
    /**
     * treatmentTime and createTime are separate text fields; neither is parsed, and neither is
     * compared with the other.
     */
    private String treatmentTime;
    private String userName;
    /**
     * isConsultEvaluate is a String rather than a boolean, so checking it means comparing text,
     * and a record where it was never set returns null.
     */
    private String isConsultEvaluate;

    /**
     * The list reference is stored and returned as is. setTreatmentMedicineList keeps the caller's
     * list, so later changes made through either reference are seen by both. A list that was never
     * set is null, not empty.
     */
    private List<Medication.TreatmentMedicineListBean> treatmentMedicineList;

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

    public List<Medication.TreatmentMedicineListBean> getTreatmentMedicineList() {
        return treatmentMedicineList;
    }

    public void setTreatmentMedicineList(List<Medication.TreatmentMedicineListBean> treatmentMedicineList) {
        this.treatmentMedicineList = treatmentMedicineList;
    }

    public static class TreatmentMedicineListBean {

        private String createTime;
        private String commodityName;
        /**
         * A line's drugProposalId and rowId are not checked against the enclosing record's fields
         * of the same names; matching them is up to whatever code fills these objects.
         */
        private String drugProposalId;
        private String rowId;
        private String commodityId;
        /**
         * iRecCount and commodityNum on a line are independent Strings; neither is parsed as a
         * count or quantity here.
         */
        private String iRecCount;
        private String specs;
        private String treatmentMedicineId;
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
