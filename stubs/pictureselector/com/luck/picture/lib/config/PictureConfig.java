// Stand-in for the com.luck.picture.lib picture selector (not the original library): a small
// working replacement that hands the pick to the platform, with only the members this app calls.
package com.luck.picture.lib.config;

/** Selection modes for PictureSelectionModel.selectionMode. */
public final class PictureConfig {
    /** One picture. */
    public static final int SINGLE = 1;
    /** Several pictures at once. */
    public static final int MULTIPLE = 2;

    private PictureConfig() {
    }
}
