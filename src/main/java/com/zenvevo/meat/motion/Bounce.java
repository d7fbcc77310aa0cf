package com.zenvevo.meat.motion;

import com.zenvevo.meat.Movie;
import com.zenvevo.meat.Sprite;

/**
 * Moves a sprite along one axis and bounces off the max and min limits.
 */
public class Bounce extends Motion {

	public final static int MAX_BOUNCES = 10220222;
	public final static int FP_VELOCITY = 10220220;
	
	public final static int FP_ACCELERATION = 905071;
	public final static int FP_MAX_VELOCITY = 905072;
	public final static int FP_LOCATION = 2212041;

	int fp_velocity;
	int fp_acceleration, fp_max_velocity;
	int fp_loc;
	int fp_min, fp_max;
	int loc;
	/**
	 * 127 is FOREVER: the edges bounce without limit, and the last-bounce modes never apply.
	 */
	int max_bounces = 127;
	int bounce_count = 0;
	
	public Bounce(Sprite sprite, int direction) {
		super(sprite, direction);
		
		validate(sprite, direction);
	}
	
	/**
	 * The locations can be slightly different so this resets them to one value.
	 */
	private final void updateLoc() {
		// loc keeps the pixel this motion last wrote, so update can tell when something else has
		// moved the sprite.
		loc = Movie.FP_toIntRounded(fp_loc);
		if (getProperty(DIRECTION) == HORIZONTAL)
			sprite.loc[0] = loc;
		else
			sprite.loc[1] = loc;
	}

	/* (non-Javadoc)
	 * @see com.zenvevo.meat.motion.Motion#getProperty(int)
	 */
	public int getProperty(int property) {
		
		switch (property) {
		case VELOCITY:
			return Movie.FP_toIntRounded(fp_velocity);
		case FP_VELOCITY:
			return fp_velocity;
		case FP_LOCATION:
			return fp_loc;
		case MAX_BOUNCES:
			return max_bounces;
		default:
			return super.getProperty(property);
		}
	}

	/**
	 * Snaps to the edge the velocity points at. Zero velocity counts as moving toward the minimum.
	 */
	public final void limit() {
		if (fp_velocity > 0)
			// max
			maximise();
		else
			// min
			minimise();
	}
	
	public final void maximise() {
		fp_loc = fp_max;
		updateLoc();
	}
	
	public final void minimise() {
		fp_loc = fp_min;
		updateLoc();
	}

	/* (non-Javadoc)
	 * @see com.zenvevo.meat.motion.Motion#setProperty(int, int)
	 */
	public boolean setProperty(int property, int value) {
		
		switch (property) {
		case MIN_LIMIT:
			min_limit = value;
			fp_min = Movie.FP_toFP(value);
			break;
		case MAX_LIMIT:
			max_limit = value;
			fp_max = Movie.FP_toFP(value);
			break;
		case VELOCITY:
			fp_velocity = Movie.FP_toFP(value);
			break;
		case FP_VELOCITY:
			fp_velocity = value;
			break;
		case FP_ACCELERATION:
			fp_acceleration = value;
			break;
		case FP_MAX_VELOCITY:
			fp_max_velocity = value;
			break;
		case MAX_BOUNCES:
			max_bounces = value;
			break;
		case FP_LOCATION:
			fp_loc = value;
			break;
		default:
			super.setProperty(property, value);
		}
			
		return true;
	}

	/* (non-Javadoc)
	 * @see com.zenvevo.meat.motion.Motion#update()
	 */
	public void update() {
		// Zero velocity returns before acceleration is applied, so acceleration alone never starts
		// a still sprite.
		if (fp_velocity == 0 || sprite == null)
			return;
		
		// get current location
		if (direction == HORIZONTAL)
		{
			// fp_loc is re-read only after an outside move. Otherwise its fractional part carries
			// over between frames.
			if (loc != sprite.loc[0])
				fp_loc = Movie.FP_toFP(sprite.loc[0]);
		} else {
			if (loc != sprite.loc[1])
				fp_loc = Movie.FP_toFP(sprite.loc[1]);
		}
		
		// check dynamics
		if (fp_acceleration != 0) {
			// new velocity
			if (fp_velocity >= 0) {
				// Acceleration grows the speed in the direction of travel. validate does not set
				// the cap and it starts at 0, so set FP_MAX_VELOCITY whenever FP_ACCELERATION is
				// set.
				fp_velocity += fp_acceleration;
				if (fp_velocity > fp_max_velocity)
					fp_velocity = fp_max_velocity;
				
			} else {
				fp_velocity -= fp_acceleration;
				if (fp_velocity < (0 - fp_max_velocity))
					fp_velocity = 0 - fp_max_velocity;
			}
		}
		
		// new location
		fp_loc += fp_velocity;
		
		// edge barriers ?
		if (fp_loc <= fp_min && fp_velocity < 0) {
			// hit left/up barrier
			++bounce_count;
			// The hit after max_bounces is the last bounce: with max_bounces 3, the fourth edge
			// hit applies the mode. validate does not reset bounce_count.
			if (bounce_count > max_bounces && max_bounces != 127) {
				// last bounce
				switch (mode) {
				case WRAP:
					// bounce to opposite side (wrap)
					if (motionEvent(WRAP)) {
						// Velocity is tested again because the observer may have changed it.
						if (fp_velocity < 0)
							fp_loc = fp_max;
					} else
						return;
					break;
				case STOP:
					// stop on edge
					fp_loc = fp_min;
					if (motionEvent(STOP))
						fp_velocity = 0;
					else
						return;
					break;
				default:
					// let go of the edge
					fp_min = Movie.FP_MIN_VALUE;
					if (!motionEvent(CONTINUE))
						return;
				}
			} else {
				// bounce off edge (like normal)
				fp_loc = fp_min;
				fp_velocity = Math.abs(fp_velocity);
				// A refused event returns before updateLoc, so fp_loc and velocity have changed
				// but the sprite is not moved this frame.
				if (!motionEvent(MIN_LIMIT))	// may change velocity
					return;
			}
			
		} else if (fp_loc >= fp_max && fp_velocity > 0) {
			// hit right/down barrier
			++bounce_count;
			if (bounce_count > max_bounces && max_bounces != 127) {
				// last bounce
				switch (mode) {
				case WRAP:
					// bounce to opposite side (wrap)
					if (motionEvent(WRAP)) {
						if (fp_velocity > 0)
							fp_loc = fp_min;
					} else
						return;
					break;
				case STOP:
					// stop on edge
					fp_loc = fp_max;
					if (motionEvent(STOP))
						fp_velocity = 0;
					else
						return;
					break;
				default:
					// let go of the edge
					fp_max = Movie.FP_MAX_VALUE;
					if (!motionEvent(CONTINUE))
						return;
				}
			} else {
				// bounce off edge
				fp_loc = fp_max;
				fp_velocity = 0 - fp_velocity;
				// 0 is the value of MAX_LIMIT.
				if (!motionEvent(MAX_LIMIT))	// may change velocity
					return;
			}
		}
		
		updateLoc();
	}

	/* (non-Javadoc)
	 * @see com.zenvevo.meat.motion.Motion#validate(com.zenvevo.meat.Sprite, int)
	 */
	public void validate(Sprite sprite, int direction) {
		super.validate(sprite, direction);
		
		// default settings
		velocity = 0;
		fp_velocity = 0;
		// Limits are assigned directly, so sprite.calculateLimits is not run for these defaults.
		// Acceleration and bounce_count keep their values.
		min_limit = Integer.MIN_VALUE;
		max_limit = Integer.MAX_VALUE;
		fp_min = Movie.FP_MIN_VALUE;
		fp_max = Movie.FP_MAX_VALUE;
		mode = CONTINUE;
		max_bounces = 127;
		
		if (direction == HORIZONTAL)
			fp_loc = Movie.FP_toFP(sprite.loc[0]);
		else
			fp_loc = Movie.FP_toFP(sprite.loc[1]);
	}
}
