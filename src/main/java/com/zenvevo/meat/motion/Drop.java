package com.zenvevo.meat.motion;

import com.zenvevo.meat.Movie;
import com.zenvevo.meat.Sprite;

/**
 * A special bounce motion that is only used vertically. It automatically
 * deals with the gravity deceleration and stopping.
 *
 */
public class Drop extends Motion {

	/**
	 * FP_VELOCITY has the same id as in Bounce and Elipse, so one call sets it on any of them.
	 */
	public static final int FP_GRAVITY = 21100210, MAX_ONSCREEN_VELOCITY = 18101001,
		FP_FRICTION = 21100211, FP_VELOCITY = 10220220,
		FP_MAX_VELOCITY = 21100212, FP_GROUND = 21100213, MAX_BOUNCES = 21100214,
		STOPPED = 90800, FALLING = 90801, RISING = 90802, RESET = 90803;
	static final int FP_LOC = 21100216;

	private int fp_gravity;
	private int max_onscreen_velocity = 0, fp_max_onscreen_velocity = 0;
	private int fp_friction;
	private int fp_loc;
	private int fp_velocity;
	private int fp_max_vel;
	private int fp_ground;
	private int max_bounces;
	private int bounce_count;
	private int last_loc;

	public Drop(Sprite sprite) {
		super(sprite, VERTICAL);
		
		validate(sprite, VERTICAL);
	}
	
	private final boolean stop(int loc) {
		fp_velocity = 0;
		fp_loc = loc;
		// STOPPED is not RESET, so this falls through to Motion, and update returns early from
		// then on.
		setProperty(STATE, STOPPED);
		return motionEvent(STOP);
	}
	
	public final void bounce(int loc) {
		fp_velocity = 0 - fp_velocity;
		// Only the sprite pixel moves. update re-reads fp_loc from it when it differs from
		// last_loc.
		sprite.loc[1] = loc;
		++bounce_count;
	}
	
	public final int getProperty(int property) {
		switch (property) {
		case VELOCITY:
			return Movie.FP_toInt(fp_velocity);
		case FP_VELOCITY:
			return fp_velocity;
		case FP_LOC:
			return fp_loc;
		case FP_GRAVITY:
			return fp_gravity;
		case FP_FRICTION:
			return fp_friction;
		case FP_GROUND:
			return fp_ground;
		case FP_MAX_VELOCITY:
			return fp_max_vel;
		case MAX_BOUNCES:
			return max_bounces;
		default:
			return super.getProperty(property);
		}
	}

	public final boolean setProperty(int property, int value) {
		
		switch (property) {
		case STATE:
			// RESET resumes falling and clears the bounce count. Velocity and location are kept.
			if (value == RESET) {
				state = FALLING;
				bounce_count = 0;
				return true;
			}
			return super.setProperty(property, value);
		case FP_LOC:
			fp_loc = (value);
			break;
		case FP_GRAVITY:
			fp_gravity = (value);
			break;
		case FP_FRICTION:
			fp_friction = (value);
			break;
		case FP_GROUND:
			fp_ground = (value);
			// The ground is mirrored into MAX_LIMIT in pixels, so the sprite's limits follow it.
			super.setProperty(MAX_LIMIT, Movie.FP_toInt(fp_ground));
			break;
		case MAX_BOUNCES:
			max_bounces = (value);
			break;
		case FP_VELOCITY:
			fp_velocity = (value);
			break;
		case VELOCITY:
			fp_velocity = (Movie.FP_toFP(value));
			break;
		case FP_MAX_VELOCITY:
			fp_max_vel = (value);
			break;
		case MAX_ONSCREEN_VELOCITY:
			this.max_onscreen_velocity = value;
			fp_max_onscreen_velocity = Movie.FP_toFP(value);
			break;
		default:
			return super.setProperty(property, value);
		}
		
		return true;
	}

	public final void update() {
		if (state == STOPPED)
			return;

		if (sprite.loc[1] != last_loc)
			fp_loc = Movie.FP_toFP(sprite.loc[1]);
		// From here last_loc holds this frame's fixed point start, which the impact timing needs.
		// The last line turns it back into pixels.
		last_loc = fp_loc;
		int fp_travel = fp_velocity;
		// get new location, capped at the max onscreen velocity
		if (fp_max_onscreen_velocity != 0 && Math.abs(fp_max_onscreen_velocity) <= Math.abs(fp_velocity)) {
			// Only this frame's step is capped. fp_velocity keeps its full value.
			fp_loc += (fp_velocity > 0) ? fp_max_onscreen_velocity : 0 - fp_max_onscreen_velocity;
		} else
			fp_loc += fp_velocity;
		
		// got to bottom of screen ?
		if (fp_loc >= fp_ground && fp_velocity > 0) {
			// going down and hit bottom of screen
			if (bounce_count >= max_bounces && max_bounces != 127) {
				// last bounce ?
				if (getProperty(MODE) == STOP) {
					// Reached when bounce_count >= max_bounces, so with max_bounces 3 the fourth
					// ground hit stops the drop or lets it go.
					if (!stop(fp_ground))
						return;
					
				} else if (!motionEvent(CONTINUE))
					// let go of the edge
					return;
				
			} else {
				// distance travelled past the ground
				int fp_overshoot = fp_loc - fp_ground;
				
				// find the time elapsed since the last key update (scaled from 0 to 1)
				int fp_scaled_time = (fp_ground - last_loc); 
				// This is the fraction of the frame spent before reaching the ground. Moving from
				// 90 to 110 with the ground at 100 gives one half, all in fixed point.
				if (fp_travel != 0) {
					fp_scaled_time = Movie.FP_div(fp_scaled_time, fp_travel);
				} else {
					fp_scaled_time = Movie.FP_ONE;
				}
				
				// the time has scaled the (max) velocity
				// this tells the bottom the velocity at the max or ground
				fp_velocity += Math.abs(Movie.FP_mul(fp_gravity, fp_scaled_time));
				
				// bounce (loss of velocity)
				fp_velocity -= fp_friction;
				
				// Friction is taken once per bounce. When it uses up the whole speed, the drop
				// stops on the ground, and a refused stop returns before the sprite moves.
				if (fp_velocity <= 0 && !stop(fp_ground))
					return;
				
				// change direction to upwards
				fp_velocity = (0 - fp_velocity);
				// evaluate the acceleration correctly using scaled time
				int new_fp_velocity = fp_velocity;
				// The velocity now points upward. A full frame of gravity slows the rise, plus a
				// further share for the time left after impact.
				new_fp_velocity += fp_gravity;
				// the time has scaled the (max) velocity
				// this tells the bottom the velocity at the max or ground
				if (fp_scaled_time != Movie.FP_ONE) {
					new_fp_velocity += Math.abs(Movie.FP_mul(fp_gravity, Movie.FP_ONE - fp_scaled_time));
				}
				fp_velocity = new_fp_velocity;

				// stop() may have stopped the motion, so check the state before
				// sending motion events.
				if (getProperty(STATE) != STOPPED) {
					// re-position
					fp_loc = fp_ground - fp_overshoot;
					
					if (!motionEvent(BOUNCE))	// may change velocity
						return;
				}
				
				// Counted even when the drop has just stopped.
				++bounce_count;
			}
		} else {
			// travelling to hit the ground
			// accelerate off gravity
			fp_velocity += fp_gravity;
		}
		
		// bounded to max velocity
		if (fp_velocity <= 0 - fp_max_vel)
			fp_velocity = 0 - fp_max_vel;
		else if (fp_velocity > fp_max_vel)
			fp_velocity = fp_max_vel;
		
		// new location
		sprite.loc[1] = Movie.FP_toIntRounded(fp_loc);
		// Back to pixels, so the next frame can spot an outside move of the sprite.
		last_loc = sprite.loc[1];
	}

	public void validate(Sprite sprite, int direction) {
		super.validate(sprite, direction);
		
		// default settings
		fp_gravity = Movie.FP_HALF;
		fp_friction = 409;
		fp_max_vel = Movie.FP_toFP(10);
		// A ground at Integer.MAX_VALUE means the drop never lands until FP_GROUND is set.
		fp_ground = Integer.MAX_VALUE;
		max_bounces = 127;
		last_loc = fp_ground;
		
		bounce_count = 0;
		// This goes through Drop's own setProperty, so it sets fp_velocity.
		setProperty(VELOCITY, 0);
		setProperty(STATE, FALLING);
		super.setProperty(MAX_LIMIT, Movie.FP_toInt(fp_ground));
		fp_loc = Movie.FP_toFP(sprite.loc[1]);
	}
}
