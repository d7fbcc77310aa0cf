package com.jalrezo.multipacks.trivia;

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
import com.jalrezo.genericarcade2.ArcadeGame;
import com.jalrezo.multipacks.generic4.MenuMovie;
import java.lang.reflect.Array;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TriviaGame extends ArcadeGame implements SpriteObserver,
		Runnable {
	
	static int AUDIO_THEME = -1, AUDIO_TING = -1, AUDIO_WIN = -1, AUDIO_CLICK = -1;

	// Darts layout:
	public static int LAYOUT_DARTS_BULL_X, LAYOUT_DARTS_BULL_Y, LAYOUT_DARTS_DBL_OUTER_RADIUS;

	// Slots footer state:
	public static int LAYOUT_SLOTS_DIGITS_TOP, LAYOUT_SLOTS_DIGITS_LEFT, LAYOUT_SLOTS_SPIN_X, LAYOUT_SLOTS_SPIN_Y,
	 LAYOUT_SLOTS_SPIN_WIDTH, LAYOUT_SLOTS_SPIN_HEIGHT, LAYOUT_SLOTS_HOLD_X, LAYOUT_SLOTS_HOLD_Y,
	  LAYOUT_SLOTS_COLLECT_X, LAYOUT_SLOTS_COLLECT_Y, LAYOUT_SLOTS_COLLECT_WIDTH, LAYOUT_SLOTS_COLLECT_HEIGHT,
	   LAYOUT_SLOTS_CLIP_X, LAYOUT_SLOTS_CLIP_Y, LAYOUT_SLOTS_CLIP_WIDTH, LAYOUT_SLOTS_CLIP_HEIGHT;
	
	static int LAYOUT_HOST_BOTTOM;
	public static int LAYOUT_SLOTS_FRUIT_MIDV;
	public static int[] LAYOUT_SLOTS_FRUIT_LEFT;
	
	// Slots fruit-scroll constants:
	static int SRC_FRUIT_X, SRC_FRUIT_Y;
	static int SRC_FRUIT_WIDTH, SRC_FRUIT_HEIGHT;
	static int SRC_SLOTS_WIDTH, SRC_SLOTS_HEIGHT;
	static int SRC_HOLD_X, SRC_HOLD_Y;
	static int SRC_HOLD_WIDTH, SRC_HOLD_HEIGHT;
	
	static final int[] COLOUR_DARTS_BACKGROUND = { 43, 19, 9 };
	public static GraphicalFont font_button;
	public static ParagraphFormat format_button;

	int width;
	
	private Sprite sprite_host;
	private int state;
	
	// Slots state:
	private Sprite[] sprite_hold;
	private Sprite sprite_slots;
	private Sprite sprite_slots_bg;
	private Sprite sprite_slots_digits;
	private Sprite[][] sprite_fruits;
	private int[] slot_v_offsets;
	private int[] slots_target_positions;
	private boolean[] slots_reels_spinning;
	private boolean[] slots_holds;
	private boolean slots_holding;
	private int n_reels_spinning;
	private int slots_spin_frames;
	private Scene scene_hotspots;
		
	// Darts state sprites:
	private Sprite sprite_darts_arrow;
	
	// Actors (for sprite construction):
	private Actor actor_dart;
	private Actor[] actor_hold;
	private Actor[] actor_fruits;
	private int score;
	private int score_inc;
	private int dart_v, dart_h;
	private Graphics graphics_offscreen;
	private int n_consecutive_holds;
	
	
	/**
	 * Sets up the slots screen, spending score_inc against score. State 19 waits for a spin, and
	 * 20 is spinning.
	 */
	private void initStateSlots() {
		eraseBackground(getBounds());
		renderBubble("Press '*' to spin. Each spin costs 10 points.");
		unloadBackground();
		movie.redraw();
		actor_fruits = new Actor[7];
		actor_hold = new Actor[3];
		sprite_hold = new Sprite[3];
		slot_v_offsets = new int[3];
		slots_reels_spinning = new boolean[3];
		slots_target_positions = new int[3];
		slots_holds = new boolean[3];
		slots_holding = false;
		setClip(1);
		// Create the "digits" sprite:
		DrawableGraphicalText txt = new DrawableGraphicalText(font_button,
		 format_button, intToString(score, 6), null);
		sprite_slots_digits = new Sprite(new Actor(txt));
		sprite_slots_digits.channel = 11;
		sprite_slots_digits.setTop(LAYOUT_SLOTS_DIGITS_TOP);
		sprite_slots_digits.setLeft(LAYOUT_SLOTS_DIGITS_LEFT);   
		addSprite(sprite_slots_digits);
		try {
			// Create background area sprite:
			DrawableRect r = new DrawableRect(LAYOUT_SLOTS_CLIP_X, LAYOUT_SLOTS_CLIP_Y, LAYOUT_SLOTS_CLIP_WIDTH, LAYOUT_SLOTS_CLIP_HEIGHT);
			r.setColor(Movie.WHITE); // Pure white
			sprite_slots_bg = new Sprite(new Actor(r));
			sprite_slots_bg.channel = 4;
			addSprite(sprite_slots_bg);
			// Create the "slots" sprite:
			Image img = Movie.createImage("slots.png");
			Actor slots_actor = new Actor(img, 0, 0, 
			 SRC_SLOTS_WIDTH, SRC_SLOTS_HEIGHT, 1);
			sprite_slots = new Sprite(slots_actor);
			sprite_slots.setID((short) 23);
			sprite_slots.observer = this;
			sprite_slots.setTop(LAYOUT_HOST_BOTTOM);   
			sprite_slots.loc[0] = width/2;
			sprite_slots.channel = 10;
			addSprite(sprite_slots);
			// Now do the fruits:
			int x = SRC_FRUIT_X;
			// The seven fruits sit side by side in slots.png from SRC_FRUIT_X, one fruit width
			// apart.
			for (int i = 0; i < 7; i++) {
				actor_fruits[i] = new Actor(img, x, SRC_FRUIT_Y, SRC_FRUIT_WIDTH, SRC_FRUIT_HEIGHT, 1);
				x += SRC_FRUIT_WIDTH;
			}
			// And the hold sprites:
			x = SRC_HOLD_X;
			for (int i = 0; i < 3; i++) {
				actor_hold[i] = new Actor(img, x, SRC_HOLD_Y,
				 SRC_HOLD_WIDTH, SRC_HOLD_HEIGHT, 1);
				x += SRC_HOLD_WIDTH;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Create the "hold text" sprites:
		int x = LAYOUT_SLOTS_HOLD_X;
		for (int i = 0; i < 3; i++) {
			sprite_hold[i] = new Sprite(actor_hold[i]);
			sprite_hold[i].setLeft(x); sprite_hold[i].setTop(LAYOUT_SLOTS_HOLD_Y);
			sprite_hold[i].channel = 11;
			sprite_hold[i].hide();
			// Hold sprites get IDs 38 to 40, spin gets 41 and collect gets 42. Observer callbacks
			// tell them apart by ID.
			sprite_hold[i].setID((short) (i + 38));
			sprite_hold[i].observer = this;
			addSprite(sprite_hold[i]);
			x += SRC_HOLD_WIDTH;
		}
		// Create the fruits map: 
		int[] dims = { 3, 7 };
		sprite_fruits = (Sprite[][])Array.newInstance(Sprite.class, dims);
		// All three reels share the same seven actors. Only the sprites are per reel.
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 7; j++) {
				sprite_fruits[i][j] = new Sprite(actor_fruits[j]);
				sprite_fruits[i][j].channel = 5;
				sprite_fruits[i][j].setLeft(LAYOUT_SLOTS_FRUIT_LEFT[i]);
				// Up to the first four are visible, the others are mapped onto them later.
				sprite_fruits[i][j].setID((byte)j);
				if (j >= 4) sprite_fruits[i][j].hide();
				addSprite(sprite_fruits[i][j]);
			}
			slot_v_offsets[i] = 0; 
		}
		// Randomise starting position for the reels:
		for (int i = 0; i < 3; i++) {
			int n = Movie.randRange(7);
			// Shunting 0 to 6 times gives each reel an independent random starting fruit.
			for (int j = 0; j < n; j++ ) shuntReel(i);
		}
		// Shunted sprites keep their old coordinates until placed again here.
		updateFruitPositions(); // So they aren't off screen.
		showFruits();
		setClip(1);
		state = 19;
		// Touch hotspots for "spin" and "collect":
		scene_hotspots = new Scene();
		DrawableRect spin_rect = new DrawableRect(LAYOUT_SLOTS_SPIN_X, LAYOUT_SLOTS_SPIN_Y,
		 LAYOUT_SLOTS_SPIN_WIDTH, LAYOUT_SLOTS_SPIN_HEIGHT);
		Sprite spin_sprite = new Sprite(new Actor(spin_rect));
		spin_sprite.observer = this;
		spin_sprite.setID((byte)41);
		scene_hotspots.addSprite(spin_sprite);
		DrawableRect collect_rect = new DrawableRect(LAYOUT_SLOTS_COLLECT_X, LAYOUT_SLOTS_COLLECT_Y,
		 LAYOUT_SLOTS_COLLECT_WIDTH, LAYOUT_SLOTS_COLLECT_HEIGHT);
		Sprite collect_sprite = new Sprite(new Actor(collect_rect));
		collect_sprite.observer = this;
		collect_sprite.setID((byte)42);
		scene_hotspots.addSprite(collect_sprite);
		addSprite(scene_hotspots);
		scene_hotspots.hide();
	}

	private final void endStateSlots() {
		if (scene_hotspots != null) scene_hotspots.kill();
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 7; j++) {
				sprite_fruits[i][j].getActor().clear();
				sprite_fruits[i][j].kill();
			}
		}
		for (int i = 0; i < 3; i++) {
			sprite_hold[i].getActor().clear();
			sprite_hold[i].kill();
		}
		sprite_slots.getActor().clear();
		sprite_slots.kill();
		sprite_slots_bg.kill();
		sprite_slots_digits.kill();
		loadBackground("bg.png");
		renderPassButtonOffscreen(); renderBombButtonOffscreen(); renderLives();
	}
	
	private final void showFruits() {
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 4 ; j++) {
				sprite_fruits[i][j].show();
			}
		}
	}
	
	private final void initStateSlotsSpinning() {
		switch(Movie.randRange(5)) {
		case 0: renderBubble("Good luck!"); break;
		case 1: renderBubble("There she goes..."); break;
		case 2: renderBubble("I'm told this is a mug's game."); break;
		case 3: renderBubble("Finger's crossed for you..."); break;
		case 4: renderBubble("It's about time this thing hit the jackpot."); break;
		}
		setClip(0);
		MenuMovie.playSound(AUDIO_TING, 1);
		movie.redraw();
		// The cost is taken before the reels turn. The display always shows score plus the running
		// session delta, in 6 digits.
		score_inc -= 10;
		setText(sprite_slots_digits.getActor(), intToString(score+score_inc, 6));
		n_reels_spinning = 3;
		slots_spin_frames = 0;
		setTargetReelPositions();
		for (int i = 0; i < 3; i++) {
			// Held reels don't turn, so n_reels_spinning counts only the free ones.
			slots_reels_spinning[i] = !slots_holds[i];
			if (slots_holds[i]) n_reels_spinning--;
			sprite_hold[i].hide(); // Remove the "hold" sprite
		}
		state = 20;
		showFruits();
		setClip(1);
		movie.redraw();
		setClip(2);
	}
	
	private final void endStateSlotsSpinning() {
		int fruit = -1, winnings = 0;
		// Only reels 0 and 1 decide a win. A match on reel 2 alone pays nothing. IDs are fruit
		// indices, and 0 pays most.
		if (sprite_fruits[0][1].getID() == sprite_fruits[1][1].getID()) {
			fruit = sprite_fruits[0][1].getID();
		}
		if (fruit >= 0) { 
			// Fruit 0 on two reels pays (6-0)*5+10 = 40, and a third adds 6*10+10 = 70, for 110 in
			// all. Fruit 6 pays 10 for two and 20 for three.
			winnings = (6 - fruit) * 5 + 10;
			if (sprite_fruits[2][1].getID() == fruit) winnings += (6 - fruit) * 10 + 10;
		}
		setClip(0);
		if (winnings > 0) {
			renderBubble("You scored " + winnings);
		} else {
			switch(Movie.randRange(6)) {
			case 0: renderBubble("Bad luck!"); break;
			case 1: renderBubble("Maybe the landlord's rigged it?"); break;
			case 2: renderBubble("No I can't lend you a fiver."); break;
			case 3: renderBubble("Better luck next time."); break;
			case 4: renderBubble("Shall I contact gambler's anonymous for you?"); break;
			case 5: renderBubble("Bit of a bummer that."); break;
			}
		}
		score_inc += winnings;
		movie.redraw();
		setClip(2);
		setClip(1);
		setText(sprite_slots_digits.getActor(), intToString(score+score_inc, 6));
		state = 19;
		// Holds are offered 1 in 3 times after a loss and 1 in 6 after a win. The hold flags are
		// cleared in both branches, so no reel stays held into a later spin unless toggled again.
		if ((winnings == 0 && Movie.randRange(3) == 0) ||
		 (winnings > 0 && Movie.randRange(6) == 0)) {
			slots_holding = true;
			n_consecutive_holds++;
			for (int i = 0; i < 3; i++) {
				slots_holds[i] = false;
				sprite_hold[i].show();
				sprite_hold[i].flash(1);
			}
		} else {
			for (int i = 0; i < 3; i++) {
				slots_holds[i] = false;
			}
			slots_holding = false;
			n_consecutive_holds = 0;
		}
		// Each spin costs 10, so below 10 the game ends the session instead of arming the next
		// spin.
		if (score+score_inc < 10) {
			setClip(3);
			renderBubble("Not enough points to spin again!");
			hold((short)48, (short)20);
			movie.redraw();
			MenuMovie.playSound(AUDIO_TING, 1);
		} else {
			sprite_slots.setTimedEvent(48, (byte)1);
			movie.redraw();
			if (winnings > 0) MenuMovie.playSound(AUDIO_WIN, 1);
			else MenuMovie.playSound(AUDIO_TING, 1);
		}
	}

	private final void toggleHold(int i) {
		MenuMovie.playSound(AUDIO_CLICK, 1);
		if (!slots_holds[i]) {
			slots_holds[i] = true;
			sprite_hold[i].flash(0);
		} else {
			slots_holds[i] = false;
			sprite_hold[i].flash(1);
		}
	}
	
	private final void initStateSlotsOver() {
		for (int i = 0; i < 3; i++) { // Tidy up
			sprite_hold[i].hide();
		}
		// score_inc is the net result of the whole slots session, win or loss.
		if (score_inc >= 0) renderBubble("You won " + score_inc + " points.");
		else renderBubble("You lost " + Math.abs(score_inc) + " points.");
		setClip(3);
		hold((short)48, (short)18);
		MenuMovie.playSound(AUDIO_THEME, 0);
	}	

	private final void setClip(int clip_type) {
	}
	
	private final void setTargetReelPositions() {
		int chance_of_random_hand = 4;
		// After three or more hold rounds in a row with any reel held, a pair among the previous
		// targets is completed to a full line. This copies over the third target even if that reel
		// is held.
		if (n_consecutive_holds >= 3 &&
		 (slots_holds[0] || slots_holds[1] || slots_holds[2])) {
			if (slots_target_positions[0] == slots_target_positions[1]) {
				slots_target_positions[2] = slots_target_positions[1];
				return;
			} else if (slots_target_positions[1] == slots_target_positions[2]) {
				slots_target_positions[0] = slots_target_positions[1];
				return;
			} else if (slots_target_positions[0] == slots_target_positions[2]) {
				slots_target_positions[1] = slots_target_positions[0];
				return;
			}
		}
		// If things are going well, up the level of random play:
		if (score_inc >= 1000) chance_of_random_hand = 7;
		else if (score_inc >= 500) chance_of_random_hand = 6;
		else if (score_inc >= 100) chance_of_random_hand = 5;
		// A winning hand is forced once in chance_of_random_hand spins. That is 1 in 4 at the
		// start and falls to 1 in 7 once score_inc reaches 1000, so winning more makes wins rarer.
		if (MenuMovie.randRange(chance_of_random_hand) > 0) {
			// Random place the reels, if not held
			for (int i = 0; i < 3; i++) {
				if (!slots_holds[i]) slots_target_positions[i] = Movie.randRange(7);
			}
		} else {
			// Award a winning hand; higher-paying fruits are rarer:
			int rand = Movie.randRange(112);
			int fruit;
			if (rand <= 4) fruit = 0;
			else if (rand <= 12) fruit = 1;
			else if (rand <= 24) fruit = 2;
			else if (rand <= 40) fruit = 3;
			else if (rand <= 60) fruit = 4;
			else if (rand <= 84) fruit = 5;
			else fruit = 6;
			// Ensure first two reels have the same number:
			if (!slots_holds[0]) slots_target_positions[0] = fruit;
			if (!slots_holds[1]) slots_target_positions[1] = fruit;
			// Ensure last reel mostly has the same number:
			int chance_of_full_hand = 3;
			if (score_inc >= 500) chance_of_full_hand = 5;
			else if (score_inc >= 250) chance_of_full_hand = 4;
			// A third matching reel comes 1 time in 3, falling to 1 in 5 once score_inc is 500 or
			// more. Otherwise reel 2 is random and may still match by chance.
			if (Movie.randRange(chance_of_full_hand) == 0) {
				if (!slots_holds[2]) slots_target_positions[2] = fruit; // full-house
			} else {
				if (!slots_holds[2]) slots_target_positions[2] = Movie.randRange(7);
			}
		}
	}
	
	/**
	 * Treats each reel's seven slots as a ring and rotates it by one. The old slot 0 goes hidden
	 * to slot 6, and the sprite arriving at slot 3 is shown, so only slots 0 to 3 are ever
	 * visible. Sprite IDs travel with their sprites, so after shunts slot j no longer holds fruit
	 * j.
	 */
	private final void shuntReel(int reel) {
		// The map indices are effectively a ring, not a plain vector.
		// This method shunts the ring by one position:
		Sprite temp = sprite_fruits[reel][0];	
		temp.hide();
		for (int i = 0; i < 6; i++) {
			sprite_fruits[reel][i] = sprite_fruits[reel][i+1];
		}
		sprite_fruits[reel][6] = temp;
		sprite_fruits[reel][3].show();
	}
	
	private final void updateFruitPositions() {
		for (int i = 0; i < 3; i++) {
			// Slot 0 starts one fruit height above LAYOUT_SLOTS_FRUIT_MIDV, so slot 1 sits on the
			// mid line. That is the row endStateSlotsSpinning reads. slot_v_offsets shifts the
			// whole column.
			int v = LAYOUT_SLOTS_FRUIT_MIDV - SRC_FRUIT_HEIGHT;
			for (int j = 0; j < 4; j++) {
				sprite_fruits[i][j].loc[1] = slot_v_offsets[i] + v;
				v += SRC_FRUIT_HEIGHT;
			}
		}
	}
		
	private void initStateDarts() {
		unloadBackground();
		try {
			graphics_offscreen.setColor(COLOUR_DARTS_BACKGROUND[0], COLOUR_DARTS_BACKGROUND[1], COLOUR_DARTS_BACKGROUND[2]);
			graphics_offscreen.fillRect(0, 0, MenuMovie.game_width, MenuMovie.game_height);
			Image img = Movie.createImage("darts.png");
			// The board image is drawn right-aligned at the top over the filled background.
			graphics_offscreen.drawImage(img, MenuMovie.game_width - img.getWidth(), 0, Graphics.TOP | Graphics.LEFT);
		} catch (Exception e) { }
		sprite_host.hide();
		initStateDartsHorizontal();
	}
	
	private void endStateDarts() {
		loadBackground("bg.png");
		sprite_host.show();
	}

	private void initStateDartsHorizontal() {
		state = 15;
		sprite_darts_arrow = new Sprite(movie.arrow_actors[0]);
		// The arrow sits just below the double ring and sweeps across the full board width, from
		// bull X minus to plus the outer radius.
		sprite_darts_arrow.setTop(LAYOUT_DARTS_BULL_Y + LAYOUT_DARTS_DBL_OUTER_RADIUS);
		sprite_darts_arrow.loc[0] = LAYOUT_DARTS_BULL_X;
		Motion motion = new Bounce(sprite_darts_arrow, 15);
		motion.setProperty(1,
		 LAYOUT_DARTS_BULL_X - LAYOUT_DARTS_DBL_OUTER_RADIUS);
		motion.setProperty(0,
		 LAYOUT_DARTS_BULL_X + LAYOUT_DARTS_DBL_OUTER_RADIUS);
		motion.setProperty(3, 5);
		sprite_darts_arrow.setHMotion(motion);
		addSprite(sprite_darts_arrow);
	}

	private void initStateDartsVertical() {
		state = 16;
		sprite_darts_arrow = new Sprite(movie.arrow_actors[3]);
		// The arrow's right edge sits at the board's left edge, and it sweeps the board's vertical
		// span around the bull.
		sprite_darts_arrow.setRight(LAYOUT_DARTS_BULL_X - LAYOUT_DARTS_DBL_OUTER_RADIUS);
		sprite_darts_arrow.loc[1] = LAYOUT_DARTS_BULL_Y;
		Motion motion = new Bounce(sprite_darts_arrow, 16);
		motion.setProperty(1,
		 LAYOUT_DARTS_BULL_Y - LAYOUT_DARTS_DBL_OUTER_RADIUS);
		motion.setProperty(0,
		 LAYOUT_DARTS_BULL_Y + LAYOUT_DARTS_DBL_OUTER_RADIUS);
		motion.setProperty(3, 5);
		sprite_darts_arrow.setHMotion(motion);
		addSprite(sprite_darts_arrow);
	}
	
	private void initStateDartsThrow() {
		state = 17;
		sprite_darts_arrow = new Sprite(actor_dart);
		sprite_darts_arrow.loc[0] = dart_h;
		// The dart starts just below the visible area and is driven upward. Its stop point is
		// offset by the actor bounds so the tip lands at dart_v.
		sprite_darts_arrow.setTop(MenuMovie.game_height);
		sprite_darts_arrow.observer = this;
		sprite_darts_arrow.setID((short)16);
		Motion motion = new Bounce(sprite_darts_arrow, 16);
		motion.setProperty(1, dart_v - actor_dart.getBounds()[1]);
		motion.setProperty(10220222, 0);
		motion.setProperty(4, 9);
		motion.setProperty(3, -10);
		sprite_darts_arrow.setVMotion(motion);
		addSprite(sprite_darts_arrow);
	}

}
