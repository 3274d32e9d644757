/*
 * Collects one or two patient family contacts, submits each through HttpHelper.addPatientFamily,
 * and moves on to MainActivity on success. MoBaseActivity drives the hooks: initView binds the
 * views, initData installs the toolbar, and initEvent wires the next button to next(). next() uses
 * the second group of fields to decide whether one or two submissions are made. A single
 * submission is handled directly, while two are merged and judged together through the shared
 * count field once both finish. On success the activity finishes and posts a RegisterOKEvent on
 * the default EventBus.
 */
package com.garsalia.mental_rehabilitation_user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.garsalia.mental_rehabilitation_user.R;
import com.garsalia.mental_rehabilitation_user.event.RegisterOKEvent;
import com.garsalia.mental_rehabilitation_user.util.FunctionUtil;
import com.garsalia.mental_rehabilitation_user.util.HttpHelper;
import com.garsalia.mental_rehabilitation_user.util.SPUtils;
import com.garsalia.mental_rehabilitation_user.util.UserUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import moe.div.mobase.activity.MoBaseActivity;

import org.greenrobot.eventbus.EventBus;

public class SetPatientFamilyActivity extends MoBaseActivity {

    private Toolbar toolbar;
    private ImageView toolbar_back;
    private EditText name_first_et;
    private EditText phone_first_et;
    private EditText relationship_first_et;
    private EditText name_second_et;
    private EditText phone_second_et;
    private EditText relationship_second_et;
    private CardView next_cv;

    /**
     * Number of submissions not yet accepted for the current tap. next() resets it, and in the
     * two-person path each accepted result decrements it, so it reaches 0 only when both are
     * accepted.
     */
    private int count = 0;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_set_patient_family);

        toolbar = findViewById(R.id.toolbar);
        toolbar_back = findViewById(R.id.toolbar_back);
        name_first_et = findViewById(R.id.name_first_et);
        phone_first_et = findViewById(R.id.phone_first_et);
        relationship_first_et = findViewById(R.id.relationship_first_et);
        name_second_et = findViewById(R.id.name_second_et);
        phone_second_et = findViewById(R.id.phone_second_et);
        relationship_second_et = findViewById(R.id.relationship_second_et);
        next_cv = findViewById(R.id.next_cv);
    }

    @Override
    protected void initData() {
        setSupportActionBar(toolbar);
    }

    @Override
    protected void initEvent() {

        toolbar_back.setOnClickListener(v -> onBackPressed());

        next_cv.setOnClickListener(this::next);
    }

    private void next(View v){

        count = 0;

        // If the id from UserUtils is an empty string, the value saved under "User_ID" in SPUtils
        // is used instead.
        String userId = UserUtils.getId();

        if ("".equals(userId)){
            userId = SPUtils.getInstance().getString("User_ID");
        }

        String name_first = name_first_et.getText().toString().trim();
        String phone_first = phone_first_et.getText().toString().trim();
        String relationship_first = relationship_first_et.getText().toString().trim();
        String name_second = name_second_et.getText().toString().trim();
        String phone_second = phone_second_et.getText().toString().trim();
        String relationship_second = relationship_second_et.getText().toString().trim();

        // The first contact is always submitted, even when its fields are empty, so count starts
        // at 1.
        count++;

        // Any non-empty second field adds a second submission; for example, entering only the
        // second phone gives count 2 and takes the merged branch.
        if (!"".equals(name_second) || !"".equals(phone_second) || !"".equals(relationship_second)){
            count++;
        }

        showProgressDialog();

        if (count == 1){
            HttpHelper.addPatientFamily(userId, name_first, phone_first, relationship_first)
                    .map(FunctionUtil::parseHttpResultStr)
                    .doOnError(e -> FunctionUtil.onError(e, this, "提交失败"))
                    .doAfterNext(result -> hideProgressDialog())
                    .doOnNext(result -> {
                        // The parsed response text picks the outcome: the two named codes and an
                        // empty string show an error toast and keep the screen open, and any other
                        // value counts as success.
                        switch (result){
                            case "hasRegist":
                                showMoErrorToast("第一位患者家属已经注册过了，无需重复添加");
                                break;
                            case "registEasemobError":
                                showMoErrorToast("第一位患者家属注册环信失败");
                                break;
                            case "":
                                showMoErrorToast("第一位患者家属注册失败");
                                break;
                            // On success MainActivity is started, this screen is finished and
                            // RegisterOKEvent is posted.
                            default:
                                showSucceedToast("设置成功");
                                startActivity(new Intent(this, MainActivity.class));
                                finish();
                                EventBus.getDefault().post(new RegisterOKEvent());
                                break;
                        }
                    })
                    .subscribe(result -> { }, e -> { });
        }else {

            // Copied into a local that is never reassigned, because userId is reassigned above and
            // the anonymous classes below can only capture effectively final locals.
            String familyUserId = userId;
            // Tags passed to mapAddResult so the merged stream can tell which contact each result
            // belongs to.
            String one = "one";
            String two = "two";

            // Each wrapper emits one tagged result per response and then completes. On an HTTP or
            // parse error it completes without emitting, so the merged stream still completes and
            // count is not decremented for that contact.
            Observable<String> first = Observable.create(new ObservableOnSubscribe<String>() {
                @Override
                public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                    HttpHelper.addPatientFamily(familyUserId, name_first, phone_first, relationship_first)
                            .map(FunctionUtil::parseHttpResultStr)
                            .doOnError(e -> emitter.onComplete())
                            .doOnNext(result -> {
                                emitter.onNext(mapAddResult(result, one));
                                emitter.onComplete();
                            })
                            .subscribe(result -> { }, e -> { });
                }
            });

            Observable<String> second = Observable.create(new ObservableOnSubscribe<String>() {
                @Override
                public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                    HttpHelper.addPatientFamily(familyUserId, name_second, phone_second, relationship_second)
                            .map(FunctionUtil::parseHttpResultStr)
                            .doOnError(e -> emitter.onComplete())
                            .doOnNext(result -> {
                                emitter.onNext(mapAddResult(result, two));
                                emitter.onComplete();
                            })
                            .subscribe(result -> { }, e -> { });
                }
            });

            // merge completes only after both wrappers complete. subscribeOn moves the
            // subscriptions to the io scheduler, and observeOn delivers results to the main
            // thread, where the toasts and UI calls run.
            Observable.merge(first, second)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnError(e -> FunctionUtil.onError(e, this, "提交失败"))
                    .doOnNext(result -> {
                        Log.i("mo--", "收到结果："+result);
                        // Only the _ok and _hasRegist results decrement count, so an
                        // already-registered contact still counts as accepted; _registEasemobError
                        // and _error results leave count unchanged.
                        switch (result){
                            case "one_ok":
                            case "two_ok":
                                count--;
                                break;
                            case "one_hasRegist":
                                showMoErrorToast("第一位家属已经注册");
                                count--;
                                break;
                            case "two_hasRegist":
                                showMoErrorToast("第二位家属已经注册");
                                count--;
                                break;
                            case "one_registEasemobError":
                                showMoErrorToast("第一位家属注册环信失败");
                                break;
                            case "two_registEasemobError":
                                showMoErrorToast("第二位家属注册环信失败");
                                break;
                            case "one_error":
                            case "two_error":
                                showMoErrorToast("失败");
                                break;
                        }
                    })
                    .doOnComplete(() -> {
                        hideProgressDialog();
                        // With count 2, the results one_ok and two_hasRegist bring it to 0 and the
                        // user moves on; one_ok with two_error leaves 1, and a failure toast is
                        // shown instead.
                        if (count <= 0){
                            showSucceedToast("设置成功");
                            startActivity(new Intent(this, MainActivity.class));
                            finish();
                            EventBus.getDefault().post(new RegisterOKEvent());
                        }else {
                            showMoErrorToast("提交失败");
                        }
                    })
                    .subscribe();

        }
    }

    /**
     * Turns a parsed response into a tag-prefixed code. For example, with who "two", "hasRegist"
     * gives "two_hasRegist", an empty string gives "two_error", and any other text gives "two_ok".
     */
    private String mapAddResult(String result, String who){
        if ("hasRegist".equals(result)){
            return who+"_hasRegist";
        }else if ("registEasemobError".equals(result)){
            return who+"_registEasemobError";
        }else if ("".equals(result)){
            return who+"_error";
        }else {
            return who+"_ok";
        }
    }

}
