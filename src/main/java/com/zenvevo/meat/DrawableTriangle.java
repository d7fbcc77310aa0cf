/*
 * Draws a triangle from three points relative to the draw offset, either filled or as three
 * outline edges. Fixed-point copies of the original points never change. setRotation turns them
 * about the local origin with Movie's fixed-point trig and writes the int results into the temp
 * arrays that draw uses.
 */
package com.zenvevo.meat;

import javax.microedition.lcdui.Graphics;

public class DrawableTriangle implements Drawable {
	private int color[] = Movie.GREEN;
	private boolean fill = true;
	private int rotation_degrees = 0;
	private int fp_rotation_radians = 0;
	/**
	 * Never modified, so each rotation starts from the original shape and the angle is absolute,
	 * not added to the previous one.
	 */
	private int fp_x_points[];
	private int fp_y_points[];
	private int x_points_temp[];
	private int y_points_temp[];
	/**
	 * Computed once in the constructor and not updated by setRotation. Example: (0,0), (10,5),
	 * (-4,8) give x -4, y 0, width 14 and height 8.
	 */
	private int bounds[];

	static {
		// The trig tables must exist before setRotation calls FP_sin or FP_cos.
		Movie.FP_initTrig();
	}

	public DrawableTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
		fp_x_points = new int[] { Movie.FP_toFP(x1), Movie.FP_toFP(x2), Movie.FP_toFP(x3) };
		fp_y_points = new int[] { Movie.FP_toFP(y1), Movie.FP_toFP(y2), Movie.FP_toFP(y3) };
		x_points_temp = new int[] { x1, x2, x3 };
		y_points_temp = new int[] { y1, y2, y3 };
		bounds = new int[4];
		bounds[0] = x1 < x2 ? x1 : x2;
		bounds[0] = bounds[0] < x3 ? bounds[0] : x3;
		bounds[2] = x1 > x2 ? x1 : x2;
		bounds[2] = bounds[2] > x3 ? bounds[2] : x3;
		bounds[2] = bounds[2] - bounds[0];
		bounds[1] = y1 < y2 ? y1 : y2;
		bounds[1] = bounds[1] < y3 ? bounds[1] : y3;
		bounds[3] = y1 > y2 ? y1 : y2;
		bounds[3] = bounds[3] > y3 ? bounds[3] : y3;
		bounds[3] = bounds[3] - bounds[1];
	}

	public boolean draw(Graphics graphics, int xoffset, int yoffset) {
		graphics.setColor(color[0], color[1], color[2]);
		if (fill) {
			graphics.fillTriangle(x_points_temp[0] + xoffset, y_points_temp[0] + yoffset, x_points_temp[1] + xoffset, y_points_temp[1] + yoffset, x_points_temp[2] + xoffset, y_points_temp[2] + yoffset);
		} else {
			graphics.drawLine(x_points_temp[0] + xoffset, y_points_temp[0] + yoffset, x_points_temp[1] + xoffset, y_points_temp[1] + yoffset);
			graphics.drawLine(x_points_temp[1] + xoffset, y_points_temp[1] + yoffset, x_points_temp[2] + xoffset, y_points_temp[2] + yoffset);
			graphics.drawLine(x_points_temp[2] + xoffset, y_points_temp[2] + yoffset, x_points_temp[0] + xoffset, y_points_temp[0] + yoffset);
		}
		return true;
	}

	public int[] getBounds() {
		return bounds;
	}

	public int[] getRealBounds() {
		return getBounds();
	}

	public void setColor(int color[]) {
		this.color = color;
	}

	public void setFill(boolean filled) {
		fill = filled;
	}

	/**
	 * Rotates about (0,0) with x' = x cos - y sin and y' = x sin + y cos. Example: 90 degrees
	 * moves (10, 0) to about (0, 10), within fixed-point error.
	 */
	public void setRotation(int degrees) {
		fp_rotation_radians = Movie.FP_toRadians(Movie.FP_toFP(degrees));
		for (int i = 0; i < 3; i++) {
			int rotatedx = Movie.FP_mul(Movie.FP_cos(fp_rotation_radians), fp_x_points[i]) - Movie.FP_mul(Movie.FP_sin(fp_rotation_radians), fp_y_points[i]);
			int rotatedy = Movie.FP_mul(Movie.FP_sin(fp_rotation_radians), fp_x_points[i]) + Movie.FP_mul(Movie.FP_cos(fp_rotation_radians), fp_y_points[i]);
			x_points_temp[i] = Movie.FP_toInt(rotatedx);
			y_points_temp[i] = Movie.FP_toInt(rotatedy);
		}
	}
}
