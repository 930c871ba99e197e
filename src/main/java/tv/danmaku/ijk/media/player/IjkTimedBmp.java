package tv.danmaku.ijk.media.player;

import android.graphics.Bitmap;

/**
 * IjkTimedBmp object
 *
 */

public final class IjkTimedBmp {
    public static final int ANCHOR_TYPE_END      = 2;
    public static final int ANCHOR_TYPE_MIDDLE   = 1;
    public static final int ANCHOR_TYPE_START    = 0;
    /**
     * 0x80000000 is the smallest int, which lies outside the 0–2 anchor values, so it never
     * matches an anchor type.
     */
    public static final int TYPE_UNSET           = 0x80000000;        // unset type

	// define ref to Bitmap
	private Bitmap mbitmap = null;

    /**
	 * Wraps the given bitmap; the timing and position values are not stored.
     */
	public IjkTimedBmp(Bitmap abitmap, float atime, int aduration, float apos, int azpos, float awidth, float aheight)	{
		mbitmap = abitmap;
	}

	/**
	 * return the image
	 */
	public Bitmap getImg() {
		return mbitmap;
	}
}
