/*
 * Represents a positioned on-screen object whose drawing and bounding boxes come from an Actor,
 * offset by loc. Each frame, update(byte) counts down the decay and timer counters, advances the
 * two Motion objects, asks the observer and the overridable update() whether to continue, advances
 * the actor, then wraps, clamps or kills against motion_limits. Death always goes through
 * observerSpriteDied, which drops both motions, clears ALIVE and notifies the observer once. The
 * bounds getters return shared scratch arrays that the next call overwrites.
 */
package com.zenvevo.meat;

import com.zenvevo.meat.motion.Motion;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite {
  public static final int PROPERTY_ONE = 0;
  public static final int PROPERTY_TWO = 1;
  public static final int PROPERTY_THREE = 2;

  /**
   * Bit masks for flags; FLAG_ONE and USER_1 are the same bit, as are FLAG_TWO and USER_2.
   * FLASH_STATE is bit 0, which draw toggles when flashing.
   */
  public static final int FLAG_ONE = 1<<9;
  public static final int FLAG_TWO = 1<<15;
  public static final int CHECK_COLLISIONS = 1 << 8;
  public static final int DRAW_EXTRAS = 1 << 7;
  public static final int USER_2 = 1 << 15;
  public static final int USER_1 = 1 << 9;
  public static final int VISIBLE = 1 << 12;
  public static final int ONSTAGE = 1 << 11;
  public static final int UPDATE = 1 << 10;
  public static final int IS_PERMANENT = 1 << 13;
  public static final int CHECKED = 1 << 14;
  public static final int ALIVE = 1 << 6;
  public static final int FLASH_STATE = 1;


  /**
   * Slot indices; NEXT_UPDATEABLE and LAST_UPDATED share the value 1.
   */
  public static final int NEXT_ITEM_NEAR = 0;
  public static final int ITEMS_ID = 2;


  public static final int NEXT_UPDATEABLE = 1;
  public static final int LAST_UPDATED = 1;
  public static final int LAST_UPDATEABLE = 2;
  public static final int LAST_DRAWN = 0;
  public static final int NEXT_PERMANENT = 3;
  public static final int LAST_PERMANENT = 4;
  public static final int NEXT_TEMP = 5;
  public static final int LAST_TEMP = 6;


  public static final int SHOW_COLLISION_BOUNDS = 1 << 1;
  public static final int SHOW_COLLISION_RECT = 1 << 4;
  public static final int SHOW_CENTRE = 1 << 2;
  public static final int SHOW_BOUNDS = 1 << 3;
  public static final int SHOW_LIMITS = 1 << 5;


  private static final int BOUNDS = 201747;
  private static final int COLLISION_RECT = 201748;
  private static final int LIMITS = 201746;
  private static final int CENTER = 201745;


  /**
   * DECAY, TIMER and ID index short_properties, while H_MODE, V_MODE, COUNT, FLASH_FREQ,
   * LAST_COLLISION, UPDATE_ID and TIMER_ID index byte_properties, so equal values here do not
   * clash.
   */
  private static final int LAST_COLLISION = 4;
  private static final int V_MODE = 1;
  private static final int H_MODE = 0;
  private static final int DECAY = 0;
  private static final int TIMER = 1;
  private static final int ID = 2;
  private static final int TIMER_ID = 6;


  private static final int UPDATE_ID = 5;
  private static final int FLASH_FREQ = 3;
  private static final int COUNT = 2;
  private Motion hm, vm;
  private byte[] byte_properties = new byte[7];
  private short[] short_properties = new short[3];
  private int[] properties;
  public int[] bgColor = Movie.BLACK;
  /**
   * Cached {left, top, width, height} from calculateLimits, valid while loc equals
   * last_limits_calculated_at.
   */
  private int[] limits = {0, 0, 0, 0};
  /**
   * Integer.MIN_VALUE makes the first getLimits call recalculate unless loc is at that exact
   * value.
   */
  private int[] last_limits_calculated_at = { Integer.MIN_VALUE, Integer.MIN_VALUE };
  byte[] parameters;
  Object[] segments;
  public Sprite[] scrollables;
  public final int[] loc = {0, 0};
  /**
   * Copied from loc at the start of each update(byte), so getOldC* can report the previous frame's
   * edges.
   */
  public final int[] old_loc = {0, 0};
  Actor actor;
  public Sprite next;
  public Sprite last;
  /**
   * getBounds and getCollisionBounds refill and return these same arrays; a caller must copy
   * values before the next call.
   */
  int[] scratch_bounds = {0, 0, 0, 0};
  int[] scratch_collision_bounds = new int[4];
  private int[] motion_limits;
  public int channel = Integer.MAX_VALUE;
  short flags = FLASH_STATE | ALIVE | CHECK_COLLISIONS | UPDATE | VISIBLE;
  public SpriteObserver observer;
  public Object partner;
  Object world;
  int num_segments;

  public Sprite() {
    this(0, 0, Actor.blank_actor);
  }

  public Sprite(int x, int y) {
    this(x, y, Actor.blank_actor);
  }

  public Sprite(int x, int y, Actor actor) {
    loc[0] = x;
    loc[1] = y;
    old_loc[0] = x;
    old_loc[1] = y;
    this.actor = actor;
    hm = null;
    vm = null;
    this.actor.calculateCollisionBounds();
  }

  public Sprite(Actor actor) {
    this(0, 0, actor);
  }

  // Segments are filled from the end of the array; the array grows at the front when full.
  static final void addItem(Sprite sprite, Object o) {
    sprite.initScrollable();
    Object segments[] = sprite.segments;
    int count = sprite.num_segments;
    boolean found = false;
    for (int i = segments.length - 1; i >= 0; --i)
      if (segments[i] == o) {
        found =  true;
        break;
      }
    if (!found) {
      if (count == segments.length) {
        Object n[] = new Object[count + 1];
        System.arraycopy(segments, 0, n, 1, segments.length);
        segments = n;
      }
      
      segments[segments.length - count - 1] = o;
      ++count;
      sprite.segments = segments;
      sprite.num_segments = count;
    }
  }

  /**
   * Returns slot 0 of scrollables and empties it; scrollables must already exist through
   * initScrollable.
   */
  public static final Sprite getNextItemNear(Sprite sprite) {
    Sprite s = sprite.scrollables[0];
    sprite.scrollables[0] = null;
    return s;
  }

  public int action(Sprite s) {
    return 0;
  }

  /**
   * Expands the motion range by the sprite's extent on each side. Example: loc x 50, bounds left
   * 40 width 20 give hp 10 and hn 10; motion limits 0 to 100 give limits[0] = -10 and width 100 +
   * 10 + 10 = 120. An axis without a motion uses the plain bounds.
   */
  public final void calculateLimits() {
    int hu = loc[0] ;
    int hl = loc[0];
    if (hm != null) {
      hu = hm.getProperty(Motion.MAX_LIMIT);
      hl = hm.getProperty(Motion.MIN_LIMIT);
    }
    int vu = loc[1];
    int vl = loc[1];
    if (vm != null) {
      vu = vm.getProperty(Motion.MAX_LIMIT);
      vl = vm.getProperty(Motion.MIN_LIMIT);
    }
    int vp = loc[1] - getTop() ;
    int hp = loc[0] - getLeft() ;
    int vn = getBottom() - loc[1]  ;
    int hn = getRight() - loc[0];

    limits[0] = hl - hp;
    limits[1] = vl - vp;
    limits[2] = hu + hn - limits[0];
    limits[3] = vu + vn - limits[1];

    if (hm == null) {
      limits[0] = getLeft();
      limits[2] = getBounds()[2];
    }
    if (vm == null) {
      limits[1] = getTop();
      limits[3] = getBounds()[3];
    }
    last_limits_calculated_at[0] = loc[0];
    last_limits_calculated_at[1] = loc[1];
  }

  /**
   * Returns true only while alive and when both doCollisionDetection and any observer agree; every
   * other live case kills the sprite.
   */
  boolean checkCollisions(byte count) {
    if ((flags & ALIVE) == 0) return false;
    if (doCollisionDetection()) {
      return observer == null || observer.doCollisionDetection(this) ? true : die();
    }
    return die();
  }

  public boolean collidesWith(Sprite s) {
    if ((flags & ALIVE) != 0 && (s.flags & ALIVE) != 0)
      return Movie.rectIntersects(getCollisionBounds(), s.getCollisionBounds());
    else return false;
  }

  public void debugStackTrace() {
  }

  /**
   * Zero is stored as 1, so the sprite dies on the next update; a negative value never counts
   * down.
   */
  public void decay(short steps) {
    if (steps == 0) short_properties[DECAY] = 1;
    else short_properties[DECAY] = steps;
  }

  /**
   * Always returns false, letting callers write return die().
   */
  final boolean die() {
    observerSpriteDied(observer);
    return false;
  }

  public boolean doCollisionDetection() {
    return true;
  }

  /**
   * Drawing depends on FLASH_STATE, not VISIBLE. With FLASH_FREQ 3, COUNT rises on each call and
   * the state flips on every third draw. A hidden frame still returns true.
   */
  public boolean draw(int x, int y, Graphics g) {
    boolean b = true;
    if ((flags & ALIVE) == 0) return false;
    if (byte_properties[FLASH_FREQ] > 0) {
      ++byte_properties[COUNT];
      if (byte_properties[COUNT] % byte_properties[FLASH_FREQ] == 0) {
        if ((flags & FLASH_STATE) > 0) flags &= ~FLASH_STATE;
        else flags |= FLASH_STATE;
      }
    }
    if ((flags & FLASH_STATE) > 0)
      b = drawToScreen(loc[0] + x, loc[1] + y, g);
    // If drawToScreen already died, observer is now null, so this second call notifies nobody.
    if (!b) observerSpriteDied(observer);
    return b;
  }

  /**
   * r holds the view origin, subtracted so world coordinates become screen coordinates.
   */
  boolean draw(int x, int y, int r[], Graphics g) {
    return draw(0-r[0] + x, 0-r[1] + y, g);
  }

  protected boolean drawToScreen(int x, int y, Graphics g) {
    if (!actor.draw(g, x, y)) {
      return die();
    }
    return true;
  }

  public final void flash(int speed) {
    byte_properties[COUNT] = 0;
    byte_properties[FLASH_FREQ] = (byte) speed;
    flags |= FLASH_STATE;
  }

  public boolean forceUpdate(byte count) {
    return update(count);
  }

  public Actor getActor() {
    return actor;
  }

  public final int getBottom() {
    return getBounds()[1] + getBounds()[3];
  }

  public int[] getBounds() {
    int[] ab = actor.getBounds();
    // An actor without its own bounds falls back to its collision box.
    if (ab == null) return getCollisionBounds();
    scratch_bounds[0] = ab[0] + loc[0];
    scratch_bounds[1] = ab[1] + loc[1];
    scratch_bounds[2] = ab[2];
    scratch_bounds[3] = ab[3];
    return scratch_bounds;
  }

  public final int getCBottom() {
    return getCollisionBounds()[1] + getCollisionBounds()[3];
  }

  public final int getCLeft() {
    return getCollisionBounds()[0];
  }

  public final int getCRight() {
    return getCollisionBounds()[0] + getCollisionBounds()[2];
  }

  public final int getCTop() {
    return getCollisionBounds()[1];
  }

  public int[] getCollisionBounds() {
    // collision_buffer must be filled, which the constructor does through
    // calculateCollisionBounds.
    int[] cb = actor.collision_buffer;
    scratch_collision_bounds[0] = cb[0] + loc[0];
    scratch_collision_bounds[1] = cb[1] + loc[1];
    scratch_collision_bounds[2] = cb[2];
    scratch_collision_bounds[3] = cb[3];
    return scratch_collision_bounds;
  }

  public int getDecay() {
    return short_properties[DECAY];
  }

  public boolean getFlag(int i) {
    return (flags & i) > 0;
  }

  public int getFlashFreq() {
    return byte_properties[FLASH_FREQ];
  }

  public final Motion getHMotion() {
    return hm;
  }

  public short getID() {
    return short_properties[ID];
  }

  public final int getLeft() {
    return getBounds()[0];
  }

  public int[] getLimits() {
    // Permanent sprites report their bounds; others reuse limits until loc moves.
    if ((flags & IS_PERMANENT) > 0) return getBounds();
    else {
      if ((last_limits_calculated_at[0] != loc[0]) || (last_limits_calculated_at[1] != loc[1])) {
        calculateLimits();
      }
      return limits;
    }
  }

  public final int getOldCBottom() {
    int b[] = getCollisionBounds();
    // Shifts the current edge by the last frame's movement; loc y 60, old y 50 and bottom 70 give
    // 60.
    return b[1] + b[3] + (old_loc[1] - loc[1]);
  }

  public final int getOldCLeft() {
    return getCollisionBounds()[0] + (old_loc[0] - loc[0]);
  }

  public final int getOldCRight() {
    int b[] = getCollisionBounds();
    return b[0] + b[2] + (old_loc[0] - loc[0]);
  }

  public final int getOldCTop() {
    return getCollisionBounds()[1] + (old_loc[1] - loc[1]);
  }

  public final int getProperty(int idx) {
    // Allocated on first use; idx runs 0 to 2, matching PROPERTY_ONE to PROPERTY_THREE.
    if (properties == null) properties = new int[3];
    return properties[idx];
  }

  public final int getRight() {
    return getBounds()[0] + getBounds()[2];
  }

  public final int getTop() {
    return getBounds()[1];
  }

  public Motion getVMotion() {
    return vm;
  }

  public final void hadCollision(byte b) {
    byte_properties[LAST_COLLISION] = b;
  }

  public final void hide() {
    // Clearing FLASH_FREQ as well stops draw from flipping the sprite back on.
    flags &= ~FLASH_STATE;
    byte_properties[FLASH_FREQ] = 0;
    flags &= ~VISIBLE;
  }

  void initScrollable() {
    // parameters marks whether the three arrays have been allocated, so later calls keep existing
    // contents.
    if (parameters == null) {
        parameters = new byte[5];
        scrollables = new Sprite[7];
        segments = new Object[1];
    }
  }
  /**
   * Resets state for reuse; actor, decay, timer, old_loc and properties keep their values.
   */
  public void initialise() {
    flags = FLASH_STATE | ALIVE | CHECK_COLLISIONS | UPDATE | VISIBLE;
    next = null;
    last = null;
    byte_properties[V_MODE] = 10;
    byte_properties[H_MODE] = 10;
    byte_properties[FLASH_FREQ] = 0;
    channel = Integer.MAX_VALUE;
    observer = null;
    hm = null;
    vm = null;
    loc[0] = 0;
    loc[1] = 0;
    short_properties[ID] = 0;
  }

  public void keyDown(int keyCode) {
  }

  public void keyUp(int keyCode) {
  }

  public void kill() {
    observerSpriteDied(observer);
    flags |= UPDATE;
  }

  public final int lastCollision() {
    return byte_properties[LAST_COLLISION];
  }

  void observerSpriteDied(SpriteObserver observer) {
    // The field is cleared before notifying, so a re-entrant death from the callback notifies
    // nobody.
    this.observer = null;
    if (hm != null) {
      hm.invalidate();
      hm = null;
    }
    if (vm != null) {
      vm.invalidate();
      vm = null;
    }
    flags &= ~ALIVE;
    if (observer != null) observer.spriteDied(this);
  }

  public void optimise(int[] clipping_rect) {
    actor.optimise(clipping_rect);
  }

  protected boolean pointerEvent(int type, int x, int y) {
    // Only presses inside the collision box reach the observer.
    return observer != null && Movie.pointInsideRect(x, y, getCollisionBounds()) ? observer.pointerEvent(this, type, x, y) : false;
  }

  public void resurrect() {
    flags |= ALIVE;
  }

  public void setActor(Actor a) {
    actor = a;
    if (observer != null) observer.spriteChangedActor(this, actor);
  }

  public void setBottom(int pos) {
    // Offset from loc to the bottom edge; bounds top 10, height 20, loc y 5 gives 25, so pos 100
    // sets loc y to 75.
    int old_bot = getBounds()[1] + getBounds()[3] - loc[1];
    loc[1] = pos - old_bot;
  }

  public void setFlag(int f, boolean b) {
    if (b) flags |= f;
    else flags &= ~f;
  }

  public final void setHMode(byte mode) {
    // Allocates motion_limits so the mode switch in update(byte) can index it; limits default to
    // zeros.
    if (motion_limits == null) {
      motion_limits = new int[4];
    }
    byte_properties[H_MODE] = mode;
  }

  public void setHMotion(Motion m) {
    // A motion that is already invalid is rejected before the old one is dropped; limits are
    // recalculated only once the sprite has a world.
    if (m != null && !m.isValid()) throw new NullPointerException();
    if (hm != null) hm.invalidate();
    hm = m;
    if (hm != null) hm.update();
    if (world != null) calculateLimits();
  }

  public void setID(short id) {
    short_properties[ID] = id;
  }

  public void setLeft(int pos) {
    int old_left = getBounds()[0] - loc[0];
    loc[0] = (pos - old_left);
  }

  public void setMotionLimits(int left, int top, int right, int bottom) {
    if (motion_limits == null) motion_limits = new int[4];
    motion_limits[0] = left;
    motion_limits[1] = top;
    motion_limits[2] = right;
    motion_limits[3] = bottom;
  }

  public final void setProperty(int idx, int value) {
    if (properties == null) {
      properties = new int[3];
    }
    properties[idx] = value;
  }

  public void setRight(int pos) {
    int old_right = getBounds()[0] + getBounds()[2] - loc[0];
    loc[0] = (pos - old_right);
  }

  public void setTimedEvent(int time, byte id) {
    // The observer gets timerEvent with id after time updates; time is truncated to a short.
    short_properties[TIMER] = (short) time;
    byte_properties[TIMER_ID] = id;
  }

  public void setTop(int pos) {
    int old_top = getBounds()[1] - loc[1];
    loc[1] = pos - old_top;
  }

  public final void setVMode(byte mode) {
    if (motion_limits == null) {
      motion_limits = new int[4];
    }
    byte_properties[V_MODE] = mode;
  }

  public void setVMotion(Motion m) {
    if (m != null && !m.isValid()) throw new NullPointerException();
    if (vm != null) vm.invalidate();
    vm = m;
    if (vm != null) vm.update();
    if (world != null) calculateLimits();
  }

  public final void show() {
    flags |= FLASH_STATE;
    byte_properties[FLASH_FREQ] = 0;
    flags |= VISIBLE;
  }

  public Image toImage() {
    // Draws the actor shifted by its bounds origin so its top-left lands at 0,0 on a
    // background-filled image.
    int b[] = getActor().getBounds();
    Image img = Movie.createImage(b[2], b[3], 0);
    Graphics g = img.getGraphics();
    g.setColor(bgColor[0], bgColor[1], bgColor[2]);
    g.fillRect(0, 0, img.getWidth(), img.getHeight());
    getActor().draw(img.getGraphics(), 0 - b[0], 0 - b[1]);
    return img;
  }

  public boolean update() {
    return true;
  }

  boolean update(byte count) {
    // Recorded before the ALIVE check, so even dead sprites keep the latest count.
    byte_properties[UPDATE_ID] = count;
    if ((flags & ALIVE) == 0) return false;
    getCollisionBounds();

    // Saved before decay, motion and mode handling so old_loc holds the position at the start of
    // this frame.
    old_loc[0] = loc[0];
    old_loc[1] = loc[1];

    if (short_properties[DECAY] > 0) {
      --short_properties[DECAY];
      if (short_properties[DECAY] <= 0) {
        return die();
      }
    }
    // The timer only counts down while an observer is attached.
    if (observer != null && short_properties[TIMER] > 0) {
      --short_properties[TIMER];
      if (short_properties[TIMER] <= 0) {
        observer.timerEvent(this, byte_properties[TIMER_ID]);
      }
    }
    if (hm != null) hm.update();
    if (vm != null) vm.update();
    if (observer != null && !observer.update(this)) {
      return die();
    }
    if (!update()) {
      return die();
    }

    // A finished actor hands over to next_actor; a self-link replays it as a loop, and no
    // successor kills the sprite.
    if (!actor.freeze && !actor.update(count)) {
      Actor a = actor.next_actor;
      if (a == null) return die();
      if (a == actor) actor.replay();
      setActor(a);
      if (observer != null) {
        observer.spriteChangedActor(this, a);
      }
    }

    // 7 wraps around the motion limits, 9 clamps to them, 19 kills the sprite outside them
    switch (byte_properties[H_MODE]) {
      default: break;
      // Wrap example: limits 0 to 100 and x -5 give 95; old_loc shifts by the same span so the
      // frame's movement is unchanged.
      case 7:
        if (loc[0] < motion_limits[0]) {
          loc[0] += motion_limits[2] - motion_limits[0];
          old_loc[0] += motion_limits[2] - motion_limits[0];
        } else if (loc[0] > motion_limits[2]) {
          loc[0] -= motion_limits[2] - motion_limits[0];
          old_loc[0] -= motion_limits[2] - motion_limits[0];
        }
        break;
      // Clamping leaves old_loc alone, so getOldC* still shows the movement that overshot.
      case 9:
        if (loc[0] < motion_limits[0]) {
          loc[0] = motion_limits[0];
        } else if (loc[0] > motion_limits[2]) {
          loc[0] = motion_limits[2];
        }
        break;
      case 19:
        if (loc[0] < motion_limits[0] || loc[0] > motion_limits[2]) return die();
        break;
    }

    // Same modes as the horizontal switch, using motion_limits[1] and [3]; the value 10 set by
    // initialise matches no case.
    switch (byte_properties[V_MODE]) {
      default: break;
      case 7:
        if (loc[1] < motion_limits[1]) {
          loc[1] += motion_limits[3] - motion_limits[1];
          old_loc[1] += motion_limits[3] - motion_limits[1];
        } else if (loc[1] > motion_limits[3]) {
          loc[1] -= motion_limits[3] - motion_limits[1];
          old_loc[1] -= motion_limits[3] - motion_limits[1];
        }
        break;
      case 9:
        if (loc[1] < motion_limits[1]) {
          loc[1] = motion_limits[1];
        } else if (loc[1] > motion_limits[3]) {
          loc[1] = motion_limits[3];
        }
        break;
      case 19:
        if (loc[1] < motion_limits[1] || loc[1] > motion_limits[3]) return die();
        break;
    }

    return true;
  }
  
}
