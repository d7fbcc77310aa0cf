/*
 * Paints a full-screen backdrop around the game area. It draws a flat fill, then a darker frame
 * rectangle around the area, then horizontal lines on every second row that fade from a start
 * colour toward an end colour, and finally two-pixel bevelled edges. The constructor works out the
 * per-line colour step once in MathFP fixed point, and every draw call restarts the fade from the
 * start colour.
 */
package com.jalrezo.multipacks.trivia;

import com.zenvevo.meat.Drawable;
import com.zenvevo.meat.Movie;
import com.jalrezo.multipacks.generic4.MenuMovie;

import javax.microedition.lcdui.Graphics;

import net.jscience.math.MathFP;

public class Border implements Drawable {
	
	private static final long FP_COLOR_MAX = MathFP.toFP(255);
	
	int[] start_color = { 49, 49, 33 };
	int[] end_color = { 85, 20, 20 };
	
	/**
	 * Running colour of the current line, reset at the start of each draw.
	 */
	long[] fp_color = new long[3];
	long[] fp_inc = new long[3];
	
	/**
	 * Whole-screen bounds, taken from the screen size when the border is created; both bounds
	 * getters return this array, not the game area passed to the constructor.
	 */
	int bounds[] = { 0, 0, Movie.width, Movie.height };
	int[] game_bounds;
	
	int game_top;
	int game_left;
	int game_bottom;
	int game_right;
	
	/**
	 * Constructs a border with the given dimensions
	 */
	public Border (int x, int y, int width, int height) {
		
		System.out.println("Adding Border "+x+","+y+","+width+","+height);
		
		game_bounds = new int[] { x, y, width, height };
		
		game_top = y;
        game_left = x;
        game_bottom = y + height;
        game_right = x + width;
		
		// The fade spans half the game height because one line is drawn on every second row. For
		// example, red goes from 49 to 85; with a game height of 320 that is 36/160 = 0.225 per
		// line. Green goes from 49 to 20, so it steps down.
		for (int i=0; i<3; i++) {
		    fp_inc[i] = MathFP.div( MathFP.toFP( end_color[i] - start_color[i] ), MathFP.toFP( MenuMovie.game_height / 2 ) );
		}
		
		System.out.println("Color Increase Is "+
				MathFP.toString(fp_inc[0])+","+MathFP.toString(fp_inc[1])+","+MathFP.toString(fp_inc[2]));
	}
	
	
	public boolean draw( Graphics g, int loch, int locv) {
		
		System.out.println("Drawing Border "+Movie.movie.getFrame());
		
		g.setColor( 41, 24, 17 );
		g.fillRect( 0, 0, Movie.width, Movie.height);
		
		g.setColor( 66, 8, 16 );
		
		g.fillRect( game_left - 4, game_top - 4, game_bounds[2] + 8, game_bounds[3] + 16);
        
		
		fp_color[0] = MathFP.toFP( start_color[0] );
		fp_color[1] = MathFP.toFP( start_color[1] );
		fp_color[2] = MathFP.toFP( start_color[2] );
		
		// Lines run the full screen height, so past half the game height the channels keep
		// stepping and are held inside 0..255 by the clamps below.
		for (int y = 0;y < Movie.height;y += 2) {
			g.setColor( (int)MathFP.toLong(fp_color[0]), (int)MathFP.toLong(fp_color[1]), (int)MathFP.toLong(fp_color[2]) );
			
			g.drawLine( 0, y, Movie.width, y );
			
			for (int i=0; i<3; i++) {
				fp_color[i] += fp_inc[i];
				if (fp_color[i] < 0) {
					fp_color[i] = 0;
				}
				if (fp_color[i] > FP_COLOR_MAX) {
					fp_color[i] = FP_COLOR_MAX;
				}
			}
		}
		
		
		// Each edge is two lines, with the outer one reaching a pixel further at each end; the top
		// uses the lightest shades and the bottom the darkest.
		g.setColor( 238, 197, 0 );
		g.drawLine( game_left - 2, game_top - 2, game_right + 1, game_top - 2);
		
		g.setColor( 199, 153, 0 );
		g.drawLine( game_left - 1, game_top - 1, game_right, game_top - 1);
		
		
		g.setColor( 101, 59, 0 );
		g.drawLine( game_left - 2, game_bottom + 1, game_right + 1, game_bottom + 1);
		
		g.setColor( 127, 81, 0 );
		g.drawLine( game_left - 1, game_bottom, game_right, game_bottom);
		
		
		
		g.setColor( 176, 128, 0 );
		g.drawLine( game_left - 2, game_top - 2, game_left - 2, game_bottom + 1);
		
		g.setColor( 113, 78, 0 );
		g.drawLine( game_left - 1, game_top - 1, game_left - 1, game_bottom);
		
		
		
		g.setColor( 176, 128, 0 );
		g.drawLine( game_right + 1, game_top - 2, game_right + 1, game_bottom + 1);
		
		g.setColor( 113, 78, 0 );
		g.drawLine( game_right, game_top - 1, game_right, game_bottom);
		
		return true;
	}

	public int[] getBounds() {
		return bounds;
	}

	public int[] getRealBounds() {
		return bounds;
	}

}
