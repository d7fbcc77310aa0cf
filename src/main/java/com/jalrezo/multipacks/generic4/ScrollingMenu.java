/*
 * Shows one button from a grid of columns and rows at a fixed centre point, and slides to a
 * neighbouring button in response to keys or pointer taps. A key press in select mode gives the
 * selection scene a horizontal or vertical Bounce velocity, which update then changes each step.
 * When the motion wraps past a limit, motionEvent steps the column or row, asks the parent for the
 * new button and pins the approached limit to the centre. The STOP event that follows snaps the
 * scene back and reports buttonInPosition. The mode gates input: only select mode reacts to keys,
 * and sliding, shaking or activation hide the flashing arrows until select mode returns.
 */
package com.jalrezo.multipacks.generic4;

import com.zenvevo.meat.Actor;
import com.zenvevo.meat.DrawableRect;
import com.zenvevo.meat.Movie;
import com.zenvevo.meat.Scene;
import com.zenvevo.meat.Sprite;
import com.zenvevo.meat.SpriteObserver;
import com.zenvevo.meat.motion.Bounce;
import com.zenvevo.meat.motion.Motion;

import javax.microedition.lcdui.Canvas;

/**
 * Acts as the observer of its own selection scene and of each hotspot, so motion, timer and
 * pointer callbacks for them arrive here.
 */
public class ScrollingMenu extends Scene implements SpriteObserver {

  public static final byte EVENT_SHAKE = 1;
  public static final byte MODE_INVALID = 3;
  public static final byte MODE_SWITCH = 1;
  public static final byte MODE_SELECT = 2;
  public static final byte MODE_ACTIVATE = 3;
  public static final short ID_HOTSPOT_LEFT = 12032;
  public static final short ID_HOTSPOT_RIGHT = 12033;
  public static final short ID_HOTSPOT_UP = 12034;
  public static final short ID_HOTSPOT_DOWN = 12035;
  public static final short ID_HOTSPOT_BUTTON = 12031;
  /**
   * Fixed-point speeds: the slide starts at the grid size divided by 1.5, two thirds of a cell,
   * and each update changes it by a quarter cell, so after one accelerating update it is 2/3 + 1/4
   * = 11/12 of a cell.
   */
  public static final int FP_GRID_SIZE = Movie.FP_toFP(MenuMovie.GRID_SIZE);
  public static final int FP_START_VEL = Movie.FP_div(FP_GRID_SIZE, Movie.FP_ONE + Movie.FP_HALF);
  public static final int FP_ACCELERATE = Movie.FP_div(FP_GRID_SIZE, Movie.FP_toFP(4));
  /**
   * Delay handed to setTimedEvent; when it elapses, timerEvent ends the shake.
   */
  public static final short SHAKE_DELAY = 24;
  public static byte FLASH_FREQ = 6;
  /**
   * Signed change applied to the active velocity on each update; keyDown gives it the sign of the
   * start velocity and each WRAP flips it, so the slide speeds up on the way out and slows on the
   * way in.
   */
  private int fp_acceleration;
  /**
   * Gaps between the selection's edges and the arrows, read by relocateArrows.
   */
  private int h_space = MenuMovie.GRID_SIZE;
  private int v_space = MenuMovie.GRID_SIZE;
  private int n_columns;
  private int n_rows;
  private int id;
  /**
   * Index of the button currently shown; only motionEvent changes it, with wraparound.
   */
  private int column;
  private int row;
  private ScrollingMenuParent parent;
  private int width;
  private int height;
  private Sprite button;
  private int centre_x;
  private int centre_y;
  /**
   * Holds MODE_SELECT, MODE_SWITCH or MODE_ACTIVATE; only MODE_SELECT accepts key input.
   */
  private int mode;
  /**
   * Scene holding just the current button; the two motions move it, and its edges place the arrows
   * and hotspots.
   */
  private Scene selection;
  private Motion selection_h_motion;
  private Motion selection_v_motion;
  private Scene arrows;
  private Sprite left_arrow;
  private Sprite right_arrow;
  private Sprite up_arrow;
  private Sprite down_arrow;
  private Scene hotspots;
 
  // -----------------------------------------------------------------------
  //
  // ScrollingMenu 
  //
  // Constructor.
  //
  // -----------------------------------------------------------------------

  public ScrollingMenu(int id, ScrollingMenuParent parent, int columns, int rows, int column, int row,
                       int centre_x, int centre_y) {

    this.n_columns = columns;
    this.n_rows = rows;
    this.id = id;
    this.column = column;
    this.row = row;
    this.parent = parent;

    int[] b;
    // The parent's bounds supply the width and height (indexes 2 and 3) used for the horizontal
    // and vertical wrap limits.
    b = parent.getBounds();
    this.width = b[2];
    this.height = b[3];

    // The parent creates the starting button, which must exist before the limits and edges below
    // are computed.
    this.button = parent.setSelection(id, column, row);
    this.centre_x = centre_x;
    this.centre_y = centre_y;
    this.mode = MODE_SELECT;
    this.selection = new Scene();
    this.selection.loc[0] = centre_x;
    this.selection.loc[1] = centre_y;
    this.selection.observer = this;
    this.selection.addSprite(button);
    // Bounds are recomputed after adding the button, because relocateArrows and the hotspot
    // rectangles read the selection's edges.
    this.selection.calculateDefaultBounds();

    parent.addSprite(selection);

    // Both motions start at rest in WRAP mode with no bounces, so the scene stays still until
    // keyDown gives one of them a velocity.
    this.selection_h_motion = new Bounce(selection, Motion.HORIZONTAL);
    this.selection_h_motion.setProperty(Motion.MODE, Motion.WRAP);
    this.selection_h_motion.setProperty(Bounce.MAX_BOUNCES, 0);
    this.selection_h_motion.setProperty(Motion.VELOCITY, 0);
    this.selection.setHMotion(selection_h_motion);

    this.selection_v_motion = new Bounce(selection, Motion.VERTICAL);
    this.selection_v_motion.setProperty(Motion.MODE, Motion.WRAP);
    this.selection_v_motion.setProperty(Bounce.MAX_BOUNCES, 0);
    this.selection_v_motion.setProperty(Motion.VELOCITY, 0);
    this.selection.setVMotion(selection_v_motion);

    // Limits are forced here because no limit has been pinned to the centre yet.
    setHLimits(true);
    setVLimits(true);

    // Set up arrows
    this.arrows = new Scene();
    // Horizontal arrows exist only with more than one column, and vertical arrows only with more
    // than one row; every later use of them checks the same counts.
    if (n_columns > 1) {
      this.left_arrow = new Sprite(((MenuMovie)Movie.movie).arrow_actors[1]);
      this.left_arrow.loc[1] = centre_y;
      this.arrows.addSprite(left_arrow);
      this.right_arrow = new Sprite(((MenuMovie)Movie.movie).arrow_actors[3]);
      this.right_arrow.loc[1] = centre_y;
      this.arrows.addSprite(right_arrow);
    }
    if (n_rows > 1) {
      this.up_arrow = new Sprite(((MenuMovie)Movie.movie).arrow_actors[0]);
      this.up_arrow.loc[0] = centre_x;
      this.arrows.addSprite(up_arrow);
      this.down_arrow = new Sprite(((MenuMovie)Movie.movie).arrow_actors[2]);
      this.down_arrow.loc[0] = centre_x;
      this.arrows.addSprite(down_arrow);
    }
    // The constructor fixed only each arrow's cross-axis coordinate; relocateArrows sets its
    // distance from the selection.
    relocateArrows();
    parent.addSprite(arrows);
    this.arrows.flash(FLASH_FREQ);

    // Set up hotspots
    this.hotspots = new Scene();

    // Four tap areas surround the selection: left runs from x 0 to its left edge and right from
    // its right edge to Movie.width, both at its height; up and down span its width, from y 0 and
    // to Movie.height. They take the selection's bounds at this moment and are not moved later.
    DrawableRect dr = new DrawableRect(0, selection.getTop(), selection.getLeft(), selection.getBottom() - selection.getTop());
    Sprite hotspot = new Sprite(new Actor(dr));
    hotspot.observer = this;
    hotspot.setID(ID_HOTSPOT_LEFT);
    this.hotspots.addSprite(hotspot);

    dr = new DrawableRect(selection.getRight(), selection.getTop(), Movie.width - selection.getRight(),
                          selection.getBottom() - selection.getTop());
    hotspot = new Sprite(new Actor(dr));
    hotspot.observer = this;
    hotspot.setID(ID_HOTSPOT_RIGHT);
    this.hotspots.addSprite(hotspot);

    dr = new DrawableRect(selection.getLeft(), 0, selection.getRight() - selection.getLeft() , selection.getTop());
    hotspot = new Sprite(new Actor(dr));
    hotspot.observer = this;
    hotspot.setID(ID_HOTSPOT_UP);
    this.hotspots.addSprite(hotspot);

    dr = new DrawableRect(selection.getLeft(), selection.getBottom(), selection.getRight() - selection.getLeft(),
                          Movie.height - selection.getBottom());
    hotspot = new Sprite(new Actor(dr));
    hotspot.observer = this;
    hotspot.setID(ID_HOTSPOT_DOWN);
    this.hotspots.addSprite(hotspot);


    parent.addSprite(this.hotspots);
    this.hotspots.hide();
  }
  public Scene getSelection() {
    return selection;
  }
  public Sprite getButton() {
    return button;
  }
  /**
   * zSort runs after the channel changes, so the parent can reorder its sprites by the new value.
   */
  public void setChannel(int channel) {
    selection.channel = channel;
    parent.zSort();
  }
  /**
   * The margin is stored even with one column; relocateArrows then ignores it.
   */
  public void setHArrowMargin(int margin) {
    h_space = margin;
    relocateArrows();
  }
  /**
   * Sets the shared y coordinate of the left and right arrows; it does nothing with one column.
   */
  public void setHArrowLocation(int loc) {
    if (n_columns > 1) {
      left_arrow.loc[1] = loc;
      right_arrow.loc[1] = loc;
    }
  }
  /**
   * Unlike the horizontal setter, this stores the margin only when vertical arrows exist.
   */
  public void setVArrowMargin(int margin) {
    if (n_rows > 1) {
      v_space = margin;
      relocateArrows();
    }
  }
  public void setVArrowLocation(int loc) {
    if (n_rows > 1) {
      up_arrow.loc[0] = loc;
      down_arrow.loc[0] = loc;
    }
  }
  /**
   * Places each arrow its margin away from the matching selection edge, so it must run again
   * whenever the selection's bounds or the margins change.
   */
  private void relocateArrows() {
    if (n_columns > 1) {
      left_arrow.setRight(selection.getLeft() - h_space);
      right_arrow.setLeft(selection.getRight() + h_space);
    }
    if (n_rows > 1) {
      up_arrow.setBottom(selection.getTop() - v_space);
      down_arrow.setTop(selection.getBottom() + v_space);
    }
  }
  @Override
  public void keyDown(int k) {
    // The key code is first turned into a game action; the case labels match both direction
    // actions and the numeric-key constants.
    int g = Movie.movie.getGameAction(k);
    switch (mode) {
      case MODE_ACTIVATE:
        break;
      case MODE_SWITCH:
        break;
      case MODE_SELECT:
        // The defaults are positive (down or right). The up and left cases negate them and fall
        // through into the down and right code, which applies the velocity. With one row, an up
        // press keeps the defaults, and the down code then does nothing because of the same row
        // check.
        int fp_direction = FP_START_VEL;
        fp_acceleration = FP_ACCELERATE;
        switch (g) {
          case Canvas.UP:
          case Canvas.KEY_NUM2:
            if (n_rows > 1) {
              fp_direction = 0 - FP_START_VEL;
              fp_acceleration = 0 - FP_ACCELERATE;
            } // Fall through
          case Canvas.DOWN:
          case Canvas.KEY_NUM8:
            if (n_rows > 1) {
              setVLimits(true);
              selection_v_motion.setProperty(Bounce.FP_VELOCITY, fp_direction);
              mode = MODE_SWITCH;
            }
            break;
          case Canvas.LEFT:
          case Canvas.KEY_NUM4:
            if (n_columns > 1) {
              fp_direction = 0 - FP_START_VEL;
              fp_acceleration = 0 - FP_ACCELERATE;
            } // Fall through
          case Canvas.RIGHT:
          case Canvas.KEY_NUM6:
            if (n_columns > 1) {
              setHLimits(true);
              selection_h_motion.setProperty(Bounce.FP_VELOCITY, fp_direction);
              mode = MODE_SWITCH;
            }
            break;
          // A fire press either activates the button through the parent or, if the parent refuses,
          // starts a shake. Both leave MODE_ACTIVATE, which blocks keys until deactivate or the
          // shake timer restores MODE_SELECT.
          case Canvas.FIRE:
          case Canvas.KEY_NUM5:
            if (parent.select(id, selection, column, row)) {
              mode = MODE_ACTIVATE;
            } else {
              shake();
              mode = MODE_ACTIVATE;
            }
            break;
        }
        // The arrows are hidden whenever the press started a slide or an activation.
        if ((mode == MODE_SWITCH) || (mode == MODE_ACTIVATE) || (mode == MODE_ACTIVATE)) {
          arrows.hide();
        }

        break;
    }
  }
  /**
   * Lets outside code block input and hide the arrows; it acts only in select mode, so it never
   * interrupts a slide.
   */
  public void activate() {
    if (mode == MODE_SELECT) {
      mode = MODE_ACTIVATE;
      arrows.hide();
    }
  }
  /**
   * Restores select mode only from activation, and restarts the arrow flash.
   */
  public void deactivate() {
    if (mode == MODE_ACTIVATE) {
      mode = MODE_SELECT;
      arrows.flash(FLASH_FREQ);
      selection.observer = this; // Ensure the menu obtains control of its last sprite again
    }
  }
  private void shake() {
    // The selection bounces horizontally at a third of a grid cell per step, between its position
    // minus and plus a sixth of a cell, with no bounce limit, until the timed event fires.
    this.selection_h_motion.setProperty(Motion.VELOCITY, MenuMovie.GRID_SIZE / 3);
    this.selection_h_motion.setProperty(Motion.MIN_LIMIT, selection.loc[0] - (MenuMovie.GRID_SIZE / 6));
    this.selection_h_motion.setProperty(Motion.MAX_LIMIT, selection.loc[0] + (MenuMovie.GRID_SIZE / 6));
    this.selection_h_motion.setProperty(Bounce.MAX_BOUNCES, Motion.FOREVER);
    this.selection.setTimedEvent(SHAKE_DELAY, EVENT_SHAKE);
  }
  /**
   * With override false, a limit already pinned to centre_y by a WRAP event is kept, and only the
   * other limit is recomputed for the new button; with override true, both are reset.
   */
  private void setVLimits(boolean override) {
    if (override || selection_v_motion.getProperty(Motion.MIN_LIMIT) != centre_y) {
      this.selection_v_motion.setProperty(Motion.MIN_LIMIT, button.getTop());
    }
    if (override || selection_v_motion.getProperty(Motion.MAX_LIMIT) != centre_y) {
      this.selection_v_motion.setProperty(Motion.MAX_LIMIT, height + (button.getBottom()));
    }
  }
  private void setHLimits(boolean override) {
    if (override || selection_h_motion.getProperty(Motion.MIN_LIMIT) != centre_x) {
      // The horizontal minimum is the negated sum of the button's bounds[0] and bounds[2], and the
      // maximum is width minus bounds[0], so the wrap points follow the current button's size and
      // change when a new button is fetched.
      this.selection_h_motion.setProperty(Motion.MIN_LIMIT, 0 - ((button.getBounds()[0] + button.getBounds()[2])));
    }
    if (override || selection_h_motion.getProperty(Motion.MAX_LIMIT) != centre_x) {
      this.selection_h_motion.setProperty(Motion.MAX_LIMIT, width - (button.getBounds()[0]));
    }
  }
  @Override
  public void spriteDied(Sprite sprite) {
  }
  @Override
  public void spriteChangedActor(Sprite sprite, Actor actor) {
  }
  @Override
  public void addToWorld(Sprite sprite, Object world) {
  }
  @Override
  public boolean update(Sprite sprite) {
    // Acts only for the selection while sliding, and adjusts whichever motion is moving,
    // horizontal first.
    if ((sprite == selection) && (mode == MODE_SWITCH)) { // Accelerate the motion whilst changing
      int fp_h = selection_h_motion.getProperty(Bounce.FP_VELOCITY);
      int fp_v = selection_v_motion.getProperty(Bounce.FP_VELOCITY);
      if (fp_h != 0) {
        // A change is applied only if the speed stays at least FP_START_VEL in magnitude, so
        // slowing never takes the velocity below the start speed or to zero. In cell units, a
        // slide in from 7/6 goes to 11/12, then to 2/3 (equal to the start speed, so allowed), and
        // the next step to 5/12 is refused.
        if ((((fp_h + fp_acceleration) >= FP_START_VEL) || ((fp_h + fp_acceleration) <= (0 - FP_START_VEL)))) {
          selection_h_motion.setProperty(Bounce.FP_VELOCITY, fp_h + fp_acceleration);
        }
      } else if (fp_v != 0) {
        if ((((fp_v + fp_acceleration) >= FP_START_VEL) || ((fp_v + fp_acceleration) <= (0 - FP_START_VEL)))) {
          selection_v_motion.setProperty(Bounce.FP_VELOCITY, fp_v + fp_acceleration);
        }
      }
    }
    return true;
  }
  @Override
  public boolean doCollisionDetection(Sprite sprite) {
    return true;
  }
  @Override
  public boolean motionEvent(Sprite sprite, int direction, int ID) {
    switch (ID) {
      // WRAP: the acceleration reverses, the limit being approached is pinned to the centre,
      // and the index steps with wraparound. For example, with 3 columns, 2 becomes 0 and -1
      // becomes 2.
      case Motion.WRAP:
        fp_acceleration = 0 - fp_acceleration;
        switch (direction) {
          case Motion.HORIZONTAL:
            // A negative velocity advances the index and a positive one moves it back. Switching
            // the motion to STOP mode lets the next limit end the slide instead of wrapping again.
            if (selection_h_motion.getProperty(Motion.VELOCITY) < 0) {
              selection_h_motion.setProperty(Motion.MIN_LIMIT, centre_x);
              column++;
              if (column == n_columns) {
                column = 0;
              }
            } else {
              selection_h_motion.setProperty(Motion.MAX_LIMIT, centre_x);
              column--;
              if (column < 0) {
                column = n_columns - 1;
              }
            }
            selection_h_motion.setProperty(Motion.MODE, Motion.STOP);
            break;
          case Motion.VERTICAL:
            if (selection_v_motion.getProperty(Motion.VELOCITY) < 0) {
              selection_v_motion.setProperty(Motion.MIN_LIMIT, centre_y);
              row++;
              if (row == n_rows) {
                row = 0;
              }
            } else {
              selection_v_motion.setProperty(Motion.MAX_LIMIT, centre_y);
              row--;
              if (row < 0) {
                row = n_rows - 1;
              }
            }
            selection_v_motion.setProperty(Motion.MODE, Motion.STOP);
            break;
        }
        // The movie is redrawn once with the selection hidden, before the old button is killed and
        // the parent supplies the button for the new index.
        selection.hide();
        MenuMovie.movie.redraw();
        selection.show();
        button.kill();
        button = parent.setSelection(id, column, row);
        setHLimits(false);
        setVLimits(false);
        selection.clear();
        selection.addSprite(button);
        // The selection is rebuilt around the new button and its bounds are recalculated, because
        // relocateArrows reads them later.
        selection.calculateDefaultBounds();
        break;
      // STOP: the button has settled. The position is snapped exactly to the centre, the arrows
      // are restored, and the parent is told which button is in place.
      case Motion.STOP:
        mode = MODE_SELECT;
        // Both motions return to rest in WRAP mode with forced limits, the same state the
        // constructor sets up, so the next key press starts from the same setup.
        selection_h_motion.setProperty(Motion.VELOCITY, 0);
        selection_h_motion.setProperty(Motion.MODE, Motion.WRAP);
        selection_v_motion.setProperty(Motion.VELOCITY, 0);
        selection_v_motion.setProperty(Motion.MODE, Motion.WRAP);
        setHLimits(true);
        setVLimits(true);
        selection.loc[0] = centre_x;
        selection.loc[1] = centre_y;
        arrows.show();
        arrows.flash(FLASH_FREQ);
        relocateArrows();
        parent.buttonInPosition(id, this.button, column, row);
        break;
    }
    return true;
  }
  @Override
  public void timerEvent(Sprite sprite, int id) {
    switch (id) {
      case EVENT_SHAKE:
        // Ending the shake restores the same resting state as a STOP event, except that the parent
        // is not told and the vertical motion's velocity is left as it is.
        selection.loc[0] = centre_x;
        selection.loc[1] = centre_y;
        setHLimits(true);
        setVLimits(true);
        this.selection_h_motion.setProperty(Bounce.MAX_BOUNCES, 0);
        this.selection_h_motion.setProperty(Motion.VELOCITY, 0);
        arrows.show();
        arrows.flash(FLASH_FREQ);
        relocateArrows();
        mode = MODE_SELECT;
        break;
      // This timer ID, defined by MenuMovie, returns the menu to select mode through deactivate.
      case MenuMovie.ID_OPTIONS_DEACTIVATE:
        deactivate();
        break;
    }
  }
  @Override
  public boolean pointerEvent(Sprite sprite, int event, int x, int y) {
    boolean consumed;
    // Only POINTER_PRESSED is consumed. A tap on the selection or on a hotspot is fed into keyDown
    // with codes 8, 2, 5, 1 or 6.
    if (event == Movie.POINTER_PRESSED) {
      consumed = true;
      if (sprite == selection) {
        keyDown(8);
      } else {
        // The values equal Canvas.LEFT, RIGHT, UP and DOWN (and FIRE for the selection), and
        // keyDown passes them through getGameAction before matching.
        switch (sprite.getID()) {
          case ID_HOTSPOT_LEFT:
            keyDown(2);
            break;
          case ID_HOTSPOT_RIGHT:
            keyDown(5);
            break;
          case ID_HOTSPOT_UP:
            keyDown(1);
            break;
          case ID_HOTSPOT_DOWN:
            keyDown(6);
            break;
          default:
            consumed = false;
        }
      }
    } else {
      consumed = false;
    }
    return consumed;
  }

  public int getMode() {
    return mode;
  }

  /**
   * Kills the three child scenes this menu added to the parent.
   */
  @Override
  public void kill() {
    if (hotspots != null) {
      hotspots.kill();
    }
    selection.kill();
    arrows.kill();
  }
}
