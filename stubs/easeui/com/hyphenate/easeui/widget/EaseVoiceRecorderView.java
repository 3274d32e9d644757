// Stand-in for the EaseUI chat kit's com.hyphenate.easeui.widget.EaseVoiceRecorderView.
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * Records a voice clip while a "press to speak" button is held: into a new file in the app's cache
 * folder, reported with its whole seconds when the button is released. It shows itself while
 * recording.
 */
public class EaseVoiceRecorderView extends LinearLayout {

    private MediaRecorder recorder;
    private File voiceFile;
    private long startTime;

    public EaseVoiceRecorderView(Context context) {
        this(context, null);
    }

    public EaseVoiceRecorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        TextView hint = new TextView(context);
        hint.setText("正在录音，松开手指结束");
        addView(hint);
    }

    /**
     * Handles the touches of the button that is held to speak; returns whether the touch was
     * consumed.
     */
    public boolean onPressToSpeakBtnTouch(View v, MotionEvent event, EaseVoiceRecorderCallback recorderCallback) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                v.setPressed(true);
                startRecording();
                return true;
            case MotionEvent.ACTION_MOVE:
                return true;
            case MotionEvent.ACTION_UP:
                v.setPressed(false);
                File file = voiceFile;
                int seconds = (int) ((SystemClock.elapsedRealtime() - startTime) / 1000);
                if (stopRecording() && recorderCallback != null) {
                    recorderCallback.onVoiceRecordComplete(file.getAbsolutePath(), seconds);
                }
                return true;
            default:
                v.setPressed(false);
                if (stopRecording()) {
                    voiceFile.delete();
                }
                return false;
        }
    }

    private void startRecording() {
        stopRecording();
        try {
            // The file exists from the start, so the reported path always names a file.
            voiceFile = File.createTempFile("voice_", ".amr", getContext().getCacheDir());
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(voiceFile.getAbsolutePath());
            recorder.prepare();
            recorder.start();
            startTime = SystemClock.elapsedRealtime();
            setVisibility(View.VISIBLE);
        } catch (IOException | RuntimeException e) {
            if (recorder != null) {
                recorder.release();
                recorder = null;
            }
            if (voiceFile != null) {
                voiceFile.delete();
            }
            Toast.makeText(getContext(), "录音失败", Toast.LENGTH_SHORT).show();
        }
    }

    // Ends the recording under way; true when one was under way and its file is complete.
    private boolean stopRecording() {
        if (recorder == null) {
            return false;
        }
        boolean complete = true;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stop() fails when nothing was recorded.
            complete = false;
            voiceFile.delete();
        }
        recorder.release();
        recorder = null;
        setVisibility(View.INVISIBLE);
        return complete;
    }

    public interface EaseVoiceRecorderCallback {

        void onVoiceRecordComplete(String voiceFilePath, int voiceTimeLength);
    }
}
