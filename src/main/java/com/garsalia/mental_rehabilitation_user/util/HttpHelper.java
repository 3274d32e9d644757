/*
 * Builds and sends POST requests to the rehabilitation backend. Each public method gathers its
 * arguments into a String map and passes the finished map to Md5Helper.encryptionKeyValuePOST. It
 * then returns MoHttp's Observable with one scheduling chain: subscribe on the RxJava io
 * scheduler, observe on the Android main thread, and map each emitted string through
 * LogUtils.logMap. Several endpoints use a private general method with narrow public wrappers that
 * pass "" for the unused arguments. Optional arguments follow one rule: a null or "" value leaves
 * its key out of the map.
 */
package com.garsalia.mental_rehabilitation_user.util;

import android.util.Log;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import moe.div.mohttp.MoHttp;

/**
 * Holds only static methods and no fields, so calls share no state. Callers get back an Observable
 * and subscribe to it themselves.
 */
public class HttpHelper {
    //app版本
    public static Observable<String> findAppNewestVersion() {
        // Both values sent below are fixed, so no caller input reaches this request. It always
        // asks with the same appKind and appType codes.
        String url = "http://rehab.example/api/appVersion/findAppNewestVersion.action";
        Log.i("api--", "url=" + url);
        Map<String, String> map = new HashMap<>();
        map.put("appKind", "1");//应用类型：1-用户家属端、2-医生端
        map.put("appType", "1");//应用类型：1-安卓、2-苹果
        // Md5Helper runs only after every key is in the map, so it receives the complete parameter
        // set. Keys added after this call would not be part of what it was given.
        Md5Helper.encryptionKeyValuePOST(map);
        // subscribeOn moves the subscription work onto the io scheduler. observeOn delivers
        // results on the Android main thread. Because map comes after observeOn, LogUtils.logMap
        // also runs on the main thread, and its return value is what subscribers receive.
        return MoHttp.getInstance().post(url, map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).map(LogUtils::logMap);
    }

    /**
     * Both ids are put without a null or empty check, unlike the optional keys elsewhere in this
     * class. A null argument still becomes a map entry, since HashMap accepts null values.
     */
    public static Observable<String> treatmentMedicineAddShoppingCart(String drugProposalId, String patientId) {
        String url = "http://rehab.example/api/drugProposal/treatmentMedicineAddShoppingCart.action";
        Log.i("api--", "url=" + url);
        Map<String, String> map = new HashMap<>();
        map.put("drugProposalId", drugProposalId);
        map.put("patientId", patientId);
        Md5Helper.encryptionKeyValuePOST(map);
        return MoHttp.getInstance().post(url, map).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).map(LogUtils::logMap);
    }

    public static Observable<String> findConsultOrder(String consultOrderId) {
        String url = "http://rehab.example/api/consultOrder/findConsultOrder.action";
        Map<String, String> map = new HashMap<>();
        map.put("consultOrderId", consultOrderId);
        Md5Helper.encryptionKeyValuePOST(map);
        // The log line is written after the map is built and passed to Md5Helper, not before, as
        // the two methods above it do.
        Log.i("api--", "发起请求：url=" + url);
        return MoHttp.getInstance().post(url, map).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).map(LogUtils::logMap);
    }

    public static Observable<String> findDoctor(String doctorId, String phone) {
        String url = "http://rehab.example/api/doctor/findDoctor.action";
        Map<String, String> map = new HashMap<>();
        // Either identifier may be omitted. If both doctorId and phone are null or "", the map
        // reaches Md5Helper with no caller-supplied keys.
        if (doctorId != null && !"".equals(doctorId))
            map.put("doctorId", doctorId);
        if (phone != null && !"".equals(phone))
            map.put("phone", phone);//用户名，手机
        Md5Helper.encryptionKeyValuePOST(map);
        return MoHttp.getInstance().post(url, map).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).map(LogUtils::logMap);
    }

    public static Observable<String> findTreatmentAppointment(String treatmentAppointmentId) {
        // Passes "" for every argument except the id, so only treatmentAppointmentId and the fixed
        // isValid reach the map. For example, an id of "42" yields {treatmentAppointmentId=42,
        // isValid=true}.
        return findTreatmentAppointment("", "", treatmentAppointmentId, "", "", "");
    }

    /**
     * 查找见面服务
     *
     * @param patientId              用户id
     * @param consultType            空时查全部 1-免费咨询2-按次收费3-周期收费
     * @param treatmentAppointmentId 见面服务id
     * @param isEnd                  0-待诊 1-诊疗中 2-已结束
     */
    public static Observable<String> findTreatmentAppointment(String patientId, String consultType, String treatmentAppointmentId, String isEnd, String page, String limit) {
        // Each of the six arguments is optional under the null-or-empty rule. Leaving consultType
        // or isEnd blank therefore drops that filter, and the javadoc says a blank consultType
        // queries all types.
        Map<String, String> map = new HashMap<>();
        if (patientId != null && !"".equals(patientId))
            map.put("patientId", patientId);
        if (consultType != null && !"".equals(consultType))
            map.put("consultType", consultType);
        if (treatmentAppointmentId != null && !"".equals(treatmentAppointmentId))
            map.put("treatmentAppointmentId", treatmentAppointmentId);
        if (isEnd != null && !"".equals(isEnd))
            map.put("isEnd", isEnd);
        if (page != null && !"".equals(page))
            map.put("page", page);
        if (limit != null && !"".equals(limit))
            map.put("limit", limit);
        // This key is added on every call, whatever the arguments. Callers of this method
        // therefore cannot ask for records without isValid=true.
        map.put("isValid", "true");//是否有效 true-是
        Md5Helper.encryptionKeyValuePOST(map);
        String url = "http://rehab.example/api/treatmentAppointment/findTreatmentAppointment.action";
        return MoHttp.getInstance().post(url, map).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).map(LogUtils::logMap);
    }

    /**
     * Both keys are sent unconditionally. payType must be one of the order-type strings listed
     * inline, and objectId names the order of that type.
     */
    public static Observable<String> weChatUnifiedOrder(String payType, String objectId) {
        String url = "http://rehab.example/api/pay/weChatUnifiedOrder.action";
        Map<String, String> map = new HashMap<>();
        map.put("payType", payType);//用户端支付订单类型：isConsult-咨询单、isServiceInterest-服务单
        map.put("objectId", objectId);
        Md5Helper.encryptionKeyValuePOST(map);
        return MoHttp.getInstance().post(url, map).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).map(LogUtils::logMap);
    }

    /**
     * Sends the same two keys as weChatUnifiedOrder to a different pay endpoint. It also logs the
     * URL before building the map.
     */
    public static Observable<String> aliPayUnifiedOrder(String payType, String objectId) {
        String url = "http://rehab.example/api/pay/alipayUnifiedOrder.action";
        Log.i("api--", url);
        Map<String, String> map = new HashMap<>();
        map.put("payType", payType);//用户端支付订单类型：isConsult-咨询单、isServiceInterest-服务单
        map.put("objectId", objectId);
        Md5Helper.encryptionKeyValuePOST(map);
        return MoHttp.getInstance().post(url, map).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).map(LogUtils::logMap);
    }

    public static Observable<String> addPatientMsg(String treatmentAppointmentId, String patientId,
                                                   String word, String pics, String voice) {
        String url = "http://rehab.example/api/patientMsg/addPatientMsg.action";
        Map<String, String> map = new HashMap<>();
        // treatmentAppointmentId, patientId and word are always sent. Only the pics and voice
        // attachments are optional.
        map.put("treatmentAppointmentId", treatmentAppointmentId);
        map.put("patientId", patientId);
        map.put("word", word);
        if (pics != null && !"".equals(pics))
            map.put("pics", pics);
        if (voice != null && !"".equals(voice))
            map.put("voice", voice);
        Md5Helper.encryptionKeyValuePOST(map);
        return MoHttp.getInstance().post(url, map).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).map(LogUtils::logMap);
    }

    /**
     * Uses the same "phone" key as sendSMSCode and registerPatient, and sends the code exactly as
     * given.
     */
    public static Observable<String> checkPhoneCode(String phone, String code) {
        String url = "http://rehab.example/api/phone/checkPhoneCode.action";
        Map<String, String> map = new HashMap<>();
        map.put("phone", phone);
        map.put("code", code);
        Md5Helper.encryptionKeyValuePOST(map);
        return MoHttp.getInstance().post(url, map).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).map(LogUtils::logMap);
    }

    /**
     * Takes only the patient id, sent unconditionally. findCouponNum and findCommodityOrderNum
     * below follow the same single-key pattern against their own endpoints.
     */
    public static Observable<String> findCollectDoctorNum(String patientId) {
        String url = "http://rehab.example/api/collectDoctor/findCollectDoctorNum.action";
        Map<String, String> map = new HashMap<>();
        map.put("patientId", patientId);
        Md5Helper.encryptionKeyValuePOST(map);
        return MoHttp.getInstance().post(url, map).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).map(LogUtils::logMap);
    }

    public static Observable<String> findCouponNum(String patientId) {
        String url = "http://rehab.example/api/coupon/findCouponNum.action";
        Map<String, String> map = new HashMap<>();
        map.put("patientId", patientId);
        Md5Helper.encryptionKeyValuePOST(map);
        return MoHttp.getInstance().post(url, map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).map(LogUtils::logMap);
    }

    /**
     * 订单数量查询
     *
     * @param patientId 用户id
     */
    public static Observable<String> findCommodityOrderNum(String patientId) {
        String url = "http://rehab.example/api/commodityOrder/findCommodityOrderNum.action";
        Map<String, String> map = new HashMap<>();
        map.put("patientId", patientId);
        Md5Helper.encryptionKeyValuePOST(map);
        return MoHttp.getInstance().post(url, map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).map(LogUtils::logMap);
    }

    /**
     * The place value is fixed, so every call sends the identical request.
     */
    public static Observable<String> findAdvert() {
        String url = "http://rehab.example/api/advert/findAdvert.action";
        Map<String, String> map = new HashMap<>();
        map.put("place", "1");
        Md5Helper.encryptionKeyValuePOST(map);
        return MoHttp.getInstance().post(url, map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).map(LogUtils::logMap);
    }

    public static Observable<String> findSystemPic() {
        String url = "http://rehab.example/api/systemPic/findSystemPic.action";
        Map<String, String> map = new HashMap<>();
        // A fixed type value, like findAdvert's place, so there are no caller inputs.
        map.put("type", "1");
        Md5Helper.encryptionKeyValuePOST(map);
        return MoHttp.getInstance().post(url, map).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).map(LogUtils::logMap);
    }


    /**
     * 查找处方信息
     *
     * @param patientId              患者id
     * @param drugProposalId         处方id 空时查全部
     * @param treatmentAppointmentId 见面服务id
     */
    public static Observable<String> findDrugProposal(String patientId, String drugProposalId,
                                                      String treatmentAppointmentId, String page, String limit) {
        String url = "http://rehab.example/api/drugProposal/findDrugProposal.action";
        Map<String, String> map = new HashMap<>();
        // patientId is required here and put without a check. The other four arguments are
        // optional filters; the javadoc says a blank drugProposalId queries all prescriptions.
        map.put("patientId", patientId);
        if (drugProposalId != null && !"".equals(drugProposalId))
            map.put("drugProposalId", drugProposalId);
        if (treatmentAppointmentId != null && !"".equals(treatmentAppointmentId))
            map.put("treatmentAppointmentId", treatmentAppointmentId);
        if (page != null && !"".equals(page))
            map.put("page", page);
        if (limit != null && !"".equals(limit))
            map.put("limit", limit);
        Md5Helper.encryptionKeyValuePOST(map);
        return MoHttp.getInstance().post(url, map).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).map(LogUtils::logMap);
    }

    /**
     * The method name says user comments, but the URL targets findConsultEvaluate under
     * treatmentAppointment.
     */
    public static Observable<String> findUserComments(String lastEvaluate, String page, String limit) {
        String url = "http://rehab.example/api/treatmentAppointment/findConsultEvaluate.action";
        Map<String, String> map = new HashMap<>();
        // lastEvaluate is always put, while page and limit follow the null-or-empty rule.
        map.put("lastEvaluate", lastEvaluate);//取最新的几条
        if (page != null && !"".equals(page))
            map.put("page", page);
        if (limit != null && !"".equals(limit))
            map.put("limit", limit);
        Md5Helper.encryptionKeyValuePOST(map);
        return MoHttp.getInstance().post(url, map)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .map(LogUtils::logMap);
    }

    /**
     * 历史咨询
     *
     * @param patientId   空时查全部用户
     * @param consultType 空时查全部 1-免费咨询2-按次收费3-周期收费
     * @param isTake      是否接收 0-否 1-是
     */
    public static Observable<String> findHistoryConsulting(String patientId, String consultType,
                                                           String isTake, String page, String limit) {
        // Reads from the patientMsg controller, the same one addPatientMsg writes to. Per the
        // javadoc, a blank patientId covers all users and a blank consultType covers all types.
        String url = "http://rehab.example/api/patientMsg/findPatientMsg.action";
        Map<String, String> map = new HashMap<>();
        if (patientId != null && !"".equals(patientId))
            map.put("patientId", patientId);
        if (consultType != null && !"".equals(consultType))
            map.put("consultType", consultType);
        if (isTake != null && !"".equals(isTake))
            map.put("isTake", isTake);//是否接收 0-否 1-是
        if (page != null && !"".equals(page))
            map.put("page", page);
        if (limit != null && !"".equals(limit))
            map.put("limit", limit);
        Md5Helper.encryptionKeyValuePOST(map);
        return MoHttp.getInstance().post(url, map)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .map(LogUtils::logMap);
    }

    /**
     * Kept private so callers go through the two wrappers below, which set one id and pass "" for
     * the other. With both blank, no filter key would be sent.
     */
    private static Observable<String> findPatientFamily(String patientFamilyId, String patientId) {
        String url = "http://rehab.example/api/patient/findPatientFamily.action";
        Map<String, String> map = new HashMap<>();
        if (patientFamilyId != null && !"".equals(patientFamilyId))
            map.put("patientFamilyId", patientFamilyId);
        if (patientId != null && !"".equals(patientId))
            map.put("patientId", patientId);
        Md5Helper.encryptionKeyValuePOST(map);
        return MoHttp.getInstance().post(url, map).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).map(LogUtils::logMap);
    }

    public static Observable<String> findPatientFamilyByID(String patientFamilyId) {
        // Passing "" for patientId makes the helper omit that key, so only patientFamilyId is
        // sent.
        return findPatientFamily(patientFamilyId, "");
    }

    public static Observable<String> findPatientFamilyByPatient(String patientId) {
        // The mirror of findPatientFamilyByID: only patientId reaches the map.
        return findPatientFamily("", patientId);
    }


    public static Observable<String> addPatientFamily(String patientId, String userName, String phone, String patientRel) {
        String url = "http://rehab.example/api/patient/addPatientFamily.action";
        Map<String, String> map = new HashMap<>();
        // patientId is always sent. userName, phone and patientRel are each included only when
        // non-empty.
        map.put("patientId", patientId);
        if (userName != null && !"".equals(userName))
            map.put("userName", userName);
        if (phone != null && !"".equals(phone))
            map.put("phone", phone);
        if (patientRel != null && !"".equals(patientRel))
            map.put("patientRel", patientRel);
        Md5Helper.encryptionKeyValuePOST(map);
        return MoHttp.getInstance().post(url, map).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).map(LogUtils::logMap);
    }

    /**
     * The only method that sends no map and skips Md5Helper. It hands the File straight to
     * MoHttp.updateFile, though the same scheduling and logging chain is applied.
     */
    public static Observable<String> updateFile(File file) {
        String url = "http://rehab.example/api/servlet/UploadFileServlet";
        return MoHttp.getInstance().updateFile(url, file).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).map(LogUtils::logMap);
    }

    public static Observable<String> setPatientPassword(String patientId, String password) {
        // Shares the updatePatient URL with setPatientInfo but sends only the id and the new
        // password. Other profile fields are not part of this request.
        String url = "http://rehab.example/api/patient/updatePatient.action";
        Map<String, String> map = new HashMap<>();
        map.put("patientId", patientId);
        map.put("password", password);
        Md5Helper.encryptionKeyValuePOST(map);
        return MoHttp.getInstance().post(url, map).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).map(LogUtils::logMap);
    }

    public static Observable<String> setPatientInfo(String patientId,
                                                    String userName, String password, String icon, String sex, String liveCityCode, String birthDate,
                                                    String idNumber, String email, String contactAddress) {
        String url = "http://rehab.example/api/patient/updatePatient.action";
        Map<String, String> map = new HashMap<>();
        // Only patientId is mandatory. Each profile field is sent only when non-empty, so passing
        // "" for a field leaves it out of the request.
        map.put("patientId", patientId);
        if (userName != null && !"".equals(userName))
            map.put("userName", userName);
        if (password != null && !"".equals(password))
            map.put("password", password);
        if (icon != null && !"".equals(icon))
            map.put("icon", icon);
        if (sex != null && !"".equals(sex))
            map.put("sex", sex);//性别 0-女 1-男
        if (liveCityCode != null && !"".equals(liveCityCode))
            map.put("liveCityCode", liveCityCode);
        if (birthDate != null && !"".equals(birthDate))
            map.put("birthDate", birthDate);
        if (idNumber != null && !"".equals(idNumber))
            map.put("idNumber", idNumber);
        if (email != null && !"".equals(email))
            map.put("email", email);
        if (contactAddress != null && !"".equals(contactAddress))
            map.put("contactAddress", contactAddress);
        Md5Helper.encryptionKeyValuePOST(map);
        return MoHttp.getInstance().post(url, map).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).map(LogUtils::logMap);
    }

    /**
     * All three values are sent unconditionally. The code key carries the SMS verification code
     * that sendSMSCode requests for the same phone.
     */
    public static Observable<String> registerPatient(String phone, String password, String code) {
        String url = "http://rehab.example/api/patient/addPatient.action";
        Map<String, String> map = new HashMap<>();
        map.put("phone", phone);
        map.put("password", password);
        map.put("code", code);//验证码
        Md5Helper.encryptionKeyValuePOST(map);
        return MoHttp.getInstance().post(url, map).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).map(LogUtils::logMap);
    }

    /**
     * Private general lookup. Each wrapper below sets exactly one of the three identifiers and
     * blanks the other two, so each request carries a single filter key.
     */
    private static Observable<String> findPatient(String patientId, String phone, String doctorId) {
        String url = "http://rehab.example/api/patient/findPatient.action";
        Map<String, String> map = new HashMap<>();
        if (patientId != null && !"".equals(patientId)) {
            map.put("patientId", patientId);
        }
        if (phone != null && !"".equals(phone)) {
            map.put("phone", phone);
        }
        if (doctorId != null && !"".equals(doctorId)) {
            map.put("doctorId", doctorId);
        }
        Md5Helper.encryptionKeyValuePOST(map);
        return MoHttp.getInstance().post(url, map).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).map(LogUtils::logMap);
    }

    public static Observable<String> findPatientByID(String patientId) {
        // For example, findPatientByID("7") sends only {patientId=7}.
        return findPatient(patientId, "", "");
    }

    public static Observable<String> findPatientByPhone(String phone) {
        return findPatient("", phone, "");
    }

    public static Observable<String> findPatientByDoctorID(String doctorId) {
        // Looks patients up by doctorId through the same patient endpoint, with phone and
        // patientId left out.
        return findPatient("", "", doctorId);
    }

    /**
     * Sends only the phone number; no code or user id is included.
     */
    public static Observable<String> sendSMSCode(String phone) {
        String url = "http://rehab.example/api/phone/sendCodeMsg.action";
        Map<String, String> map = new HashMap<>();
        map.put("phone", phone);
        Md5Helper.encryptionKeyValuePOST(map);
        return MoHttp.getInstance().post(url, map).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).map(LogUtils::logMap);
    }

    //登录1-用户端 2-医生端
    private static Observable<String> login(String loginType,String phone,String password,String patientPhone) {
        // A single URL serves every login kind. The loginType value, "1" for the user side and "2"
        // for the doctor side per the comment above, is what tells the cases apart.
        String url = "http://rehab.example/api/patient/login.action";
        Map<String, String> map = new HashMap<>();
        map.put("loginType", loginType);
        map.put("phone", phone);
        map.put("password", password);
        // Only familyLogin passes a non-empty patientPhone. userLogin and doctorLogin pass "", so
        // their requests carry just loginType, phone and password.
        if (patientPhone != null && !"".equals(patientPhone)) {
            map.put("patientPhone", patientPhone);//家庭成员的用，普通用户不需要
        }
        Md5Helper.encryptionKeyValuePOST(map);
        return MoHttp.getInstance().post(url, map).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).map(LogUtils::logMap);
    }
    public static Observable<String> userLogin(String phone,String password) {
        // Uses loginType "1" with no patientPhone.
        return login("1",phone,password,"");
    }
    public static Observable<String> doctorLogin(String phone,String password){
        // Uses loginType "2" with the same phone and password keys as the user login.
        return login("2",phone,password,"");
    }
    public static Observable<String> familyLogin(String phone,String password,String patientPhone){
        // Shares loginType "1" with userLogin. The only difference is the added patientPhone key,
        // which is sent when patientPhone is non-empty.
        return login("1",phone,password,patientPhone);
    }
}
