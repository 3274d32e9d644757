// Stand-in for the com.luck.picture.lib picture selector (not the original library): a small
// working replacement that hands the pick to the platform, with only the members this app calls.
package com.luck.picture.lib.entity;

/**
 * A picked picture: a readable file. The stand-in neither crops nor compresses, so isCut and
 * isCompressed are false and there is no cut or compressed path.
 */
public class LocalMedia {
    private final String path;

    public LocalMedia(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public String getRealPath() {
        return path;
    }

    public boolean isCut() {
        return false;
    }

    public String getCutPath() {
        return null;
    }

    public boolean isCompressed() {
        return false;
    }

    public String getCompressPath() {
        return null;
    }
}
