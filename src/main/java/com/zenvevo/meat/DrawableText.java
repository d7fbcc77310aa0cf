/*
 * Draws a string in a platform Font, left-aligned, right-aligned or centred on the x passed to
 * draw, with its baseline at y. Once wrap gets a width, the text is split into child DrawableText
 * objects, one per line, each with a vertical shift that stacks the lines around y. draw then
 * delegates to those children. calculateShifts recomputes metrics, shifts and bounds and re-wraps
 * at the stored width, so the alignment, font, leading, padding and text setters all call it.
 */
package com.zenvevo.meat;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class DrawableText implements Drawable {
	/**
	 * The constructor reads these static defaults, so changing them affects only texts created
	 * afterwards.
	 */
	public static Font default_font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	public static int[] default_color = Movie.WHITE;
	public static int[] default_padding = { 0, 0, 0, 0 };
	public static int default_alignment = DrawableText.CENTERED;
	public static int default_leading = 0;

	private int vShift = 0;
	private int wrapwidth;
	private Font font;
	private String text;
	private int[] color;
	private int[] bgcolor;
	private int alignment;
	private int leading;
	/**
	 * Null until wrap succeeds. Each element is a one-line DrawableText.
	 */
	private Vector lines;
	private int[] insets;
	/**
	 * Width of "M" in the current font, used for the device correction in draw.
	 */
	private int m_width;

	public static final int LEFT = 0, RIGHT = 1, CENTERED = 2;

	public DrawableText(String s) {
		wrapWidth = Integer.MAX_VALUE;
		string_length = 0;
		hshift = 0;
		vshift = 0;
		offset = new int[] { 0, 0 };
		ascent = 0;
		descent = 0;
		bounds = new int[4];
		wrapwidth = Integer.MAX_VALUE;
		font = default_font;
		color = default_color;
		bgcolor = null;
		alignment = default_alignment;
		leading = default_leading;
		insets = default_padding;
		text = s;
		calculateShifts();
	}

	/**
	 * Computes single-line metrics, shift and bounds. The final wrap(wrapWidth) returns at once
	 * unless a width was set; if one was, it replaces these bounds with the wrapped ones.
	 */
	private void calculateShifts() {
		string_length = font.stringWidth(text);
		m_width = font.stringWidth("M");
		int font_height = font.getHeight();
		ascent = font.getBaselinePosition();
		descent = font_height - ascent;

		switch (alignment) {
			default :
			case LEFT :
				hshift = 0;
				break;
			case RIGHT :
				hshift = 0 - string_length;
				break;
			// The width is rebuilt from the halved shift, so odd widths round down. Example: 101
			// gives hshift -50 and width 100.
			case CENTERED :
				hshift = 0 - string_length / 2;
				string_length = 0 - hshift * 2;
				break;
		}

		// Going by how the indices are used, the bounds grow by insets[1] on the left, insets[3]
		// on the right, insets[0] above and insets[2] below.
		bounds[0] = hshift - insets[1];
		bounds[1] = 0 - ascent - insets[0];
		bounds[2] = string_length + insets[1] + insets[3];
		bounds[3] = ascent + descent + insets[0] + insets[2];
		wrap(wrapWidth);
	}

	private void offset(int x, int y) {
		offset[0] = x;
		offset[1] = y;
	}

	/**
	 * Copies this text's offset into every wrapped line.
	 */
	private void offsetLines() {
		if (lines != null) {
			for (Enumeration linesEnum = lines.elements(); linesEnum.hasMoreElements(); ((DrawableText) linesEnum.nextElement()).offset(offset[0], offset[1])) {
			}
		}
	}

	/**
	 * The spaces around "\n" make it a word of its own, which wrap treats as a line break.
	 * addParagraph's doubled break produces an empty line between paragraphs.
	 */
	public void addLine(String s) {
		if (text.equals("")) {
			setText(s);
		} else {
			setText(text + " \n " + s);
		}
	}

	public void addParagraph(String s) {
		if (text.equals("")) {
			setText(s);
		} else {
			setText(text + " \n \n " + s);
		}
	}

	public final boolean draw(Graphics g, int x, int y) {
		graphics = g;
		// Each wrapped line makes the correction below itself, so it gets the uncorrected x.
		int line_x = x;

		// On this device type everything is drawn one "M" width further left.
		if (Movie.movie.getDeviceType() == Movie.SamsungS8000) { // correttivo
			x -= m_width;
		}

		if (bgcolor != null) {
			g.setColor(bgcolor[0], bgcolor[1], bgcolor[2]);
			g.fillRect(bounds[0] + x + offset[0], bounds[1] + y + offset[1], bounds[2], bounds[3]);
		}
		if (lines == null) {
			g.setFont(font);
			g.setColor(color[0], color[1], color[2]);
			// The TOP anchor at y - ascent puts the baseline at y plus vShift.
			g.drawString(text, x + hshift + offset[0], vShift + y + offset[1] - ascent, Graphics.LEFT | Graphics.TOP);
		} else {
			Enumeration linesEnum = lines.elements();
			// Each line carries its own vShift and alignment, so every line gets the same x and y.
			while (linesEnum.hasMoreElements()) {
				((DrawableText) linesEnum.nextElement()).draw(g, line_x, y);
			}
		}

		return true;
	}

	public int[] getBounds() {
		return bounds;
	}

	public int[] getColor() {
		return color;
	}

	/**
	 * Each wrapped line starts with the space that wrap puts before its first word.
	 */
	public String[] getLines() {
		String linelist[];
		if (lines == null) {
			linelist = new String[1];
			linelist[0] = text;
		} else {
			linelist = new String[lines.size()];
			for (int i = 0; i < linelist.length; i++) {
				linelist[i] = ((DrawableText) lines.elementAt(i)).getText();
			}
		}
		return linelist;
	}

	public int[] getPoly() {
		return getBounds();
	}

	public int[] getRealBounds() {
		return bounds;
	}

	public String getText() {
		return text;
	}

	public void setAlignment(int alignment) {
		this.alignment = alignment;
		calculateShifts();
	}

	public void setBgColor(int bgcolor[]) {
		this.bgcolor = bgcolor;
	}

	public void setColor(int color[]) {
		this.color = color;
		if (lines != null) {
			Enumeration linesEnum = lines.elements();
			while (linesEnum.hasMoreElements()) {
				((DrawableText) linesEnum.nextElement()).setColor(color);
			}
		}
	}

	public void setFont(Font font) {
		this.font = font;
		calculateShifts();
	}

	public void setLeading(int leading) {
		this.leading = leading;
		calculateShifts();
	}

	public void setPadding(int[] insets) {
		this.insets = insets;
		calculateShifts();
	}

	public void setText(String s) {
		text = s;
		calculateShifts();
	}

	void setVShift(int vshift) {
		vShift = vshift;
	}

	/**
	 * Width 0 or less or Integer.MAX_VALUE returns early and keeps the previous lines. Empty text
	 * drops them.
	 * Words split on single spaces, so double spaces give empty words. Each line starts with a
	 * space.
	 */
	public void wrap(int width) {
		if ("".equals(text)) lines = null;
		if (width <= 0 || width == Integer.MAX_VALUE || text.equals("")) {
			return;
		}
		wrapWidth = width;
		lines = new Vector();
		StringBuffer linebuf = new StringBuffer();
		Vector wordList = new Vector();
		// The for loop's i++ steps over each space, so a trailing space adds no word.
		for (int i = 0; i < text.length(); i++) {
			StringBuffer word = new StringBuffer();
			while (i < text.length() && text.charAt(i) != ' ') {
				word.append(text.charAt(i));
				i++;
			}
			wordList.addElement(word.toString());
		}

		Enumeration wlenum = wordList.elements();
		String nextWord = wlenum.nextElement().toString();

		while (true) {
			// A line takes the next word while the widened line stays under wrapWidth. An empty
			// line takes any word, so a word wider than the width still gets a line of its own.
			if (font.stringWidth(linebuf.toString() + " " + nextWord) < wrapWidth || linebuf.length() == 0) {
				// Se il parola si incolla dopo la precedente, e la word
				// riga supporta la nuova word, la riga e quindi la
				// word
				// sono OK :)
				linebuf.append(' ');
				linebuf.append(nextWord);
				if (wlenum.hasMoreElements()) {
					// Each "\n" word flushes the current line, and consecutive ones flush empty
					// lines. If "\n" is the last word, nextWord becomes null, and the code below
					// adds the current line and stops.
					for (nextWord = wlenum.nextElement().toString(); nextWord.equals("\n"); nextWord = wlenum.nextElement().toString()) {
						// Se trova un carattere newline a capo, e prima
						// di
						// processare la parola successiva porta a
						// restituzione tutta la riga
						lines.addElement(new DrawableText(linebuf.toString()));
						linebuf = new StringBuffer();
						if (!wlenum.hasMoreElements()) {
							nextWord = null;
							break;
						}
					}
					if (nextWord != null) {
						continue;
					}
				} else {
					nextWord = null;
				}
			}
			// Reached when the word did not fit or the words ran out. A word still held in
			// nextWord starts the next line.
			lines.addElement(new DrawableText(linebuf.toString()));
			if (nextWord == null) {
				break;
			}
			linebuf = new StringBuffer();
		}

		// Centres the block of lines on y. Example: ascent 10, descent 4 and leading 2 give an
		// advance of 16, so three lines get shifts -24, -8 and 8.
		int lineadvance = ascent + descent + leading;
		int vCursor = 0 - lineadvance * lines.size() / 2;
		DrawableText line;
		for (Enumeration linesEnum = lines.elements(); linesEnum.hasMoreElements(); vCursor += lineadvance) {
			line = (DrawableText) linesEnum.nextElement();
			line.setVShift(vCursor);
			// setFont and setAlignment make the line re-run calculateShifts. The line has no wrap
			// width of its own, so it stays a single line.
			line.setFont(font);
			line.setAlignment(alignment);
			line.setColor(color);
		}

		// Wrapped bounds span the full wrap width, placed by alignment the same way as a single
		// line.
		switch (alignment) {
			default :
			case LEFT :
				bounds[0] = 0;
				break;
			case RIGHT :
				bounds[0] = 0 - wrapWidth;
				break;
			case CENTERED :
				bounds[0] = 0 - wrapWidth / 2;
				break;
		}
		bounds[0] = bounds[0] - insets[1];
		// The top is the first line's top, -lineadvance * n / 2 - ascent, minus the top inset.
		bounds[1] = 0 - lines.size() * lineadvance / 2 - ascent - insets[0];
		bounds[2] = wrapWidth + insets[1] + insets[3];
		bounds[3] = lineadvance * lines.size() + insets[0] + insets[2];
		offsetLines();
	}

	private static Graphics graphics;
	private int wrapWidth = Integer.MAX_VALUE;
	private int string_length = 0;
	private int hshift = 0;
	private int vshift = 0;
	private int offset[] = { 0, 0 };
	private int ascent = 0;
	private int descent = 0;
	private int bounds[] = new int[4];
}
