/*
 * Carries out MIDP Graphics calls on an Android Canvas peer, with its own Paint for shapes, the
 * current Font for text and a clip rectangle. Each clip change restores the peer to the save count
 * taken at the last clip, then saves and clips again. This way clips replace each other on the
 * peer instead of piling up, while clipRect narrows the stored rectangle itself. Anchors are
 * resolved by shifting x and y before the Android draw call.
 */
package javax.microedition.lcdui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * MIDP drawing on an Android canvas, the peer. The clip is kept here and laid on every new peer,
 * so a peer handed in for each frame keeps the clip set before.
 */
public class Graphics {

	public static final int HCENTER = 1;
	public static final int VCENTER = 2;
	public static final int LEFT = 4;
	public static final int RIGHT = 8;
	public static final int TOP = 16;
	public static final int BOTTOM = 32;
	public static final int BASELINE = 64;

	private Canvas peer;
	/**
	 * Save count from just before the current clip was applied; applyClip restores to it to drop
	 * that clip.
	 */
	private int save_count;
	private final Paint paint = new Paint();
	/**
	 * Starts practically unbounded, so a new peer is not narrowed until setClip or clipRect is
	 * called.
	 */
	private final Rect clip = new Rect(0, 0, Integer.MAX_VALUE, Integer.MAX_VALUE);
	/**
	 * Scratch rectangles that every drawRegion and oval call reuses instead of allocating per
	 * draw.
	 */
	private final Rect src = new Rect();
	private final Rect dst = new Rect();
	private final RectF oval = new RectF();
	private Font font = Font.getDefaultFont();

	public Graphics(Canvas peer) {
		setPeer(peer);
	}

	/**
	 * A null peer is accepted and clip changes are then only stored, but every draw call needs a
	 * non-null peer.
	 */
	public void setPeer(Canvas peer) {
		this.peer = peer;
		if (peer != null) {
			save_count = peer.save();
			peer.clipRect(clip);
		}
	}

	public Canvas getPeer() { return peer; }

	public void setColor(int r, int g, int b) {
		// Each channel is masked to 8 bits and alpha is forced opaque; for example (255, 0, 0)
		// gives 0xffff0000.
		paint.setColor(0xff000000 | (r & 0xff) << 16 | (g & 0xff) << 8 | (b & 0xff));
	}

	public void setFont(Font font) { this.font = font; }

	public void setClip(int x, int y, int width, int height) {
		clip.set(x, y, x + width, y + height);
		applyClip();
	}

	public void clipRect(int x, int y, int width, int height) {
		// Rect.intersect leaves the rectangle unchanged when there is no overlap, so the empty
		// case is set by hand; clip 0,0 to 10,10 narrowed by (20, 20, 5, 5) becomes empty.
		if (!clip.intersect(x, y, x + width, y + height)) clip.setEmpty();
		applyClip();
	}

	private void applyClip() {
		if (peer == null) return;
		// Restoring first removes the old clip; clipping the peer again without it could only
		// shrink the area, so setClip could never widen it.
		peer.restoreToCount(save_count);
		save_count = peer.save();
		peer.clipRect(clip);
	}

	public int getClipX() { return clip.left; }
	public int getClipY() { return clip.top; }
	public int getClipWidth() { return clip.width(); }
	public int getClipHeight() { return clip.height(); }

	public void fillRect(int x, int y, int width, int height) {
		paint.setStyle(Paint.Style.FILL);
		peer.drawRect(x, y, x + width, y + height, paint);
	}

	public void drawRect(int x, int y, int width, int height) {
		paint.setStyle(Paint.Style.STROKE);
		// The half-pixel offset puts strokes on pixel centres, so the outline covers x through x +
		// width, width + 1 pixels as MIDP draws it.
		peer.drawRect(x + 0.5f, y + 0.5f, x + width + 0.5f, y + height + 0.5f, paint);
	}

	public void drawLine(int x1, int y1, int x2, int y2) {
		paint.setStyle(Paint.Style.STROKE);
		peer.drawLine(x1 + 0.5f, y1 + 0.5f, x2 + 0.5f, y2 + 0.5f, paint);
	}

	public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		paint.setStyle(Paint.Style.FILL);
		oval.set(x, y, x + width, y + height);
		// Android takes corner radii where MIDP gives arc diameters, hence the halving.
		peer.drawRoundRect(oval, arcWidth / 2f, arcHeight / 2f, paint);
	}

	public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		paint.setStyle(Paint.Style.STROKE);
		oval.set(x + 0.5f, y + 0.5f, x + width + 0.5f, y + height + 0.5f);
		peer.drawRoundRect(oval, arcWidth / 2f, arcHeight / 2f, paint);
	}

	/** MIDP's angles run counter-clockwise from 3 o'clock, Android's clockwise. */
	public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
		paint.setStyle(Paint.Style.FILL);
		oval.set(x, y, x + width, y + height);
		// Negating both angles reverses the direction, so MIDP 90 (12 o'clock) becomes Android
		// -90, also 12 o'clock; true fills a pie slice through the centre, where drawArc passes
		// false for the outline alone.
		peer.drawArc(oval, -startAngle, -arcAngle, true, paint);
	}

	public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
		paint.setStyle(Paint.Style.STROKE);
		oval.set(x + 0.5f, y + 0.5f, x + width + 0.5f, y + height + 0.5f);
		peer.drawArc(oval, -startAngle, -arcAngle, false, paint);
	}

	public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
		paint.setStyle(Paint.Style.FILL);
		// A new Path for each call, closed back to the first point before it is filled.
		Path path = new Path();
		path.moveTo(x1, y1);
		path.lineTo(x2, y2);
		path.lineTo(x3, y3);
		path.close();
		peer.drawPath(path, paint);
	}

	public void drawString(String str, int x, int y, int anchor) {
		Paint text = font.getPaint();
		// The font's Paint takes this Graphics' colour, so the text matches the last setColor.
		text.setColor(paint.getColor());
		// HCENTER wins over RIGHT, and LEFT or no horizontal bit leaves x unchanged.
		if ((anchor & HCENTER) != 0) x -= font.stringWidth(str) / 2;
		else if ((anchor & RIGHT) != 0) x -= font.stringWidth(str);
		// BOTTOM moves y up by a full line height. BASELINE moves it up by the baseline offset,
		// which the addition below cancels, so y stays the baseline. TOP or no bit keeps y as the
		// top.
		if ((anchor & BOTTOM) != 0) y -= font.getHeight();
		else if ((anchor & BASELINE) != 0) y -= font.getBaselinePosition();
		// Android draws text from its baseline, so the top-based y moves down by the baseline
		// offset; anchor TOP with y 10 and baseline 12 draws at 22.
		peer.drawText(str, x, y + font.getBaselinePosition(), text);
	}

	public void drawImage(Image img, int x, int y, int anchor) {
		// The whole image goes through drawRegion with transform 0.
		drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), 0, x, y, anchor);
	}

	/** Only transform 0 (none) is drawn, as the callers pass. */
	public void drawRegion(Image img, int x_src, int y_src, int width, int height, int transform, int x_dest, int y_dest, int anchor) {
		// VCENTER moves y up by half the height and BOTTOM by the full height; a height of 20 at y
		// 50 with BOTTOM starts at 30.
		if ((anchor & HCENTER) != 0) x_dest -= width / 2;
		else if ((anchor & RIGHT) != 0) x_dest -= width;
		if ((anchor & VCENTER) != 0) y_dest -= height / 2;
		else if ((anchor & BOTTOM) != 0) y_dest -= height;
		src.set(x_src, y_src, x_src + width, y_src + height);
		dst.set(x_dest, y_dest, x_dest + width, y_dest + height);
		// Source and destination have the same size, so the bitmap is copied without scaling; a
		// null Paint draws with the defaults.
		peer.drawBitmap(img.getPeer(), src, dst, null);
	}
}
