/*
 * Collects the server addresses the app uses, each formed by appending a path to one of two root
 * strings. File_Url roots the APK download and the upload servlet; Base_Url roots everything else,
 * with .action paths for API calls and /app/wap jsp paths for web pages. Base_Url is its own
 * literal, not built from File_Url, so moving the server means editing both roots.
 */
package com.garsalia.mental_rehabilitation_user.constant;

/**
 * Every field is a static final String built with + from literals, so each is a constant
 * expression the compiler inlines; classes that read these fields keep the old text until they are
 * themselves recompiled.
 */
public class UrlConstant {
    //资源文件服务器链接
    public static final String File_Url = "http://app-host.example";
    //服务器链接
    public static final String Base_Url = "http://app-host.example/SpiritRecovery";

    //升级APP路径
    public static final String APPDownload = File_Url + "/SpiritRecovery/file/SpiritRecovery1.apk";
    //文件上传链接
    public static final String Update_File = File_Url + "/SpiritRecovery/servlet/UploadFileServlet";

    //检查验证码
    public static final String CheckPhoneCode = Base_Url + "/phone/checkPhoneCode.action";
    //发送验证码
    public static final String SendSMSCode = Base_Url + "/phone/sendCodeMsg.action";
    //查询系统图片
    public static final String FindSystemPic = Base_Url + "/systemPic/findSystemPic.action";
    //查询广告
    public static final String FindAdvert = Base_Url + "/advert/findAdvert.action";
    //查询用药建议
    public static final String FindDrugProposal = Base_Url + "/drugProposal/findDrugProposal.action";
    //查询最新的APP版本
    public static final String FindAppNewestVersion = Base_Url + "/appVersion/findAppNewestVersion.action";

    //患者注册
    public static final String RegisterPatient = Base_Url + "/patient/addPatient.action";
    //登陆
    public static final String Login = Base_Url + "/patient/login.action";
    //查询患者
    public static final String FindPatient = Base_Url + "/patient/findPatient.action";
    //完善患者信息
    public static final String SetPatientInfo = Base_Url + "/patient/updatePatient.action";
    //完善患者家属信息
    public static final String AddPatientFamily = Base_Url + "/patient/addPatientFamily.action";
    //向医生咨询疾病
    public static final String AddPatientMsg = Base_Url + "/patientMsg/addPatientMsg.action";
    //查询患者家属信息
    public static final String FindPatientFamily = Base_Url + "/patient/findPatientFamily.action";
    //查询预约治疗
    public static final String FindTreatmentAppointment = Base_Url + "/treatmentAppointment/findTreatmentAppointment.action";
    //查询咨询评价（待评价订单）
    public static final String FindConsultEvaluate = Base_Url + "/treatmentAppointment/findConsultEvaluate.action";
    //查询医生信息
    public static final String FindDoctor = Base_Url + "/doctor/findDoctor.action";
    //查询我的咨询（找医生——最新的咨)
    public static final String FindConsultOrder = Base_Url + "/consultOrder/findConsultOrder.action";
    //查询历史咨询记录
    public static final String FindHistoryConsulting = Base_Url + "/patientMsg/findPatientMsg.action";

    //查询我收藏的医生(只显示个数)
    public static final String FindCollectDoctorNum = Base_Url + "/collectDoctor/findCollectDoctorNum.action";
    //查询商品订单个数（我的订单）（药房）
    public static final String FindCommodityOrderNum = Base_Url + "/commodityOrder/findCommodityOrderNum.action";
    //查询我的优惠券 显示个数
    public static final String FindCouponNum = Base_Url + "/coupon/findCouponNum.action";
    //处方用药加入购物车
    public static final String TreatmentMedicineAddShoppingCart = Base_Url + "/drugProposal/treatmentMedicineAddShoppingCart.action";

    /**
     * The entries from here down to AliPay_Notify_url are jsp web pages rather than .action
     * endpoints, and none carries a query string except ImageTextType.
     */
    public static final String CommodityList = Base_Url + "/app/wap/patient/shop/commodityList.jsp";//商品列表(热门推荐）
    public static final String Commodity = Base_Url + "/app/wap/patient/shop/commodity.jsp";//商品详情
    public static final String Collect = Base_Url + "/app/wap/patient/my/myCollect.jsp";//我的收藏
    public static final String Coupon = Base_Url + "/app/wap/patient/my/coupon.jsp";//优惠券
    public static final String SearchWeb = Base_Url + "/app/wap/patient/search/search.jsp";//搜索
    public static final String ShopCar = Base_Url + "/app/wap/patient/shop/shoppingCart.jsp";//购物车
    public static final String OrderList = Base_Url + "/app/wap/patient/my/orderList.jsp";//订单列表
    public static final String OnlinePharmacy = Base_Url + "/app/wap/patient/shop/shop.jsp";//网上药房

    public static final String CommonProblemList = Base_Url + "/app/wap/patient/my/commonProblemList.jsp";//常见问题

    public static final String DoctorList = Base_Url + "/app/wap/patient/treatment/doctorList.jsp";//医生列表

    public static final String HealthRecordList = Base_Url + "/app/wap/patient/my/healthRecordList.jsp";//健康档案

    /**
     * These two sit under /app/wap/public and /app/wap/doctor, unlike the patient pages around
     * them.
     */
    public static final String OnlineService = Base_Url + "/app/wap/public/customerService/customerService.jsp";//在线客服
    public static final String DoctorEvaluate = Base_Url + "/app/wap/doctor/evaluate/doctorEvaluate.jsp";//医生评价

    /**
     * The two pay endpoints after this block go back to .action paths, under /pay.
     */
    public static final String ApplyOrder = Base_Url + "/app/wap/patient/shop/applyOrder.jsp";//下单
    /**
     * The query string is fixed at imageTextType=1, so any further parameter must be appended with
     * '&', not '?'.
     */
    public static final String ImageTextType = Base_Url + "/app/wap/public/imageText/imageText.jsp?imageTextType=1";//图文列表
    /**
     * This Alipay result page sits under /app/wap/wappay rather than the patient or public page
     * folders.
     */
    public static final String AliPay_Notify_url = Base_Url + "/app/wap/wappay/notify_url.jsp";//支付宝支付结果

    //支付宝支付
    public static final String AliPayUnifiedOrder = Base_Url + "/pay/alipayUnifiedOrder.action";
    //微信支付
    public static final String WeChatUnifiedOrder = Base_Url + "/pay/weChatUnifiedOrder.action";
}
