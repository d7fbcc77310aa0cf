package net.jscience.math;

/**
 * Stand-in for the third-party fixed-point library MathFP, which no registry serves: only the
 * members the engine calls, on long values with 12 fraction bits (toFP(1) == Movie.FP_ONE).
 */
public class MathFP {

	private static final int PRECISION = 12;

	private static final long ONE = 1L << PRECISION;

	public static long toFP(int i) { return (long) i << PRECISION; }

	public static long toFP(long l) { return l << PRECISION; }

	/** Decimal text such as "-1.5" or "3". */
	public static long toFP(String s) {
		return Math.round(Double.parseDouble(s.trim()) * ONE);
	}

	/** Truncates toward zero. */
	public static long toLong(long fp) {
		return fp < 0 ? -((-fp) >> PRECISION) : fp >> PRECISION;
	}

	/** Four decimal places, truncated, as Movie.FP_toString writes them. */
	public static String toString(long fp) {
		String sign = fp < 0 ? "-" : "";
		fp = Math.abs(fp);
		String decimal = "" + (((fp & (ONE - 1)) * 10000) >> PRECISION);
		while (decimal.length() < 4) decimal = "0" + decimal;
		return sign + (fp >> PRECISION) + "." + decimal;
	}

	public static long mul(long a, long b) { return (a * b) >> PRECISION; }

	public static long div(long a, long b) { return (a << PRECISION) / b; }

	public static long sqrt(long a) { return Math.round(Math.sqrt((double) a / ONE) * ONE); }

	public static long sin(long radians) { return Math.round(Math.sin((double) radians / ONE) * ONE); }

	public static long cos(long radians) { return Math.round(Math.cos((double) radians / ONE) * ONE); }
}
