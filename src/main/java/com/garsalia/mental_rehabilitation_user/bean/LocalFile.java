/*
 * Tracks one local attachment, either a picture held as a LocalMedia or a voice recording held as
 * a file path. Alongside it the class keeps a remote url, an int kind (TYPE_*) and an int upload
 * state (STATE_*).
 */
package com.garsalia.mental_rehabilitation_user.bean;

import com.luck.picture.lib.entity.LocalMedia;

public class LocalFile {
    public static final int TYPE_PIC = 0;
    public static final int TYPE_VOICE = 1;

    public static final int STATE_WAIT = 0;
    public static final int STATE_UPLOADING = 1;
    public static final int STATE_COMPLETE = 2;
    public static final int STATE_DEL = 3;
    private LocalMedia media;
    private String url;
    private String voicePath;
    /**
     * A new object starts in STATE_WAIT, and type defaults to 0, which equals TYPE_PIC. The
     * setters accept any int, so values outside 0–3 for state or 0–1 for type are stored
     * unchecked.
     */
    private int state = STATE_WAIT;
    private int type;

    public String getVoicePath() {
        return voicePath;
    }

    public void setVoicePath(String voicePath) {
        this.voicePath = voicePath;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public LocalMedia getMedia() {
        return media;
    }

    public void setMedia(LocalMedia media) {
        this.media = media;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
