/*
 * Collects a patient's profile (avatar, name, gender, birth date, ID number, city, address and
 * email) and submits it to the server. It serves either as a registration step or, when started
 * with the change-mode extra, as an edit of the stored user info. The next button checks the
 * required fields first. It then uploads a newly picked avatar and only afterwards posts the
 * profile with the uploaded path; in change mode with an existing avatar it skips the upload. The
 * city picker's choice is mapped to a region ID by matching names against the app's region list,
 * and that region is kept in a field until submission. The screen also closes itself when a
 * registration-complete event arrives on the event bus, which is why it registers in initData and
 * unregisters in onDestroy.
 */
package com.garsalia.mental_rehabilitation_user.activity;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lljjcoder.Interface.OnCityItemClickListener;
import com.lljjcoder.bean.CityBean;
import com.lljjcoder.bean.DistrictBean;
import com.lljjcoder.bean.ProvinceBean;
import com.lljjcoder.citywheel.CityConfig;
import com.lljjcoder.style.citypickerview.CityPickerView;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.garsalia.mental_rehabilitation_user.App;
import com.garsalia.mental_rehabilitation_user.R;
import com.garsalia.mental_rehabilitation_user.bean.UserInfo;
import com.garsalia.mental_rehabilitation_user.bean.XMLRegion;
import com.garsalia.mental_rehabilitation_user.event.RegisterOKEvent;
import com.garsalia.mental_rehabilitation_user.util.AppUtils;
import com.garsalia.mental_rehabilitation_user.util.FunctionUtil;
import com.garsalia.mental_rehabilitation_user.util.GlideEngine;
import com.garsalia.mental_rehabilitation_user.util.HttpHelper;
import com.garsalia.mental_rehabilitation_user.util.ImageUtils;
import com.garsalia.mental_rehabilitation_user.util.LogUtils;
import com.garsalia.mental_rehabilitation_user.util.SPUtils;
import com.garsalia.mental_rehabilitation_user.util.UserUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import moe.div.mobase.activity.MoBaseActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingPatientInfoActivity extends MoBaseActivity {

    private Toolbar toolbar;
    private ImageView toolbar_back;
    private ImageView picture_iv;
    private EditText username_et;
    private TextView gender_tv;
    private ImageView gender_iv;
    private TextView birthday_tv;
    private ImageView birthday_iv;
    private EditText id_card_et;
    private TextView city_tv;
    private ImageView city_iv;
    private EditText address_et;
    private EditText email_et;
    private CardView next_cv;

    private LocalMedia mCurrentPic;    //当前选择的图片对象

    /**
     * Request code shared by the permission request in selectorPicturePermissions and the check in
     * onRequestPermissionsResult, which opens the gallery when this code comes back.
     */
    private static final int REQUEST_CODE_WRITE = 3276;

    /**
     * Last date chosen in the picker; mMonth is zero-based as in Calendar, so January is 0.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    private DatePickerDialog mDatePickerDialog;
    CityPickerView mPicker = new CityPickerView();
    /**
     * Order matters: index 0 is male and index 1 is female in the gender dialog, matching sex
     * codes 1 and 2 in setUserInfo.
     */
    String[] genderArr = new String[]{"男", "女"};
    /**
     * Set by findRegionId only when a single matching region is found; while it is null,
     * setUserInfo sends an empty region ID.
     */
    private XMLRegion mCurrentRegion;
    private List<XMLRegion> mRegionList;
    /**
     * Server path built in updatePic after a successful upload; it stays null in change mode when
     * no new picture is chosen, and is passed as-is to setPatientInfo.
     */
    private String mUpdateImageUrl; //新上传的图片url
    private String mPicUrl; //修改模式-原来的头像url
    /**
     * Set only in change mode; together with a non-empty mPicUrl, it lets updatePic submit without
     * a new picture.
     */
    private boolean isUpdate = false; //修改模式-已有头像
    /**
     * Read from the TAG_Change_Mode extra; when false, a successful submit moves on to the
     * family-info screen.
     */
    private boolean mChangeMode = false;

    public static final String TAG_Change_Mode = "TAG_Change_Mode";

    /**
     * Only binds views; the listeners that use them are attached later in initEvent.
     */
    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_setting_patient_info);
        toolbar = findViewById(R.id.toolbar);
        toolbar_back = findViewById(R.id.toolbar_back);
        picture_iv = findViewById(R.id.picture_iv);
        username_et = findViewById(R.id.username_et);
        gender_tv = findViewById(R.id.gender_tv);
        gender_iv = findViewById(R.id.gender_iv);
        birthday_tv = findViewById(R.id.birthday_tv);
        birthday_iv = findViewById(R.id.birthday_iv);
        id_card_et = findViewById(R.id.id_card_et);
        city_tv = findViewById(R.id.city_tv);
        city_iv = findViewById(R.id.city_iv);
        address_et = findViewById(R.id.address_et);
        email_et = findViewById(R.id.email_et);
        next_cv = findViewById(R.id.next_cv);
    }

    @Override
    protected void initData() {
        setSupportActionBar(toolbar);
        // Registered here and unregistered in onDestroy; this registration is what lets
        // onRegisterOK close the screen.
        EventBus.getDefault().register(this);
        // Defaults to false, so a launch without the extra is treated as the registration flow.
        mChangeMode = getIntent().getBooleanExtra(TAG_Change_Mode, false);

        if (mChangeMode) {
            // Prefills every field from the stored user info; sex code "1" shows male and any
            // other value shows female. The city text is filled but mCurrentRegion is not, so no
            // region ID is resolved unless the user picks a city again.
            UserInfo info = UserUtils.readUserInfo();
            mPicUrl = FunctionUtil.getFilePath(info.getIcon());
            ImageUtils.loadOvalHeadImageByUrl(this, mPicUrl, picture_iv);
            isUpdate = true;
            String userName = info.getUserName();
            username_et.setText(userName);
            String sex = info.getSex();
            gender_tv.setText("1".equals(sex) ? "男" : "女");
            String birthDate = info.getBirthDate();
            birthday_tv.setText(birthDate);
            String idNumber = info.getIdNumber();
            id_card_et.setText(idNumber);
            String liveCity = info.getLiveCity();
            String liveCityCode = info.getLiveCityCode();
            city_tv.setText(liveCity);
            String contactAddress = info.getContactAddress();
            address_et.setText(contactAddress);
            String email = info.getEmail();
            email_et.setText(email);
        }

        // Runs before the region check below, so the picker is configured even if the activity
        // then finishes.
        initCityDialog();

        // findRegionId needs this list to map a chosen city to an ID; without it the screen
        // finishes at once and the date dialog is never built.
        mRegionList = App.getRegionList();
        if (mRegionList == null) {
            showMoErrorToast("读取省市区的ID集合失败");
            this.finish();
            return;
        }

        // Must run before the birthday icon is tapped, since that listener calls show() on this
        // dialog.
        initDateSelectDialog();
    }

    @Override
    protected void initEvent() {
        toolbar_back.setOnClickListener((view) -> onBackPressed());
        picture_iv.setOnClickListener(this::selectorPicturePermissions);
        gender_iv.setOnClickListener(this::showGenderSelectorDialog);
        birthday_iv.setOnClickListener((view) -> {
            AppUtils.closeSoftInput(this);
            mDatePickerDialog.show();
        });

        city_iv.setOnClickListener((view) -> {
            AppUtils.closeSoftInput(this);
            mPicker.showCityPicker();
        });
        // A selection updates both the displayed text and the region lookup; cancelling leaves
        // both unchanged.
        mPicker.setOnCityItemClickListener(new OnCityItemClickListener() {
            @Override
            public void onSelected(ProvinceBean province, CityBean city, DistrictBean district) {
                // The displayed text joins the three names with single spaces, while the ID lookup
                // uses the separate raw names, not this string.
                String cityStr = province.getName() + " " + city.getName() + " " + district.getName();
                LogUtils.i("mo--", "用户选择了：" + cityStr);
                city_tv.setText(cityStr);
                findRegionId(province.getName(), city.getName(), district.getName());
            }

            @Override
            public void onCancel() {
            }
        });

        // Despite its name, updatePic validates and submits the whole form.
        next_cv.setOnClickListener(this::updatePic);
    }

    /**
     * Checks the required fields in display order and stops with a toast at the first empty one;
     * email is not required. It then uploads a new avatar and chains into setUserInfo, or submits
     * directly in change mode, or refuses when there is no avatar.
     */
    private void updatePic(View view) {
        if ("".equals(username_et.getText().toString().trim())) {
            showMoErrorToast("请设置姓名");
            return;
        }
        if ("".equals(birthday_tv.getText().toString().trim())) {
            showMoErrorToast("请选择出生日期");
            return;
        }
        if ("".equals(id_card_et.getText().toString().trim())) {
            showMoErrorToast("请输入身份证号");
            return;
        }
        if ("".equals(city_tv.getText().toString().trim())) {
            showMoErrorToast("请选择居住城市");
            return;
        }
        String email = email_et.getText().toString().trim();
        if ("".equals(address_et.getText().toString().trim())) {
            showMoErrorToast("请输入联系地址");
            return;
        }
        // Shown before the avatar branch; the empty-URL and no-avatar branches hide it directly,
        // and setUserInfo hides it after its response.
        showProgressDialog();

        //如果选择了图片则提交到服务器
        if (null != mCurrentPic) {
            // Uses the cropped file when the picker cropped the image, the same file that was
            // previewed.
            String path = mCurrentPic.getRealPath();
            if (mCurrentPic.isCut()) {
                path = mCurrentPic.getCutPath();
            }
            HttpHelper.updateFile(new File(path))
                    .map(url -> {
                        // Removes every double quote from the response text, e.g. a quoted
                        // "img/a.jpg" becomes img/a.jpg.
                        url = url.replace("\"", "");
                        return url;
                    })
                    .doOnError((err) -> {
                        FunctionUtil.onError(err, this, "未能成功上传头像");
                    })
                    .doOnNext((url) -> {
                        // An empty response counts as failure; otherwise the returned path is
                        // prefixed and submitted, e.g. img/a.jpg becomes
                        // /SpiritRecovery/img/a.jpg.
                        if ("".equals(url)) {
                            hideProgressDialog();
                            showMoErrorToast("上传头像失败");
                        } else {
                            mUpdateImageUrl = "/SpiritRecovery/" + url;
                            setUserInfo();
                        }
                    })
                    .subscribe(result -> { }, e -> { });
        } else if (isUpdate && !"".equals(mPicUrl)) {
            setUserInfo(); //修改模式且已有头像，可以直接提交
        } else {
            // Registration flow, or change mode without a stored avatar URL: an avatar is
            // mandatory here.
            hideProgressDialog();
            showMoErrorToast("必须设置头像");
        }
    }

    /**
     * 提交用户信息
     */
    private void setUserInfo() {
        // Falls back to the ID saved under User_ID in shared preferences when UserUtils returns an
        // empty ID.
        String id = UserUtils.getId();
        if ("".equals(id)) {
            id = SPUtils.getInstance().getString("User_ID");
        }
        String userName = username_et.getText().toString().trim();
        String sex;
        // Gender is derived from the displayed label: only the exact female label gives code 2,
        // and anything else, including an empty label, gives 1.
        if ("女".equals(gender_tv.getText().toString().trim())) {
            sex = "2";
        } else {
            sex = "1";
        }
        // Stays empty when no region has been resolved.
        String regionId = "";
        if (mCurrentRegion != null) {
            regionId = mCurrentRegion.getRegion_id();
        }
        String birthDate = birthday_tv.getText().toString().trim();
        String idNumber = id_card_et.getText().toString().trim();
        String email = email_et.getText().toString().trim();
        String contactAddress = address_et.getText().toString().trim();
        // The password is sent as null; this screen never sets it.
        String pwd = null;
        // The response is parsed by FunctionUtil.parseHttpResultStr into a string, and an empty or
        // literal "null" string is treated as failure below.
        HttpHelper.setPatientInfo(id, userName, pwd, mUpdateImageUrl, sex, regionId, birthDate, idNumber, email, contactAddress)
                .map(FunctionUtil::parseHttpResultStr)

                .doOnError((err) -> {
                    FunctionUtil.onError(err, this, "提交失败");
                })
                .doAfterNext((str) -> {
                    // doAfterNext runs after the doOnNext handler below returns, so the dialog is
                    // hidden after the toast and any navigation.
                    hideProgressDialog();
                })
                .doOnNext((str) -> {
                    if ("".equals(str) || "null".equals(str)) {
                        showMoErrorToast("提交失败");
                        return;
                    } else {
                        showSucceedToast("提交成功");
                        // The registration flow continues to the family-info screen; in change
                        // mode the activity just closes and returns to the caller.
                        if (!mChangeMode) {
                            Intent intent = new Intent(this, SetPatientFamilyActivity.class);
                            startActivity(intent);
                            finish();
                        }
                        finish();
                    }
                })
                .subscribe(result -> { }, e -> { });

    }

    /**
     * 显示性别选择
     */
    private void showGenderSelectorDialog(View view) {
        AppUtils.closeSoftInput(this);

        // Preselects the current gender so the dialog opens on it; any label other than female
        // selects index 0.
        int selectIndex = 0;
        if ("女".equals(gender_tv.getText().toString())) {
            selectIndex = 1;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请选择性别")
                .setSingleChoiceItems(genderArr, selectIndex, (dialogInterface, i) -> {
                    LogUtils.i("性别选择了：" + i);
                    gender_tv.setText(i == 0 ? "男" : "女");
                    // cancel() closes the dialog right after one pick, so no confirm button is
                    // needed.
                    dialogInterface.cancel();
                })
                .show();

    }

    /**
     * 选择图片需要权限，先申请权限
     */
    private void selectorPicturePermissions(View v) {
        // Both storage-write and camera permissions are needed; if either is missing, both are
        // requested and the gallery is opened from onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, REQUEST_CODE_WRITE);
        } else {
            //如果已经有权限
            selectorPicture();
        }
    }

    /**
     * 选择图片
     */
    private void selectorPicture() {
        //直接选择图片
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .selectionMode(PictureConfig.SINGLE)
                .enableCrop(true)// 是否裁剪
                .cropImageWideHigh(265, 265)
                .withAspectRatio(1, 1)
                .cutOutQuality(80)
                .compress(true)
                .circleDimmedLayer(true)// 是否圆形裁剪
                .scaleEnabled(true)// 裁剪是否可放大缩小图片
                .isDragFrame(true)// 是否可拖动裁剪框
                .hideBottomControls(false)
                .isSingleDirectReturn(true) //单选并且返回
                .loadImageEngine(GlideEngine.createGlideEngine())// 图片加载引擎

                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> result) {
                        // An empty result leaves the previous choice and preview unchanged.
                        if (result.size() == 0) {
                            return;
                        }
                        // Only the first item is used, as selection mode is single; storing it
                        // here is what makes updatePic upload a new avatar instead of reusing
                        // mPicUrl.
                        mCurrentPic = result.get(0);
                        String showTargetPath = mCurrentPic.getRealPath();
                        LogUtils.i("选择了图片：" + mCurrentPic.getRealPath());
                        if (mCurrentPic.isCut()) {
                            showTargetPath = mCurrentPic.getCutPath();
                            LogUtils.i("图片裁剪后：" + mCurrentPic.getCutPath());
                        }
                        // Previews the cropped file when cropping happened, matching the file
                        // updatePic later uploads.
                        ImageUtils.loadOvalHeadImageByFile(SettingPatientInfoActivity.this, showTargetPath, picture_iv);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    /**
     * 初始化日期选择框
     */
    private void initDateSelectDialog() {
        // Seeds the dialog with today's date; in change mode it still opens on today rather than
        // the stored birth date.
        Calendar calendar = Calendar.getInstance();
        mYear = calendar.get(Calendar.YEAR);
        mMonth = calendar.get(Calendar.MONTH);
        mDay = calendar.get(Calendar.DAY_OF_MONTH);
        mDatePickerDialog = new DatePickerDialog(this, R.style.HoloDialog, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                //在这里获取日期，更新控件显示数据
                mYear = year;
                mMonth = month;
                mDay = day;
                // Formats as year-month-day with zero padding for single-digit month and day; the
                // picker's month is zero-based, so 1 is added, e.g. year 1990, month 2, day 5
                // gives 1990-03-05.
                String date = mMonth + 1 < 10 ?
                        mDay < 10 ? new StringBuffer().append(mYear).append("-").append("0").append(mMonth + 1).append("-").append("0").append(mDay).toString() :
                                new StringBuffer().append(mYear).append("-").append("0").append(mMonth + 1).append("-").append(mDay).toString() :
                        mDay < 10 ? new StringBuffer().append(mYear).append("-").append(mMonth + 1).append("-").append("0").append(mDay).toString() :
                                new StringBuffer().append(mYear).append("-").append(mMonth + 1).append("-").append(mDay).toString();
                birthday_tv.setText(date);
            }
        }, mYear, mMonth, mDay);
    }

    /**
     * 初始化城市选择器
     */
    private void initCityDialog() {
        mPicker.init(this);
        // The wheels start on the configured province, city and district and scroll cyclically;
        // the names they show are what findRegionId later matches against the region list.
        CityConfig cityConfig = new CityConfig.Builder()
                .title("选择城市")
                .titleTextSize(18)
                .titleTextColor("#585858")
                .titleBackgroundColor("#E9E9E9")
                .confirTextColor("#585858")
                .confirmText("确认")
                .confirmTextSize(16)
                .cancelTextColor("#585858")
                .cancelText("取消")
                .cancelTextSize(16)
                .setCityWheelType(CityConfig.WheelType.PRO_CITY_DIS)
                .showBackground(true)
                .visibleItemsCount(7)
                .province("广东省")
                .city("佛山市")
                .district("南海区")
                .provinceCyclic(true)
                .cityCyclic(true)
                .districtCyclic(true)
                .drawShadows(false)
                .setLineColor("#03a9f4")
                .setLineHeigh(5)
                .setShowGAT(false)
                .build();
        mPicker.setConfig(cityConfig);
    }

    /**
     * 根据省市区名称查找区域ID
     */
    private void findRegionId(String provinceName, String cityName, String districtName) {
        // Narrows the region list in up to three passes: first by district name, then by whether
        // the parent (or, failing that, the grandparent) is named after the chosen city or
        // province, then by whether the parent is the province. It stops once exactly one region
        // remains and stores it in mCurrentRegion. An empty pass, or several survivors at the end,
        // shows an error toast and leaves mCurrentRegion as it was.
        List<XMLRegion> list0 = new ArrayList<>();
        List<XMLRegion> list1 = new ArrayList<>();
        List<XMLRegion> list2 = new ArrayList<>();
        if (mRegionList == null || mRegionList.size() == 0) {
            showMoErrorToast("获取区域信息错误");
            return;
        }

        //第一步，根据区县名称-找到区县
        for (XMLRegion region : mRegionList) {
            // Exact, case-sensitive name match; a district name shared by several cities yields
            // several candidates here.
            if (region.getRegion_name().equals(districtName)) {
                list0.add(region);
            }
        }
        if (list0.size() == 0) {
            //找不到对应的区域ID
            showMoErrorToast("获取区域ID失败");
            return;
        } else if (list0.size() == 1) {
            mCurrentRegion = list0.get(0);
            Log.i("mo--", "得到区域ID=" + mCurrentRegion.getRegion_id() + " | " + mCurrentRegion.getRegion_name());
            return; //如果是1，说明只有一个，直接得到了结果。
        } else {
            //找到多个，继续对比上级名称是否为市名或省名
            for (XMLRegion region : list0) {
                // The parent is looked up by ID through AppUtils.getParent, and a match on either
                // the city or the province name keeps the candidate.
                String pname = AppUtils.getParent(region.getParent_id()).getRegion_name();
                Log.i("mo--", "对比名称:" + pname + "|" + cityName + "|" + provinceName);
                if (pname.equals(cityName) || pname.equals(provinceName)) {
                    list1.add(region);
                }
            }
        }

        // Reached only when several districts matched and none had a parent with the city or
        // province name, so it tries one level higher instead.
        if (list1.size() == 0) {
            //第二步，如果上级没有匹配到，继续对比上级的上级
            for (XMLRegion region : list0) {
                String pname = AppUtils.getParent(AppUtils.getParent(region.getParent_id()).getParent_id()).getRegion_name();
                if (pname.equals(cityName) || pname.equals(provinceName)) {
                    list1.add(region);
                }
            }
        }

        if (list1.size() == 0) {
            //找不到对应的区域ID
            showMoErrorToast("获取区域ID失败2");
            return;
        } else if (list1.size() == 1) {
            mCurrentRegion = list1.get(0);
            Log.i("mo--", "得到区域ID=" + mCurrentRegion.getRegion_id() + " | " + mCurrentRegion.getRegion_name());
            return;
        } else {
            //找到多个，继续对比上级名称是否为省名
            for (XMLRegion region : list1) {
                XMLRegion parent = AppUtils.getParent(region.getParent_id());
                String pname = parent.getRegion_name();
                if (pname.equals(provinceName)) {
                    list2.add(region);
                }
            }
        }

        if (list2.size() == 0) {
            //找不到对应的区域ID
            showMoErrorToast("获取区域ID失败3");
            return;
        } else if (list2.size() == 1) {
            mCurrentRegion = list2.get(0);
            Log.i("mo--", "得到区域ID=" + mCurrentRegion.getRegion_id() + " | " + mCurrentRegion.getRegion_name());
            return;
        }
        // More than one candidate still matches, so no single region can be chosen.
        showMoErrorToast("获取区域ID失败4");
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Handles only the picture request code; results for any other code are passed to super
        // only.
        switch (requestCode) {
            case REQUEST_CODE_WRITE:
                selectorPicture();
                break;

        }
    }

    /**
     * 注册成功则关闭自己
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRegisterOK(RegisterOKEvent event) {
        // Subscribed on the main thread, so finish() is called on the UI thread whenever a
        // RegisterOKEvent is posted while this screen is registered.
        this.finish();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the subscription made in initData, so the bus no longer delivers events to
        // this destroyed activity.
        EventBus.getDefault().unregister(this);
    }
}
