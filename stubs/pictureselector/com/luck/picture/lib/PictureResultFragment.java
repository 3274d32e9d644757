// Stand-in for the com.luck.picture.lib picture selector (not the original library): a small
// working replacement that hands the pick to the platform, with only the members this app calls.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.MimeTypeMap;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Headless fragment that receives the platform pick's result: RESULT_OK gives the picked files
 * (a camera file that stayed empty gives none), anything else onCancel. It removes itself after
 * the result.
 */
public class PictureResultFragment extends Fragment {
    static final String TAG = "PictureSelector";
    static final int REQUEST_CODE = 0x0601;
    private static final String ARG_CAMERA_PATH = "cameraPath";

    private OnResultCallbackListener<LocalMedia> mListener;

    static PictureResultFragment newInstance(String cameraPath, OnResultCallbackListener<LocalMedia> listener) {
        PictureResultFragment fragment = new PictureResultFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CAMERA_PATH, cameraPath);
        fragment.setArguments(args);
        fragment.mListener = listener;
        return fragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CODE) {
            return;
        }
        Context context = requireContext();
        String cameraPath = getArguments() == null ? null : getArguments().getString(ARG_CAMERA_PATH);
        getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        OnResultCallbackListener<LocalMedia> listener = mListener;
        mListener = null;

        List<LocalMedia> result = new ArrayList<>();
        if (cameraPath != null) {
            File file = new File(cameraPath);
            if (resultCode == Activity.RESULT_OK && file.length() > 0) {
                result.add(new LocalMedia(cameraPath));
            } else {
                file.delete();
            }
        } else if (resultCode == Activity.RESULT_OK && data != null) {
            for (Uri uri : pickedUris(data)) {
                String path = readablePath(context, uri);
                if (path != null) {
                    result.add(new LocalMedia(path));
                }
            }
        }
        if (listener == null) {
            return; // the activity was recreated meanwhile: nobody waits for this pick
        }
        if (resultCode == Activity.RESULT_OK) {
            listener.onResult(result);
        } else {
            listener.onCancel();
        }
    }

    private static List<Uri> pickedUris(Intent data) {
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                if (clip.getItemAt(i).getUri() != null) {
                    uris.add(clip.getItemAt(i).getUri());
                }
            }
        }
        if (uris.isEmpty() && data.getData() != null) {
            uris.add(data.getData());
        }
        return uris;
    }

    /** A file:// Uri's own file, a content:// Uri's stream copied into the cache; null if unreadable. */
    private static String readablePath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            File file = new File(uri.getPath());
            return file.canRead() ? file.getAbsolutePath() : null;
        }
        if (!"content".equals(uri.getScheme())) {
            return null;
        }
        String type = null;
        try {
            type = context.getContentResolver().getType(uri);
        } catch (RuntimeException e) {
            // a provider that does not know the type: the copy keeps .jpg
        }
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
        File dir = new File(context.getCacheDir(), "picture_selector");
        File file = null;
        try {
            dir.mkdirs();
            file = File.createTempFile("IMG_", "." + (extension != null ? extension : "jpg"), dir);
            try (InputStream in = context.getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(file)) {
                if (in == null) {
                    throw new IOException("no stream for " + uri);
                }
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            return file.getAbsolutePath();
        } catch (IOException | SecurityException e) {
            Log.i(TAG, "cannot read " + uri + ": " + e.getMessage());
            if (file != null) {
                file.delete();
            }
            return null;
        }
    }
}
