package com.beltevan.meipobang.util;

import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * 播放语音消息，同一时间只放一条
 */
public class MediaManager {
    /**
     * One player is shared by every call, so a new sound stops the one playing.
     */
    private static MediaPlayer mMediaPlayer;

    public static void playSound(String path, MediaPlayer.OnCompletionListener onCompletionListener) {
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
        } else {
            // reset() returns the reused player to its idle state, which setDataSource requires.
            mMediaPlayer.reset();
        }
        try {
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setOnCompletionListener(onCompletionListener);
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Playback starts only after the asynchronous prepare completes.
                    mp.start();
                }
            });
            mMediaPlayer.setDataSource(path);
            mMediaPlayer.prepareAsync();
        } catch (IOException e) {
            // On IOException nothing plays and the completion listener is never called.
            e.printStackTrace();
        }
    }
}
