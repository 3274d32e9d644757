/*
 * Shared static helpers for reading server response JSON, reporting errors on a MoBaseActivity,
 * building image URLs, running a per-second countdown and launching screens. parseHttpResult fills
 * an HttpResult with default values and replaces them with whatever resultCode, resultMsg and
 * resultData fields the JSON has. parseHttpResultStr builds on it to reduce a response to its data
 * string, and the list fragments map their request Observables through it. Most launchers open
 * WebActivity with a page URL under "TAG_URL" plus ID extras, while the chat and payment launchers
 * open their own activities. No state is kept between calls.
 */
package com.garsalia.mental_rehabilitation_user.util;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.garsalia.mental_rehabilitation_user.activity.ChatActivity;
import com.garsalia.mental_rehabilitation_user.activity.WebActivity;
import com.garsalia.mental_rehabilitation_user.bean.HttpResult;
import com.garsalia.mental_rehabilitation_user.event.LoginInvalidEvent;
import com.garsalia.mental_rehabilitation_user.wxapi.WXPayEntryActivity;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

import moe.div.mobase.activity.MoBaseActivity;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class FunctionUtil
{

    /**
     * Logs the throwable's message under the tag "mo--" with the same fixed prefix for every
     * caller, prints the stack trace, hides the activity's progress dialog and shows s as an error
     * toast.
     */
    public static void onError(Throwable throwable, MoBaseActivity moBaseActivity, String s)
    {
        Log.i("mo--", "查询订单失败：" + throwable.getMessage());
        throwable.printStackTrace();
        moBaseActivity.hideProgressDialog();
        moBaseActivity.showMoErrorToast(s);
    }

    public static void onError(Throwable throwable, MoBaseActivity moBaseActivity)
    {
        // The throwable's own message becomes the toast text.
        onError(throwable, moBaseActivity, throwable.getMessage());
    }

    /**
     * 解析网络请求返回的json
     *
     * @param httpResultDataStr httpResultDataStr
     * @return HttpResult
     */
    public static HttpResult parseHttpResult(String httpResultDataStr)
    {
        // These defaults stay in place for any field the JSON lacks, and for all three fields when
        // the input is not a JSON object. For example, "abc" makes the JSONObject constructor
        // throw; the exception is caught and the result has code "-1" and empty data.
        HttpResult httpResult = new HttpResult();
        httpResult.setResultCode("-1");
        httpResult.setResultMsg("未解析到数据");
        httpResult.setResultData("");
        try
        {
            JSONObject httpResultData = new JSONObject(httpResultDataStr);
            if (httpResultData.has("resultCode"))
            {
                // On Android, getString turns a non-string value into its text, so a numeric
                // resultCode 0 becomes "0" and the "0" check in parseHttpResultStr still matches
                // it.
                httpResult.setResultCode(httpResultData.getString("resultCode"));
            }
            if (httpResultData.has("resultMsg"))
            {
                httpResult.setResultMsg(httpResultData.getString("resultMsg"));
            }
            if (httpResultData.has("resultData"))
            {
                // An object or array under resultData comes back as its JSON text, which is the
                // string that list parsers such as JsonUtil.parseList receive.
                httpResult.setResultData(httpResultData.getString("resultData"));
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        return httpResult;

    }

    /**
     * 解析网络请求返回的json
     *
     * @param httpResultDataStr httpResultDataStr
     * @return ResultData
     */
    public static String parseHttpResultStr(String httpResultDataStr)
    {
        HttpResult httpResult = parseHttpResult(httpResultDataStr);
        String     resultMsg  = httpResult.getResultMsg();
        // The expired-login message is checked before the result code, so the event is posted
        // whatever the code is. Callers get the sentinel "login_invalid" instead of data.
        if ("登录信息过期，请重新登录".equals(resultMsg))
        {
            EventBus.getDefault().post(new LoginInvalidEvent());
            return "login_invalid";
        }

        // Any code other than "0" gives "", including the default "-1" from unparsable input. A
        // failure therefore reaches the caller in the same form as a response with empty
        // resultData.
        if (!("0".equals(httpResult.getResultCode())))
        {
            return "";
        }
        return httpResult.getResultData();
    }

    public static Observable<Long> verification(int time)
    {
        // Emits 0, 1, …, time-1 on the main thread, the first one right away and then one per
        // second, and then completes. For example, time 60 gives 60 ticks, the last about 59
        // seconds after subscribing, and time 0 completes without emitting.
        return Observable
                .interval(0, 1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .take(time);
    }

    public static String getFilePath(String filePath)
    {
        // Null and empty paths both give "".
        if (filePath == null || "".equals(filePath))
        {
            return "";
        } else
        {
            // A path that contains "http" anywhere is treated as an absolute URL and returned
            // unchanged.
            if (filePath.contains("http"))
            {
                return filePath;
            }
            if (filePath.contains("SpiritRecovery"))
            {
                return "http://api-host.example" + filePath;
            } else
            {
                return "http://api-host.example/SpiritRecovery/" + filePath;
            }
        }
    }

    public static void goWebPage(Activity activity, String url)
    {
        // The URL goes under "TAG_URL", the same extra key every WebActivity launcher here uses
        // for the page address.
        activity.startActivity(new Intent(activity, WebActivity.class).putExtra("TAG_URL", url));
    }

    /**
     * 用户协议
     *
     * @param activity activity
     */
    public static void goAgreement(Activity activity)
    {
        // Passes no patient ID, unlike most other WebActivity launchers.
        activity.startActivity(new Intent(activity, WebActivity.class)
                .putExtra("TAG_URL", "http://api-host.example/SpiritRecovery/app/wap/public/imageText/imageText.jsp?imageTextType=1"));
    }

    public static void goSearchWeb(Activity activity, String patientId)
    {
        // Builds the same intent as goSearchQuestions: the same search page with the patient ID
        // under "TAG_PatientID".
        activity.startActivity(new Intent(activity, WebActivity.class)
                .putExtra("TAG_URL", "http://api-host.example/SpiritRecovery/app/wap/patient/search/search.jsp")
                .putExtra("TAG_PatientID", patientId));
    }

    /**
     * 搜索问题
     *
     * @param activity  activity
     * @param patientId 用户ID
     */
    public static void goSearchQuestions(Activity activity, String patientId)
    {
        activity.startActivity(new Intent(activity, WebActivity.class)
                .putExtra("TAG_URL", "http://api-host.example/SpiritRecovery/app/wap/patient/search/search.jsp")
                .putExtra("TAG_PatientID", patientId));
    }

    /**
     * 医生列表
     *
     * @param activity  activity
     * @param patientId 用户ID
     */
    public static void goDoctorList(Activity activity, String patientId)
    {
        activity.startActivity(new Intent(activity, WebActivity.class)
                .putExtra("TAG_URL", "http://api-host.example/SpiritRecovery/app/wap/patient/treatment/doctorList.jsp")
                .putExtra("TAG_PatientID", patientId));
    }

    /**
     * 在线客服
     *
     * @param activity activity
     */
    public static void goOnlineService(Activity activity)
    {
        activity.startActivity(new Intent(activity, WebActivity.class)
                .putExtra("TAG_URL", "http://api-host.example/SpiritRecovery/app/wap/public/customerService/customerService.jsp"));
    }

    /**
     * 在线药房
     *
     * @param activity  activity
     * @param patientId 用户ID
     */
    public static void goOnlinePharmacy(Activity activity, String patientId)
    {
        activity.startActivity(new Intent(activity, WebActivity.class)
                .putExtra("TAG_URL", "http://api-host.example/SpiritRecovery/app/wap/patient/shop/shop.jsp")
                .putExtra("TAG_PatientID", patientId));
    }

    /**
     * 购物车
     *
     * @param activity  activity
     * @param patientId 用户ID
     */
    public static void goShopCar(Activity activity, String patientId)
    {
        activity.startActivity(new Intent(activity, WebActivity.class)
                .putExtra("TAG_URL", "http://api-host.example/SpiritRecovery/app/wap/patient/shop/shoppingCart.jsp")
                .putExtra("TAG_PatientID", patientId));
    }

    /**
     * 生成购物车订单
     *
     * @param activity       activity
     * @param shoppingCartID 购物车ID
     * @param patientId      用户ID
     */
    public static void goApplyOrder(Activity activity, String shoppingCartID, String patientId)
    {
        // The cart ID string goes under the plural key "TAG_ShoppingCartIds" next to the patient
        // ID.
        activity.startActivity(new Intent(activity, WebActivity.class)
                .putExtra("TAG_URL", "http://api-host.example/SpiritRecovery/app/wap/patient/shop/applyOrder.jsp")
                .putExtra("TAG_PatientID", patientId)
                .putExtra("TAG_ShoppingCartIds", shoppingCartID));
    }

    /**
     * 我的订单列表
     *
     * @param activity  activity
     * @param patientId 用户ID
     */
    public static void goOrderList(Activity activity, String patientId)
    {
        activity.startActivity(new Intent(activity, WebActivity.class)
                .putExtra("TAG_URL", "http://api-host.example/SpiritRecovery/app/wap/patient/my/orderList.jsp")
                .putExtra("TAG_PatientID", patientId));
    }

    /**
     * 我的优惠券
     *
     * @param activity  activity
     * @param patientId 用户ID
     */
    public static void goCoupon(Activity activity, String patientId)
    {
        activity.startActivity(new Intent(activity, WebActivity.class)
                .putExtra("TAG_URL", "http://api-host.example/SpiritRecovery/app/wap/patient/my/coupon.jsp")
                .putExtra("TAG_PatientID", patientId));
    }

    /**
     * 我的收藏
     *
     * @param activity  activity
     * @param patientId 用户ID
     */
    public static void goCollect(Activity activity, String patientId)
    {
        activity.startActivity(new Intent(activity, WebActivity.class)
                .putExtra("TAG_URL", "http://api-host.example/SpiritRecovery/app/wap/patient/my/myCollect.jsp")
                .putExtra("TAG_PatientID", patientId));
    }

    /**
     * 病历纪录
     *
     * @param activity  activity
     * @param patientId 用户ID
     */
    public static void goHealthRecordList(Activity activity, String patientId)
    {
        activity.startActivity(new Intent(activity, WebActivity.class)
                .putExtra("TAG_URL", "http://api-host.example/SpiritRecovery/app/wap/patient/my/healthRecordList.jsp")
                .putExtra("TAG_PatientID", patientId));
    }

    /**
     * 常见问题列表
     *
     * @param activity  activity
     * @param patientId 用户ID
     */
    public static void goCommonProblemList(Activity activity, String patientId)
    {
        activity.startActivity(new Intent(activity, WebActivity.class)
                .putExtra("TAG_URL", "http://api-host.example/SpiritRecovery/app/wap/patient/my/commonProblemList.jsp")
                .putExtra("TAG_PatientID", patientId));
    }

    /**
     * 医生评价
     *
     * @param activity                  activity
     * @param patientId                 用户ID
     * @param doctorId                  医生ID
     * @param treatmentAppointmentId 诊疗订单ID
     */
    public static void goDoctorEvaluate(Activity activity, String patientId, String doctorId, String treatmentAppointmentId)
    {
        // Adds three ID extras, for patient, doctor and appointment, each under its own "TAG_"
        // key.
        activity.startActivity(new Intent(activity, WebActivity.class)
                .putExtra("TAG_URL", "http://api-host.example/SpiritRecovery/app/wap/doctor/evaluate/doctorEvaluate.jsp")
                .putExtra("TAG_PatientID", patientId)
                .putExtra("TAG_DoctorId", doctorId)
                .putExtra("TAG_TreatmentAppointmentId", treatmentAppointmentId)
        );
    }

    /**
     * 商品详情
     *
     * @param activity  activity
     * @param patientId 用户ID
     * @param commodityId  商品ID
     */
    public static void goCommodity(Activity activity, String patientId, String commodityId)
    {
        // The commodity ID goes under "TAG_CommodityId".
        activity.startActivity(new Intent(activity, WebActivity.class)
                .putExtra("TAG_URL", "http://api-host.example/SpiritRecovery/app/wap/patient/shop/commodity.jsp")
                .putExtra("TAG_PatientID", patientId)
                .putExtra("TAG_CommodityId", commodityId)
        );
    }

    /**
     * 商品列表
     *
     * @param activity             activity
     * @param patientId            用户ID
     * @param commodityTypeId  商品类别ID
     */
    public static void goCommodityList(Activity activity, String patientId, String commodityTypeId)
    {
        // The category ID goes under "TAG_CommodityTypeId".
        activity.startActivity(new Intent(activity, WebActivity.class)
                .putExtra("TAG_URL", "http://api-host.example/SpiritRecovery/app/wap/patient/shop/commodityList.jsp")
                .putExtra("TAG_PatientID", patientId)
                .putExtra("TAG_CommodityTypeId", commodityTypeId)
        );
    }

    /**
     * 聊天窗口
     *
     * @param activity             activity
     * @param doctorID        医生ID
     * @param appointID 预约ID
     */
    public static void goChatActivity(Activity activity, String doctorID, String appointID)
    {
        // ChatActivity takes its extras under the keys "userId" and "TreatmentAppointment_ID"
        // rather than the "TAG_" keys the web pages use, and the doctor ID goes in as "userId".
        activity.startActivity(new Intent(activity, ChatActivity.class)
                .putExtra("userId", doctorID)
                .putExtra("TreatmentAppointment_ID", appointID));
    }

    /**
     * 微信支付
     *
     * @param activity activity
     * @param payType  支付类型
     * @param objectId 支付对象ID
     */
    public static void goWXPay(Activity activity, String payType, String objectId)
    {
        // WeChat and Alipay both start WXPayEntryActivity and differ only in the "Tag_PayMode"
        // value and the request code, 2765 here. The calling activity's onActivityResult can tell
        // the two apart by that code.
        activity.startActivityForResult(new Intent(activity, WXPayEntryActivity.class)
                .putExtra("Tag_PayType", payType)
                .putExtra("Tag_ObjectId", objectId)
                .putExtra("Tag_PayMode", "WeChatPay"), 2765);
    }

    /**
     * 支付宝支付
     *
     * @param activity activity
     * @param payType  支付类型
     * @param objectId 支付对象ID
     */
    public static void goAliPay(Activity activity, String payType, String objectId)
    {
        // Same intent as goWXPay except the mode "AliPay" and request code 2764.
        activity.startActivityForResult(new Intent(activity, WXPayEntryActivity.class)
                .putExtra("Tag_PayType", payType)
                .putExtra("Tag_ObjectId", objectId)
                .putExtra("Tag_PayMode", "AliPay"), 2764);
    }

}
