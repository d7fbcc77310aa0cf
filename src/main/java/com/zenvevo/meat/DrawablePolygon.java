/*
 * Draws a polygon outline as connected lines, optionally scaled and rotated in fixed point,
 * animated by throb and spin, and followed by fading trails of earlier frames. Each draw advances
 * the animation, rebuilds scratch_points from the fixed-point shape when scale or rotation
 * changed, rounds them to ints, and adds the draw origin into screen_points[0]. screen_points
 * holds one point set per trail slot with the newest at index 0; after drawing, every slot is
 * copied one step back. colors holds a matching color per slot, each darker than the last by
 * color_darken.
 */
package com.zenvevo.meat;

import javax.microedition.lcdui.Graphics;

public class DrawablePolygon implements Drawable
{
	private int[] color = Movie.YELLOW;
	private int[] color_darken = { 0x0005, 0x0005, 0x0005 };
	private int[][] colors = new int[ 1 ][ 3 ];
	private boolean closed = true;

	private boolean scale = false;
	private boolean scale_changed = false;
	private boolean throb = false;
	private int fp_scale = Movie.FP_ONE;
	private int fp_scale_min = Movie.FP_ONE;
	private int fp_scale_max = Movie.FP_ONE;
	private int fp_scale_speed = Movie.FP_ONE;

	private boolean rotation = false;
	private boolean rotation_changed = false;
	private boolean spin = false;
	private int fp_rotation = Movie.FP_ONE;
	private int fp_rotation_min = Movie.FP_ONE;
	private int fp_rotation_max = Movie.FP_ONE;
	private int fp_rotation_speed = Movie.FP_ONE;

	/**
	 * Original integer points; copied back into scratch_points when rotation is switched off while
	 * scale is off.
	 */
	private int[][] points;
	/**
	 * Fixed-point copy of points; scale and rotation start from these, so transforms don't
	 * compound across frames.
	 */
	private int[][] fp_points;
	/**
	 * Working set: fixed-point while scale and rotation run, then rounded to ints in place before
	 * calculateShift reads it.
	 */
	private int[][] scratch_points;
	/**
	 * Indexed [trail slot][point][x or y] in screen coordinates; slot 0 is the current frame.
	 */
	private int[][][] screen_points;

	public final static int FP_180 = Movie.FP_toFP( 180 );
	public final static int FP_360 = Movie.FP_toFP( 360 );

	static
	{
		// Runs once when the class loads, before any instance calls FP_sin or FP_cos.
		Movie.FP_initTrig();
	}

	public DrawablePolygon( int[][] _points )
	{
		points = new int[ _points.length ][ 2 ];
		fp_points = new int[ _points.length ][ 2 ];
		scratch_points = new int[ _points.length ][ 2 ];
		screen_points = new int[ 1 ][ _points.length ][ 2 ];

		for ( int i = 0; i < _points.length; i++ )
		{
			points[ i ][ 0 ] = _points[ i ][ 0 ];
			points[ i ][ 1 ] = _points[ i ][ 1 ];
			scratch_points[ i ][ 0 ] = _points[ i ][ 0 ];
			scratch_points[ i ][ 1 ] = _points[ i ][ 1 ];

			fp_points[ i ][ 0 ] = Movie.FP_toFP( _points[ i ][ 0 ] );
			fp_points[ i ][ 1 ] = Movie.FP_toFP( _points[ i ][ 1 ] );
		}

		setColor( color );
		setFadeAmount( color_darken );

		// Fills screen_points[0] with the untransformed points so getScreenPoints has values
		// before the first draw.
		calculateShift( 0, 0 );
	}

	private final void calculateColors()
	{
		int[] _color = color;

		// colors[0] is the base color, and each later slot is the previous one passed through
		// Movie.darken with color_darken.
		for ( int i = 0; i < colors.length; i++ )
		{
			colors[ i ] = _color;
			_color = Movie.darken( _color, color_darken );
		}
	}

	private final void calculateRotation()
	{
		int rads = Movie.FP_toRadians( fp_rotation );
		int sin = Movie.FP_sin( rads );
		int cos = Movie.FP_cos( rads );

		for ( int i = 0; i < points.length; i++ )
		{
			// With scale on, calculateScale has just rebuilt scratch_points from fp_points, so
			// rotation applies on top of the scaled shape.
			int x = ( scale ? scratch_points[ i ][ 0 ] : fp_points[ i ][ 0 ] );
			int y = ( scale ? scratch_points[ i ][ 1 ] : fp_points[ i ][ 1 ] );
			// 2D rotation in fixed point: x' = x cos - y sin, y' = x sin + y cos.
			scratch_points[ i ][ 0 ] = Movie.FP_mul( cos, x ) - Movie.FP_mul( sin, y );
			scratch_points[ i ][ 1 ] = Movie.FP_mul( sin, x ) + Movie.FP_mul( cos, y );
		}
	}

	private final void calculateScale()
	{
		for ( int i = 0; i < points.length; i++ )
		{
			scratch_points[ i ][ 0 ] = Movie.FP_mul( fp_scale, fp_points[ i ][ 0 ] );
			scratch_points[ i ][ 1 ] = Movie.FP_mul( fp_scale, fp_points[ i ][ 1 ] );
		}
	}

	private final void calculateShift( int _x, int _y )
	{
		for ( int i = 0; i < points.length; i++ )
		{
			screen_points[ 0 ][ i ][ 0 ] = scratch_points[ i ][ 0 ] + _x;
			screen_points[ 0 ][ i ][ 1 ] = scratch_points[ i ][ 1 ] + _y;
		}
	}

	private final void calculateSpin()
	{
		int old_rotation = fp_rotation;
		fp_rotation += fp_rotation_speed;

		// Keeps fp_rotation in [0, 360) while the speed stays under 360 degrees; old_rotation
		// moves by the same amount so the crossing test below compares like with like.
		if ( fp_rotation < 0 )
		{
			old_rotation += FP_360;
			fp_rotation += FP_360;
		}
		else if ( fp_rotation >= FP_360 )
		{
			old_rotation -= FP_360;
			fp_rotation -= FP_360;
		}

		// Equal limits mean free spinning; otherwise the angle bounces when a step crosses a
		// limit. Example, limits 30 and 90, speed 10 degrees: from 85 the step to 95 crosses 90,
		// so the angle becomes 90 and the speed -10.
		if ( fp_rotation_min != fp_rotation_max )
		{
			if ( fp_rotation <= fp_rotation_min && old_rotation > fp_rotation_min )
			{
				fp_rotation = fp_rotation_min;
				fp_rotation_speed = 0 - fp_rotation_speed;
			}
			else if ( fp_rotation >= fp_rotation_max && old_rotation < fp_rotation_max )
			{
				fp_rotation = fp_rotation_max;
				fp_rotation_speed = 0 - fp_rotation_speed;
			}
		}

		setRotationFP( fp_rotation );
	}

	private final void calculateThrob()
	{
		fp_scale += fp_scale_speed;

		// Bounces between the limits. Example, min 0.5, max 2.0, speed 0.25 in fixed point: from
		// 1.875 the step gives 2.125, clamped to 2.0 with speed -0.25.
		if ( fp_scale <= fp_scale_min )
		{
			fp_scale = fp_scale_min;
			fp_scale_speed = 0 - fp_scale_speed;
		}
		else if ( fp_scale >= fp_scale_max )
		{
			fp_scale = fp_scale_max;
			fp_scale_speed = 0 - fp_scale_speed;
		}

		setScaleFP( fp_scale );
	}

	private final void convertScratchPointsToInts()
	{
		for ( int i = 0; i < points.length; i++ )
		{
			scratch_points[ i ][ 0 ] = Movie.FP_toInt( scratch_points[ i ][ 0 ] );
			scratch_points[ i ][ 1 ] = Movie.FP_toInt( scratch_points[ i ][ 1 ] );
		}
	}

	private final void debugColors()
	{
		System.out.println( "" );
		System.out.println( "=========================================  COLOURS " );
		System.out.println( "" );
		for ( int i = 0; i < colors.length; i++ )
		{
			for ( int j = 0; j < 3; j++ )
			{
				System.out.print( "[" + colors[ i ][ j ] + "]" + "\t" );
			}
			System.out.println( "" );
		}
	}

	private final void debugTrails()
	{
		System.out.println( "" );
		System.out.println( "=========================================  TRAILS " );
		System.out.println( "" );
		for ( int i = 0; i < screen_points.length; i++ )
		{
			for ( int j = 0; j < screen_points[ i ].length; j++ )
			{
				System.out.print( "[" + screen_points[ i ][ j ][ 0 ] + ", " + screen_points[ i ][ j ][ 1 ] + "]" + "\t" );
			}
			System.out.println( "" );
		}
	}

	public final void autoFade()
	{
		autoFade( Movie.BLACK );
	}

	/**
	 * Per channel, the step is the distance to dest divided by the slot count, plus one; call
	 * after setTrailAmount since it divides by the slot count. Example, 255 toward 0 with 4 slots:
	 * 255 / 4 + 1 = 64. It writes into the current color_darken array in place.
	 */
	public final void autoFade( int[] dest )
	{
		for ( int i = 0; i < 3; i++ )
			color_darken[ i ] = ( color[ i ] - dest[ i ] ) / screen_points.length + 1;

		setFadeAmount( color_darken );
	}

	private final void drawPoly( Graphics _g, int[] _color, int[][] _points )
	{
		_g.setColor( _color[ 0 ], _color[ 1 ], _color[ 2 ] );

		// Joins consecutive points; the edge from the last point back to the first is added only
		// when closed.
		for ( int i = 0; i < _points.length - 1; i++ )
		{
			_g.drawLine( _points[ i ][ 0 ], _points[ i ][ 1 ], _points[ i + 1 ][ 0 ], _points[ i + 1 ][ 1 ] );
		}
		if ( closed )
			_g.drawLine( _points[ _points.length - 1 ][ 0 ], _points[ _points.length - 1 ][ 1 ], _points[ 0 ][ 0 ], _points[ 0 ][ 1 ] );
	}

	// _out is returned as [ x, y ] co-ordinate if valid
	// returns the fixed-point position along AB of the intersection, or -1 if none
	public static int lineIntersection( int[] _out, int Ax, int Ay, int Bx, int By, int Cx, int Cy, int Dx, int Dy )
	{
		// direction vectors of AB and CD
		int s1_x = Bx - Ax;
		int s1_y = By - Ay;
		int s2_x = Dx - Cx;
		int s2_y = Dy - Cy;

		int determinant = Movie.FP_mul( -s2_x, s1_y ) + Movie.FP_mul( s1_x, s2_y );
		int t;

		// A zero determinant means the lines are parallel or collinear, reported as no
		// intersection.
		if ( determinant == 0 )
		{
			t = -1;
		}
		else
		{
			int s = Movie.FP_div( Movie.FP_mul( -s1_y, Ax - Cx ) + Movie.FP_mul( s1_x, Ay - Cy ), determinant );
			t = Movie.FP_div( Movie.FP_mul( s2_x, Ay - Cy ) - Movie.FP_mul( s2_y, Ax - Cx ), determinant );

			// collision if both parameters lie within their segments
			if ( t >= 0 && t <= Movie.FP_ONE && s >= 0 && s <= Movie.FP_ONE )
			{
				// t and s are positions along AB and CD with FP_ONE at the far end, so the point
				// is A plus t times AB; _out is left untouched when -1 is returned.
				_out[ 0 ] = Ax + Movie.FP_mul( t, s1_x );
				_out[ 1 ] = Ay + Movie.FP_mul( t, s1_y );
			}
			else t = -1;
		}
		return t;
	}

	public boolean draw( Graphics _g, int _x, int _y )
	{
		// Animation advances once per draw call, so speeds are per frame.
		if ( throb ) calculateThrob();
		if ( spin ) calculateSpin();
		boolean converted = false;

		// Scale is rebuilt even when only rotation changed, because calculateRotation reads
		// scratch_points when scale is on, and their old contents are already rotated and rounded.
		if ( scale && ( scale_changed || rotation_changed ) )
		{
			calculateScale();
			converted = true;
		}

		if ( rotation && ( rotation_changed || scale_changed ) )
		{
			calculateRotation();
			converted = true;
		}

		scale_changed = false;
		rotation_changed = false;

		// Scale and rotation leave fixed-point values; rounding them here lets calculateShift add
		// plain pixel offsets.
		if ( converted )
			convertScratchPointsToInts();

		calculateShift( _x, _y );

		// Oldest slot first, so the newest outline is drawn on top.
		for ( int i = screen_points.length - 1; i >= 0; i-- )
			drawPoly( _g, colors[ i ], screen_points[ i ] );

		// shift each trail back one step
		for ( int i = screen_points.length - 1; i > 0; i-- )
		{
			for ( int j = 0; j < points.length; j++ )
			{
				// Copies values, not array references, so each slot keeps its own arrays and the
				// array from getScreenPoints stays valid.
				System.arraycopy( screen_points[ i - 1 ][ j ], 0, screen_points[ i ][ j ], 0, 2 );
			}
		}

		return true;
	}

	public int[] getBounds()
	{
		// A fresh all-zero array on every call; the polygon reports no bounds.
		return new int[ 4 ];
	}

	public int[] getRealBounds()
	{
		return getBounds();
	}

	public int[][] getScreenPoints()
	{
		// The live current-frame array, refilled by every draw.
		return screen_points[ 0 ];
	}

	private void setColor( int[] _color )
	{
		color = _color;
		calculateColors();
	}

	private final void setFadeAmount( int[] _color_darken )
	{
		color_darken = _color_darken;
		calculateColors();
	}

	public void setClosed( boolean _close )
	{
		closed = _close;
	}

	public void setRotation( int degrees )
	{
		setRotationFP( Movie.FP_toFP( degrees ) );
	}

	public void setRotationFP( int _rotation )
	{
		if ( _rotation == 0 && !spin )
		{
			rotation = false;
			rotation_changed = false;
			fp_rotation = _rotation;
			// The unrotated points come back: scaled again when scale is on, else as given.
			scale_changed = true;
			if ( !scale ) for ( int i = 0; i < points.length; i++ ) System.arraycopy( points[ i ], 0, scratch_points[ i ], 0, 2 );
		}
		else
		{
			// Any nonzero angle, or any angle while spinning, keeps rotation on, so spinning
			// through 0 doesn't reset the points.
			rotation_changed = true;
			rotation = true;
			fp_rotation = _rotation;
		}
	}

	public void setScaleFP( int _scale )
	{
		// While throbbing, scale stays on even at exactly FP_ONE so the animation keeps
		// recomputing.
		if ( _scale == Movie.FP_ONE && !throb )
		{
			scale = false;
			scale_changed = false;
			fp_scale = _scale;
		}
		else
		{
			scale_changed = true;
			scale = true;
			fp_scale = _scale;
		}
	}

	public void setTrailAmount( int amount )
	{
		// amount counts all slots, including the current frame. Existing slots keep their arrays;
		// added slots start at (0, 0) until draw shifts real positions into them.
		int[][][] new_points = new int[ amount ][ points.length ][ 2 ];
		System.arraycopy( screen_points, 0, new_points, 0, screen_points.length );
		screen_points = new_points;

		colors = new int[ amount ][ 3 ];
		calculateColors();
	}

	public void spin( int min_rotation, int max_rotation, int rotation_speed )
	{
		// Arguments are fixed-point values stored as given; speed 0 stops spinning but leaves the
		// current angle in place, and equal limits give free rotation.
		if ( rotation_speed == 0 )
		{
			spin = false;
		}
		else
		{
			spin = true;
			fp_rotation_min = min_rotation;
			fp_rotation_max = max_rotation;
			fp_rotation_speed = rotation_speed;
		}
	}

	public void throb( int min_scale, int max_scale, int scale_speed )
	{
		// Speed 0 stops the animation at the current scale; limits and speed are fixed-point
		// values stored as given.
		if ( scale_speed == 0 )
		{
			throb = false;
		}
		else
		{
			throb = true;
			fp_scale_min = min_scale;
			fp_scale_max = max_scale;
			fp_scale_speed = scale_speed;
		}
	}
}
