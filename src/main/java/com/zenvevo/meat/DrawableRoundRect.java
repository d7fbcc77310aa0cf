/*
 * Draws a rectangle with rounded corners, adding arc sizes to the inherited rect, color and fill
 * setting.
 */
package com.zenvevo.meat;

import javax.microedition.lcdui.Graphics;

public class DrawableRoundRect extends DrawableRect
{
	int arc_width;
	int arc_height;

	public DrawableRoundRect( int _x, int _y, int _width, int _height, int _arc_width, int _arc_height )
	{
		super( _x, _y, _width, _height );
		arc_width = _arc_width;
		arc_height = _arc_height;
	}

	public boolean draw( Graphics _g, int _x, int _y )
	{
		// Unlike the base draw, this ignores init and needs a non-null color.
		_g.setColor( color[ 0 ], color[ 1 ], color[ 2 ] );
		if ( isFilled() )
		{
			_g.fillRoundRect( rect[ 0 ] + _x, rect[ 1 ] + _y, rect[ 2 ], rect[ 3 ], arc_width, arc_height );
		}
		else
		{
			_g.drawRoundRect( rect[ 0 ] + _x, rect[ 1 ] + _y, rect[ 2 ], rect[ 3 ], arc_width, arc_height );
		}
		return true;
	}
}
