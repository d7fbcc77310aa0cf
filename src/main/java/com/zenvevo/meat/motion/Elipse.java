package com.zenvevo.meat.motion;

import com.zenvevo.meat.Movie;
import com.zenvevo.meat.Sprite;

/**
 * Moves a sprite in a elipse motion, direction sets the main axis (short or long).
 * Auto limit movement around radius.
 */
public class Elipse extends Motion {

	public final static int CENTER = 703031;
	public final static int DEGREES = 1022021;
	public final static int FP_CENTER = 1022023;
	public final static int FP_RADIUS = 1022022;
	final static int FP_LOCATION = 1411021;
	public final static int FP_VELOCITY = 10220220;

	private int fp_degrees = 0, fp_velocity = 0;
	private int fp_centre, fp_radius;
	private int last_loc = Integer.MAX_VALUE, last_vel = 0;
	private int fp_loc;
	private int centre;
	
	static {
		// Trig tables are built once, before any instance calls FP_sin.
		Movie.FP_initTrig();
	}
	
	public Elipse(Sprite sprite, int direction) {
		super(sprite, direction);
		
		// Both axes use sine, and the vertical one starts 90 degrees ahead. A horizontal and a
		// vertical motion with the same velocity therefore trace an ellipse.
		if (direction == HORIZONTAL) {
			fp_degrees = 0;
			fp_centre = Movie.FP_toFP(this.sprite.loc[0]);
			centre = this.sprite.loc[0];
		} else {
			fp_degrees = Movie.FP_toFP(90);
			fp_centre = Movie.FP_toFP(this.sprite.loc[1]);
			centre = this.sprite.loc[1];
		}
		// A zero radius keeps the sprite on the centre until FP_RADIUS is set.
		fp_radius = 0;
		resetLocation();
	}

	private final void resetLocation() {
		int fp_sine = Movie.FP_sin(Movie.FP_toRadians(fp_degrees));
		int loc;
		// Centre 100, radius 20 and 90 degrees give location 120.
		fp_loc = Movie.FP_mul(fp_radius, fp_sine) + fp_centre;
		loc = Movie.FP_toIntRounded(fp_loc);
		if (direction == HORIZONTAL)
			sprite.loc[0] = loc;
		else
			sprite.loc[1] = loc;
		// Clearing last_vel means the jump to the new place sends no limit event on the next
		// update.
		last_loc = loc;
		last_vel = 0;
	}
	
	/* (non-Javadoc)
	 * @see com.zenvevo.meat.motion.Motion#getProperty(int)
	 */
	public final int getProperty(int property) {
		switch (property) {
		case FP_CENTER:
			return fp_centre;
		case FP_RADIUS:
			return fp_radius;
		case FP_VELOCITY:
			return fp_velocity;
		case VELOCITY:
			return Movie.FP_toInt(fp_velocity);
		case DEGREES:
			return Movie.FP_toInt(fp_degrees);
		case FP_LOCATION:
			return fp_loc;
		case CENTER:
			return Movie.FP_toInt(fp_centre);
		default:
			return super.getProperty(property);
		}
	}

	/* (non-Javadoc)
	 * @see com.zenvevo.meat.motion.Motion#setProperty(int, int)
	 */
	public final boolean setProperty(int property, int value) {
		switch (property) {
		case CENTER:
			centre = value;
			fp_centre = Movie.FP_toFP(value);
			// The limits are the centre plus or minus the radius and are recomputed whenever
			// either changes. They are assigned directly, without sprite.calculateLimits.
			min_limit = Movie.FP_toInt(fp_centre - fp_radius);
			max_limit = Movie.FP_toInt(fp_centre + fp_radius);
			resetLocation();
			break;
		case FP_CENTER:
			fp_centre = value;
			centre = Movie.FP_toInt(value);
			min_limit = Movie.FP_toInt(fp_centre - fp_radius);
			max_limit = Movie.FP_toInt(fp_centre + fp_radius);
			resetLocation();
			break;
		case FP_RADIUS:
			fp_radius = value;
			min_limit = Movie.FP_toInt(fp_centre - fp_radius);
			max_limit = Movie.FP_toInt(fp_centre + fp_radius);
			resetLocation();
			break;
		case FP_VELOCITY:
			fp_velocity = value;
			break;
		case VELOCITY:
			fp_velocity = Movie.FP_toFP(value);
			break;
		case DEGREES:
			// Java's remainder keeps the sign, so -30 stays -30 degrees.
			fp_degrees = Movie.FP_toFP(value % 360);
			resetLocation();
			break;
		default:
			return super.setProperty(property, value);
		}
			
		return true;
	}

	/* (non-Javadoc)
	 * @see com.zenvevo.meat.motion.Motion#update()
	 */
	public final void update() {
		// only get updated if controlled by it or their event handler.
		int loc; // combined movements
		int fp_sine = Movie.FP_sin(Movie.FP_toRadians(fp_degrees));
		fp_loc = Movie.FP_mul(fp_radius, fp_sine) + fp_centre;
		loc = Movie.FP_toIntRounded(fp_loc);
		// The location uses the angle from before this step, so a new velocity shows one frame
		// later. A refused event returns after this, so the angle still advances while the sprite
		// stays put.
		fp_degrees += fp_velocity; // degrees is fixed point
		fp_degrees %= Movie.FP_toFP(360); // kept within one turn, so it never overflows

		// events are only sent while the sprite is where this motion last put it
		if (sprite.observer != null
				&& ((direction == HORIZONTAL && last_loc == sprite.loc[0]) || (direction == VERTICAL && last_loc == sprite.loc[1]))) {
			// send event, a refused event leaves the sprite where it is
			if (last_vel < 0 && loc - last_loc >= 0) {
				// cross barrier at min limit
				if (!sprite.observer.motionEvent(sprite, direction, MIN_LIMIT))
					return;
			} else if (last_vel > 0 && loc - last_loc <= 0) {
				// cross barrier at max limit
				if (!sprite.observer.motionEvent(sprite, direction, MAX_LIMIT))
					return;
			} else if ((last_loc < centre && loc >= centre) || (last_loc > centre && loc <= centre)) {
				// cross barrier at centre limit
				if (!sprite.observer.motionEvent(sprite, direction, CENTER))
					return;
			}
		}

		// last_vel is the pixel step. A change in its sign marks a turn at the min or max limit.
		last_vel = loc - last_loc;
		
		if (direction == HORIZONTAL)
			sprite.loc[0] = loc;
		else
			sprite.loc[1] = loc;
		
		last_loc = loc;
	}
}
