/*
 * Stand-in for the SDK's native player (the decoder and renderer behind MediaPlayerAPI in the
 * vendor's .so libraries, which cannot be had here). A plain Java player with no stream: it keeps
 * the play/pause and mute state, the position, the listeners it is given, and writes snapshots of
 * its (black, empty) frame as BMP files; the stream figures it reports are those of no stream.
 */
package com.lorsavex.sdk.api;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class MediaPlayerAPI {

    private static final int FRAME_WIDTH = 320;
    private static final int FRAME_HEIGHT = 180;

    private static MediaPlayerAPI mMediaPlayerAPI;

    private boolean mPlaying;
    private boolean mAudioOpen = true;
    private boolean mStatusCallback;
    private int mPlayPos;
    private OnLiveCallbackListener mOnLiveCallbackListener;
    private IRecordPlayerCallbackListener mRecordCallbackListener;

    public interface OnLiveCallbackListener {
        void onPrepared(int preparedTime);

        void onPlayError(int type, String extra);
    }

    public interface IRecordPlayerCallbackListener {
        void onPlayPrepared(int duration);

        void onPlayFinshed();

        void onBufferStart();

        void onBufferEnd();

        void onBuffering(int percent);

        void onPlayError(int type, String extra);
    }

    public static synchronized MediaPlayerAPI getInstance() {
        if (mMediaPlayerAPI == null) {
            mMediaPlayerAPI = new MediaPlayerAPI();
        }
        return mMediaPlayerAPI;
    }

    /** No stream: every speed and bit rate is 0. */
    public String getStreamMediaParam(int type) {
        return "0";
    }

    public String getDebugInfo() {
        return "playing:" + mPlaying + " audio:" + mAudioOpen + " callback:" + mStatusCallback + " pos:" + mPlayPos;
    }

    public String getErrorMsgByType(int type) {
        return "无码流";
    }

    public void CloseAudioPlayer() {
        mAudioOpen = false;
    }

    public void OpenAudioPlayer() {
        mAudioOpen = true;
    }

    public void PlayStatusNativeCallback(int on) {
        mStatusCallback = on == 1;
    }

    public void setOnLiveCallbackListener(OnLiveCallbackListener listener) {
        mOnLiveCallbackListener = listener;
    }

    public void setRecordNativeCallbackListener(IRecordPlayerCallbackListener listener) {
        mRecordCallbackListener = listener;
    }

    public int GetPlayPos() {
        return mPlayPos;
    }

    public void Pause() {
        mPlaying = false;
    }

    public void Play() {
        mPlaying = true;
    }

    /** With no stream there is nothing to record. */
    public int OpenRecord(String path) {
        return -1;
    }

    public void CloseRecord() {
    }

    /** Writes the current (black) frame as a 24-bit BMP; 0 when written, -1 when it cannot be. */
    public int Snapshot(String bmpPath) {
        int rowSize = (FRAME_WIDTH * 3 + 3) & ~3;
        int imageSize = rowSize * FRAME_HEIGHT;
        byte[] bmp = new byte[54 + imageSize];
        bmp[0] = 'B';
        bmp[1] = 'M';
        putInt(bmp, 2, bmp.length);
        putInt(bmp, 10, 54);
        putInt(bmp, 14, 40);
        putInt(bmp, 18, FRAME_WIDTH);
        putInt(bmp, 22, FRAME_HEIGHT);
        bmp[26] = 1;
        bmp[28] = 24;
        putInt(bmp, 34, imageSize);
        try (OutputStream out = new FileOutputStream(bmpPath)) {
            out.write(bmp);
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    private static void putInt(byte[] b, int off, int v) {
        b[off] = (byte) v;
        b[off + 1] = (byte) (v >> 8);
        b[off + 2] = (byte) (v >> 16);
        b[off + 3] = (byte) (v >> 24);
    }
}
