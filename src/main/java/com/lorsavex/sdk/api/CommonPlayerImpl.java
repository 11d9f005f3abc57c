/*
 * Abstract base for players that maps IPlayer calls onto the shared MediaPlayerAPI object. Stream
 * statistics come from numbered parameters, audio on and off and snapshots run on the
 * WorkThreadScanner worker, and local recording calls native code directly. A snapshot checks free
 * space, has native code write a BMP, converts it to JPEG, adds it to the gallery and reports
 * through the listener.
 */
package com.lorsavex.sdk.api;

import android.content.Context;

import com.lorsavex.sdk.util.CLog;
import com.lorsavex.sdk.util.FileUtil;
import com.lorsavex.sdk.util.ImageUtil;

import java.io.File;

abstract class CommonPlayerImpl implements IPlayer {

    protected Context mContext;

    /**
     * Throws on null; subclass field initializers such as mUIHandler's use mContext and run only
     * after this check.
     */
    public CommonPlayerImpl(Context context) {

        mContext = context;

        if (mContext == null) {

            throw new NullPointerException("context 不能为null");
        }
    }


    /**
     * Adds two numeric strings, so "120" and "16" give 136; Integer.parseInt throws
     * NumberFormatException if either is not a decimal integer.
     */
    @Override
    public int getCurrentDownloadSpeed() {

        // 参数1、2：当前视频、音频下载速度

        return (Integer.parseInt(
                MediaPlayerAPI.getInstance().getStreamMediaParam(1)))
                + (Integer.parseInt(
                MediaPlayerAPI.getInstance().getStreamMediaParam(2)));
    }

    @Override
    public int getAverageDownloadSpeed() {

        // 参数5、6：平均视频、音频下载速度

        return (Integer.parseInt(
                MediaPlayerAPI.getInstance().getStreamMediaParam(5)))
                + (Integer.parseInt(
                MediaPlayerAPI.getInstance().getStreamMediaParam(6)));
    }

    @Override
    public String getPlayerVideoBitRate() {

        // 参数3：视频码率

        return getMediaParam(3);
    }


    @Override
    public String getPlayerAudioBitRate() {

        // 参数4：音频码率

        return getMediaParam(4);
    }


    @Override
    public String getDebugInfo() {

        CLog.v(MediaPlayerAPI.getInstance().getDebugInfo());
        // Calls native a second time, so the returned text may differ from the one just logged.
        return MediaPlayerAPI.getInstance().getDebugInfo();
    }


    @Override
    public void mute() {

        // Runs on the worker, so the caller never blocks and gets no result.
        WorkThreadScanner.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                MediaPlayerAPI.getInstance().CloseAudioPlayer();
            }
        });
    }

    @Override
    public void unmute() {

        WorkThreadScanner.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                MediaPlayerAPI.getInstance().OpenAudioPlayer();
            }
        });
    }

    @Override
    public void snapshot(final String snapPath, final String name,
                         final OnSnapshotListener listener) {

        WorkThreadScanner.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {

                // Fails fast when calcAvailableSpare reports less than 10, before any file is
                // written.
                if (FileUtil.getInstance().calcAvailableSpare() < 10) {

                    if (null != listener) {
                        listener.onSnapshotFail(OnSnapshotListener.ERROR_NOT_ENOUGH_SPACE);
                    }

                } else {
                    // snapPath "dir" and name "shot" give dir/shot.bmp, which becomes dir/shot.jpg
                    // after conversion.
                    String savaPath = snapPath + File.separator + name + ".bmp";

                    boolean isSuc;

                    int snapShot = MediaPlayerAPI.getInstance().Snapshot(savaPath);

                    if (0 == snapShot) {
                        isSuc = true;
                    } else {
                        isSuc = false;
                    }

                    if (isSuc) {

                        boolean isCompress = ImageUtil.bitmap2jpeg(savaPath);

                        if (isCompress) {

                            String jpegPath = savaPath.replace(".bmp", ".jpg");

                            // The gallery is updated before the listener hears of success.
                            FileUtil.getInstance().updateGallery(
                                    jpegPath,
                                    mContext
                            );
                            if (null != listener) {
                                listener.onSnapshotSuccess(jpegPath);
                            }

                        } else if (null != listener) {
                            listener.onSnapshotFail(OnSnapshotListener.ERROR_NOT_DECODE_TO_JPEG);
                        }

                    } else {

                        // remove the partially written snapshot file
                        File snapFile = new File(savaPath);

                        // Removes any BMP left by the failed native snapshot.
                        if (snapFile.exists()) {
                            snapFile.delete();
                        }

                        if (null != listener) {
                            listener.onSnapshotFail(OnSnapshotListener.ERROR_RETURN_PARAM);
                        }
                    }
                }
            }
        });
    }

    @Override
    public boolean startLocalRecord(String filePath) {
        // Native 0 means the recording opened.
        return 0 == MediaPlayerAPI.getInstance().OpenRecord(filePath);
    }

    @Override
    public void stopLocalRecord() {
        MediaPlayerAPI.getInstance().CloseRecord();
    }

    @Override
    public String getMediaParam(int paramType) {

        return MediaPlayerAPI.getInstance().getStreamMediaParam(paramType);
    }
}
