/*
 * Stores a text layout for the font drawer: glyph spacing, line leading, a packed alignment int
 * and a wrap width. The alignment combines one horizontal, one vertical and one text-alignment
 * constant, and the getters separate them with masks.
 */
package com.zenvevo.meat.gameutil;

public class ParagraphFormat {

    public static final int TEXTALIGN_BASELINE = 0, 
                            TEXTALIGN_BOTTOM = 16, 
                            TEXTALIGN_TOP = 32, 
                            TEXTALIGN_MIDDLE = 48;

    public static final int HALIGN_LEFT = 0,
                            HALIGN_RIGHT = 1, 
                            HALIGN_CENTER = 2;

    public static final int VALIGN_TOP = 0,
                            VALIGN_MIDDLE = 8,
                            VALIGN_BOTTOM = 4;

    
    /**
     * The masks cover separate bit ranges, so the three constants can be ORed together: for
     * example 2|4|32 = 38 gives horizontal 38&3 = 2, vertical 38&12 = 4 and text 38&48 = 32.
     */
    int H_ALIGN_MASK = 3, 
        V_ALIGN_MASK = 12, 
        TEXT_ALIGN_MASK = 48;

    int spacing, leading, alignment, width;

    public ParagraphFormat(int spacing, int leading, int alignment, int width) {
	this.spacing = spacing;
	this.leading = leading;
	this.alignment = alignment;
	// A width of zero or below becomes Integer.MAX_VALUE, which GraphicalFont treats as one
	// unwrapped line.
	if (width <= 0)	{
	    this.width = Integer.MAX_VALUE;
	}
	else {
	    this.width = width;
	}
    } //EndMethod


    public int getVAlignment() {
	return alignment & V_ALIGN_MASK;
    } //EndMethod

    public int getHAlignment() {
	return alignment & H_ALIGN_MASK;
    } //EndMethod

    public int getTextAlignment() {
	return alignment & TEXT_ALIGN_MASK;
    } //EndMethod

    public int getLeading() {
	return leading;
    } //EndMethod

    public int getSpacing() {
	return spacing;
    } //EndMethod

    public int getWidth() {
	return width;
    } //EndMethod

} //EndClass
