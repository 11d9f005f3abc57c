/*
 * Stand-in for ijkplayer's ITrackInfo (native player; cannot be had here): a plain stand-in written for this
 * project that declares only the one method the app reads.
 */
package tv.danmaku.ijk.media.player.misc;

public interface ITrackInfo {
    String getInfoInline();
}
