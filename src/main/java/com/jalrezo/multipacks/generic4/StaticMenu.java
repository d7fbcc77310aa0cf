/*
 * Shows a vertical list of option buttons, each pre-rendered into an offscreen image from a pool
 * shared by all instances, and drives selection, activation and slide-in and slide-out animations
 * through a small mode state machine. addOption builds parallel entries (text, icon sprite, button
 * sprite) and re-renders every button. keyDown and pointerEvent move the selection either by
 * redrawing in place or, in cropped scroll mode, by moving the newly selected button with a Bounce
 * motion while update lays out the rest around it. Activating an option flashes it, and the timed
 * event that follows reports the option ID to the parent through parent.timerEvent. The menu
 * observes its buttons, itself and its hotspots, so update, motionEvent and timerEvent branch on
 * mode to know which animation is running.
 */
package com.jalrezo.multipacks.generic4;

import com.zenvevo.meat.Actor;
import com.zenvevo.meat.DrawableGraphicalText;
import com.zenvevo.meat.DrawableRect;
import com.zenvevo.meat.Movie;
import com.zenvevo.meat.Scene;
import com.zenvevo.meat.Sprite;
import com.zenvevo.meat.SpriteObserver;
import com.zenvevo.meat.gameutil.GraphicalFont;
import com.zenvevo.meat.gameutil.ParagraphFormat;
import com.zenvevo.meat.motion.Bounce;
import com.zenvevo.meat.motion.Motion;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class StaticMenu extends Scene implements SpriteObserver {

	/**
	 * Read once when the class is loaded; the constructor reads arrow_actors from it, so
	 * MenuMovie.movie must already be set by then.
	 */
	private static MenuMovie movie = (MenuMovie) MenuMovie.movie;
	/**
	 * Set by the first constructor call and never reset here.
	 */
	private static boolean initialised = false;

	public static boolean isInitialised() {
		return initialised;
	}

	private static final int MODE_SELECT = 0;
	private static final int MODE_ACTIVATE = 1;
	private static final int MODE_SCROLL = 2;
	private static final int MODE_POPUP = 3;
	private static final int MODE_POPDOWN = 4;
	/**
	 * Current phase of the state machine; update, motionEvent, keyDown, renderButton and
	 * pointerEvent all branch on it. Starts at MODE_SELECT.
	 */
	private int mode;

	/**
	 * These four vectors are parallel: index i of each holds option i's text, its drawable text,
	 * its icon sprite and its button sprite, and n_options counts the entries.
	 */
	private Vector options_text;
	private Vector options_gtext;
	private Vector options_icons;
	private Vector options_sprites;
	/**
	 * Shared by every StaticMenu. Images are reused by index and only grow.
	 */
	private static Vector options_images;
	private int n_options;

	private Scene scene_buttons;
	public ParagraphFormat format_text;

	/**
	 * Read by renderButton: 0 places text at the left margin, 1 at the right margin, 2 centred;
	 * the constructor picks 1.
	 */
	private int format_alignment;
	private int format_spacing;
	/**
	 * Subtracted from button_height to get the text baseline, so the default -1 draws one pixel
	 * below the button height.
	 */
	private int format_baseline_shift;
	private int format_margin;
	/**
	 * Gap between buttons; each option takes button_height plus this, the step used by layout,
	 * scrolling and height.
	 */
	private int format_button_spacing;

	private Sprite arrow_right;
	private Sprite arrow_left;
	private Sprite arrow_up;
	private Sprite arrow_down;

	private Scene arrows_horizontal;
	private Scene arrows_vertical;
	public static final int EDGE_TOP = 0;
	public static final int EDGE_LEFT = 1;
	public static final int EDGE_BOTTOM = 2;
	public static final int EDGE_RIGHT = 3;
	/**
	 * Slide-in state: the edge the menu enters from, its resting coordinate and its starting
	 * coordinate, which update uses to find the halfway point.
	 */
	private int sticky_edge;
	private int sticky_location;
	private int sticky_start;
	public static final int APPEARMODE_BASIC = 0;
	public static final int APPEARMODE_POPUP = 1;
	private int appear_mode = APPEARMODE_BASIC;
	private int popup_target;
	private int disappear_mode = DISAPPEARMODE_BASIC;
	public static final int DISAPPEARMODE_BASIC = 0;
	public static final int DISAPPEARMODE_POPDOWN = 1;
	/**
	 * Slide-out state, mirroring the sticky fields for popdown.
	 */
	private int popdown_edge;
	private int popdown_location;
	private int popdown_start;
	/**
	 * ID of the option whose activation is reported once the slide-out motion ends.
	 */
	private int activated_option;
	/**
	 * Flags stored on each button sprite: an adjustable option shows left and right arrows when
	 * selected; a removable option ends selection when activated instead of returning to it.
	 */
	private static final int FLAG_ADJUSTABLE = 512;
	private static final int FLAG_REMOVE = 32768;

	/**
	 * Popup speed ramps between POPUP_SPEED_INIT and this cap; scroll speed only has a floor.
	 */
	private static final int POPUP_SPEED_MAX = MenuMovie.GRID_SIZE * 2;
	private static final int POPUP_SPEED_INIT = 4;
	private static final int POPUP_SPEED_INC = 1;
	private static final int SCROLL_SPEED_INIT = 1;
	private static final int SCROLL_SPEED_INC = 1;
	/**
	 * Vertical position the scrolling button stops at, one step from where it started.
	 */
	private int scroll_target;
	private int scroll_speed;
	private int popup_speed;

	private SpriteObserver parent;
	private Actor actor_button;

	/**
	 * Taken from the button actor's bounds; each offscreen image is created at this size.
	 */
	private int button_width;
	private int button_height;

	public GraphicalFont font_text;

	/**
	 * Total list height, one step per option: three options of height 20 with spacing 4 give 72.
	 * Reset to 0 by removeOptions.
	 */
	private int height;
	/**
	 * Reused by drawToScreen to hold the clip while it draws a wrapped button, so each draw
	 * allocates nothing.
	 */
	private int[] cached_clip = new int[4];

	/**
	 * IDs of the four hotspot sprites; update ignores them and pointerEvent maps them to
	 * directions, so an option given one of these IDs is treated as a hotspot.
	 */
	public static final short ID_HOTSPOT_LEFT = 12032;
	public static final short ID_HOTSPOT_RIGHT = 12033;
	public static final short ID_HOTSPOT_UP = 12034;
	public static final short ID_HOTSPOT_DOWN = 12035;
	private int format_arrow_margin;
	private Scene scene_hotspots;

	/**
	 * Bit flags; keyDown and setSelectedOption test only SCROLLMODE_CROPPED, choosing animated
	 * scrolling when it is set and in-place redraws otherwise.
	 */
	public static final int SCROLLMODE_CROPPED = 1;
	public static final int SCROLLMODE_FADE = 2;
	public static final int SCROLLMODE_STATIC = 4;
	private int scrollmode = SCROLLMODE_CROPPED;

	/**
	 * Index of the highlighted option; renderButton compares against it, so setting it to -1
	 * renders any button as unselected.
	 */
	private int selected_option;
	private Sprite sprite_background;
	private DrawableRect rect_background;
	private int[] colour_background;

	/**
	 * Button size comes from the actor's bounds and the arrows from movie.arrow_actors, where
	 * index 0 is up, 1 left, 2 down and 3 right. The vertical arrows start flashing while the
	 * horizontal pair stays hidden until an adjustable option is selected. updateFormatting runs
	 * last because addOption reads format_text.
	 */
	public StaticMenu(SpriteObserver parent, Actor button, GraphicalFont font) {
		initialised = true;

		this.parent = parent;

		actor_button = button;
		font_text = font;
		button_width = button.getBounds()[2];
		button_height = button.getBounds()[3];
		format_arrow_margin = 2;

		scene_buttons = new Scene();
		// The buttons live in their own sub-scene so its clip shape can crop the visible options.
		addSprite(scene_buttons);

		options_text = new Vector();
		options_icons = new Vector();
		options_gtext = new Vector();
		options_sprites = new Vector();

		// The image pool is created once and kept across instances.
		if (options_images == null) {
			options_images = new Vector();
		}

		format_alignment = 1;
		format_spacing = -1;
		format_baseline_shift = -1;
		format_margin = 0;
		mode = MODE_SELECT;

		arrow_left = new Sprite(movie.arrow_actors[1]);
		arrow_right = new Sprite(movie.arrow_actors[3]);
		arrow_up = new Sprite(movie.arrow_actors[0]);
		arrow_down = new Sprite(movie.arrow_actors[2]);
		arrows_vertical = new Scene();
		arrows_vertical.addSprite(arrow_up);
		arrows_vertical.addSprite(arrow_down);
		addSprite(arrows_vertical);
		arrows_vertical.flash(ScrollingMenu.FLASH_FREQ);
		arrows_horizontal = new Scene();
		arrows_horizontal.addSprite(arrow_left);
		arrows_horizontal.addSprite(arrow_right);
		addSprite(arrows_horizontal);
		arrows_horizontal.hide();

		updateFormatting();
	}

	/**
	 * Only records the exit edge; the slide-out itself starts from timerEvent when a removable
	 * option finishes its activation flash.
	 */
	public final void popdown(int edge_to) {
		popdown_edge = edge_to;
		disappear_mode = DISAPPEARMODE_POPDOWN;
	}

	/**
	 * Starts the slide-out: the target lies past the chosen edge by a further GRID_SIZE, so the
	 * menu ends fully off screen; for EDGE_TOP it is minus height minus GRID_SIZE.
	 */
	private final void popdown() {
		arrows_vertical.hide();
		arrows_horizontal.hide();

		// direction of the motion and its signed starting speed
		int motion_direction = 0;
		int velocity = 0;

		switch (popdown_edge) {
		case EDGE_TOP:
			popdown_location = 0 - height - MenuMovie.GRID_SIZE;
			motion_direction = 16;
			velocity = 0 - POPUP_SPEED_INIT;
			popdown_start = loc[1];
			break;
		case EDGE_LEFT:
			popdown_location = 0 - (button_width / 2) - MenuMovie.GRID_SIZE;
			motion_direction = 15;
			velocity = 0 - POPUP_SPEED_INIT;
			popdown_start = loc[0];
			break;
		case EDGE_BOTTOM:
			popdown_location = MenuMovie.height;
			motion_direction = 16;
			velocity = POPUP_SPEED_INIT;
			popdown_start = loc[1];
			break;
		case EDGE_RIGHT:
			popdown_location = MenuMovie.width + (button_width / 2) + MenuMovie.GRID_SIZE;
			motion_direction = 15;
			velocity = POPUP_SPEED_INIT;
			popdown_start = loc[0];
			break;
		}

		// Resets the ramp so update can accelerate again, one step per callback up to
		// POPUP_SPEED_MAX.
		popup_speed = POPUP_SPEED_INIT;
		Motion m = new Bounce(this, motion_direction);
		m.setProperty(Bounce.MAX_BOUNCES, 0);
		m.setProperty(Motion.MODE, Motion.STOP);
		m.setProperty(Motion.VELOCITY, velocity);
		// the limit property used depends on the sign of the speed
		if (velocity > 0) {
			m.setProperty(Motion.MAX_LIMIT, popdown_location);
		} else {
			m.setProperty(Motion.MIN_LIMIT, popdown_location);
		}
		setHMotion(m);

		// Observing itself routes this motion's callbacks to update and motionEvent, where
		// MODE_POPDOWN speeds it up each time and finishes by reporting activated_option.
		this.observer = this;
		mode = MODE_POPDOWN;
	}

	/**
	 * Places the menu just outside the given edge and starts a motion towards location along that
	 * edge's axis. For the bottom edge the target is raised by the down arrow's bottom plus the
	 * button spacing, so the arrow below the list ends on screen. sticky_start records the
	 * starting coordinate for the halfway test in update, and motionEvent returns to selection
	 * when the limit is reached.
	 */
	public final void popup(int edge_from, int location) {
		sticky_edge = edge_from;
		sticky_location = location;

		appear_mode = APPEARMODE_POPUP;
		arrows_vertical.hide();
		arrows_horizontal.hide();

		// direction of the motion and its signed starting speed
		int motion_direction = 0;
		int velocity = 0;

		switch (sticky_edge) {
		case EDGE_TOP:
			// A bottom of 0 puts the whole menu just above the screen.
			setBottom(0);
			motion_direction = 16;
			velocity = POPUP_SPEED_INIT;
			sticky_start = loc[1];
			break;
		case EDGE_LEFT:
			setRight(0);
			motion_direction = 15;
			velocity = POPUP_SPEED_INIT;
			sticky_start = loc[0];
			break;
		case EDGE_BOTTOM:
			setTop(MenuMovie.height);
			motion_direction = 16;
			velocity = 0 - POPUP_SPEED_INIT;
			sticky_location -= arrow_down.getBottom() + format_button_spacing;
			sticky_start = loc[1];
			break;
		case EDGE_RIGHT:
			setLeft(MenuMovie.width);
			motion_direction = 15;
			velocity = 0 - POPUP_SPEED_INIT;
			sticky_start = loc[0];
			break;
		}

		popup_speed = POPUP_SPEED_INIT;
		Motion m = new Bounce(this, motion_direction);
		m.setProperty(Bounce.MAX_BOUNCES, 0);
		m.setProperty(Motion.MODE, Motion.STOP);
		m.setProperty(Motion.VELOCITY, velocity);
		// the limit property used depends on the sign of the speed
		if (velocity > 0) {
			m.setProperty(Motion.MAX_LIMIT, sticky_location);
		} else {
			m.setProperty(Motion.MIN_LIMIT, sticky_location);
		}
		setHMotion(m);

		this.observer = this;
		mode = MODE_POPUP;
	}

	/**
	 * Clamps values past the end to the last option, re-renders every button so only the new one
	 * shows highlighted, and in cropped mode lays the list out with the selected button at
	 * mid-height, so height 72 puts it at 36.
	 */
	public final void setSelectedOption(int option) {
		selected_option = option >= n_options ? n_options - 1 : option;
		for (int i = 0; i < n_options; i++) {
			renderButton(i);
		}
		if ((scrollmode & SCROLLMODE_CROPPED) > 0) {
			positionButtons(height / 2);
		}
	}

	/**
	 * Walks the options starting at the selected one, placing each one step lower and wrapping the
	 * index to 0 after the last. A button whose bottom would pass height is moved up by height,
	 * and y with it, so the following ones continue from the top: with height 72, a button placed
	 * at 60 whose bottom passes 72 goes to -12. drawToScreen then redraws the first such button
	 * below the list.
	 */
	private final void positionButtons(int location) {
		int i = selected_option;
		int y = location;

		for (int j = 0; j < n_options; j++) {
			Sprite button_sprite = (Sprite) options_sprites.elementAt(i);
			button_sprite.loc[1] = y;
			if (button_sprite.getBottom() > height) {
				button_sprite.loc[1] -= height;
				y -= height;
			}
			y += button_height + format_button_spacing;

			i++;
			if (i >= n_options) {
				i = 0;
			}
		}
		// Icons follow their buttons vertically, so layout ends here.
		positionIcons();
	}

	/**
	 * Copies each button's y to its icon; the icon's x was fixed in addOption.
	 */
	private final void positionIcons() {
		for (int i = 0; i < n_options; i++) {
			Sprite button_sprite = (Sprite) options_sprites.elementAt(i);
			Sprite icon_sprite = (Sprite) options_icons.elementAt(i);
			icon_sprite.loc[1] = button_sprite.loc[1];
		}
	}

	public final void setScrollmode(int newscrollmode) {
		scrollmode = newscrollmode;
	}

	/**
	 * Each formatting setter rebuilds format_text; options added earlier were built with the
	 * previous object, so these belong before addOption.
	 */
	public final void setAlignment(int alignment) {
		format_alignment = alignment;
		updateFormatting();
	}

	public final void setSpacing(int spacing) {
		format_spacing = spacing;
		updateFormatting();
	}

	public final void setBaselineShift(int shift) {
		format_baseline_shift = shift;
		updateFormatting();
	}

	public final void setMargin(int pixels) {
		format_margin = pixels;
		updateFormatting();
	}

	public final void setButtonSpacing(int spacing) {
		format_button_spacing = spacing;
		updateFormatting();
	}

	/**
	 * Replaces the background sprite on each call. The rectangle is sized from the current height
	 * and margin, then updateBackground resizes it to the buttons' clip plus padding once a clip
	 * exists. With a null colour the new sprite is not added, yet rect_background stays set, so
	 * pointerEvent still claims taps inside it.
	 */
	public final void setBackgroundColour(int[] rgb) {
		colour_background = rgb;
		if (sprite_background != null) {
			sprite_background.kill();
		}
		rect_background = new DrawableRect(0 - (button_width / 2) - format_margin, 0 - format_margin, button_width + (format_margin * 2), height + (format_margin * 2));
		sprite_background = new Sprite(new Actor(rect_background));
		sprite_background.channel = 0;
		updateBackground();
		if (rgb != null) {
			rect_background.setColor(colour_background);
			addSprite(sprite_background);
		}
	}

	private final void updateFormatting() {
		format_text = new ParagraphFormat(format_spacing, 0, format_alignment | 4 | 0x20, button_width);
	}

	private final void updateBackground() {
		// This local shadows the field, so the padding is GRID_SIZE/4 whatever setMargin set.
		int format_margin = MenuMovie.GRID_SIZE / 4;
		if (rect_background != null) {
			int[] clip_shape = scene_buttons.getClipShape();
			// No clip exists before the first addOption, and the rectangle then keeps its
			// constructor size.
			if (clip_shape != null) {
				rect_background.setRect(clip_shape[0] - format_margin, clip_shape[1] - format_margin, clip_shape[2] + (format_margin * 2), clip_shape[3] + (format_margin * 2));
			}
		}
	}

	/**
	 * Puts the left and right arrows beside the selected button at its y and the up and down
	 * arrows just outside the visible clip, so it has to follow any change of selection, layout or
	 * clip; it then rebuilds the hotspots to match.
	 */
	private void updateArrowPositioning() {
		Sprite selected_button_sprite = (Sprite) options_sprites.elementAt(selected_option);
		arrow_left.setRight(selected_button_sprite.getLeft() - format_arrow_margin);
		arrow_right.setLeft(selected_button_sprite.getRight() + format_arrow_margin);
		arrows_horizontal.loc[1] = selected_button_sprite.loc[1];
		arrow_up.setBottom(scene_buttons.getClipShape()[1] - format_arrow_margin);
		arrow_down.setTop(scene_buttons.getClipShape()[1] + scene_buttons.getClipShape()[3] + format_arrow_margin);
		updateHotspots();
	}

	/**
	 * Builds four touch rectangles around the selected button: left and right are one button width
	 * wide beside it and span the visible clip; up runs from one button height above the menu
	 * origin to the clip top, down from the clip bottom to Movie.height. Each reports to this
	 * menu, whose pointerEvent maps them to directions, and the scene is hidden once added.
	 */
	private final void updateHotspots() {
		if (scene_hotspots != null) {
			// The old set is killed first so only one set of hotspots exists.
			scene_hotspots.kill();
		}
		scene_hotspots = new Scene();
		Sprite selected_button_sprite = (Sprite) options_sprites.elementAt(selected_option);
		int y_upper = scene_buttons.getClipShape()[1];
		int y_lower = scene_buttons.getClipShape()[1] + scene_buttons.getClipShape()[3];

		DrawableRect rect_left = new DrawableRect(selected_button_sprite.getLeft() - selected_button_sprite.getBounds()[2], y_upper, selected_button_sprite.getBounds()[2], y_lower - y_upper);
		Sprite hotspot_left = new Sprite(new Actor(rect_left));
		hotspot_left.observer = this;
		hotspot_left.setID(ID_HOTSPOT_LEFT);
		scene_hotspots.addSprite(hotspot_left);

		DrawableRect rect_right = new DrawableRect(selected_button_sprite.getRight(), y_upper, selected_button_sprite.getBounds()[2], y_lower - y_upper);
		Sprite hotspot_right = new Sprite(new Actor(rect_right));
		hotspot_right.observer = this;
		hotspot_right.setID(ID_HOTSPOT_RIGHT);
		scene_hotspots.addSprite(hotspot_right);

		DrawableRect rect_up = new DrawableRect(selected_button_sprite.getLeft(), 0 - button_height, selected_button_sprite.getRight() - selected_button_sprite.getLeft(), button_height + y_upper);
		Sprite hotspot_up = new Sprite(new Actor(rect_up));
		hotspot_up.observer = this;
		hotspot_up.setID(ID_HOTSPOT_UP);
		scene_hotspots.addSprite(hotspot_up);

		DrawableRect rect_down = new DrawableRect(selected_button_sprite.getLeft(), y_lower, selected_button_sprite.getRight() - selected_button_sprite.getLeft(), Movie.height - y_lower);
		Sprite hotspot_down = new Sprite(new Actor(rect_down));
		hotspot_down.observer = this;
		hotspot_down.setID(ID_HOTSPOT_DOWN);
		scene_hotspots.addSprite(hotspot_down);

		addSprite(scene_hotspots);
		scene_hotspots.hide();
	}

	/**
	 * Defaults to a non-adjustable option that ends selection when activated.
	 */
	public void addOption(String text, Actor icon, int id) {
		addOption(text, icon, id, false, true);
	}

	/**
	 * A missing icon gets an empty actor. Icons are frozen so only the selected option's icon
	 * animates live, and the pool gains an image only when this option's index has none yet. Each
	 * call resets the selection to the first option and the clip to the full list, so
	 * limitVisibleOptions has to come after the last addOption.
	 */
	public void addOption(String text, Actor icon, int id, boolean adjustable, boolean remove) {
		if (icon == null) {
			icon = new Actor();
		}
		icon.freeze();
		if (n_options >= options_images.size()) {
			options_images.addElement(Movie.createImage(button_width, button_height, 0));
		}

		options_gtext.addElement(new DrawableGraphicalText(font_text, format_text, text, null));
		Sprite sbtn = new Sprite(new Actor((Image) options_images.elementAt(n_options)));
		sbtn.setFlag(FLAG_ADJUSTABLE, adjustable);
		sbtn.setFlag(FLAG_REMOVE, remove);

		sbtn.setTop(n_options * (button_height + format_button_spacing));
		// The cast keeps the low 16 bits, so an id of 70000 is stored and later reported as 4464.
		sbtn.setID((short) id);
		scene_buttons.addSprite(sbtn);
		Sprite sicon = new Sprite(icon);
		sicon.setLeft(sbtn.getLeft() + format_margin);
		sicon.loc[1] = sbtn.getBounds()[3] / 2;
		sicon.hide();
		scene_buttons.addSprite(sicon);
		options_text.addElement(text);
		options_icons.addElement(sicon);
		options_sprites.addElement(sbtn);
		renderButton(n_options);
		// n_options grows only after rendering, so renderButton above uses the new option's index.
		n_options++;
		height += button_height + format_button_spacing;
		setSelectedOption(0);
		scene_buttons.setClipShape(0 - (button_width / 2), 0, button_width, height);
		updateArrowPositioning();

		updateBackground();
	}

	/**
	 * Pre-fills the shared pool up to n_images so later addOption calls reuse images instead of
	 * creating them; it never shrinks the pool.
	 */
	public final void initOffscreenImages(int n_images) {
		while (options_images.size() < n_images) {
			options_images.addElement(Movie.createImage(button_width, button_height, 0));
		}
	}

	/**
	 * Crops the buttons to max_options rows centred on the list's middle. With height 20, spacing
	 * 4 and 3 rows the clip is 68 tall, and for a five-option list of height 120 it starts at 60 -
	 * 34 = 26. Arrows, hotspots and background follow the new clip.
	 */
	public void limitVisibleOptions(int max_options) {
		int clip_height = (button_height * max_options) + ((max_options - 1) * format_button_spacing);
		int clip_y = (height / 2) - (clip_height / 2);
		scene_buttons.setClipShape(0 - (button_width / 2), clip_y, button_width, clip_height);
		updateArrowPositioning();

		updateBackground();
	}

	/**
	 * Redraws one button's offscreen image: the button actor in frame 1 if this is the selected
	 * option and its animation has frames, else frame 0, then the icon and the text. In
	 * MODE_SELECT the selected option's icon is shown as a live, thawed sprite; otherwise its
	 * first frame is baked into the image and the sprite hidden. Text x follows format_alignment,
	 * so alignment 1 with width 80 and margin 4 puts it at 76.
	 */
	private void renderButton(int button) {
		Graphics ga = ((Image) options_images.elementAt(button)).getGraphics();
		DrawableGraphicalText dt = (DrawableGraphicalText) options_gtext.elementAt(button);

		Sprite sicon = (Sprite) options_icons.elementAt(button);
		Actor icon = sicon.getActor();

		if (button == selected_option && actor_button.getAnim().length > 0) {
			actor_button.setFrame(1);
		} else {
			actor_button.setFrame(0);
		}
		actor_button.draw(ga, (button_width / 2), (button_height / 2));
		if (button == selected_option && mode == MODE_SELECT) {
			sicon.show();
			icon.thaw();
		} else {
			sicon.hide();
			icon.freeze();
			icon.setFrame(0);
			icon.draw(ga, sicon.loc[0] + (button_width / 2), actor_button.getBounds()[3] / 2);
		}

		int x = (button_width / 2);
		switch (format_alignment) {
		case 0:
			x = format_margin;
			break;
		case 1:
			x = button_width - format_margin;
			break;
		case 2:
			x = button_width / 2;
			break;
		}
		dt.draw(ga, x, button_height - format_baseline_shift);
	}

	/**
	 * Acts only in MODE_SELECT, so keys during scrolling, popups or activation are dropped. Up
	 * moves back one, Down forward one, Fire activates the selection and other actions are
	 * ignored.
	 */
	public void keyDown(int keycode) {
		if (mode == MODE_SELECT) {
			int action_mask = Movie.movie.getGameAction(keycode);
			int delta = 0;

			switch (action_mask) {
			case Canvas.UP:
				delta = -1;
				break;
			case Canvas.DOWN:
				break;
			case Canvas.FIRE:
				optionActivated(selected_option);
				return;
			default:
				return;
			}
			if (delta == 0) {
				delta = 1;
			}

			// With the cropped bit clear the list redraws in place; otherwise the new button
			// slides into position.
			if ((scrollmode & SCROLLMODE_CROPPED) == 0) {
				changeSelectedOptionStatic(delta);
			} else {
				changeSelectedOptionScrolling(delta);
			}
		}
	}

	/**
	 * Stops watching the buttons, hides the arrows and the live icon, and flashes the option; its
	 * timed event with id 0 then arrives in timerEvent, which decides whether to return to
	 * selection or leave. Rendering after setting MODE_ACTIVATE bakes the icon into the image.
	 */
	private final void optionActivated(int option) {
		watchOptions(false);
		arrows_vertical.hide();
		arrows_horizontal.hide();
		((Sprite) options_icons.elementAt(option)).hide();
		((Sprite) options_sprites.elementAt(option)).flash(1);
		((Sprite) options_sprites.elementAt(option)).setTimedEvent(24, (byte) 0);
		((Sprite) options_sprites.elementAt(option)).observer = this;
		mode = MODE_ACTIVATE;
		renderButton(option);
	}

	/**
	 * Moves the selection with wrap-around at both ends and redraws the old button plain;
	 * deactivate then redraws the new one highlighted and rebuilds the arrows.
	 */
	private void changeSelectedOptionStatic(int delta) {
		arrows_horizontal.hide();

		int old_option = selected_option;
		selected_option += delta;
		if (selected_option < 0) {
			selected_option = options_text.size() - 1;
		} else if (selected_option >= options_text.size()) {
			selected_option = 0;
		}
		renderButton(old_option);
		deactivate();
	}

	/**
	 * Redraws the old button unselected by briefly setting selected_option to -1, wraps the new
	 * index, and starts a Bounce on the new button alone, one step opposite to delta: Down (delta
	 * 1) moves it up by button_height plus spacing to MIN_LIMIT. Only that sprite is observed, so
	 * update lays the others out around it and motionEvent ends the scroll.
	 */
	private void changeSelectedOptionScrolling(int delta) {
		arrows_horizontal.hide();
		arrows_vertical.hide();

		movie.redraw();

		int old_option = selected_option;
		selected_option = -1;
		renderButton(old_option);
		selected_option = old_option + delta;

		if (selected_option < 0) {
			selected_option = options_text.size() - 1;
		} else if (selected_option >= options_text.size()) {
			selected_option = 0;
		}

		watchOptions(false);
		Sprite sbtn = (Sprite) options_sprites.elementAt(selected_option);
		Motion m = new Bounce(sbtn, Motion.VERTICAL);
		scroll_speed = SCROLL_SPEED_INIT;
		m.setProperty(Motion.VELOCITY, (0 - delta) * scroll_speed);
		m.setProperty(Bounce.MAX_BOUNCES, 0);
		m.setProperty(Motion.MODE, Motion.STOP);
		if (delta < 0) {
			scroll_target = sbtn.loc[1] + format_button_spacing + button_height;
			m.setProperty(Motion.MAX_LIMIT, scroll_target);
		} else {
			scroll_target = sbtn.loc[1] - format_button_spacing - button_height;
			m.setProperty(Motion.MIN_LIMIT, scroll_target);
		}
		sbtn.setVMotion(m);
		sbtn.observer = this;
		mode = MODE_SCROLL;
	}

	/**
	 * Only the first button with this ID changes; nothing happens when none match.
	 */
	public final void changeOptionByID(int button_id, Actor icon, String text) {
		Enumeration iter = options_sprites.elements();
		int i = 0;
		while (iter.hasMoreElements()) {
			Sprite sbutton = (Sprite) iter.nextElement();
			if (sbutton.getID() == button_id) {
				changeOptionByIndex(i, icon, text);
				break;
			}
			i++;
		}
	}

	/**
	 * A null icon keeps the current one; the button is re-rendered so the new text shows.
	 */
	public final void changeOptionByIndex(int index, Actor icon, String text) {
		((DrawableGraphicalText) options_gtext.elementAt(index)).setText(text);
		if (icon != null) {
			((Sprite) options_icons.elementAt(index)).setActor(icon);
		}
		renderButton(index);
	}

	/**
	 * Kills the button sprites and empties the four vectors, leaving the image pool, the arrows
	 * and this scene in place; n_options and height return to 0 so the next addOption starts at
	 * the top.
	 */
	private void removeOptions() {
		Enumeration iter = options_sprites.elements();
		while (iter.hasMoreElements()) {
			((Sprite) iter.nextElement()).kill();
		}

		options_text.removeAllElements();
		options_icons.removeAllElements();
		options_gtext.removeAllElements();
		options_sprites.removeAllElements();

		arrows_horizontal.hide();
		arrows_vertical.hide();
		n_options = 0;
		height = 0;
	}

	public void kill() {
		removeOptions();
		super.kill();
	}

	public void clear() {
		// The pool shared by all menus stays, since other menus and later options draw into it.
		removeOptions();
	}

	/**
	 * Before the normal draw, the first button wrapped above the list (negative top) is drawn
	 * again height lower, clipped to the buttons' clip rectangle in screen space, so the list
	 * looks continuous while scrolling. The clip is copied from Movie.current_clip and restored
	 * afterwards so the normal draw is unaffected.
	 */
	public boolean drawToScreen(int offset_x, int offset_y, Graphics ga) {

		int scrollplane = mode;
		Sprite s;
		Enumeration iter = options_sprites.elements();
		while (iter.hasMoreElements()) {
			s = (Sprite) iter.nextElement();
			if (s.getTop() < 0) {
				// draw the wrapped-around button again below the list, clipped to the button area
				System.arraycopy(Movie.current_clip, 0, cached_clip, 0, 4);
				int[] clip_shape = scene_buttons.getClipShape();
				ga.setClip(clip_shape[0] + offset_x + scene_buttons.loc[0], clip_shape[1] + offset_y + scene_buttons.loc[1], clip_shape[2], clip_shape[3]);
				s.draw(offset_x, height + offset_y, ga);
				ga.setClip(cached_clip[0], cached_clip[1], cached_clip[2], cached_clip[3]);

				break;
			}
		}
		return super.drawToScreen(offset_x, offset_y, ga);
	}

	/**
	 * Reads selected_option directly, so the menu needs at least one option or elementAt throws.
	 */
	public final int getSelectedOptionID() {
		return ((Sprite) options_sprites.elementAt(selected_option)).getID();
	}

	/**
	 * Linear search by ID; returns the first match's index or -1.
	 */
	public final int getOptionIndex(int option_id) {
		Enumeration iter = options_sprites.elements();
		int i = 0;
		while (iter.hasMoreElements()) {
			Sprite s = (Sprite) iter.nextElement();
			if (s.getID() == option_id) {
				return i;
			}
			i++;
		}
		return -1;
	}

	/**
	 * Reports the chosen ID through the parent's timerEvent, passing this menu as the sprite.
	 */
	private final void activateOption(int option_id) {
		parent.timerEvent(this, option_id);
	}

	/**
	 * Returns to MODE_SELECT: stops all flashing, shows the vertical arrows and, for an adjustable
	 * option only, repositions and shows the left and right arrows, renders the selected button
	 * with its live icon and observes every button again.
	 */
	public final void deactivate() {
		Enumeration iter = options_sprites.elements();
		while (iter.hasMoreElements()) {
			Sprite s = (Sprite) iter.nextElement();
			s.flash(0);
		}

		Sprite sbtn = (Sprite) options_sprites.elementAt(selected_option);
		arrows_vertical.show();
		arrows_vertical.flash(ScrollingMenu.FLASH_FREQ);
		if (sbtn.getFlag(FLAG_ADJUSTABLE)) {
			updateArrowPositioning();
			arrows_horizontal.show();
			arrows_horizontal.flash(ScrollingMenu.FLASH_FREQ);
		}
		mode = MODE_SELECT;
		renderButton(selected_option);
		watchOptions(true);
	}

	/**
	 * Cleared during scrolling and activation, where only the sprite being animated is
	 * re-observed.
	 */
	private final void watchOptions(boolean watch) {
		Enumeration iter = options_sprites.elements();
		while (iter.hasMoreElements()) {
			Sprite s = (Sprite) iter.nextElement();
			if (watch) {
				s.observer = this;
			} else {
				s.observer = null;
			}
		}
	}

	/**
	 * Adds one per callback up to POPUP_SPEED_MAX, twice GRID_SIZE.
	 */
	private final void increasePopupSpeed() {
		popup_speed += POPUP_SPEED_INC;
		if (popup_speed > POPUP_SPEED_MAX) {
			popup_speed = POPUP_SPEED_MAX;
		}
		setPopupSpeed();
	}

	/**
	 * Never drops below the starting speed of 4.
	 */
	private final void decreasePopupSpeed() {
		popup_speed -= POPUP_SPEED_INC;
		if (popup_speed < POPUP_SPEED_INIT) {
			popup_speed = POPUP_SPEED_INIT;
		}
		setPopupSpeed();
	}

	/**
	 * Keeps the motion's current direction and replaces only its magnitude.
	 */
	private final void setPopupSpeed() {
		if (getHMotion().getProperty(Motion.VELOCITY) > 0) {
			getHMotion().setProperty(Motion.VELOCITY, popup_speed);
		} else {
			getHMotion().setProperty(Motion.VELOCITY, 0 - popup_speed);
		}
	}

	/**
	 * Scroll speed has no upper cap; it grows by 1 per callback while far from the target.
	 */
	private final void increaseScrollSpeed(Sprite s) {
		scroll_speed += SCROLL_SPEED_INC;
		setScrollSpeed(s);
	}

	private final void decreaseScrollSpeed(Sprite s) {
		scroll_speed -= SCROLL_SPEED_INC;
		if (scroll_speed < SCROLL_SPEED_INIT) {
			scroll_speed = SCROLL_SPEED_INIT;
		}
		setScrollSpeed(s);
	}

	/**
	 * Direction comes from where the sprite lies relative to scroll_target, so it points towards
	 * the stop position.
	 */
	private final void setScrollSpeed(Sprite s) {
		if (s.loc[1] < scroll_target) {
			s.getVMotion().setProperty(Motion.VELOCITY, scroll_speed);
		} else {
			s.getVMotion().setProperty(Motion.VELOCITY, 0 - scroll_speed);
		}
	}

	// inherited from SpriteObserver

	public void spriteDied(Sprite s) {
	}

	public void spriteChangedActor(Sprite s, Actor a) {
	}

	public void addToWorld(Sprite s, Object w) {
	}

	/**
	 * Hotspots are ignored. In MODE_SCROLL all buttons are laid out around the moving one, which
	 * speeds up while more than half a step away (over 12 pixels for a 24-pixel step) and slows
	 * afterwards. In MODE_POPUP the menu speeds up over the first half of the distance from
	 * sticky_start and slows over the second; MODE_POPDOWN only accelerates.
	 */
	public boolean update(Sprite s) {
		switch (s.getID()) {
		case ID_HOTSPOT_LEFT:
		case ID_HOTSPOT_RIGHT:
		case ID_HOTSPOT_UP:
		case ID_HOTSPOT_DOWN:
			break;
		default:
			switch (mode) {
			case MODE_ACTIVATE:
				break;
			case MODE_SCROLL:
				positionButtons(s.loc[1]);

				if (Math.abs(s.loc[1] - scroll_target) > ((button_height + format_button_spacing) / 2)) {
					increaseScrollSpeed(s);
				} else {
					decreaseScrollSpeed(s);
				}
				break;
			case MODE_POPUP:
				int distance_current;
				switch (sticky_edge) {
				case EDGE_LEFT:
				case EDGE_RIGHT:
					distance_current = loc[0];
					break;
				default:
					distance_current = loc[1];
				}
				if (Math.abs(distance_current - sticky_location) > (Math.abs(sticky_start - sticky_location) / 2)) {
					increasePopupSpeed();
				} else {
					decreasePopupSpeed();
				}
				break;
			case MODE_POPDOWN:
				increasePopupSpeed();
				break;
			}
		}
		return true;
	}

	public boolean doCollisionDetection(Sprite s) {
		return true;
	}

	/**
	 * Called when a motion reaches its limit. A scroll snaps the button exactly onto its limit,
	 * lays out the rest and returns to selection; a finished popup returns to selection and stops
	 * observing the menu; a finished popdown clamps to its limit, redraws, reports
	 * activated_option and returns false.
	 */
	public boolean motionEvent(Sprite s, int code, int event_id) {
		switch (mode) {
		case MODE_ACTIVATE:
			break;
		case MODE_SCROLL:
			Motion m = s.getVMotion();
			if (m.getProperty(Motion.VELOCITY) > 0) {
				s.loc[1] = m.getProperty(Motion.MAX_LIMIT);
			} else {
				s.loc[1] = m.getProperty(Motion.MIN_LIMIT);
			}
			positionButtons(s.loc[1]);
			s.observer = null;
			deactivate();
			break;
		case MODE_POPUP:
			deactivate();
			observer = null;
			break;
		case MODE_POPDOWN:
			((Bounce) s.getHMotion()).limit();
			movie.redraw();

			activateOption(activated_option);
			observer = null;
			return false;
		}
		return true;
	}

	/**
	 * Event 0 ends the activation flash. A non-removable option is reported and the menu returns
	 * to selection. A removable one is reported at once in basic mode, leaving the menu in
	 * MODE_ACTIVATE, or in popdown mode stops flashing and slides off, with the report deferred to
	 * motionEvent. ID_OPTIONS_DEACTIVATE returns to selection.
	 */
	public void timerEvent(Sprite s, int event_id) {
		switch (event_id) {
		case 0:
			if (!s.getFlag(FLAG_REMOVE)) {
				s.observer = null;
				activateOption(s.getID());
				deactivate();
			} else {
				switch (disappear_mode) {
				case DISAPPEARMODE_BASIC:
					activateOption(s.getID());
					break;
				case DISAPPEARMODE_POPDOWN:
					s.flash(0);
					activated_option = s.getID();
					popdown();
					break;
				}
				s.observer = null;
			}
			break;
		case MenuMovie.ID_OPTIONS_DEACTIVATE:
			deactivate();
			break;
		default:
		}
	}

	/**
	 * A tap not taken by a child still counts as handled when it lies inside the background, which
	 * only setBackgroundColour creates.
	 */
	public boolean pointerEvent(int type, int x, int y) {
		if (super.pointerEvent(type, x, y)) {
			return true;
		} else {
			// The point is made relative to the menu's location before the test.
			return rect_background != null && Movie.pointInsideRect(x - loc[0], y - loc[1], rect_background.getRect());
		}
	}

	/**
	 * Handles presses only while selecting. Left and right hotspots are forwarded to the parent as
	 * key presses, which needs the parent to be a MenuMovie; up and down reuse keyDown; a tap on a
	 * button with a known ID activates that option. Returns whether the tap was used.
	 */
	public boolean pointerEvent(Sprite s, int type, int x, int y) {
		boolean processed = false;
		if (mode == MODE_SELECT && type == Movie.POINTER_PRESSED) {
			switch (s.getID()) {
			case ID_HOTSPOT_LEFT:
				((MenuMovie) parent).keyDown(Canvas.LEFT);
				processed = true;
				break;
			case ID_HOTSPOT_RIGHT:
				((MenuMovie) parent).keyDown(Canvas.RIGHT);
				processed = true;
				break;
			case ID_HOTSPOT_UP:
				keyDown(Canvas.UP);
				processed = true;
				break;
			case ID_HOTSPOT_DOWN:
				keyDown(Canvas.DOWN);
				processed = true;
				break;
			default:
				int index = getOptionIndex(s.getID());
				if (index != -1) {
					optionActivated(index);
					processed = true;
					break;
				}
			}
		}
		return processed;
	}
}
