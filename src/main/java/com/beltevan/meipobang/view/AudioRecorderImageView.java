package com.beltevan.meipobang.view;

import android.content.Context;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;

/**
 * 按住录音，松开结束，把时长(秒)和文件路径交给监听
 */
public class AudioRecorderImageView extends ImageView {
    private MediaRecorder mRecorder;
    private String mFilePath;
    private long mStartTime;
    /**
     * Called only when the stop succeeds; without a listener the recording is kept in the file but
     * reported to no one.
     */
    private AudioRecorderFinishListener mListener;

    public interface AudioRecorderFinishListener {
        void onFinish(float seconds, String filePath);
    }

    public AudioRecorderImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnAudioRecorderFinishListener(AudioRecorderFinishListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                start();
                break;
            case MotionEvent.ACTION_UP:
            // CANCEL also ends the recording, so it stops even when a parent takes over the touch.
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                finish();
                break;
        }
        // Returning true keeps the UP and CANCEL events coming after DOWN.
        return true;
    }

    private void start() {
        // A new file in the cache dir is named by the current time in milliseconds.
        mFilePath = new File(getContext().getCacheDir(), System.currentTimeMillis() + ".amr").getPath();
        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        mRecorder.setOutputFile(mFilePath);
        try {
            mRecorder.prepare();
            mRecorder.start();
            // The start time is set only after start succeeds.
            mStartTime = System.currentTimeMillis();
        } catch (IOException e) {
            e.printStackTrace();
            mRecorder.release();
            // With the recorder null, the coming finish returns without calling the listener.
            mRecorder = null;
        }
    }

    private void finish() {
        if (mRecorder == null) return;
        // Measured from start to release, e.g. 1500ms gives 1.5 seconds.
        float seconds = (System.currentTimeMillis() - mStartTime) / 1000f;
        try {
            // stop() throws RuntimeException when nothing was recorded; then the listener is not
            // called.
            mRecorder.stop();
        } catch (RuntimeException e) {
            // 时间太短，没有录到内容
            mRecorder.release();
            mRecorder = null;
            return;
        }
        mRecorder.release();
        mRecorder = null;
        if (mListener != null) {
            mListener.onFinish(seconds, mFilePath);
        }
    }
}
