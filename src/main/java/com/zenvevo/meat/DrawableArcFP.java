package com.zenvevo.meat;

import javax.microedition.lcdui.Graphics;

import net.jscience.math.MathFP;

/** A fixed-point arc Graphics object that draws a series of fading
 * trails.
 */
public class DrawableArcFP extends DrawableRect {
	private int[] color_darken = { 5, 5, 5 };
	private int[][] colors;
	/** Trail format: { x, y, w, h, startAngle, arcAngle } */
	private int[][] trails;
	long fp_scale;
	long fp_radius;
	int startAngle;
	int arcAngle;

	/** Creates a circle with a radius of<i>r</i>. */
	public DrawableArcFP(final int r) {
		// Centred on the origin: radius 5 gives rect {-5,-5,10,10} and a full 0-360 sweep.
		// fp_radius is set after this() because that call must come first.
		this(-r, -r, r * 2, r * 2, 0, 360);
		fp_radius = MathFP.toFP(r);
	}
	
	/** Creates a new arc Graphics object. */
	public DrawableArcFP(final int x, final int y, final int w, final int h, final int startAngle, final int arcAngle) {
		super(x,y,w,h);
		colors = new int[1][3];
		trails = new int[1][6];
		this.startAngle = startAngle;
		this.arcAngle = arcAngle;
	}

	/** Smoothly fades to target color after stepping through a series of
	 * 'darkening counts' equal to the number of trails.
	 * @param target The target fade color.
	 */
	public final void autoFade( final int[] target ) {
		for( int i = 0; i < 3; i++ )
			color_darken[i] = (color[i] - target[i]) / trails.length + 1;
		setFadeAmount( color_darken );
	}

	/** Calculates this DrawableArcFP's colors array. */
	private final void calculateColors() {
		int[] stored_color = color;
		for( int i = 0; i < colors.length; i++ ) {
			// colors[0] is the color array itself, and each later entry is one darkening step
			// further.
			colors[i] = stored_color;
			stored_color = Movie.darken( stored_color, color_darken );
		}
	}

	/** Draws this arc. */
	public boolean draw( final Graphics g, final int x, final int y ) {
		update( x, y );
		// Oldest trail first, so the newest is painted on top.
		for( int i = trails.length - 1; i >= 0; i-- ) {
			g.setColor( colors[i][0], colors[i][1], colors[i][2] );
			if( isFilled() )
				g.fillArc( trails[i][0], trails[i][1], trails[i][2], trails[i][3], trails[i][4], trails[i][5] );
			else
				g.drawArc( trails[i][0], trails[i][1], trails[i][2], trails[i][3], trails[i][4], trails[i][5] );
		}
		return true;
	}

	/** Erases all trails. */
	public final void eraseTrails() {
		for( int i = 0; i < trails.length; i++ )
			for( int t = 0; t < trails[i].length; t++ )
				trails[i][t] = 0;
	}
	
	/** Returns this actor's radius. */
	public final long getRadiusFP() {
		return fp_radius;
	}

	/** Sets the fade amount. Don't forget to set drawable color first!. */
	private final void setFadeAmount( final int[] cd ) {
		color_darken = cd;
		calculateColors();
	}

	/** DrawableArcFPs calculate colors automatically; it is generally NOT
	 * recommended to use decColor, incColor or setFadeAmount. */
	public void setColor( final int[] c ) {
		color = c;
		calculateColors();
	}

	/** Sets this arc's radius and automatically modifes this arc's AABB to
	 * the corresponding values. */
	public final void setRadiusFP(final long r) {
		fp_radius = r;
		int i = (int)MathFP.toLong(r);
		setRect(-i, -i, i * 2, i * 2);
	}

	/** Changes the trail amount for this drawable, copying existing trails and
	 * resizing color fade array.
	 * @see com.zenvevo.meat.DrawableArcFP#autoFade(int[])
	 */
	public void setTrailAmount(final int reps) {
		// reps must be at least the current trail count or arraycopy throws. Existing rows are
		// kept by reference, and new rows start at zero.
		int temp[][] = new int[reps][trails[0].length];
		System.arraycopy(trails, 0, temp, 0, trails.length);
		trails = temp;
		colors = new int[reps][3];
		calculateColors();
	}

	/** Changes the trail points. */
	public final void update(final int x, final int y) {
		// Shifts each trail one slot older, dropping the oldest, before the newest is written into
		// slot 0.
		for( int i = trails.length - 1; i > 0; i-- )
			for( int t = 0; t < trails[0].length; t++ )
				System.arraycopy( trails[i - 1], 0, trails[i], 0, 6 );
		// Trails are stored in absolute screen coordinates, so draw ignores later x,y changes for
		// older trails.
		trails[0][0] = rect[0] + x;
		trails[0][1] = rect[1] + y;
		trails[0][2] = rect[2];
		trails[0][3] = rect[3];
		trails[0][4] = startAngle;
		trails[0][5] = arcAngle;
	}
}
