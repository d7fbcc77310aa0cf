package com.zenvevo.meat.gameutil;

import com.zenvevo.meat.DrawableImage;
import com.zenvevo.meat.Platform;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Bitmap font loaded from a resource file.
 * Accented characters are drawn as a base glyph with an accent glyph placed over (or under) it.
 */
public class GraphicalFont {

	/** Column indices in the cached charmap: glyph index and accent glyph index */
	private static final int INDEX_CHARMAP = 0, INDEX_ACCENT = 1;

	/** Column index in the cached charmap for the vertical accent offset */
	private static final int INDEX_ACCENT_SHIFT = 2;

	/** Column indices in the grid for the glyph's source position */
	private static final int H_OFFSET = 0, V_OFFSET = 1;

	/** Column index in the grid for the glyph's width */
	private static final int WIDTH = 2;

	/** Glyph index used for missing chars */
	private static final int DEFAULT_CHAR = 37;

	// Accent Codes
	/** Code for the acute accent */
	public final static byte ACCENT_ACUTE = 0;
	/** Code for the grave accent */
	public final static byte ACCENT_GRAVE = 1;
	/** Code for the circumflex accent */
	public final static byte ACCENT_CIRCUMFLEX = 2;
	/** Code for the umlaut accent */
	public final static byte ACCENT_UMLAUT = 3;
	/** Code for the tilde accent */
	public final static byte ACCENT_TILDE = 4;
	/** Code for the bottom accent (cedilla) */
	public final static byte ACCENT_CEDILLA = 5;
	/** Code for the strike accent (as in Ø) */
	public final static byte ACCENT_STRIKE = 6;
	/** Code for the 'i' without the dot */
	public final static byte DOTLESS_I = 7;
	/** Code for the inverted question mark */
	public final static byte INVERTED_QUESTION = 8;
	/** Code for the inverted exclamation mark */
	public final static byte INVERTED_EXCLAM = 9;
	/** Code for the German sharp s */
	public final static byte SCHLOSS = 10;
	/** True if the font draws accents as separate glyphs */
	private boolean accents_supported;
	/**
	 * Vertical pixel offset added to every accent glyph's y in drawLine.
	 */
	private int accent_shift;

	private boolean upper_case = true, lower_case = true;

	/**
	 * When true, an accented lower-case i maps to the glyph stored under DOTLESS_I, and its accent
	 * is not raised.
	 */
	private boolean dotless_i_supported;


	public GraphicalFont(String source_name) throws IOException {
		InputStream is = Platform.getResourceAsStream(source_name);
		DataInputStream dis = new DataInputStream(is);

		//++++++++++ READING THE FONT +++++++++
		int[] metrics;
		byte[] charmap;
		int ascent, descent;
		byte[] data;
		Image font_img;
		//Get the metric vector size
		int bufsize;
		// File layout: an int count followed by that many glyph widths, an ascent byte, a descent
		// byte, an int count followed by the charmap codes, an int length followed by the encoded
		// image bytes, then the optional flags.
		bufsize = dis.readInt();
		//Get the metric vector itself
		metrics = new int[bufsize];
		for (int i = 0; i < metrics.length; i++) {
			// Widths are signed bytes, so a glyph can be at most 127 pixels wide.
			metrics[i] = dis.readByte();
		}
		//Get the ascent
		ascent = dis.readByte();
		//Get the descent
		descent = dis.readByte();

		cached_text = "";


		//Get the charmap vector size
		bufsize = dis.readInt();
		//Get the charmap vector itself
		charmap = new byte[bufsize];
		for (int i = 0; i < charmap.length; i++) {
			charmap[i] = dis.readByte();
		}


		//Get the image vector size
		bufsize = dis.readInt();
		//Get the image vector itself
		data = new byte[bufsize];
		readSafely(is, data, 0, data.length);

		//Create the image
		font_img = Image.createImage(data, 0, data.length);

		// These are the defaults for a file that ends before the optional fields. A field read
		// before the first missing one keeps its read value, and accent_shift stays 0 if it is
		// absent.
		accents_supported = false;
		upper_case = true;
		lower_case = true;
		dotless_i_supported = false;

		// Optional trailing fields; reading stops at the first one missing
		try {
			accents_supported = dis.readBoolean();
			accent_shift = dis.readInt();
			upper_case = dis.readBoolean();
			lower_case = dis.readBoolean();
			dotless_i_supported = dis.readBoolean();
		} catch (Exception e) {
		}

		is.close();

		// ==== CALCULATING IMAGE VARIABLES ====
		image = font_img;
		image_width = image.getWidth();

		this.ascent = ascent;
		this.descent = descent;
		height = ascent + descent;

		this.metrics = metrics;
		this.charmap = charmap;
		// ====================================		
		calculateRowWidths();
		// Turning the glyph widths into cumulative offsets
		for (int i = 1; i < metrics.length; i++) {
			metrics[i] += metrics[i - 1];
		}
		calculateGrid();

	}

	private GraphicalFont(Image image, int ascent, int descent, int[] metrics,
						  byte[] charmap, boolean accents_supported,
						  int accent_shift, int[] row_widths,
						  int[] row_sizes, int[][] grid, boolean upper_case,
						  boolean lower_case, boolean dotless_i_supported) {
		this.image = image;
		this.image_width = image.getWidth();

		this.ascent = ascent;
		this.descent = descent;
		this.height = ascent + descent;
		this.metrics = metrics;
		this.charmap = charmap;
		this.row_widths = row_widths;
		this.row_sizes = row_sizes;
		this.cached_text = "";
		this.dotless_i_supported = dotless_i_supported;
		this.accents_supported = accents_supported;
		this.accent_shift = accent_shift;
		this.grid = grid;
		this.upper_case = upper_case;
		this.lower_case = lower_case;

	}

	/**
	 * Keeps the widest line width seen so far in max_width
	 */
	private void calcWidth(String text, ParagraphFormat pf) {
		int w = stringWidth(text, pf);
		if (w > max_width) {
			max_width = w;
		}
	}

	private int max_width;


	private byte[][] cached_charmap;


	private final void calculateCharMap(String text) {
		int text_length = text.length();

		// The cache only grows. Rows past the current text keep old data and are not read.
		if (cached_charmap == null || text_length > cached_charmap.length)
			cached_charmap = new byte[text_length][3]; // [index charmap], [index accent], [int accent y offset]

		for (int i = 0; i < text_length; i++) {
			cached_charmap[i][INDEX_CHARMAP] = convertChar(text.charAt(i));

			if (accents_supported) {
				if (getAccent(text.charAt(i)) >= 0)
					cached_charmap[i][INDEX_ACCENT] = convertChar((char) getAccent(text.charAt(i)));
				else
					cached_charmap[i][INDEX_ACCENT] = -1;

				char ch_stripped = removeAccents(text.charAt(i));

				// Capitals, and a dotted i when there is no dotless glyph, leave no room above.
				// Top accents are therefore raised by descent and the cedilla by accent_shift.
				// drawLine adds accent_shift back, which puts a capital's cedilla at the glyph's
				// own y.
				if ((ch_stripped >= 'A' && ch_stripped <= 'Z') || (ch_stripped == 'i' && !dotless_i_supported)) {
					switch (getAccent(text.charAt(i))) {
						case ACCENT_ACUTE:
						case ACCENT_GRAVE:
						case ACCENT_CIRCUMFLEX:
						case ACCENT_TILDE:
						case ACCENT_UMLAUT:
							cached_charmap[i][INDEX_ACCENT_SHIFT] = (byte) -descent;
							break;
						case ACCENT_CEDILLA:
							cached_charmap[i][INDEX_ACCENT_SHIFT] = (byte) -accent_shift;
							break;
						default:
							cached_charmap[i][INDEX_ACCENT_SHIFT] = 0;
					}
				} else {
					cached_charmap[i][INDEX_ACCENT_SHIFT] = 0;
				}
			} else {
				// Without accent support the stripped base glyph is drawn alone. The shift column
				// is left stale, but it is never read while the accent is -1.
				cached_charmap[i][INDEX_ACCENT] = -1;
			}
		}
	}

	private final void calculateCharMap(Vector lines) {
		StringBuffer line = new StringBuffer();
		Enumeration lines_enum = lines.elements();
		while (lines_enum.hasMoreElements()) {
			// Lines are joined without separators so that drawLine's line_pointer, advanced by
			// each line's length, indexes the same characters.
			line.append((String) lines_enum.nextElement());
		}
		calculateCharMap(line.toString());
	}

	private int[][] grid;
	private int[] row_widths;
	private int[] row_sizes;
	private Image image;
	private int image_width;
	private int ascent;
	private int descent;
	private int height;
	private int[] metrics;
	private byte[] charmap;
	private String cached_text;
	private Vector cached_lines;
	private ParagraphFormat cached_format;

	private void calculateGrid() {
		grid = new int[charmap.length][3];

		// Glyph indices are bytes here and in the charmap cache, so a font holds at most 127
		// glyphs.
		for (byte i = 0; i < grid.length; i++) {
			if (i > 0)
				grid[i][WIDTH] = (metrics[i] - metrics[i - 1]);
			else
				grid[i][WIDTH] = metrics[0];

			int[] pos = getSourcePosition(i);
			grid[i][H_OFFSET] = pos[0];
			grid[i][V_OFFSET] = pos[1];
		}
	}

	private void calculateRowWidths() {
		Vector widths = new Vector();
		Vector sizes = new Vector();
		int row_size = 0;
		int row_width = 0;

		int i = 0;

		// Packs glyphs left to right into rows no wider than the image. A glyph that does not fit
		// starts a new row without advancing i. Widths 8, 8, 8 in a 20-pixel image give row widths
		// [16, 8] and sizes [2, 1]. A glyph wider than the image fits no row, even an empty one,
		// so every glyph must be at most image_width wide.
		while (i < metrics.length) {
			if (metrics[i] + row_width > image_width) {
				widths.addElement(new Integer(row_width));
				sizes.addElement(new Integer(row_size));

				row_size = 0;
				row_width = 0;
			} else {
				row_width += metrics[i];
				row_size++;
				i++;
			}
		}
		widths.addElement(new Integer(row_width));
		sizes.addElement(new Integer(row_size));

		row_widths = new int[widths.size()];
		for (i = 0; i < row_widths.length; i++) {
			row_widths[i] = ((Integer) widths.elementAt(i)).intValue();
		}

		row_sizes = new int[sizes.size()];
		for (i = 0; i < row_sizes.length; i++) {
			row_sizes[i] = ((Integer) sizes.elementAt(i)).intValue();
		}
	}

	private byte convertChar(char ch) {
		char stripped = removeAccents(ch);

		// map special characters to their reserved codes
		switch (stripped) {
			case '¡':
				stripped = 9;
				break;
			case '¿':
				stripped = 8;
				break;
			case 'ß':
				stripped = 10;
				break;

		}

		// Charmap entries are signed bytes compared against a char, so only codes 0 to 127 can
		// ever match. Higher characters must first be reduced by removeAccents or by the switch
		// above.
		for (int i = 0; i < charmap.length; i++) {
			if (charmap[i] == stripped) {
				return (byte) i;
			}
		}

		System.out.println("No match found for " + (int) stripped);

		// Unknown characters draw as glyph 37 instead of failing.
		return DEFAULT_CHAR;
	}

	private void drawChar(Graphics g, byte ch, int x, int y) {
		if (DrawableImage.USE_DRAWREGION) {
			g.drawRegion(
					image,
					grid[ch][H_OFFSET],
					grid[ch][V_OFFSET],
					grid[ch][WIDTH],
					height,
					0,
					x,
					y,
					Graphics.TOP | Graphics.LEFT);
		} else {
			// Without drawRegion, the whole sheet is drawn shifted so the glyph lands at (x, y),
			// clipped to the glyph cell. clipRect intersects with the caller's clip, which is
			// restored afterwards.
			int oldClipX = g.getClipX();
			int oldClipY = g.getClipY();
			int oldClipWidth = g.getClipWidth();
			int oldClipHeight = g.getClipHeight();

			g.clipRect(x, y, grid[ch][WIDTH], ascent + descent);

			g.drawImage(image, x - grid[ch][H_OFFSET], y - grid[ch][V_OFFSET], Graphics.LEFT | Graphics.TOP);

			g.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
		}
	}	//EndMethod


	/**
	 * Inner method to draw a string efficiently
	 */
	private void drawLine(Graphics g, String line, int x, int y, ParagraphFormat pf, int line_pointer) {
		final int spacing = pf.getSpacing();

		for (int i = 0; i < line.length(); i++) {
			byte ch = cached_charmap[line_pointer + i][INDEX_CHARMAP];

			drawChar(g, ch, x, y);

			if (cached_charmap[line_pointer + i][INDEX_ACCENT] >= 0) {
				byte chAccent = cached_charmap[line_pointer + i][INDEX_ACCENT];
				int y_accent = y + cached_charmap[line_pointer + i][INDEX_ACCENT_SHIFT] + accent_shift;
				// Centres the accent over the base glyph: a base width of 8 and an accent width of
				// 4 give x + 2.
				int x_accent = x + (grid[ch][WIDTH] - grid[chAccent][WIDTH]) / 2;
				drawChar(g, chAccent, x_accent, y_accent);
			}

			// Position the coordinate to start the next character
			x += grid[ch][WIDTH];
			// Here spacing follows every glyph, the last one included. stringWidth counts it only
			// between glyphs, so measured widths are unaffected.
			x += spacing;
		}
	}	//EndMethod


	private static byte getAccent(char c) {
		switch (c) {
			case 'á':
			case 'Á':
				return ACCENT_ACUTE;
			case 'à':
			case 'À':
				return ACCENT_GRAVE;
			case 'ä':
			case 'Ä':
				return ACCENT_UMLAUT;
			case 'â':
			case 'Â':
				return ACCENT_CIRCUMFLEX;
			case 'ã':
			case 'Ã':
				return ACCENT_TILDE;
			case 'é':
			case 'É':
				return ACCENT_ACUTE;
			case 'è':
			case 'È':
				return ACCENT_GRAVE;
			case 'ë':
			case 'Ë':
				return ACCENT_UMLAUT;
			case 'ê':
			case 'Ê':
				return ACCENT_CIRCUMFLEX;
			case 'í':
			case 'Í':
				return ACCENT_ACUTE;
			case 'ì':
			case 'Ì':
				return ACCENT_GRAVE;
			case 'ï':
			case 'Ï':
				return ACCENT_UMLAUT;
			case 'î':
			case 'Î':
				return ACCENT_CIRCUMFLEX;
			case 'ñ':
			case 'Ñ':
				return ACCENT_TILDE;
			case 'ó':
			case 'Ó':
				return ACCENT_ACUTE;
			case 'ò':
			case 'Ò':
				return ACCENT_GRAVE;
			case 'ö':
			case 'Ö':
				return ACCENT_UMLAUT;
			case 'ô':
			case 'Ô':
				return ACCENT_CIRCUMFLEX;
			case 'õ':
			case 'Õ':
				return ACCENT_TILDE;
			case 'ç':
			case 'Ç':
				return ACCENT_CEDILLA;
			case 'ú':
			case 'Ú':
				return ACCENT_ACUTE;
			case 'ù':
			case 'Ù':
				return ACCENT_GRAVE;
			case 'ü':
			case 'Ü':
				return ACCENT_UMLAUT;
			case 'û':
			case 'Û':
				return ACCENT_CIRCUMFLEX;
			case 'Ø':
			case 'ø':
				return ACCENT_STRIKE;
		}
		return -1;
	}	//EndMethod


	private int getCharWidth(char ch) {
		byte index = convertChar(ch);
		if (index > 0) {
			return (metrics[index] - metrics[index - 1]);
		} else {
			return metrics[0];
		}
	}	//EndMethod


	/**
	 * This result buffer is shared, and each call overwrites it, so callers must copy the values
	 * out before the next call.
	 */
	private int[] pos = new int[2];

	/**
	 * Returns a vector with 2 values containing the source coordinates of the glyph in the image
	 *
	 * @param index glyph index in the charmap
	 * @return The sourcePosition value
	 */
	private int[] getSourcePosition(byte index) {
		pos[0] = 0;
		pos[1] = 0;

		int left_gap = metrics[index];
		int row = 0;

		// metrics holds cumulative right edges as if every glyph sat in one long strip. Each move
		// to the next row drops image_width and adds back the unused tail of the finished row.
		// With image width 20 and rows [16, 8], a glyph ending at 24 gives 24 - 20 + 4 = 8, so it
		// is in row 1 at x = 8 - 8 = 0.
		while (left_gap > image_width) {
			left_gap -= image_width;
			left_gap += (image_width - row_widths[row++]);
		}

		// This needs grid[index][WIDTH] to be filled already, and calculateGrid fills it before
		// calling here.
		pos[0] = left_gap - grid[index][WIDTH];
		pos[1] = row * (ascent + descent);

		return pos;
	}	//EndMethod


	/**
	 * Splits the text into words separated by spaces.
	 */
	public static final Vector getWords(String text) {

		Vector words = new Vector();

		for (int i = 0; i < text.length(); i++) {

			StringBuffer sb = new StringBuffer();

			// Splits on single spaces only. Two spaces in a row yield an empty word, and empty
			// text yields no words.
			while (i < text.length() && text.charAt(i) != ' ') {
				sb.append(text.charAt(i++));
			}

			words.addElement(sb.toString());
		}

		return words;
	}	//EndMethod


	/**
	 * Buffer read method that ensures the buffer is full
	 */
	public static void readSafely(InputStream is, byte[] buffer, int start, int size) throws IOException {
		int boundary = start + size;
		int bytes_read = 0;

		// Stops at end of stream without an exception, leaving the rest of the buffer unfilled.
		while (start != boundary && bytes_read != -1) { // i.e. !(enough data read || no data left)
			bytes_read = is.read(buffer, start, boundary - start);
			start += bytes_read;
		}
	}	//EndMethod


	// ==========================================================
	private char removeAccents(char c) {
		switch (c) {
			case 'á':
			case 'à':
			case 'â':
			case 'ã':
			case 'ä':
				return 'a';
			case 'Á':
			case 'À':
			case 'Â':
			case 'Ã':
			case 'Ä':
				return 'A';
			case 'é':
			case 'è':
			case 'ê':
			case 'ë':
				return 'e';
			case 'É':
			case 'È':
			case 'Ê':
			case 'Ë':
				return 'E';
			case 'í':
			case 'ì':
			case 'î':
			case 'ï':
				return dotless_i_supported ? (char) DOTLESS_I : 'i';
			case 'Í':
			case 'Ì':
			case 'Î':
			case 'Ï':
				return 'I';
			case 'ñ':
				return 'n';
			case 'Ñ':
				return 'N';
			case 'ó':
			case 'ò':
			case 'ô':
			case 'õ':
			case 'ö':
			case 'ø':
				return 'o';
			case 'Ó':
			case 'Ò':
			case 'Ô':
			case 'Õ':
			case 'Ö':
			case 'Ø':
				return 'O';
			case 'ú':
			case 'ù':
			case 'û':
			case 'ü':
				return 'u';
			case 'Ú':
			case 'Ù':
			case 'Û':
			case 'Ü':
				return 'U';
			case 'ç':
				return 'c';
			case 'Ç':
				return 'C';
		}
		return c;
	}

	// ==========================================================
	public GraphicalFont duplicate() {
		return new GraphicalFont(
				this.image,
				this.ascent,
				this.descent,
				this.metrics,
				this.charmap,
				this.accents_supported,
				this.accent_shift,
				this.row_widths,
				this.row_sizes,
				this.grid,
				this.upper_case,
				this.lower_case,
				this.dotless_i_supported);
	}

	public int getAscent() {
		return ascent;
	}

	public int getDescent() {
		return descent;
	}

	// ==========================================================
	public int getHeight(String text, ParagraphFormat pf) {


		this.wrap(text, pf);


		if (pf.getWidth() < Integer.MAX_VALUE && cached_lines.size() > 1) {
			// Three lines with leading 2, ascent 10 and descent 3 give 2 * 15 + 13 = 43.
			return Math.max(0, cached_lines.size() - 1) * (pf.getLeading() + ascent + descent) + ascent + descent;
		} else {
			return ascent + descent;
		}
	}	//EndMethod


	// ==========================================================
	public int getWidth(String text, ParagraphFormat pf) {

		wrap(text, pf);

		return max_width;
	}	//EndMethod


	public final boolean lowercaseSupported() {
		return lower_case;
	}

	/**
	 * Width of the text drawn on a single line; no wrapping or line breaks are handled
	 */
	public int stringWidth(String text, ParagraphFormat pf) {

		int w = 0;
		final int spacing = pf.getSpacing();

		for (int i = 0; i < text.length(); i++) {
			byte ch = convertChar(text.charAt(i));
			w += grid[ch][WIDTH];

			if (i > 0) {
				w += spacing;
			}
		}
		return w;
	}	//EndMethod


	public final boolean uppercaseSupported() {
		return upper_case;
	}

	private void wrap(String text, ParagraphFormat pf) {

		// PRE-CACHING CHANGED ANYTHING? An unwrapped width is measured every time, since
		// drawString caches the text without it.
		if (!this.cached_text.equals(text) || this.cached_format != pf || pf.getWidth() == Integer.MAX_VALUE) {
			// Get words and split lines...


			if (pf.getWidth() == Integer.MAX_VALUE) {
				// NO NEED TO WRAP
				max_width = 0;
				calcWidth(text, pf);
			} else {

				final int size = pf.getWidth();

				max_width = 0;

				Vector words = getWords(text);

				Vector wrapped_lines = new Vector();

				StringBuffer line = new StringBuffer();

				if (words.size() > 0) {
					// Start Splitting words...
					Enumeration w = words.elements();
					String word = w.nextElement().toString();

					do {

						int line_size = stringWidth(line.toString() + " " + word, pf);

						// A word joins the line if the result stays under the width, or if the
						// line is empty. A word wider than the limit therefore gets a line to
						// itself and is never split. The measurement includes the joining space
						// even for the first word.
						if (line_size < size || line.length() == 0) {
							if (line.length() > 0) {
								line.append(' ');
							}

							line.append(word);

							if (w.hasMoreElements()) {
								word = w.nextElement().toString();
								// A word equal to the two characters backslash and n, or a word
								// starting with a newline, forces a line break. The whole token is
								// consumed, so such a marker should stand alone between spaces.
								// Consecutive markers produce empty lines.
								while (word.equals("\\n") || (word.length() > 0 && word.charAt(0) == '\n')) {
									String line_str = line.toString();
									wrapped_lines.addElement(line_str);
									calcWidth(line_str, pf);
									line = new StringBuffer();

									if (w.hasMoreElements()) {
										word = w.nextElement().toString();
									} else {
										word = "";
										break;
									}
								}
							} else {
								break;
							}
						} else {
							String line_str = line.toString();
							wrapped_lines.addElement(line_str);
							calcWidth(line_str, pf);
							line = new StringBuffer();
						}
					} while (true);

					String line_str = line.toString();
					wrapped_lines.addElement(line_str);
					calcWidth(line_str, pf);
				}

				this.cached_lines = wrapped_lines;
				this.cached_format = pf;
				this.cached_text = text;

				calculateCharMap(wrapped_lines);
			}
		}
	}	//EndMethod


	public void debug() {
		System.out.println("");
		System.out.println("============ GRAPHICAL FONT ============");
		System.out.print("Row Sizes: ");
		for (int i = 0; i < row_sizes.length; i++) {
			System.out.print("" + row_sizes[i] + ", ");
		}
		System.out.println("");
		System.out.print("Row Widths: ");
		for (int i = 0; i < row_widths.length; i++) {
			System.out.print("" + row_widths[i] + ", ");
		}
		System.out.println("");
		System.out.print("Metrics: ");
		for (int i = 0; i < metrics.length; i++) {
			System.out.print("" + metrics[i] + ", ");
		}
		System.out.println("");
		System.out.print("Char Mapping: ");
		for (int i = 0; i < charmap.length; i++) {
			System.out.print("" + ((char) charmap[i]) + "=" + i + ", ");
		}
		System.out.println("");
		System.out.print("Grid: ");
		for (int i = 0; i < charmap.length; i++) {
			System.out.print("" + ((char) charmap[i]) + "=[" + grid[i][0] + "," + grid[i][1] + "," + grid[i][2] + "],");
		}

		System.out.println("");
		System.out.println("========================================");
	}


	/**
	 * Draws the text starting at the coordinate, using the specified pixels as font
	 */
	public void drawString(Graphics g, String text, int x, int y, ParagraphFormat pf) {

		int line_pointer = 0;

		// ----- dumping pf -----
		int size = pf.getWidth();
		int halign = pf.getHAlignment();
		int valign = pf.getVAlignment();
		int textalign = pf.getTextAlignment();
		pf.getSpacing();
		int leading = pf.getLeading();

		// Calculate the alignments to fit the coordinate..
		switch (textalign) {
			case ParagraphFormat.TEXTALIGN_BASELINE: {
				y -= ascent;
			}
			break;

			case ParagraphFormat.TEXTALIGN_BOTTOM: {
				y -= (ascent + descent);
			}
			break;

			case ParagraphFormat.TEXTALIGN_TOP: {

			}
			break;

			case ParagraphFormat.TEXTALIGN_MIDDLE: {
				y -= ((ascent + descent) / 2);
			}
			break;
		}

		//Needs to be word-wrapped?
		if (size < Integer.MAX_VALUE) {
			// ------- WRAP --------

			wrap(text, pf);

			int height = (cached_lines.size() - 1) * (pf.getLeading() + ascent + descent) + ascent + descent;

			// HEIGHT ADJUST
			switch (valign) {
				case ParagraphFormat.VALIGN_TOP: {
				}
				break;// this is what happens, so no need to change
				case ParagraphFormat.VALIGN_BOTTOM: {
					y -= height;
				}
				break;
				case ParagraphFormat.VALIGN_MIDDLE: {
					y -= height / 2;
				}
				break;
			}

			// --------- DRAW ---------
			Enumeration lines = cached_lines.elements();

			while (lines.hasMoreElements()) {
				int x_line;
				String line = lines.nextElement().toString();
				switch (halign) {
					// Each wrapped line is aligned on its own measured width.
					case ParagraphFormat.HALIGN_CENTER: {
						x_line = x - this.stringWidth(line, pf) / 2;

					}
					break;
					case ParagraphFormat.HALIGN_LEFT: {
						x_line = x;
					}
					break;
					case ParagraphFormat.HALIGN_RIGHT: {
						x_line = x - this.stringWidth(line, pf);
					}
					break;
					default: {
						x_line = x;
					}
				}

				this.drawLine(g, line, x_line, y, pf, line_pointer);

				line_pointer += line.length();
				y += ascent + leading + descent;

			}
		} else {
			// Text is compared by reference here, so an equal but distinct string causes a
			// recompute.
			if (this.cached_format != pf || this.cached_text != text) {
				calculateCharMap(text);
			}

			switch (halign) {
				case ParagraphFormat.HALIGN_CENTER: {
					x -= stringWidth(text, pf) / 2;
				}
				break;
				case ParagraphFormat.HALIGN_LEFT: {
				}
				break;
				case ParagraphFormat.HALIGN_RIGHT: {
					x -= stringWidth(text, pf);
				}
				break;
			}

			switch (valign) {
				case ParagraphFormat.VALIGN_TOP: {
				}
				break;
				case ParagraphFormat.VALIGN_BOTTOM: {
					y -= ascent + descent;
				}
				break;
				case ParagraphFormat.VALIGN_MIDDLE: {
					y -= (ascent + descent) / 2;
				}
				break;
			}

			drawLine(g, text, x, y, pf, 0);
		}

		// Recorded on both branches, so a repeated unwrapped call with the same objects skips
		// rebuilding the charmap.
		this.cached_format = pf;
		this.cached_text = text;
	}	//EndMethod

	// ==========================================================
}	//EndClass
