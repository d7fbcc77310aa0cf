/*
 * Runs a quiz show: the host asks four-answer questions in rounds taken in turn from
 * round_sequence, after an opening difficulty question, with slot-machine and darts stages also
 * coded. Control is a state machine on the state field. loop does the per-frame work, and
 * keyPressed and pointerEvent take input. Observer callbacks move it on: hold() parks on a
 * decaying baton whose ID spriteDied dispatches, stopped Bounce motions reach motionEvent, and
 * timed events reach timerEvent. Most drawing goes into one offscreen image that eraseBackground
 * patches. initConstants must run before initGame, and saveGame, resumeGame and validateSavedGame
 * share one thirteen-int record order.
 */
package com.jalrezo.multipacks.trivia;

import com.jalrezo.genericarcade2.ArcadeGame;
import com.jalrezo.multipacks.generic4.MenuMovie;
import com.jalrezo.multipacks.helpers.HelperInterface;
import com.zenvevo.meat.Actor;
import com.zenvevo.meat.Drawable;
import com.zenvevo.meat.DrawableGraphicalText;
import com.zenvevo.meat.DrawableRect;
import com.zenvevo.meat.DrawableSpeechBubble;
import com.zenvevo.meat.Movie;
import com.zenvevo.meat.Platform;
import com.zenvevo.meat.Scene;
import com.zenvevo.meat.Sprite;
import com.zenvevo.meat.SpriteObserver;
import com.zenvevo.meat.gameutil.Digits;
import com.zenvevo.meat.gameutil.GraphicalFont;
import com.zenvevo.meat.gameutil.ParagraphFormat;
import com.zenvevo.meat.motion.Bounce;
import com.zenvevo.meat.motion.Motion;
import constants.Constants;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Runnable is used only for the loading-message thread in run(). The SpriteObserver callbacks are
 * what turn finished holds, motions and timed events into the next game state, so most sprites
 * created here set observer to this.
 */
public class TriviaGame extends ArcadeGame implements SpriteObserver, Runnable
{
	// data input streams for questions
	DataInputStream [] q_data_in;

	
	private static final boolean BACKGROUND_MUSIC = true;
	/**
	 * Ceiling for the bet. refreshBet clamps to it, and the up arrow, the up key and the held-key
	 * repeat in loop all stop at it.
	 */
	private final static int MAX_BET = 50;

	private static final boolean HOST_OVERLAY = false;
	
	/**
	 * Values held in round and in round_sequence. judgeQuestion, endQuestion, spriteDied and
	 * resumeSound switch on them. spriteDied sets ROUND_GAME_OVER when lives run out, and
	 * initStateSelectDifficulty sets ROUND_SELECT_DIFFICULTY for the opening question.
	 */
	public static final int ROUND_STANDARD = 1;
	public static final int ROUND_QUICKFIRE = 2;
	public static final int ROUND_BET = 3;
	public static final int ROUND_DARTS = 4;
	public static final int ROUND_SLOTS = 5;
	public static final int ROUND_GAME_OVER = 6;
	public static final int ROUND_SELECT_DIFFICULTY = 7;
	
	/**
	 * These indexes also select the questions vector, q_pointers and q_count entry, and the number
	 * in the questions_<n>.dat resource name.
	 */
	private static final int DIFFICULTY_EASY = 0;
	private static final int DIFFICULTY_MEDIUM = 1;
	private static final int DIFFICULTY_HARD = 2;
	
    /**
     * Answer buttons get ID i | ID_BUTTON for i from 0 to 3, that is 256 to 259. motionEvent
     * treats any ID of 256 or more as a button, and XOR with 256 gives the index back. The smaller
     * IDs label hold batons and touchable sprites, and they route spriteDied, timerEvent and
     * pointerEvent.
     */
    public static final short ID_BUTTON = 			256;
    public static final short ID_DART = 			16;
    public static final short ID_NEXT_QUESTION = 	1;
    public static final short ID_REMOVE_ANSWER = 	2;
    public static final short ID_REMOVE_ALL = 		3;
    public static final short ID_BOMB_BUTTON = 		4;
    public static final short ID_PASS_BUTTON = 		5;
    public static final short ID_BET = 				6;
    public static final short ID_END_BIG_DIGITS =  	7;
    public static final short ID_BIG_DIGITS =  		28;
    public static final short ID_REVEAL_ANSWERS = 	8;
    public static final short ID_START_QUICKFIRE =  9;
    public static final short ID_START_BET = 		10;
    public static final short ID_START_QUICKFIRE_ROUND = 11;
    public static final short ID_LOST_LIFE  = 12;
    public static final short ID_GAME_OVER  = 13;
    public static final short ID_NEW_HIGH_SCORE = 14;
    public static final short ID_START_DARTS = 15;
    public static final short ID_DART_SCORE = ID_DART + 1;
    public static final short ID_RESET  = 27;
    public static final short ID_SLOTS  = 23;
    public static final short ID_SPIN = 	41;
    public static final short ID_HOLD = 	38;
    public static final short ID_COLLECT = 	42;
    public static final short ID_SLOTS_OVER = 	18;
    public static final short ID_INIT_SLOTS_OVER = 	20;
    public static final short ID_INIT_STANDARD_ROUND = 	19;
    public static final short ID_END_ROUND = 	22;
    public static final short ID_QUICKFIRE_ROUND_OVER =  30;
    public static final short ID_INIT_SLOTS  =  26;
    public static final short ID_HOST  =  24;
    public static final short ID_RING_GIRL  =  25;
    public static final short ID_SKIP_SLOTS  =  21;
    public static final short ID_OFFSCREEN  =  43;
    public static final short ID_INIT_BIG_DIGITS  =  31;
    public static final short ID_INIT_DARTS  =  32;
    public static final short ID_ENTER_HOST  =  33;
    public static final short ID_CONTINUE_PLAY  =  34;
    public static final short ID_BYE_BYE = 35;
    public static final short ID_SLOTS_CONFIRM_YES  =  36;
    public static final short ID_SLOTS_CONFIRM_NO  =  37;
    public static final short ID_START_NEW = 44;
    public static final short ID_USE_SAVED = 45;
    public static final short ID_BET_UP = 46;
    public static final short ID_BET_DOWN = 47;
    
    /**
     * Values of state. loop, keyPressed and motionEvent switch on them, and spriteDied ignores
     * every death while state is STATE_QUIT_CONFIRMATION or STATE_QUIT. updateExplodingButtons
     * briefly sets state to 0, which matches none of them, before choosing the next one.
     */
    public static final short STATE_REVEAL_QUESTION = 1;
    public static final short STATE_EXPLODING_BUTTONS = 2;
    public static final short STATE_JUDGE_QUESTION = 3;
    public static final short STATE_BATON = 4;
    public static final short STATE_REVEAL_BUTTONS = 6;
    public static final short STATE_QUESTION = 7;
    public static final short STATE_SHAKE = 8;
    public static final short STATE_BET = 9;
    public static final short STATE_BIG_DIGITS = 10;
    public static final short STATE_REMOVE_BUTTONS = 11;
    public static final short STATE_GAME_OVER  = 12;
    public static final short STATE_DARTS_HORIZONTAL  = 15;
    public static final short STATE_DARTS_VERTICAL  = 16;
    public static final short STATE_DARTS_SCORE  = 18;
    public static final short STATE_DARTS_THROW  = 17;
    public static final short STATE_SLOTS = 19;
    public static final short STATE_SLOTS_SPIN = 20;
    public static final short STATE_ENTER_HOST = 21;
    public static final short STATE_EXIT_HOST = 22;
    public static final short STATE_ENTER_RING_GIRL = 23;
    public static final short STATE_EXIT_RING_GIRL = 24;
    public static final short STATE_SLOTS_CONFIRMATION = 25;
    public static final short STATE_QUIT_CONFIRMATION = 26;
    public static final short STATE_QUIT = 27;
    public static final short STATE_ERASE_GAME_CONFIRMATION = 28;
    
    public static final byte EVENT_SLOTS_MESSAGE = 1;
    
    /**
     * Shared statics set by initGame. font_button is the same object as font_speech, so both text
     * styles use one font.
     */
    public static GraphicalFont font_button;
    public static GraphicalFont font_speech;
    public static ParagraphFormat format_button;
    public static ParagraphFormat format_menu;
    public static ParagraphFormat format_speech;
    
    /**
     * Each stays -1 until loadSounds stores the handle returned by movie.loadSound, so loadSounds
     * must run before any playSound call here has a real sound to play.
     */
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
    
    /**
     * Current state: one of the STATE_ values, or 0 between the end of an explode animation and
     * the choice of what follows. next_state holds what updateExplodingButtons or the final button
     * stop in motionEvent moves to: STATE_QUESTION, STATE_JUDGE_QUESTION, STATE_REVEAL_QUESTION or
     * STATE_BIG_DIGITS. timer is the quickfire countdown in frames. It is loaded from
     * quickfire_frames, drops once per loop call in STATE_QUESTION, and is 0 in the other rounds,
     * so no countdown runs there.
     */
    private int state;
	// controls timing game events
    private int next_state;
	// normal clock
    private int timer;
    private DrawableSpeechBubble d_bubble;
    /**
     * Award thresholds used by extras(). Each next threshold advances by the same step after an
     * award, so bombs come at 250, 500 and so on, passes at 500, 1000 and so on, and lives at
     * 1000, 2000 and so on. newGame resets them to these same numbers.
     */
    private final static int SCORE_EXTRA_LIFE = 1000;
    private final static int SCORE_EXTRA_BOMB = 250;
    private final static int SCORE_EXTRA_PASS = 500;
	/**
	 * Banked score. Round gains and losses wait in score_inc, the signed amount for the current
	 * question or stage, which is negative after a lost bet or costly slot spins. loop moves that
	 * amount into score step by step in STATE_BIG_DIGITS.
	 */
	private int score;
	/**
	 * Score before the current count began, stored by initStateBigDigits. extras() awards only
	 * thresholds lying between last_score and the new score.
	 */
	private int last_score;
	// the amount earned for questions during this round
	private int score_inc;
	/**
	 * Copy of score_inc taken when counting starts. The per-frame counting step is sized from it,
	 * so the step stays fixed while score_inc shrinks.
	 */
	private int total_score_inc;
	/**
	 * Points per correct answer, by difficulty and for quickfire. setScores adds 5, 10 or 15 to
	 * all four on top of their current values.
	 */
	private int SCORE_EASY = 10;
	private int SCORE_MEDIUM = 20;
	private int SCORE_HARD = 30;
	private int SCORE_QUICKFIRE = 10;
	private final int SCORE_SLOTS_FEE = 10;
	/**
	 * The next score at which extras() grants a life, bomb or pass. All three are saved and
	 * restored with the game.
	 */
	private int score_next_extra_life = SCORE_EXTRA_LIFE;
	private int score_next_extra_bomb = SCORE_EXTRA_BOMB;
	private int score_next_extra_pass = SCORE_EXTRA_PASS;
	
	
	
	/**
	 * n_lives may go below zero. initStateLostLife and spriteDied read a negative value as game
	 * over, and renderLives shows it as 0.
	 */
	private int n_lives;
	private int n_bombs;
	private int n_passes;
	private int n_darts;
	/**
	 * A standard round ends in endQuestion once this reaches n_questions_per_round, so wrong
	 * answers and passes lengthen the round rather than end it.
	 */
	private int n_correct_answers_this_round;
	
	
	/** current question the player is attempting to answer */
	private String question;
	/**
	 * The four answer texts. Index i is shown on button i, labelled i+1, and is chosen by number
	 * key i+1.
	 */
	private String [] answers = new String [4];
	private Actor actor_lives_digits;
	// used for control ticker text
	private String [] bubble_text;
	/**
	 * Index of the bubble_text slice on screen. renderBubble resets it to 0, and
	 * renderNextTextSlice cycles it.
	 */
	private int current_text_slice;
	/**
	 * Index into answers of the right answer, found again after each shuffle in getNextQuestion.
	 */
	private int correct_answer;
	private Sprite sprite_bubble;
	// game sprite actors
	private Actor actor_background;
	private Actor actor_buttons[];
	private Actor actor_empty_button;
	private Actor actor_empty_hud_button;
	private Actor actor_bomb_button;
	private Actor actor_pass_button;
	// Actors (for sprite construction):
	private Actor actor_dart;
	
	/**
	 * Slot-machine actors, built in initStateSlots from slots.png: seven fruit frames and three
	 * "hold" labels.
	 */
	private Actor actor_fruits [];
	private Actor actor_hold [];
	private Sprite sprite_slots;
	private Sprite sprite_slots_bg;
	/**
	 * Per reel, a ring of seven fruit sprites. Slots 0 to 3 are the visible column, and slot 1 is
	 * the row that endStateSlotsSpinning scores.
	 */
	private Sprite [][] sprite_fruits;
	// Slots state:
	private Sprite [] sprite_hold;
	private Actor actor_bet_digits;
	private Actor actor_bomb_digits;
	private Actor actor_pass_digits;
	private Actor actor_bomb_overlay;
	private Actor actor_host_overlay;
	private Actor actor_lives_overlay;
	private Actor actor_host;
	/**
	 * Per-reel vertical offset added by updateFruitPositions. initStateSlots starts each at 0.
	 */
	private int [] slot_v_offsets;
	/**
	 * Fruit index each reel should stop on, chosen by setTargetReelPositions. Values from the
	 * previous spin are kept and read by its pair-completing rule.
	 */
	private int [] slots_target_positions;
	private Actor actor_timer_digits;
	private Actor actor_time_overlay;
	
	/**
	 * Aimed point of the dart in screen pixels. getDartsScore receives it as an offset from the
	 * bull.
	 */
	private int dart_h;
	private int dart_v;
	// Darts state sprites:
	private Sprite sprite_darts_arrow;
	/**
	 * Sector values indexed by the segment number from getDartsScore. There are twenty entries,
	 * one per 18-degree slice of 360.
	 */
	private static final int [] darts_scores = new int [] {11, 14, 9, 12, 5, 20, 1, 18, 4, 13, 6, 10, 15, 2, 17, 3, 19, 7, 16, 8};
	/**
	 * RGB fill used for the whole screen behind the darts board in initStateDarts.
	 */
	static final int [] COLOUR_DARTS_BACKGROUND = new int [] {43, 19, 9};
	
	/**
	 * All LAYOUT_ and SRC_ statics are assigned in initConstants according to GRID_SIZE. They are
	 * zero until it runs.
	 */
	public static int LAYOUT_DARTS_BULL_INNER_RADIUS;
	
	static int LAYOUT_BUBBLE_WIDTH ;
	static int LAYOUT_BUBBLE_HEIGHT ;
	static int LAYOUT_MAX_BUBBLE_HEIGHT;
	static int LAYOUT_BUBBLE_LEFT;
	static int LAYOUT_BUBBLE_LEADING;
	static int LAYOUT_BUBBLE_TOP;
	static int LAYOUT_BUBBLE_MARGIN;
	static int LAYOUT_HUD_MARGIN_LEFT;
	static int LAYOUT_REVEAL_ANSWER_SPEED;
	static int LAYOUT_BUTTON_BASELINE_OFFSET;
	static int LAYOUT_BUTTON_SPACING;
	static int LAYOUT_BUTTON_TOP;
	static int LAYOUT_BUTTON_TRANSITION_SPEED;
	static int LAYOUT_BUTTON_LEFT_MARGIN;
	public static int LAYOUT_DARTS_BULL_Y;
	// Darts layout:
	public static int LAYOUT_DARTS_BULL_X;
	public static int LAYOUT_DARTS_BULL_OUTER_RADIUS;
	public static int LAYOUT_DARTS_DBL_OUTER_RADIUS;
	public static int LAYOUT_DARTS_DBL_INNER_RADIUS;
	public static int LAYOUT_DARTS_TPL_OUTER_RADIUS;
	public static int LAYOUT_DARTS_TPL_INNER_RADIUS;
	static int LAYOUT_BUTTON_X;
	static int LAYOUT_HUD_BASELINE_OFFSET;
	static int LAYOUT_RINGGIRL_BOTTOM;
	static int LAYOUT_RINGGIRL_DIGITS_LEFT;
	static int LAYOUT_RINGGIRL_DIGITS_TOP;
	
	static int LAYOUT_RINGGIRL_DIGITS_SPACING;
	static int LAYOUT_HOST_LEFT;
	static int LAYOUT_HOST_BOTTOM ;
	static int LAYOUT_SHAKE_RANGE;
	static int LAYOUT_LEFT_MARGIN;
	public static int LAYOUT_HISCORE_LEFT;
	public static int LAYOUT_HISCORE_TOP;
	public static int LAYOUT_HISCORE_DIGITS_LEFT;
	public static int LAYOUT_HISCORE_DIGITS_TOP;
	
	public static int LAYOUT_SLOTS_CLIP_HEIGHT;
	public static int LAYOUT_SLOTS_CLIP_WIDTH;
	// Slots footer state:
	public static int LAYOUT_SLOTS_DIGITS_TOP;
	public static int LAYOUT_SLOTS_DIGITS_LEFT;
	public static int LAYOUT_SLOTS_FRUIT_MIDV;
	
	public static int LAYOUT_SLOTS_SPIN_HEIGHT;
	public static int LAYOUT_SLOTS_SPIN_WIDTH;
	public static int LAYOUT_SLOTS_SPIN_Y;
	public static int LAYOUT_SLOTS_SPIN_X;
	
	public static int LAYOUT_SLOTS_COLLECT_WIDTH;
	public static int LAYOUT_SLOTS_COLLECT_HEIGHT;
	public static int LAYOUT_SLOTS_COLLECT_Y;
	public static int LAYOUT_SLOTS_COLLECT_X;
	
	public static int LAYOUT_SLOTS_HOLD_Y;
	public static int LAYOUT_SLOTS_HOLD_X;
	
	public static int LAYOUT_SLOTS_CLIP_Y;
	public static int LAYOUT_SLOTS_CLIP_X;
	public static int [] LAYOUT_SLOTS_FRUIT_LEFT;
	
	static int LAYOUT_HUD_SPACING;
	
	static int LAYOUT_BOTTOM_MARGIN;
	
	// Fixed-point copies of the dartboard layout
	private static int fp_darts_bull_x;
	private static int fp_darts_bull_y;
	private static int fp_darts_bull_inner_radius;
	private static int fp_darts_bull_outer_radius;
	private static int fp_darts_dbl_inner_radius;
	private static int fp_darts_dbl_outer_radius;
	private static int fp_darts_tpl_inner_radius;
	private static int fp_darts_tpl_outer_radius;
	
	/** dimensions of a button image */
	public static int SRC_BUTTON_WIDTH;
	public static int SRC_BUTTON_HEIGHT;
	public static int SRC_HUD_BUTTON_WIDTH;
	public static int SRC_HUD_BUTTON_HEIGHT;
	static int SRC_SLOTS_WIDTH;
	static int SRC_SLOTS_HEIGHT;
	static int SRC_BUBBLETAIL_X;
	static int SRC_BUBBLETAIL_Y;
	static int SRC_BUBBLETAIL_WIDTH;
	static int SRC_BUBBLETAIL_HEIGHT;
	static int SRC_BIG_DIGITS_X;
	static int SRC_BIG_DIGITS_Y;
	static int SRC_BIG_DIGITS_WIDTH;
	static int SRC_BIG_DIGITS_HEIGHT;
	// Slots fruit-scroll constants:
	static int SRC_FRUIT_X;
	static int SRC_FRUIT_Y;
	static int SRC_FRUIT_WIDTH;
	static int SRC_FRUIT_HEIGHT;
	/** dimensions of the host image */
	static int SRC_HOST_WIDTH;
	static int SRC_HOST_HEIGHT;
	static int SRC_HOLD_X;
	static int SRC_HOLD_Y;
	static int SRC_HOLD_WIDTH;
	static int SRC_HOLD_HEIGHT;
	static int SRC_DART_X;
	static int SRC_DART_Y;
	static int SRC_DART_WIDTH;
	static int SRC_DART_HEIGHT;
	
	/**
	 * Full-screen sprite wrapping image_offscreen on channel 0. Everything drawn into
	 * graphics_offscreen appears through it, and a press on it is passed to keyPressed as code 8.
	 */
	private Actor actor_offscreen;
	private Sprite sprite_offscreen;
	/**
	 * HUD sprites that stay hidden and are only stamped into the offscreen image by
	 * renderOffscreenImage. They are shown only while a shake or award animation plays.
	 */
	private Vector sprites_offscreen;
	/**
	 * Answer buttons still in play this question. revealAnswers sets 4, a bomb subtracts 2 and a
	 * pass subtracts 4. initStateBomb requires 4, so at most one bomb per question.
	 */
	private int n_active_buttons;
	
	private Scene sprite_ring_girl;
	private Sprite sprite_host;
	private Sprite sprite_host_overlay;
	private Scene sprite_bet_arrows;
	private Sprite sprite_bet_up_arrow;
	private Sprite sprite_bet_down_arrow;
	
	private Scene sprite_slots_confirmation;
	 
	/**
	 * Channel numbers given to sprites. Buttons and fruits share 5.
	 */
	private static final int CHANNEL_OFFSCREEN = 0;
	private static final int CHANNEL_BUTTONS = 5;
	private static final int CHANNEL_FRUITS = 5;
	private static final int CHANNEL_HOLDS = 15;
	
	private static final int CHANNEL_SLOTS = 10;
	
	private Actor actor_bubbletail;
	private Actor actor_pass_overlay;
	
	private Sprite sprite_bomb_overlay;
	private Sprite sprite_bomb_button;
	// sprites for questioning
	private Sprite sprite_baton;
	private Sprite sprite_next_arrow;
	private Sprite [] sprites_buttons;
	private Image image_offscreen;
	private Graphics graphics_offscreen;
	/**
	 * Buttons currently sliding. motionEvent decrements it on each STOP, and the step that follows
	 * happens only when it reaches 0.
	 */
	private int n_moving_buttons;
	/**
	 * exploding_buttons marks buttons to erase or slide out. buttons_active marks buttons that can
	 * still be chosen, so initStateAnswer ignores a button a bomb has removed.
	 */
	private boolean[] exploding_buttons = new boolean[4];
	private boolean[] buttons_active = new boolean[4];
	/**
	 * Half-width of the erased bands in updateExplodingButtons. It grows by
	 * LAYOUT_BUTTON_TRANSITION_SPEED each frame until it equals GRID_SIZE.
	 */
	private int exp_count = 0;
	/**
	 * Time of the last bet key press. loop repeats the change every frame once a key has been held
	 * more than 500 ms since then, the same delay as BET_PREDELAY.
	 */
	private long bet_keydown;
	private static final long BET_PREDELAY = 500;
	private int bet;
	// question data
	private int answer;
	
	/**
	 * initGame replaces this with four entries. round_index walks it modulo its length, so the
	 * order repeats for the rest of the game.
	 */
	public int round_sequence [] = new int [] {ROUND_STANDARD, ROUND_SLOTS, ROUND_STANDARD, ROUND_QUICKFIRE, ROUND_STANDARD, ROUND_DARTS, ROUND_STANDARD, ROUND_BET};
	public int round_index;
	// how many questions per round?
	public int n_questions_per_round = 4;
	public int n_questions = 0;
	public int n_standard_rounds = 0;
	public int round;
											/* 1 is the standard trivia round */
											/* 2 is the quickfire round */
											/* 7 is select difficulty */
	public int current_question_difficulty = DIFFICULTY_EASY;
	/**
	 * Percent chances used by initStateQuestionIntro. levelUp lowers them by 10 down to a floor of
	 * 10, and they are saved with the game.
	 */
	public int dif_easy_freq = DIF_MAX_EASY_FREQ;
	public int dif_medium_freq = DIF_MAX_MEDIUM_FREQ;
	
	/**
	 * Frames allowed for each quickfire question. initRound sets 99, and each correct in-time
	 * answer takes 10 off, down to 20.
	 */
	public int quickfire_frames;
	
	private static final int QUICKFIRE_FRAMES_DEC = 10;
	private static final int QUICKFIRE_FRAMES_MIN = 20;
	private static final int QUICKFIRE_FRAMES_MAX = 99;
	
	/**
	 * Index of the difficulty answer picked, 0 to 3. setSelectedDifficulty and setScores read it,
	 * and it is saved so resumeGame can reapply the score bonus.
	 */
	public int dif_selected;

	private static final int FP_ANG_1 = 6433;
	/**
	 * Three times FP_ANG_1 in fixed point. findAngleFP returns it when x is zero and y is
	 * negative, and returns FP_ANG_1 when x is zero and y is not negative.
	 */
	private final static int FP_ANG_2 = Movie.FP_mul(3 * Movie.FP_ONE, FP_ANG_1);
	
	/**
	 * Per-reel hold flags, toggled by toggleHold. Held reels keep their target and do not spin.
	 * slots_holding records whether holds were offered after the last spin.
	 */
	private boolean [] slots_holds;
	private boolean slots_holding;

	/**
	 * Which reels move in the current spin, and how many.
	 */
	private boolean [] slots_reels_spinning;
	private int slots_spin_frames;
	private int n_reels_spinning;
	
	private Sprite sprite_empty_hud_button;
	/**
	 * Spins in a row that ended with holds offered. From 3 on, setTargetReelPositions completes a
	 * matching pair when a reel is held.
	 */
	private int n_consecutive_holds;
	
	public static final int N_VISIBLE_FRUITS = 4;
	
	private int[] slot_reel_positions;
	private Sprite sprite_bet;
	private Actor actor_big_digits;
	private Digits sprite_big_digits;

	public static final boolean MINIGAME_DARTS = false;
	public static final boolean MINIGAME_SLOTS = false;
	private Sprite sprite_slots_digits;
	
	private Sprite sprite_lives_button;
	private Sprite sprite_lives_overlay;
	private Sprite sprite_pass_overlay;

	public static final int N_FRUITS = 7;
	/**
	 * One image per answer button. renderButton draws the numbered text into it, and actor_buttons
	 * wrap these images for the button sprites.
	 */
	private Image [] image_buttons;
	private Graphics [] graphics_buttons;
	
	private int offset_background_h;
	/** background display offset values */
	private int offset_background_v;
	private Sprite sprite_background;
	private Sprite sprite_pass_button;
	
	/**
	 * Per difficulty, a queue of serialized questions. getNextQuestion takes from the front, and
	 * loadQuestions refills it 25 at a time.
	 */
	private Vector [] questions;
	
	private Sprite sprite_timer_overlay;
	private Sprite sprite_time_button;
	
	private static final boolean QUIT_TO_MAIN_MENU = true;
	private static final boolean UNLOAD_BACKGROUNDS = true;
	
	/**
	 * q_pointers holds, per difficulty, how many questions into questions_<n>.dat the next unseen
	 * one lies. It is saved under "pointers" so play continues through the file across games.
	 * q_count is the total read from that file's header.
	 */
	int [] q_pointers = new int [3];
	int [] q_count = new int [3];
	/**
	 * Touch rectangles for the current stage, either the two bet arrows or the slots spin and
	 * collect areas. Each stage's end kills them.
	 */
	private Scene scene_hotspots;
	private Scene scene_confirm;
	/**
	 * x position saved by shake and put back by timerEvent, so the wobble leaves the button where
	 * it started.
	 */
	private int org_shake_loc;
	
	public static final int SLOTS_SPIN_FRAMES = 48;
	public static int SLOTS_SPIN_SPEED;
	private static final short N_QUESTIONS_LOADED = 25;
	/**
	 * Polled by run() before each step. killLoadingThread clears it so the message thread winds
	 * down.
	 */
	private boolean loading_questions;
	private Thread loading_thread;
	static final int [] COLOUR_DIFFICULTY_MENU = new int [] { 71, 45, 20};

	/**
	 * Bounds and step for dif_easy_freq and dif_medium_freq. levelUp and newGame use the same
	 * numbers as literals.
	 */
	public static final int DIF_MAX_EASY_FREQ = 90;
	public static final int DIF_MIN_EASY_FREQ = 10;
	public static final int DIF_MAX_MEDIUM_FREQ = 90;
	public static final int DIF_MIN_MEDIUM_FREQ = 10;
	public static final int DIF_FREQ_DEC = 10;
	
	static  final int CLIP_UPPER = 0;
	static  final int CLIP_LOWER = 1;
	static final int CLIP_SLOTS = 2;
	static final int CLIP_FULL = 3;
	
	private static int [] ARCTAN_LENGTHS = null;
	private static int [] ARCTAN_ANGLES = null;
	/**
	 * Rectangle reused by the explode animations each frame, in x, y, width, height order, as
	 * eraseBackground expects.
	 */
	int [] scratch_rect = new int[4];
	/**
	 * Screen size copied from MenuMovie when the object is built. Only a few positioning calls use
	 * these copies.
	 */
	int width = MenuMovie.game_width;
	int height = MenuMovie.game_height;
	
	/**
	 * The movie passed in is handed to ArcadeGame. Nothing is loaded until initGame or startGame.
	 */
	public TriviaGame(MenuMovie movie)
	{
		super(movie);
	}

	// Picks layout and source-rectangle values for the current grid size.
	public static void initConstants() {
		// Runs the base constants first. The values below read GRID_SIZE and LAYOUT_H_OFFSET,
		// which this class uses but never assigns.
		ArcadeGame.initConstants();
		System.out.println("Init TriviaGame Constants With Grid Size:" + GRID_SIZE);
		
		// Default for every grid size; the 36 branch overrides it.
		LAYOUT_RINGGIRL_BOTTOM= MenuMovie.game_height - GRID_SIZE;
		LAYOUT_REVEAL_ANSWER_SPEED=10;
		LAYOUT_BUBBLE_MARGIN=2;
		// Grid sizes 8, 18, 24 and 36 have their own layout. Any other size, for example 12 or 16,
		// takes the default branch.
		switch (GRID_SIZE) {
		case 8:
			SRC_BUTTON_WIDTH=116;
			SRC_BUTTON_HEIGHT=11;
			SRC_HUD_BUTTON_WIDTH=26;
			SRC_HUD_BUTTON_HEIGHT=11;
			SRC_HOST_WIDTH=4*GRID_SIZE;
			SRC_HOST_HEIGHT=4*GRID_SIZE;
			SRC_BUBBLETAIL_X=SRC_HUD_BUTTON_WIDTH*2;
			SRC_BUBBLETAIL_Y=SRC_BUTTON_HEIGHT*2;
			SRC_BUBBLETAIL_WIDTH=13;
			SRC_BUBBLETAIL_HEIGHT=11;
			SRC_BIG_DIGITS_X=0;
			SRC_BIG_DIGITS_Y=SRC_BUTTON_HEIGHT*3;
			SRC_BIG_DIGITS_WIDTH=11;
			SRC_BIG_DIGITS_HEIGHT=13;

			LAYOUT_BOTTOM_MARGIN=2;
			LAYOUT_LEFT_MARGIN=LAYOUT_H_OFFSET + 6;
			LAYOUT_HUD_SPACING=4;
			LAYOUT_BUTTON_SPACING=1;
			LAYOUT_BUTTON_TOP=MenuMovie.game_height-62;
			LAYOUT_HOST_BOTTOM=MenuMovie.game_height-64;
			LAYOUT_HOST_LEFT=MenuMovie.game_width-SRC_HOST_WIDTH - LAYOUT_H_OFFSET;
			// The bubble width follows the screen. A 128x128 screen gives 118, 128x110 gives 100,
			// and a width of 120 or less gives 110.
			LAYOUT_BUBBLE_WIDTH=MenuMovie.game_width>120 ?
					(MenuMovie.game_height > 116 ? 118 : 100) : 110;
			LAYOUT_BUBBLE_LEFT=4;
			// For a 160-pixel-high screen the top is 160-138 = 22. At 130 pixels it is 130-128 =
			// 2. At 100 pixels min() keeps it at 0 instead of going negative.
			LAYOUT_BUBBLE_TOP=MenuMovie.game_height>=142 ? MenuMovie.game_height-138 :
				MenuMovie.game_height-Math.min(128,MenuMovie.game_height);
			LAYOUT_BUBBLE_HEIGHT=MenuMovie.game_height>=142 ? 41 : 31;
			LAYOUT_BUBBLE_LEADING=1;
			LAYOUT_BUTTON_BASELINE_OFFSET=3;
			LAYOUT_BUTTON_LEFT_MARGIN=3;
			LAYOUT_HUD_BASELINE_OFFSET=3;
			LAYOUT_HUD_MARGIN_LEFT=13;
			LAYOUT_SHAKE_RANGE=1;
			LAYOUT_BUTTON_TRANSITION_SPEED = 1;
			LAYOUT_DARTS_BULL_X=64;
			LAYOUT_DARTS_BULL_Y=59;
			LAYOUT_DARTS_DBL_OUTER_RADIUS=44;
			LAYOUT_DARTS_DBL_INNER_RADIUS=39;
			LAYOUT_DARTS_TPL_OUTER_RADIUS=28;
			LAYOUT_DARTS_TPL_INNER_RADIUS=23;
			LAYOUT_DARTS_BULL_OUTER_RADIUS=6;
			LAYOUT_DARTS_BULL_INNER_RADIUS=3;
			// The spin and collect hotspots have zero size in this branch, so in slots only keys
			// work. The 24 and default branches do the same, while 18 and 36 give real rectangles.
			LAYOUT_SLOTS_SPIN_X=0;
			LAYOUT_SLOTS_SPIN_Y=0;
			LAYOUT_SLOTS_SPIN_WIDTH=0;
			LAYOUT_SLOTS_SPIN_HEIGHT=0;
			LAYOUT_SLOTS_COLLECT_X=0;
			LAYOUT_SLOTS_COLLECT_Y=0;
			LAYOUT_SLOTS_COLLECT_WIDTH=0;
			LAYOUT_SLOTS_COLLECT_HEIGHT=0;
			SRC_DART_X=55;
			SRC_DART_Y=33;
			SRC_DART_WIDTH=12;
			SRC_DART_HEIGHT=19;

			// slots.png is stacked vertically: the machine face, then a row of fruit frames at
			// SRC_FRUIT_Y, then the hold labels below the fruits. For grid 8 the fruits start at y
			// 64 and the holds at 80.
			SRC_SLOTS_WIDTH=8*16;
			SRC_SLOTS_HEIGHT=4*16;
			SRC_FRUIT_X=0;
			SRC_FRUIT_Y=SRC_SLOTS_HEIGHT;
			SRC_FRUIT_WIDTH=16;
			SRC_FRUIT_HEIGHT=16;
			SRC_HOLD_X=0;
			SRC_HOLD_Y=SRC_SLOTS_HEIGHT+SRC_FRUIT_HEIGHT;
			SRC_HOLD_WIDTH=24;
			SRC_HOLD_HEIGHT=12;
			LAYOUT_SLOTS_CLIP_X=LAYOUT_H_OFFSET+9;
			LAYOUT_SLOTS_CLIP_Y=LAYOUT_HOST_BOTTOM+4;
			LAYOUT_SLOTS_CLIP_WIDTH=8*9;
			LAYOUT_SLOTS_CLIP_HEIGHT=42;
			LAYOUT_SLOTS_HOLD_X=LAYOUT_H_OFFSET+6;
			LAYOUT_SLOTS_HOLD_Y=LAYOUT_HOST_BOTTOM+50;
			// The x of each of the three reels. initStateSlots places every fruit of reel i at
			// entry i.
			LAYOUT_SLOTS_FRUIT_LEFT=new int[]{
					LAYOUT_H_OFFSET+9+2,
					LAYOUT_H_OFFSET+37,
					LAYOUT_H_OFFSET+9+18+37
			};
			LAYOUT_SLOTS_FRUIT_MIDV=LAYOUT_HOST_BOTTOM+25;
			LAYOUT_SLOTS_DIGITS_LEFT=LAYOUT_H_OFFSET+88;
			LAYOUT_SLOTS_DIGITS_TOP=LAYOUT_HOST_BOTTOM+40;
			SLOTS_SPIN_SPEED=5;

			LAYOUT_RINGGIRL_DIGITS_TOP= 10 + 48;
			LAYOUT_RINGGIRL_DIGITS_LEFT=12;
			LAYOUT_RINGGIRL_DIGITS_SPACING=0;
			LAYOUT_HISCORE_LEFT=9 + 56;
			LAYOUT_HISCORE_TOP=14;
			LAYOUT_HISCORE_DIGITS_LEFT=27;
			LAYOUT_HISCORE_DIGITS_TOP=2;

			break;
		case 18:
			SRC_BUTTON_WIDTH=11*20;
			SRC_BUTTON_HEIGHT=23;
			SRC_HUD_BUTTON_WIDTH=26*2;
			SRC_HUD_BUTTON_HEIGHT=23;
			SRC_HOST_WIDTH=4*GRID_SIZE;
			SRC_HOST_HEIGHT=4*GRID_SIZE;
			SRC_BUBBLETAIL_X=SRC_HUD_BUTTON_WIDTH*2;
			SRC_BUBBLETAIL_Y=SRC_BUTTON_HEIGHT*2;
			SRC_BUBBLETAIL_WIDTH=26;
			SRC_BUBBLETAIL_HEIGHT=23;
			SRC_BIG_DIGITS_X=0;
			SRC_BIG_DIGITS_Y=SRC_BUTTON_HEIGHT*3;
			SRC_BIG_DIGITS_WIDTH=24;
			SRC_BIG_DIGITS_HEIGHT=33;

			LAYOUT_BOTTOM_MARGIN=4;
			LAYOUT_LEFT_MARGIN=LAYOUT_H_OFFSET + 10;
			LAYOUT_HUD_SPACING=4;
			LAYOUT_BUTTON_SPACING=4;
			LAYOUT_BUTTON_TOP=MenuMovie.game_height-137;
			LAYOUT_HOST_BOTTOM=MenuMovie.game_height-147;
			LAYOUT_HOST_LEFT=MenuMovie.game_width-SRC_HOST_WIDTH - LAYOUT_H_OFFSET;
			LAYOUT_BUBBLE_WIDTH=218;
			// Screens taller than 260 get the larger bubble. At a height of 300 the bubble is 82
			// high with its top at 8.
			LAYOUT_BUBBLE_HEIGHT= MenuMovie.game_height > 260 ? 82: 57;
			LAYOUT_BUBBLE_LEFT=LAYOUT_H_OFFSET+10;
			LAYOUT_BUBBLE_TOP= MenuMovie.game_height > 260 ?
					MenuMovie.game_height - 292 : 0;
			LAYOUT_BUBBLE_LEADING=4;
			LAYOUT_BUTTON_BASELINE_OFFSET=6;
			LAYOUT_BUTTON_LEFT_MARGIN=9;
			LAYOUT_HUD_BASELINE_OFFSET=6;
			LAYOUT_HUD_MARGIN_LEFT=27;
			LAYOUT_SHAKE_RANGE=3;
			LAYOUT_BUTTON_TRANSITION_SPEED = 2;
			LAYOUT_DARTS_BULL_X=120+LAYOUT_H_OFFSET;
			LAYOUT_DARTS_BULL_Y=141;
			LAYOUT_DARTS_DBL_OUTER_RADIUS=80;
			LAYOUT_DARTS_DBL_INNER_RADIUS=70;
			LAYOUT_DARTS_TPL_OUTER_RADIUS=51;
			LAYOUT_DARTS_TPL_INNER_RADIUS=40;
			LAYOUT_DARTS_BULL_OUTER_RADIUS=9;
			LAYOUT_DARTS_BULL_INNER_RADIUS=4;
			SRC_DART_X=120;
			SRC_DART_Y=69;
			SRC_DART_WIDTH=28;
			SRC_DART_HEIGHT=42;
			SRC_SLOTS_WIDTH=240;
			SRC_SLOTS_HEIGHT=141;
			SRC_FRUIT_X=0;
			SRC_FRUIT_Y=SRC_SLOTS_HEIGHT;
			SRC_FRUIT_WIDTH=32;
			SRC_FRUIT_HEIGHT=32;
			SRC_HOLD_X=0;
			SRC_HOLD_Y=SRC_SLOTS_HEIGHT+SRC_FRUIT_HEIGHT;
			SRC_HOLD_WIDTH=48;
			SRC_HOLD_HEIGHT=23;
			LAYOUT_SLOTS_CLIP_X=LAYOUT_H_OFFSET+19;
			LAYOUT_SLOTS_CLIP_Y=LAYOUT_HOST_BOTTOM+13;
			LAYOUT_SLOTS_CLIP_WIDTH=131;
			LAYOUT_SLOTS_CLIP_HEIGHT=80;
			LAYOUT_SLOTS_HOLD_X=LAYOUT_H_OFFSET+12;
			LAYOUT_SLOTS_HOLD_Y=LAYOUT_HOST_BOTTOM+111;
			LAYOUT_SLOTS_FRUIT_LEFT=new int[]{
					LAYOUT_H_OFFSET+19,
					LAYOUT_H_OFFSET+68,
					LAYOUT_H_OFFSET+117
			};
			LAYOUT_SLOTS_FRUIT_MIDV=LAYOUT_HOST_BOTTOM+53;
			LAYOUT_SLOTS_DIGITS_LEFT=LAYOUT_H_OFFSET+162;
			LAYOUT_SLOTS_DIGITS_TOP=LAYOUT_HOST_BOTTOM+81;
			LAYOUT_SLOTS_SPIN_X=LAYOUT_H_OFFSET+163;
			// Three heights choose the spin hotspot's y. Heights over 320 give 223, 261 to 320
			// give 162, and 260 or less give 124.
			LAYOUT_SLOTS_SPIN_Y=MenuMovie.game_height > 260 ?
					(MenuMovie.game_height > 320 ? 223 : 162) :
				124;
			LAYOUT_SLOTS_SPIN_WIDTH=61;
			LAYOUT_SLOTS_SPIN_HEIGHT=29;
			LAYOUT_SLOTS_COLLECT_X=LAYOUT_H_OFFSET+163;
			LAYOUT_SLOTS_COLLECT_Y=MenuMovie.game_height > 260 ?
					(MenuMovie.game_height > 320 ? 255 : 196) :
				158;
			LAYOUT_SLOTS_COLLECT_WIDTH=61;
			LAYOUT_SLOTS_COLLECT_HEIGHT=29;
			SLOTS_SPIN_SPEED=12;

			LAYOUT_RINGGIRL_DIGITS_TOP= 114;
			LAYOUT_RINGGIRL_DIGITS_LEFT=26;
			LAYOUT_RINGGIRL_DIGITS_SPACING=0;
			LAYOUT_HISCORE_LEFT=123;
			LAYOUT_HISCORE_TOP=45;
			LAYOUT_HISCORE_DIGITS_LEFT=27 + 20;
			LAYOUT_HISCORE_DIGITS_TOP=2 + 2;

			break;
		case 24:
			SRC_BUTTON_WIDTH=19*16;
			SRC_BUTTON_HEIGHT=36;
			SRC_HUD_BUTTON_WIDTH=72;
			SRC_HUD_BUTTON_HEIGHT=36;
			SRC_HOST_WIDTH=4*GRID_SIZE;
			SRC_HOST_HEIGHT=4*GRID_SIZE;
			SRC_BUBBLETAIL_X=SRC_HUD_BUTTON_WIDTH*2;
			SRC_BUBBLETAIL_Y=SRC_BUTTON_HEIGHT*2;
			SRC_BUBBLETAIL_WIDTH=36;
			SRC_BUBBLETAIL_HEIGHT=SRC_HUD_BUTTON_HEIGHT;
			SRC_BIG_DIGITS_X=0;
			SRC_BIG_DIGITS_Y=SRC_BUTTON_HEIGHT*3;
			SRC_BIG_DIGITS_WIDTH=32;
			SRC_BIG_DIGITS_HEIGHT=44;

			LAYOUT_BOTTOM_MARGIN=4;
			// Centres the buttons. A 360-wide screen gives (360-304)/2 = 28.
			LAYOUT_LEFT_MARGIN=(MenuMovie.game_width-SRC_BUTTON_WIDTH)/2;
			LAYOUT_HUD_SPACING=6;
			LAYOUT_BUTTON_SPACING=4;
			LAYOUT_BUTTON_TOP=MenuMovie.game_height-208;
			LAYOUT_HOST_BOTTOM=MenuMovie.game_height-224;
			LAYOUT_HOST_LEFT=MenuMovie.game_width-SRC_HOST_WIDTH;
			LAYOUT_BUBBLE_WIDTH=MenuMovie.game_width>=352? 340 : 312;
			LAYOUT_BUBBLE_HEIGHT=95;
			LAYOUT_BUBBLE_LEFT=4;
			LAYOUT_BUBBLE_TOP=MenuMovie.game_height-410;
			LAYOUT_BUBBLE_LEADING=4;
			LAYOUT_BUTTON_BASELINE_OFFSET=10;
			LAYOUT_BUTTON_LEFT_MARGIN=6;
			LAYOUT_HUD_BASELINE_OFFSET=10;
			LAYOUT_HUD_MARGIN_LEFT=36;
			LAYOUT_SHAKE_RANGE=2;
			LAYOUT_BUTTON_TRANSITION_SPEED = 2;
			LAYOUT_DARTS_BULL_X=178;
			LAYOUT_DARTS_BULL_Y=200;
			LAYOUT_DARTS_DBL_OUTER_RADIUS=132;
			LAYOUT_DARTS_DBL_INNER_RADIUS=114;
			LAYOUT_DARTS_TPL_OUTER_RADIUS=82;
			LAYOUT_DARTS_TPL_INNER_RADIUS=66;
			LAYOUT_DARTS_BULL_OUTER_RADIUS=14;
			LAYOUT_DARTS_BULL_INNER_RADIUS=6;
			SRC_DART_X=160;
			SRC_DART_Y=108;
			SRC_DART_WIDTH=38;
			SRC_DART_HEIGHT=56;

			SRC_SLOTS_WIDTH=44*8;
			SRC_SLOTS_HEIGHT=22+44*5;
			SRC_FRUIT_X=0;
			SRC_FRUIT_Y=SRC_SLOTS_HEIGHT;
			SRC_FRUIT_WIDTH=48;
			SRC_FRUIT_HEIGHT=48;
			SRC_HOLD_X=0;
			SRC_HOLD_Y=SRC_SLOTS_HEIGHT+SRC_FRUIT_HEIGHT;
			SRC_HOLD_WIDTH=72;
			SRC_HOLD_HEIGHT=42;
			LAYOUT_SLOTS_CLIP_X=28;
			LAYOUT_SLOTS_CLIP_Y=LAYOUT_HOST_BOTTOM+20;
			LAYOUT_SLOTS_CLIP_WIDTH=4*48;
			LAYOUT_SLOTS_CLIP_HEIGHT=4*26+12;
			LAYOUT_SLOTS_HOLD_X=15;
			LAYOUT_SLOTS_HOLD_Y=LAYOUT_HOST_BOTTOM+157;
			LAYOUT_SLOTS_FRUIT_LEFT=new int[]{
					28,28+72,28+2*72
			};
			LAYOUT_SLOTS_FRUIT_MIDV=LAYOUT_HOST_BOTTOM+74;
			LAYOUT_SLOTS_DIGITS_LEFT=238;
			LAYOUT_SLOTS_DIGITS_TOP=LAYOUT_HOST_BOTTOM+118;
			LAYOUT_SLOTS_SPIN_X=0;
			LAYOUT_SLOTS_SPIN_Y=0;
			LAYOUT_SLOTS_SPIN_WIDTH=0;
			LAYOUT_SLOTS_SPIN_HEIGHT=0;
			LAYOUT_SLOTS_COLLECT_X=0;
			LAYOUT_SLOTS_COLLECT_Y=0;
			LAYOUT_SLOTS_COLLECT_WIDTH=0;
			LAYOUT_SLOTS_COLLECT_HEIGHT=0;
			SLOTS_SPIN_SPEED=16;

			LAYOUT_RINGGIRL_DIGITS_TOP= 148;
			LAYOUT_RINGGIRL_DIGITS_LEFT=20;
			LAYOUT_RINGGIRL_DIGITS_SPACING=2;
			LAYOUT_HISCORE_LEFT=175;
			LAYOUT_HISCORE_TOP=54;
			LAYOUT_HISCORE_DIGITS_LEFT=78;
			LAYOUT_HISCORE_DIGITS_TOP=6;

			LAYOUT_REVEAL_ANSWER_SPEED=14;
			LAYOUT_BUBBLE_MARGIN=4;

			break;
		case 36:
			SRC_BUTTON_WIDTH=11*40;
			SRC_BUTTON_HEIGHT=46;
			SRC_HUD_BUTTON_WIDTH=26*4;
			SRC_HUD_BUTTON_HEIGHT=46;
			SRC_HOST_WIDTH=4*GRID_SIZE;
			SRC_HOST_HEIGHT=4*GRID_SIZE;
			SRC_BUBBLETAIL_X=SRC_HUD_BUTTON_WIDTH*2;
			SRC_BUBBLETAIL_Y=SRC_BUTTON_HEIGHT*2;
			SRC_BUBBLETAIL_WIDTH=52;
			SRC_BUBBLETAIL_HEIGHT=46;
			SRC_BIG_DIGITS_X=0;
			SRC_BIG_DIGITS_Y=SRC_BUTTON_HEIGHT*3;
			SRC_BIG_DIGITS_WIDTH=48;
			SRC_BIG_DIGITS_HEIGHT=66;

			LAYOUT_BOTTOM_MARGIN=8;
			LAYOUT_LEFT_MARGIN=LAYOUT_H_OFFSET + 20;
			LAYOUT_HUD_SPACING=8;
			LAYOUT_BUTTON_SPACING=8;
			LAYOUT_BUTTON_TOP=MenuMovie.game_height-381;
			LAYOUT_HOST_BOTTOM=MenuMovie.game_height-401;
			LAYOUT_HOST_LEFT=MenuMovie.game_width-SRC_HOST_WIDTH - LAYOUT_H_OFFSET;
			LAYOUT_RINGGIRL_BOTTOM = MenuMovie.game_height - 3*GRID_SIZE;
			LAYOUT_BUBBLE_WIDTH=436;
			LAYOUT_BUBBLE_HEIGHT=MenuMovie.game_height > 520 ?
					212 : 114;
			LAYOUT_BUBBLE_LEFT=LAYOUT_H_OFFSET+20;
			LAYOUT_BUBBLE_TOP=MenuMovie.game_height > 520 ?
					MenuMovie.game_height-739 :
				0;
			LAYOUT_BUBBLE_LEADING=8;
			LAYOUT_BUTTON_BASELINE_OFFSET=12;
			LAYOUT_BUTTON_LEFT_MARGIN=18;
			LAYOUT_HUD_BASELINE_OFFSET=6;
			LAYOUT_HUD_MARGIN_LEFT=54;
			LAYOUT_SHAKE_RANGE=6;
			LAYOUT_BUTTON_TRANSITION_SPEED = 4;
			LAYOUT_DARTS_BULL_X=240+LAYOUT_H_OFFSET;
			LAYOUT_DARTS_BULL_Y=282;
			LAYOUT_DARTS_DBL_OUTER_RADIUS=160;
			LAYOUT_DARTS_DBL_INNER_RADIUS=140;
			LAYOUT_DARTS_TPL_OUTER_RADIUS=102;
			LAYOUT_DARTS_TPL_INNER_RADIUS=80;
			LAYOUT_DARTS_BULL_OUTER_RADIUS=18;
			LAYOUT_DARTS_BULL_INNER_RADIUS=8;
			SRC_DART_X=240;
			SRC_DART_Y=138;
			SRC_DART_WIDTH=56;
			SRC_DART_HEIGHT=84;
			SRC_SLOTS_WIDTH=3*10*16;
			SRC_SLOTS_HEIGHT=282;
			SRC_FRUIT_X=0;
			SRC_FRUIT_Y=SRC_SLOTS_HEIGHT;
			SRC_FRUIT_WIDTH=64;
			SRC_FRUIT_HEIGHT=64;
			SRC_HOLD_X=0;
			SRC_HOLD_Y=SRC_SLOTS_HEIGHT+SRC_FRUIT_HEIGHT;
			SRC_HOLD_WIDTH=96;
			SRC_HOLD_HEIGHT=46;
			LAYOUT_SLOTS_CLIP_X=LAYOUT_H_OFFSET+38;
			LAYOUT_SLOTS_CLIP_Y=LAYOUT_HOST_BOTTOM+26;
			LAYOUT_SLOTS_CLIP_WIDTH=4*64+6;
			LAYOUT_SLOTS_CLIP_HEIGHT=160;
			LAYOUT_SLOTS_HOLD_X=LAYOUT_H_OFFSET+24;
			LAYOUT_SLOTS_HOLD_Y=LAYOUT_HOST_BOTTOM+222;
			LAYOUT_SLOTS_FRUIT_LEFT=new int[]{
					LAYOUT_H_OFFSET+38,
					LAYOUT_H_OFFSET+136,
					LAYOUT_H_OFFSET+234
			};
			LAYOUT_SLOTS_FRUIT_MIDV=LAYOUT_HOST_BOTTOM+106;
			LAYOUT_SLOTS_DIGITS_LEFT=LAYOUT_H_OFFSET+324;
			LAYOUT_SLOTS_DIGITS_TOP=LAYOUT_HOST_BOTTOM+162;
			LAYOUT_SLOTS_SPIN_X=LAYOUT_H_OFFSET+326;
			LAYOUT_SLOTS_SPIN_Y=MenuMovie.game_height > 520 ?
					(MenuMovie.game_height > 640 ? 446 : 324) : 248;
			LAYOUT_SLOTS_SPIN_WIDTH=61;
			LAYOUT_SLOTS_SPIN_HEIGHT=29;
			LAYOUT_SLOTS_COLLECT_X=LAYOUT_H_OFFSET+326;
			LAYOUT_SLOTS_COLLECT_Y=MenuMovie.game_height > 520 ?
					(MenuMovie.game_height > 640 ? 510 : 392) : 316;
			LAYOUT_SLOTS_COLLECT_WIDTH=122;
			LAYOUT_SLOTS_COLLECT_HEIGHT=58;
			SLOTS_SPIN_SPEED=24;

			LAYOUT_RINGGIRL_DIGITS_TOP= 228;
			LAYOUT_RINGGIRL_DIGITS_LEFT=52;
			LAYOUT_RINGGIRL_DIGITS_SPACING=0;
			LAYOUT_HISCORE_LEFT=246;
			LAYOUT_HISCORE_TOP=90;
			LAYOUT_HISCORE_DIGITS_LEFT=94;
			LAYOUT_HISCORE_DIGITS_TOP=8;

			LAYOUT_REVEAL_ANSWER_SPEED=18;
			LAYOUT_BUBBLE_MARGIN=8;
			break;
		default:
			SRC_BUTTON_WIDTH=9*16+8;
			SRC_BUTTON_HEIGHT=18;
			SRC_HUD_BUTTON_WIDTH=18*2;
			SRC_HUD_BUTTON_HEIGHT=18;
			SRC_HOST_WIDTH=4*GRID_SIZE;
			SRC_HOST_HEIGHT=4*GRID_SIZE;
			SRC_BUBBLETAIL_X=SRC_HUD_BUTTON_WIDTH*2;
			SRC_BUBBLETAIL_Y=SRC_BUTTON_HEIGHT*2;
			SRC_BUBBLETAIL_WIDTH=18;
			SRC_BUBBLETAIL_HEIGHT=18;
			SRC_BIG_DIGITS_X=0;
			SRC_BIG_DIGITS_Y=SRC_BUTTON_HEIGHT*3;
			SRC_BIG_DIGITS_WIDTH=16;
			SRC_BIG_DIGITS_HEIGHT=22;

			LAYOUT_BOTTOM_MARGIN=2;
			LAYOUT_LEFT_MARGIN=LAYOUT_H_OFFSET + 12;
			LAYOUT_HUD_SPACING=3;
			LAYOUT_BUTTON_SPACING=2;
			LAYOUT_BUTTON_TOP=MenuMovie.game_height-104;
			LAYOUT_HOST_BOTTOM=MenuMovie.game_height-112;
			LAYOUT_HOST_LEFT=MenuMovie.game_width-SRC_HOST_WIDTH - LAYOUT_H_OFFSET;
			LAYOUT_BUBBLE_WIDTH=160;
			LAYOUT_BUBBLE_HEIGHT=48;
			LAYOUT_BUBBLE_LEFT=2;
			LAYOUT_BUBBLE_TOP=MenuMovie.game_height-204;
			LAYOUT_BUBBLE_LEADING=3;
			LAYOUT_BUTTON_BASELINE_OFFSET=5;
			LAYOUT_BUTTON_LEFT_MARGIN=3;
			LAYOUT_HUD_BASELINE_OFFSET=5;
			LAYOUT_HUD_MARGIN_LEFT=18;
			LAYOUT_SHAKE_RANGE=1;
			LAYOUT_BUTTON_TRANSITION_SPEED = 1;
			LAYOUT_DARTS_BULL_X=89+LAYOUT_H_OFFSET;
			LAYOUT_DARTS_BULL_Y=100;
			LAYOUT_DARTS_DBL_OUTER_RADIUS=66;
			LAYOUT_DARTS_DBL_INNER_RADIUS=57;
			LAYOUT_DARTS_TPL_OUTER_RADIUS=41;
			LAYOUT_DARTS_TPL_INNER_RADIUS=33;
			LAYOUT_DARTS_BULL_OUTER_RADIUS=7;
			LAYOUT_DARTS_BULL_INNER_RADIUS=3;
			SRC_DART_X=80;
			SRC_DART_Y=54;
			SRC_DART_WIDTH=20;
			SRC_DART_HEIGHT=28;

			SRC_SLOTS_WIDTH=176;
			SRC_SLOTS_HEIGHT=18+4*26;
			SRC_FRUIT_X=0;
			SRC_FRUIT_Y=SRC_SLOTS_HEIGHT;
			SRC_FRUIT_WIDTH=24;
			SRC_FRUIT_HEIGHT=24;
			SRC_HOLD_X=0;
			SRC_HOLD_Y=SRC_SLOTS_HEIGHT+SRC_FRUIT_HEIGHT;
			SRC_HOLD_WIDTH=36;
			SRC_HOLD_HEIGHT=21;
			LAYOUT_SLOTS_CLIP_X=LAYOUT_H_OFFSET+14;
			LAYOUT_SLOTS_CLIP_Y=LAYOUT_HOST_BOTTOM+10;
			LAYOUT_SLOTS_CLIP_WIDTH=3*32;
			LAYOUT_SLOTS_CLIP_HEIGHT=58;
			LAYOUT_SLOTS_HOLD_X=LAYOUT_H_OFFSET+8;
			LAYOUT_SLOTS_HOLD_Y=LAYOUT_HOST_BOTTOM+79;
			LAYOUT_SLOTS_FRUIT_LEFT=new int[]{
					LAYOUT_H_OFFSET+14,
					LAYOUT_H_OFFSET+14+32+4,
					LAYOUT_H_OFFSET+14+64+8
			};
			LAYOUT_SLOTS_FRUIT_MIDV=LAYOUT_HOST_BOTTOM+37;
			LAYOUT_SLOTS_DIGITS_LEFT=LAYOUT_H_OFFSET+120;
			LAYOUT_SLOTS_DIGITS_TOP=LAYOUT_HOST_BOTTOM+59;
			LAYOUT_SLOTS_SPIN_X=0;
			LAYOUT_SLOTS_SPIN_Y=0;
			LAYOUT_SLOTS_SPIN_WIDTH=0;
			LAYOUT_SLOTS_SPIN_HEIGHT=0;
			LAYOUT_SLOTS_COLLECT_X=0;
			LAYOUT_SLOTS_COLLECT_Y=0;
			LAYOUT_SLOTS_COLLECT_WIDTH=0;
			LAYOUT_SLOTS_COLLECT_HEIGHT=0;
			SLOTS_SPIN_SPEED=8;

			LAYOUT_RINGGIRL_DIGITS_TOP= 78;
			LAYOUT_RINGGIRL_DIGITS_LEFT=13;
			LAYOUT_RINGGIRL_DIGITS_SPACING=1;
			LAYOUT_HISCORE_LEFT=94;
			LAYOUT_HISCORE_TOP=28;
			LAYOUT_HISCORE_DIGITS_LEFT=36;
			LAYOUT_HISCORE_DIGITS_TOP=3;

			break;
		}
		// Centre x of an answer button at rest; buttons slide to it, and initStateRemoveButtons
		// restarts them from it. In the default layout with a 152-wide button it is
		// LAYOUT_H_OFFSET + 12 + 76.
		LAYOUT_BUTTON_X=LAYOUT_LEFT_MARGIN + SRC_BUTTON_WIDTH/2;
		// renderBubble splits text into slices until the first slice fits this height.
		LAYOUT_MAX_BUBBLE_HEIGHT=LAYOUT_BUBBLE_HEIGHT;
		// Fixed-point copies, so getDartsScore can compare them directly with the fixed-point
		// distance it computes.
		fp_darts_bull_x=Movie.FP_toFP(LAYOUT_DARTS_BULL_X);
		fp_darts_bull_y=Movie.FP_toFP(LAYOUT_DARTS_BULL_Y);
		fp_darts_dbl_outer_radius=Movie.FP_toFP(LAYOUT_DARTS_DBL_OUTER_RADIUS);
		fp_darts_dbl_inner_radius=Movie.FP_toFP(LAYOUT_DARTS_DBL_INNER_RADIUS);
		fp_darts_tpl_outer_radius=Movie.FP_toFP(LAYOUT_DARTS_TPL_OUTER_RADIUS);
		fp_darts_tpl_inner_radius=Movie.FP_toFP(LAYOUT_DARTS_TPL_INNER_RADIUS);
		fp_darts_bull_outer_radius=Movie.FP_toFP(LAYOUT_DARTS_BULL_OUTER_RADIUS);
		fp_darts_bull_inner_radius=Movie.FP_toFP(LAYOUT_DARTS_BULL_INNER_RADIUS);
	}

	@Override
	public int getScore() {
		return score;
	}

	/**
	 * shows a waiting message in the bubble while questions are loading
	 */
	@Override
	public void run() {
		try {
			// Each step checks the flag again, so killLoadingThread stops the messages at the next
			// check rather than after a full two-second cycle. The catch also absorbs an
			// interrupted sleep.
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
	 * Parks the game in STATE_BATON until the baton sprite reports back through this observer. With
	 * time 0 the baton is never added or decayed, so nothing ends the wait from here.
	 */
	public void hold(short time, short id) {
		sprite_baton = new Sprite();
		sprite_baton.setID(id);
		if (time != 0) {
			sprite_baton.decay(time);
			addSprite(sprite_baton);
		}
		// The observer makes the baton's death reach spriteDied with the given ID. In STATE_BATON,
		// keyPressed kills the baton early, except for ID_REVEAL_ANSWERS, where keys page the
		// bubble instead.
		sprite_baton.observer = this;
		state = STATE_BATON;
	}

	/**
	 * Always false.
	 */
	public final boolean hasPointerEvents() {
		return false;
	}

	/**
	 * Refuses a bomb or pass by wobbling that HUD button. Bounce limits of the saved x plus or
	 * minus LAYOUT_SHAKE_RANGE, at twice that speed, swing it a few pixels each way. timerEvent
	 * later puts it back to org_shake_loc, removes the motion, redraws both HUD buttons and
	 * returns to STATE_QUESTION.
	 */
	private final void shake(Sprite sprite) {
		org_shake_loc = sprite.loc[0];
		// The static copy in the offscreen image is erased and the live sprite shown instead, so
		// the moving button does not leave its stamped copy behind.
		eraseBackground(sprite.getBounds());
		sprite.show();
		sprite.observer = this;
		Motion motion = new Bounce(sprite, Motion.HORIZONTAL);
		motion.setProperty(Motion.VELOCITY, LAYOUT_SHAKE_RANGE * 2);
		motion.setProperty(Motion.MIN_LIMIT, org_shake_loc - LAYOUT_SHAKE_RANGE);
		motion.setProperty(Motion.MAX_LIMIT, org_shake_loc + LAYOUT_SHAKE_RANGE);
		sprite.setHMotion(motion);
		state = STATE_SHAKE;
		// Timed event 8 after 24 ticks is what ends the shake (STATE_SHAKE).
		sprite.setTimedEvent(24, (byte) 8);
	}

	/**
	 * Clears the background image. Callers do this before heavy loading or full-screen stages, and
	 * loadBackground has to run before eraseBackground can repaint anything again.
	 */
	public void unloadBackground() {
		actor_background.clear();
	}

	/**
	 * Replaces the background actor and sprite, then repaints the whole background into the
	 * offscreen image. That wipes every HUD stamp, which is why endStateSlots and the ring-girl
	 * exit redraw the HUD right after calling it.
	 */
	public void loadBackground(String name) {
		actor_background.clear();
		try {
			actor_background = new Actor(Movie.createImage(name));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		sprite_background = new Sprite(actor_background);
		sprite_background.setLeft(offset_background_h);
		sprite_background.setTop(offset_background_v);
		sprite_background.draw(0, 0, graphics_offscreen);
	}

	/**
	 * Order matters. The font must exist before initActors builds text actors with font_button,
	 * and initActors must run before initSprites, whose sprites wrap those actors.
	 * loadQuestionPointers comes first so a later question load starts at the saved file
	 * positions.
	 */
	public void initGame() {
		// The round order repeats the standard round: standard, quickfire, standard, bet.
		round_sequence = new int[] { ROUND_STANDARD, ROUND_QUICKFIRE, ROUND_STANDARD, ROUND_BET };

		// load questions here
		loadQuestionPointers();

		try {
			String gfont = Constants.Trivia_Font_Name;

			// An empty configured name falls back to a font chosen by GRID_SIZE. Grid 24 reuses
			// the grid 18 font, and unlisted sizes use the default.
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
			font_speech = null;
			ex.printStackTrace();
		}

		format_speech = new ParagraphFormat(-1, LAYOUT_BUBBLE_LEADING,
				34, LAYOUT_BUBBLE_WIDTH);
		format_button = new ParagraphFormat(-1, 3, 0, SRC_BUTTON_WIDTH);
		format_menu = new ParagraphFormat(-1, 0, 10,
				SRC_BUTTON_WIDTH);

		// initActors allocates the offscreen image that initSprites draws the background into, so
		// the two must stay in this order.
		initActors();
		initSprites();
	}

	/**
	 * Also called from initStateQuitConfirmation after clear(), so it builds every sprite fresh
	 * rather than reusing old ones.
	 */
	private final void initSprites() {
		sprites_offscreen = new Vector();

		// The offscreen image is shown as a screen-sized sprite with its bottom at the screen
		// bottom. Its ID lets a press anywhere on it reach pointerEvent.
		sprite_offscreen = new Sprite(actor_offscreen);
		sprite_offscreen.setBottom(height);
		sprite_offscreen.setLeft(0);
		sprite_offscreen.channel = CHANNEL_OFFSCREEN;
		sprite_offscreen.setID(ID_OFFSCREEN);
		sprite_offscreen.observer = this;
		addSprite(sprite_offscreen);

		sprite_background = new Sprite(actor_background);
		sprite_background.setLeft(offset_background_h);
		sprite_background.setTop(offset_background_v);
		sprite_background.draw(0, 0, graphics_offscreen);

		// The HUD is a row along the bottom margin: bomb at the left margin, then pass, lives and
		// time, each LAYOUT_HUD_SPACING to the right of the one before. Each is added, hidden at
		// once and listed in sprites_offscreen. Only bomb and pass get IDs and an observer,
		// because only they can be touched or shaken.
		sprite_bomb_button = new Sprite(actor_bomb_overlay);
		sprite_bomb_button.setLeft(LAYOUT_LEFT_MARGIN);
		sprite_bomb_button.setBottom(MenuMovie.game_height
				- LAYOUT_BOTTOM_MARGIN);
		sprite_bomb_button.channel = CHANNEL_BUTTONS;
		sprite_bomb_button.setID(ID_BOMB_BUTTON);
		sprite_bomb_button.observer = this;
		addSprite(sprite_bomb_button);
		sprite_bomb_button.hide();
		sprites_offscreen.addElement(sprite_bomb_button);

		sprite_pass_button = new Sprite(actor_pass_overlay);
		sprite_pass_button.setLeft(sprite_bomb_button.getRight()
				+ LAYOUT_HUD_SPACING);
		sprite_pass_button.setBottom(MenuMovie.game_height
				- LAYOUT_BOTTOM_MARGIN);
		sprite_pass_button.channel = CHANNEL_BUTTONS;
		sprite_pass_button.setID(ID_PASS_BUTTON);
		sprite_pass_button.observer = this;
		addSprite(sprite_pass_button);
		sprite_pass_button.hide();
		sprites_offscreen.addElement(sprite_pass_button);

		sprite_lives_button = new Sprite(actor_lives_overlay);
		sprite_lives_button.setLeft(sprite_pass_button.getRight()
				+ LAYOUT_HUD_SPACING);
		sprite_lives_button.setBottom(MenuMovie.game_height
				- LAYOUT_BOTTOM_MARGIN);
		sprite_lives_button.channel = CHANNEL_BUTTONS;
		addSprite(sprite_lives_button);
		sprite_lives_button.hide();
		sprites_offscreen.addElement(sprite_lives_button);

		sprite_time_button = new Sprite(actor_time_overlay);
		sprite_time_button.setLeft(sprite_lives_button.getRight()
				+ LAYOUT_HUD_SPACING);
		sprite_time_button.setBottom(MenuMovie.game_height
				- LAYOUT_BOTTOM_MARGIN);
		sprite_time_button.channel = CHANNEL_BUTTONS;
		addSprite(sprite_time_button);
		sprite_time_button.hide();
		sprites_offscreen.addElement(sprite_time_button);

		// host gfx
		sprite_host = new Sprite(actor_host);
		sprite_host.setBottom(LAYOUT_HOST_BOTTOM);
		sprite_host.setLeft(LAYOUT_HOST_LEFT);
		sprite_host.observer = this;
		sprite_host.setID(ID_HOST);
		addSprite(sprite_host);

		// The overlay sits at the host's current loc. actor_host_overlay is an empty Actor from
		// initActors.
		sprite_host_overlay = new Sprite(sprite_host.loc[0], sprite_host.loc[1],
				actor_host_overlay);
		addSprite(sprite_host_overlay);

		d_bubble = new DrawableSpeechBubble(font_speech, format_speech, " ",
				new int[] { LAYOUT_BUBBLE_MARGIN, LAYOUT_BUBBLE_MARGIN, 
						LAYOUT_BUBBLE_MARGIN, LAYOUT_BUBBLE_MARGIN }, // margins for text
				actor_bubbletail, 1, 0 - SRC_HOST_WIDTH);
		// The bubble is sized to its full width and maximum height before any text is set.
		// renderBubble later clears its bounds so it fits each text.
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
		// Buttons stack downward from LAYOUT_BUTTON_TOP at SRC_BUTTON_HEIGHT plus spacing. For
		// grid 8 that is 11+1 = 12 pixels, so the tops are T, T+12, T+24 and T+36.
		for (int i = 0; i < 4; i++) {
			sprites_buttons[i] = new Sprite(actor_buttons[i]);
			sprites_buttons[i].setTop(v);
			sprites_buttons[i].setLeft(LAYOUT_LEFT_MARGIN);
			sprites_buttons[i].channel = CHANNEL_BUTTONS;
			sprites_buttons[i].setID((short) (i | ID_BUTTON));
			addSprite(sprites_buttons[i]);
			sprites_buttons[i].hide();
			v += SRC_BUTTON_HEIGHT + LAYOUT_BUTTON_SPACING;
			// Each button gets a stopped horizontal Bounce with no bounces. revealAnswers and
			// initStateRemoveButtons later set its velocity and limit, so it slides once and
			// reports STOP to motionEvent.
			Motion motion = new Bounce(sprites_buttons[i], Motion.HORIZONTAL);
			motion.setProperty(Motion.VELOCITY, 0);
			motion.setProperty(Motion.MODE, Motion.STOP);
			motion.setProperty(Bounce.MAX_BOUNCES, 0);
			sprites_buttons[i].setHMotion(motion);
		}
		// These two overlay sprites are positioned at 0,0 but never added.
		sprite_lives_overlay = new Sprite(actor_lives_overlay);
		sprite_lives_overlay.setLeft(0);
		sprite_lives_overlay.setTop(0);
		sprite_timer_overlay = new Sprite(actor_time_overlay);
		sprite_timer_overlay.setLeft(0);
		sprite_timer_overlay.setTop(0);

		sprite_next_arrow = new Sprite(movie.arrow_actors[3]);
		addSprite(sprite_next_arrow);
		sprite_next_arrow.hide();

		// Paints the background and the hidden HUD sprites into the offscreen image, so the first
		// frame already shows them.
		renderOffscreenImage();
	}

	/**
	 * last_score and total_score_inc must be taken before counting starts. loop changes score and
	 * score_inc while counting, and extras() compares against last_score afterwards.
	 */
	private final void initStateBigDigits() {
		last_score = score;
		total_score_inc = score_inc;
		initStateRingGirl();
	}

	/**
	 * Starts the scoring scene. The host slides right until fully off screen. Its STOP in
	 * STATE_EXIT_HOST starts the ring girl sliding in, and her STOP sets STATE_BIG_DIGITS so loop
	 * counts the score. The background is unloaded for the duration and reloaded when she leaves.
	 */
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

			// The digits ride inside the ring-girl scene, placed at fixed offsets from its corner,
			// so they move with her.
			sprite_big_digits = new Digits(MenuMovie.game_width / 2,
					LAYOUT_HOST_BOTTOM + (MenuMovie.game_height - LAYOUT_HOST_BOTTOM)
							/ 3, 6, actor_big_digits);

			sprite_big_digits.setSpacing(LAYOUT_RINGGIRL_DIGITS_SPACING);
			sprite_big_digits.setID(ID_BIG_DIGITS);
			sprite_big_digits.observer = this;
			sprite_big_digits.setAlignment(2);
			sprite_big_digits.display(score);

			sprite_big_digits.setTop(LAYOUT_RINGGIRL_DIGITS_TOP);
			sprite_big_digits.setLeft(LAYOUT_RINGGIRL_DIGITS_LEFT);

			sprite_ring_girl.addSprite(sprite_big_digits);
			sprite_ring_girl.setBottom(LAYOUT_RINGGIRL_BOTTOM);
			sprite_ring_girl.setLeft(MenuMovie.game_width);

			Motion motion = new Bounce(sprite_ring_girl, Motion.HORIZONTAL);
			// MIN_LIMIT centres the scene when she arrives. A 240-wide screen and a 160-wide scene
			// stop her at x 40. The velocity is 0 here, and the host's STOP in motionEvent sets it
			// moving.
			motion.setProperty(Motion.MIN_LIMIT,
					(MenuMovie.game_width - sprite_ring_girl.getBounds()[2]) / 2);
			motion.setProperty(Bounce.MAX_BOUNCES, 0);
			motion.setProperty(Motion.VELOCITY, 0);
			motion.setProperty(Motion.MODE, Motion.STOP);
			sprite_ring_girl.setHMotion(motion);
			sprite_ring_girl.setID(ID_RING_GIRL);
			sprite_ring_girl.observer = this;
			addSprite(sprite_ring_girl);

			// The host leaves to the right until fully off screen. MIN_LIMIT is his current x,
			// which is where he stops when he returns with negative velocity.
			motion = new Bounce(sprite_host, Motion.HORIZONTAL);
			motion.setProperty(Motion.MAX_LIMIT, MenuMovie.game_width + actor_host.getBounds()[2]);
			// horizontal position hasn't been modified
			motion.setProperty(Motion.MIN_LIMIT, sprite_host.loc[0]);
			motion.setProperty(Bounce.MAX_BOUNCES, 0);
			motion.setProperty(Motion.VELOCITY, GRID_SIZE / 2);
			motion.setProperty(Motion.MODE, Motion.STOP);
			sprite_host.setHMotion(motion);
			// For grid 18 on screens taller than 320, the scene's top is pinned at height-320,
			// overriding the bottom set above. A 400-high screen puts it at 80.
			switch (GRID_SIZE) {
			case 18:
				if (MenuMovie.game_height > 320)
					sprite_ring_girl.setTop(MenuMovie.game_height - 320);
				break;
			default:
				break;
			}
			// Nothing moves the host until a motion velocity is applied. The Bounce above starts
			// him at GRID_SIZE/2 per step, and his STOP in this state hands over to the ring girl.
			state = STATE_EXIT_HOST;
		} catch (Exception ex) {
			ex.printStackTrace();
			initStateCountBigDigits();
		}
	}

	/**
	 * Counting without the ring girl: the path taken when building her scene throws. The bubble
	 * gives the result and the digits go straight to counting.
	 */
	private final void initStateCountBigDigits() {
		if (score_inc > 0) {
			renderBubble("You scored " 
			        + score_inc + " points.");
		} else {
			renderBubble("Better luck next time!");
		}
		state = STATE_BIG_DIGITS;
		addBigDigits();
	}

	/**
	 * Seven-digit counter centred across the screen, one third of the way down the area below the
	 * host. With height 160 and the host bottom at 96, it sits at y 96 + 64/3 = 117.
	 */
	private final void addBigDigits() {
		sprite_big_digits = new Digits(MenuMovie.game_width / 2,
				LAYOUT_HOST_BOTTOM + (MenuMovie.game_height - LAYOUT_HOST_BOTTOM)
						/ 3, 7, actor_big_digits);
		sprite_big_digits.setSpacing(LAYOUT_RINGGIRL_DIGITS_SPACING);
		sprite_big_digits.setID(ID_BIG_DIGITS);
		sprite_big_digits.observer = this;
		sprite_big_digits.setAlignment(2);
		sprite_big_digits.display(score);
		addSprite(sprite_big_digits);
	}

	/**
	 * The counter flashes, and a 48-tick hold ends the scene through ID_END_BIG_DIGITS in
	 * spriteDied. The timed event at 24 ticks reaches timerEvent as ID_BIG_DIGITS, which stops the
	 * flashing for the second half of the hold.
	 */
	private final void endStateBigDigits() {
		movie.setFrameRate(22);
		sprite_big_digits.flash(1);
		hold((short) 48, ID_END_BIG_DIGITS);
		sprite_big_digits.setFlag(Sprite.UPDATE, true);
		sprite_big_digits.setTimedEvent(24, (byte) 0);
	}

	/**
	 * Opens the bet prompt. The saved bet is clamped first, so a score of 30 with a bet of 40
	 * starts at 30, and anything above MAX_BET starts at 50. The up and down arrows sit GRID_SIZE
	 * above and below the digits, each with a 2×GRID_SIZE touch square centred on its loc.
	 */
	private final void initStateBet() {
		renderBubble("Set the amount you want to bet.");
		if (bet > score) bet = score;
		if (bet > MAX_BET) bet = MAX_BET;
		sprite_big_digits = new Digits(MenuMovie.game_width / 2,
				LAYOUT_HOST_BOTTOM + (MenuMovie.game_height - LAYOUT_HOST_BOTTOM)
						/ 3, 8, actor_big_digits);
		sprite_big_digits.setDisplayMode(1);
		sprite_big_digits.setAlignment(2);
		sprite_big_digits.setID(ID_BET);
		sprite_big_digits.observer = this;
		// display(0) comes first, then refreshBet shows the clamped bet and hides any arrow that
		// cannot be used.
		sprite_big_digits.display(0);
		addSprite(sprite_big_digits);

		// add arrows
		sprite_bet_arrows = new Scene();
		// The digits must already exist, since both arrows are placed from the digits' top and
		// bottom.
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
		state = STATE_BET;

		// add hotspots sprites
		scene_hotspots = new Scene();

		// The rectangle runs from -GRID_SIZE to +GRID_SIZE around the sprite's loc, so it is
		// centred on the arrow it copies loc from.
		DrawableRect d_up_hs = new DrawableRect(0 - GRID_SIZE, 0 - GRID_SIZE,
				GRID_SIZE * 2, GRID_SIZE * 2);
		Sprite hs_up = new Sprite(new Actor(d_up_hs));
		hs_up.loc[0] = sprite_bet_up_arrow.loc[0];
		hs_up.loc[1] = sprite_bet_up_arrow.loc[1];
		hs_up.observer = this;
		hs_up.setID(ID_BET_UP);
		scene_hotspots.addSprite(hs_up);

		DrawableRect d_dn_hs = new DrawableRect(0 - GRID_SIZE, 0 - GRID_SIZE,
				GRID_SIZE * 2, GRID_SIZE * 2);
		Sprite hs_dn = new Sprite(new Actor(d_dn_hs));
		hs_dn.loc[0] = sprite_bet_down_arrow.loc[0];
		hs_dn.loc[1] = sprite_bet_down_arrow.loc[1];
		hs_dn.observer = this;
		hs_dn.setID(ID_BET_DOWN);
		scene_hotspots.addSprite(hs_dn);
		addSprite(scene_hotspots);
		scene_hotspots.hide();
	}

	private void endStateBet() {
		// The observer is detached before kill, so the digits' death does not reach spriteDied
		// case 6 a second time.
		sprite_big_digits.observer = null;
		sprite_big_digits.kill();
		if (scene_hotspots != null) scene_hotspots.kill();
	}

	/**
	 * Both arrows are shown first so an earlier hide is undone. For example, a bet of 55 becomes
	 * 50 and hides the up arrow, and a bet of 0 hides the down arrow.
	 */
	private final void refreshBet() {
		sprite_bet_up_arrow.show();
		sprite_bet_down_arrow.show();
		if (bet < 0) bet = 0;
		if (bet > MAX_BET) bet = MAX_BET;
		// hide if no more bet can be placed
		if (bet >= MAX_BET) {
			sprite_bet_up_arrow.hide();
		} else if (bet == 0) {
			sprite_bet_down_arrow.hide();
		}
		sprite_big_digits.display(bet);
	}

	/**
	 * All four buttons are marked to slide out. The ID_QUICKFIRE_ROUND_OVER hold reaches
	 * spriteDied, where timer is 0, so next_state becomes STATE_BIG_DIGITS and the bonus is
	 * counted.
	 */
	private final void initStateOutOfTime() {
		renderBubble("Out of time - quickfire round over");
		for (int i = 0; i < 4; i++)
			exploding_buttons[i] = true;
		hold((short) 48, ID_QUICKFIRE_ROUND_OVER);
		MenuMovie.media_interface
				.stopSound(AUDIO_TICK);
		MenuMovie.playSound(AUDIO_ALARM, 1);
	}

	/**
	 * A fixed question with four choices. round is set before initStateQuestion so that it skips
	 * getNextQuestion, and judgeQuestion treats any choice as correct and passes its index to
	 * setSelectedDifficulty.
	 */
	private void initStateSelectDifficulty() {
		round = ROUND_SELECT_DIFFICULTY;
		question = "How hard do you want to play?";
		answers[0] = "easy";
		answers[1] = "average";
		answers[2] = "tough";
		answers[3] = "genius";
		initStateQuestion();
	}
	 
	/**
	 * Two separate percent rolls pick the difficulty. Taking randPercent(p) as a p-percent chance,
	 * 90 and 90 give easy 90%, average 9% and hard 1%. After one levelUp, 80 and 90 give 80%, 18%
	 * and 2%.
	 */
	private void initStateQuestionIntro(){
		String d;
		int s;
		if(MenuMovie.randPercent(this.dif_easy_freq)){
			current_question_difficulty=DIFFICULTY_EASY;
			d="n easy";
			s=SCORE_EASY;
		}else if(MenuMovie.randPercent(this.dif_medium_freq)){
			current_question_difficulty=DIFFICULTY_MEDIUM;
			d="n average";
			s=SCORE_MEDIUM;
		}else{
			current_question_difficulty=DIFFICULTY_HARD;
			d=" hard";
			s=SCORE_HARD;
		}
		// d starts with "n" or a space, so the text reads "an easy", "an average" or "a hard".
		renderBubble("This is a"+d+" one for "+s+" points...");
		hold((short) 48, ID_NEXT_QUESTION);
	}

	/**
	 * Loads and shows the next question, then reveals the buttons after a 24-tick hold. Quickfire
	 * always uses easy questions and sets the countdown. Other rounds clear the per-question gain,
	 * so each correct standard answer is counted separately.
	 */
	private void initStateQuestion(){
		if(round == ROUND_QUICKFIRE){
			current_question_difficulty=DIFFICULTY_EASY;
			timer=quickfire_frames;
		}else{
			timer=0;
			score_inc=0;
			total_score_inc=0;
		}
		// Only quickfire has a nonzero timer, so only it shows the clock.
		if(timer>0)
			renderTimer();
		// The difficulty question has its texts set already and must not consume a stored
		// question.
		if (round != ROUND_SELECT_DIFFICULTY)
			getNextQuestion(current_question_difficulty);
		renderButton(0,answers[0]);
		renderButton(1,answers[1]);
		renderButton(2,answers[2]);
		renderButton(3,answers[3]);
		renderBubble(this.question);
		for(int i=0;i<4;i++)
			buttons_active[i]=true;
		// During this hold, RIGHT or FIRE pages the question text. When the baton decays,
		// spriteDied calls revealAnswers.
		hold((short) 24, ID_REVEAL_ANSWERS);
	}
	
	/**
	 * Buttons 0 and 2 start just off the left edge and move right. Buttons 1 and 3 start just off
	 * the right edge and move left. Each stops at LAYOUT_BUTTON_X and reports STOP to motionEvent,
	 * which enters STATE_QUESTION after the fourth arrives. Answer keys are ignored until then.
	 */
	private final void revealAnswers(){
		n_moving_buttons=4;
		n_active_buttons=4;
		this.state=STATE_REVEAL_QUESTION;
		sprites_buttons[0].getHMotion().setProperty(Motion.VELOCITY,LAYOUT_REVEAL_ANSWER_SPEED);
		sprites_buttons[0].getHMotion().setProperty(Motion.MAX_LIMIT,LAYOUT_BUTTON_X);
		sprites_buttons[0].setRight(0);
		sprites_buttons[0].observer=this;
		sprites_buttons[0].show();

		sprites_buttons[1].getHMotion().setProperty(Motion.VELOCITY,-LAYOUT_REVEAL_ANSWER_SPEED);
		sprites_buttons[1].getHMotion().setProperty(Motion.MIN_LIMIT,LAYOUT_BUTTON_X);
		sprites_buttons[1].setLeft(MenuMovie.game_width);
		sprites_buttons[1].observer=this;
		sprites_buttons[1].show();

		sprites_buttons[2].getHMotion().setProperty(Motion.VELOCITY,LAYOUT_REVEAL_ANSWER_SPEED);
		sprites_buttons[2].getHMotion().setProperty(Motion.MAX_LIMIT,LAYOUT_BUTTON_X);
		sprites_buttons[2].setRight(0);
		sprites_buttons[2].observer=this;
		sprites_buttons[2].show();

		sprites_buttons[3].getHMotion().setProperty(Motion.VELOCITY,-LAYOUT_REVEAL_ANSWER_SPEED);
		sprites_buttons[3].getHMotion().setProperty(Motion.MIN_LIMIT,LAYOUT_BUTTON_X);
		sprites_buttons[3].setLeft(MenuMovie.game_width);
		sprites_buttons[3].observer=this;
		sprites_buttons[3].show();
	}
	
	private final void judgeQuestion(){
		// The difficulty question never counts as wrong. A round type missing from these switches,
		// such as darts or slots, does nothing here.
		if((answer!=correct_answer) && (round!=ROUND_SELECT_DIFFICULTY)){//wrong!
			switch(round){
				case ROUND_STANDARD:
					initStateLostLife();
					break;
				case ROUND_QUICKFIRE:
					renderBubble("Wrong! Quickfire round over.");
					hold((short) 48,ID_REMOVE_ANSWER);
					MenuMovie.playSound(AUDIO_WRONG, 1);
					break;
				case ROUND_BET:
					// A lost bet becomes a negative gain, so the counting scene lowers the score
					// by the bet.
					score_inc=0-bet;
					renderBubble("Wrong! You lost "+Math.abs(bet)+" points.");
					hold((short) 24,ID_REMOVE_ANSWER);
					MenuMovie.playSound(AUDIO_WRONG, 1);
					break;
			}
		}else{
			// Each correct path ends in a hold whose ID spriteDied routes to removing the chosen
			// button and, where points were won, to the counting scene.
			switch(round){
				case ROUND_STANDARD:
					n_correct_answers_this_round++;
					switch(this.current_question_difficulty){
						case DIFFICULTY_EASY:
							score_inc=this.SCORE_EASY;
							break;
						case DIFFICULTY_MEDIUM:
							score_inc=this.SCORE_MEDIUM;
							break;
						case DIFFICULTY_HARD:
							score_inc=this.SCORE_HARD;
							break;
					}
					switch(Movie.randRange(5)){
						case 0:
							renderBubble("Correct!");
							break;
						case 1:
							renderBubble("Nice one!");
							break;
						case 2:
							renderBubble("Bang on!");
							break;
						case 3:
							renderBubble("...is the right answer!");
							break;
						case 4:
							renderBubble("That's the one!");							
							break;
					}
					hold((short) 24,ID_REMOVE_ANSWER);
					break;
				case ROUND_QUICKFIRE:
					score_inc+=this.SCORE_QUICKFIRE;
					renderBubble("Correct! Total bonus "+score_inc+" points.");
					hold((short) 24,ID_REMOVE_ANSWER);
					break;
				case ROUND_BET:
					// The win is twice the bet: betting 20 adds 40.
					score_inc=bet*2;
					renderBubble("Correct! You won "+score_inc+" points.");
					hold((short) 24,ID_REMOVE_ANSWER);
					MenuMovie.playSound(AUDIO_RIGHT, 1);
					break;
				case ROUND_SELECT_DIFFICULTY:
					renderBubble("Let the game commence...");
					hold((short)24, ID_REMOVE_ANSWER);
					// answer is the button index, 0 for "easy" to 3 for "genius".
					setSelectedDifficulty(answer);						
					break;
			}
		}
	}
	
	/**
	 * Applies the chosen difficulty by running levelUp 0, 5, 10 or 15 times. For choice 2
	 * ("tough"), 10 calls lower medium on calls 3, 6 and 9 and easy on the other 7, leaving easy
	 * 20 and medium 60. n_standard_rounds is then reset so round numbering starts again at 1.
	 */
	private final void setSelectedDifficulty(int dif){
		this.dif_selected=dif;
		int levelup=0;
		switch(this.dif_selected){
		case 1:
			levelup=5;
			break;
		case 2:
			levelup=10;
			break;
		case 3:
			levelup=15;
			break;
		}
		// levelUp also increments n_standard_rounds, and the modulo-3 pattern depends on that
		// count, which is why it is cleared only afterwards.
		for(int i=0;i<levelup;i++)
			this.levelUp();
		n_standard_rounds=0;
		this.setScores();

	}
	
	/**
	 * Adds a difficulty bonus to all four point values on top of their current values. Choice 2
	 * turns the base 10, 20, 30 and 10 into 20, 30, 40 and 20. Choice 0 adds nothing.
	 */
	private final void setScores(){
		switch(this.dif_selected){
		case 1:
			SCORE_EASY+=5;
			SCORE_MEDIUM+=5;
			SCORE_HARD+=5;
			SCORE_QUICKFIRE+=5;
			break;
		case 2:
			SCORE_EASY+=10;
			SCORE_MEDIUM+=10;
			SCORE_HARD+=10;
			SCORE_QUICKFIRE+=10;
			break;
		case 3:
			SCORE_EASY+=15;
			SCORE_MEDIUM+=15;
			SCORE_HARD+=15;
			SCORE_QUICKFIRE+=15;
			break;
		}
	}

	/**
	 * Skips the question. With no passes left, the button shakes. Otherwise the pass is spent and
	 * saved, all active buttons slide out, and next_state STATE_REVEAL_QUESTION sends the final
	 * button stop to endQuestion, which moves on to the next question.
	 */
	private final void initStatePass(){
		if(n_passes<=0){
			shake(sprite_pass_button);
		}else{
			// Subtracting 4 leaves no button counted as active, so initStateBomb refuses a bomb
			// while the pass plays out.
			n_active_buttons-=4;
			n_passes--;
			try {
				saveGame();
			} catch (Exception ex) {
			}

			eraseBackground(sprite_pass_button.getBounds());

			sprite_pass_button.show();
			actor_pass_overlay.thaw();
			renderBubble("pass");
			for(int i=0;i<4;i++)
					exploding_buttons[i]=true;
			next_state=STATE_REVEAL_QUESTION;
			initStateRemoveButtons();
		}
	}
	
	/**
	 * Taking a life at 0 leaves n_lives at -1, which means game over. Otherwise the new count is
	 * saved and the lives icon animates during the 48-tick hold.
	 */
	private final void initStateLostLife(){
		n_lives--;
		if(n_lives<0){
			initStateGameOver();
		}else{
			try {
				saveGame();
			} catch (Exception ex1) {
			}
			renderBubble("Wrong! Life lost.");
			eraseBackground(sprite_lives_button.getBounds());
			this.sprite_lives_button.show();
			this.actor_lives_overlay.thaw();
			hold((short) 48,ID_LOST_LIFE);
		}
	}
	
	/**
	 * The saved game is erased before the final hold, so the game cannot be resumed after losing.
	 * spriteDied then sees n_lives below 0 and switches to ROUND_GAME_OVER.
	 */
	private final void initStateGameOver(){
		movie.eraseGame();
		renderBubble("Wrong! It's game over for you!");
		hold((short) 48,ID_GAME_OVER);
	}
	
	/**
	 * Bands are tested from low to high, so a score of 300 fails the first three tests and gets
	 * M_TRIV_RANK4. Scores of 5000 or more get M_TRIV_RANK11.
	 */
	private void initStateRanking(){
		if(this.score<50){
			renderBubble(movie.getProperty("M_TRIV_RANK1"));
		}else if(this.score<100){
			renderBubble(movie.getProperty("M_TRIV_RANK2"));
		}else if(this.score<250){
			renderBubble(movie.getProperty("M_TRIV_RANK3"));
		}else if(this.score<400){
			renderBubble(movie.getProperty("M_TRIV_RANK4"));
		}else if(this.score<600){
			renderBubble(movie.getProperty("M_TRIV_RANK5"));
		}else if(this.score<900){
			renderBubble(movie.getProperty("M_TRIV_RANK6"));
		}else if(this.score<1200){
			renderBubble(movie.getProperty("M_TRIV_RANK7"));
		}else if(this.score<1500){
			renderBubble(movie.getProperty("M_TRIV_RANK8"));
		}else if(this.score<2500){
			renderBubble(movie.getProperty("M_TRIV_RANK9"));
		}else if(this.score<5000){
			renderBubble(movie.getProperty("M_TRIV_RANK10"));
		}else{
			renderBubble(movie.getProperty("M_TRIV_RANK11"));
		}
	}
	
	/**
	 * Removes two wrong answers. It is refused with a shake when no bombs remain or when buttons
	 * were already removed this question. The bomb is spent and saved before the animation, and
	 * next_state STATE_QUESTION returns to answering once the two buttons are erased.
	 */
	private final void initStateBomb(){
		if((n_bombs<=0) || (n_active_buttons<4)){
			shake(sprite_bomb_button);
		}else{
			n_bombs--;
			try {
				saveGame();
			} catch (Exception ex2) {
			}
			n_active_buttons-=2;

			eraseBackground(sprite_bomb_button.getBounds());

			sprite_bomb_button.show();
			actor_bomb_overlay.thaw();
			renderBubble("50/50");
			// The bomb sound plays only in the bet round.
			if(round==ROUND_BET)
				MenuMovie.playSound(AUDIO_BOMB, 1);
			// Collects the three wrong indexes. If the correct answer is 2, this gives {0, 1, 3}.
			int[] wrong_answers=new int[3];
			int wrong_index=0;
			int i;
			for(i=0;i<4;i++)
				if(i!=correct_answer){
					wrong_answers[wrong_index]=i;
					wrong_index++;
				}
			//shuffle the wrong answers
			for(i=0;i<3;i++){
				int j=Movie.randRange(3);
				int temp=wrong_answers[j];
				wrong_answers[j]=wrong_answers[i];
				wrong_answers[i]=temp;
			}

			// Only the first two shuffled wrong answers are erased and disabled. The third wrong
			// answer stays with the correct one.
			for(i=0;i<4;i++)
				exploding_buttons[i]=false;
			exploding_buttons[wrong_answers[0]]=true;
			exploding_buttons[wrong_answers[1]]=true;
			buttons_active[wrong_answers[0]]=false;
			buttons_active[wrong_answers[1]]=false;
			this.state=STATE_EXPLODING_BUTTONS;
			// exp_count restarts so updateExplodingButtons runs its full animation.
			next_state=STATE_QUESTION;
			exp_count=0;
		}
	}
	
	/**
	 * Slides out each button that is both marked and still active. Buttons 0 and 2 go off the
	 * right edge and 1 and 3 off the left. Each restarts from the centre, and its offscreen copy
	 * is erased so the moving sprite is the only image. n_moving_buttons counts only the buttons
	 * sent, and motionEvent moves on when it returns to 0.
	 */
	private void initStateRemoveButtons(){
		n_moving_buttons=0;
		if(exploding_buttons[0] && buttons_active[0]){
				n_moving_buttons++;
				eraseBackground(sprites_buttons[0].getBounds());
				sprites_buttons[0].getHMotion().setProperty(Motion.VELOCITY,GRID_SIZE);
				sprites_buttons[0].getHMotion().setProperty(Motion.MAX_LIMIT,MenuMovie.game_width+SRC_BUTTON_WIDTH);
				// The x is reset to the centre because the last motion may have left the sprite
				// elsewhere.
				sprites_buttons[0].loc[0] = LAYOUT_BUTTON_X;
				sprites_buttons[0].observer=this;
				sprites_buttons[0].show();
		}
		if(exploding_buttons[1] && buttons_active[1]){
				n_moving_buttons++;
				eraseBackground(sprites_buttons[1].getBounds());
				sprites_buttons[1].getHMotion().setProperty(Motion.VELOCITY,-GRID_SIZE);
				sprites_buttons[1].getHMotion().setProperty(Motion.MIN_LIMIT,0-SRC_BUTTON_WIDTH);
				sprites_buttons[1].loc[0] = LAYOUT_BUTTON_X;
				sprites_buttons[1].observer=this;
				sprites_buttons[1].show();
		}
		if(exploding_buttons[2] && buttons_active[2]){
				n_moving_buttons++;
				eraseBackground(sprites_buttons[2].getBounds());
				sprites_buttons[2].getHMotion().setProperty(Motion.VELOCITY,GRID_SIZE);
				sprites_buttons[2].getHMotion().setProperty(Motion.MAX_LIMIT,MenuMovie.game_width+SRC_BUTTON_WIDTH);
				sprites_buttons[2].loc[0] = LAYOUT_BUTTON_X;
				sprites_buttons[2].observer=this;
				sprites_buttons[2].show();
		}
		if(exploding_buttons[3] && buttons_active[3]){
				n_moving_buttons++;
				eraseBackground(sprites_buttons[3].getBounds());
				sprites_buttons[3].getHMotion().setProperty(Motion.VELOCITY,-GRID_SIZE);
				sprites_buttons[3].getHMotion().setProperty(Motion.MIN_LIMIT,0-SRC_BUTTON_WIDTH);
				sprites_buttons[3].loc[0] = LAYOUT_BUTTON_X;
				sprites_buttons[3].observer=this;
				sprites_buttons[3].show();
		}
		this.state=STATE_REMOVE_BUTTONS;
	}
	
	/**
	 * The HUD row is erased to make room for the two choices. "sure do" sits bottom-right as
	 * ID_SLOTS_CONFIRM_YES and "no way" bottom-left as ID_SLOTS_CONFIRM_NO. pointerEvent starts
	 * slots or ends the round.
	 */
	private void initStateSlotsConfirmation(){
		renderBubble("Do you want to gamble some points on the pub slot machine?");
		eraseBackground(new int[]{0,this.sprite_bomb_button.getTop(),MenuMovie.game_width,TriviaGame.SRC_BUTTON_HEIGHT});
		this.state=STATE_SLOTS_CONFIRMATION;
		sprite_slots_confirmation=new Scene();
		Sprite s=movie.createTextMessage(sprite_slots_confirmation,"sure do", (short)0, 0);
		// The two IDs tell the choices apart when they report to this observer.
		s.setID(ID_SLOTS_CONFIRM_YES);
		s.observer=this;
		// The right-hand text is placed by its right edge and the left-hand text by its left edge.
		s.setBottom(height);
		s.setRight(width);
		s=movie.createTextMessage(sprite_slots_confirmation,"no way", (short)0, 0);
		s.setID(ID_SLOTS_CONFIRM_NO);
		s.observer=this;
		s.setBottom(height);
		s.setLeft(0);
		addSprite(sprite_slots_confirmation);
	}
	
	/**
	 * Rebuilds a bare screen and asks whether to restart or quit. The live baton is detached
	 * before it is killed, so its death does not reach spriteDied and start whatever the
	 * interrupted hold was waiting for.
	 */
	private void initStateQuitConfirmation(){
		if(sprite_baton!=null){
			sprite_baton.observer=null;
			sprite_baton.kill();
			sprite_baton=null;
		}
		// clear() removes every sprite, so the background is reloaded and initSprites rebuilds
		// everything before the prompt is drawn.
		this.setClip(CLIP_FULL);
		this.clear();
		this.loadBackground("bg.png");
		this.initSprites();
		this.eraseBackground(new int[]{0,0,MenuMovie.game_width,MenuMovie.game_height});
		renderBubble("Do you want to start again or quit the game?");
		this.state=STATE_QUIT_CONFIRMATION;
		sprite_slots_confirmation=new Scene();
		Sprite s=movie.createTextMessage(sprite_slots_confirmation,"start again", (short)0, 0);
		// These IDs reach pointerEvent as the '#' and '*' keys that STATE_QUIT_CONFIRMATION reads.
		s.setID(ID_PASS_BUTTON);
		s.observer=this;
		s.setBottom(height);
		s.setRight(width);
		s=movie.createTextMessage(sprite_slots_confirmation,"quit game", (short)0, 0);
		s.setID(ID_BOMB_BUTTON);
		s.observer=this;
		s.setBottom(height);
		s.setLeft(0);
		addSprite(sprite_slots_confirmation);
	}
	
	
	/**
	 * Builds the slot machine. It clears the screen and unloads the background, creates the score
	 * readout, a white backing rectangle, the machine face, three hidden hold labels and a 3×7
	 * grid of fruit sprites, then randomises each reel and enters STATE_SLOTS. Everything created
	 * here is destroyed by endStateSlots.
	 */
	private void initStateSlots() {
		eraseBackground(getBounds());
		renderBubble("Press '*' to spin. Each spin costs 10 points.");
		unloadBackground();
		movie.redraw();
		// One entry per reel in each array, and seven fruit frames because each reel ring has
		// seven slots.
		actor_fruits = new Actor[7];
		actor_hold = new Actor[3];
		sprite_hold = new Sprite[3];
		slot_v_offsets = new int[3];
		slots_reels_spinning = new boolean[3];
		slots_target_positions = new int[3];
		slots_holds = new boolean[3];
		slots_holding = false;
		setClip(CLIP_LOWER);
		// Create the "digits" sprite:
		DrawableGraphicalText txt = new DrawableGraphicalText(font_button,
		 format_button, intToString(score, 6), null);
		// The readout shows score plus score_inc as six digits, and spins and wins update it.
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
			// The face is centred horizontally with its top at the host's bottom edge, so the
			// whole machine sits in the lower area.
			sprite_slots = new Sprite(slots_actor);
			sprite_slots.setID(ID_SLOTS);
			sprite_slots.observer = this;
			sprite_slots.setTop(LAYOUT_HOST_BOTTOM);   
			sprite_slots.loc[0] = width/2;
			sprite_slots.channel = 10;
			addSprite(sprite_slots);
			// Now do the fruits:
			int x = SRC_FRUIT_X;
			// The fruit frames are cut side by side from the strip at SRC_FRUIT_Y. Frame j starts
			// at SRC_FRUIT_X + j × SRC_FRUIT_WIDTH.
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
		// The three hold labels sit side by side with IDs 38 to 40, ID_HOLD plus the reel, which
		// pointerEvent maps to keys 1 to 3.
		for (int i = 0; i < 3; i++) {
			sprite_hold[i] = new Sprite(actor_hold[i]);
			sprite_hold[i].setLeft(x); sprite_hold[i].setTop(LAYOUT_SLOTS_HOLD_Y);
			sprite_hold[i].channel = 11;
			sprite_hold[i].hide();
			sprite_hold[i].setID((short) (i + ID_HOLD));
			sprite_hold[i].observer = this;
			addSprite(sprite_hold[i]);
			x += SRC_HOLD_WIDTH;
		}
		// Create the fruits map: 
		int[] dims = { 3, 7 };
		// Equivalent to new Sprite[3][7]: three reels of seven sprites.
		sprite_fruits = (Sprite[][])Array.newInstance(Sprite.class, dims);
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 7; j++) {
				sprite_fruits[i][j] = new Sprite(actor_fruits[j]);
				sprite_fruits[i][j].channel = 5;
				sprite_fruits[i][j].setLeft(LAYOUT_SLOTS_FRUIT_LEFT[i]);
				// Up to the first four are visible, the others are mapped onto them later.
				sprite_fruits[i][j].setID((byte)j);
				// The ID is the fruit index j, so after any number of shunts a slot's getID still
				// names the fruit it shows. endStateSlotsSpinning relies on this.
				if (j >= 4) sprite_fruits[i][j].hide();
				addSprite(sprite_fruits[i][j]);
			}
			slot_v_offsets[i] = 0; 
		}
		// Randomise starting position for the reels:
		for (int i = 0; i < 3; i++) {
			// Shunting n times starts the reel on fruit n. For example, n = 3 leaves fruit 3 in
			// slot 0.
			int n = Movie.randRange(7);
			for (int j = 0; j < n; j++ ) shuntReel(i);
		}
		// Shunting only reorders the ring, so positions are assigned once the order is final.
		updateFruitPositions(); // So they aren't off screen.
		showFruits();
		setClip(CLIP_LOWER);
		state = STATE_SLOTS;
		// Touch hotspots for "spin" and "collect":
		scene_hotspots = new Scene();
		// Spin and collect touch areas. In layouts where these sizes are 0 the areas are empty and
		// only the keys work.
		DrawableRect spin_rect = new DrawableRect(LAYOUT_SLOTS_SPIN_X, LAYOUT_SLOTS_SPIN_Y,
		 LAYOUT_SLOTS_SPIN_WIDTH, LAYOUT_SLOTS_SPIN_HEIGHT);
		Sprite spin_sprite = new Sprite(new Actor(spin_rect));
		spin_sprite.observer = this;
		spin_sprite.setID(ID_SPIN);
		scene_hotspots.addSprite(spin_sprite);
		DrawableRect collect_rect = new DrawableRect(LAYOUT_SLOTS_COLLECT_X, LAYOUT_SLOTS_COLLECT_Y,
		 LAYOUT_SLOTS_COLLECT_WIDTH, LAYOUT_SLOTS_COLLECT_HEIGHT);
		Sprite collect_sprite = new Sprite(new Actor(collect_rect));
		collect_sprite.observer = this;
		collect_sprite.setID(ID_COLLECT);
		scene_hotspots.addSprite(collect_sprite);
		addSprite(scene_hotspots);
		scene_hotspots.hide();
	}

	/**
	 * Tears down every slots sprite and clears their image data, then reloads the background.
	 * Reloading repaints the whole offscreen image, so the pass, bomb and lives HUD are redrawn
	 * after it.
	 */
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
		// Must come before the HUD redraws, because loadBackground paints over them.
		loadBackground("bg.png");
		renderPassButtonOffscreen(); renderBombButtonOffscreen(); renderLives();
	}
	
	/**
	 * Shows ring slots 0 to 3 of each reel.
	 */
	private final void showFruits() {
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 4 ; j++) {
				sprite_fruits[i][j].show();
			}
		}
	}
	
	/**
	 * Starts a spin. The 10-point fee comes out of score_inc, not score, so the readout shows
	 * score+score_inc. A score of 120 with nothing won yet reads 000110. Targets are chosen before
	 * the reels are marked, and held reels keep their fruit.
	 */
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
		// The fee is taken even when every reel is held.
		score_inc -= 10;
		setText(sprite_slots_digits.getActor(), intToString(score+score_inc, 6));
		n_reels_spinning = 3;
		slots_spin_frames = 0;
		setTargetReelPositions();
		// The hold labels hide because holds last for one spin only.
		for (int i = 0; i < 3; i++) {
			slots_reels_spinning[i] = !slots_holds[i];
			if (slots_holds[i]) n_reels_spinning--;
			sprite_hold[i].hide(); // Remove the "hold" sprite
		}
		state = STATE_SLOTS_SPIN;
		showFruits();
		setClip(CLIP_LOWER);
		movie.redraw();
		setClip(2);
	}
	
	/**
	 * Pays on ring slot 1 of each reel. A pair on reels 0 and 1 of fruit f pays (6-f)×5+10, and a
	 * third match adds (6-f)×10+10. Fruit 2 pays 30 for a pair and 80 for three. Fruit 6 pays 10
	 * and 20. Fruit 0 pays 40 and 110.
	 */
	private final void endStateSlotsSpinning() {
		int fruit = -1, winnings = 0;
		// Only the first two reels start a win. A match between reels 1 and 2 alone pays nothing.
		if (sprite_fruits[0][1].getID() == sprite_fruits[1][1].getID()) {
			fruit = sprite_fruits[0][1].getID();
		}
		if (fruit >= 0) { 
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
		setClip(CLIP_LOWER);
		setText(sprite_slots_digits.getActor(), intToString(score+score_inc, 6));
		state = STATE_SLOTS;
		// Holds are offered after one losing spin in three or one winning spin in six. The labels
		// then flash and every hold is cleared ready to be chosen.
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
		// Below 10 points a spin can no longer be paid for, so the session ends through the
		// ID_INIT_SLOTS_OVER hold. Otherwise a 48-tick timed event on the machine brings up the
		// collect prompt in timerEvent.
		if (score+score_inc < 10) {
			setClip(3);
			renderBubble("Not enough points to spin again!");
			hold((short)48, ID_INIT_SLOTS_OVER);
			movie.redraw();
			MenuMovie.playSound(AUDIO_TING, 1);
		} else {
			sprite_slots.setTimedEvent(48, (byte)1);
			movie.redraw();
			if (winnings > 0) MenuMovie.playSound(AUDIO_WIN, 1);
			else MenuMovie.playSound(AUDIO_TING, 1);
		}
	}

	/**
	 * A held reel's label stops flashing with flash(0), and releasing the hold starts the flashing
	 * again with flash(1).
	 */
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
	
	/**
	 * Hides the hold labels and reports the net result of the session. A score_inc of -30 reads
	 * "You lost 30 points.".
	 */
	private final void initStateSlotsOver() {
		for (int i = 0; i < 3; i++) { // Tidy up
			sprite_hold[i].hide();
		}
		if (score_inc >= 0) renderBubble("You won " + score_inc + " points.");
		else renderBubble("You lost " + Math.abs(score_inc) + " points.");
		setClip(3);
		hold((short)48, ID_SLOTS_OVER);
		MenuMovie.playSound(AUDIO_THEME, 0);
	}	

	private final void setClip(int clip_type) {
	}
	
	/**
	 * Picks where the reels will stop. With 3 or more holds in a row and a reel held, two matching
	 * targets pull the third into line, so [4,4,1] becomes [4,4,4]. Otherwise the spin is random,
	 * except that a roll can force a winning hand.
	 */
	private final void setTargetReelPositions() {
		int chance_of_random_hand = 4;
		// This rule uses the targets left from the previous spin.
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
		// A hand is random unless randRange returns 0. That gives 1 in 4 forced wins normally and
		// 1 in 7 once score_inc reaches 1000, so winning sessions pay less often.
		if (MenuMovie.randRange(chance_of_random_hand) > 0) {
			// Random place the reels, if not held
			for (int i = 0; i < 3; i++) {
				if (!slots_holds[i]) slots_target_positions[i] = Movie.randRange(7);
			}
		} else {
			// Award a winning hand; higher-paying fruits are rarer:
			int rand = Movie.randRange(112);
			// Reading randRange(112) as 0 to 111, the fruit shares are 5, 8, 12, 16, 20, 24 and 27
			// out of 112. Fruit 0, the biggest payer, is the rarest.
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
			// Held reels keep their fruit, so holds can stop a forced win from completing.
			if (!slots_holds[1]) slots_target_positions[1] = fruit;
			// Ensure last reel mostly has the same number:
			int chance_of_full_hand = 3;
			// A full house comes 1 time in 3, 1 in 4 from 250 points won and 1 in 5 from 500.
			if (score_inc >= 500) chance_of_full_hand = 5;
			else if (score_inc >= 250) chance_of_full_hand = 4;
			if (Movie.randRange(chance_of_full_hand) == 0) {
				if (!slots_holds[2]) slots_target_positions[2] = fruit; // full-house
			} else {
				if (!slots_holds[2]) slots_target_positions[2] = Movie.randRange(7);
			}
		}
	}
	
	/**
	 * Rotates a reel by one: [a,b,c,d,e,f,g] becomes [b,c,d,e,f,g,a]. The sprite leaving slot 0 is
	 * hidden and the one entering slot 3 is shown, so four fruits stay visible.
	 */
	private final void shuntReel(int reel) {
		// The map indices are effectively a ring, not a plain vector.
		// This method shunts the ring by one position:
		Sprite temp = sprite_fruits[reel][0];	
		// Only the sprite leaving slot 0 is hidden, and the one arriving in slot 3 is shown below.
		temp.hide();
		for (int i = 0; i < 6; i++) {
			sprite_fruits[reel][i] = sprite_fruits[reel][i+1];
		}
		sprite_fruits[reel][6] = temp;
		sprite_fruits[reel][3].show();
	}
	
	/**
	 * Stacks the four visible fruits of each reel one fruit height apart, starting one height
	 * above LAYOUT_SLOTS_FRUIT_MIDV, so slot 1, the scored row, sits at MIDV. For grid 8 the
	 * loc[1] values are host bottom + 9, 25, 41 and 57.
	 */
	private final void updateFruitPositions() {
		for (int i = 0; i < 3; i++) {
			int v = LAYOUT_SLOTS_FRUIT_MIDV - SRC_FRUIT_HEIGHT;
			for (int j = 0; j < 4; j++) {
				sprite_fruits[i][j].loc[1] = slot_v_offsets[i] + v;
				v += SRC_FRUIT_HEIGHT;
			}
		}
	}
		
	/**
	 * The background is replaced by a solid fill with darts.png drawn against the right edge,
	 * straight into the offscreen image. The host is hidden while aiming begins. endStateDarts
	 * undoes both.
	 */
	private void initStateDarts() {
		unloadBackground();
		try {
			graphics_offscreen.setColor(COLOUR_DARTS_BACKGROUND[0], COLOUR_DARTS_BACKGROUND[1], COLOUR_DARTS_BACKGROUND[2]);
			graphics_offscreen.fillRect(0, 0, MenuMovie.game_width, MenuMovie.game_height);
			Image img = Movie.createImage("darts.png");
			graphics_offscreen.drawImage(img, MenuMovie.game_width - img.getWidth(), 0, Graphics.TOP | Graphics.LEFT);
		} catch (Exception e) { }
		sprite_host.hide();
		initStateDartsHorizontal();
	}
	
	private void endStateDarts() {
		loadBackground("bg.png");
		sprite_host.show();
	}

	/**
	 * The aiming arrow sweeps across the board's full double-ring width at speed 5, just below the
	 * board. Its x becomes the horizontal aim.
	 */
	private void initStateDartsHorizontal() {
		state = STATE_DARTS_HORIZONTAL;
		sprite_darts_arrow = new Sprite(movie.arrow_actors[0]);
		sprite_darts_arrow.setTop(LAYOUT_DARTS_BULL_Y + LAYOUT_DARTS_DBL_OUTER_RADIUS);
		sprite_darts_arrow.loc[0] = LAYOUT_DARTS_BULL_X;
		Motion motion = new Bounce(sprite_darts_arrow, Motion.HORIZONTAL);
		motion.setProperty(Motion.MIN_LIMIT,
		 LAYOUT_DARTS_BULL_X - LAYOUT_DARTS_DBL_OUTER_RADIUS);
		motion.setProperty(Motion.MAX_LIMIT,
		 LAYOUT_DARTS_BULL_X + LAYOUT_DARTS_DBL_OUTER_RADIUS);
		motion.setProperty(Motion.VELOCITY, 5);
		sprite_darts_arrow.setHMotion(motion);
		addSprite(sprite_darts_arrow);
	}

	/**
	 * The second aiming arrow sweeps the same span vertically along the board's left edge.
	 */
	private void initStateDartsVertical() {
		state = STATE_DARTS_VERTICAL;
		sprite_darts_arrow = new Sprite(movie.arrow_actors[3]);
		sprite_darts_arrow.setRight(LAYOUT_DARTS_BULL_X - LAYOUT_DARTS_DBL_OUTER_RADIUS);
		sprite_darts_arrow.loc[1] = LAYOUT_DARTS_BULL_Y;
		Motion motion = new Bounce(sprite_darts_arrow, Motion.VERTICAL);
		motion.setProperty(Motion.MIN_LIMIT,
		 LAYOUT_DARTS_BULL_Y - LAYOUT_DARTS_DBL_OUTER_RADIUS);
		motion.setProperty(Motion.MAX_LIMIT,
		 LAYOUT_DARTS_BULL_Y + LAYOUT_DARTS_DBL_OUTER_RADIUS);
		motion.setProperty(Motion.VELOCITY, 5);
		sprite_darts_arrow.setVMotion(motion);
		addSprite(sprite_darts_arrow);
	}
	
	/**
	 * The dart rises from below the screen at 10 per step. It stops where its frame's offset
	 * places it against the aimed point. motionEvent returns false for ID_DART.
	 */
	private void initStateDartsThrow() {
		state = STATE_DARTS_THROW;
		sprite_darts_arrow = new Sprite(actor_dart);
		sprite_darts_arrow.loc[0] = dart_h;
		sprite_darts_arrow.setTop(MenuMovie.game_height);
		sprite_darts_arrow.observer = this;
		sprite_darts_arrow.setID(ID_DART);
		Motion motion = new Bounce(sprite_darts_arrow, Motion.VERTICAL);
		// bounds[1] is the actor's vertical offset, so the stop is corrected for where the actor
		// draws relative to loc.
		motion.setProperty(Motion.MIN_LIMIT, dart_v - actor_dart.getBounds()[1]);
		motion.setProperty(Bounce.MAX_BOUNCES, 0);
		motion.setProperty(Motion.MODE, Motion.STOP);
		motion.setProperty(Motion.VELOCITY, -10);
		sprite_darts_arrow.setVMotion(motion);
		addSprite(sprite_darts_arrow);
	}
  
   private void initStateDartsScore() {
   // Offsets are bull minus aim, so the signs are the reverse of screen coordinates.
   int s = getDartsScore(LAYOUT_DARTS_BULL_X - dart_h, LAYOUT_DARTS_BULL_Y - dart_v);
						score_inc += s;
									state = STATE_DARTS_SCORE;
									DrawableGraphicalText txt = new DrawableGraphicalText(font_button,format_speech,String.valueOf(s),null);
									sprite_darts_arrow = new Sprite(new Actor(txt));
									sprite_darts_arrow.loc[0] = dart_h;
									sprite_darts_arrow.loc[1] = dart_v - actor_dart.getBounds()[1];
                  sprite_darts_arrow.observer = this;
					        sprite_darts_arrow.setID(ID_DART_SCORE);
 									// The score text floats upward at 5 per step once the dart
 									// lands. The motion limits let it go one grid above the top.
 									Motion m = new Bounce(sprite_darts_arrow,Motion.VERTICAL);
									m.setProperty(Motion.VELOCITY,-5);
									sprite_darts_arrow.setVMotion(m);
                  sprite_darts_arrow.setMotionLimits(0,0-GRID_SIZE,Short.MAX_VALUE,Short.MAX_VALUE);
                  sprite_darts_arrow.setVMode((byte)19);
                  sprite_darts_arrow.observer = this;
					        addSprite(sprite_darts_arrow);
  }
  /**
   * Scores a dart from its offset to the bull. The angle is turned into degrees, shifted by half
   * an 18-degree segment and divided by 18 to pick a sector. The ring is chosen from the
   * fixed-point distance. For example, 100 degrees becomes 109, which falls in sector 6, and
   * darts_scores[6] is 1.
   */
  private int getDartsScore(int x,int y) {
  int fp_x = Movie.FP_toFP(x);
  int fp_y = Movie.FP_toFP(y);
  int FP_360 = Movie.FP_toFP(360);
  int fp_ang_rad = findAngleFP(fp_x,fp_y);
  int fp_ang_deg = Movie.FP_toDegrees(fp_ang_rad);
  int fp_ang_segment = Movie.FP_div(FP_360,Movie.FP_toFP(20));
  int fp_seg_offset = fp_ang_segment / 2;
  // The half-segment shift centres each sector on a multiple of 18 degrees, so angles from -9 to 9
  // fall in sector 0.
  fp_ang_deg+=fp_seg_offset;
  if (fp_ang_deg > FP_360) {
    fp_ang_deg-=FP_360;
  } else if (fp_ang_deg < 0) {
    fp_ang_deg+=FP_360;
  }
  // The division keeps the integer part, so 109/18 = 6.05 gives 6.
  int pos = Movie.FP_toInt(Movie.FP_div(fp_ang_deg,fp_ang_segment));
  int n = darts_scores[pos];
  int fp_d = Movie.distance(new int[]{fp_x,fp_y});
  // The rings are tested in order. With grid 8 radii, a distance of 44 is a double, 25 a triple, 2
  // the inner bull (50), 5 the outer bull (25), 30 a single, and 45 or more scores 0.
  int r = fp_d <= fp_darts_dbl_outer_radius && fp_d >= fp_darts_dbl_inner_radius ? n * 2
  : fp_d <= fp_darts_tpl_outer_radius && fp_d >= fp_darts_tpl_inner_radius ? n * 3
  : fp_d <= fp_darts_bull_inner_radius ? 50
  : fp_d <= fp_darts_bull_outer_radius ? 25
  : fp_d < fp_darts_dbl_outer_radius ? n
  : 0;
  return r;
  }
 /**
  * Angle of the vector (x, y) as a fixed-point value. x of zero is handled separately, which also
  * avoids dividing by zero. Otherwise it takes atan(y/x) and adds the fixed offset 12867 when x is
  * negative.
  */
 public final int findAngleFP(int x, int y) {
        int a;
        if (x == 0 && y >= 0) a = 6433;
        else if (x == 0 && y < 0) a = FP_ANG_2;
        else {
          int b = Movie.FP_div(y,x);
          int d = b;
          a = atan(d); 
          if (x < 0) a+= 12867;
        }
        return a;
        
    }
    /**
     * Table lookup. It scans ARCTAN_LENGTHS from the top for the first entry below |y| and returns
     * the ARCTAN_ANGLES entry at the same index, negated for negative y. Values at or below the
     * first entry give 0. Both tables are built once, on first call.
     */
    static int atan(int y) {
        Movie.FP_initTrig();
        if (ARCTAN_ANGLES == null) {
            ARCTAN_ANGLES = new int[]{0,71,143,214,286,357,429,500,572,643,715,786,858,929,1001,1072,1144,1215,1286,1358,1429,1501,1572,1644,1715,1787,1858,1930,2001,2073,
										2144,2216,2288,2359,2430,2502,2573,2645,2716,2788,2859,2931,3002,3074,3145,3216,3288,3360,3431,3503,3574,3646,3717,3789,3860,3932,4003,4075,4146,4218,4289,
										4361,4432,4503,4575,4646,4718,4789,4861,4932,5004,5075,5147,5218,5290,5361,5433,5505,5576,5647,5719,5790,5862,5933,6005,6076,6148,6219,6291,6362};
            ARCTAN_LENGTHS = new int[]{0,71,143,215,286,358,430,502,575,648,722,796,870,945,1021,1097,1174,1252,1331,1410,1490,1572,1655,1738,1823,1910,1998,2087,2178,2270,
										2365,2461,2559,2660,2763,2868,2976,3086,3200,3316,3436,3560,3688,3819,3955,4096,4241,4392,4549,4712,4881,5058,5242,5435,5637,5849,6072,6307,6555,6816,7094,
										7389,7703,8039,8398,8784,9200,9649,10138,10670,11253,11896,12606,13397,14284,15286,16428,17741,19270,21072,23229,25861,29144,33359,38970,46817,58575,78156,
										117294,234659};
        }
        int absy = Math.abs(y);
        int i = ARCTAN_LENGTHS.length;
        int angle = 0;
        // Scanning from the top finds the largest length still below |y|, so results step in the
        // table's resolution rather than interpolating.
        while (--i >= 0) {
            if (absy > ARCTAN_LENGTHS[i]) {
                angle = (y >= 0 ? ARCTAN_ANGLES[i] : -ARCTAN_ANGLES[i]);
                break;
            }
        }
        return angle;
    }
    
  private void initStateAnswer(int answer) {
		// A tap on an empty or inactive slot is ignored; otherwise the other three buttons explode
		// and STATE_JUDGE_QUESTION follows.
		if (answers[answer] != null && buttons_active[answer]) {
			initStateExplodingButtons(answer);
			next_state = STATE_JUDGE_QUESTION;
			this.answer = answer;
		}
	}

	/**
	 * The chosen button stays and the other three erase. When the animation ends,
	 * updateExplodingButtons goes on to next_state, which initStateAnswer sets to
	 * STATE_JUDGE_QUESTION.
	 */
	private void initStateExplodingButtons(int answer) {
		for(int i = 0; i < 4; i++)
			exploding_buttons[i] = true;
		exploding_buttons[answer] = false;
		state = STATE_EXPLODING_BUTTONS;
		exp_count = 0;
	}
    //***************
  // Get the next question from the database (or a default if reading fails)
  private void getNextQuestion(int difficulty) { // get the next question
	Question q;

	// Always takes the front of the queue, index 0. On failure the method returns early, so
	// neither the removal nor the pointer advance below happens.
	int r = 0;
	try {
		q = Question.read((byte[])questions[difficulty].elementAt(r));
	} catch (IOException | ArrayIndexOutOfBoundsException iox) { 
		iox.printStackTrace();
		// When a read fails, or a failed load left no question, the error text becomes the
		// question. The entry is not removed and the pointer is not advanced.
		getDefaultQuestion(iox.toString());
        return;
	}
	// The pointer is advanced and saved as each question is used, so the next refill or game
	// starts after it. With 200 questions, a pointer of 199 wraps to 0.
	questions[difficulty].removeElementAt(r);
	q_pointers[difficulty] = (q_pointers[difficulty] + 1) % q_count[difficulty];
	saveQuestionPointers();
	// An empty queue is refilled at once from the file position just advanced to, with the
	// background unloaded while it reads. The finally block stops the loading messages and reloads
	// the background even if the read fails.
	if(questions[difficulty].size() == 0) {
		try {
			unloadBackground();
			loadQuestions((short)25,difficulty);
		} catch (IOException iox) {
			iox.printStackTrace();
		} finally {
			killLoadingThread();
			loadBackground("bg.png");
		}
	}
	question = q.getQuestion();
	String answer = q.getAnswer();

    answers[0] = answer;
    answers[1] = q.getIncorrectAnswers()[0];
    answers[2] = q.getIncorrectAnswers()[1];
    answers[3] = q.getIncorrectAnswers()[2];
    // Four swaps, each with a random slot, mix the order. The correct answer is then found by
    // text, and if another answer has identical text, the first match counts as correct.
    for (int i = 0; i < 4; i++) {
      // swap with a random slot or else they will always be in the same order.  A little brute force,
      // but we don't have a lot of OS tricks at our disposal.
      r = Movie.randRange(4);
      String temp = answers[r];
      answers[r] = answers[i];
      answers[i] = temp;
    }
    for (int i = 0; i < 4; i++) {
      if (answers[i].equals(answer)) {
      	correct_answer = i;
        break;
      }
    }
  }

  /**
   * Fills the question and answers with placeholders and marks slot 0 correct, so the game can
   * continue when no question could be read.
   */
  private final void getDefaultQuestion(String q) {
    question = q;
    answers[0] = "undefined";
    answers[1] = "undefined";
    answers[2] = "undefined";
    answers[3] = "undefined";
	correct_answer = 0;
  }

  //********************
  private void renderOffscreenImage() {

  
    // The background is drawn first so the HUD stamps land on top of it.
    sprite_background.draw(0,0,graphics_offscreen);
    Enumeration e = sprites_offscreen.elements();
    while(e.hasMoreElements()) {
    // offscreen sprites are kept hidden, so show each one just while drawing it.
      Sprite sprite =  (Sprite)e.nextElement();
      sprite.show();
      sprite.draw(0,0,graphics_offscreen);
      sprite.hide();
    }
  }

  /**
   * Repaints the background only inside the given x, y, width, height rectangle, then restores a
   * full-screen clip so later drawing is not cut. Any exception is absorbed.
   */
  private void eraseBackground(int[] rect) {
            // Redraw the background inside the given rectangle.
    try {
      	graphics_offscreen.setClip(rect[0],rect[1],rect[2],rect[3]);
      	sprite_background.draw(0,0,graphics_offscreen);
		graphics_offscreen.setClip(0,0,MenuMovie.game_width,MenuMovie.game_height);
    } catch(Exception e) {}
  }

  /**
   * Erases one answer button's area in the offscreen image.
   */
  private void eraseOffscreenButton(int n) {
  
	eraseBackground(sprites_buttons[n].getBounds());
  }

    /**
     * Redraws a button's own image: the empty frame first, then "n+1." before the text, so "Paris"
     * on button 0 reads "1.Paris". The baseline is the button height less
     * LAYOUT_BUTTON_BASELINE_OFFSET, which is 11-3 = 8 for grid 8.
     */
    private void renderButton(int n,String text) {
      eraseButton(n);
      DrawableGraphicalText d_text = new DrawableGraphicalText(font_button,format_button,
                                                      (n+1) + "." + text,null);
      int x = LAYOUT_BUTTON_LEFT_MARGIN;
      int y = SRC_BUTTON_HEIGHT - LAYOUT_BUTTON_BASELINE_OFFSET;
      d_text.draw(graphics_buttons[n],x,y);
  }

  /**
   * Stamps all four buttons into the offscreen image.
   */
  private final void renderButtonsOffscreen() {
    for (int i = 0; i < 4; i++) renderButtonOffscreen(i);
  }

	/**
	 * Stamps one button into the offscreen image. motionEvent does this as each button arrives.
	 */
	private final void renderButtonOffscreen(int n) {
	  	sprites_buttons[n].show();
		sprites_buttons[n].draw(0,0,graphics_offscreen);
		sprites_buttons[n].hide();
  }
  /**
   * The empty frame is drawn at half width and height, the actor's centre, covering the old label.
   */
  private void eraseButton(int n) {
    actor_empty_button.draw(graphics_buttons[n],SRC_BUTTON_WIDTH / 2,SRC_BUTTON_HEIGHT/2);
  }
  
   /**
    * Left-pads a number with zeros to a minimum width: (7, 2) gives "07", (110, 6) gives "000110",
    * and (123, 2) stays "123".
    */
   static public String intToString(int n, int padding) {
    String string;
    	string = String.valueOf(n);
		while(string.length() < padding) {
			string = "0"+string;
		}
    return string;
  }
  
  /**
   * The actor must wrap a DrawableGraphicalText, or the cast throws.
   */
  private void setText(Actor actor,String text) {
    DrawableGraphicalText d_text = (DrawableGraphicalText)actor.getDrawable();
    d_text.setText(text);
  }
  
  /**
   * Shows text in the speech bubble. It first draws an empty bubble over the old one, then splits
   * the text until the first slice fits the maximum height. It then sizes and centres the bubble
   * for that slice, places the paging arrow at its right edge and draws it.
   */
  private void renderBubble(String text) {
	  System.gc();

  	// Text is emptied and bounds cleared so the bubble's size is worked out again, here for the
  	// blank bubble used to cover the old text.
  	d_bubble.setText("");
	sprite_bubble.getActor().clearBounds();

    sprite_bubble.setTop(LAYOUT_BUBBLE_TOP);
    if (MenuMovie.game_height > 116) sprite_bubble.setLeft((MenuMovie.game_width - sprite_bubble.getBounds()[2]) / 2);
    else sprite_bubble.setLeft(0);
	// The blank bubble is drawn over the old text at the old position.
	sprite_bubble.draw(0,0,graphics_offscreen);

    bubble_text = new String[1];
    current_text_slice = 0;
    bubble_text[0] = text;

    sprite_next_arrow.hide();
    // Each pass splits the whole text into one more slice. A 10-word text too tall at split 2 is
    // tried at 3, then 4, until slice 0 fits. The arrow flashes only when splitting happened.
    int split = 1;
    // keep splitting the text into more slices until the first one fits in the bubble
    while (font_speech.getHeight(bubble_text[0],format_speech) > LAYOUT_MAX_BUBBLE_HEIGHT) {
      split++;
      splitText(text,split);
      sprite_next_arrow.flash(MenuMovie.FLASH_FREQ);
    }
    
    // Only slice 0 is shown now. renderNextTextSlice shows the rest on key presses.
    d_bubble.setText(bubble_text[0]);
	sprite_bubble.getActor().clearBounds();

    sprite_bubble.setTop(LAYOUT_BUBBLE_TOP);
    if (MenuMovie.game_height > 116) sprite_bubble.setLeft((MenuMovie.game_width - sprite_bubble.getBounds()[2]) / 2);
    else sprite_bubble.setLeft(0);

    // The arrow sits at the bubble's right edge and mid-height, pulled back in if it would run
    // past the screen.
    sprite_next_arrow.loc[0] = sprite_bubble.getRight();
    sprite_next_arrow.loc[1] = LAYOUT_BUBBLE_TOP + LAYOUT_BUBBLE_HEIGHT / 2;
    if (sprite_next_arrow.getRight() > MenuMovie.game_width) sprite_next_arrow.setRight(MenuMovie.game_width);
    sprite_bubble.draw(0,0,graphics_offscreen);
  }
  
  /**
   * Everything above the host's bottom is erased because the new slice may be smaller than the one
   * before. The bubble's bounds are not recalculated, so it keeps the size set for slice 0.
   */
  private final void renderSlice(int slice) {
	/* Erase everything above the bottom of the host */
	eraseBackground(new int[]{0,0,MenuMovie.game_width,LAYOUT_HOST_BOTTOM});

    d_bubble.setText(bubble_text[slice]);
	sprite_bubble.draw(0,0,graphics_offscreen);
  }
  
  /**
   * Splits into the given number of slices of n_words/split + 1 words each, marking every slice
   * but the last with "...". For 10 words split 2 that is 6 and 4 words. Split 3 gives 4, 4 and 2.
   */
  private final void splitText(String text,int split) {
    Vector words = GraphicalFont.getWords(text);
    int n_words = words.size();
    int n_split = (n_words / split)+1;
    bubble_text = new String[split];
    for (int i = 0, w = 0; i < split; i++) {
      StringBuffer buffer = new StringBuffer();
      int j = 0;
      for (; j < n_split && w < n_words; w++,j++) {
        buffer.append(words.elementAt(w) + " ");
      }
      // The trailing space is cut before "..." is added, so the marker follows the last word
      // directly.
      if (i < (split-1)) {
        buffer.setLength(buffer.length()-1);
        buffer.append("...");
      }
      bubble_text[i] = buffer.toString();
    }
  }

  private void renderBombButton() {
  }

	/**
	 * Resets the bomb icon to frame 0 and freezes it, which ends the animation started by thaw. It
	 * then stamps the button into the offscreen image and writes the count as two digits, for
	 * example 3 as "03".
	 */
	private final void renderBombButtonOffscreen() {
    // Freezing before stamping keeps the icon's first frame in the offscreen copy.
    actor_bomb_overlay.setFrame(0);
    actor_bomb_overlay.freeze();
    
    eraseBackground(sprite_bomb_button.getBounds());
	sprite_bomb_button.show();
	sprite_bomb_button.draw(0,0,graphics_offscreen);
	sprite_bomb_button.hide();
	// The count is drawn at a fixed offset from the button's left edge, on a baseline measured up
	// from its bottom.
	String string = intToString(n_bombs,2);
    setText(actor_bomb_digits,string);
    actor_bomb_digits.draw(graphics_offscreen,
                        sprite_bomb_button.getLeft() + LAYOUT_HUD_MARGIN_LEFT,
                        sprite_bomb_button.getTop() + SRC_HUD_BUTTON_HEIGHT -
                        LAYOUT_HUD_BASELINE_OFFSET);
  }
  
    private void renderPassButton() {
  	}

	/**
	 * Same steps as renderBombButtonOffscreen, for the pass button and n_passes.
	 */
	private final void renderPassButtonOffscreen() {
    actor_pass_overlay.setFrame(0);
    actor_pass_overlay.freeze();
    
    eraseBackground(sprite_pass_button.getBounds());
	sprite_pass_button.show();
	sprite_pass_button.draw(0,0,graphics_offscreen);
	sprite_pass_button.hide();
	String string = intToString(n_passes,2);
    setText(actor_pass_digits,string);
    actor_pass_digits.draw(graphics_offscreen,
                        sprite_pass_button.getLeft() + LAYOUT_HUD_MARGIN_LEFT,
                        sprite_pass_button.getTop() + SRC_HUD_BUTTON_HEIGHT -
                        LAYOUT_HUD_BASELINE_OFFSET);
  }

  /**
   * Same stamp-and-count steps for lives, measured from the button's bottom edge.
   */
  private void renderLives() {
    actor_lives_overlay.setFrame(0);
    actor_lives_overlay.freeze();
    eraseBackground(sprite_lives_button.getBounds());
    actor_lives_overlay.setFrame(0);
    actor_lives_overlay.freeze();
    sprite_lives_button.show();
    sprite_lives_button.draw(0,0,graphics_offscreen);
    sprite_lives_button.hide();
    // A negative count, which means game over, is shown as 00.
    String string = intToString(n_lives >= 0 ? n_lives : 0,2);
    setText(actor_lives_digits,string);
    actor_lives_digits.draw(graphics_offscreen,
                        sprite_lives_button.getLeft() + LAYOUT_HUD_MARGIN_LEFT,
                        sprite_lives_button.getBottom() - LAYOUT_HUD_BASELINE_OFFSET);
  }
  
   /**
    * Redraws the quickfire clock every frame while it runs. 99 shows "99" and 5 shows "05".
    */
   private void renderTimer() {
   	eraseBackground(sprite_time_button.getBounds());
	sprite_time_button.show();
	sprite_time_button.draw(0,0,graphics_offscreen);
	sprite_time_button.hide();
	// Two-digit padding fits quickfire_frames, which never exceeds 99.
	String string = intToString(timer,2);
    setText(actor_timer_digits,string);
    actor_timer_digits.draw(graphics_offscreen,
                        sprite_time_button.getLeft() + LAYOUT_HUD_MARGIN_LEFT,
                        sprite_time_button.getBottom() - LAYOUT_HUD_BASELINE_OFFSET);
  }
  
  /**
   * Stamps the host into the offscreen image and hides the live sprite.
   */
  private final void renderHost() {
  	eraseBackground(sprite_host.getBounds());
	sprite_host.show();
	sprite_host.draw(0,0,graphics_offscreen);
	sprite_host.hide();
  }


	/**
	 * Creates the images and actors. These are the offscreen canvas, four per-button images, and
	 * cut-outs of trivia.png: the empty button at the origin, the bomb and pass icons on row 1,
	 * the lives and time icons on row 2, the bubble tail, and big digits from row 3. It also
	 * creates host.png, bg.png and the digit text actors.
	 */
	private void initActors() {
		image_offscreen  = Movie.createImage( MenuMovie.game_width, MenuMovie.game_height, 0 );
		graphics_offscreen = image_offscreen.getGraphics();
		// The canvas starts solid green. initSprites paints the background over it.
		graphics_offscreen.setColor( 0, 255, 0 );
		graphics_offscreen.fillRect( 0, 0, Short.MAX_VALUE, Short.MAX_VALUE );

		// Buttons are drawn into their own images so their text is drawn once, not every frame.
		this.image_buttons  = new Image[ 4 ];
		for( int i=0; i<4; i++ ) {
			this.image_buttons[ i ] = Movie.createImage(  SRC_BUTTON_WIDTH, SRC_BUTTON_HEIGHT, 0 );
		}

		this.graphics_buttons  = new Graphics[ 4 ];
		for( int i=0; i<4; i++ ) {
			this.graphics_buttons[ i ] = this.image_buttons[ i ].getGraphics();
		}

		this.actor_buttons = new Actor[ 4 ];
		for( int i=0; i<4; i++ ) {
			this.actor_buttons[ i ] = new Actor( this.image_buttons[ i ] );
		}

		// If trivia.png fails to load, the error is printed and the actors below are built from a
		// null image.
		Image graphics_image = null;
		try {
			graphics_image = Movie.createImage( "trivia.png" );
		} catch ( Exception ex ) { ex.printStackTrace(); }

		this.actor_empty_button = new Actor( 
			graphics_image, 
			0, 0, 
			SRC_BUTTON_WIDTH, SRC_BUTTON_HEIGHT, 
			2, 16, Integer.MAX_VALUE 
		);
		this.actor_empty_button.freeze();

			this.actor_bomb_overlay = new Actor( graphics_image, 
				/*X*/0,						/*Y*/SRC_BUTTON_HEIGHT, 	/*W*/SRC_HUD_BUTTON_WIDTH, /*H*/SRC_HUD_BUTTON_HEIGHT, 
				/*FPS*/2
			);
			this.actor_bomb_overlay.setFrameRate( 2 );
			this.actor_bomb_overlay.freeze();

			this.actor_pass_overlay = new Actor( graphics_image, 
				/*X*/SRC_HUD_BUTTON_WIDTH * 2, 		/*Y*/SRC_BUTTON_HEIGHT, 	/*W*/SRC_HUD_BUTTON_WIDTH, /*H*/SRC_HUD_BUTTON_HEIGHT, 
				/*FPS*/2
			);
			this.actor_pass_overlay.setFrameRate( 2 );
			this.actor_pass_overlay.freeze();

			this.actor_lives_overlay = new Actor( graphics_image, 
				/*X*/0, 							/*Y*/SRC_BUTTON_HEIGHT * 2, 	/*W*/SRC_HUD_BUTTON_WIDTH, /*H*/SRC_HUD_BUTTON_HEIGHT, 
				/*FPS*/2
			);
			this.actor_lives_overlay.setFrameRate( 2 );
			this.actor_lives_overlay.freeze();

			this.actor_time_overlay = new Actor( graphics_image, 
					/*X*/SRC_HUD_BUTTON_WIDTH * 3, 		/*Y*/SRC_BUTTON_HEIGHT * 2, 	/*W*/SRC_HUD_BUTTON_WIDTH, /*H*/SRC_HUD_BUTTON_HEIGHT, 
					/*FPS*/1
				);


			// Load the host components
			try {
				// The host is cut from host.png at the origin, sized by SRC_HOST_WIDTH and
				// SRC_HOST_HEIGHT.
				Image host = Movie.createImage( "host.png" );
				this.actor_host = new Actor( host, 0, 0, SRC_HOST_WIDTH, SRC_HOST_HEIGHT, 1 );
				this.actor_host_overlay = new Actor();
				this.actor_background = new Actor( Movie.createImage( "bg.png" ) );
			} catch ( Exception ex ) {
				ex.printStackTrace();
			}


		// actor_offscreen wraps the same canvas that graphics_offscreen draws into, so drawing
		// shows up without copying.
		this.actor_offscreen = new Actor( this.image_offscreen );
		this.actor_bomb_digits = new Actor( new DrawableGraphicalText( font_button, format_button, "0", null ) );
		this.actor_pass_digits = new Actor( new DrawableGraphicalText( font_button, format_button, "0", null ) );
		this.actor_lives_digits = new Actor( new DrawableGraphicalText( font_button, format_button, "0", null ) );
		this.actor_timer_digits = new Actor( new DrawableGraphicalText( font_button, format_button, "0", null ) );
		this.actor_bet_digits = new Actor( new DrawableGraphicalText( font_button, format_speech, "0", null ) );

		this.actor_bubbletail = new Actor( 
			graphics_image, 
			SRC_BUBBLETAIL_X, SRC_BUBBLETAIL_Y, 
			SRC_BUBBLETAIL_WIDTH, SRC_BUBBLETAIL_HEIGHT, 
			1 
		);

		this.actor_big_digits = new Actor( 
			graphics_image, 
			SRC_BIG_DIGITS_X, SRC_BIG_DIGITS_Y, 
			SRC_BIG_DIGITS_WIDTH, SRC_BIG_DIGITS_HEIGHT, 
			10, 
			15, 
			5
		);

		// The background is centred horizontally and aligned to the bottom. A 240-wide screen and
		// a 176-wide image give an offset of 32.
		this.offset_background_h = (MenuMovie.game_width - this.actor_background.getBounds()[2]) / 2;
		this.offset_background_v = MenuMovie.game_height - this.actor_background.getBounds()[3];
	}


	/**
	 * checkForSavedGame decides the flow. When it returns false, a new game starts here.
	 */
	public void startGame() {
		if( !checkForSavedGame() ) {
			startNewGame();
		}
	}
	
	
	/**
	 * Order matters: initGame builds the sprites and fonts before questions load behind the
	 * loading message, and newGame then resets counters and asks the difficulty question.
	 */
	public final void startNewGame() {
		initGame();
		try {
			loadQuestions( (short)25 );
		} catch ( IOException iox ) { iox.printStackTrace(); }

		newGame();
	}
	
	
	/**
	 * Confirms before a new game overwrites a save. The two texts carry IDs 44 (ID_START_NEW,
	 * bottom-right) and 45 (ID_USE_SAVED, bottom-left) for pointerEvent. keyPressed handles the
	 * same choices by key.
	 */
	public final void initStateEraseGameConfirmation() {
		this.state = STATE_ERASE_GAME_CONFIRMATION;

		this.scene_confirm = new Scene( 0, 0, MenuMovie.game_width, MenuMovie.game_height );
		movie.createTextMessage( 
			this.scene_confirm, 
			movie.getProperty( "M_ERASE_WARNING", "Starting a new game will erase the currently saved game." ),
			(short)0, 0
		);
		
		// With LABEL_SOFTKEYS, each option is prefixed with its key, "#" or "*".
		Sprite sprite = movie.createTextMessage( this.scene_confirm, 
				(MenuMovie.LABEL_SOFTKEYS ? "# " : "") + movie.getProperty( "M_START_NEW", "start new" ),
				(short)44, 
				0 
			);
		sprite.setBottom( MenuMovie.game_height );
		sprite.setRight( MenuMovie.game_width );
		sprite.observer = this;
	
		sprite = movie.createTextMessage( this.scene_confirm, 
				(MenuMovie.LABEL_SOFTKEYS ? "* " : "") + movie.getProperty( "M_USE_SAVED", "use saved" ),
				(short)45, 
				0 
			);
		sprite.setBottom( MenuMovie.game_height );
		sprite.setLeft( 0 );
		sprite.observer = this;

		movie.addSprite( this.scene_confirm );
	}
	

	/**
	 * Reads the thirteen ints that saveGame writes. A shorter record makes DataInputStream throw
	 * EOFException, which reports the save as unusable.
	 */
	public void validateSavedGame( DataInputStream in ) throws Exception {
		in.readInt();
		in.readInt();
		in.readInt();
		in.readInt();
		in.readInt();
		in.readInt();
		in.readInt();
		in.readInt();
		in.readInt();
		in.readInt();
		in.readInt();
		in.readInt();
		in.readInt();
		in.close();
	}


	/**
	 * Resets lives, bombs and passes to 3, the score and bet to 0, the round order, the thresholds
	 * and the difficulty mix. It then erases the saved game, redraws the HUD and asks the
	 * difficulty question.
	 */
	private final void newGame() {
		MenuMovie.playSound( AUDIO_THEME, 0 );
		this.movie.eraseGame();
		this.n_bombs = 3;
		this.n_passes = 3;
		this.n_lives = 3;
		this.score = 0;
		this.bet = 0;
		this.round_index = 0;
		
		this.score_next_extra_bomb = 250;
		this.score_next_extra_life = 1000;
		this.score_next_extra_pass = 500;

		this.n_standard_rounds = 0;
		this.dif_easy_freq = 90;
		this.dif_medium_freq = 90;
		
		this.renderBombButtonOffscreen();
		this.renderPassButtonOffscreen();
		this.renderLives();

		initStateSelectDifficulty();
	}


	/**
	 * Loads 25 questions for each of the three difficulties into fresh queues while the loading
	 * thread shows its messages. The background is unloaded meanwhile and reloaded at the end.
	 */
	private final void loadQuestions( short n ) throws IOException {
		this.loading_questions = true;
		this.loading_thread = new Thread( this );
		this.loading_thread.start();

		// The queues are replaced, not appended to, so questions left from an earlier load are
		// dropped.
		this.questions = new Vector[ 3 ];
		this.questions[ 0 ] = new Vector();
		this.questions[ 1 ] = new Vector();
		this.questions[ 2 ] = new Vector();

		// The background image is released before reading and loadBackground restores it at the
		// end.
		unloadBackground();

		// Each difficulty loads 25 questions.
		for( int dif = 0; dif < 3; dif++ ) {
			loadQuestions( (short)25, dif );
		}

		killLoadingThread();

		loadBackground( "bg.png" );
	}
	
	
	/**
	 * Refills one difficulty. The message thread is started only when none is recorded.
	 * killLoadingThread clears the record, so a later refill from getNextQuestion starts a fresh
	 * one.
	 */
	private final void loadQuestions( short n, int dif ) throws IOException {
		if( this.loading_thread == null ) {
			this.loading_questions = true;
			this.loading_thread = new Thread( this );
			this.loading_thread.start();
		}
		loadQuestionsLinear( n, dif );
	}
	
	
	/**
	 * Clears the flag and drops the reference. The thread itself ends at run()'s next check, which
	 * may be after a one-second sleep.
	 */
	private final void killLoadingThread() {
		this.loading_questions = false;
		this.loading_thread = null;
	}


	/**
	 * Reads n questions starting at the saved pointer and wraps to the start of the file at the
	 * end. With 30 questions, pointer 20 and n 25, it reads questions 20–29, then reopens and
	 * reads 0–14. The pointer itself is not changed here.
	 */
	private final void loadQuestionsLinear( short n, int dif ) throws IOException {
		InputStream in = Platform.getResourceAsStream( "/questions_" + dif + ".dat" );
		DataInputStream q_data_in = new DataInputStream( in );

		// The file starts with an int count. Questions follow one after another, so reaching the
		// pointer means skipping each one.
		q_count[ dif ] = q_data_in.readInt();
		int n_q = q_count[ dif ];
		for( int i=0; i<q_pointers[ dif ]; i++ ) {
			Question.skipQuestion( q_data_in );
		}

		// temp_pointer + i is the file index of the next read. Setting temp_pointer to -i on
		// reopen makes that index 0 again.
		int temp_pointer = q_pointers[ dif ];
		for( int i=0; i<n; i++ ) {
			if( temp_pointer + i >= n_q ) {
				// End of the question file reached: reopen it and continue from the start, so
				// temp_pointer + i counts from question 0 again
				q_data_in.close();
				in = Platform.getResourceAsStream( "/questions_" + dif + ".dat" );
				q_data_in = new DataInputStream( in );
				q_data_in.readInt();
				temp_pointer = -i;
			}
			// Each question is stored in serialized form and rebuilt with Question.read when it is
			// used.
			Question q = Question.read( q_data_in );
			this.questions[ dif ].addElement( q.toByteArray() );
		}
		q_data_in.close();
		System.gc();
	}


	/**
	 * Always returns false.
	 */
	public boolean quitToMainMenu() {
		this.initStateQuitGameConfirmation();
		return false;
	}


	/**
	 * Stores the three file pointers under "pointers". Any failure is ignored.
	 */
	private void saveQuestionPointers() {
		try {
			ByteArrayOutputStream bytes_out = new ByteArrayOutputStream();
			DataOutputStream data_out = new DataOutputStream( bytes_out );

			for( int i=0; i<3; i++ ) {
				data_out.writeInt( q_pointers[ i ] );
			}

			data_out.close();
			MenuMovie.saveGame( "pointers", bytes_out.toByteArray() );
		} catch ( Exception ex ) { }
	}

	
	/**
	 * Restores the three file pointers. A missing or short record leaves unread entries as they
	 * were, 0 in a new instance.
	 */
	private final void loadQuestionPointers() {
		try {
			DataInputStream data_in = MenuMovie.openRMSInput( "pointers" );
			
			for( int i=0; i<3; i++ ) {
				q_pointers[ i ] = data_in.readInt();
			}

			data_in.close();
		} catch ( Exception ex ) { }
	}


	/**
	 * Picks n questions at random instead of in order. With 40 in the file and n 25, 15 random
	 * indexes are removed from the list 0–39. The remaining 25 stay in ascending order, so a
	 * single pass through the file collects them.
	 */
	private final void loadQuestionsRandom( short n, int dif ) throws IOException {
		InputStream in = Platform.getResourceAsStream( "/questions_" + dif + ".dat" );
		DataInputStream data_in = new DataInputStream( in );

		int n_q = data_in.readInt();
		this.q_count[ dif ] = n_q;

		System.out.println( "There are " + this.q_count[ dif ] + " of difficulty " + dif );

		// With n or fewer questions in the file, every question is taken.
		if( n_q <= n ) {
			System.out.println( "Loading all questions for difficulty " + dif );

			for( int j=0; j<n_q; j++ ) {
				Question q = Question.read( data_in );
				questions[ dif ].addElement( q.toByteArray() );
			}
		} else {
			// The list starts as every index, 0 to n_q-1.
			Vector rand = new Vector( n_q );
			for( short i=0; i<n_q; i++ ) {
				rand.addElement( new Short( i ) );
			}

			// Removing by position keeps the survivors in ascending order, which the matching pass
			// below needs.
			for( int i=0; i<n_q-n; i++ ) {
				rand.removeElementAt( Movie.randRange( rand.size() ));
			}

			int c = 0;
			// c points at the next wanted index. The loop stops once all n are found.
			for( int j=0; j<n_q && c < n; j++ ) {
				Question q = Question.read( data_in );
				if( j == ((Short)rand.elementAt( c )).shortValue()) {
					questions[ dif ].addElement( q.toByteArray() );
					c++;
				}
			}
		}
	}


	/**
	 * Prints each element followed by a comma, inside brackets.
	 */
	private void debugVector( Vector vector ) {
		System.out.print( "[" );
		for( Enumeration e = vector.elements(); e.hasMoreElements(); ) {
			System.out.print( e.nextElement() + "," );
		}
		System.out.println( "]" );
	}


	private final void initRound() {
		((HelperInterface)MenuMovie.getMIDlet()).displayAd();
		
		// Starts the round at round_index. A standard round shows its number and waits 48 ticks
		// before the intro. Quickfire waits on a zero-time hold, so nothing happens until a press
		// kills the baton. The bet round goes straight to the bet prompt.
		this.round = this.round_sequence[ this.round_index ];
		
		switch( this.round ) {
		case ROUND_STANDARD:
			this.n_correct_answers_this_round = 0;
			this.score_inc = 0;
			this.n_questions = 0;
			renderBubble( "Round " + (this.n_standard_rounds + 1) );
			eraseBackground( this.sprite_time_button.getBounds() );
			// The clock is erased because standard rounds have no countdown.
			hold( (short)48, ID_INIT_STANDARD_ROUND);
			break;
		case ROUND_QUICKFIRE:
			MenuMovie.media_interface.stopSound( AUDIO_THEME );
			MenuMovie.playSound( AUDIO_NEXT_ROUND, 1 );
			this.score_inc = 0;
			// Quickfire starts with the full 99 frames per question and a zero bonus.
			this.quickfire_frames = 99;
			renderBubble( "Quickfire round. Touch the screen when you're ready..." );
			eraseBackground( this.sprite_pass_button.getBounds() );
			// A zero-time hold never decays. A key press or a screen press in STATE_BATON ends it
			// and reaches spriteDied as ID_START_QUICKFIRE_ROUND.
			hold( (short)0, ID_START_QUICKFIRE_ROUND);
			break;
		case ROUND_BET:
			MenuMovie.media_interface.stopSound( AUDIO_THEME );
			MenuMovie.playSound( AUDIO_NEXT_ROUND, 1 );
			eraseBackground( this.sprite_pass_button.getBounds() );
			// The bet round skips the hold and opens the bet prompt at once.
			initStateBet();
			break;
		}
	}


	/**
	 * Moves to the next round in sequence, finishes the old one, saves and starts the new one.
	 * With four entries, index 3 wraps to 0.
	 */
	private final void endRound() {
		// The index advances before the save, so a resumed game starts at the next round.
		this.round_index = (this.round_index + 1) % this.round_sequence.length;
		
		switch( this.round ) {
		case ROUND_STANDARD:
			// Each finished standard round makes questions harder.
			levelUp();
			break;

		case ROUND_QUICKFIRE:
			eraseBackground( this.sprite_time_button.getBounds() );
			renderPassButtonOffscreen();
			break;
			
		case ROUND_BET:
			renderPassButtonOffscreen();
			break;
		}

		// Save errors are ignored and the game goes on.
		try {
			saveGame();
		}
		catch ( Exception ex ) { }

		initRound();
	}


	/**
	 * Each call makes hard questions more likely. Every third call lowers the medium chance and
	 * the others lower the easy chance, each by 10 with a floor of 10. From 90 and 90: easy 80,
	 * easy 70, then medium 80.
	 */
	private final void levelUp() {
		this.n_standard_rounds++;

		// n_standard_rounds is incremented first, so the count that includes this call decides
		// which chance drops.
		if( this.n_standard_rounds % 3 == 0 ) {
			this.dif_medium_freq -= 10;
			if( this.dif_medium_freq < 10 ) this.dif_medium_freq = 10;
		} else {
			this.dif_easy_freq -= 10;
			if( this.dif_easy_freq < 10 ) this.dif_easy_freq = 10;
		}
	}


	/**
	 * refreshBet clamps the result to 0 through MAX_BET and updates the arrows.
	 */
	private final void changeBetAmount( int inc ) {
		this.bet += inc;
		refreshBet();
	}


	/**
	 * Per-frame step. Only the explode animation, the quickfire clock, held bet keys and score
	 * counting need per-frame work. Always returns true.
	 */
	public boolean loop() {
		switch( this.state ) {
		case STATE_EXPLODING_BUTTONS:
			updateExplodingButtons();
			break;
		case STATE_QUESTION:
			if( this.timer > 0 ) {
				this.timer--;
				renderTimer();
				if( this.timer == 0 ) {
					initStateOutOfTime();
				}
			}
			break;
		case STATE_BET:
			// After 500 ms held, the bet changes by 5 on every frame, because bet_keydown is
			// updated only by the key press itself.
			if( this.movie.keyHeld( Canvas.UP ) && this.bet < this.score && System.currentTimeMillis() - this.bet_keydown > 500 && this.bet < MAX_BET ) {
				changeBetAmount( 5 );
			} else if( this.movie.keyHeld( Canvas.DOWN ) && this.bet > 0 && System.currentTimeMillis() - this.bet_keydown > 500 ) {
				changeBetAmount( -5 );
			}
			break;
		case STATE_BIG_DIGITS:
			// The step is 1/50 of the whole change, at least 1, so large totals count in about 50
			// frames. A total of 130 steps by 2, and 40 steps by 1.
			int increase = Math.abs( this.total_score_inc ) / 50;
			if( increase < 1 ) increase = 1;
			// A positive gain counts up and a loss counts down. An overshoot is folded back. A
			// gain of 125 counted by 2 ends with score_inc at -1, which is added back so the net
			// is exactly +125.
			if( this.score_inc > 0 ) {
				this.score += increase;
				this.score_inc -= increase;
				// Adding the overshoot back keeps the net change exact.
				if( this.score_inc < 0 ) {
					this.score += this.score_inc;
					this.score_inc = 0;
				}
			} else {
				this.score -= increase;
				this.score_inc += increase;
				if( this.score_inc > 0 ) {
					this.score += this.score_inc;
					this.score_inc = 0;
				}
			}
			this.sprite_big_digits.display( this.score );
			// endStateBigDigits runs once, on the frame score_inc reaches 0.
			if( this.score_inc == 0 ) endStateBigDigits();
			break;
		}

		return true;
	}
	
	
	private void updateRevealButtons() {
	}
	
	
	/**
	 * Erases marked buttons in bands that widen each frame. Horizontal bands are centred every
	 * GRID_SIZE down the button, and vertical bands every GRID_SIZE across it. When exp_count
	 * equals GRID_SIZE, the animation ends and next_state is applied. Grid 8 at speed 1 takes 8
	 * frames.
	 */
	private final void updateExplodingButtons() {
		// The end test below needs exp_count to land exactly on GRID_SIZE. Each layout's speed
		// divides its grid size: 1 for 8, 2 for 18 and 24, 4 for 36.
		this.exp_count += LAYOUT_BUTTON_TRANSITION_SPEED;
		
		int left, top, bottom, x, y;
		for( int i=0; i<this.exploding_buttons.length; i++ ) {
			if( this.exploding_buttons[ i ]) {
				left = this.sprites_buttons[ i ].getLeft();
				top = this.sprites_buttons[ i ].getTop();
				bottom = top + SRC_BUTTON_HEIGHT;
				
				// Each band is 2×exp_count high, centred on y and clipped to the button's top and
				// bottom so the rest of the screen is not touched.
				for( y = top + GRID_SIZE/2; y <= this.sprites_buttons[ i ].getTop() + SRC_BUTTON_HEIGHT; y += GRID_SIZE ) {
					this.scratch_rect[ 0 ] = left;
					this.scratch_rect[ 1 ] = y - this.exp_count;
					this.scratch_rect[ 2 ] = SRC_BUTTON_WIDTH;
					this.scratch_rect[ 3 ] = this.exp_count * 2;
					// A band reaching above the top is shortened by the overhang and started at
					// the top.
					if( this.scratch_rect[ 1 ] < top ) {
						this.scratch_rect[ 3 ] -= top - this.scratch_rect[ 1 ];
						this.scratch_rect[ 1 ] = top;
					}
					if( this.scratch_rect[ 1 ] + this.scratch_rect[ 3 ] > bottom ) {
						this.scratch_rect[ 3 ] -= this.scratch_rect[ 1 ] + this.scratch_rect[ 3 ] - bottom;
					}
					eraseBackground( this.scratch_rect );
				}
				
				// Vertical bands run the button's full height, at x = left + GRID_SIZE/2, then
				// every GRID_SIZE.
				for( x = left + GRID_SIZE/2; x <= this.sprites_buttons[ i ].getLeft() + SRC_BUTTON_WIDTH; x += GRID_SIZE ) {
					this.scratch_rect[ 0 ] = x - this.exp_count;
					this.scratch_rect[ 1 ] = top;
					this.scratch_rect[ 2 ] = this.exp_count * 2;
					this.scratch_rect[ 3 ] = SRC_BUTTON_HEIGHT;
					eraseBackground( this.scratch_rect );
				}
				
			}
		}
		
		// All marks are cleared and state is set to 0 before the next step, so a later animation
		// starts clean.
		if( this.exp_count == GRID_SIZE ) {
			for( int i=0; i<4; i++ ) this.exploding_buttons[ i ] = false;
			this.state = 0;
			this.exp_count = 0;
			// Go to next state (display question, judge button or end question)
			switch( this.next_state ) {
				// After a bomb, the question is shown again and the bomb icon's animation is
				// stopped.
				case STATE_QUESTION:
					renderBubble( this.question );
					this.actor_bomb_overlay.setFrame( 0 );
					this.actor_bomb_overlay.freeze();
					renderBombButtonOffscreen();
					this.state = STATE_QUESTION;
					break;
				case STATE_JUDGE_QUESTION:
					judgeQuestion();
					break;
				case STATE_REVEAL_QUESTION:
					endQuestion();
					break;
			}
		}
	}

	/**
	 * Decides what follows a finished question. A standard round ends after enough correct
	 * answers. Quickfire goes on while answers are right and in time. Bet, darts and slots end the
	 * round. Game over shows the final score, and the difficulty question starts the first round.
	 */
	private final void endQuestion() {
		renderBombButtonOffscreen();
		renderPassButtonOffscreen();
		switch (round) {
		case ROUND_STANDARD:
			n_questions++;
			if (n_correct_answers_this_round==n_questions_per_round) {
				n_correct_answers_this_round = 0;
				n_questions = 0;
				endRound();
				break;
			}
			initStateQuestionIntro();
			break;
		case ROUND_QUICKFIRE:
			// quickfire: each right answer in time shortens the next question
			if (answer==correct_answer && timer>0) {
				quickfire_frames -= 10;
				if (quickfire_frames<=20)
					quickfire_frames = 20;
				initStateQuestion();
				break;
			}
			endRound();
			break;
		case ROUND_BET:
		case ROUND_DARTS:
		case ROUND_SLOTS:
			endRound();
			break;
		case ROUND_GAME_OVER:
			if (movie.registerScore(score))
				renderBubble("New high score...");
			else
				renderBubble("Final score...");
			addBigDigits();
			hold((short)0, ID_NEW_HIGH_SCORE);
			break;
		case ROUND_SELECT_DIFFICULTY:
			initRound();
			break;
		default:
			break;
		}
	}

	// erase random squares of the exploding buttons
	private final void updateExplodingButtonsDissolve() {
		// Erases ten random GRID_SIZE/2 squares per marked button per call. For grid 8 and a
		// 116×11 button, the squares are 4 pixels on a 29 by 2 grid.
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

	/**
	 * Runs when a hold baton decays or is killed, or when another observed sprite dies, and
	 * dispatches on its ID. Most IDs start the next step and return. The answer-removal IDs fall
	 * through to the code after the switch, which chooses next_state and slides buttons out.
	 */
	@Override
	public void spriteDied(Sprite sprite) {
		// don't handle kill events on the new game prompt or after the game has been freed
		if (state==STATE_QUIT_CONFIRMATION || state==STATE_QUIT) return;

		// Only ID_REMOVE_ANSWER, ID_REMOVE_ALL, ID_QUICKFIRE_ROUND_OVER and the relabelled life
		// and game-over cases reach the removal code.
		switch (sprite.getID()) {
		case ID_NEXT_QUESTION:
			initStateQuestion();
			return;
		case ID_REMOVE_ANSWER:
		case ID_REMOVE_ALL:
		case ID_QUICKFIRE_ROUND_OVER:
			break;
		case ID_BET:
			endStateBet();
			initStateQuestion();
			return;
		case ID_END_BIG_DIGITS:
			// Starts the ring girl's exit. A new MIN_LIMIT past the left edge and a negative
			// velocity send her off. Her STOP then reaches motionEvent in STATE_EXIT_RING_GIRL.
			state = STATE_EXIT_RING_GIRL;
			sprite_big_digits.flash(0);
			try {
				if (sprite_ring_girl!=null) {
					sprite_ring_girl.getHMotion().setProperty(Motion.MIN_LIMIT, 0-sprite_ring_girl.getBounds()[2]-GRID_SIZE);
					sprite_ring_girl.getHMotion().setProperty(Motion.VELOCITY, 0-GRID_SIZE);
				}
			} catch (Exception e) {
			}
			return;
		case ID_REVEAL_ANSWERS:
			revealAnswers();
			return;
		case ID_START_QUICKFIRE_ROUND:
			// The tick plays while the quickfire questions run. initStateOutOfTime stops it.
			movie.playSound(AUDIO_TICK, 0);
			initStateQuestion();
			return;
		case ID_LOST_LIFE:
		case ID_GAME_OVER:
			renderLives();
			// Lost-life sprites are relabelled as ID_REMOVE_ANSWER and fall through. The check further down then
			// marks the chosen answer's button to explode, so answer must already hold an index
			// from 0 to 3.
			sprite.setID(ID_REMOVE_ANSWER);
			break;
		case ID_NEW_HIGH_SCORE:
			// After the final score, the ranking text shows for 96 ticks, then a goodbye for
			// another 96, then ID_RESET restarts through movie.resetGame.
			initStateRanking();
			hold((short)96, ID_BYE_BYE);
			return;
		case ID_INIT_STANDARD_ROUND:
			initStateQuestionIntro();
			return;
		case ID_END_ROUND:
			endRound();
			return;
		case ID_RESET:
			movie.resetGame();
			return;
		case ID_INIT_BIG_DIGITS:
			initStateBigDigits();
			return;
		case ID_ENTER_HOST:
			sprite_host.show();
			sprite_host.getHMotion().setProperty(Motion.VELOCITY, 0-GRID_SIZE/2);
			state = STATE_ENTER_HOST;
			renderBombButtonOffscreen();
			renderPassButtonOffscreen();
			renderLives();
			return;
		case ID_CONTINUE_PLAY:
			// Kills the digits and goes on to the next question.
			sprite_big_digits.kill();
			endQuestion();
			return;
		case ID_BYE_BYE:
			renderBubble("See you again soon...");
			hold((short)96, ID_RESET);
			return;
		default:
			return;
		}

		// explode and remove the buttons
		if (score_inc > 0 && round==ROUND_STANDARD) {
			// The checks run in order. A standard answer that won points goes to the counting
			// scene. Quickfire counts once the answer is wrong or time ran out. A bet is always
			// counted, even a loss. Negative lives switch to game over and count too. Anything
			// else goes straight on to the next question.
			next_state = STATE_BIG_DIGITS;
		} else if (round==ROUND_QUICKFIRE && (answer != correct_answer || timer==0)) {
			movie.playSound(AUDIO_THEME, 0);
			next_state = STATE_BIG_DIGITS;
		} else if (round==ROUND_BET) {
			movie.playSound(AUDIO_THEME, 0);
			next_state = STATE_BIG_DIGITS;
		} else if (n_lives<0) {
			// n_lives is reset to 0 so the display and later checks see a valid count. Game over
			// is now carried by round instead.
			n_lives=0;
			next_state = STATE_BIG_DIGITS;
			round = ROUND_GAME_OVER;
		} else
			next_state = STATE_REVEAL_QUESTION;
		// For answer removal, only the chosen button slides out. The others were erased when the
		// answer was picked.
		if (sprite.getID()==ID_REMOVE_ANSWER) {
			for (int i=0; i<4; i++) {
				exploding_buttons[i] = false;
			}
			exploding_buttons[answer] = true;
		}
		// The final STOP in motionEvent applies next_state.
		initStateRemoveButtons();
	}

	/**
	 * Called when sound is turned back on. It restarts the theme where the round uses it.
	 */
	@Override
	public void soundOn() {
		resumeSound();
	}

	/**
	 * Quickfire, darts and slots play their own sounds, so the theme is restarted only in other
	 * rounds.
	 */
	private final void resumeSound() {
		switch (round) {
		case ROUND_QUICKFIRE:
		case ROUND_DARTS:
		case ROUND_SLOTS:
			break;
		default:
			movie.playSound(AUDIO_THEME, 0);
			break;
		}
	}

	/**
	 * Does nothing.
	 */
	@Override
	public void spriteChangedActor(Sprite sprite, Actor actor) {
	}

	/**
	 * Always returns null.
	 */
	public Sprite createSprite(String name) {
		return null;
	}

	/**
	 * Does nothing.
	 */
	@Override
	public void addToWorld(Sprite sprite, Object world) {
	}

	/**
	 * Always returns true.
	 */
	@Override
	public boolean update(Sprite sprite) {
		return true;
	}

	/**
	 * Always returns true.
	 */
	@Override
	public boolean doCollisionDetection(Sprite sprite) {
		return true;
	}

	/**
	 * Handles Bounce reports. A button's STOP either completes the reveal or the removal. The
	 * host's and ring girl's stops move the scoring scene through its stages. Returns false where
	 * the step that follows has already taken over.
	 */
	@Override
	public boolean motionEvent(Sprite sprite, int direction, int ID) {
		// Any ID of 256 or more is an answer button, from ID_BUTTON | i.
		if (sprite.getID() >= ID_BUTTON) {
			if (ID==Motion.STOP) {
				switch (state) {
				case STATE_REVEAL_QUESTION:
					// a button has arrived
					sprite.loc[0] = LAYOUT_BUTTON_X;
					// The reveal finishes when the last of the four arrives.
					n_moving_buttons--;
					// XOR removes the 256 flag, so 258 gives index 2.
					renderButtonOffscreen(sprite.getID() ^ ID_BUTTON);

					// after the last button has arrived, accept answers
					if (n_moving_buttons==0) {
						state = STATE_QUESTION;
						if (round==ROUND_BET)
							movie.playSound(AUDIO_THWUMP, 1);
					}
					break;

				case STATE_REMOVE_BUTTONS:
					// The observer is detached and the sprite hidden, so it is counted once and is
					// not visible off-screen.
					sprite.observer=null;
					sprite.hide();

					n_moving_buttons--;
					if (n_moving_buttons==0) {
						// Once every button is gone, next_state picks either the next question or
						// the counting scene.
						switch (next_state) {
						case STATE_REVEAL_QUESTION:
							actor_pass_overlay.setFrame(0);
							actor_pass_overlay.freeze();
							renderPassButtonOffscreen();
							endQuestion();
							return false;
						case STATE_BIG_DIGITS:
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
			case ID_DART:
				return false;
			// The host stops twice: leaving, which hands over to the ring girl, and returning,
			// after which the scene ends and play goes on through endQuestion.
			case ID_HOST:
				if (state==STATE_EXIT_HOST) {
					sprite_host.hide();
					sprite_ring_girl.getHMotion().setProperty(Motion.VELOCITY, 0-GRID_SIZE);
					state = STATE_ENTER_RING_GIRL;
				} else {
					// move the girl to the final screen position
					sprite.loc[0] = sprite.getHMotion().getProperty(Motion.MIN_LIMIT);
					// The counter digits are removed before play goes on.
					sprite_big_digits.kill();
					endQuestion();
				}
				return true;
			case ID_RING_GIRL:
				if (state==STATE_EXIT_RING_GIRL) {
					sprite_ring_girl.kill();
					sprite_ring_girl.getActor().clear();
					System.gc();
					loadBackground("bg.png");
					renderBombButtonOffscreen();
					renderPassButtonOffscreen();
					renderLives();
					// When no extra was awarded, the host comes back straight away. Otherwise the
					// ID_ENTER_HOST hold shows the host after the award has been displayed.
					if (!extras()) {
						sprite_host.show();
						sprite_host.getHMotion().setProperty(Motion.VELOCITY, 0-GRID_SIZE/2);
						state = STATE_ENTER_HOST;
					} else
						hold((short)48, ID_ENTER_HOST);
					return false;
				}
				// Any other ring-girl stop is her arrival at centre, so counting starts.
				state = STATE_BIG_DIGITS;
				return true;
			default:
				break;
			}
		}
		return true;
	}

	/**
	 * Grants one bomb, pass or life for each threshold the score crossed since last_score,
	 * animates that HUD icon and raises the threshold. Going from 240 to 260 with the bomb
	 * threshold at 250 gives one bomb and a new threshold of 500. Returns whether anything was
	 * granted.
	 */
	public final boolean extras() {
		boolean extras = false;
		// Comparing with last_score means a threshold counts only once, when the score first
		// passes it.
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

	/**
	 * Handles timed events. A shake ending puts the bomb or pass button back. The slots timer
	 * shows the collect prompt, and the counter's timer stops its flashing.
	 */
	@Override
	public void timerEvent(Sprite sprite, int id) {
		switch (sprite.getID()) {
		// Both HUD icons are reset, because a shake of either can follow the other's animation.
		case ID_BOMB_BUTTON:
		case ID_PASS_BUTTON:
			sprite.loc[0] = org_shake_loc;
			sprite.setHMotion(null);
			actor_bomb_overlay.setFrame(0);
			actor_pass_overlay.setFrame(0);
			actor_bomb_overlay.freeze();
			actor_pass_overlay.freeze();
			renderBombButtonOffscreen();
			renderPassButtonOffscreen();
			// back to question mode
			state = STATE_QUESTION;
			break;
		// The prompt shows only if the machine is still idle rather than spinning again.
		case ID_SLOTS:
			if (state==STATE_SLOTS) {
				setClip(0);
				renderBubble("Press '#' when you're done to collect your winnings.");
				movie.redraw();
				showFruits();
				setClip(1);
			}
			break;
		// Ends the flash started in endStateBigDigits halfway through the hold.
		case ID_BIG_DIGITS:
			sprite.flash(0);
			break;
		default:
			break;
		}
	}

	/**
	 * A press anywhere that the base class does not handle ends a baton hold by sending code 8 to
	 * keyDown. This is how a touch ends zero-time holds.
	 */
	@Override
	public boolean pointerEvent(int type, int x, int y) {
		if (super.pointerEvent(type, x, y))
			return true;
		else if (state==STATE_BATON && type==Movie.POINTER_PRESSED) {
			// Returns true so the press is treated as handled.
			keyDown(8);
			return true;
		}
		return false;
	}

	/**
	 * Turns touches on sprites into the matching key codes, so touch and keys share one path. Bomb
	 * and spin become 42 ('*'), pass and collect 35 ('#'), and holds 49–51 ('1'–'3'). Only presses
	 * are handled.
	 */
	@Override
	public boolean pointerEvent(Sprite sprite, int type, int x, int y) {
		if (super.pointerEvent(sprite, type, x, y)) {
			return true;
		}
		else if (type!=Movie.POINTER_PRESSED) return false;

		// Confirmations and bet hotspots act directly instead of going through key codes.
		switch (sprite.getID()) {
		case ID_BOMB_BUTTON:
			// 42 is the '*' key code, which keyPressed treats as bomb in questions.
			keyPressed(42);
			break;
		case ID_PASS_BUTTON:
			keyPressed(35);
			break;
		case ID_BET:
			// fake a SELECT for the bet prompt
			keyDown(8);
			break;
		case ID_SLOTS_CONFIRM_YES:
			sprite_slots_confirmation.kill();
			initStateSlots();
			break;
		case ID_SLOTS_CONFIRM_NO:
			sprite_slots_confirmation.kill();
			endRound();
			break;
		// Hold labels 38–40 map to keys '1'–'3'.
		case ID_HOLD:
			keyPressed(49);
			break;
		case ID_HOLD + 1:
			keyPressed(50);
			break;
		case ID_HOLD + 2:
			keyPressed(51);
			break;
		case ID_SPIN:
			keyPressed(42);
			break;
		case ID_COLLECT:
			keyPressed(35);
			break;
		// A press on the full-screen offscreen sprite becomes keyPressed(8).
		case ID_OFFSCREEN:
			keyPressed(8);
			break;
		// Returns straight away, because the prompt has been killed and a new game is building.
		case ID_START_NEW:
			scene_confirm.kill();
			startNewGame();
			return true;
		case ID_USE_SAVED:
			scene_confirm.kill();
			try {
				resumeGame();
			} catch (Exception exception) {
				startNewGame();
			}
			return true;
		case ID_BET_UP:
			// As with the up key, the bet stops rising once it reaches the score.
			if (bet<score) changeBetAmount(5);
			break;
		case ID_BET_DOWN:
			changeBetAmount(-5);
			break;

		case ID_BUTTON:
		case ID_BUTTON + 1:
		case ID_BUTTON + 2:
		case ID_BUTTON + 3:
			// Answer buttons respond only while a question is open, through keys 1–4.
			int n = sprite.getID()-ID_BUTTON;

			// Touches during the slide-in or removal are ignored.
			if (state==STATE_QUESTION) {
				switch (n) {
				case 0: keyPressed(Canvas.KEY_NUM1); break;
				case 1: keyPressed(Canvas.KEY_NUM2); break;
				case 2: keyPressed(Canvas.KEY_NUM3); break;
				case 3: keyPressed(Canvas.KEY_NUM4); break;
				default: break;
				}
			}
			break;

		default:
			break;
		}
		return true;
	}

	/**
	 * Key handling depends on state. The key is turned into a game action for the arrow and fire
	 * cases, while number, star and pound keys are matched by raw code.
	 */
	@Override
	public void keyPressed(int keyCode) {
		// RIGHT and FIRE page the bubble in every state that shows text.
		int action = movie.getGameAction(keyCode);

		switch (state) {
		case STATE_REVEAL_QUESTION:
			switch (action) {
			case Canvas.RIGHT:
			case Canvas.FIRE:
				renderNextTextSlice();
				break;
			default:
				break;
			}
			break;

		// In a hold, most keys kill the baton so spriteDied runs at once. During the reveal hold,
		// keys page the question instead.
		case STATE_BATON:
			if (sprite_baton.getID()==ID_REVEAL_ANSWERS) {
				switch (action) {
				case Canvas.RIGHT:
				case Canvas.FIRE:
					renderNextTextSlice();
					break;
				default:
					break;
				}
				break;
			}
			// Killing the baton goes to spriteDied as though the hold had timed out.
			sprite_baton.kill();
			break;

		case STATE_QUESTION:
			switch(keyCode) {
			// Pass ('#') is honoured only in the standard round. Bomb ('*') works in any round.
			case Canvas.KEY_POUND:
				if (round==ROUND_STANDARD) {
					initStatePass();
				}
				break;
			case Canvas.KEY_STAR:
				initStateBomb();
				break;
			case Canvas.KEY_NUM1:
				initStateAnswer(0);
				break;
			case Canvas.KEY_NUM2:
				initStateAnswer(1);
				break;
			case Canvas.KEY_NUM3:
				initStateAnswer(2);
				break;
			case Canvas.KEY_NUM4:
				initStateAnswer(3);
				break;
			default:
				switch (action) {
				case Canvas.RIGHT:
				case Canvas.FIRE:
					renderNextTextSlice();
					break;
				default:
					break;
				}
				break;
			}
			break;

		// Up and down change the bet by 5 and record the press time for the repeat in loop. FIRE
		// places the bet.
		case STATE_BET:
			switch (action) {
			case Canvas.UP:
				// Up requires the bet to be below both the score and MAX_BET.
				if (bet<score && bet<MAX_BET) {
					bet_keydown = System.currentTimeMillis();
					changeBetAmount(5);
					movie.playSound(AUDIO_CLICK, 1);
				}
				break;
			case Canvas.DOWN:
				if (bet>0) {
					bet_keydown = System.currentTimeMillis();
					changeBetAmount(-5);
					movie.playSound(AUDIO_CLICK, 1);
				}
				break;
			case Canvas.FIRE:
				if (bet>0) {
					renderBubble("You've bet "+bet+" points.");
					sprite_big_digits.flash(1);
					// The ID_BET hold reaches spriteDied, which closes the bet and starts the question.
					hold((short)36, ID_BET);
					sprite_bet_arrows.kill();
					movie.playSound(AUDIO_ALARM, 1);
				} else {
					renderBubble("Chicken!");
					sprite_big_digits.flash(1);
					sprite_big_digits.setFlag(Sprite.UPDATE, true);
					// For a zero bet the digits decay without an observer, so their death does not
					// reach spriteDied. The ID_END_ROUND hold then ends the round instead of asking a
					// question.
					sprite_big_digits.observer=null;
					sprite_big_digits.decay((short)36);
					hold((short)36, ID_END_ROUND);
					sprite_bet_arrows.kill();
				}
				break;
			default:
				break;
			}
			break;

		// '*' or the left command quits, and '#' or the right command starts a new game on the
		// current screen.
		case STATE_QUIT_CONFIRMATION:
			switch (action) {
			// movie.stop() ends the game without a save step here.
			case Movie.COMMAND_LEFT:
			case Canvas.KEY_STAR:
				movie.stop();
				break;
			case Movie.COMMAND_RIGHT:
			case Canvas.KEY_POUND:
				sprite_slots_confirmation.kill();
				newGame();
				setFlag(Sprite.UPDATE, true);
				break;
			default:
				break;
			}
			break;

		// '*' resumes the save and falls back to a new game if resuming throws. '#' starts fresh.
		case STATE_ERASE_GAME_CONFIRMATION:
			switch (action) {
			case Movie.COMMAND_LEFT:
			case Canvas.KEY_STAR:
				scene_confirm.kill();
				try {
					resumeGame();
				} catch (Exception exception) {
					startNewGame();
				}
				break;
			case Movie.COMMAND_RIGHT:
			case Canvas.KEY_POUND:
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

	/**
	 * Shows the next slice and wraps to the first. With three slices: 0, 1, 2, 0.
	 */
	private final void renderNextTextSlice() {
		current_text_slice++;
		// A one-slice text stays on slice 0, so paging redraws the same text.
		if (current_text_slice>=bubble_text.length)
			current_text_slice=0;
		renderSlice(current_text_slice);
	}

	/**
	 * Restores the thirteen saved ints, then builds the game and reloads questions. setScores
	 * reapplies the difficulty bonus to points, the HUD is redrawn and the saved round starts. The
	 * frequencies are read back directly, so setSelectedDifficulty is not run again.
	 */
	@Override
	public void resumeGame() throws Exception {
		DataInputStream in = movie.openRMSInput();

		// Read order must match saveGame's write order field for field.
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

		// Only the point values need rebuilding, because they are not saved.
		setScores();

		renderBombButtonOffscreen();
		renderPassButtonOffscreen();
		renderLives();

		// Resuming starts at the beginning of round_index's round. The current question is not
		// saved.
		initRound();
	}

	/**
	 * Writes thirteen ints: counts, score, bet, round, thresholds and difficulty settings.
	 * Changing this order or count means changing resumeGame and validateSavedGame to match.
	 */
	@Override
	public void saveGame() throws Exception {
		ByteArrayOutputStream bytes_out = new ByteArrayOutputStream();
		DataOutputStream data_out = new DataOutputStream(bytes_out);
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
		// The record goes to movie.saveGame, not the "pointers" record used for question
		// positions.
		movie.saveGame(bytes_out.toByteArray());
	}

	/**
	 * Closes any question streams, releases the background and canvas, and sets STATE_QUIT so
	 * spriteDied ignores sprites dying during teardown.
	 */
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

		// Must be set last, after the cleanup calls.
		state = STATE_QUIT;
	}

	@Override
	public void redrawHUD() {
	}

	/**
	 * Pausing silences all sound. Resuming restarts the round's music, except on the quit prompt.
	 */
	@Override
	public void pause(boolean is_paused) {
		super.pause(is_paused);

		if (is_paused) {
			movie.media_interface.silence();
		} else if (state==STATE_QUIT_CONFIRMATION) {
			setClip(3);
		} else {
			// resume
			resumeSound();
		}
	}

	/**
	 * Fills the AUDIO_ handles. Wrong answers and lost lives share "foul".
	 */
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

	/**
	 * Builds a Border from this game's getBounds rectangle.
	 */
	@Override
	public Drawable getBorder() {
		int[] b = getBounds();
		return new Border(b[0],b[1],b[2],b[3]);
	}
}
