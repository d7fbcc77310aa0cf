package com.zenvevo.meat;

import javax.microedition.lcdui.Graphics;

/** Draws a basic arc (ellipsis). */
public class DrawableArc extends DrawableRect {
	int startAngle;
	int arcAngle;
	
	/** Creates a new arc Graphics object. */
	public DrawableArc(final int x, final int y, final int w, final int h, final int startAngle, final int arcAngle) {
		super(x,y,w,h);
		this.startAngle = startAngle;
		this.arcAngle = arcAngle;
	}
	
	/** Draws this arc. */
	public boolean draw( final Graphics g, final int x, final int y ) {
		g.setColor(color[0], color[1], color[2]);
		// rect is an offset from the draw point x,y. The angles go to Graphics unchanged, so they
		// are in degrees.
		if(isFilled())
			g.fillArc(rect[0] + x, rect[1] + y, rect[2], rect[3], startAngle, arcAngle);
		else
			g.drawArc(rect[0] + x, rect[1] + y, rect[2], rect[3], startAngle, arcAngle);
		return true;
	}
}
