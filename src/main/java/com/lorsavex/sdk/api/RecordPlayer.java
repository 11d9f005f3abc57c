/*
 * Plays recorded footage for a cid over a time range. play() gets the record section list from
 * CloudOpenAPI, either cached or fetched, and playRecord hands it with the range to the native
 * QueryRecordSource on a WorkThreadScanner task. Native playback events arrive through the
 * listener installed by initPlayer() and become messages on a main-looper Handler, so the app's
 * playback listeners run on the main thread. A separate self-reposting message polls the play
 * position every second while a position listener is set. stop() drops all pending messages, then
 * disconnects and unregisters the native callback on a worker task.
 */
package com.lorsavex.sdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.lorsavex.sdk.util.CLog;
import com.lorsavex.sdk.util.FileUtil;
import com.lorsavex.sdk.util.ImageUtil;

import java.io.File;

class RecordPlayer extends CommonPlayerImpl implements IRecordPlayer {

    /**
     * Message codes for mUIHandler; 0x10001 stands for both a failed section query and a nonzero
     * QueryRecordSource result.
     */
    private static final int MSG_STARTRECORDPLAY_QUERY_ERROR = 0x10001;
    private static final int MSG_PLAY_PREPARED = 0x10002;
    private static final int MSG_PLAY_FINISHED = 0x10003;
    private static final int MSG_PLAY_BUFFERSTART = 0x10004;
    private static final int MSG_PLAY_BUFFEREND = 0x10005;
    private static final int MSG_PLAY_BUFFERPERCENT = 0x10006;
    private static final int MSG_PLAY_ERROR = 0x10007;
    /**
     * Delay in milliseconds between two position polls.
     */
    private static final int UPDATEPROGRRESS_INTERVAL = 1000;
    private static final int MSG_UPDATEPROGRRESS = 0x10000;
    /**
     * The native calls here report success as 0.
     */
    private static final int RETURN_SUCCESS = 0;

    private Handler mUIHandler;
    private OnPreparedListener mPreparedListener;
    private OnBufferStateslistener mBufferCacheListener;
    private OnErrorListener mErrorListener;
    private OnCompletedListener mCompletionListener;
    private OnPlayPositionChangeListener mPlayProgressListener;

    public RecordPlayer(Context context) {
        super(context);
        // Bound to the main looper, so every listener call below runs on the main thread,
        // whichever thread posted the message.
        mUIHandler = new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Self-repeating tick: while a listener is set, it reposts itself 1000 ms
                    // later, so clearing the listener ends the loop at the next tick. The position
                    // is integer-divided by 1000, so 65400 becomes 65.
                    case MSG_UPDATEPROGRRESS:
                        if (mPlayProgressListener != null) {
                            int pos = MediaPlayerAPI.getInstance().GetPlayPos() / 1000;
                            mUIHandler.sendMessageDelayed(mUIHandler.obtainMessage(MSG_UPDATEPROGRRESS), UPDATEPROGRRESS_INTERVAL);
                            mPlayProgressListener.onPlayPositionChange(pos);
                        }
                        break;
                    case MSG_PLAY_PREPARED:
                        if (mPreparedListener != null) {
                            // arg1 carries the duration that was passed to onPlayPrepared.
                            mPreparedListener.onPrepared(msg.arg1);
                        }
                        break;
                    case MSG_PLAY_BUFFERSTART:
                        if (mBufferCacheListener != null) {
                            mBufferCacheListener.onBufferStart();
                        }
                        break;
                    case MSG_PLAY_BUFFEREND:
                        if (mBufferCacheListener != null) {
                            mBufferCacheListener.onBufferEnd();
                        }
                        break;
                    case MSG_PLAY_BUFFERPERCENT:
                        if (mBufferCacheListener != null) {
                            mBufferCacheListener.onBufferStates(msg.arg1);
                        }
                        break;
                    case MSG_PLAY_FINISHED:
                        if (mCompletionListener != null) {
                            mCompletionListener.onCompletion();
                        }
                        break;
                    case MSG_PLAY_ERROR:
                        if (mErrorListener != null) {
                            // msg.obj is the PlayError built in onPlayError, which holds both the
                            // type and the text.
                            IPlayer.PlayError playError = (IPlayer.PlayError) msg.obj;
                            mErrorListener.onError(playError.type, playError.extra);
                        }
                        break;
                    case MSG_STARTRECORDPLAY_QUERY_ERROR:
                        if (mErrorListener != null) {
                            // Reported as error type 0 with a fixed text; no native detail comes
                            // with this message.
                            mErrorListener.onError(0, "录像播放失败");
                        }
                        break;
                }
            }
        };
    }

    /**
     * 截屏
     *
     * @param savePath         画面截图的保存路径
     * @param fileNamePrefix   文件名前缀 例如：gaga ，则保存截图的完整名字为 xxxx/gaga.jpg
     * @param snapshotListener 截图监听
     */

    public void snapshot(final String savePath, final String fileNamePrefix, final IPlayer.OnSnapshotListener snapshotListener) {
        // Runs on a WorkThreadScanner task, and the snapshot results are reported from that task,
        // not through mUIHandler, so these listeners are not guaranteed to run on the main thread.
        WorkThreadScanner.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {

                // Free space is checked before any native call; below 10 by calcAvailableSpare,
                // the snapshot fails at once and nothing is written.
                if (FileUtil.getInstance().calcAvailableSpare() < 10) {
                    if (snapshotListener != null) {
                        snapshotListener.onSnapshotFail(IPlayer.OnSnapshotListener.ERROR_NOT_ENOUGH_SPACE);
                    }
                    return;
                }

                // The native layer writes a .bmp first: savePath /pics with prefix gaga gives
                // /pics/gaga.bmp, which is later reported as /pics/gaga.jpg.
                String savaPath = savePath + File.separator + fileNamePrefix + ".bmp";


                boolean ret = MediaPlayerAPI.getInstance().Snapshot(savaPath) == RETURN_SUCCESS;
                if (ret) {

                    // After a successful conversion to JPEG, only the .jpg path is added to the
                    // gallery and reported; a failed conversion reports ERROR_NOT_DECODE_TO_JPEG.
                    if (ImageUtil.bitmap2jpeg(savaPath)) {
                        savaPath = savaPath.replace(".bmp", ".jpg");
                        FileUtil.getInstance().updateGallery(savaPath, mContext);
                        if (snapshotListener != null) {
                            snapshotListener.onSnapshotSuccess(savaPath);
                        }
                    } else if (snapshotListener != null) {
                        snapshotListener.onSnapshotFail(IPlayer.OnSnapshotListener.ERROR_NOT_DECODE_TO_JPEG);

                    }

                } else {
                    // remove the partially written snapshot file
                    File snapFile = new File(savaPath);
                    if (snapFile.exists()) {
                        snapFile.delete();
                    }
                    if (snapshotListener != null) {
                        snapshotListener.onSnapshotFail(IPlayer.OnSnapshotListener.ERROR_RETURN_PARAM);
                    }
                }

            }
        });
    }


    /**
     * Returns the unscaled native position, while the position listener gets this value divided by
     * 1000.
     */
    public int getPosition() {
        return MediaPlayerAPI.getInstance().GetPlayPos();
    }

    /**
     * 快进快退
     *
     * @param time 目标时间
     */
    public boolean seek(long time) {
        // Seeks through PlatformAPI, not MediaPlayerAPI, and returns true only when the native
        // call returns 0.
        return PlatformAPI.getInstance().Seek(time) == RETURN_SUCCESS;
    }

    @Override
    public void play(String cid, long from, long to) {
        // Starts playback at the beginning of the queried range.
        play(cid, from, to, from);
    }


    /**
     * 播放
     *
     * @param cid   cid
     * @param from  查询的起始时间
     * @param to    查询的结束时间
     * @param start 播放的起始时间
     */

    public void play(final String cid, final long from, final long to, final long start) {


        // A cached section list of this cid and range is used when present; otherwise it is
        // fetched for the given range and playback starts from the callback.
        RecordSection platformRecordSection = CloudOpenAPI.getInstance().getRecordSection(cid, from, to);

        if (platformRecordSection == null) {
            CLog.v("platformRecordSection:null");
            CloudOpenAPI.getInstance().getRecordSegmentList(cid, from, to, new ICloudOpenAPI.IRecordSegmentListCallBackListener() {
                @Override
                public void onResult(RecordSection result) {
                    // No list (empty or failed request) is reported as a failed query.
                    if (result != null) {
                        // Called from the CloudOpenAPI callback; playRecord only queues a task, so
                        // the native work does not run inside the callback.
                        playRecord(cid, from, to, start, result.toGson());
                    } else {
                        mUIHandler.sendMessage(mUIHandler.obtainMessage(MSG_STARTRECORDPLAY_QUERY_ERROR));
                    }
                }
            });
        } else {
            playRecord(cid, from, to, start, platformRecordSection.toGson());
        }
    }

    /**
     * 停止
     */
    public void stop() {
        // Drops every pending message first, including position ticks and queued events, so
        // messages that were already posted never reach a listener after stop.
        mUIHandler.removeCallbacksAndMessages(null);

        WorkThreadScanner.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                CLog.v("stop begin");
                // In order: native disconnect, then clearPlayer() resets the status flag to 0 and
                // removes the record callback.
                PlatformAPI.getInstance().Disconnect();
                RecordPlayer.this.clearPlayer();

                CLog.v("stop end");
            }
        });

    }


    //注销播放器
    private void clearPlayer() {
        // Reverses initPlayer(): sets the status flag to 0 and removes the record callback.
        MediaPlayerAPI.getInstance().PlayStatusNativeCallback(0);
        MediaPlayerAPI.getInstance().setRecordNativeCallbackListener(null);
    }

    /**
     * 暂停
     */
    public void pause() {
        // Pause and resume run as worker tasks and return nothing to the caller.
        WorkThreadScanner.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                MediaPlayerAPI.getInstance().Pause();
            }
        });
    }


    public void resume() {
        WorkThreadScanner.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                MediaPlayerAPI.getInstance().Play();
            }
        });
    }


    /**
     * 播放完成回调
     *
     * @param completedListener 完成监听
     */
    public void setOnCompletedListener(OnCompletedListener completedListener) {

        this.mCompletionListener = completedListener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener errorListener) {
        this.mErrorListener = errorListener;
    }

    @Override
    public void setOnBufferStateslistener(OnBufferStateslistener bufferStateslistener) {
        this.mBufferCacheListener = bufferStateslistener;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener preparedListener) {
        this.mPreparedListener = preparedListener;
    }

    @Override
    public void setOnPlayPositionChangeListener(OnPlayPositionChangeListener playPositionChangeListener) {

        // Each call also posts one tick that starts a self-repeating poll, so calling it again
        // adds another chain; stop() removes all of them.
        this.mPlayProgressListener = playPositionChangeListener;
        mUIHandler.sendMessage(mUIHandler.obtainMessage(MSG_UPDATEPROGRRESS));
    }


    //播放
    private void playRecord(final String cid, final long from, final long to, final long start, final String sectionList) {

        WorkThreadScanner.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {

                // The native callback is installed before the query, so events raised once
                // QueryRecordSource runs have a listener that reaches mUIHandler.
                initPlayer(); //初始化播放器
                int ReturnValue = PlatformAPI.getInstance().QueryRecordSource(sectionList,      //录像段串
                        cid,    //cid串
                        from,    //请求回放开始时间
                        to, //请求回放的结束时间
                        start);  //播放的起始时间

                CLog.v("playRecord:" + ReturnValue + " -sectionList:" + sectionList + " cid:" + cid + " from:" + from + " to:" + to);

                // Only the immediate result of the query is checked here; events after it come
                // through the callback set in initPlayer().
                if (ReturnValue != RETURN_SUCCESS) {
                    mUIHandler.sendMessage(mUIHandler.obtainMessage(MSG_STARTRECORDPLAY_QUERY_ERROR));
                }


            }
        });

    }

    //设置播放器
    private void initPlayer() {

        // Sets the native status flag to 1, which pairs with the 0 set in clearPlayer().
        MediaPlayerAPI.getInstance().PlayStatusNativeCallback(1);
        // Each native event is only wrapped in a message, and no app listener is called from the
        // reporting thread; the listener fields are read when the handler runs, not when the event
        // arrives.
        MediaPlayerAPI.getInstance().setRecordNativeCallbackListener(new MediaPlayerAPI.IRecordPlayerCallbackListener() {

            @Override
            public void onPlayPrepared(int duration) {
                CLog.v("onPlayPrepared");
                mUIHandler.sendMessage(mUIHandler.obtainMessage(MSG_PLAY_PREPARED, duration, 0));
            }

            @Override
            public void onPlayFinshed() {
                mUIHandler.sendMessage(mUIHandler.obtainMessage(MSG_PLAY_FINISHED));
            }

            @Override
            public void onBufferStart() {
                mUIHandler.sendMessage(mUIHandler.obtainMessage(MSG_PLAY_BUFFERSTART));
            }

            @Override
            public void onBufferEnd() {
                mUIHandler.sendMessage(mUIHandler.obtainMessage(MSG_PLAY_BUFFEREND));
            }

            @Override
            public void onBuffering(int percent) {
                mUIHandler.sendMessage(mUIHandler.obtainMessage(MSG_PLAY_BUFFERPERCENT, percent, 0));
            }

            @Override
            public void onPlayError(int type, String extra) {
                mUIHandler.sendMessage(mUIHandler.obtainMessage(MSG_PLAY_ERROR, new IPlayer.PlayError(type, extra)));
            }

        });


    }

}
