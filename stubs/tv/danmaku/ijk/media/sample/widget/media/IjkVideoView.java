/*
 * Stand-in for ijkplayer's sample IjkVideoView (native player; cannot be had here): a plain stand-in written
 * for this project that decodes nothing. It keeps the path, playing state, position and duration its callers
 * read, and calls the listeners on the main looper as a player would: setVideoPath "prepares" (posts
 * onPrepared, then onInfo(MEDIA_INFO_VIDEO_RENDERING_START) once start() was called); the position follows
 * SystemClock.uptimeMillis while playing and stops at the duration, if known (>0), with onCompletion.
 * The duration comes from the MP4 "mvhd" box in the first 64 KB of the source, read before onPrepared is posted:
 * a file:// or plain path is read at once, an http(s) URL is asked for "Range: bytes=0-65535" on a background
 * thread. Other sources (rtsp:// streams), unreadable ones and bytes without mvhd leave it 0.
 */
package tv.danmaku.ijk.media.sample.widget.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.util.Arrays;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;

public class IjkVideoView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final IjkMediaPlayer player = new IjkMediaPlayer();

    private IMediaPlayer.OnCompletionListener onCompletion;
    private IMediaPlayer.OnInfoListener onInfo;
    private IMediaPlayer.OnPreparedListener onPrepared;
    private IMediaPlayer.OnErrorListener onError;

    String path;
    long duration;          // ms, from the source's mvhd box once prepared; 0 when unknown
    private boolean prepared;
    private boolean playing;
    private boolean renderingStarted;
    private boolean completed;
    private long basePosition;  // ms, position when playback last started/paused/seeked
    private long startedAt;     // uptimeMillis when playback last started
    private int generation;     // bumped on every new path/stop so stale posts are dropped

    public IjkVideoView(Context context) {
        super(context);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoPath(final String path) {
        reset();
        this.path = path;
        final int gen = generation;
        if (path != null && (path.startsWith("http://") || path.startsWith("https://"))) {
            Thread probe = new Thread(new Runnable() {
                @Override
                public void run() {
                    prepare(gen, mvhdDuration(head(path)));
                }
            }, "IjkVideoView probe");
            probe.setDaemon(true);
            probe.start();
        } else {
            prepare(gen, mvhdDuration(head(path)));
        }
    }

    /** Posts the end of preparing source generation gen, whose duration (ms) was found. */
    private void prepare(final int gen, final long found) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (gen != generation || IjkVideoView.this.path == null) {
                    return;
                }
                duration = found;
                prepared = true;
                if (onPrepared != null) {
                    onPrepared.onPrepared(player);
                }
                if (playing) {
                    renderingStart(gen);
                }
            }
        });
    }

    public void start() {
        if (path == null || playing) {
            return;
        }
        if (completed) {
            basePosition = 0;
            completed = false;
        }
        playing = true;
        startedAt = SystemClock.uptimeMillis();
        if (prepared && !renderingStarted) {
            final int gen = generation;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    renderingStart(gen);
                }
            });
        }
    }

    private void renderingStart(int gen) {
        if (gen != generation || renderingStarted || !playing) {
            return;
        }
        renderingStarted = true;
        if (onInfo != null) {
            onInfo.onInfo(player, IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        }
    }

    public void pause() {
        if (playing) {
            basePosition = position();
            playing = false;
        }
    }

    public boolean isPlaying() {
        position();
        return playing;
    }

    public void stopPlayback() {
        reset();
    }

    /**
     * clearTargetState is ignored here; IjkVideoView uses it to decide whether its target state
     * also goes back to idle.
     */
    public void release(boolean clearTargetState) {
        reset();
    }

    private void reset() {
        generation++;
        path = null;
        prepared = false;
        playing = false;
        renderingStarted = false;
        completed = false;
        basePosition = 0;
        duration = 0;
    }

    public void seekTo(int msec) {
        if (path == null) {
            return;
        }
        long to = Math.max(0, msec);
        if (duration > 0) {
            to = Math.min(to, duration);
        }
        basePosition = to;
        startedAt = SystemClock.uptimeMillis();
        completed = false;
    }

    /**
     * Gives 0 before the source is prepared, where IjkVideoView gives -1.
     */
    public int getDuration() {
        return (int) duration;
    }

    public int getCurrentPosition() {
        return (int) position();
    }

    /** Current position in ms; on reaching a known duration, stops and posts onCompletion once. */
    private long position() {
        long pos = basePosition + (playing ? SystemClock.uptimeMillis() - startedAt : 0);
        if (duration > 0 && pos >= duration) {
            pos = duration;
            if (playing) {
                playing = false;
                basePosition = duration;
                completed = true;
                final int gen = generation;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (gen == generation && onCompletion != null) {
                            onCompletion.onCompletion(player);
                        }
                    }
                });
            }
        }
        return pos;
    }

    /**
     * The first 64 KB of path: an http(s) URL asked for them with a Range header, a file:// or plain path read;
     * null for other sources (rtsp://...) or on any error.
     */
    private static byte[] head(String path) {
        InputStream in = null;
        try {
            if (path.startsWith("http://") || path.startsWith("https://")) {
                URLConnection connection = new URL(path).openConnection();
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                connection.setRequestProperty("Range", "bytes=0-65535");
                in = connection.getInputStream();
            } else if (path.startsWith("file://") || !path.contains("://")) {
                in = new FileInputStream(path.startsWith("file://") ? path.substring(7) : path);
            } else {
                return null;
            }
            byte[] bytes = new byte[65536];
            int n = 0;
            for (int r; n < bytes.length && (r = in.read(bytes, n, bytes.length - n)) >= 0; ) {
                n += r;
            }
            return Arrays.copyOf(bytes, n);
        } catch (Exception e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * The duration in ms of the first "mvhd" box in bytes (null allowed): duration * 1000 / timescale, with
     * 4-byte times in version 0 and 8-byte ones in version 1; 0 when there is none.
     */
    private static long mvhdDuration(byte[] bytes) {
        for (int i = 4; bytes != null && i + 8 <= bytes.length; i++) {   // i: where the type 'mvhd' starts
            if (bytes[i] == 'm' && bytes[i + 1] == 'v' && bytes[i + 2] == 'h' && bytes[i + 3] == 'd') {
                boolean v1 = bytes[i + 4] == 1;
                int at = i + (v1 ? 24 : 16);                                  // timescale
                if (at + (v1 ? 12 : 8) > bytes.length) {
                    return 0;
                }
                ByteBuffer box = ByteBuffer.wrap(bytes);
                long timescale = box.getInt(at) & 0xffffffffL;
                long duration = v1 ? box.getLong(at + 4) : box.getInt(at + 4) & 0xffffffffL;
                return timescale == 0 || duration < 0 ? 0
                        : duration / timescale * 1000 + duration % timescale * 1000 / timescale;
            }
        }
        return 0;
    }

    /** No tracks are demuxed: null when nothing is loaded, else an empty array. */
    public ITrackInfo[] getTrackInfo() {
        return path == null ? null : new ITrackInfo[0];
    }

    public IMediaPlayer getmMediaPlayer() {
        return player;
    }

    /** Writes a JPEG of this view as drawn now (at least 1x1 px) to path; true on success. */
    public boolean captureBitmap(String path) {
        if (getWidth() <= 0 || getHeight() <= 0) {
            return false;
        }
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        OutputStream out = null;
        try {
            out = new FileOutputStream(path);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            return false;
        } finally {
            bitmap.recycle();
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
        onCompletion = l;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener l) {
        onInfo = l;
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
        onPrepared = l;
    }

    /**
     * Only stored; this stub never calls onError, whereas IjkVideoView reports player errors
     * through this listener.
     */
    public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
        onError = l;
    }
}
