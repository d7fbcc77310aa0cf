package com.zenvevo.meat;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** A movie 'actor', based on an array of 'Drawables'. The simplest actor
 * contains a single image, but more complicated actors can display sequences
 * of images.
 * 
 * @see Drawable
 */
public class Actor {
	/** Bounce/loop mode constant. */
	public static final int BOUNCE = 1;
	/** Bounce direction constant. */
	public static final int FORWARD = 3;
	/** Bounce direction constant. */
	public static final int BACKWARD = 4;
	/** Bounce/loop mode constant. */
	public static final int LOOP = 0;
	/** Sequence mode constant. */
	private static final int SEQUENCE = 2;
	/** Final frame constant. */
	public static final int FOREVER = 0xffff;
	/** Bounds array. */
	private final static int[] empty_bounds = { 0, 0, 0, 0 };
	/** An image with no bounds or width. */
	public static Drawable empty_frame = new DrawableRect();
	/** An actor with a blank image and zero bounds. */
	static Actor blank_actor = new Actor();
	/**
	 * Drawing a frame equal to DEAD returns false. Because DEAD equals FOREVER, setFrame and
	 * getDrawable treat a dead actor's frame as out of range.
	 */
	static final int DEAD = FOREVER;
	/** This actor's collision detection bounds. */
	int collision_buffer[] = new int[4];
	/** This actor's AABB, which by default is 0,0,0,0. */
	private int bounds[];
	/** This actor's array of Drawables. */
	private Drawable picture_array[] = new Drawable[0];
	/**
	 * Index into picture_array. It must stay within 0..length-1 unless it equals DEAD.
	 */
	private int frame = 0;
	private int sequence_array[];
	private int sequence = 0;
	private int mode = LOOP;
	private transient int max_sequences = FOREVER;
	private transient int direction = FORWARD;
	private transient int updates = 0;
	/**
	 * Holds the cycle value of the last accepted update, so repeated calls with the same cycle are
	 * ignored.
	 */
	private transient int last_updated;
	private transient boolean optimised = false;

	private transient boolean visible = true;
	/** Suspended Actor updates. */
	boolean freeze = false;
	/** Reference to the next Actor in the Movies linked list. */
	Actor next_actor = null;
	/** Whether or not collisions with this actor shall be detected. */
	public boolean check_collisions = true;
	private int frame_rate = 1;

	/**
	 * Returned by update when the call is skipped, so repeated calls report the previous outcome.
	 */
	private boolean last_update_result = true;

	/** Returns a new Actor with the 'empty_frame'. */
	public Actor() {
		// empty_frame is declared above blank_actor, so it is already set when the static
		// blank_actor is built.
		this( empty_frame );
	}

	/** Returns a new Actor with the specified Drawable. */
	public Actor( final Drawable drawable ) {
		addDrawable( drawable );
		calculateBounds();
		// The collision buffer is copied from the bounds only while its width and height are both
		// zero, so bounds set explicitly are kept.
		calculateCollisionBounds();
	}

	/** Creates a new Actor with a single DrawableImage based on the
	 * specified image.
	 * @param imp The ImagePointer object to base this Actor on. */
	public Actor( final ImagePointer imp ) {
		this( new DrawableImage( imp ) );
	}

	/** Create a new Actor with DrawableImages based on the specified image.
	 * This is equivalent to calling:<br><pre>
	 * Actor( imp, p_x, p_y, frame_w, frame_h, 
	 *     num_of_frames, 15, 127 );</pre>
	 * @param imp The ImagePointer object to base this Actor on.
	 * @param p_x The X-axis position of the source image.
	 * @param p_y The Y-axis position of the source image.
	 * @param frame_w The width of an individual frame.
	 * @param frame_h The height of an individual frame.
	 * @param num_of_frames The number of frames in this animation.
	 * @see com.zenvevo.meat.Movie#createRect(int, int, int, int)
	 * @see com.zenvevo.meat.Movie
	 */
	public Actor( final ImagePointer imp, int p_x, int p_y, int frame_w,
			int frame_h, int num_of_frames ) {
		this( imp, p_x, p_y, frame_w, frame_h, num_of_frames, 15,
				127 );
	}

	/** Create a new Actor with DrawableImages based on the specified image.
	 * DrawableImages are only created for the sub-image that is
	 * specified by the rect
	 * @param imp The ImagePointer object to base this Actor on.
	 * @param p_x The X-axis position of the source image.
	 * @param p_y The Y-axis position of the source image.
	 * @param frame_w The width of an individual frame.
	 * @param frame_h The height of an individual frame.
	 * @param num_of_frames Number of frames in this actor.
	 * @param alignment Specifies the direction images are aligned along in
	 * the source image (15: to the right, 16: downwards).
	 * @param breakpoint The number of frames before a carriage return is
	 * inserted in the source image.
	 * @see com.zenvevo.meat.Movie#createRect(int, int, int, int)
	 * @see com.zenvevo.meat.Movie
	 */
	public Actor( final ImagePointer imp, int p_x, int p_y, int frame_w,
			int frame_h, int num_of_frames, int alignment, int breakpoint ) {
		int x = p_x; // current x position on img
		int y = p_y; // current y position on img

		for( int i = 0; i < num_of_frames; i++ ) {
			// 127 disables wrapping, and breakpoint must not be 0 otherwise. Example: with
			// alignment 15, breakpoint 4 and frame_w 16, frames 0-3 sit at p_x, p_x+16, p_x+32 and
			// p_x+48, and frame 4 starts a new row at p_x, p_y+frame_h.
			if( breakpoint != 127 && i > 0 && i % breakpoint == 0 )
				switch( alignment ) {
				case 15:
					y += frame_h;
					x = p_x;
					break;
				case 16:
					y = p_y;
					x += frame_w;
					break;
				}
			final int[] rect = Movie.createRect( x, y, frame_w, frame_h );
			addDrawable( new DrawableImage( 0, 0, imp, rect, null ) );

			// With any alignment other than 15 or 16, the position never moves, so every frame
			// gets the same rect.
			switch( alignment ) {
			case 15:
				x += frame_w;
				break;
			case 16:
				y += frame_h;
				break;
			}
		}
	}

	/** Creates a new Actor with a single DrawableImage based on the
	 * specified image.
	 * @param img The Image object to base this Actor on. */
	public Actor( final Image img ) {
		this( new DrawableImage( img ) );
	}

	/** Create a new Actor with DrawableImages based on the specified image.
	 * This is equivalent to calling:<br><pre>
	 * Actor( img, p_x, p_y, frame_w, frame_h, 
	 *      num_of_frames, 15, 127 );</pre>
	 * @param img The Image object to base this Actor on.
	 * @param p_x The X-axis position of the source image.
	 * @param p_y The Y-axis position of the source image.
	 * @param frame_w The width of an individual frame.
	 * @param frame_h The height of an individual frame.
	 * @param num_of_frames The number of frames in this animation.
	 * @see com.zenvevo.meat.Movie#createRect(int, int, int, int)
	 * @see com.zenvevo.meat.Movie
	 */
	public Actor( final Image img, final int p_x, final int p_y,
			final int frame_w, final int frame_h, final int num_of_frames ) {
		this( img, p_x, p_y, frame_w, frame_h, num_of_frames, 15, 127 );
	}

	/** Create a new Actor with DrawableImages based on the specified image.
	 * DrawableImages are only created for the sub-image that is
	 * specified by the rect
	 * @param img The Image object to base this Actor on.
	 * @param p_x The X-axis position of the source image.
	 * @param p_y The Y-axis position of the source image.
	 * @param frame_w The width of an individual frame.
	 * @param frame_h The height of an individual frame.
	 * @param num_of_frames Number of frames in this actor.
	 * @param alignment Specifies the direction images are aligned along in
	 * the source image (15: to the right, 16: downwards).
	 * @param breakpoint The number of frames before a carriage return is
	 * inserted in the source image.
	 * @see com.zenvevo.meat.Movie#createRect(int, int, int, int)
	 * @see com.zenvevo.meat.Movie
	 */
	public Actor( Image img, int p_x, int p_y, int frame_w, int frame_h,
			int num_of_frames, int alignment, int breakpoint ) {
		int x = p_x; // current x position on img
		int y = p_y; // current y position on img
		for( int i = 0; i < num_of_frames; i++ ) {
			if( breakpoint != 127 && i > 0 && i % breakpoint == 0 )
				switch( alignment ) {
				case 15:
					y += frame_h;
					x = p_x;
					break;
				case 16:
					y = p_y;
					x += frame_w;
					break;
				}
			// Same tiling as the ImagePointer constructor. Wrapping happens before the rect is
			// taken, so the wrapped frame starts the new row or column.
			final int[] rect = Movie.createRect( x, y, frame_w, frame_h );
			addDrawable( new DrawableImage( 0, 0, img, rect, null ) );
			switch( alignment ) {
			case 15:
				x += frame_w;
				break;
			case 16:
				y += frame_h;
				break;
			}
		}
	}

	/** Container Actor constructor.
	 * @param container If true, the default rectangle Drawable is added
	 * to the container Actor. If you do not know what this constructor does,
	 * you do not need to know what it does.
	 * @see com.zenvevo.meat.Sprite#Sprite(boolean)
	 * @see com.zenvevo.meat.Actor#Actor()
	 * 
	 */
	public Actor( final boolean container ) {
		// Without a container drawable the actor has no frames, zero bounds and an all-zero
		// collision buffer.
		if( container )
			addDrawable( new DrawableRect() );
		calculateBounds();
	}

	/** Calculates this Actor's AABB. */
	private final void calculateBounds() {
		// The same array is reused, so references obtained through getBounds see recalculated
		// values.
		if( bounds == null )
			bounds = new int[4];

		if( picture_array.length == 0 ) {
			bounds[0] = 0;
			bounds[1] = 0;
			bounds[2] = 0;
			bounds[3] = 0;
		} else {
			// If the first frame returns null bounds, the previous values are kept. Every later
			// frame must return non-null bounds.
			int[] rect = picture_array[0].getBounds();
			if( rect != null ) {
				bounds[0] = rect[0];
				bounds[1] = rect[1];
				bounds[2] = rect[2];
				bounds[3] = rect[3];
				int i = 1;
				for( int f = 1; f < picture_array.length; f++ ) {
					rect = picture_array[f].getBounds();
					i++;

					// If rect x,y is less than bounds x,y then set bounds x,y = rect x,y
					if( rect[0] < bounds[0] ) { // x
						// Grows the union to take in each frame. Example: bounds {0,0,10,10} and
						// rect {-5,2,4,20} give {-5,0,15,22}.
						bounds[2] += bounds[0] - rect[0];
						bounds[0] = rect[0];
					}

					if( rect[1] < bounds[1] ) { // y
						bounds[3] += bounds[1] - rect[1];
						bounds[1] = rect[1];
					}

					// Make sure (rect[0] + rect[2] - bounds[0]) <= bounds[2]
					if( rect[0] + rect[2] - bounds[0] > bounds[2] ) {
						bounds[2] = rect[0] + rect[2] - bounds[0];
					}
					// Make sure (rect[1] + rect[3] - bounds[1]) <= bounds[3]
					if( rect[1] + rect[3] - bounds[1] > bounds[3] ) {
						bounds[3] = rect[1] + rect[3] - bounds[1];
					}
				}
			}
		}
	}

	/** Calls calculateBounds, calculateCollisionBounds then either freezes
	 * this Actor (if it only has one frame) or unfreezes it. */
	private final void reset() {
		calculateBounds();
		calculateCollisionBounds();
		// A single-frame actor is frozen. Any other count, including zero, thaws it.
		if( picture_array.length == 1 )
			freeze = true;
		else
			freeze = false;
	}

	/** Adds a Drawable to the END of the animation. */
	public void addDrawable( final Drawable drawable ) {
		final Drawable[] temp = new Drawable[picture_array.length + 1];
		System.arraycopy( picture_array, 0, temp, 0, picture_array.length );
		temp[picture_array.length] = drawable;
		picture_array = temp;
		reset();
	}

	/** Inserts a drawable at a specific location in the array, shuffling all
	 * following drawables up. */
	public void addDrawable( final Drawable drawable, int insert_at ) {
		final Drawable[] temp = new Drawable[picture_array.length + 1];
		// insert_at must be 0..count(), or arraycopy throws. The current frame index is not
		// shifted.
		System.arraycopy( picture_array, 0, temp, 0, insert_at );
		temp[insert_at] = drawable;
		System.arraycopy( picture_array, insert_at, temp, insert_at + 1,
				picture_array.length - insert_at );
		picture_array = temp;
		reset();
	}

	/** Calculates the collision bounds of this actor. */
	public final void calculateCollisionBounds() {
		if( collision_buffer[2] == 0 && collision_buffer[3] == 0 )
			System.arraycopy( getBounds(), 0, collision_buffer, 0, 4 );
	}

	/** Switches all drawables in the actor's anim to empty frames. 
	 * Cannot be applied to the 'blank_actor' */
	public void clear() {
		// blank_actor is shared, so it is never emptied.
		if( this != blank_actor ) {
			for( int i = 0; i < picture_array.length; i++ )
				picture_array[i] = empty_frame;
			calculateBounds();
			reset();
		}
	}

	/** Recalculates Actor's AABB. Needed to handle active Actors
	 * in moving Sprites. */
	public void clearBounds() {
		calculateBounds();
	}

	/** Returns number of frames in anim. */
	public int count() {
		return picture_array.length;
	}

	/** Decrements the current Actor frame. */
	public void decFrame() {
		if( frame > 0 )
			frame--;
	}

	/** Force draws this Actor at, with the X and Y axes offset by the
	 * specified x,y pixel values. The logical equivalent of: <br>
	 * <code>
	 * Actor.getDrawable().draw( g, x, y );</code>
	 * @param g The graphics object to draw to.
	 * @param x The number of pixels to offset this actor by on the X axis.
	 * @param y The number of pixels to offset this actor by on the Y axis.
	 */
	public boolean draw( final Graphics g, final int x, final int y ) {
		// frame must be a valid index or DEAD. A dead actor draws nothing and returns false. An
		// invisible actor draws nothing and returns true.
		return frame != FOREVER ? ( visible ? picture_array[frame].draw( g, x,
				y ) : true ) : false;
	}

	/**  Duplicates an Actor. NB: The new Actor is NOT in the Movie. */
	public Actor duplicate() {
		final Actor a = new Actor();
		// The new actor holds the same Drawable array, not a copy.
		a.setAnim( picture_array );
		a.setFrameRate( frame_rate );
		a.setMode( mode );
		a.setMaxSequences( max_sequences );
		a.setNextActor( next_actor );
		// Set last because setMaxSequences may reset the frame. setFrame ignores DEAD, so a dead
		// actor's copy starts at frame 0.
		a.setFrame( frame );
		return a;
	}

	/** Forces an update to Occur. Basically ignores Movie.update_counter. */
	public boolean forceUpdate() {
		final int t = Movie.update_counter;
		// update only runs while update_counter is zero, so it is zeroed here and restored
		// afterwards. The random cycle value is very likely to differ from last_updated.
		// frame_rate still applies.
		Movie.update_counter = 0;
		final boolean r = update( Movie.randRange( Integer.MAX_VALUE ) );
		Movie.update_counter = t;
		return r;
	}

	/** Freezes this actor. */
	public void freeze() {
		freeze = true;
	}

	/** Returns this actor's Drawable array. */
	public Drawable[] getAnim() {
		return picture_array;
	}

	/** Returns this Actor's modifiable STORED AABB array buffer, or null
	 * if it has not been calculated yet. */
	public final int[] getBounds() {
		// The live array is returned, so writes to it change this actor's bounds.
		return bounds == null ? null : bounds;
	}

	/** Returns this Actor's modifiable collision bounds buffer.
	 * NB: This is not context-sensitive, so it returns when <i>this</i>
	 * actor collides with <i>another</i>, which is NOT necessarily
	 * when <i>another</i> collides with <i>this</i>. */
	public int[] getCollisionBounds() {
		return collision_buffer;
	}

	/** Returns null if the actor's frame counter is out of array bounds, 
	 * otherwise returns the frame specified by the frame's counter. */
	public final Drawable getDrawable() {
		// A DEAD frame gives null here.
		return picture_array != null && frame < picture_array.length
				&& frame >= 0 ? picture_array[frame] : null;
	}

	/** Returns null if the specified index is out of array bounds, 
	 * otherwise returns the frame at that index. */
	public final Drawable getDrawable( final int drawable ) {
		return picture_array != null && drawable < picture_array.length
				&& drawable >= 0 ? picture_array[drawable] : null;
	}

	/** Returns this Actor's current frame number. */
	public int getFrame() {
		return frame;
	}

	/** Returns the frame specified by frame_num. */
	public Drawable getFrame( final int frame_num ) {
		return picture_array[frame_num];
	}

	/** Returns this Actor's frame rate. */
	public int getFrameRate() {
		return frame_rate;
	}

	/** Returns this Actor's related Actor. */
	public Actor getNextActor() {
		return next_actor;
	}

	/** Advances one frame, stopping at the last frame. */
	public void incFrame() {
		if( frame < picture_array.length - 1 )
			frame++;
	}

	/** Returns true if this Actor has been frozen. */
	public boolean isFrozen() {
		return freeze;
	}

	/** Optimise this Actor -- draws the current frame onto a single image
	 * filled with the given color (Movie.fg_color if null), and replaces
	 * all frames with that image.
	 * NB: Does NOT support fancy "invisible" collision bounds stuff,
	 * because this does not clear the collision buffer. */
	public void optimise( int[] bg_color ) {
		if( bg_color == null )
			bg_color = Movie.fg_color;

		// Create an image to store the single frame drawn from the
		// picture_array
		final Image optimized = Movie.createImage( getBounds()[2],
				getBounds()[3], 0 );
		final Graphics g = optimized.getGraphics();
		g.setColor( bg_color[0], bg_color[1], bg_color[2] );
		g.fillRect( 0, 0, optimized.getWidth(), optimized.getHeight() );
		draw( g, 0 - getBounds()[0], 0 - getBounds()[1] );
		final int[] rect = { 0, 0, getBounds()[2], getBounds()[3] };
		picture_array = new Drawable[] { new DrawableImage( 0, 0, optimized,
				rect, null ) };
		// The collision buffer already has a non-zero size, so reset leaves it as it was.
		reset();
	}

	/** Removes a drawable from the array and shuffles all remaining
	 * drawables back. */
	public void removeDrawable( int remove_drawable ) {
		// remove_drawable must be a valid index. On an empty actor the new array size is negative
		// and throws.
		for( ; remove_drawable < picture_array.length - 1; remove_drawable++ )
			picture_array[remove_drawable] = picture_array[remove_drawable + 1];
		final Drawable[] temp = new Drawable[picture_array.length - 1];
		System.arraycopy( picture_array, 0, temp, 0, picture_array.length - 1 );
		picture_array = temp;
		// A frame past the new end moves back onto the new last frame.
		if( frame == picture_array.length && frame > 0 )
			frame--;
		reset();
	}

	/** Resets the animation to the first frame, as well as the bouncer 
	 * and sequence counters.*/
	public final void replay() {
		frame = 0;
		sequence = 0;
		// Direction and last_update_result are left as they were.
		bounce_count = 0;
	}

	/** Sets the anim[] array to the passed anim array and calls reset(). */
	public void setAnim( final Drawable[] anim ) {
		frame = 0;
		// The array is stored by reference. frame is zeroed before reset so it indexes the new
		// array.
		picture_array = anim;
		reset();
	}

	/** Modifies the bounds values. This will fix animation jerkiness caused 
	 * by modifying the bounds variable outside of the Actor class.. */
	public void setBounds( final int[] l ) {
		// Writes into the existing array so holders of getBounds see the change. l needs at least
		// four entries.
		bounds[0] = l[0];
		bounds[1] = l[1];
		bounds[2] = l[2];
		bounds[3] = l[3];
	}

	/** Sets the collision bounds to the current AABB bounds. */
	public void setCollisionBounds() {
		clearBounds();
		calculateBounds();
		setCollisionBounds( getBounds() );
	}

	/** Sets the collision bounds of this Actor to the values in l.
	 * Note that negative values in l[2] and l[3] are NOT permitted.
	 * Use l = new int[] { Sprite.loc[0] + abs_x, Sprite.loc[1] + abs_y,
	 *    width, height }.
	 *@see com.zenvevo.meat.Movie#collisionTest(com.zenvevo.meat.Actor[]) */
	public void setCollisionBounds( final int[] l ) {
		System.arraycopy( l, 0, collision_buffer, 0, 4 );
	}

	/** Sets the playback direction for BOUNCE mode. */
	public void setDirection( final int dir ) {
		direction = dir;
	}

	/** Sets the Drawable at position index to drawable. */
	public void setDrawable( final Drawable drawable, final int index ) {
		picture_array[index] = drawable;
	}

	/** Makes the anim jump to a new frame. Overrides the current change-mode
	 * increment. */
	public void setFrame( final int new_frame ) {
		if( new_frame >= 0 && new_frame <= picture_array.length - 1 )
			frame = new_frame;
	}

	/** Sets this Actor's frame rate. */
	public void setFrameRate( final int rate ) {
		frame_rate = rate;
	}

	/** Sets the number of bounce/edge hits required before update returns
	 * false.
	 * @see com.zenvevo.meat.Actor#update(int)
	 */
	public void setMaxSequences( final int max ) {
		max_sequences = max;
		bounce_count = 0;
		// A DEAD or otherwise out-of-range frame is reset to 0 going forward, which revives a
		// finished actor.
		if( frame > picture_array.length - 1 || frame < 0 ) {
			direction = FORWARD;
			frame = 0;
		}
	}

	/** Sets the playback mode (uses constants from Actor class).
	 * @param new_mode LOOP, BOUNCE, etc. */
	public void setMode( final int new_mode ) {
		mode = new_mode;
	}

	/** Sets this Actor's related Actor to new_actor.
	 * Intended for graphics like text boxes, progress bars or animations
	 * which follow this actor's location. */
	public void setNextActor( final Actor new_actor ) {
		next_actor = new_actor;
	}

	/** Sets the sequence array and automatically
	 * turns on sequence mode. */
	public void setSequence( final int[] sequence ) {
		sequence_array = sequence;
		// -1 makes the first update advance to entry 0, so sequence_array[0] shows for two update
		// periods. The array must be non-empty and hold valid frame indices.
		this.sequence = -1;
		mode = SEQUENCE;
		frame = sequence_array[0];
	}

	/** Resumes a frozen Actor. */
	public void thaw() {
		freeze = false;
	}

	/** Number of cycles that have been completed for this
	 * frame. */
	private transient int bounce_count = 0;

	/** Updates the Actor, using the specified mode.
	 * @param cycle Pass any non-zero integer (just an extra check to prevent
	 * false returns caused by redundant calls to update).
	 * @return Also returns false if max_sequences bounces or edge hits
	 * have occured since last replay().
	 * @see com.zenvevo.meat.Actor#setMaxSequences(int)
	 */
	final boolean update( final int cycle ) {
		boolean r = true;
		// The update is skipped while Movie.update_counter is non-zero or when cycle repeats
		// last_updated.
		if( Movie.update_counter == 0 && last_updated != cycle ) {
			last_updated = cycle;
			// Only update the picture if we have
			// waited frame_rate times for this actor.
			updates++;
			// With frame_rate 3, the frame advances on every third accepted call. A rate of 1 or
			// less advances on every call.
			if( updates < frame_rate )
				return true;
			updates = 0;
			switch( mode ) {
			case SEQUENCE:
				sequence++;
				if( sequence >= sequence_array.length ) {
					sequence = 0;
					bounce_count++;
					if( bounce_count >= max_sequences
							&& max_sequences != FOREVER ) {
						frame = DEAD;
						last_update_result = false;
						return false;
					}
				}
				frame = sequence_array[sequence];
				break;
			case LOOP:
				frame++;
				// Max of picture_array.length - 1
				if( frame >= picture_array.length ) {
					frame = 0;
					bounce_count++;
					if( bounce_count >= max_sequences
							&& max_sequences != FOREVER ) {
						frame = DEAD;
						last_update_result = false;
						return false;
					}
				}
				break;
			case BOUNCE:
				switch( direction ) {
				case FORWARD:
					// The turn skips the end frame so it is not shown twice. With 4 frames,
					// starting at 0 the frames go 1,2,3,2,1,0,1.
					if( frame >= picture_array.length - 1 ) {
						frame = picture_array.length - 2 > 0 ? picture_array.length - 2
								: 0;
						direction = BACKWARD;
						break;
					}
					frame++;
					break;
				case BACKWARD:
					if( frame <= 0 ) {
						// Only the return to the start counts as a bounce. A single-frame actor
						// stays on frame 0.
						frame = picture_array.length >= 2 ? 1 : 0;
						direction = FORWARD;
						bounce_count++;
						if( bounce_count >= max_sequences
								&& max_sequences != FOREVER ) {
							frame = DEAD;
							last_update_result = false;
							return false;
						}
						break;
					}
					frame--;
					break;
				}
				break;
			}
		} else
			r = last_update_result;
		return r;
	}
}
