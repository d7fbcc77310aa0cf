package com.zenvevo.meat.motion;

import com.zenvevo.meat.Sprite;

/**
 * Contains a default controlling motion. Missing properties call the superior set property method.
 * Motions can be validated and invalidated.
 *
 */
public abstract class Motion {

	/** Property: the maximum limit of the motion. */
	public final static byte MAX_LIMIT = 0x00000000;
	/** Property: the minimum limit of the motion. */
	public final static byte MIN_LIMIT = 0x00000001;
	/** The AI to use for out of bounds control */
	public final static byte MODE = 0x00000004;
	
	/**
	 * State of motion.
	 */
	public final static byte STATE = 0x00000002;
	/**
	 * Velocity of motion.
	 */
	public final static byte VELOCITY = 0x00000003;
	/**
	 * Direction of motion.
	 */
	public final static byte DIRECTION = 0x00000005;
	/**
	 * Base property ids stay in 0 to 6. Subclasses use large ids so they never match a base
	 * property.
	 */
	public final static byte VECTOR = 0x00000006;
	
	/**
	 * Outside boundary wraps to opposite side.
	 */
	public final static byte WRAP = 0x00000007;
	/**
	 * Outside boundary bounces.
	 */
	public final static byte BOUNCE = 8;
	/**
	 * Boundary stops the motion.
	 */
	public final static byte STOP = 9;
	/**
	 * Boundary lets go.
	 */
	public final static byte CONTINUE = 10;
	public final static byte RANDOM = 11;
	public final static byte FIXED = 12;
	public final static byte STATIC = 14;
	/**
	 * Movement sideways or horizontally.
	 */
	public final static byte HORIZONTAL = 15;
	/**
	 * Movement up and down or vertically.
	 */
	public final static byte VERTICAL = 16;
	/**
	 * A combined movement
	 */
	public final static byte BOTH = 17;
	/**
	 * Normal state of motion.
	 */
	public static final byte NORMAL = 18;
	
	/**
	 * Number of bounces meaning no limit.
	 */
	public final static byte FOREVER = 127;
	public final static byte DIE = 19;
	
	protected Sprite			sprite;
	protected int				min_limit, max_limit;	// physically independant
	/**
	 * direction defaults to BOTH, but the constructor overwrites it.
	 */
	protected int mode, state = NORMAL, velocity, direction = BOTH;

	public Motion(Sprite sprite, int direction) {
		this.sprite = sprite;
		this.direction = direction;
		
		// setProperty here runs the subclass override before that subclass's field initialisers,
		// which then reset any field that has one. Subclasses set their defaults again in
		// validate, after this. HORIZONTAL and VERTICAL need a non-null sprite.
		switch (direction) {
		case HORIZONTAL:
			setProperty(MIN_LIMIT, this.sprite.loc[0]);
			setProperty(MAX_LIMIT, this.sprite.loc[0]);
			break;
		case VERTICAL:
			setProperty(MIN_LIMIT, this.sprite.loc[1]);
			setProperty(MAX_LIMIT, this.sprite.loc[1]);
			break;
		default:
			// half of Integer.MIN_VALUE
			setProperty(MIN_LIMIT, -1073741824);
			setProperty(MAX_LIMIT, Integer.MAX_VALUE);
		}
	}
	
	/**
	 * Generic get property function, calls from top motion down through the chain.
	 * at each level unknown properties call super until it gets to a point in the
	 * chain that understands the property.
	 *
	 * @param property One of MIN_LIMIT, MAX_LIMIT, STATE, VELOCITY, MODE, DIRECTION.
	 */
	public int getProperty(int property) {
	
		// Unknown properties return -1, which cannot be told apart from a stored value of -1.
		switch (property) {
		case MIN_LIMIT:
			return min_limit;
		case MAX_LIMIT:
			return max_limit;
		case VELOCITY:
			return velocity;
		case STATE:
			return state;
		case MODE:
			return mode;
		case DIRECTION:
			return direction;
		}
		
		// they don't have one, their loss
		return -1;
	}
	
	/**
	 * Invalidates the motion, does this by dismissing resources and marking the object 
	 * as inoperative.
	 */
	public final void invalidate() {
		// After this, isValid is false, and motionEvent would throw NullPointerException.
		sprite = null;
	}
	
	/**
	 * Checks that the resources are set up correctly.
	 */
	public final boolean isValid() {
		return sprite != null;
	}
	
	/**
	 * Calls the observer if there is one.
	 *
	 * @param event
	 * @return the observer's answer, or true when there is no observer
	 */
	protected final boolean motionEvent(int event) {
		if (sprite.observer != null)
			return sprite.observer.motionEvent(sprite, direction, event);
		return true;
	}
	
	/**
	 * Generic set property function, calls from top motion down through the chain.
	 * at each level unknown properties call super until it gets to a point in the
	 * chain that understands the property.
	 *
	 * @param property One of MIN_LIMIT, MAX_LIMIT, VELOCITY, STATE, MODE
	 * @param value
	 */
	public boolean setProperty(int property, int value) {
		
		switch (property) {
		case MIN_LIMIT:
			min_limit = value;
			if (sprite != null)	// cancels initialisation problem of object
				sprite.calculateLimits();
			break;
		case MAX_LIMIT:
			max_limit = value;
			if (sprite != null)	// cancels initialisation problem of object
				sprite.calculateLimits();
			break;
		case VELOCITY:
			velocity = value;
			break;
		case STATE:
			state = value;
			break;
		case MODE:
			mode = value;
			break;
		default:
			// false means no level of the chain handled the id.
			return false;
		}
			
		return true;
	}

	/**
	 * Updates the sprite with the motion.
	 */
	public abstract void update();

	/**
	 * Validates the motion with the sprite.
	 */
	public void validate(Sprite sprite, int direction) {
		// Only sprite, direction and state are reset here. Limits, mode and velocity keep their
		// values.
		this.sprite = sprite;
		this.direction = direction;
		// default settings
		state = NORMAL;
	}
}
