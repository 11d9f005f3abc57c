/*
 * Stand-in for ijkplayer's IMediaPlayer (native player; cannot be had here): a plain stand-in written for
 * this project that declares only the constant, listener interfaces and methods the app uses.
 */
package tv.danmaku.ijk.media.player;

public interface IMediaPlayer {
    int MEDIA_INFO_VIDEO_RENDERING_START = 3;

    void setVolume(float left, float right);

    int getVideoWidth();

    int getVideoHeight();

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    interface OnInfoListener {
        boolean onInfo(IMediaPlayer mp, int what, int extra);
    }

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }
}
