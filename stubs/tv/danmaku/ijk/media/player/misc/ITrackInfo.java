package tv.danmaku.ijk.media.player.misc;

/**
 * Stand-in for the native player library's track description (audio, video and subtitle tracks).
 * A replacement with no members: the app only declares fields of this type.
 */
public interface ITrackInfo {
}
