/*
 * Draws an image, or a clipped part of one, centred on a given point, with an optional scaled
 * destination box. The inherited rect holds top-left position and size: the image's size, or the
 * clip rectangle's size when a clip is given. initClip sets this up from every constructor. draw
 * then picks one of four paths: plain draw, a scaled draw through Platform, a region copy
 * (drawRegion or clip-and-draw), or the whole image at real_bounds. offset moves rect for
 * unclipped images but adds up x_shift/y_shift for clipped ones.
 */
package com.zenvevo.meat;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DrawableImage extends DrawableRect
{
	/**
	 * Either this or image_source is set, depending on the constructor; draw resolves the
	 * pointer's image on every call.
	 */
	private ImagePointer image_pointer;
	private Image image_source;
	/**
	 * Destination box [x, y, w, h] set by setBounds; when non-null, draw scales the source into it
	 * instead of drawing at rect.
	 */
	private int[] bounds;
	/**
	 * Used only for clipped images: draw then puts the whole image at its first two entries
	 * relative to the origin, with no clip.
	 */
	int[] real_bounds;
	private boolean clipped;
	private int[] clip_rect;
	int x_offset;
	int y_offset;
	int x_shift;
	int y_shift;
	/**
	 * Global switch for clipped images: true copies the region with drawRegion, false draws the
	 * whole image under a temporary clip.
	 */
	public static boolean USE_DRAWREGION = false;

	public DrawableImage( int _x, int _y, ImagePointer _image )
	{
		this( _x, _y, _image, null, null );
	}

	public DrawableImage( int _x, int _y, ImagePointer _image, int[] _clip_rect, int[] _real_bounds )
	{
		// The image must already be available here, because its width and height size the rect.
		super( _x, _y, _image.getImage().getWidth(), _image.getImage().getHeight() );
		image_pointer = _image;

		initClip( _x, _y, _clip_rect, _real_bounds );
	}

	public DrawableImage( int _x, int _y, Image _image )
	{
		this( _x, _y, _image, null, null );
	}

	public DrawableImage( int _x, int _y, Image _image, int[] _clip_rect, int[] _real_bounds )
	{
		super( _x, _y, _image.getWidth(), _image.getHeight() );
		image_source = _image;

		initClip( _x, _y, _clip_rect, _real_bounds );
	}

	public DrawableImage( ImagePointer _image )
	{
		this( 0, 0, _image );
	}

	public DrawableImage( Image _image )
	{
		this( 0, 0, _image );
	}

	private final void initClip( int _x, int _y, int[] _clip_rect, int[] _real_bounds )
	{
		if ( _clip_rect != null )
		{
			clipped = true;
			setRect( _clip_rect[ 0 ], _clip_rect[ 1 ], _clip_rect[ 2 ], _clip_rect[ 3 ] );

			// With the image drawn at x_offset, the clip rectangle's centre lands on the draw
			// point. Example, clip [10, 0, 8, 8]: x_offset = 0 - 10 - 4 = -14, y_offset = 0 - 0 -
			// 4 = -4.
			x_offset = 0 - _clip_rect[ 0 ] - _clip_rect[ 2 ] / 2;
			y_offset = 0 - _clip_rect[ 1 ] - _clip_rect[ 3 ] / 2;

			if ( _real_bounds != null ) real_bounds = _real_bounds;
		}
		else
		{
			clipped = false;
		}
		clip_rect = _clip_rect;

		// Centres rect on (_x, _y). Example: a 40x20 image at (100, 50) gives rect [80, 40, 40,
		// 20]; the clip [10, 0, 8, 8] at (0, 0) gives [-4, -4, 8, 8].
		rect[ 0 ] = _x - ( rect[ 2 ] / 2 );
		rect[ 1 ] = _y - ( rect[ 3 ] / 2 );
	}

	public final boolean draw( Graphics _g, int _x, int _y )
	{
		Image i = null;
		if ( image_pointer != null )
		{
			i = image_pointer.getImage();
		}
		else
		{
			i = image_source;
		}

		if ( !clipped )
		{
			// The scaled path takes the image from (0, 0) with rect's width and height as the
			// source size.
			if ( bounds == null )
				_g.drawImage( i, rect[ 0 ] + _x, rect[ 1 ] + _y, Graphics.LEFT | Graphics.TOP );
			else Platform.drawScaledImage( _g, i, 0, 0, rect[ 2 ], rect[ 3 ], _x + bounds[ 0 ], _y + bounds[ 1 ], bounds[ 2 ], bounds[ 3 ] );
		}
		else
		{
			if ( real_bounds == null )
			{
				if ( USE_DRAWREGION )
				{

					// Source corner is rect minus the offset: for the clip [10, 0, 8, 8] at (0, 0)
					// that is 14 + -4 = 10 and 4 + -4 = 0, the clip's own corner.
					if ( bounds == null )
						_g.drawRegion( i, 0 - x_offset + rect[ 0 ], 0 - y_offset + rect[ 1 ], rect[ 2 ], rect[ 3 ], 0, rect[ 0 ] + _x + x_shift, rect[ 1 ] + _y + y_shift, Graphics.LEFT | Graphics.TOP );
					else Platform.drawScaledImage( _g, i, 0 - x_offset + rect[ 0 ], 0 - y_offset + rect[ 1 ], rect[ 2 ], rect[ 3 ], _x + bounds[ 0 ], _y + bounds[ 1 ], bounds[ 2 ], bounds[ 3 ] );
				}
				else
				{
					// clipRect below only narrows the current clip, so the old clip is saved and
					// restored afterwards; without that, later drawing through _g would stay
					// clipped to this image.
					int old_clip_x = _g.getClipX();
					int old_clip_y = _g.getClipY();
					int old_clip_w = _g.getClipWidth();
					int old_clip_h = _g.getClipHeight();

					if ( Movie.device_type == Movie.SiemensC65 && _g != Movie.graphics && !Movie.paint_in_progress )
					{
						/*
						 *  If the graphics object we're trying to draw with isn't the double-buffered
						 *  one, force a setClip instead of clipRect as the new clip area isn't being
						 *  clipped against the old graphics clip area.
						 */
						_g.setClip( rect[ 0 ] + _x + x_shift, rect[ 1 ] + _y + y_shift, rect[ 2 ], rect[ 3 ] );
					}
					else
					{
						_g.clipRect( rect[ 0 ] + _x + x_shift, rect[ 1 ] + _y + y_shift, rect[ 2 ], rect[ 3 ] );
					}
					_g.drawImage( i, x_offset + _x + x_shift, y_offset + _y + y_shift, Graphics.LEFT | Graphics.TOP );
					_g.setClip( old_clip_x, old_clip_y, old_clip_w, old_clip_h );
				}
			}
			else
			{
				_g.drawImage( i, real_bounds[ 0 ] + _x, real_bounds[ 1 ] + _y, Graphics.LEFT | Graphics.TOP );
			}
		}
		return true;
	}

	public int[] getBounds()
	{
		// Scaled images report their destination box; otherwise the inherited rect array itself is
		// returned.
		return bounds == null ? super.getBounds() : bounds;
	}

	public int getHOffset()
	{
		return rect[ 0 ];
	}

	public Image getImage()
	{
		// Returns only a directly given image; for instances built from an ImagePointer this is
		// null.
		return image_source;
	}

	public int[] getRealBounds()
	{
		return real_bounds != null ? real_bounds : getBounds();
	}

	public int getVOffset()
	{
		return rect[ 1 ];
	}

	public void offset( int _x, int _y )
	{
		// Clipped images keep rect fixed because drawRegion derives the source region from it; the
		// movement is kept in x_shift/y_shift and added to the draw position instead.
		if ( clipped )
		{
			x_shift += _x;
			y_shift += _y;
		}
		else
		{
			rect[ 0 ] += _x;
			rect[ 1 ] += _y;
		}
	}

	public void setBounds( int _x, int _y, int _w, int _h )
	{
		// Allocated on the first call and updated in place after that, so an array from getBounds
		// keeps tracking later calls.
		if ( bounds == null ) bounds = new int[] { _x, _y, _w, _h };
		else
		{
			bounds[ 0 ] = _x;
			bounds[ 1 ] = _y;
			bounds[ 2 ] = _w;
			bounds[ 3 ] = _h;
		}
	}

	public void setHOffset( int _x )
	{
		rect[ 0 ] = _x;
	}

	public void setVOffset( int _y )
	{
		rect[ 1 ] = _y;
	}
}
