package com.jalrezo.multipacks.trivia;

import com.zenvevo.meat.Actor;
import com.zenvevo.meat.DrawableRect;
import com.zenvevo.meat.DrawableSpeechBubble;
import com.zenvevo.meat.Movie;
import com.zenvevo.meat.Scene;
import com.zenvevo.meat.Sprite;
import com.zenvevo.meat.SpriteObserver;
import com.zenvevo.meat.gameutil.Digits;
import com.zenvevo.meat.gameutil.GraphicalFont;
import com.zenvevo.meat.gameutil.ParagraphFormat;
import com.zenvevo.meat.motion.Bounce;
import com.zenvevo.meat.motion.Motion;
import com.jalrezo.genericarcade2.ArcadeGame;
import com.jalrezo.multipacks.generic4.MenuMovie;

import constants.Constants;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class TriviaGame extends ArcadeGame
		implements SpriteObserver, Runnable {
	static int LAYOUT_BUTTON_TOP;
	static int LAYOUT_BUTTON_SPACING;
	static int LAYOUT_HUD_SPACING;
	static int LAYOUT_HOST_BOTTOM;
	static int LAYOUT_HOST_LEFT;
	static int LAYOUT_BUBBLE_WIDTH;
	static int LAYOUT_BUBBLE_MARGIN;
	static int LAYOUT_MAX_BUBBLE_HEIGHT;
	static int LAYOUT_RINGGIRL_DIGITS_LEFT;
	static int LAYOUT_RINGGIRL_DIGITS_TOP;
	static int LAYOUT_RINGGIRL_BOTTOM;
	static int LAYOUT_RINGGIRL_DIGITS_SPACING;
	static int LAYOUT_SHAKE_RANGE;
	static int LAYOUT_BOTTOM_MARGIN;
	static int LAYOUT_LEFT_MARGIN;
	static int LAYOUT_BUBBLE_LEADING;

	public static GraphicalFont font_speech, font_button;
	/** dimensions of a button image */
	public static int SRC_BUTTON_WIDTH, SRC_BUTTON_HEIGHT;
	/** dimensions of the host image */
	static int SRC_HOST_WIDTH;
	public static ParagraphFormat format_speech, format_button;

	public static ParagraphFormat format_menu;

	static int AUDIO_TICK = -1;
	static int AUDIO_ALARM = -1;

	private int state;

	private Sprite sprite_background;
	private Vector sprites_offscreen;

	private DrawableSpeechBubble d_bubble;

	private Sprite sprite_baton;
	private Actor actor_big_digits;

	private Actor actor_bubbletail;
	private Sprite sprite_next_arrow;
	/** current question the player is attempting to answer */
	private String question;
	private String[] answers;
	public int round_sequence[];
	public int round;
	private int total_score_inc;
	private int org_shake_loc;

	/** background display offset values */
	private int offset_background_v, offset_background_h;
	private int bet, score, score_inc, last_score;
	private boolean loading_questions;

	private Sprite sprite_offscreen, sprite_bomb_button, sprite_pass_button,
			sprite_lives_button, sprite_time_button;
	private Sprite[] sprites_buttons;
	private Actor actor_offscreen,
			actor_background, actor_bomb_overlay, actor_pass_overlay,
			actor_lives_overlay, actor_time_overlay, // huds
			actor_host, actor_host_overlay,
			actor_buttons[];
	private Scene sprite_ring_girl;
	private Sprite sprite_host;
	private Sprite sprite_host_overlay;

	private Sprite sprite_lives_overlay, sprite_timer_overlay;
	private Sprite sprite_bubble;
	private boolean exploding_buttons[];
	private Scene scene_hotspots;

	private Graphics graphics_offscreen;
	private Scene sprite_bet_arrows;
	private Sprite sprite_bet_up_arrow;
	private Sprite sprite_bet_down_arrow;
	private Digits sprite_big_digits;

	int height;

	@Override
	public int getScore() {
		return score;
	}

	/**
	 * shows a waiting message in the bubble while questions are loading
	 */
	@Override
	public void run() {
		// Each step rechecks loading_questions, so the loop stops within one step once loading
		// ends instead of finishing the two-message cycle. Any exception, including an interrupted
		// sleep, ends the loop silently.
		try {
			while (loading_questions) {
				if (loading_questions)
					renderBubble("loading questions");
				if (loading_questions)
					movie.redraw();
				if (loading_questions)
					Thread.sleep(1000);
				if (loading_questions)
					renderBubble("won't be a minute");
				if (loading_questions)
					movie.redraw();
				if (loading_questions)
					Thread.sleep(1000);
			}
		} catch (Exception e) {
		}
	}

	public void pause() {
	}

	/**
	 * Parks the game in state 4 until the baton sprite reports back through this observer. With
	 * time 0 the baton is never added or decayed, so nothing ends the wait from here.
	 */
	public void hold(short time, short id) {
		sprite_baton = new Sprite();
		sprite_baton.setID(id);
		if (time != 0) {
			sprite_baton.decay(time);
			addSprite(sprite_baton);
		}
		sprite_baton.observer = this;
		state = 4;
	}

	public final boolean hasPointerEvents() {
		return false;
	}

	private final void shake(Sprite sprite) {
		// The start position is stored before the motion is set, so the bounce is centred on it.
		// With a range of 6 and x = 100, the sprite swings between 94 and 106.
		org_shake_loc = sprite.loc[0];
		eraseBackground(sprite.getBounds());
		sprite.show();
		sprite.observer = this;
		Motion motion = new Bounce(sprite, 15);
		motion.setProperty(3, LAYOUT_SHAKE_RANGE * 2);
		motion.setProperty(1, org_shake_loc - LAYOUT_SHAKE_RANGE);
		motion.setProperty(0, org_shake_loc + LAYOUT_SHAKE_RANGE);
		sprite.setHMotion(motion);
		state = 8;
		// Timed event 8 after 24 ticks is what ends the shake (state 8).
		sprite.setTimedEvent(24, (byte) 8);
	}

	public void unloadBackground() {
		actor_background.clear();
	}

	public void loadBackground(String name) {
		// If the image fails to load, the cleared previous actor is kept and wrapped in the new
		// sprite.
		actor_background.clear();
		try {
			actor_background = new Actor(Movie.createImage(name));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		sprite_background = new Sprite(actor_background);
		sprite_background.setLeft(offset_background_h);
		sprite_background.setTop(offset_background_v);
		// The background is painted into the offscreen buffer, not added as a sprite.
		sprite_background.draw(0, 0, graphics_offscreen);
	}

	public void initGame() {
		// The round order repeats round 1: rounds 1, 2, 1, 3.
		round_sequence = new int[] { 1, 2, 1, 3 };

		// load questions here
		loadQuestionPointers();

		try {
			String gfont = Constants.Trivia_Font_Name;

			// An empty configured font name falls back to one chosen by GRID_SIZE. Sizes 18 and 24
			// share a font.
			if (gfont.equals("")) {
				switch (GRID_SIZE) {
				case 8:
					gfont = "/04b038px.gfnt";
					break;
				case 12:
					gfont = "/TeachersPetBold8px.gfnt";
					break;
				case 18:
					gfont = "/MaxxiBold20px.gfnt";
					break;
				case 24:
					gfont = "/MaxxiBold20px.gfnt";
					break;
				default:
					gfont = "/TeachersPetBold16px.gfnt";
				}
			}

			font_speech = new GraphicalFont(gfont);
			font_button = font_speech;
		} catch (IOException ex) {
			// On a load failure font_speech is null, but font_button keeps whatever it held
			// before.
			font_speech = null;
			ex.printStackTrace();
		}

		format_speech = new ParagraphFormat(-1, LAYOUT_BUBBLE_LEADING,
				34, LAYOUT_BUBBLE_WIDTH);
		format_button = new ParagraphFormat(-1, 3, 0, SRC_BUTTON_WIDTH);
		format_menu = new ParagraphFormat(-1, 0, 10,
				SRC_BUTTON_WIDTH);

		// Actors must exist before initSprites, which wraps them in sprites.
		initActors();
		initSprites();
	}

	private final void initSprites() {
		sprites_offscreen = new Vector();

		sprite_offscreen = new Sprite(actor_offscreen);
		// The offscreen sprite sits on channel 0 with its bottom at height.
		sprite_offscreen.setBottom(height);
		sprite_offscreen.setLeft(0);
		sprite_offscreen.channel = 0;
		sprite_offscreen.setID((short) 43);
		sprite_offscreen.observer = this;
		addSprite(sprite_offscreen);

		sprite_background = new Sprite(actor_background);
		sprite_background.setLeft(offset_background_h);
		sprite_background.setTop(offset_background_v);
		sprite_background.draw(0, 0, graphics_offscreen);

		sprite_bomb_button = new Sprite(actor_bomb_overlay);
		sprite_bomb_button.setLeft(LAYOUT_LEFT_MARGIN);
		sprite_bomb_button.setBottom(MenuMovie.game_height
				- LAYOUT_BOTTOM_MARGIN);
		sprite_bomb_button.channel = 5;
		sprite_bomb_button.setID((short) 4);
		sprite_bomb_button.observer = this;
		addSprite(sprite_bomb_button);
		sprite_bomb_button.hide();
		// Every HUD button is listed in sprites_offscreen so it can be drawn into the offscreen
		// image.
		sprites_offscreen.addElement(sprite_bomb_button);

		sprite_pass_button = new Sprite(actor_pass_overlay);
		// Each HUD button is placed from the right edge of the one before, so they must be created
		// in this order.
		sprite_pass_button.setLeft(sprite_bomb_button.getRight()
				+ LAYOUT_HUD_SPACING);
		sprite_pass_button.setBottom(MenuMovie.game_height
				- LAYOUT_BOTTOM_MARGIN);
		sprite_pass_button.channel = 5;
		sprite_pass_button.setID((short) 5);
		sprite_pass_button.observer = this;
		addSprite(sprite_pass_button);
		sprite_pass_button.hide();
		sprites_offscreen.addElement(sprite_pass_button);

		sprite_lives_button = new Sprite(actor_lives_overlay);
		sprite_lives_button.setLeft(sprite_pass_button.getRight()
				+ LAYOUT_HUD_SPACING);
		sprite_lives_button.setBottom(MenuMovie.game_height
				- LAYOUT_BOTTOM_MARGIN);
		sprite_lives_button.channel = 5;
		// The lives and time buttons get no ID or observer, so they raise no events here.
		addSprite(sprite_lives_button);
		sprite_lives_button.hide();
		sprites_offscreen.addElement(sprite_lives_button);

		sprite_time_button = new Sprite(actor_time_overlay);
		sprite_time_button.setLeft(sprite_lives_button.getRight()
				+ LAYOUT_HUD_SPACING);
		sprite_time_button.setBottom(MenuMovie.game_height
				- LAYOUT_BOTTOM_MARGIN);
		sprite_time_button.channel = 5;
		addSprite(sprite_time_button);
		sprite_time_button.hide();
		sprites_offscreen.addElement(sprite_time_button);

		// host gfx
		sprite_host = new Sprite(actor_host);
		sprite_host.setBottom(LAYOUT_HOST_BOTTOM);
		sprite_host.setLeft(LAYOUT_HOST_LEFT);
		sprite_host.observer = this;
		sprite_host.setID((short) 24);
		addSprite(sprite_host);

		// Created after the host is positioned, so the overlay takes the host's final location.
		sprite_host_overlay = new Sprite(sprite_host.loc[0], sprite_host.loc[1],
				actor_host_overlay);
		addSprite(sprite_host_overlay);

		d_bubble = new DrawableSpeechBubble(font_speech, format_speech, " ",
				new int[] { LAYOUT_BUBBLE_MARGIN, LAYOUT_BUBBLE_MARGIN, 
						LAYOUT_BUBBLE_MARGIN, LAYOUT_BUBBLE_MARGIN }, // margins for text
				actor_bubbletail, 1, 0 - SRC_HOST_WIDTH);
		d_bubble.setRect(LAYOUT_BUBBLE_WIDTH, LAYOUT_MAX_BUBBLE_HEIGHT);
		d_bubble.setBackgroundColor(new int[] { 0xff, 0xff, 0xff });
		d_bubble.setBorderColor(new int[] { 0, 0, 0 });
		d_bubble.setBorderWidth(2);

		// sprite for the speech bubble
		sprite_bubble = new Sprite(new Actor(d_bubble));

		// buttons sprites
		sprites_buttons = new Sprite[4];

		// vertical position for the buttons
		int v = LAYOUT_BUTTON_TOP;
		for (int i = 0; i < 4; i++) {
			sprites_buttons[i] = new Sprite(actor_buttons[i]);
			sprites_buttons[i].setTop(v);
			sprites_buttons[i].setLeft(LAYOUT_LEFT_MARGIN);
			sprites_buttons[i].channel = 5;
			// IDs 0x100 to 0x103 carry the button index in the low bits.
			sprites_buttons[i].setID((short) (i | 0x100));
			addSprite(sprites_buttons[i]);
			sprites_buttons[i].hide();
			// Buttons stack downward. With a top of 40, a height of 30 and spacing of 5, their
			// tops are 40, 75, 110 and 145.
			v += SRC_BUTTON_HEIGHT + LAYOUT_BUTTON_SPACING;
			Motion motion = new Bounce(sprites_buttons[i], 15);
			motion.setProperty(3, 0);
			motion.setProperty(4, 9);
			motion.setProperty(10220222, 0);
			sprites_buttons[i].setHMotion(motion);
		}
		sprite_lives_overlay = new Sprite(actor_lives_overlay);
		sprite_lives_overlay.setLeft(0);
		sprite_lives_overlay.setTop(0);
		sprite_timer_overlay = new Sprite(actor_time_overlay);
		sprite_timer_overlay.setLeft(0);
		sprite_timer_overlay.setTop(0);

		sprite_next_arrow = new Sprite(movie.arrow_actors[3]);
		addSprite(sprite_next_arrow);
		sprite_next_arrow.hide();

		// Runs last, once every offscreen sprite has been created and placed.
		renderOffscreenImage();
	}

	private final void initStateBigDigits() {
		// The score is saved before the ring-girl sequence starts.
		last_score = score;
		total_score_inc = score_inc;
		initStateRingGirl();
	}

	private final void initStateRingGirl() {
		try {
			eraseBackground(new int[] { 0, 0, MenuMovie.game_width,
					LAYOUT_HOST_BOTTOM });
			unloadBackground();

			sprite_ring_girl = new Scene();
			Sprite ring_girl = new Sprite(new Actor(Movie
					.createImage("ringgirl.png")));
			ring_girl.setLeft(0);
			ring_girl.setTop(0);
			sprite_ring_girl.addSprite(ring_girl);

			sprite_big_digits = new Digits(MenuMovie.game_width / 2,
					LAYOUT_HOST_BOTTOM + (MenuMovie.game_height - LAYOUT_HOST_BOTTOM)
							/ 3, 6, actor_big_digits);

			sprite_big_digits.setSpacing(LAYOUT_RINGGIRL_DIGITS_SPACING);
			sprite_big_digits.setID((short) 28);
			sprite_big_digits.observer = this;
			sprite_big_digits.setAlignment(2);
			sprite_big_digits.display(score);

			sprite_big_digits.setTop(LAYOUT_RINGGIRL_DIGITS_TOP);
			sprite_big_digits.setLeft(LAYOUT_RINGGIRL_DIGITS_LEFT);

			sprite_ring_girl.addSprite(sprite_big_digits);
			sprite_ring_girl.setBottom(LAYOUT_RINGGIRL_BOTTOM);
			// Starts just off the right edge and bounces in to centre. With a width of 240 and a
			// scene width of 200, it stops at left 20.
			sprite_ring_girl.setLeft(MenuMovie.game_width);

			Motion motion = new Bounce(sprite_ring_girl, 15);
			motion.setProperty(1,
					(MenuMovie.game_width - sprite_ring_girl.getBounds()[2]) / 2);
			motion.setProperty(10220222, 0);
			motion.setProperty(3, 0);
			motion.setProperty(4, 9);
			sprite_ring_girl.setHMotion(motion);
			sprite_ring_girl.setID((short) 25);
			sprite_ring_girl.observer = this;
			addSprite(sprite_ring_girl);

			motion = new Bounce(sprite_host, 15);
			// The host bounces out past the right edge by its own width.
			motion.setProperty(0, MenuMovie.game_width + actor_host.getBounds()[2]);
			// horizontal position hasn't been modified
			motion.setProperty(1, sprite_host.loc[0]);
			motion.setProperty(10220222, 0);
			motion.setProperty(3, GRID_SIZE / 2);
			motion.setProperty(4, 9);
			sprite_host.setHMotion(motion);
			switch (GRID_SIZE) {
			case 18:
				if (MenuMovie.game_height > 320)
					sprite_ring_girl.setTop(MenuMovie.game_height - 320);
				break;
			default:
				break;
			}
			state = 22;
		} catch (Exception ex) {
			ex.printStackTrace();
			// Any failure, such as a missing ringgirl.png, skips the animation and goes straight
			// to counting the digits.
			initStateCountBigDigits();
		}
	}

	private final void initStateCountBigDigits() {
		if (score_inc > 0) {
			renderBubble("You scored " 
			        + score_inc + " points.");
		} else {
			renderBubble("Better luck next time!");
		}
		state = 10;
		addBigDigits();
	}

	private final void addBigDigits() {
		sprite_big_digits = new Digits(MenuMovie.game_width / 2,
				LAYOUT_HOST_BOTTOM + (MenuMovie.game_height - LAYOUT_HOST_BOTTOM)
						/ 3, 7, actor_big_digits);
		sprite_big_digits.setSpacing(LAYOUT_RINGGIRL_DIGITS_SPACING);
		sprite_big_digits.setID((short) 28);
		sprite_big_digits.observer = this;
		sprite_big_digits.setAlignment(2);
		sprite_big_digits.display(score);
		addSprite(sprite_big_digits);
	}

	private final void endStateBigDigits() {
		movie.setFrameRate(22);
		sprite_big_digits.flash(1);
		hold((short) 48, (short) 7);
		sprite_big_digits.setFlag(1024, true);
		sprite_big_digits.setTimedEvent(24, (byte) 0);
	}

	private final void initStateBet() {
		renderBubble("Set the amount you want to bet.");
		// The bet starts clamped to the player's score and to 50.
		if (bet > score) bet = score;
		if (bet > 50) bet = 50;
		sprite_big_digits = new Digits(MenuMovie.game_width / 2,
				LAYOUT_HOST_BOTTOM + (MenuMovie.game_height - LAYOUT_HOST_BOTTOM)
						/ 3, 8, actor_big_digits);
		sprite_big_digits.setDisplayMode(1);
		sprite_big_digits.setAlignment(2);
		sprite_big_digits.setID((short) 6);
		sprite_big_digits.observer = this;
		// Shows 0 at first; refreshBet right after shows the clamped bet.
		sprite_big_digits.display(0);
		addSprite(sprite_big_digits);

		// add arrows
		sprite_bet_arrows = new Scene();
		sprite_bet_up_arrow = new Sprite(movie.arrow_actors[0]);
		sprite_bet_up_arrow.loc[0] = MenuMovie.game_width / 2;
		sprite_bet_up_arrow.setBottom(sprite_big_digits.getTop()
				- GRID_SIZE);
		sprite_bet_arrows.addSprite(sprite_bet_up_arrow);

		sprite_bet_down_arrow = new Sprite(movie.arrow_actors[2]);
		sprite_bet_down_arrow.loc[0] = MenuMovie.game_width / 2;
		sprite_bet_down_arrow.setTop(sprite_big_digits.getBottom()
				+ GRID_SIZE);
		sprite_bet_arrows.addSprite(sprite_bet_down_arrow);

		addSprite(sprite_bet_arrows);
		sprite_bet_arrows.flash(MenuMovie.FLASH_FREQ);
		refreshBet();
		state = 9;

		// add hotspots sprites
		scene_hotspots = new Scene();

		// Each hotspot is a 2*GRID_SIZE square centred on its arrow's location.
		DrawableRect d_up_hs = new DrawableRect(0 - GRID_SIZE, 0 - GRID_SIZE,
				GRID_SIZE * 2, GRID_SIZE * 2);
		Sprite hs_up = new Sprite(new Actor(d_up_hs));
		hs_up.loc[0] = sprite_bet_up_arrow.loc[0];
		hs_up.loc[1] = sprite_bet_up_arrow.loc[1];
		hs_up.observer = this;
		hs_up.setID((short) 46);
		scene_hotspots.addSprite(hs_up);

		DrawableRect d_dn_hs = new DrawableRect(0 - GRID_SIZE, 0 - GRID_SIZE,
				GRID_SIZE * 2, GRID_SIZE * 2);
		Sprite hs_dn = new Sprite(new Actor(d_dn_hs));
		hs_dn.loc[0] = sprite_bet_down_arrow.loc[0];
		hs_dn.loc[1] = sprite_bet_down_arrow.loc[1];
		hs_dn.observer = this;
		hs_dn.setID((short) 47);
		scene_hotspots.addSprite(hs_dn);
		addSprite(scene_hotspots);
		// The hotspots are added but hidden.
		scene_hotspots.hide();
	}

	private void endStateBet() {
		sprite_big_digits.kill();
		// scene_hotspots is null if no bet state has run yet.
		if (scene_hotspots != null) scene_hotspots.kill();
	}

	private final void refreshBet() {
		// Both arrows are shown first, so one hidden earlier returns once the bet moves off its
		// limit.
		sprite_bet_up_arrow.show();
		sprite_bet_down_arrow.show();
		// The bet is kept within 0 to 50; the matching arrow is hidden at either end.
		if (bet < 0) bet = 0;
		if (bet > 50) bet = 50;
		// hide if no more bet can be placed
		if (bet >= 50) {
			sprite_bet_up_arrow.hide();
		} else if (bet == 0) {
			sprite_bet_down_arrow.hide();
		}
		sprite_big_digits.display(bet);
	}

	private final void initStateOutOfTime() {
		renderBubble("Out of time - quickfire round over");
		// All four answer buttons are marked to explode.
		for (int i = 0; i < 4; i++)
			exploding_buttons[i] = true;
		hold((short) 48, (short) 30);
		// The tick sound stops before the alarm plays.
		MenuMovie.media_interface
				.stopSound(AUDIO_TICK);
		MenuMovie.playSound(AUDIO_ALARM, 1);
	}

	private void initStateSelectDifficulty() {
		// Reuses the question flow, so answers must already hold at least four entries.
		round = 7;
		question = "How hard do you want to play?";
		answers[0] = "easy";
		answers[1] = "average";
		answers[2] = "tough";
		answers[3] = "genius";
		initStateQuestion();
	}

}
