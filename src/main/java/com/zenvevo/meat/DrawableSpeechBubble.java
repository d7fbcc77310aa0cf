/*
 * Draws a speech bubble: a filled round or square box, text drawn with a GraphicalFont, and a tail
 * Actor whose top edge is placed at the box's bottom. The layout goes into rect (the box) and
 * bounds (the box plus border and tail), both relative to the point later passed to draw. The
 * constructor, setText, setRect and clearRect recompute that layout. The style and colour setters
 * only change how draw paints it.
 */
package com.zenvevo.meat;

import com.zenvevo.meat.gameutil.GraphicalFont;
import com.zenvevo.meat.gameutil.ParagraphFormat;

import javax.microedition.lcdui.Graphics;

public class DrawableSpeechBubble implements Drawable {
	private boolean set_rect = false;
	private boolean fill = true;

	// Aspetto della bolla
	int arc_width = 8;
	int arc_height = 8;
	int border_width = 0;
	int style = ROUNDED;
	int[] background_color = Movie.WHITE;
	int[] border_color = Movie.BLACK;
	private String text;
	private ParagraphFormat format;
	private GraphicalFont font;
	/**
	 * x, y, width and height of the box relative to the draw origin, not counting the border.
	 */
	private int[] rect;
	private int[] bounds;
	private int[] padding;

	Actor bubble_tail;
	int tail_offset;
	int tail_v_offset;
	int tail_alignment;
	int absolute_tail_h_offset;

	public static final int ROUNDED = 0, SQUARE = 1;

	public DrawableSpeechBubble(GraphicalFont font, ParagraphFormat format, String text, int[] padding, Actor bubble_tail, int tail_alignment, int tail_offset) {
		this.text = text;
		this.format = format;
		this.font = font;
		this.padding = padding;
		this.bubble_tail = bubble_tail;
		this.tail_offset = tail_offset;
		this.tail_alignment = tail_alignment;
		this.rect = new int[4];
		this.bounds = new int[4];
		// A font without uppercase gets lowercased text, and one without lowercase gets uppercased
		// text.
		if (!font.uppercaseSupported()) {
			this.text = text.toLowerCase();
		} else {
			if (!font.lowercaseSupported()) {
				this.text = text.toUpperCase();
			}
		}
		calculateBoundsFromText();
	}

	/**
	 * Subtracts from rect[0] and rect[1] in place, so callers first reset them to 0, as
	 * calculateBoundsFromText and setRect do. Calling it again without that reset would shift the
	 * box twice. It reads the tail's bounds, so it needs a tail.
	 */
	private final void calculateBounds() {

		/*
		 * Cacola la top left corner della bolla.
		 */

		int ascent = font.getAscent();
		int descent = font.getDescent();

		// Places the box around the origin: 0 keeps its left edge there, 1 its right edge, 2 its
		// centre. Example: width 60 with alignment 2 gives rect[0] = -30.
		switch (format.getHAlignment()) {
			case 0 :
				rect[0] = 0;
				break;
			case 1 :
				rect[0] = 0 - rect[2];
				break;
			case 2 :
				rect[0] = 0 - rect[2] / 2;
				break;
		}

		// Lifts the box to where the font draws the text: by the ascent, by the full line height,
		// or by half of it.
		switch (format.getTextAlignment()) {
			case 0 :
				rect[1] -= ascent;
				break;
			case 16 :
				rect[1] -= ascent + descent;
				break;
			case 48 :
				rect[1] -= (ascent + descent) / 2;
				break;
		}

		// Value 4 moves the box up by its whole height and 8 by half of it; other values leave it
		// where it is.
		switch (format.getVAlignment()) {
			case 4 :
				rect[1] = rect[1] - rect[3];
				break;
			case 8 :
				rect[1] = rect[1] - (rect[3] / 2);
				break;
		}

		/*
		 * Applica il padding
		 */

		if (padding != null) {
			rect[0] -= padding[0]; // left
			rect[2] += padding[2] + padding[0]; // right + width

			rect[1] -= padding[1]; // top
			rect[3] += padding[3] + padding[1]; // bottom + height
		}

		/*
		 * Calcola la bounding box.
		 */

		tail_v_offset = (0 - bubble_tail.getBounds()[1]) + rect[1] + rect[3];

		bounds[0] = rect[0] - (border_width);
		bounds[1] = rect[1] - border_width;
		bounds[2] = (rect[2] + border_width * 2 + 1);
		// The height adds one border width plus the whole tail height below the box.
		bounds[3] = rect[3] + border_width + bubble_tail.getBounds()[3];

		// Alignment 0 measures tail_offset from the left edge of bounds, 1 from its right edge,
		// and 2 from the draw origin.
		switch (tail_alignment) {
			case 0 :
				absolute_tail_h_offset = bounds[0] + tail_offset;
				break;
			case 1 :
				absolute_tail_h_offset = bounds[0] + bounds[2] + tail_offset;
				break;
			case 2 :
				absolute_tail_h_offset = tail_offset;
				break;
		}
	}

	private void calculateBoundsFromText() {
		rect[0] = 0;
		rect[1] = 0;
		rect[2] = font.getWidth(text, format);
		rect[3] = font.getHeight(text, format);
		calculateBounds();
	}

	/**
	 * Drops a size fixed by setRect, so the box follows the text again.
	 */
	public void clearRect() {
		set_rect = false;
		calculateBoundsFromText();
	}

	public boolean draw(Graphics graphics, int x, int y) {
		if (fill) {
			if (style == ROUNDED) {
				// The border is a larger shape filled first. Painting the background over it
				// leaves a ring border_width wide.
				graphics.setColor(border_color[0], border_color[1], border_color[2]);

				graphics.fillRoundRect(rect[0] - border_width + x, rect[1] - border_width + y, rect[2] + border_width * 2, rect[3] + border_width * 2, arc_width, arc_height);

				graphics.setColor(background_color[0], background_color[1], background_color[2]);
				graphics.fillRoundRect(rect[0] + x, rect[1] + y, rect[2], rect[3], arc_width, arc_height);
			} else {
				graphics.setColor(border_color[0], border_color[1], border_color[2]);
				graphics.fillRect(rect[0] - border_width + x, rect[1] - border_width + y, rect[2] + border_width * 2, rect[3] + border_width * 2);

				graphics.setColor(background_color[0], background_color[1], background_color[2]);
				graphics.fillRect(rect[0] + x, rect[1] + y, rect[2], rect[3]);
			}
		}

		if (bubble_tail != null) {
			bubble_tail.draw(graphics, absolute_tail_h_offset + x, tail_v_offset + y);
		}

		// Drawn last, so the text sits above the box and the tail.
		font.drawString(graphics, text, x, y, format);
		return true;
	}

	/**
	 * Returns the live array, which later layout passes overwrite in place.
	 */
	public int[] getBounds() {
		return bounds;
	}

	public int[] getRealBounds() {
		return getBounds();
	}

	public void setArcHeight(int arc_height) {
		this.arc_height = arc_height;
	}

	public void setArcWidth(int arc_width) {
		this.arc_width = arc_width;
	}

	public void setBackgroundColor(int[] background_color) {
		this.background_color = background_color;
	}

	public void setBorderColor(int[] border_color) {
		this.border_color = border_color;
	}

	/**
	 * Like the arc and colour setters, this does not redo the layout. bounds includes the new
	 * width only after the next setRect, clearRect or setText.
	 */
	public void setBorderWidth(int border_width) {
		this.border_width = border_width;
	}

	public void setFill(boolean filled) {
		fill = filled;
	}

	/**
	 * Fixes the box size regardless of the text. setText keeps this size until clearRect is
	 * called.
	 */
	public void setRect(int width, int height) {
		set_rect = true;
		rect[0] = 0;
		rect[1] = 0;
		rect[2] = width;
		rect[3] = height;
		calculateBounds();
	}

	public void setStyle(int s) {
		style = s;
	}

	public void setText(String text) {
		this.text = text;
		if (!font.uppercaseSupported()) {
			this.text = text.toLowerCase();
		} else {
			if (!font.lowercaseSupported()) {
				this.text = text.toUpperCase();
			}
		}
		// A size fixed by setRect survives text changes.
		if (!set_rect) {
			calculateBoundsFromText();
		}
	}
}
