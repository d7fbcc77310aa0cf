package com.zenvevo.meat.physics;

import net.jscience.math.MathFP;

/**
 * A line segment in MathFP fixed point: an origin and a vector from it to the end point.
 */
public class Vec {

	public static final long FP_ONE = MathFP.toFP(1);

	private static final long FP_PI = MathFP.toFP("3.14159");

	private final long[] origin = new long[2];

	private final long[] vector = new long[2];

	public Vec() {
	}

	/** A segment from (x1, y1) to (x2, y2) in pixels. */
	public Vec(int x1, int y1, int x2, int y2) {
		setOriginFP(MathFP.toFP(x1), MathFP.toFP(y1));
		setVectorFP(MathFP.toFP(x2 - x1), MathFP.toFP(y2 - y1));
	}

	public static long toRadians(long fp_degrees) {
		return MathFP.div(MathFP.mul(fp_degrees, FP_PI), MathFP.toFP(180));
	}

	public void setOriginFP(long x, long y) {
		origin[0] = x;
		origin[1] = y;
	}

	public void setVectorFP(long x, long y) {
		vector[0] = x;
		vector[1] = y;
	}

	public long[] getOriginFP() { return new long[] { origin[0], origin[1] }; }

	public long[] getVectorFP() { return new long[] { vector[0], vector[1] }; }

	public int[] getOrigin() {
		return new int[] { (int) MathFP.toLong(origin[0]), (int) MathFP.toLong(origin[1]) };
	}

	public int[] getEndPoint() {
		return new int[] { (int) MathFP.toLong(origin[0] + vector[0]), (int) MathFP.toLong(origin[1] + vector[1]) };
	}

	/** x, y, width, height, with width and height never negative. */
	public long[] getBoundsFP() {
		return new long[] {
			Math.min(origin[0], origin[0] + vector[0]), Math.min(origin[1], origin[1] + vector[1]),
			Math.abs(vector[0]), Math.abs(vector[1]) };
	}

	public void copyFrom(Vec other) {
		setOriginFP(other.origin[0], other.origin[1]);
		setVectorFP(other.vector[0], other.vector[1]);
	}

	/** Turns both end points about (0, 0): x' = cos x - sin y, y' = sin x + cos y. */
	public void rotate(long sin, long cos) {
		long ex = origin[0] + vector[0], ey = origin[1] + vector[1];
		long ox = MathFP.mul(cos, origin[0]) - MathFP.mul(sin, origin[1]);
		long oy = MathFP.mul(sin, origin[0]) + MathFP.mul(cos, origin[1]);
		setOriginFP(ox, oy);
		setVectorFP(MathFP.mul(cos, ex) - MathFP.mul(sin, ey) - ox, MathFP.mul(sin, ex) + MathFP.mul(cos, ey) - oy);
	}

	/** Scales both end points about (0, 0). */
	public void scale(long fp_scale) {
		setOriginFP(MathFP.mul(origin[0], fp_scale), MathFP.mul(origin[1], fp_scale));
		setVectorFP(MathFP.mul(vector[0], fp_scale), MathFP.mul(vector[1], fp_scale));
	}
}
