/*
 * Keeps child sprites in a doubly linked list through next and last, sorted by ascending channel,
 * and drives them as one sprite. Updates, collision checks and drawing walk from root, so higher
 * channels paint over lower ones. Pointer events walk back from the tail, so the topmost child
 * answers first. Drawing narrows Movie.current_clip to the scene's clip shape for nested draws and
 * restores it afterwards. A scene built without explicit bounds takes the union of its children's
 * bounds.
 */
package com.zenvevo.meat;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 *
 * a container for a collection of Sprites with their own geometry and
 * 'room' in the world to move about in
 */
public class Scene extends Sprite implements Drawable {

	/**
	 * ALWAYS is never counted down; any other positive redraw_mode n allows n more draws, one
	 * subtracted per draw, and drawing stops at NEVER.
	 */
	public static final int NEVER=0;
	public static final int ALWAYS=804001;
	public static final int ONCE=2;

	boolean root_scene=false;
	private Sprite root;
	private int last_update;
	private byte timestamp;
	public boolean frozen = false;
	public int redraw_mode = ALWAYS;
  private int bgcolor[] = null;
	private int clip_shape[] = null;
	private int orig_clip[] = new int[4];
	private int scratch_rect[] = new int[4];
	private int scratch_bounds[] = null;
	private int h_screen_offset, v_screen_offset;
	private int default_bounds[];
	private int temp_clip[];
	private Sprite foreground;
	private boolean setup = false;
	private int bounds[];
	static final int empty_bounds[] = {0, 0, 0, 0};

	public Scene() {
	}

	public Scene(int x, int y, int w, int h) {
		super(new Actor());
		bounds = new int[]{x, y, w, h};
		scratch_bounds = new int[]{x, y, w, h};
		clip_shape = new int[]{x, y, w, h};
		setCollisionBounds(new int[]{x, y, w, h});
	}

	/*
	 * clip any rect by bounds
	 */
	private static void clipRect(int r[], int bounds[]) {
		// Intersects r with bounds in place: r {10,10,50,50} and bounds {0,0,40,40} give x1 = y1 =
		// 10 and w1 = h1 = 40 - 10 = 30. Disjoint rects get zero size, and negative origins are
		// clamped to 0.
		int x1 = (r[0] > bounds[0]) ? r[0] : bounds[0];
		int y1 = (r[1] > bounds[1]) ? r[1] : bounds[1];
		int w1 = (r[0] + r[2] < bounds[0] + bounds[2])
						? (r[0] + r[2] - x1) : (bounds[0] + bounds[2] - x1);
		int h1 = (r[1] + r[3] < bounds[1] + bounds[3])
						? (r[1] + r[3] - y1) : (bounds[1] + bounds[3] - y1);
		r[0] = (x1 > 0) ? x1 : 0;
		r[1] = (y1 > 0) ? y1 : 0;
		r[2] = (w1 > 0) ? w1 : 0;
		r[3] = (h1 > 0) ? h1 : 0;
	}


	/*
	 * translateBounds -> set the position held in scratch_bounds to
	 * bounds (or default_bounds) offset by x, y
	 */
	private void translateBounds(int x, int y) {
		// Only the position is written; width and height stay as last copied, and with neither
		// array set nothing changes.
		if (bounds != null) {
			scratch_bounds[0] = bounds[0] + x;
			scratch_bounds[1] = bounds[1] + y;
		} else {
			if (default_bounds != null) {
				scratch_bounds[0] = default_bounds[0] + x;
				scratch_bounds[1] = default_bounds[1] + y;
			}
		}
	}

	/*
	 * translateClipShape translate the clipping rect to x, y
	 */
	private int[] translateClipShape(int x, int y) {
		if (clip_shape == null) {
			return null;
		} else {
			// Returns the shared scratch_rect, so the next call overwrites the result.
			scratch_rect[0] = clip_shape[0] + x;
			scratch_rect[1] = clip_shape[1] + y;
			scratch_rect[2] = clip_shape[2];
			scratch_rect[3] = clip_shape[3];
			return scratch_rect;
		}
	}

	public final void addSprite(Sprite s) {
		addSprite(s, s.channel);
	}

	public final void addSprite(Sprite s, int channel) {
		foreground = null;
		s.channel = channel;

		if (root != null) {
			Sprite sprite = root;

			while (sprite != null) {
				// The sprite goes before the first strictly higher channel, so it follows equal
				// channels: into 1, 3, another 3 goes at the tail and a 2 goes between them.
				if (sprite.channel > channel) {
					s.next = sprite;
					s.last = sprite.last;
					if (s.last != null) {
						s.last.next = s;
					}
					sprite.last = s;
					if (root == sprite) {
						root = s;
					}
					break;
				} else if (sprite.next == null) {
					sprite.next = s;
					s.last = sprite;
					s.next = null;
					break;
				}
				sprite = sprite.next;
			}
		} else {
			root = s;
			s.next = null;
			s.last = null;
		}
		if (bounds == null){
			calculateDefaultBounds();
		}
		// ONSTAGE is set while the sprite is linked here and is cleared again by removeSprite.
		s.flags |= ONSTAGE;
	}

	public void calculateDefaultBounds() {
		if (default_bounds == null){
			default_bounds = new int[4];
			scratch_bounds = new int[4];
		}
		Sprite s = root;
		if (s != null) {
			System.arraycopy(s.getBounds(), 0, default_bounds, 0, 4);
			s = s.next;
			while (s != null) {
				default_bounds = Movie.rectUnion(default_bounds, s.getBounds());
				s = s.next;
			}
			System.arraycopy(default_bounds, 0, scratch_bounds, 0, 4);
			// The collision bounds get their own copy of the union, and scratch_bounds is then
			// shifted by loc to match getBounds.
			setCollisionBounds(Movie.createRect(default_bounds[0],
				default_bounds[1], default_bounds[2], default_bounds[3]));

			translateBounds(loc[0], loc[1]);
		}
	}

	public final boolean checkCollisions(byte timestamp) {
		// A frozen scene reports true unchecked; only children flagged with both CHECK_COLLISIONS
		// and UPDATE are checked.
		if (frozen) {
			return true;
		}
		Sprite o = root;
		while (o != null) {
			if ((o.flags & CHECK_COLLISIONS) > 0) {
				if ((o.flags & UPDATE) > 0) {
					o.checkCollisions(timestamp);
				}
			}
			o = o.next;
		}
		return super.checkCollisions(timestamp);
	}

	public void clear() {
		Sprite s = root, sn;
		while (s != null) {
			sn = s.next;
			s.last = null;
			s.next = null;
			s = sn;
		}
		root = null;
		foreground = null;
	}

	public boolean draw(Graphics g, int x, int y) {
		timestamp++;
		update(Movie.movie.timestamp);
		return drawToScreen(loc[0] + x, loc[1] + y, g);
	}

	protected boolean drawToScreen(int xx, int yy, Graphics g) {
		if (redraw_mode == NEVER) {
			return true;
		}
		if (redraw_mode != ALWAYS) {
			redraw_mode--;
		}
		// xx and yy already include loc, so these are the parent's offsets; they are added to
		// getBounds, which includes loc itself.
		h_screen_offset = xx - loc[0];
		v_screen_offset = yy - loc[1];
		int parent_clip[] = Movie.current_clip;
		int clip[] = null;
		if (clip_shape != null) {
			// The scene-local shape moves to the screen: {0,0,100,80} at xx 20, yy 10 becomes
			// {20,10,100,80}. A pending temp_clip is copied so the caller's array is not shifted.
			if (temp_clip == null) {
				clip = translateClipShape(xx, yy);
			} else {
				clip = new int[4];
				System.arraycopy(temp_clip, 0, clip, 0, 4);
				clip[0] += xx;
				clip[1] += yy;
			}
			// Nested scenes clip against the published Movie.current_clip, which is restored once
			// the children are drawn.
			clipRect(clip, Movie.current_clip);
			Movie.current_clip = clip;
			g.setClip(clip[0], clip[1], clip[2], clip[3]);
			temp_clip = null;
			if (bgcolor != null) {
				g.setColor(bgcolor[0], bgcolor[1], bgcolor[2]);
				g.fillRect(clip[0], clip[1], clip[2], clip[3]);
			}
		}
		//if |bgcolor| and bounds exist and there is no clip shape, fill all bounds
		if ((bgcolor != null) && (scratch_bounds != null) && (clip_shape == null)) {
			int r[] = getBounds();
			g.setColor(bgcolor[0], bgcolor[1], bgcolor[2]);
			g.fillRect(r[0] + h_screen_offset, r[1] + v_screen_offset,
							r[2], r[3]);
		}

		if (actor != Actor.blank_actor) {
			super.drawToScreen(xx, yy, g);
		}

		Sprite child = root;
		Sprite next;
		while (child != null) {
			// Next is read first because removeSprite clears child.next when a child's draw returns
			// false.
			next = child.next;
			if (!child.draw(xx, yy, g)) {
				removeSprite(child);
			}
			child = next;
		}

		if (clip_shape != null) {
			Movie.current_clip = parent_clip;
			g.setClip(parent_clip[0], parent_clip[1], parent_clip[2], parent_clip[3]);
		}
		// Always true, so a parent never removes a scene for its draw result.
		return true;
	}

	public void flush() {
		Sprite s = root;
		while (s != null) {
			if (s instanceof Scene) {
				((Scene) s).flush();
			}
			s.getActor().clear();
			s = s.next;
		}
	}

	public int[] getBgColor() {
		return bgcolor;
	}

	public int[] getBounds() {
		// Refreshes the position from loc on each call and returns a shared array that later calls
		// rewrite.
		translateBounds(loc[0], loc[1]);
		if (scratch_bounds == null) {
			return empty_bounds;
		} else {
			return scratch_bounds;
		}
	}

	public int[] getClipShape() {
		return clip_shape;
	}

	public Sprite getForegroundSprite() {
		if (foreground == null) {
			Sprite s = root;
			while (s != null) {
				if (s.next == null) {
					break;
				}
				s = s.next;
			}
			foreground = s;
		}
		return foreground;
	}

	public int[] getRealBounds() {
		return getBounds();
	}

	public Sprite getRoot() {
		return root;
	}


	void observerSpriteDied(SpriteObserver s) {
		super.observerSpriteDied(s);
		// Passes the death on to every child with the child's own observer, then unlinks it,
		// reading next first.
		Sprite tmp = root, last_tmp;
		while (tmp != null) {
			last_tmp = tmp.next;
			tmp.observerSpriteDied(tmp.observer);
			removeSprite(tmp);
			tmp = last_tmp;
		}
	}

	public void optimise(int[] colour) {
		// Renders the scene once into an image the size of its bounds, pre-filled with colour, and
		// draws at minus the bounds origin so the bounds' corner lands at 0,0. The image becomes
		// the actor and the children are hidden.
		Image i = Movie.createImage(getBounds()[2], getBounds()[3], 0);
		Graphics g = i.getGraphics();
		g.setColor(colour[0], colour[1], colour[2]);
		g.fillRect(0, 0, getBounds()[2] + 1, getBounds()[3] + 1);
		drawToScreen(0 - getBounds()[0], 0 - getBounds()[1], g);
		setActor(new Actor(i));
		Sprite tmp = root;
		while (tmp != null) {
			tmp.hide();
			tmp = tmp.next;
		}
	}


	protected boolean pointerEvent(int id, int x, int y) {
		// Children get scene-local coordinates, topmost first; if none consumes the event, the
		// scene handles the original coordinates.
		int local_x = x - loc[0];
		int local_y = y - loc[1];

		Sprite s = getForegroundSprite();
		while (s != null) {
			if (s.pointerEvent(id, local_x, local_y)) {
				return true;
			}
			s = s.last;
		}
		return super.pointerEvent(id, x, y);
	}

	public final void removeSprite(Sprite s) {
		if (s.last != null) {
			s.last.next = s.next;
		}
		if (s.next != null) {
			s.next.last = s.last;
		}
		if (root == s) {
			root = s.next;
		}
		foreground = null;
		s.next = null;
		s.last = null;
		s.flags &= ~ONSTAGE;
	}

	public void setBgColor(int[] cols) {
		bgcolor = cols;
	}

	public void setBounds(int r[]) {
		// Copies into the existing array, which only the four-argument constructor creates;
		// System.arraycopy throws NullPointerException without it.
		System.arraycopy(r, 0, bounds, 0, 4);
	}

	public void setClipShape(int x, int y, int w, int h) {
		clip_shape = new int[4];
		clip_shape[0] = x;
		clip_shape[1] = y;
		clip_shape[2] = w;
		clip_shape[3] = h;
	}

	public void setClipShape(int shape[]) {
		clip_shape = shape;
	}

	public void setClipShapeToBounds() {
		clip_shape = Movie.createRect(scratch_bounds[0] - loc[0],
						scratch_bounds[1] - loc[1],
						scratch_bounds[2],
						scratch_bounds[3]);
	}

	public void setCollisionBounds(int[] b) {
		// The blank actor is swapped for a new one before bounds are set, so it is never given
		// bounds.
		if (getActor() == Actor.blank_actor) {
			setActor(new Actor());
		}
		getActor().setCollisionBounds(b);
		getActor().setBounds(b);
	}

	public final void setTempClip(int[] clip) {
		temp_clip = clip;
	}

	public final boolean update(byte timestamp) {
		if (frozen) {
			return true;
		}
		last_update = timestamp;
		Sprite s = root;
		while (s != null) {
			if ((s.flags & UPDATE) > 0) {
				s.update(timestamp);
			}
			s = s.next;
		}

		return super.update(timestamp);
	}

	/**
	 * zSort - simple insertion sort by channel
	 */
	public void zSort() {
		// Stable insertion sort, since only a strictly greater channel moves a sprite: for 1, 3, 2
		// the walk back from 2 passes 3 and stops at 1, so 2 is relinked after 1.
		if (root != null) {
			Sprite l;
			Sprite s2 = root.next;
			Sprite tmp;
			while (s2 != null) {
				if (s2.last.channel > s2.channel) {
					tmp = s2.next;
					// walk back to the last sprite whose channel is not greater
					l = s2.last;
					while (l != null) {
						if (l.channel > s2.channel) {
							l = l.last;
						} else {
							break;
						}
					}
					s2.last.next = s2.next;
					if (s2.next != null) {
						s2.next.last = s2.last;
					}
					if (l == null) {
						s2.last = null;
						s2.next = root;
						root.last = s2;
						root = s2;
					} else {
						//add s2 onto l
						s2.next = l.next;
						s2.last = l;
						l.next = s2;
						// l.next had a greater channel than s2, so it exists here.
						s2.next.last = s2;
					}
					s2 = tmp;
				} else {
					s2 = s2.next;
				}
			}
		}
	}
}
