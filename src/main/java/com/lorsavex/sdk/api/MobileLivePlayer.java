/*
 * Drives a mobile device's live streaming session through the native PlatformAPI: one shared
 * player gets a connection token or connects to a client or server, pushes encoded video, audio
 * and cover pictures, and finally disconnects. The token and client-connect calls set the sample
 * rate to MOBILIE_SAMPLE, call initPlayer() and post message 10000 on mUIHandler before they touch
 * the native layer. The asynchronous variants do this work on a WorkThreadScanner task and report
 * back through listeners. Every native wrapper treats a return value of 0 as success and anything
 * else as failure. disconnect() drops the singleton and queues the native teardown, so a new
 * session needs a fresh getInstance.
 */
package com.lorsavex.sdk.api;

import android.content.Context;

import com.lorsavex.sdk.util.CLog;

import java.nio.ByteBuffer;

public class MobileLivePlayer extends CommonLivePlayerImpl implements IMobileLivePlayer {
    /**
     * Sample rate in Hz that each token and client-connect path writes into mSampleRateInHz before
     * initPlayer() runs.
     */
    final int MOBILIE_SAMPLE = 8000;
    /**
     * The shared instance, written only under the class lock, by getInstance and by disconnect.
     */
    static MobileLivePlayer mMobileLivePlayer;

    private MobileLivePlayer(Context context) {
        super(context);
    }

    /**
     * Lazy singleton, locked with disconnect()'s reset, so two threads calling this at once get
     * one instance. The context passed on later calls is ignored until disconnect() resets the
     * instance.
     */
    public static synchronized MobileLivePlayer getInstance(Context context) {
        if (mMobileLivePlayer == null) {
            mMobileLivePlayer = new MobileLivePlayer(context);
        }
        return mMobileLivePlayer;
    }

    /**
     * Blocks the caller's thread for the native call and returns its string as is, with no null or
     * empty check, unlike the callback variant.
     */
    public String getConnectionToken() {
        mSampleRateInHz = MOBILIE_SAMPLE;
        initPlayer();
        mUIHandler.sendMessage(mUIHandler.obtainMessage(10000));
        return PlatformAPI.getInstance().GetConnectionString();
    }


    public void getConnectionToken(final CallBackListener<String> callBackListener) {

        WorkThreadScanner.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {

                mSampleRateInHz = MOBILIE_SAMPLE;
                initPlayer();
                mUIHandler.sendMessage(mUIHandler.obtainMessage(10000));
                // With no listener the native token is never requested, though the player is still
                // initialized and message 10000 is still posted.
                if (callBackListener != null) {

                    String token = PlatformAPI.getInstance().GetConnectionString();
                    // A null or empty token goes to onError, and any other string goes to
                    // onSuccess.
                    if (token == null || token.equals("")) {
                        callBackListener.onError();
                    } else {
                        callBackListener.onSuccess(PlatformAPI.getInstance().GetConnectionString());
                    }

                }

            }
        });
    }

    public void connectClient(final String connectionToken, final ConnectClientListener connectClientListener) {
        WorkThreadScanner.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                mSampleRateInHz = MOBILIE_SAMPLE;
                initPlayer();
                mUIHandler.sendMessage(mUIHandler.obtainMessage(10000));
                // Only the native connect is timed: a start of 1000 and an end of 1350 report 350
                // ms to onConnectted.
                long start = System.currentTimeMillis();
                int result = PlatformAPI.getInstance().StartConnectToClient(connectionToken);
                long end = System.currentTimeMillis();
                // The connect is attempted even with a null listener; only the report is skipped.
                if (connectClientListener != null) {
                    if (result == 0) {
                        connectClientListener.onConnectted((end - start));
                    } else {
                        connectClientListener.onFail();
                    }
                }
            }
        });
    }

    /**
     * Blocks the caller's thread until the native server connect returns, and does not initialize
     * the player.
     */
    @Deprecated
    public boolean connectServer(int mode) {
        int ReturnValue = PlatformAPI.getInstance().StartConnectToServer(mode);
        return ReturnValue == 0;
    }

    public void connectServer(final int mode, final CallBackListener callBackListener) {
        WorkThreadScanner.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                // onSuccess gets the elapsed milliseconds of the native call as a Long, not a
                // result string.
                long begin = System.currentTimeMillis();
                int result = PlatformAPI.getInstance().StartConnectToServer(mode);
                long end = System.currentTimeMillis();
                if (callBackListener != null) {
                    if (result == 0) {
                        callBackListener.onSuccess(end - begin);
                    } else {
                        callBackListener.onError();
                    }
                }

            }
        });
    }

    /**
     * The three arguments go to InitStreamEncoder in order; the result is true only when it
     * returns 0.
     */
    public boolean initEncoder(int width, int height, int bitrate) {
        int ReturnValue = PlatformAPI.getInstance().InitStreamEncoder(width, height, bitrate);
        return ReturnValue == 0;
    }

    /**
     * Order matters: the native session is closed before the encoder is released and the player
     * cleared. The singleton is cleared at once, so a getInstance after this call builds a fresh
     * player instead of getting this one while the queued teardown clears its context.
     */
    public void disconnect() {
        synchronized (MobileLivePlayer.class) {
            mMobileLivePlayer = null;
        }
        WorkThreadScanner.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                PlatformAPI.getInstance().Disconnect();
                PlatformAPI.getInstance().UninitStreamEncoder();
                clearPlayer();
                mContext = null;
            }
        });
    }

    /**
     * Returns true only for a native result of 0, as do the processing, audio and cover-picture
     * wrappers below.
     */
    public boolean sendVideoDataBuffer(ByteBuffer aBuffer, int aLen, int aRotation, long aTimeStamp, int aType) {
        int ReturnValue = PlatformAPI.getInstance().SendVideoBuffer(aBuffer, aLen, aRotation, aTimeStamp, aType);
        return ReturnValue == 0;
    }

    /**
     * The frame geometry, the formats and both buffers go to the native layer in a single call.
     */
    public boolean processCameraPreview(int videoWidth, int videoHeight, int mRotate, int imageFormat, int videoColorFmt, ByteBuffer yuvBuffer, ByteBuffer outputBuffer) {
        int ReturnValue = PlatformAPI.getInstance().ProcessCameraPreview(videoWidth, videoHeight, mRotate, imageFormat, videoColorFmt, yuvBuffer, outputBuffer);
        return ReturnValue == 0;
    }

    public boolean sendAudioDataBuffer(byte[] buffer, int len, long timeStamp) {
        int ReturnValue = PlatformAPI.getInstance().SendAudioBuffer(buffer, len, timeStamp);
        return ReturnValue == 0;
    }

    public boolean postCoverPicture(byte[] buffer, int len) {
        int ReturnValue = PlatformAPI.getInstance().PostCoverPicture(buffer, len);
        return ReturnValue == 0;
    }

    /**
     * 此接口即将废弃。
     */
    @Deprecated
    public void setOnConnectionAcceptedListener(OnConnectionAcceptedListener connectionAcceptedListener) {
        // Only forwards to CloudOpenAPI; the listener is not kept by this player.
        CloudOpenAPI.getInstance().setOnConnectionAcceptedCallbackListener(connectionAcceptedListener);
    }

    /**
     * 此接口即将废弃。
     */
    @Deprecated
    public void setOnDisconnectListener(OnConnectionClosedListener connectionClosedListener) {
        CloudOpenAPI.getInstance().setOnConnectionClosedCallbackListener(connectionClosedListener);
    }

    /**
     * Logs the debug string at verbose level and returns it, and the string is fetched from
     * MediaPlayerAPI once for each of these.
     */
    public String getDebugInfo() {
        CLog.v(MediaPlayerAPI.getInstance().getDebugInfo());
        return MediaPlayerAPI.getInstance().getDebugInfo();
    }
}
