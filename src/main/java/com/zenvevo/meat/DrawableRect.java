/*
 * Draws an axis-aligned rectangle, filled or outlined, in an RGB color at its stored position plus
 * the origin passed to draw; DrawableImage and DrawableRoundRect extend it and reuse its rect
 * array.
 */
package com.zenvevo.meat;

import javax.microedition.lcdui.Graphics;

public class DrawableRect implements Drawable
{
	public boolean filled = true;
	/**
	 * Holds [x, y, width, height]; subclasses read and write it directly.
	 */
	int[] rect;
	protected int[] color = Movie.BLACK;

	/**
	 * False only after the no-argument constructor, until setRect is called; draw does nothing
	 * while false.
	 */
	boolean init;

	public DrawableRect()
	{
		this( 0, 0, 0, 0 );
		init = false;
	}

	public DrawableRect( int _x, int _y, int _width, int _height )
	{
		rect = Movie.createRect( _x, _y, _width, _height );
		init = true;
	}

	public DrawableRect( int[] _rect )
	{
		this( _rect[ 0 ], _rect[ 1 ], _rect[ 2 ], _rect[ 3 ] );
	}

	public boolean draw( Graphics _g, int _x, int _y )
	{
		// A null color also suppresses drawing.
		if ( init && color != null )
		{
			_g.setColor( color[ 0 ], color[ 1 ], color[ 2 ] );
			if ( isFilled() )
			{
				_g.fillRect( rect[ 0 ] + _x, rect[ 1 ] + _y, rect[ 2 ], rect[ 3 ] );
			}
			else
			{
				_g.drawRect( rect[ 0 ] + _x, rect[ 1 ] + _y, rect[ 2 ], rect[ 3 ] );
			}
		}
		return true;
	}

	public int[] getBounds()
	{
		// Returns the rect array itself, not a copy, so callers see later moves.
		return rect != null ? rect : Scene.empty_bounds;
	}

	public int[] getColor()
	{
		return color;
	}

	public int[] getRealBounds()
	{
		return getBounds();
	}

	public int[] getRect()
	{
		return rect;
	}

	public boolean isFilled()
	{
		return filled;
	}

	public void offset( int _x, int _y )
	{
		if ( rect != null )
		{
			rect[ 0 ] += _x;
			rect[ 1 ] += _y;
		}
	}

	public void setColor( int[] _color )
	{
		color = _color;
	}

	public void setFill( boolean _filled )
	{
		filled = _filled;
	}

	public void setRect( int _x, int _y, int _width, int _height )
	{
		rect[ 0 ] = _x;
		rect[ 1 ] = _y;
		rect[ 2 ] = _width;
		rect[ 3 ] = _height;
		init = true;
	}
}
