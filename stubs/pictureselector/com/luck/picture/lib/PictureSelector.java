// Stand-in for the com.luck.picture.lib picture selector (not the original library): a small
// working replacement that hands the pick to the platform, with only the members this app calls.
package com.luck.picture.lib;

import android.app.Activity;

/** Entry point: PictureSelector.create(activity).openGallery(..)/openCamera(..)...forResult(..). */
public final class PictureSelector {
    private final Activity mActivity;

    private PictureSelector(Activity activity) {
        mActivity = activity;
    }

    /** activity must be a FragmentActivity: the result comes back through a fragment added to it. */
    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity);
    }

    /** The platform's gallery pick (ACTION_GET_CONTENT) of mimeType (PictureMimeType.ofImage()). */
    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(mActivity, false);
    }

    /** The platform's camera (ACTION_IMAGE_CAPTURE) into a new file. */
    public PictureSelectionModel openCamera(int mimeType) {
        return new PictureSelectionModel(mActivity, true);
    }
}
