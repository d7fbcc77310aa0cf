/*
 * Holds an anti-aliased Android Paint set up from a MIDP face, style and size, and measures text
 * with it. Graphics.drawString draws with that same Paint, which it gets through getPaint. Every
 * getFont call builds a new Font, so no two callers share a Paint.
 */
package javax.microedition.lcdui;

import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * MIDP fonts on Android's typefaces.
 */
public class Font {

	public static final int FACE_SYSTEM = 0;
	public static final int FACE_MONOSPACE = 32;
	public static final int FACE_PROPORTIONAL = 64;
	public static final int STYLE_PLAIN = 0;
	public static final int STYLE_BOLD = 1;
	public static final int SIZE_SMALL = 8;
	public static final int SIZE_MEDIUM = 0;
	public static final int SIZE_LARGE = 16;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * Monospace maps to Typeface.MONOSPACE and every other face to sans-serif. Only the bold bit
	 * of style counts. Small is 12, large is 20, and any other size, medium included, is 16.
	 */
	private Font(int face, int style, int size) {
		Typeface family = face == FACE_MONOSPACE ? Typeface.MONOSPACE : Typeface.SANS_SERIF;
		paint.setTypeface(Typeface.create(family, (style & STYLE_BOLD) != 0 ? Typeface.BOLD : Typeface.NORMAL));
		paint.setTextSize(size == SIZE_SMALL ? 12 : size == SIZE_LARGE ? 20 : 16);
	}

	public static Font getFont(int face, int style, int size) {
		return new Font(face, style, size);
	}

	public static Font getDefaultFont() {
		return new Font(FACE_SYSTEM, STYLE_PLAIN, SIZE_MEDIUM);
	}

	/**
	 * Graphics sets this Paint's colour before each drawString, so the colour is stored on the
	 * Font itself.
	 */
	Paint getPaint() { return paint; }

	public int stringWidth(String str) {
		return (int) Math.ceil(paint.measureText(str));
	}

	/**
	 * Ascent is negative, so ascent -12 with descent 4 gives a height of 16.
	 */
	public int getHeight() {
		Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
		return metrics.descent - metrics.ascent;
	}

	/**
	 * The distance from the top of a line down to its baseline, which is the negated ascent.
	 */
	public int getBaselinePosition() {
		return -paint.getFontMetricsInt().ascent;
	}
}
