/*
 * Stand-in for ijkplayer's IjkMediaPlayer (native player; cannot be had here): a plain stand-in written for
 * this project that loads no library and decodes nothing. It keeps the volume it is given and reports a
 * 0x0 video size, as no frame is ever decoded.
 */
package tv.danmaku.ijk.media.player;

public class IjkMediaPlayer implements IMediaPlayer {
    float leftVolume = 1f;
    float rightVolume = 1f;

    /** Nothing native to load here. */
    public static void loadLibrariesOnce(Object libLoader) {
    }

    /** No native profiler here. */
    public static void native_profileBegin(String libName) {
    }

    /**
     * Only stored here; ijkplayer applies it to its native audio output.
     */
    @Override
    public void setVolume(float left, float right) {
        leftVolume = left;
        rightVolume = right;
    }

    @Override
    public int getVideoWidth() {
        return 0;
    }

    @Override
    public int getVideoHeight() {
        return 0;
    }
}
