package com.zenvevo.meat;

import javax.microedition.lcdui.Graphics;

/** Obliges the Drawable class to provide draw and getBounds functions.
 * @see com.zenvevo.meat.DrawableRect
 * @see com.zenvevo.meat.DrawableImage
 * @see com.zenvevo.meat.DrawableSprite
 */
public interface Drawable {
	/** Draws this Drawable at X{x} and Y{y} to the graphics object g. */
	public boolean draw( Graphics g, int x, int y);
	/** Returns the AABB of the drawable. AABB[2] must be >=0. */
	public int[] getBounds();
	/** Returns AABBs which can contain negative values for AABB[2] and AABB[3].
	 * Though many instances of this AABB are irrelevant,
	 * some gaming situations require them, such as instances in which a frame
	 * is rendered upwards and forwards and the reference point is not in the
	 * upper-left corner of that frame.
	 * In such cases, basic getBounds usage requires AABB[0]-=<width
	 * if that side is facing forwards, or AABB[1]-=height if it is facing
	 * upwards.
	 */
	public int[] getRealBounds();
}
