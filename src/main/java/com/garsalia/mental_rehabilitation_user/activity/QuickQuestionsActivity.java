/*
 * Lets a patient write a text description, attach pictures from the camera or gallery and a voice
 * recording, and submit them for a treatment appointment. Every picked or recorded file becomes a
 * LocalFile in a bounded queue. A one-second timer on the main thread takes at most one file per
 * tick and hands it to handleUploadInterval, which moves it into uploadingFileList, uploads it and
 * puts it back in the queue on failure. Removing a file sets its state to deleted, and the upload
 * callbacks, the delayed retries and next() all check for that state. next() submits only when
 * every tracked upload is complete, then sends a chat text message to the doctor and finishes with
 * RESULT_OK.
 */
package com.garsalia.mental_rehabilitation_user.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.widget.EaseVoiceRecorderView;
import com.hyphenate.easeui.widget.chatrow.EaseChatRowVoicePlayer;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.garsalia.mental_rehabilitation_user.App;
import com.garsalia.mental_rehabilitation_user.R;
import com.garsalia.mental_rehabilitation_user.bean.LocalFile;
import com.garsalia.mental_rehabilitation_user.bean.UserInfo;
import com.garsalia.mental_rehabilitation_user.emchat.util.EMUserInfoDAO;
import com.garsalia.mental_rehabilitation_user.util.AppUtils;
import com.garsalia.mental_rehabilitation_user.util.FunctionUtil;
import com.garsalia.mental_rehabilitation_user.util.GlideEngine;
import com.garsalia.mental_rehabilitation_user.util.HttpHelper;
import com.garsalia.mental_rehabilitation_user.util.ImageUtils;
import com.garsalia.mental_rehabilitation_user.util.JsonUtil;
import com.garsalia.mental_rehabilitation_user.util.LogUtils;
import com.garsalia.mental_rehabilitation_user.util.SPUtils;
import com.garsalia.mental_rehabilitation_user.util.StringUtil;
import com.garsalia.mental_rehabilitation_user.util.UIUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

import moe.div.mobase.activity.MoBaseActivity;

/**
 * initData and initEvent use the view fields that initView binds, so initView must run before
 * both.
 */
public class QuickQuestionsActivity extends MoBaseActivity {

    /**
     * Intent extra keys read in initData. The appointment id goes into the submission and the
     * result intent, and the doctor id is both the doctor lookup key and the chat recipient.
     */
    public static final String TAG_TreatmentAppointmentId = "TAG_TreatmentAppointmentId";
    public static final String TAG_DoctorId = "TAG_DoctorId";
    private String mDoctorId;

    private String mTreatmentAppointmentId;
    /**
     * Read from SPUtils under "User_ID". It is sent as the patient id in addPatientMsg and is also
     * the recipient of the local message built only for playback.
     */
    private String mUserID;
    /**
     * Files waiting to upload, including failed files put back for another try. Its capacity is
     * 100, so offer returns false and the file is not queued once 100 are waiting.
     */
    private ArrayBlockingQueue<LocalFile> uploadFileQueue = new ArrayBlockingQueue<>(100);
    /**
     * Handle of the one-second polling timer, disposed in onDestroy.
     */
    private Disposable mDisposable;
    /**
     * Files taken off the queue whose upload is running or done. next() reads its URLs to build
     * the submission, and close or delete actions remove entries from it.
     */
    private List<LocalFile> uploadingFileList = new ArrayList<>();

    // Toolbar
    private Toolbar toolbar;
    private ImageView toolbar_back;
    private TextView toolbar_next;
    // 内容
    private EditText desc_et;
    private LinearLayout pic_ll;
    private ImageView add_pic_iv;
    // 录音
    private LinearLayout voice_ll;
    private TextView voice_time_tv;
    private ImageView voice_del_iv;
    private EaseVoiceRecorderView voice_recorder;
    // 工具栏
    private LinearLayout input_tool_ll;
    private ImageView keyboard_iv;
    private ImageView voice_iv;
    private ImageView pic_iv;
    // 照片面板
    private LinearLayout pic_panel_ll;
    private ImageView add_camera_iv;
    private ImageView add_album_tv;
    // 录音面板
    private LinearLayout voice_panel_ll;
    private TextView voice_tv;


    /**
     * Distinct request codes that onRequestPermissionsResult uses to tell which action asked for
     * permission.
     */
    private static final int REQUEST_CODE_WRITE = 0x0ccc;
    private static final int REQUEST_CODE_WRITE_Camera = 0x0ccd;
    private static final int REQUEST_CODE_RECORD_AUDIO = 0x0cce;
    /**
     * Path and length in seconds of the latest recording, used by playVoice and the duration
     * label. The delete button clears them.
     */
    private String mVoiceFilePath;
    private int mVoiceTimeLength;
    /**
     * Latest recording's LocalFile, kept so the delete button can mark it deleted wherever it
     * currently sits, in the queue or mid-upload.
     */
    private LocalFile mCurrentVoiceFile;


    @Override
    protected void initView(Bundle savedInstanceState) {
        // Binds each view field once. The listeners in initEvent and the upload code assume these
        // are non-null.
        setContentView(R.layout.activity_quick_question);

        toolbar = findViewById(R.id.toolbar);
        toolbar_back = findViewById(R.id.toolbar_back);
        toolbar_next = findViewById(R.id.toolbar_next);
        desc_et = findViewById(R.id.desc_et);
        pic_ll = findViewById(R.id.pic_ll);
        add_pic_iv = findViewById(R.id.add_pic_iv);
        voice_ll = findViewById(R.id.voice_ll);
        voice_time_tv = findViewById(R.id.voice_time_tv);
        voice_del_iv = findViewById(R.id.voice_del_iv);
        voice_recorder = findViewById(R.id.voice_recorder);
        input_tool_ll = findViewById(R.id.input_tool_ll);
        keyboard_iv = findViewById(R.id.keyboard_iv);
        voice_iv = findViewById(R.id.voice_iv);
        pic_iv = findViewById(R.id.pic_iv);
        pic_panel_ll = findViewById(R.id.pic_panel_ll);
        add_camera_iv = findViewById(R.id.add_camera_iv);
        add_album_tv = findViewById(R.id.add_album_tv);
        voice_panel_ll = findViewById(R.id.voice_panel_ll);
        voice_tv = findViewById(R.id.voice_tv);
    }

    @Override
    protected void initData() {
        // Toolbar
        setSupportActionBar(toolbar);


        mTreatmentAppointmentId = getIntent().getStringExtra(TAG_TreatmentAppointmentId);
        mDoctorId = getIntent().getStringExtra(TAG_DoctorId);

        mUserID = SPUtils.getInstance().getString("User_ID");

        // Asks for microphone permission up front, so recording can work by the time the voice
        // panel is opened.
        selectorVoicePermissions();

        // 处理上传任务
        mDisposable = Observable.interval(0, 1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .doOnError(Throwable::printStackTrace)
                .doOnNext((tick) -> {

                    // The timer fires at time zero and then every second on the main thread. Each
                    // tick takes one file, so three pictures picked together start uploading about
                    // 0, 1 and 2 seconds later. poll returns null when the queue is empty, and
                    // that tick does nothing.
                    LocalFile localFile = uploadFileQueue.poll();
                    if (localFile == null) {
                        return;
                    }

                    // From here the file leaves the queue and handleUploadInterval decides whether
                    // to track it or drop it.
                    handleUploadInterval(localFile);
                })
                .subscribe();

        // Runs after the timer starts, and neither depends on the other.
        loadDoctorInfo();

    }

    /**
     * Looks up the doctor by mDoctorId, parses the response into a UserInfo list and stores the
     * first entry's name and icon path under the doctor id through EMUserInfoDAO. Errors show a
     * toast through FunctionUtil.onError and are then swallowed by the empty subscriber.
     */
    private void loadDoctorInfo() {
        HttpHelper.findDoctor(mDoctorId ,"")
                .map(FunctionUtil::parseHttpResultStr)
                .map(str -> JsonUtil.parseList(str, UserInfo.class))
                .doOnError(eroor -> FunctionUtil.onError(eroor, this, "查询医生信息失败"))
                .doOnNext(userInfoList -> {
                    // An empty result saves nothing, which leaves any previously stored entry
                    // untouched.
                    if (userInfoList.size() <= 0) {
                        return;
                    }

                    UserInfo userInfo = userInfoList.get(0);

                    EMUserInfoDAO dao = new EMUserInfoDAO(App.getContext());

                    // The icon path goes through FunctionUtil.getFilePath before it is stored.
                    dao.save(mDoctorId, userInfo.getUserName(), FunctionUtil.getFilePath(userInfo.getIcon()));

                })
                .subscribe(result -> { }, e -> { });
    }

    @Override
    protected void initEvent() {
        // Returning false lets the EditText still handle the touch (focus, cursor) while both
        // panels are hidden.
        desc_et.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                pic_panel_ll.setVisibility(View.GONE);
                voice_panel_ll.setVisibility(View.GONE);
                return false;
            }
        });
        // Toolbar
        toolbar_back.setOnClickListener((view) -> onBackPressed());
        toolbar_next.setOnClickListener((view) -> next(view));

        // 内容
        add_pic_iv.setOnClickListener((view) -> selectorPicturePermissions(view));

        // 工具栏
        keyboard_iv.setOnClickListener((view) -> {
            // The three toolbar buttons each show one input surface, the keyboard, the voice panel
            // or the picture panel, and hide the other two.
            AppUtils.showSoftInput(this, desc_et);
            pic_panel_ll.setVisibility(View.GONE);
            voice_panel_ll.setVisibility(View.GONE);
        });
        voice_iv.setOnClickListener((view) -> {
            AppUtils.closeSoftInput(this);
            pic_panel_ll.setVisibility(View.GONE);
            voice_panel_ll.setVisibility(View.VISIBLE);
        });
        pic_iv.setOnClickListener((view) -> {
            AppUtils.closeSoftInput(this);
            pic_panel_ll.setVisibility(View.VISIBLE);
            voice_panel_ll.setVisibility(View.GONE);
        });

        // 照片面板
        add_camera_iv.setOnClickListener((view) -> selectorCameraPermissions(view));
        add_album_tv.setOnClickListener((view) -> selectorPicturePermissions(view));

        // 录音面板
        voice_tv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The recorder view handles the press-to-talk gesture. Its return value is passed
                // back, so the touch stream keeps reaching it until release.
                boolean result = voice_recorder.onPressToSpeakBtnTouch(v, event, new EaseVoiceRecorderView.EaseVoiceRecorderCallback() {

                    @Override
                    public void onVoiceRecordComplete(String voiceFilePath, int voiceTimeLength) {


                        // A finished recording becomes a voice LocalFile in the waiting state. It
                        // is queued right away, so its upload starts on a later tick.
                        LocalFile localFile = new LocalFile();
                        // 类型 1：语音，状态 0：待上传
                        localFile.setType(LocalFile.TYPE_VOICE);
                        localFile.setVoicePath(voiceFilePath);
                        localFile.setState(LocalFile.STATE_WAIT);
                        mCurrentVoiceFile = localFile;

                        // If the queue already holds 100 files, offer returns false and this
                        // recording is not queued.
                        uploadFileQueue.offer(localFile);

                        voice_ll.setVisibility(View.VISIBLE);
                        StringUtil.safeSetText(voice_time_tv, String.format("%s秒", voiceTimeLength));
                        LogUtils.i("voiceFilePath = " + voiceFilePath);

                        // Kept apart from the LocalFile because playVoice needs the local path and
                        // length, not the uploaded URL.
                        mVoiceFilePath = voiceFilePath;
                        mVoiceTimeLength = voiceTimeLength;

                        AppUtils.closeSoftInput(QuickQuestionsActivity.this);
                        pic_panel_ll.setVisibility(View.GONE);
                        voice_panel_ll.setVisibility(View.GONE);
                    }
                });
                return result;
            }
        });
        voice_del_iv.setOnClickListener((view) -> {
            // Marking the file deleted covers every place it can be: a queued copy is skipped by
            // handleUploadInterval and ignored by next(), and a running upload's callbacks return
            // without updating it.
            if (mCurrentVoiceFile != null) {
                // 停止上传
                mCurrentVoiceFile.setState(LocalFile.STATE_DEL);
                uploadingFileList.remove(mCurrentVoiceFile);
            }
            // INVISIBLE rather than GONE keeps the row's space in the layout.
            voice_ll.setVisibility(View.INVISIBLE);
            StringUtil.safeSetText(voice_time_tv, "");
            mVoiceFilePath = null;
            mVoiceTimeLength = 0;
        });
        // Tapping the voice row plays the recording from its local path.
        voice_ll.setOnClickListener((view) -> playVoice(view));
    }

    /**
     * Submits the appointment message. It needs a non-empty description, no file still waiting in
     * the queue, and every tracked upload finished.
     */
    private void next(View view) {
        // Only an exact empty string is rejected, so a description of spaces passes.
        String description = desc_et.getText().toString();
        if ("".equals(description)) {
            showMoErrorToast("请输入文字描述");
            return;
        }

        // 如果有文件没上传完成那就提示
        for (LocalFile item : uploadFileQueue) {
            // Any queued file not marked deleted blocks submission. That includes failed files put
            // back for a retry.
            if (item.getState() != LocalFile.STATE_DEL) {
                showMoErrorToast("有文件未上传完成，请稍后再提交");
                return;
            }
        }
        if (uploadingFileList.size() != 0) {
            // Submission waits until every tracked file is in state 2. Failed files wait in the
            // queue again, which the loop above checks; removed ones were taken out.
            for (LocalFile item : uploadingFileList) {
                if (item.getState() != LocalFile.STATE_COMPLETE) {
                    showMoErrorToast("有文件未上传完成，请稍后再提交");
                    return;
                }
            }
        }


        String pictures = "";
        String voice_url = "";
        // Pictures become one string with each URL followed by ";". Only one voice URL is sent,
        // and if several voice entries are tracked the last one in the list wins.
        if (uploadingFileList.size() != 0) {
            StringBuilder builder = new StringBuilder();
            for (LocalFile item : uploadingFileList) {
                if (item.getType() == LocalFile.TYPE_VOICE) {
                    voice_url = item.getUrl();


                    Log.i("mo--", "添加音频文件：" + voice_url);
                } else {
                    // For example, two uploaded pictures give
                    // "/SpiritRecovery/a.jpg;/SpiritRecovery/b.jpg;" with a trailing separator.
                    builder.append(item.getUrl() + ";");
                }
            }
            pictures = builder.toString();
        }
        LogUtils.i("图片字符串：" + pictures);

        showProgressDialog();
        // The progress dialog is hidden after each response, and errors show a "submission failed"
        // toast through FunctionUtil.onError.
        HttpHelper.addPatientMsg(mTreatmentAppointmentId, mUserID, description, pictures, voice_url)
                .map(FunctionUtil::parseHttpResultStr)
                .doOnError(error -> FunctionUtil.onError(error, this, "提交失败"))
                .doAfterNext((str) -> hideProgressDialog())
                .doOnNext((result) -> {
                    // A body of "" or "null" counts as failure. The user stays on the screen and
                    // can submit again.
                    if ("".equals(result) || "null".equals(result)) {
                        hideProgressDialog();
                        showMoErrorToast("提交失败");
                    } else {
                        // Tells the doctor over chat, tagging the message with the appointment id
                        // so the receiver can link it to the appointment.
                        EMMessage message = EMMessage.createTxtSendMessage(description, mDoctorId);
                        message.setAttribute("treatmentAppointmentId", mTreatmentAppointmentId);
                        EMClient.getInstance().chatManager().sendMessage(message);
                        hideProgressDialog();
                        showSucceedToast("成功提交");

                        Intent intent = new Intent();
                        intent.putExtra("treatmentAppointmentId", mTreatmentAppointmentId);
                        intent.putExtra("doctorId", mDoctorId);
                        // The caller gets the appointment and doctor ids back with RESULT_OK.
                        setResult(RESULT_OK, intent);

                        finish();
                    }

                })
                .subscribe(result -> { }, e -> { });
    }


    /**
     * Starts the upload of one polled file. Voice and picture files share the same flow: track the
     * file in uploadingFileList, upload it, store "/SpiritRecovery/" plus the response as its URL
     * and mark it complete. On an error or empty response the file leaves the list and goes back
     * to the queue. A voice file is re-queued at once; a picture is re-queued after one second, so
     * its failed row stays visible. Every callback first checks for the deleted state and gives up
     * if the user removed the file meanwhile.
     */
    private void handleUploadInterval(LocalFile localFile) {

        if (localFile == null) {
            return;
        }

        // The user removed the file while it was queued, so it is dropped here and never uploaded.
        if (localFile.getState() == LocalFile.STATE_DEL) {
            // 已经被移除了，不处理
            return;
        }

        if (localFile.getType() == LocalFile.TYPE_VOICE) {
            // While the upload runs, this entry's state is not complete, which keeps next() from
            // submitting.
            uploadingFileList.add(localFile);

            String path = localFile.getVoicePath();

            // 第一步上传
            HttpHelper.updateFile(new File(path))
                    .map(str -> str.replace("\"", ""))
                    .doOnError(error -> {
                        // Put back at once, so the next tick after the error retries it.
                        if (localFile.getState() == LocalFile.STATE_DEL) {
                            return;
                        }
                        error.printStackTrace();
                        localFile.setState(LocalFile.STATE_WAIT);
                        uploadingFileList.remove(localFile);
                        uploadFileQueue.offer(localFile);
                    })
                    .doOnNext((result) -> {
                        // Quotes are stripped before this check, so a response of just "\"\"" also
                        // counts as failure.
                        if ("".equals(result)) {
                            if (localFile.getState() == LocalFile.STATE_DEL) {
                                return;
                            }
                            // 上传失败，重新放入队列
                            localFile.setState(LocalFile.STATE_WAIT);
                            uploadingFileList.remove(localFile);
                            uploadFileQueue.offer(localFile);
                        } else {
                            if (localFile.getState() == LocalFile.STATE_DEL) {
                                return;
                            }
                            localFile.setState(LocalFile.STATE_COMPLETE);
                            // For example, a response of "\"abc.amr\"" is stripped to abc.amr and
                            // stored as "/SpiritRecovery/abc.amr".
                            localFile.setUrl("/SpiritRecovery/" + result);

                            localFile.setType(LocalFile.TYPE_VOICE);


                            LogUtils.i("成功上传文件：" + result);
                        }
                    })
                    .subscribe(result -> { }, e -> { });
        } else {
            // 获取页面
            ViewHolder holder = getViewHolder(localFile);
            // The row and progress bar are created before the upload, so a picture appears on
            // screen only once the timer reaches it.
            uploadingFileList.add(localFile);
            // 显示进度条
            holder.progress_bar.setVisibility(View.VISIBLE);
            // Set before the request, so next() keeps refusing until the state becomes complete.
            localFile.setState(LocalFile.STATE_UPLOADING);
            String picturePath = localFile.getMedia().getPath();
            // A compressed copy, when the picker made one, is uploaded instead of the original.
            if (localFile.getMedia().isCompressed()) {
                picturePath = localFile.getMedia().getCompressPath();
            }

            // 第一步上传
            HttpHelper.updateFile(new File(picturePath))
                    .map(str -> str.replace("\"", ""))
                    .doOnError(error -> {
                        if (localFile.getState() == LocalFile.STATE_DEL) {
                            return;
                        }
                        // After one second the file goes back to the queue and its row is removed.
                        // The next poll builds a fresh row for it, so each file shows at most one
                        // row at a time.
                        UIUtils.getHandler().postDelayed(() -> {
                            // 过一秒再删除，可以等用户看到失败的状态
                            // 失败了，移除掉
                            if (localFile.getState() == LocalFile.STATE_DEL) return;
                            uploadingFileList.remove(localFile);
                            uploadFileQueue.offer(localFile);
                            localFile.setState(LocalFile.STATE_WAIT);
                            pic_ll.removeView(holder.itemView);
                        }, 1000);
                        error.printStackTrace();
                    })
                    .doOnNext((result) -> {
                        if ("".equals(result)) {
                            if (localFile.getState() == LocalFile.STATE_DEL) {
                                return;
                            }
                            UIUtils.getHandler().postDelayed(() -> {
                                // 过一秒再删除，可以等用户看到失败的状态
                                // 上传失败，重新放入队列
                                if (localFile.getState() == LocalFile.STATE_DEL) return;
                                uploadingFileList.remove(localFile);
                                uploadFileQueue.offer(localFile);
                                localFile.setState(LocalFile.STATE_WAIT);
                                pic_ll.removeView(holder.itemView);
                            }, 1000);

                        } else {
                            if (localFile.getState() == LocalFile.STATE_DEL) {
                                return;
                            }
                            // Same URL format as voice files, for example "/SpiritRecovery/p1.jpg"
                            // from a response "\"p1.jpg\"".
                            localFile.setUrl("/SpiritRecovery/" + result);
                            holder.progress_bar.setVisibility(View.GONE);

                            FunctionUtil.getFilePath(localFile.getUrl());

                            // Set last, after the URL, so next() never sees a complete picture
                            // without a URL.
                            localFile.setState(LocalFile.STATE_COMPLETE);

                            LogUtils.i("成功上传文件：" + result);
                        }
                    })
                    .subscribe(result -> { }, e -> { });
        }

    }

    /**
     * Plays the latest recording through the chat library's player, restores the duration label
     * when playback ends and shows a playing label meanwhile.
     */
    private void playVoice(View v) {
        // A voice message is built only to feed the player; it is never sent.
        EMMessage emMessage = EMMessage.createVoiceSendMessage(mVoiceFilePath, mVoiceTimeLength, mUserID);

        EaseChatRowVoicePlayer instance = EaseChatRowVoicePlayer.getInstance(this);
        // Playback is stopped first only when the player's current id equals this message's id.
        if (instance.isPlaying()) {
            if (emMessage.getMsgId().equals(instance.getCurrentPlayingId())) {
                instance.stop();
            }
        }

        voice_time_tv.setText("播放中...");

        instance.play(emMessage, (emMessage1) -> {
            StringUtil.safeSetText(voice_time_tv, String.format("%s秒", mVoiceTimeLength));
        });
    }

    /**
     * 选择录制语音权限
     */
    private void selectorVoicePermissions() {
        // Only requests the permission; the outcome is merely logged in
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) !=
                PackageManager.PERMISSION_GRANTED) {
            //没有此权限，申请
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO},
                    REQUEST_CODE_RECORD_AUDIO);
        } else {
            //已有权限，直接使用
            LogUtils.i("得到录制音频权限");
        }
    }

    /**
     * 选择照相权限
     */
    private void selectorCameraPermissions(View view) {
        // The permission request is shown when storage or camera permission is missing; otherwise
        // the camera opens directly.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) !=
                PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA},
                    REQUEST_CODE_WRITE_Camera);
        } else {
            selectorCamera();
        }

    }

    /**
     * 选择相册权限
     */
    private void selectorPicturePermissions(View view) {
        // Checks both storage and camera permission even for the gallery, and requests both under
        // REQUEST_CODE_WRITE so the gallery opens when the dialog returns.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) !=
                PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA},
                    REQUEST_CODE_WRITE);
        } else {
            selectorPicture();
        }

    }

    /**
     * 打开照相机
     */
    private void selectorCamera() {
        // Opens the camera for a photo. Each returned item is queued as a picture in the waiting
        // state, and the timer uploads it later.
        PictureSelector.create(this)
                .openCamera(PictureMimeType.ofImage())
                .loadImageEngine(GlideEngine.createGlideEngine())
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> result) {
                        // An empty result adds nothing. Cancelling calls onCancel, which does
                        // nothing.
                        if (result.size() == 0) {
                            return;
                        }
                        LogUtils.i("拍照" + result.get(0).getPath());


                        // Every captured item is queued, although only the first one's path is
                        // logged.
                        for (LocalMedia item : result) {
                            LocalFile localFile = new LocalFile();
                            // 类型 0：图片
                            localFile.setType(LocalFile.TYPE_PIC);
                            localFile.setMedia(item);
                            localFile.setState(LocalFile.STATE_WAIT);
                            uploadFileQueue.offer(localFile);
                        }

                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    /**
     * 打开相册
     */
    private void selectorPicture() {
        /**
         * 多图选择
         */
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .selectionMode(PictureConfig.MULTIPLE)
                .cutOutQuality(80)
                .compress(true)//是否压缩图片
                .compressQuality(90)
                .loadImageEngine(GlideEngine.createGlideEngine())
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    // The gallery allows several images with compression on, so the upload and
                    // preview code pick up the compressed path for these.
                    @Override
                    public void onResult(List<LocalMedia> result) {
                        if (result.size() == 0) {
                            return;
                        }

                        LogUtils.i("相册" + result.size());

                        // Files are queued in the order the picker returns them and are uploaded
                        // one per second in that order.
                        for (LocalMedia item : result) {
                            LocalFile localFile = new LocalFile();
                            localFile.setType(LocalFile.TYPE_PIC);
                            localFile.setMedia(item);
                            localFile.setState(LocalFile.STATE_WAIT);
                            uploadFileQueue.offer(localFile);
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });

    }

    /**
     * 展示图片列表
     */
    private void showPicListView() {
        // 清空之前的View
        pic_ll.removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(this);
        for (LocalFile localFile : uploadingFileList) {
            if (localFile.getType() == LocalFile.TYPE_VOICE) {
                continue;
            }
            LocalMedia localMedia = localFile.getMedia();
            View itemView = inflater.inflate(R.layout.item_pic_selector, pic_ll, false);
            ImageView picIv = itemView.findViewById(R.id.pic);
            ImageView closeIv = itemView.findViewById(R.id.close);


            // 加载图片
            String picturePath = localMedia.getPath();
            if (localMedia.isCompressed()) {
                picturePath = localMedia.getCompressPath();
            }

            ImageUtils.load(this, new File(picturePath), picIv);
            closeIv.setOnClickListener((view) -> {
                // 从图片列表里面移除
                localFile.setState(LocalFile.STATE_DEL);
                uploadingFileList.remove(localFile);
                pic_ll.removeView(itemView);
            });
            pic_ll.addView(itemView);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Picks the action by request code. It opens the matching picker once the permission
        // dialog returns, without reading grantResults.
        switch (requestCode) {
            case REQUEST_CODE_WRITE:
                selectorPicture();
                break;
            case REQUEST_CODE_WRITE_Camera:
                selectorCamera();
                break;
            case REQUEST_CODE_RECORD_AUDIO:
                LogUtils.i("得到录制音频权限");
                break;
            default:
                break;
        }

    }

    @Override
    protected void onDestroy() {
        // Stops the polling timer, so no further queued file is started after the screen is
        // destroyed.
        super.onDestroy();
        if (mDisposable != null) {
            mDisposable.dispose();
        }
    }

    /**
     * Binds the image, close button and progress bar of one upload row.
     */
    public static class ViewHolder {
        public View itemView;
        public ImageView pic, close;
        public ProgressBar progress_bar;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
            pic = itemView.findViewById(R.id.pic);
            close = itemView.findViewById(R.id.close);
            progress_bar = itemView.findViewById(R.id.progress_bar);
        }
    }

    /**
     * Builds and adds the row for a picture that is starting to upload and returns its holder, so
     * the upload callbacks can hide the progress bar or remove the row.
     */
    private ViewHolder getViewHolder(LocalFile localFile) {
        LocalMedia localMedia = localFile.getMedia();
        LayoutInflater inflater = LayoutInflater.from(this);

        // Inflated with pic_ll as parent for layout params but not attached, since addView at the
        // end attaches it.
        View itemView = inflater.inflate(R.layout.item_upload_layout, pic_ll, false);

        ViewHolder holder = new ViewHolder(itemView);

        // 加载图片
        String picturePath = localMedia.getPath();
        if (localMedia.isCompressed()) {
            picturePath = localMedia.getCompressPath();
        }

        ImageUtils.load(this, new File(picturePath), holder.pic);

        holder.close.setOnClickListener((view) -> {
            // Removal needs a confirmation dialog. Confirming marks the file deleted, stops
            // tracking it and removes the row; cancelling leaves everything as it was.
            showTwiceConfirmDialog("提示", "确认要移除这个图片吗", (dialog, which) -> {
                // 从图片列表里面移除
                localFile.setState(LocalFile.STATE_DEL);
                uploadingFileList.remove(localFile);
                pic_ll.removeView(itemView);
            }, (dialog, which) -> {
                //do nothing
            });

        });

        // The row is added at the end of pic_ll, so pictures appear in upload start order.
        pic_ll.addView(itemView);
        return holder;
    }


}
