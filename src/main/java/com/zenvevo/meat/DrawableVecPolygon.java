/*
 * Draws a shape made of line segments (Vec objects), with optional scaling or throbbing, rotation
 * or spinning, an outward split, colour trails and a timed fade-out. Each draw call runs update(),
 * which rebuilds scratch from the untouched segments in original: scale first, then rotation on
 * top, then split offsets. calculateShift then writes every segment's two endpoints into trail row
 * 0, and draw paints the rows oldest first in darkening colours before shifting each row one step
 * older. Setters and update() share the scale_changed and rotation_changed flags, so scratch is
 * rebuilt only when something changed. draw returns false once a fade-out has finished and every
 * older trail row is empty.
 */
package com.zenvevo.meat;

import com.zenvevo.meat.physics.Vec;

import javax.microedition.lcdui.Graphics;

import net.jscience.math.MathFP;

public class DrawableVecPolygon implements Drawable
{

        /**
         * Fixed-point sine for whole degrees 0..90, shared by all instances; sin() and cos() fold
         * every angle in 0..359 onto it.
         */
        private static long[] fp_trig;

        /**
         * Added to fp_split_speed after each split frame, so the split can speed up or slow down.
         */
        private long fp_split_acceleration;

        /**
         * How far each segment's origin has moved along its split vector so far; split() resets it
         * to 0.
         */
        private long fp_split_amount;

        private long fp_split_speed;

        /**
         * One fixed-point unit direction per segment, pointing from coordinate origin (0,0) to the
         * segment's midpoint; built by split().
         */
        private long[][] split_vectors;

        /**
         * Colour the trail rows darken toward; updateFade reuses it to recompute the trail steps
         * as the base colour fades.
         */
        private int[] trail_target = Movie.BLACK;

        private int[] autofade_target = Movie.BLACK;

        private int[] color = Movie.YELLOW;

        /**
         * Fixed-point copy of color; fading subtracts from it each frame so that fractional steps
         * are not lost between frames.
         */
        private long[] fp_color;

        /**
         * Per-channel step between one trail row's colour and the next older row's.
         */
        private long[] fp_color_darken;

        /**
         * One RGB row per trail row: row 0 is the full colour and each later row is one
         * fp_color_darken step darker.
         */
        private int[][] colors;

        /**
         * Amount subtracted from fp_color on each fade frame, set by fadeOut.
         */
        private long[] fp_color_fadeout;

        /**
         * Fade frames left: -1 means no fade is running, and at 0 the newest row is cleared so the
         * trail drains away.
         */
        int fadeout;

        private boolean scale;

        /**
         * Tells update() that scratch must be rebuilt with the current scale on the next frame.
         */
        private boolean scale_changed;

        /**
         * When set, calculateThrob moves fp_scale back and forth between fp_scale_min and
         * fp_scale_max.
         */
        private boolean throb;

        private long fp_scale;

        private long fp_scale_min;

        private long fp_scale_max;

        /**
         * Added to fp_scale each throb frame; its sign flips at either bound.
         */
        private long fp_scale_speed;

        private boolean split;

        private boolean rotation;

        /**
         * Tells update() that scratch must be rotated again on the next frame.
         */
        private boolean rotation_changed;

        private boolean spin;

        /**
         * Current angle in whole degrees, kept in 0..359 because sin() indexes its table with it.
         */
        private int rotation_deg;

        /**
         * When rotation_min equals rotation_max the spin never reverses and keeps turning all the
         * way round.
         */
        private int rotation_min;

        private int rotation_max;

        private int rotation_speed;

        /**
         * When true, trail rows keep points relative to (0,0) and the draw position is added at
         * paint time, so the whole trail follows the shape; otherwise rows keep absolute screen
         * points and old frames stay where they were drawn.
         */
        private boolean trails_move;

        /**
         * Untransformed segments; every scale or rotation rebuild starts from these.
         */
        private Vec[] original;

        /**
         * Transformed segments that are drawn and measured for bounds.
         */
        private Vec[] scratch;

        /**
         * Indexed [trail row][point][x or y]; each segment gives two consecutive points (origin,
         * then end). Row 0 is the current frame.
         */
        private int[][][] screen_points;

        /**
         * Integer x, y, width, height of scratch, recomputed lazily when recal_bounds is set.
         */
        private int[] bounds;

        private long[] fp_bounds;

        private boolean recal_bounds;

        // Sine table for 0..90 degrees
        static {
                fp_trig = new long[91];
                // The loop fills 0..89, and entry 90 is set to fixed-point one, the peak that
                // sin() returns at 90 and cos() at 0.
                for (int i = 0; i < 90; i++) {
                        fp_trig[i] = MathFP.sin(Vec.toRadians(MathFP.toFP(i)));
                } // for
                fp_trig[90] = MathFP.toFP(1);
        } // static

        /**
         * Uses the given segments as they are, each one drawn as a separate line.
         */
        public DrawableVecPolygon(Vec[] vecs)
        {
                fp_color = new long[] { MathFP.toFP(color[0]), MathFP.toFP(color[1]), MathFP.toFP(5) };
                fp_color_darken = new long[] { MathFP.toFP(5), MathFP.toFP(5), MathFP.toFP(5) };
                colors = new int[1][3];
                fp_color_fadeout = new long[] { MathFP.toFP(5), MathFP.toFP(5), MathFP.toFP(5) };
                fadeout = -1;
                scale = false;
                scale_changed = false;
                throb = false;

                fp_scale = Vec.FP_ONE;
                fp_scale_min = Vec.FP_ONE;
                fp_scale_max = Vec.FP_ONE;
                fp_scale_speed = Vec.FP_ONE;

                split = false;

                rotation = false;
                rotation_changed = false;
                spin = false;
                rotation_deg = 0;
                rotation_min = 0;
                rotation_max = 0;
                rotation_speed = 0;

                trails_move = false;
                original = new Vec[vecs.length];
                scratch = new Vec[vecs.length];
                // Starts with a single trail row; setTrailAmount adds more.
                screen_points = new int[1][vecs.length * 2][2];
                bounds = new int[4];
                fp_bounds = new long[4];
                for (int q = 0; q < vecs.length; q++) {
                        // Keeps the caller's Vec objects themselves, not copies.
                        original[q] = vecs[q];
                        scratch[q] = new Vec();
                } // for
                // setColor rewrites all three fp_color channels from color and builds the colors
                // rows; calculateShift then fills row 0 at offset (0,0).
                setColor(color);
                setFadeAmount(fp_color_darken);
                calculateShift(0, 0);
                recal_bounds = true;
        } // DrawableVecPolygon(Vec[])

        /**
         * Joins consecutive points: n points give n-1 segments, point q to point q+1, so a closed
         * shape must repeat its first point at the end (a square needs 5 points).
         */
        public DrawableVecPolygon(int[][] points)
        {
                fp_color = new long[] { MathFP.toFP(color[0]), MathFP.toFP(color[1]), MathFP.toFP(5) };
                fp_color_darken = new long[] { MathFP.toFP(5), MathFP.toFP(5), MathFP.toFP(5) };
                colors = new int[1][3];
                fp_color_fadeout = new long[] { MathFP.toFP(5), MathFP.toFP(5), MathFP.toFP(5) };
                fadeout = -1;
                scale = false;
                scale_changed = false;
                throb = false;

                fp_scale = Vec.FP_ONE;
                fp_scale_min = Vec.FP_ONE;
                fp_scale_max = Vec.FP_ONE;
                fp_scale_speed = Vec.FP_ONE;

                split = false;

                rotation = false;
                rotation_changed = false;
                spin = false;
                rotation_deg = 0;
                rotation_min = 0;
                rotation_max = 0;
                rotation_speed = 0;

                trails_move = false;
                original = new Vec[points.length - 1];
                scratch = new Vec[points.length - 1];
                screen_points = new int[1][(points.length - 1) * 2][2];
                bounds = new int[4];
                fp_bounds = new long[4];
                for (int q = 0; q < points.length - 1; q++) {
                        original[q] = new Vec(points[q][0], points[q][1], points[q + 1][0], points[q + 1][1]);
                        scratch[q] = new Vec(points[q][0], points[q][1], points[q + 1][0], points[q + 1][1]);
                } // for
                setColor(color);
                setFadeAmount(fp_color_darken);
                calculateShift(0, 0);
                recal_bounds = true;
        } // DrawableVecPolygon(int[][])

        /**
         * Same as the int[][] form with fixed-point coordinates; each segment's vector is the
         * difference between the next point and this one.
         */
        public DrawableVecPolygon(long[][] points)
        {
                fp_color = new long[] { MathFP.toFP(color[0]), MathFP.toFP(color[1]), MathFP.toFP(5) };
                fp_color_darken = new long[] { MathFP.toFP(5), MathFP.toFP(5), MathFP.toFP(5) };
                colors = new int[1][3];
                fp_color_fadeout = new long[] { MathFP.toFP(5), MathFP.toFP(5), MathFP.toFP(5) };
                fadeout = -1;
                scale = false;
                scale_changed = false;
                throb = false;

                fp_scale = Vec.FP_ONE;
                fp_scale_min = Vec.FP_ONE;
                fp_scale_max = Vec.FP_ONE;
                fp_scale_speed = Vec.FP_ONE;

                split = false;

                rotation = false;
                rotation_changed = false;
                spin = false;
                rotation_deg = 0;
                rotation_min = 0;
                rotation_max = 0;
                rotation_speed = 0;

                trails_move = false;
                original = new Vec[points.length - 1];
                scratch = new Vec[points.length - 1];
                screen_points = new int[1][(points.length - 1) * 2][2];
                bounds = new int[4];
                fp_bounds = new long[4];
                for (int q = 0; q < points.length - 1; q++) {
                        original[q] = new Vec();
                        original[q].setOriginFP(points[q][0], points[q][1]);
                        original[q].setVectorFP(points[q + 1][0] - points[q][0], points[q + 1][1] - points[q][1]);
                        scratch[q] = new Vec();
                        scratch[q].setOriginFP(points[q][0], points[q][1]);
                        scratch[q].setVectorFP(points[q + 1][0] - points[q][0], points[q + 1][1] - points[q][1]);
                } // for
                setColor(color);
                setFadeAmount(fp_color_darken);
                calculateShift(0, 0);
                recal_bounds = true;
        } // DrawableVecPolygon(long[][])

        /**
         * Merges the x, y, width, height box of every scratch segment into one box. Example: boxes
         * (0,0,10,5) and (4,-2,3,3) give x 0, y -2, right edge max(10,7)=10, bottom max(5,1)=5, so
         * (0,-2,10,7). At least one segment is needed for scratch[0].
         */
        private final void calculateBounds()
        {
                System.arraycopy(scratch[0].getBoundsFP(), 0, fp_bounds, 0, 4);
                for (int q = 1; q < scratch.length; q++) {
                        long[] current = scratch[q].getBoundsFP();

                        long x_min;

                        if (fp_bounds[0] < current[0]) x_min = fp_bounds[0];
                        else x_min = current[0];

                        long x_max;

                        if (fp_bounds[0] + fp_bounds[2] > current[0] + current[2]) x_max = fp_bounds[0] + fp_bounds[2];
                        else x_max = current[0] + current[2];

                        long y_min;

                        if (fp_bounds[1] < current[1]) y_min = fp_bounds[1];
                        else y_min = current[1];

                        long y_max;

                        if (fp_bounds[1] + fp_bounds[3] > current[1] + current[3]) y_max = fp_bounds[1] + fp_bounds[3];
                        else y_max = current[1] + current[3];

                        fp_bounds[0] = x_min;
                        fp_bounds[1] = y_min;
                        fp_bounds[2] = x_max - x_min;
                        fp_bounds[3] = y_max - y_min;
                } // for

                // The integer copy truncates the fixed-point box that getBoundsFP returns.
                bounds[0] = (int) MathFP.toLong(fp_bounds[0]);
                bounds[1] = (int) MathFP.toLong(fp_bounds[1]);
                bounds[2] = (int) MathFP.toLong(fp_bounds[2]);
                bounds[3] = (int) MathFP.toLong(fp_bounds[3]);

                recal_bounds = false;
        } // calculateBounds

        /**
         * Walks down the trail rows, darkening by fp_color_darken each step with clamping to
         * 0..255. Example: red 200 with step 50 over 3 rows gives 200, 150, 100.
         */
        private final void calculateColors()
        {
                long[] current = { MathFP.toFP(color[0]), MathFP.toFP(color[1]), MathFP.toFP(color[2]) };
                for (int q = 0; q < colors.length; q++) {
                        colors[q][0] = (int) MathFP.toLong(current[0]);
                        colors[q][1] = (int) MathFP.toLong(current[1]);
                        colors[q][2] = (int) MathFP.toLong(current[2]);
                        current = fpDarken(current, fp_color_darken);
                } // for
        } // calculateColors()

        private final void calculateRotation()
        {
                long fp_sin = sin(rotation_deg);
                long fp_cos = cos(rotation_deg);

                for (int q = 0; q < original.length; q++) {
                        // With scale on, calculateScale has just rebuilt scratch, so rotation goes
                        // on top of it; otherwise restarting from original keeps each frame's
                        // rotation from piling onto the last one.
                        if (!scale) scratch[q].copyFrom(original[q]);
                        scratch[q].rotate(fp_sin, fp_cos);
                } // for
        } // calculateRotation()

        private final void calculateScale()
        {
                // Always restarts from original, so the factor is absolute, not compounded frame
                // to frame.
                for (int q = 0; q < original.length; q++) {
                        scratch[q].copyFrom(original[q]);
                        if (fp_scale != Vec.FP_ONE) scratch[q].scale(fp_scale);
                } // for
        } // calculateScale()

        /**
         * Writes each segment's origin and end point into row 0 as a pair, offset by (x, y);
         * drawPoly later joins each pair.
         */
        private final void calculateShift(int x, int y)
        {
                int[] current;

                for (int q = 0, index = 0; q < scratch.length; q++, index += 2) {
                        current = scratch[q].getOrigin();
                        screen_points[0][index][0] = current[0] + x;
                        screen_points[0][index][1] = current[1] + y;

                        current = scratch[q].getEndPoint();
                        screen_points[0][index + 1][0] = current[0] + x;
                        screen_points[0][index + 1][1] = current[1] + y;
                } // for
        } // calculateShift()

        /**
         * Moves the angle by rotation_speed and wraps it by 360 once, moving old by the same
         * amount so that the bound checks still compare like with like. Example: 355 plus 10 gives
         * 5 and old becomes -5. The speed must stay under 360 in magnitude to keep the angle in
         * 0..359.
         */
        private final void calculateSpin()
        {
                int old = rotation_deg;
                rotation_deg += rotation_speed;

                if (rotation_deg < 0) {
                        old += 360;
                        rotation_deg += 360;
                } else if (rotation_deg >= 360) {
                        old -= 360;
                        rotation_deg -= 360;
                } // else

                if (rotation_min != rotation_max) {
                        // Reverses only when this step crossed a bound. Example: min 0, max 45,
                        // speed 10, angle 40: the new angle 50 passes 45 from below, so it is
                        // pinned at 45 and the speed becomes -10.
                        if ((rotation_deg <= rotation_min) && (old > rotation_min)) {
                                rotation_deg = rotation_min;
                                rotation_speed = (0 - rotation_speed);
                        } else if ((rotation_deg >= rotation_max) && (old < rotation_max)) {
                                rotation_deg = rotation_max;
                                rotation_speed = (0 - rotation_speed);
                        } // if
                } // if

                setRotation(rotation_deg);
        } // calculateSpin()

        /**
         * The amount grows by the speed before the speed grows by the acceleration. Example: speed
         * 2 and acceleration 1 give amounts 2, 5, 9.
         */
        private final void calculateSplit()
        {
                fp_split_amount += fp_split_speed;
                fp_split_speed += fp_split_acceleration;

                long[] current, original_current;
                for (int q = 0; q < original.length; q++) {
                        // scratch is reset here only when neither scale nor rotation is active;
                        // otherwise update() has just rebuilt it scaled or rotated. Only origins
                        // move, so each segment is translated without changing shape.
                        if (!scale && !rotation) scratch[q].copyFrom(original[q]);
                        // fp_split_amount is the total distance, not a per-frame step, so it is
                        // added to a freshly rebuilt origin and offsets do not accumulate.
                        original_current = scratch[q].getOriginFP();
                        current = new long[] {
                                original_current[0] + MathFP.mul(split_vectors[q][0], fp_split_amount),
                                original_current[1] + MathFP.mul(split_vectors[q][1], fp_split_amount) };
                        scratch[q].setOriginFP(current[0], current[1]);
                } // for
        } // calculateSplit()

        /**
         * Bounces fp_scale between min and max, pinning it at the bound it reaches and reversing
         * fp_scale_speed; setScaleFP then flags the rebuild.
         */
        private final void calculateThrob()
        {
                fp_scale += fp_scale_speed;

                if (fp_scale <= fp_scale_min) {
                        fp_scale = fp_scale_min;
                        fp_scale_speed = (0L - fp_scale_speed);

                } else if (fp_scale >= fp_scale_max) {
                        fp_scale = fp_scale_max;
                        fp_scale_speed = (0L - fp_scale_speed);
                } // else

                setScaleFP(fp_scale);
        } // calculateThrob()

        /**
         * cos(d) is sin(d + 90), with 270 subtracted instead for d of 270 or more so the index
         * stays in 0..359. Example: cos(300) = sin(30).
         */
        public static final long cos(int degree)
        {
                if (degree < 270) return sin(degree + 90);
                else return sin(degree - 270);
        }

        /**
         * Each pair of points forms one separate segment, so an even count is needed; with an odd
         * count points[q + 1] runs past the end.
         */
        public static DrawableVecPolygon createUnconnectedPoly(int[][] points)
        {
                Vec[] vecs = new Vec[points.length / 2];
                for (int q = 0; q < points.length; q += 2)
                        vecs[q / 2] = new Vec(points[q][0], points[q][1], points[q + 1][0], points[q + 1][1]);
                return new DrawableVecPolygon(vecs);
        } // createUnconnectedPoly(int[][])

        /**
         * Fixed-point form of the pairwise builder; the second point of each pair is stored as a
         * vector from the first.
         */
        public static DrawableVecPolygon createUnconnectedPoly(long[][] points)
        {
                Vec[] vecs = new Vec[points.length / 2];
                for (int q = 0; q < points.length; q += 2) {
                        vecs[q / 2] = new Vec();
                        vecs[q / 2].setOriginFP(points[q][0], points[q][1]);
                        vecs[q / 2].setVectorFP(points[q + 1][0] - points[q][0], points[q + 1][1] - points[q][1]);
                } // for
                return new DrawableVecPolygon(vecs);
        } // createUnconnectedPoly(long[][])

        private final int[] darken(int[] color, long[] darken)
        {
                int[] current = new int[3];
                for (int q = 0; q < 3; q++) {
                        current[q] = (int) MathFP.toLong((MathFP.toFP(color[q]) - darken[q]));
                        if (current[q] < 0) current[q] = 0;
                        if (current[q] > 255) current[q] = 255;
                } // for

                return current;
        } // darken()

        private final void debugColors()
        {
                System.out.println("");
                System.out.println("=========================================  COLOURS ");
                System.out.println("");
                for (int q = 0; q < colors.length; q++) {
                        for (int r = 0; r < 3; r++)
                                System.out.print("[" + colors[q][r] + "]\t");
                        System.out.println("");
                } // for
        } // debugColors()

        private final void debugFPColors()
        {
                System.out.println("");
                System.out.println("=========================================  FP COLOURS ");
                System.out.println("");
                for (int q = 0; q < 3; q++)
                        System.out.print("COLOR [" + MathFP.toString(fp_color[q]) + "]\t");
                System.out.println("");
                for (int q = 0; q < 3; q++)
                        System.out.print("DARKEN [" + MathFP.toString(fp_color_darken[q]) + "]\t");
                System.out.println("");
                for (int q = 0; q < 3; q++)
                        System.out.print("FADE [" + MathFP.toString(fp_color_fadeout[q]) + "]\t");
        } // debugFPColors()

        private final void debugTrails()
        {
                System.out.println("");
                System.out.println("=========================================  TRAILS ");
                System.out.println("");
                for (int q = 0; q < screen_points.length; q++) {
                        for (int r = 0; r < screen_points[q].length; r++) {
                                System.out.print("[" + screen_points[q][r][0] + ", " + screen_points[q][r][1] + "]\t");
                        } // for
                        System.out.println("");
                } // for
        } // debugTrails()

        /**
         * Draws points 0-1, 2-3 and so on as separate lines, matching the pairs written by
         * calculateShift.
         */
        private final void drawPoly(Graphics g, int[] color, int[][] points)
        {
                g.setColor(color[0], color[1], color[2]);
                for (int q = 0; q < points.length - 1; q += 2) {
                        g.drawLine(points[q][0], points[q][1], points[q + 1][0], points[q + 1][1]);
                } // for
        } // drawPoly()

        /**
         * Variant used with moveTrails: the stored points are relative, so the current draw
         * position is added here.
         */
        private final void drawPoly(Graphics g, int[] color, int[][] points, int x, int y)
        {
                g.setColor(color[0], color[1], color[2]);
                for (int q = 0; q < points.length - 1; q += 2) {
                        g.drawLine(points[q][0] + x, points[q][1] + y, points[q + 1][0] + x, points[q + 1][1] + y);
                } // for
        } // drawPoly()

        /**
         * Subtracts per channel and clamps to fixed-point 0..255, returning a new array and
         * leaving the inputs unchanged.
         */
        private final long[] fpDarken(long[] color, long[] darken)
        {
                long max = MathFP.toFP(255L);
                long[] current = new long[3];
                for (int q = 0; q < 3; q++) {
                        current[q] = color[q] - darken[q];
                        if (current[q] < 0) current[q] = 0L;
                        if (current[q] > max) current[q] = max;
                } // for

                return current;
        } // fpDarken()

        private final void setFadeAmount(long[] fp_dark)
        {
                // Keeps the array by reference; autoFade writes into this same array and passes it
                // back.
                fp_color_darken = fp_dark;
                calculateColors();
        } // setFadeAmount()

        /**
         * Folds the four quadrants onto the 0..90 table. Examples: 120 uses entry 60, 200 gives
         * minus entry 20, 300 gives minus entry 60. Only 0..359 is in range; other angles index
         * outside the table.
         */
        public static final long sin(int degree)
        {
                if (degree < 90) return fp_trig[degree];
                else if (degree < 180) return fp_trig[90 - (degree - 90)];
                else if (degree < 270) return (0L - fp_trig[degree - 180]);
                else return (0L - fp_trig[90 - (degree - 180 - 90)]);
        } // sin()

        private final void updateFade()
        {
                // The base colour steps toward the fade target, then the trail steps are
                // recomputed from the new colour so that the oldest row still ends near
                // trail_target.
                fp_color = fpDarken(fp_color, fp_color_fadeout);
                color[0] = (int) MathFP.toLong(fp_color[0]);
                color[1] = (int) MathFP.toLong(fp_color[1]);
                color[2] = (int) MathFP.toLong(fp_color[2]);
                autoFade(trail_target);
                calculateColors();
                fadeout--;
        } // updateFade()

        /**
         * Same as autoFade(int[]) with black as the target.
         */
        public final void autoFade()
        {
                autoFade(Movie.BLACK);
        } // autoFade()

        /**
         * Sets a per-row step so the colours run from the base colour toward target across all
         * trail rows. Example: 255 toward 0 with 4 rows gives step 255/5 = 51 and rows 255, 204,
         * 153, 102. It depends on the row count, so call it after setTrailAmount.
         */
        public final void autoFade(int[] target)
        {
                trail_target = target;
                for (int q = 0; q < 3; q++)
                        fp_color_darken[q] = MathFP.div(MathFP.toFP(color[q] - target[q]), MathFP
                              .toFP(screen_points.length + 1));
                setFadeAmount(fp_color_darken);
        } // autoFade()

        public boolean draw(Graphics g, int x, int y)
        {
                update();
                // Row 0 becomes null once a fade has ended, and then no new points are written.
                if (screen_points[0] != null) {
                        if (!trails_move) calculateShift(x, y);
                        else calculateShift(0, 0);
                } // if

                // Paints the oldest row first so that the current frame lands on top.
                for (int q = screen_points.length - 1; q >= 0; q--) {
                        if (screen_points[q] != null) {
                                if (!trails_move) drawPoly(g, colors[q], screen_points[q]);
                                else drawPoly(g, colors[q], screen_points[q], x, y);
                        } //if
                } // for

                int empty = 0;
                // Each row takes a copy of the next newer row's points; a null newer row makes
                // this row null too, so after a fade the trail empties one row per frame.
                for (int q = screen_points.length - 1; q > 0; q--) {
                        if (screen_points[q - 1] != null) {
                                for (int r = 0; r < screen_points[q - 1].length; r++) {
                                        System.arraycopy(screen_points[q - 1][r], 0, screen_points[q][r], 0, 2);
                                } // for
                        } else {
                                screen_points[q] = null;
                                empty++;
                        } // else
                } // for

                boolean ret = true;
                // Finished only when the fade has reached 0 and every row except row 0 is already
                // null.
                if ((empty == screen_points.length - 1) && (fadeout == 0)) {
                        ret = false;
                } else {
                        if (fadeout > 0) updateFade();
                        else if (fadeout == 0) screen_points[0] = null;
                } // else

                return ret;
        } // draw()

        /**
         * Spreads the move to target over frames+1 steps. Example: 255 to 0 over 4 frames gives
         * step 51, leaving 51 when fadeout reaches 0 and row 0 is cleared.
         */
        public final void fadeOut(int[] target, int frames)
        {
                for (int q = 0; q < 3; q++)
                        fp_color_fadeout[q] = MathFP.div(MathFP.toFP(color[q] - target[q]), MathFP.toFP(frames + 1));
                fadeout = frames;
        } // fadeOut

        /**
         * Returns the shared internal array. Transforms do not set recal_bounds, so call
         * invalidate() after them to get fresh bounds.
         */
        public final int[] getBounds()
        {
                if (recal_bounds) calculateBounds();
                return bounds;
        } // getBounds()

        public final long[] getBoundsFP()
        {
                if (recal_bounds) calculateBounds();
                return fp_bounds;
        } // getBoundsFP()

        public int[] getRealBounds()
        {
                return getBounds();
        }

        public Vec[] getScratchPoly()
        {
                return scratch;
        } // getScratchPoly()

        public int[][] getScreenPoints()
        {
                // Only the current frame's points, or null after a finished fade.
                return screen_points[0];
        } // getScreenPoints()

        public void invalidate()
        {
                recal_bounds = true;
        } // invalidate()

        public void moveTrails()
        {
                // Nothing here resets this flag.
                trails_move = true;
        } // moveTrails()

        public void setColor(int[] color)
        {
                // Copies the argument, because updateFade later writes into color in place.
                this.color = new int[] { color[0], color[1], color[2] };
                fp_color[0] = MathFP.toFP(color[0]);
                fp_color[1] = MathFP.toFP(color[1]);
                fp_color[2] = MathFP.toFP(color[2]);
                calculateColors();
        } // setColor()

        public void setRotation(int degree)
        {
                // Angle 0 without spin turns rotation off and puts scratch back to original unless
                // scale will rebuild it; any other angle only raises the flags for the next
                // update().
                if ((degree == 0) && !spin) {
                        rotation = false;
                        rotation_changed = false;
                        rotation_deg = degree;
                        // The unrotated segments come back: scaled again when scale is on.
                        scale_changed = true;
                        if (!scale) for (int q = 0; q < original.length; q++) scratch[q].copyFrom(original[q]);
                } else {
                        rotation_changed = true;
                        rotation = true;
                        rotation_deg = degree;
                } // else

        } // setRotation(int)

        public final void setScaleFP(long new_scale)
        {
                // A factor of exactly one without throb turns scaling off; any other factor only
                // raises the flags for the next update().
                if ((new_scale == Movie.FP_ONE) && !throb) {
                        scale = false;
                        scale_changed = false;
                        fp_scale = new_scale;
                        // The unscaled segments come back: rotated again when rotation is on.
                        rotation_changed = true;
                        if (!rotation) for (int q = 0; q < original.length; q++) scratch[q].copyFrom(original[q]);
                } else {
                        scale_changed = true;
                        scale = true;
                        fp_scale = new_scale;
                } // else

        } // setScaleFP(long)

        public void setTrailAmount(int amount)
        {
                // New rows are sized like row 0, which must not be null, and the existing rows are
                // kept by reference; amount must be at least the current row count for the
                // arraycopy to fit.
                int[][][] new_trails = new int[amount][screen_points[0].length][2];
                System.arraycopy(screen_points, 0, new_trails, 0, screen_points.length);
                screen_points = new_trails;
                colors = new int[amount][3];
                // The trail colour step is left as it was, so autoFade is needed to spread the
                // colours over the new rows.
                calculateColors();
        } // setTrailAmount()

        public void spin(int min, int max, int speed)
        {
                // A speed of 0 stops spinning but keeps the current angle and leaves rotation on.
                if (speed == 0) spin = false;
                else {
                        spin = true;
                        rotation_min = min;
                        rotation_max = max;
                        rotation_speed = speed;
                } // else
        } // spin()

        public final void split(long speed)
        {
                split(speed, 0L);
        } // split

        /**
         * Directions come from original, so they ignore the current scale or rotation. Example:
         * origin (2,0) with vector (0,4) has midpoint (2,2), which normalises to about (0.707,
         * 0.707). A midpoint at (0,0) gets a zero direction and does not move.
         */
        public final void split(long speed, long acceleration)
        {
                fp_split_speed = speed;
                fp_split_acceleration = acceleration;
                fp_split_amount = 0L;
                split_vectors = new long[scratch.length][2];
                split = true;

                long[] vector_fp;
                long[] origin_fp;
                long length;
                for (int q = 0; q < split_vectors.length; q++) {
                        Vec poly = original[q];
                        vector_fp = poly.getVectorFP();
                        origin_fp = poly.getOriginFP();
                        split_vectors[q][0] = origin_fp[0] + (vector_fp[0] / 2L);
                        split_vectors[q][1] = origin_fp[1] + (vector_fp[1] / 2L);
                        length = MathFP.sqrt(MathFP.mul(split_vectors[q][0], split_vectors[q][0])
                              + MathFP.mul(split_vectors[q][1], split_vectors[q][1]));
                        if (length > 0L) {
                                split_vectors[q][0] = MathFP.div(split_vectors[q][0], length);
                                split_vectors[q][1] = MathFP.div(split_vectors[q][1], length);
                        } else {
                                split_vectors[q][0] = 0L;
                                split_vectors[q][1] = 0L;
                        } // if
                } // for
        } // split()

        public void throb(long min, long max, long speed)
        {
                // A speed of 0 freezes the current scale; setScaleFP with one then turns scaling
                // off.
                if (speed == 0L) throb = false;
                else {
                        throb = true;
                        fp_scale_min = min;
                        fp_scale_max = max;
                        fp_scale_speed = speed;
                } // else
        } // throb(long, long, long)

        /**
         * Throb and spin first move the factor and the angle, which raises the change flags. Then
         * scale rebuilds from original, rotation goes on top, and the split offsets come last. An
         * active split forces the rebuild every frame because it moves scratch origins. Clearing
         * the flags stops a static transform from being recomputed.
         */
        public void update()
        {
                if (throb) calculateThrob();

                if (spin) calculateSpin();

                if (scale && (scale_changed || rotation_changed || split)) calculateScale();
                if (rotation && (rotation_changed || scale_changed || split)) calculateRotation();

                if (split) calculateSplit();

                scale_changed = false;
                rotation_changed = false;
        } // update()
} // class DrawableVecPolygon
