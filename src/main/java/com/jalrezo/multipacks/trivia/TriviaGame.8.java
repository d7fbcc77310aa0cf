package com.jalrezo.multipacks.trivia;

import com.zenvevo.meat.Actor;
import com.zenvevo.meat.Drawable;
import com.zenvevo.meat.Movie;
import com.zenvevo.meat.Scene;
import com.zenvevo.meat.Sprite;
import com.zenvevo.meat.SpriteObserver;
import com.zenvevo.meat.gameutil.Digits;
import com.jalrezo.genericarcade2.ArcadeGame;
import com.jalrezo.multipacks.generic4.MenuMovie;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class TriviaGame extends ArcadeGame implements SpriteObserver, Runnable {
	static int LAYOUT_BUTTON_X;
	public static int SRC_BUTTON_HEIGHT;
	public static int SRC_BUTTON_WIDTH;

	// sound handles, filled in by loadSounds()
	static int AUDIO_THEME = -1;
	static int AUDIO_RIGHT = -1;
	static int AUDIO_WRONG = -1;
	static int AUDIO_LOST_LIFE = -1;
	static int AUDIO_TICK = -1;
	static int AUDIO_ALARM = -1;
	static int AUDIO_THWUMP = -1;
	static int AUDIO_TING = -1;
	static int AUDIO_WIN = -1;
	static int AUDIO_NEXT_ROUND = -1;
	static int AUDIO_CLICK = -1;
	static int AUDIO_BOMB = -1;

	// game sprite actors
	private Actor actor_background;
	private Actor actor_bomb_overlay;
	private Actor actor_lives_overlay;
	private Actor actor_offscreen;
	private Actor actor_pass_overlay;

	// question data
	private int answer;
	private int bet;
	private long bet_keydown;

	// used for control ticker text
	private String[] bubble_text;
	private int correct_answer;
	private int current_text_slice;
	public int dif_selected;
	private int last_score;
	private int n_bombs;
	private int n_correct_answers_this_round;
	private int n_lives;
	private int n_moving_buttons;
	private int n_passes;

	// controls timing game events
	private int next_state;
	private int org_shake_loc;

	// data input streams for questions
	DataInputStream[] q_data_in;
	public int quickfire_frames;
	public int round;
	public int round_index;
	private Scene scene_confirm;
	private int score;

	// the amount earned for questions during this round
	private int score_inc;

	// sprites for questioning
	private Sprite sprite_baton;
	private Scene sprite_bet_arrows;
	private Digits sprite_big_digits;
	private Sprite sprite_bomb_button;
	private Sprite sprite_host;
	private Sprite sprite_lives_button;
	private Sprite sprite_pass_button;
	private Scene sprite_ring_girl;
	private Scene sprite_slots_confirmation;
	private Sprite[] sprites_buttons;
	private int state;

	// normal clock
	private int timer;
	private int score_next_extra_life;
	private int score_next_extra_bomb;
	private int score_next_extra_pass;
	private boolean[] exploding_buttons;

	// how many questions per round?
	public int n_questions_per_round;
	public int n_questions;
	public int n_standard_rounds;
	public int dif_easy_freq;
	public int dif_medium_freq;
	int[] scratch_rect;

	private final void endQuestion() {
		renderBombButtonOffscreen();
		renderPassButtonOffscreen();
		switch (round) {
		case 1:
			n_questions++;
			if (n_correct_answers_this_round==n_questions_per_round) {
				n_correct_answers_this_round = 0;
				n_questions = 0;
				endRound();
				break;
			}
			initStateQuestionIntro();
			break;
		case 2:
			// quickfire: each right answer in time shortens the next question
			if (answer==correct_answer && timer>0) {
				quickfire_frames -= 10;
				// The time allowed falls by 10 frames per right answer and never goes below 20.
				// For example, 50, 40, 30, 20, 20.
				if (quickfire_frames<=20)
					quickfire_frames = 20;
				initStateQuestion();
				break;
			}
			endRound();
			break;
		case 3:
		case 4:
		case 5:
			endRound();
			break;
		case 6:
			if (movie.registerScore(score))
				renderBubble("New high score...");
			else
				renderBubble("Final score...");
			addBigDigits();
			// The second argument of hold is the ID that later arrives in spriteDied. Here 14
			// leads to the ranking screen.
			hold((short)0, (short)14);
			break;
		case 7:
			initRound();
			break;
		default:
			break;
		}
	}

	// erase random squares of the exploding buttons
	private final void updateExplodingButtonsDissolve() {
		// The dissolve squares are half a grid cell. With a 16 pixel grid and a 64 pixel wide
		// button, that gives 8 columns of 8 pixel squares. Each call erases 10 squares per
		// exploding button.
		int SQ = GRID_SIZE/2;
		int x_range = SRC_BUTTON_WIDTH/SQ;
		int y_range = SRC_BUTTON_HEIGHT/SQ;
		scratch_rect[2] = SQ;
		scratch_rect[3] = SQ;
		for (int i=0; i<exploding_buttons.length; i++) {
			if (exploding_buttons[i]) {
				int x = sprites_buttons[i].getLeft();
				int y = sprites_buttons[i].getTop();
				for (int j=0; j<10; j++) {
					scratch_rect[0] = Movie.randRange(x_range)*SQ+x;
					scratch_rect[1] = Movie.randRange(y_range)*SQ+y;
					eraseBackground(scratch_rect);
				}
			}
		}
	}

	@Override
	public void spriteDied(Sprite sprite) {
		// don't handle kill events on the new game prompt or after the game has been freed
		if (state==26 || state==27) return;

		switch (sprite.getID()) {
		case 1:
			initStateQuestion();
			return;
		case 2:
		case 3:
		case 30:
			break;
		case 6:
			endStateBet();
			initStateQuestion();
			return;
		case 7:
			state = 24;
			sprite_big_digits.flash(0);
			try {
				if (sprite_ring_girl!=null) {
					sprite_ring_girl.getHMotion().setProperty(1, 0-sprite_ring_girl.getBounds()[2]-GRID_SIZE);
					sprite_ring_girl.getHMotion().setProperty(3, 0-GRID_SIZE);
				}
			} catch (Exception e) {
			}
			return;
		case 8:
			revealAnswers();
			return;
		case 11:
			movie.playSound(AUDIO_TICK, 0);
			initStateQuestion();
			return;
		case 12:
		case 13:
			renderLives();
			// Lost-life sprites are relabelled as 2 and fall through. The check further down then
			// marks the chosen answer's button to explode, so answer must already hold an index
			// from 0 to 3.
			sprite.setID((short)2);
			break;
		case 14:
			initStateRanking();
			hold((short)96, (short)35);
			return;
		case 19:
			initStateQuestionIntro();
			return;
		case 22:
			endRound();
			return;
		case 27:
			movie.resetGame();
			return;
		case 31:
			initStateBigDigits();
			return;
		case 33:
			sprite_host.show();
			sprite_host.getHMotion().setProperty(3, 0-GRID_SIZE/2);
			state = 21;
			renderBombButtonOffscreen();
			renderPassButtonOffscreen();
			renderLives();
			return;
		case 34:
			sprite_big_digits.kill();
			endQuestion();
			return;
		case 35:
			renderBubble("See you again soon...");
			hold((short)96, (short)27);
			return;
		default:
			return;
		}

		// explode and remove the buttons
		if (score_inc > 0 && round==1) {
			next_state = 10;
		} else if (round==2 && (answer != correct_answer || timer==0)) {
			movie.playSound(AUDIO_THEME, 0);
			next_state = 10;
		} else if (round==3) {
			movie.playSound(AUDIO_THEME, 0);
			next_state = 10;
		} else if (n_lives<0) {
			n_lives=0;
			next_state = 10;
			round = 6;
		} else
			next_state = 1;
		if (sprite.getID()==2) {
			for (int i=0; i<4; i++) {
				exploding_buttons[i] = false;
			}
			exploding_buttons[answer] = true;
		}
		initStateRemoveButtons();
	}

	@Override
	public void soundOn() {
		resumeSound();
	}

	private final void resumeSound() {
		// Rounds 2, 4 and 5 never restart the theme when sound resumes.
		switch (round) {
		case 2:
		case 4:
		case 5:
			break;
		default:
			movie.playSound(AUDIO_THEME, 0);
			break;
		}
	}

	@Override
	public void spriteChangedActor(Sprite sprite, Actor actor) {
	}

	public Sprite createSprite(String name) {
		return null;
	}

	@Override
	public void addToWorld(Sprite sprite, Object world) {
	}

	@Override
	public boolean update(Sprite sprite) {
		return true;
	}

	@Override
	public boolean doCollisionDetection(Sprite sprite) {
		return true;
	}

	@Override
	public boolean motionEvent(Sprite sprite, int direction, int ID) {
		if (sprite.getID() >= 256) {
			if (ID==9) {
				switch (state) {
				case 1:
					// a button has arrived
					sprite.loc[0] = LAYOUT_BUTTON_X;
					n_moving_buttons--;
					// Answer buttons carry IDs 256 to 259, and clearing bit 0x100 gives the slot
					// index 0 to 3. For example, 258 ^ 0x100 = 2.
					renderButtonOffscreen(sprite.getID() ^ 0x100);

					// after the last button has arrived, accept answers
					if (n_moving_buttons==0) {
						state = 7;
						if (round==3)
							movie.playSound(AUDIO_THWUMP, 1);
					}
					break;

				case 11:
					// Dropping the observer means the removed button sends no more events, so the
					// count below is reduced once per button.
					sprite.observer=null;
					sprite.hide();

					n_moving_buttons--;
					if (n_moving_buttons==0) {
						switch (next_state) {
						case 1:
							actor_pass_overlay.setFrame(0);
							actor_pass_overlay.freeze();
							renderPassButtonOffscreen();
							endQuestion();
							return false;
						case 10:
							initStateBigDigits();
							return false;
						default:
							break;
						}
					}
					break;

				default:
					break;
				}
			}
		} else {
			switch (sprite.getID()) {
			case 16:
				return false;
			case 24:
				if (state==22) {
					sprite_host.hide();
					sprite_ring_girl.getHMotion().setProperty(3, 0-GRID_SIZE);
					state = 23;
				} else {
					// move the girl to the final screen position
					sprite.loc[0] = sprite.getHMotion().getProperty(1);
					sprite_big_digits.kill();
					endQuestion();
				}
				return true;
			case 25:
				if (state==24) {
					sprite_ring_girl.kill();
					sprite_ring_girl.getActor().clear();
					// The ring girl's frames are cleared and collected before the background image
					// is reloaded.
					System.gc();
					loadBackground("bg.png");
					renderBombButtonOffscreen();
					renderPassButtonOffscreen();
					renderLives();
					// When no extra was awarded, the host comes back straight away. Otherwise hold
					// ID 33 shows the host after the award has been displayed.
					if (!extras()) {
						sprite_host.show();
						sprite_host.getHMotion().setProperty(3, 0-GRID_SIZE/2);
						state = 21;
					} else
						hold((short)48, (short)33);
					return false;
				}
				state = 10;
				return true;
			default:
				break;
			}
		}
		return true;
	}

	public final boolean extras() {
		boolean extras = false;
		// An award is due only when this update takes the score from below a threshold to at or
		// above it. Each kind is granted at most once per call. If the score jumps from 240 to 760
		// with the bomb threshold at 250, one bomb is granted and the threshold moves only to 500.
		if (last_score < score_next_extra_bomb && score >= score_next_extra_bomb) {
			n_bombs++;
			eraseBackground(sprite_bomb_button.getBounds());
			sprite_bomb_button.show();
			actor_bomb_overlay.thaw();
			score_next_extra_bomb += 250;
			extras = true;
		}

		if (last_score < score_next_extra_pass && score >= score_next_extra_pass) {
			n_passes++;
			eraseBackground(sprite_pass_button.getBounds());
			sprite_pass_button.show();
			actor_pass_overlay.thaw();
			score_next_extra_pass += 500;
			extras = true;
		}

		if (last_score < score_next_extra_life && score >= score_next_extra_life) {
			n_lives++;
			eraseBackground(sprite_lives_button.getBounds());
			sprite_lives_button.show();
			actor_lives_overlay.thaw();
			score_next_extra_life += 1000;
			extras = true;
		}

		return extras;
	}

	@Override
	public void timerEvent(Sprite sprite, int id) {
		switch (sprite.getID()) {
		case 4:
		case 5:
			sprite.loc[0] = org_shake_loc;
			sprite.setHMotion(null);
			// When the bomb or pass shake ends, the button goes back to its saved x position and
			// both overlays reset to frame 0. Input then resumes in question mode.
			actor_bomb_overlay.setFrame(0);
			actor_pass_overlay.setFrame(0);
			actor_bomb_overlay.freeze();
			actor_pass_overlay.freeze();
			renderBombButtonOffscreen();
			renderPassButtonOffscreen();
			// back to question mode
			state = 7;
			break;
		case 23:
			if (state==19) {
				setClip(0);
				renderBubble("Press '#' when you're done to collect your winnings.");
				movie.redraw();
				showFruits();
				setClip(1);
			}
			break;
		case 28:
			sprite.flash(0);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean pointerEvent(int type, int x, int y) {
		if (super.pointerEvent(type, x, y))
			return true;
		else if (state==4 && type==408033) {
			keyDown(8);
			return true;
		}
		return false;
	}

	@Override
	public boolean pointerEvent(Sprite sprite, int type, int x, int y) {
		if (super.pointerEvent(sprite, type, x, y)) {
			return true;
		}
		else if (type!=408033) return false;

		switch (sprite.getID()) {
		case 4:
			keyPressed(42);
			break;
		case 5:
			keyPressed(35);
			break;
		case 6:
			// fake a SELECT for the bet prompt
			keyDown(8);
			break;
		case 36:
			sprite_slots_confirmation.kill();
			initStateSlots();
			break;
		case 37:
			sprite_slots_confirmation.kill();
			endRound();
			break;
		case 38:
			keyPressed(49);
			break;
		case 39:
			keyPressed(50);
			break;
		case 40:
			keyPressed(51);
			break;
		case 41:
			keyPressed(42);
			break;
		case 42:
			keyPressed(35);
			break;
		case 43:
			keyPressed(8);
			break;
		case 44:
			scene_confirm.kill();
			startNewGame();
			return true;
		case 45:
			scene_confirm.kill();
			try {
				resumeGame();
			} catch (Exception exception) {
				startNewGame();
			}
			return true;
		case 46:
			changeBetAmount(5);
			break;
		case 47:
			changeBetAmount(-5);
			break;

		case 256:
		case 257:
		case 258:
		case 259:
			int n = sprite.getID()-256;

			if (state==7) {
				switch (n) {
				// Touching an answer button during the question feeds the same key codes as keys
				// '1' to '4'. Touches in any other state are dropped.
				case 0: keyPressed(49); break;
				case 1: keyPressed(50); break;
				case 2: keyPressed(51); break;
				case 3: keyPressed(52); break;
				default: break;
				}
			}
			break;

		default:
			break;
		}
		return true;
	}

	@Override
	public void keyPressed(int keyCode) {
		int action = movie.getGameAction(keyCode);

		switch (state) {
		case 1:
			switch (action) {
			case 5:
			case 8:
				renderNextTextSlice();
				break;
			default:
				break;
			}
			break;

		case 4:
			if (sprite_baton.getID()==8) {
				switch (action) {
				case 5:
				case 8:
					renderNextTextSlice();
					break;
				default:
					break;
				}
				break;
			}
			sprite_baton.kill();
			break;

		case 7:
			switch(keyCode) {
			// Pass ('#') is honoured only in round 1. Bomb ('*') works in any round.
			case 35:
				if (round==1) {
					initStatePass();
				}
				break;
			case 42:
				initStateBomb();
				break;
			case 49:
				initStateAnswer(0);
				break;
			case 50:
				initStateAnswer(1);
				break;
			case 51:
				initStateAnswer(2);
				break;
			case 52:
				initStateAnswer(3);
				break;
			default:
				switch (action) {
				case 5:
				case 8:
					renderNextTextSlice();
					break;
				default:
					break;
				}
				break;
			}
			break;

		case 9:
			switch (action) {
			case 1:
				// The bet moves in steps of 5 and stops rising at 50 or once it reaches the score.
				// Starting from 0, its values are 0, 5, ... 50.
				if (bet<score && bet<50) {
					bet_keydown = System.currentTimeMillis();
					changeBetAmount(5);
					movie.playSound(AUDIO_CLICK, 1);
				}
				break;
			case 6:
				if (bet>0) {
					bet_keydown = System.currentTimeMillis();
					changeBetAmount(-5);
					movie.playSound(AUDIO_CLICK, 1);
				}
				break;
			case 8:
				if (bet>0) {
					renderBubble("You've bet "+bet+" points.");
					sprite_big_digits.flash(1);
					// Hold ID 6 reaches spriteDied, which closes the bet and starts the question.
					hold((short)36, (short)6);
					sprite_bet_arrows.kill();
					movie.playSound(AUDIO_ALARM, 1);
				} else {
					renderBubble("Chicken!");
					sprite_big_digits.flash(1);
					sprite_big_digits.setFlag(1024, true);
					// For a zero bet the digits decay without an observer, so their death does not
					// reach spriteDied. Hold ID 22 then ends the round instead of asking a
					// question.
					sprite_big_digits.observer=null;
					sprite_big_digits.decay((short)36);
					hold((short)36, (short)22);
					sprite_bet_arrows.kill();
				}
				break;
			default:
				break;
			}
			break;

		case 26:
			switch (action) {
			case 15:
			case 42:
				movie.stop();
				break;
			case 17:
			case 35:
				sprite_slots_confirmation.kill();
				newGame();
				setFlag(1024, true);
				break;
			default:
				break;
			}
			break;

		case 28:
			switch (action) {
			case 15:
			case 42:
				scene_confirm.kill();
				try {
					resumeGame();
				} catch (Exception exception) {
					startNewGame();
				}
				break;
			case 17:
			case 35:
				scene_confirm.kill();
				startNewGame();
				break;
			default:
				break;
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void keyReleased(int keyCode) {
	}

	private final void renderNextTextSlice() {
		// Text slices cycle, and the last one wraps back to the first.
		current_text_slice++;
		if (current_text_slice>=bubble_text.length)
			current_text_slice=0;
		renderSlice(current_text_slice);
	}

	@Override
	public void resumeGame() throws Exception {
		DataInputStream in = movie.openRMSInput();

		// The reads must match saveGame field for field: thirteen ints in the same order. An
		// added, dropped or reordered field shifts every later value. A save that is too short
		// throws here, and both callers then start a new game instead.
		n_bombs = in.readInt();
		n_passes = in.readInt();
		n_lives = in.readInt();
		score = in.readInt();
		bet = in.readInt();
		round_index = in.readInt();
		score_next_extra_bomb = in.readInt();
		score_next_extra_life = in.readInt();
		score_next_extra_pass = in.readInt();
		dif_selected = in.readInt();
		n_standard_rounds = in.readInt();
		dif_easy_freq = in.readInt();
		dif_medium_freq = in.readInt();

		in.close();
		movie.playSound(AUDIO_THEME, 0);

		// prepare game state
		initGame();

		try {
			loadQuestions((short)25);
		} catch (IOException iox) {
			iox.printStackTrace();
		}
		killLoadingThread();

		setScores();

		renderBombButtonOffscreen();
		renderPassButtonOffscreen();
		renderLives();

		initRound();
	}

	@Override
	public void saveGame() throws Exception {
		ByteArrayOutputStream bytes_out = new ByteArrayOutputStream();
		DataOutputStream data_out = new DataOutputStream(bytes_out);
		// This write order is the save format that resumeGame reads back. Change both methods
		// together.
		data_out.writeInt(n_bombs);
		data_out.writeInt(n_passes);
		data_out.writeInt(n_lives);
		data_out.writeInt(score);
		data_out.writeInt(bet);
		data_out.writeInt(round_index);
		data_out.writeInt(score_next_extra_bomb);
		data_out.writeInt(score_next_extra_life);
		data_out.writeInt(score_next_extra_pass);
		data_out.writeInt(dif_selected);
		data_out.writeInt(n_standard_rounds);
		data_out.writeInt(dif_easy_freq);
		data_out.writeInt(dif_medium_freq);
		data_out.close();
		movie.saveGame(bytes_out.toByteArray());
	}

	@Override
	public void freeMemory() {
		try {
			for (int i=0; i<3; i++)
				q_data_in[i].close();
		} catch (Exception ex) {
		}
		actor_background.clear();
		actor_offscreen.clear();
		System.gc();

		state = 27;
	}

	@Override
	public void redrawHUD() {
	}

	@Override
	public void pause(boolean is_paused) {
		super.pause(is_paused);

		if (is_paused) {
			movie.media_interface.silence();
		} else if (state==26) {
			// On the new-game prompt, unpausing only restores the clip and does not restart the
			// theme.
			setClip(3);
		} else {
			// resume
			resumeSound();
		}
	}

	@Override
	public void loadSounds() {
		AUDIO_THEME = movie.loadSound("theme");
		AUDIO_RIGHT = movie.loadSound("j_ju");
		AUDIO_WRONG = movie.loadSound("foul");
		AUDIO_LOST_LIFE = movie.loadSound("foul");
		AUDIO_TICK = movie.loadSound("s_tic2");
		AUDIO_ALARM = movie.loadSound("s_ala");
		AUDIO_THWUMP = movie.loadSound("thwump");
		AUDIO_TING = movie.loadSound("ting");
		AUDIO_WIN = movie.loadSound("levelup");
		AUDIO_NEXT_ROUND = movie.loadSound("win");
		AUDIO_CLICK = movie.loadSound("click");
		AUDIO_BOMB = movie.loadSound("smartbomb");
	}

	@Override
	public Drawable getBorder() {
		int[] b = getBounds();
		return new Border(b[0],b[1],b[2],b[3]);
	}
}
