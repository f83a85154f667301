/*
 * Measures microphone loudness and reports it to the platform layer as decibel callbacks. Start
 * and stop requests are posted to a dedicated HandlerThread. A start launches a separate capture
 * thread that, while holding mLock, builds a fresh AudioRecord, records, and reports the level of
 * each buffer it reads. A stop takes mLock between reads, stops and releases the recorder and
 * nulls mAudioRecord, which ends the capture loop. isPause only blocks new captures from starting.
 */
package com.tortatix.wulin.module;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.tortatix.wulin.module.core.ModuleBase;
import com.wm.shh.wl.PlatformHelper;

import java.util.HashMap;

import org.json.JSONObject;

public class AudioRecordModule extends ModuleBase {
    private final static String TAG = "WULIN_" + AudioRecordModule.class.getSimpleName();

    private final static int MSG_START = 0;
    private final static int MSG_STOP = 1;
    private final static int MSG_ERROR = 2;
    private final static int MSG_CANCEL = 3;
    private final static int MSG_INIT = 4;
    private final static int MSG_START_DECIBEL_DETECT = 5;
    private final static int MSG_STOP_DECIBEL_DETECT = 6;
    final static int SAMPLE_RATE_IN_HZ = 8000;
    /**
     * Minimum buffer size in bytes for 8 kHz 16-bit PCM, computed once when the class loads; it
     * also serves as the short array length and the read count.
     */
    final static int BUFFER_SIZE = AudioRecord.getMinBufferSize(SAMPLE_RATE_IN_HZ, AudioFormat.CHANNEL_IN_DEFAULT, AudioFormat.ENCODING_PCM_16BIT);

    private HandlerThread mWorker = null;
    private CallbackHandler mHandler = null;

    /**
     * Shared by the handler thread, the capture thread and callers of isInDecibelDetecting; null
     * means no recorder exists.
     */
    AudioRecord mAudioRecord = null;

    private Object mLock = new Object();
    private boolean isPause = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If onCreate runs again, the earlier worker is quit before a new one replaces it.
        if (mWorker != null) {
            mWorker.quitSafely();
            mWorker = null;
        }

        mWorker = new HandlerThread(TAG);
        mWorker.start();

        mHandler = new CallbackHandler(mWorker.getLooper());

        mHandler.sendEmptyMessage(MSG_INIT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        mWorker.quitSafely();
        mWorker = null;

        // Called directly rather than posted, since the worker looper has been told to quit.
        msg_stop_decibel_detect();
    }

    @Override
    public void onResume() {
        super.onResume();

        isPause = false;
    }

    @Override
    public void onPause() {
        super.onPause();

        isPause = true;
    }

    /**
     * Releases any earlier recorder, then builds a new one; on a failed initialization it leaves
     * mAudioRecord null and returns false. Runs only on the capture thread under mLock.
     */
    private boolean msg_init() throws Exception {
        if (mAudioRecord != null) {
            mAudioRecord.stop();
            mAudioRecord.release();
            mAudioRecord = null;
        }

        mAudioRecord = new AudioRecord(
                MediaRecorder.AudioSource.MIC,
                SAMPLE_RATE_IN_HZ,
                AudioFormat.CHANNEL_IN_DEFAULT,
                AudioFormat.ENCODING_PCM_16BIT,
                BUFFER_SIZE);

        if (mAudioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            Log.e(TAG, "audio record init failed");
            mAudioRecord.release();
            mAudioRecord = null;
            return false;
        }

        return true;
    }

    ////////////interface////////////

    public void StartDecibelDetect(JSONObject paramJsonObj) {
        // The JSON argument is not read; these capitalized overloads only forward.
        startDecibelDetect();
    }
    public void startDecibelDetect() {
        mHandler.sendEmptyMessage(MSG_START_DECIBEL_DETECT);
    }

    public void StopDecibelDetect(JSONObject paramJsonObj) {
        stopDecibelDetect();
    }
    public void stopDecibelDetect() {
        mHandler.sendEmptyMessage(MSG_STOP_DECIBEL_DETECT);
    }

    public boolean IsInDecibelDetecting(JSONObject paramJsonObj) {
        return isInDecibelDetecting();
    }
    public boolean isInDecibelDetecting() {
        // Reads the field once, so a concurrent stop that nulls it cannot cause a null dereference
        // between the check and the call.
        AudioRecord audioRecord = mAudioRecord;
        if (audioRecord == null) {
            return false;
        }
        return audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING;
    }

    private class CallbackHandler extends Handler {

        CallbackHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Exceptions are logged rather than rethrown, so the worker thread keeps processing
            // later messages.
            try {
                switch (msg.what) {
                    case MSG_START_DECIBEL_DETECT:
                        msg_start_decibel_detect();
                        break;
                    case MSG_STOP_DECIBEL_DETECT:
                        msg_stop_decibel_detect();
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                Log.e(TAG, e.toString(), e);
            }
        }
    }

    private void msg_start_decibel_detect() {
        Log.e(TAG, "msg_start_decibel_detect isrunnig = " + isInDecibelDetecting());
        // Skips spawning a thread when a capture is already recording.
        if (isInDecibelDetecting()) {
            return;
        }

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (mLock) {
                    try {
                        // Checked again under mLock: a capture thread started just before this one is
                        // recording by now.
                        if (isInDecibelDetecting() || isPause || !msg_init()) {
                            return;
                        }

                        mAudioRecord.startRecording();

                        short[] buffer = new short[BUFFER_SIZE];
                        // Ends once msg_stop_decibel_detect stops and nulls the recorder, making
                        // the state no longer RECORDING, or when a read returns an error code.
                        while (isInDecibelDetecting()) {
                            int readSize = mAudioRecord.read(buffer, 0, BUFFER_SIZE);
                            // A negative result is an error code; the loop ends, but the recorder
                            // stays held until a stop releases it.
                            if (readSize < 0) {
                                break;
                            }
                            if (readSize == 0) {
                                continue;
                            }

                            long sumOfSquares = 0;
                            for (int i = 0; i < readSize; i++) {
                                // Each square is at most 32768 squared, 1073741824, which fits in
                                // an int; the long sum keeps a full buffer from overflowing.
                                sumOfSquares += buffer[i] * buffer[i];
                            }

                            // Mean square in decibels: if every sample is 100, the mean square is
                            // 10000 and volume is 40; an all-zero buffer gives negative infinity.
                            final double volume = 10.0 * Math.log10((double)sumOfSquares / (double)readSize);
                            PlatformHelper.getInstance().OnCallbackFromPlatform("audiorecorder.OnReceiveMicDecibel", new HashMap<String, Object>() {{
                                put("db", volume);
                            }});
                            // waiting releases mLock so a stop request can get in between reads
                            try {
                                // Nothing calls notify on mLock in this class, so each pass pauses
                                // the full 33 ms, capping reports near 30 per second.
                                mLock.wait(33);
                            } catch (InterruptedException e) {
                                Log.e(TAG, e.toString(), e);
                            }
                        }
                    } catch (Exception e) {
                        Log.e(TAG, e.toString(), e);
                    }
                }
            }
        });
        thread.start();
    }

    private void msg_stop_decibel_detect() {
        // A recorder that never started recording is released too.
        if (mAudioRecord == null) {
            return;
        }

        // If a capture thread is running, taking mLock means it is in its wait rather than
        // mid-read when the recorder is stopped; on waking it sees null and leaves the loop.
        synchronized (mLock) {
            try {
                mAudioRecord.stop();
                mAudioRecord.release();
                mAudioRecord = null;
            } catch (Exception e) {
                // If stop or release throws, the later steps are skipped and mAudioRecord is left
                // non-null.
                Log.e(TAG, e.toString(), e);
            }
        }
    }
}
