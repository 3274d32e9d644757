// Stand-in for the EaseUI chat kit's com.hyphenate.easeui.widget.chatrow.EaseChatRowVoicePlayer.
package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.media.MediaPlayer;

import com.hyphenate.chat.EMMessage;

import java.io.IOException;

/**
 * Plays one voice message at a time with MediaPlayer. A file that cannot be played ends at once as
 * completed.
 */
public class EaseChatRowVoicePlayer {

    private static EaseChatRowVoicePlayer instance;

    private MediaPlayer mediaPlayer;
    private String playingId;

    private EaseChatRowVoicePlayer() {
    }

    public static synchronized EaseChatRowVoicePlayer getInstance(Context context) {
        if (instance == null) {
            instance = new EaseChatRowVoicePlayer();
        }
        return instance;
    }

    public boolean isPlaying() {
        return playingId != null;
    }

    /**
     * The message id of the clip being played, or null.
     */
    public String getCurrentPlayingId() {
        return playingId;
    }

    public void play(EMMessage message, MediaPlayer.OnCompletionListener listener) {
        stop();
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(message.getVoicePath());
            player.prepare();
        } catch (IOException | RuntimeException e) {
            player.release();
            if (listener != null) {
                listener.onCompletion(player);
            }
            return;
        }
        player.setOnCompletionListener(mp -> {
            stop();
            if (listener != null) {
                listener.onCompletion(mp);
            }
        });
        mediaPlayer = player;
        playingId = message.getMsgId();
        player.start();
    }

    public void stop() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException ignored) {
                // already stopped
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        playingId = null;
    }
}
