/*
 * Abstract base for live players that adds two-way talk and live-status callbacks to
 * CommonPlayerImpl. startTalk, on the worker, creates an AudioRecord and a native talk session;
 * mMediaRecordRunnable then reads PCM about every 10 ms and sends it through PlatformAPI. stopTalk
 * raises mStopRecord after 200 ms, and the capture loop itself winds the recorder and native talk
 * down. Native player events registered in initPlayer are posted to mUIHandler, so
 * OnPlayingListener always runs on the main thread.
 */
package com.lorsavex.sdk.api;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.lorsavex.sdk.util.CLog;

abstract class CommonLivePlayerImpl extends CommonPlayerImpl implements ICommonLivePlayer {

    /**
     * Called only from mUIHandler, that is, on the main thread.
     */
    OnPlayingListener mOnLivingListener;

    /**
     * Used both for the AudioRecord and for the native talk session, so the two always agree.
     */
    protected int mSampleRateInHz = 16000;

    /**
     * Read size and audio array length in bytes, never below 2048.
     */
    int mBufSize;

    /**
     * Result of the last read; whether it is above zero decides how a stop proceeds.
     */
    int mReadSize = 0;


    protected long mStartTime; // 开始播放的时间戳
    /**
     * Set in onPrepared from elapsedRealtime; onLiving reports mPreparedTime - mStartTime, so
     * mStartTime must come from the same clock.
     */
    protected long mPreparedTime;

    byte[] mAudioData;

    /**
     * Set by mStopTalkRunnable and read by the capture loop; both run as WorkThreadScanner tasks.
     */
    boolean mStopRecord;


    public CommonLivePlayerImpl(Context context) {
        super(context);
    }


    Runnable mMediaRecordRunnable = new Runnable() {
        @Override
        public void run() {

            // 发送空数据代表对讲结束
            if (mStopRecord) {

                // A stop takes passes. While the last read had data, the recorder is only stopped
                // and the loop keeps going. Once a read yields zero or less, that empty buffer is
                // sent, and the next pass releases the recorder and ends native talk.
                if (mRecord != null && mRecord.getState() == AudioRecord.STATE_INITIALIZED
                        && mReadSize > 0) {

                    mRecord.stop();

                } else if (mRecord != null && mRecord.getState() == AudioRecord.STATE_INITIALIZED
                        && mReadSize <= 0) {

                    mRecord.release();
                    mRecord = null;

                    PlatformAPI.getInstance().StopTalking();
                    CLog.v("mRecord.stop():" + System.currentTimeMillis());
                }
            }

            if (mRecord != null) {

                // The byte count is sent as read, even when it is zero or negative.
                mReadSize = mRecord.read(mAudioData, 0, mBufSize);
                PlatformAPI.getInstance().SendAudioBuffer(
                        mAudioData, mReadSize, 0L
                );
                CLog.v("mRecord.read() mReadSize-" + mReadSize + " mAudioData[0]-" + mAudioData[0]);
                mAudioData[0] = 0;

                // Reschedules itself; the loop ends only after the recorder has been released and
                // set to null.
                WorkThreadScanner.getInstance().executeTaskDelay(mMediaRecordRunnable,
                        10L);
            }
        }
    };


    /**
     * Bound to the context's main looper; the message codes below map native states onto listener
     * calls.
     */
    protected Handler mUIHandler = new Handler(mContext.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {

            CLog.v("msg.what:" + msg.what);

            switch (msg.what) {
                // Reports a generic error of type -1, with the player's text for that type.
                case 1:

                    if (null != mOnLivingListener) {
                        PlayError playError = new PlayError(-1,
                                MediaPlayerAPI.getInstance().getErrorMsgByType(-1));
                        mOnLivingListener.onError(playError.type, playError.extra);
                    }
                    break;


                case 10000:

                    if (null != mOnLivingListener) {
                        mOnLivingListener.onPreparing();
                    }
                    break;

                case 10001:

                    if (null != mOnLivingListener) {
                        mOnLivingListener.onConnecting();
                    }
                    break;

                case 10002:

                    if (null != mOnLivingListener) {
                        // The duration comes from the fields; the native prepared time carried in
                        // arg1 is not used.
                        mOnLivingListener.onLiving(mPreparedTime - mStartTime);
                    }
                    break;

                case 10003:

                    if (null != mOnLivingListener) {
                        mOnLivingListener.onDeviceOffline();
                    }
                    break;

                case 10004:

                    if (null != mOnLivingListener) {
                        mOnLivingListener.onStoping();
                    }
                    break;

                case 10006:

                    if (null != mOnLivingListener) {
                        mOnLivingListener.onStopped();
                    }
                    break;

                case 10005:

                    if (null != mOnLivingListener) {
                        // Built by onPlayError in initPlayer.
                        PlayError err = (PlayError) msg.obj;
                        mOnLivingListener.onError(err.type, err.extra);
                        CLog.v("mobile_error--" + err.type + "--" + err.extra);
                    }
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Undoes initPlayer: native status callbacks off (0), and the live listener removed.
     */
    protected void clearPlayer() {
        MediaPlayerAPI.getInstance().PlayStatusNativeCallback(0);
        MediaPlayerAPI.getInstance().setOnLiveCallbackListener(null);
    }

    protected void initPlayer() {

        MediaPlayerAPI.getInstance()
                .PlayStatusNativeCallback(1);

        MediaPlayerAPI.getInstance().setOnLiveCallbackListener(
                new MediaPlayerAPI.OnLiveCallbackListener() {
                    @Override
                    public void onPrepared(int preparedTime) {

                        // Timed on the Java side when the callback arrives, not taken from the
                        // native preparedTime.
                        mPreparedTime = SystemClock.elapsedRealtime();
                        CLog.v("time mPreparedTime :" + mPreparedTime);
                        mUIHandler.sendMessage(mUIHandler.obtainMessage(
                                10002, preparedTime, 0));
                    }


                    @Override
                    public void onPlayError(int type, String extra) {
                        mUIHandler.sendMessage(mUIHandler.obtainMessage(
                                10005, new PlayError(type, extra)));
                    }
                });
    }


    @Override
    public void startTalk() {
        // Cancels a stop still in its 200 ms delay. Stop at t=0 and start at t=100 leaves the
        // running session on, and the task below then does nothing.
        WorkThreadScanner.getInstance().removeTask(mStopTalkRunnable);

        WorkThreadScanner.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {

                // Does nothing while a recorder is already active and not stopping, so repeated
                // calls start only one session.
                if (mRecord == null) {

                    // Also opens the native talk session.
                    initMediaRecorder();

                    mStopRecord = false;

                    try {
                        // The state is fixed when the recorder is built; one that failed to
                        // initialize (no microphone permission, microphone busy) makes
                        // startRecording throw.
                        mRecord.startRecording();
                        CLog.v("mRecord.startRecording()");
                    } catch (IllegalStateException e) {
                        CLog.d(e.getMessage());
                        // No talk without a recorder: release it and end the native talk.
                        mRecord.release();
                        mRecord = null;
                        PlatformAPI.getInstance().StopTalking();
                        return;
                    }

                    // Sized only after mBufSize is set in initMediaRecorder.
                    mAudioData = new byte[mBufSize];

                    WorkThreadScanner.getInstance().executeTask(mMediaRecordRunnable);
                } else if (mStopRecord) {
                    // A stop is still winding down: start again once the capture loop has
                    // released the recorder.
                    WorkThreadScanner.getInstance().executeTaskDelay(this, 10L);
                }
            }
        });
    }

    private AudioRecord mRecord;

    private void initMediaRecorder() {
        int audioSource = MediaRecorder.AudioSource.MIC;
        int channelConfig = AudioFormat.CHANNEL_IN_MONO;
        int audioFormat = AudioFormat.ENCODING_PCM_16BIT;

        // Negative error codes and small sizes both fall below 2048 and are raised, so 1280 or -2
        // both become 2048.
        mBufSize = AudioRecord.getMinBufferSize(
                mSampleRateInHz, channelConfig, audioFormat);

        if (mBufSize < 2048) {
            mBufSize = 2048;
        }

        CLog.v("AudioRecord.getMinBufferSize:" + mBufSize);

        mRecord = new AudioRecord(
                audioSource, mSampleRateInHz, channelConfig, audioFormat, mBufSize);


        //初始化原生对讲
        PlatformAPI.getInstance().StartTalking(mSampleRateInHz, 1, 16, 150);
    }



    @Override
    public void stopTalk() {

        CLog.v("stopTalk:" + System.currentTimeMillis());
        // Capture goes on for 200 ms after the call, and a startTalk inside that window cancels
        // the stop.
        WorkThreadScanner.getInstance().executeTaskDelay(mStopTalkRunnable, 200L);
    }

    private Runnable mStopTalkRunnable = new Runnable() {
        @Override
        public void run() {
            // Only raises the flag; the capture loop does the teardown.
            mStopRecord = true;
        }
    };



    @Override
    public void setOnPlayingListener(final OnPlayingListener onLivingListener) {
        mOnLivingListener = onLivingListener;
    }

}
