// Stand-in for the com.luck.picture.lib picture selector (not the original library): a small
// working replacement that hands the pick to the platform, with only the members this app calls.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;

import java.io.File;
import java.io.IOException;

/**
 * The pick's options and forResult. Cropping and compression options are accepted and not
 * applied: the stand-in returns the picked files as they are.
 */
public class PictureSelectionModel {
    private static final String TAG = "PictureSelector";

    private final Activity mActivity;
    private final boolean mCamera;
    private int mSelectionMode = PictureConfig.MULTIPLE;

    PictureSelectionModel(Activity activity, boolean camera) {
        mActivity = activity;
        mCamera = camera;
    }

    /** PictureConfig.SINGLE or PictureConfig.MULTIPLE (the gallery then allows several). */
    public PictureSelectionModel selectionMode(int selectionMode) {
        mSelectionMode = selectionMode;
        return this;
    }

    public PictureSelectionModel enableCrop(boolean enable) {
        return this; // no cropping
    }

    public PictureSelectionModel cropImageWideHigh(int width, int height) {
        return this; // no cropping
    }

    public PictureSelectionModel withAspectRatio(int x, int y) {
        return this; // no cropping
    }

    public PictureSelectionModel cutOutQuality(int quality) {
        return this; // no cropping
    }

    public PictureSelectionModel compress(boolean compress) {
        return this; // no compression
    }

    public PictureSelectionModel compressQuality(int quality) {
        return this; // no compression
    }

    public PictureSelectionModel circleDimmedLayer(boolean circle) {
        return this; // no cropping
    }

    public PictureSelectionModel scaleEnabled(boolean enabled) {
        return this; // no cropping
    }

    public PictureSelectionModel isDragFrame(boolean drag) {
        return this; // no cropping
    }

    public PictureSelectionModel hideBottomControls(boolean hide) {
        return this; // no cropping
    }

    public PictureSelectionModel isSingleDirectReturn(boolean directReturn) {
        return this; // the platform pick always returns at once
    }

    public PictureSelectionModel loadImageEngine(ImageEngine engine) {
        return this; // the platform picker draws its own pictures
    }

    /**
     * Starts the platform pick through a headless fragment added to the activity; the activity
     * result reaches that fragment, which hands the files to the listener.
     */
    public void forResult(OnResultCallbackListener<LocalMedia> listener) {
        FragmentActivity activity = (FragmentActivity) mActivity;
        Intent intent;
        String cameraPath = null;
        if (mCamera) {
            File file;
            try {
                file = newCameraFile(activity);
            } catch (IOException e) {
                Log.i(TAG, "cannot create the camera file: " + e.getMessage());
                listener.onCancel();
                return;
            }
            cameraPath = file.getAbsolutePath();
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, mSelectionMode == PictureConfig.MULTIPLE);
        }
        PictureResultFragment fragment = PictureResultFragment.newInstance(cameraPath, listener);
        activity.getSupportFragmentManager().beginTransaction()
                .add(fragment, PictureResultFragment.TAG)
                .commitNowAllowingStateLoss();
        try {
            fragment.startActivityForResult(intent, PictureResultFragment.REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            Log.i(TAG, "no app for " + intent.getAction());
            fragment.onActivityResult(PictureResultFragment.REQUEST_CODE, Activity.RESULT_CANCELED, null);
        }
    }

    private static File newCameraFile(Activity activity) throws IOException {
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null || !(dir.isDirectory() || dir.mkdirs())) {
            dir = activity.getCacheDir();
        }
        return File.createTempFile("IMG_", ".jpg", dir);
    }
}
