package com.zenvevo.meat;

import com.zenvevo.meat.gameutil.GraphicalFont;
import com.zenvevo.meat.gameutil.ParagraphFormat;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** A bridge class that converts a String and a GraphicalFont into a
 * Drawable. */
public class DrawableGraphicalText extends DrawableRect {
	private String text;
	private ParagraphFormat format;
	private GraphicalFont font;

	/** Padding specified for the text. Positive values represent padding
	 * width, negative values represent margin width.
	 */
	private int[] padding;

	/** Assigns local properties to the provided resources. */
	public DrawableGraphicalText( final GraphicalFont font,
			final ParagraphFormat format, String text, int[] padding ) {
		this.text = text;
		this.format = format;
		this.font = font.duplicate();
		this.padding = padding;
		// null text becomes the literal string "null", so the case conversion and measuring below
		// do not throw.
		if( this.text == null )
			this.text = "null";
		if( !font.uppercaseSupported() )
			this.text = this.text.toLowerCase();
		else if( !font.lowercaseSupported() )
			this.text = this.text.toUpperCase();

		calculateBounds();
	}

	/** Sets this object's AABB to the string the GraphicalFont will draw. */
	private void calculateBounds() {
		int font_height, y_adjust;
		font_height = font.getAscent();
		y_adjust = font.getDescent();
		rect[2] = font.getWidth( text, format );
		rect[3] = font.getHeight( text, format );
		rect[1] = 0;

		// Alignment 0 puts the left edge at the anchor, 1 the right edge and 2 the centre.
		switch( format.getHAlignment() ) {
		case 0:
			rect[0] = 0;
			break;
		case 1:
			rect[0] = 0 - rect[2];
			break;
		case 2:
			rect[0] = 0 - rect[2] / 2;
			break;
		}
		switch( format.getTextAlignment() ) {
		case 0:
			rect[1] -= font_height;
			break;
		case 16:
			rect[1] -= font_height + y_adjust;
			break;
		case 48:
			rect[1] -= ( font_height + y_adjust ) / 2;
			break;
		}
		switch( format.getVAlignment() ) {
		case 4:
			rect[1] -= rect[3];
			break;
		case 8:
			rect[1] -= rect[3] / 2;
			break;
		}

		// Recalculate bounds if we are using padding or margin.
		if( padding != null && color != null ) {
			rect[0] -= padding[0]; // Px0
			rect[2] += padding[2] + padding[0]; // W+Px2+Px0
			rect[1] -= padding[1]; // Py0
			rect[3] += padding[3] + padding[1]; // H+Py2+Py0
			init = true;
		}
	}

	/** Draws a text graphical object with it's upper-left hand anchor at x,y,
	 * with padding or margin variables calculated. */
	public boolean draw( Graphics g, int x, int y ) {
		// The background fill is drawn only with padding. The text is shifted inward by the left
		// padding when left-aligned and by the right padding when right-aligned.
		if( padding != null ) {
			if( filled )
				super.draw( g, x, y );
			switch( format.getHAlignment() ) {
			case 0:
				font.drawString( g, text, x + padding[0], y, format );
				break;
			case 1:
				font.drawString( g, text, x - padding[2], y, format );
				break;
			case 2:
				font.drawString( g, text, x, y, format );
				break;
			}
		} else
			font.drawString( g, text, x, y, format );
		return true;
	}

	/** Returns this graphical text's AABB, from the local variable. */
	public int[] getBounds() {
		return rect;
	}

	/** Returns this graphical text's AABB. This is handy when aligning non-
	 * anchored graphical text windows to an actor. */
	public int[] getRealBounds() {
		return getBounds();
	}

	/** Returns this text graphical object's text. */
	public String getText() {
		return text;
	}

	/** Sets the GraphicalFont that draws the string. */
	public void setFont( GraphicalFont font ) {
		this.font = font;
		calculateBounds();
	}

	/** Sets new text to draw on the text object. Automatically converts
	 * to either uppercase or lowercase. */
	public void setText( String text ) {
		this.text = text;
		if( this.text == null )
			this.text = "null";
		if( !font.uppercaseSupported() )
			this.text = this.text.toLowerCase();
		else if( !font.lowercaseSupported() )
			this.text = this.text.toUpperCase();
		calculateBounds();
	}

	/** Converts this DrawableGraphicalText into an Image based on
	 * its location and bounds. If you don't want a background color
	 * in the resulting image, you should set the color to null prior to
	 * calling toImage.
	 *  */
	public Image toImage() {
		Sprite s = new Sprite( new Actor( this ) );
		int w = s.getBounds()[2];
		int h = s.getBounds()[3];
		Image result = Movie.createImage( s.getBounds()[2], s.getBounds()[3], 0 );
		Graphics g = result.getGraphics();
		// With no color, Movie.GREEN fills the background and is passed with the image to
		// createImmutableImage below.
		if( color == null ) {
			g.setColor( Movie.GREEN[0], Movie.GREEN[1], Movie.GREEN[2] );
			g.fillRect( 0, 0, w, h );
		} else {
			g.setColor( color[0], color[1], color[2] );
			g.fillRect( 0, 0, w, h );
		}
		// Moves the sprite so the anchor matches the alignment and the text lands inside the 0..w
		// image.
		switch( format.getHAlignment() ) {
		case 0:
			s.loc[0] = 0;
			break;
		case 1:
			s.loc[0] = w;
			break;
		case 2:
			s.loc[0] = w / 2;
			break;
		}
		s.setTop( 0 );
		s.draw( 0, 0, g );
		if( color == null )
			result = Movie.createImmutableImage( result, Movie.GREEN );
		return result;
	}
}
