package com.jalrezo.multipacks.trivia;

import com.zenvevo.meat.Actor;
import com.zenvevo.meat.DrawableSpeechBubble;
import com.zenvevo.meat.Movie;
import com.zenvevo.meat.Scene;
import com.zenvevo.meat.Sprite;
import com.zenvevo.meat.SpriteObserver;
import com.zenvevo.meat.gameutil.Digits;
import com.zenvevo.meat.gameutil.GraphicalFont;
import com.zenvevo.meat.gameutil.ParagraphFormat;
import com.jalrezo.genericarcade2.ArcadeGame;
import com.jalrezo.multipacks.generic4.MenuMovie;
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Trivia game screen. The layout, source-rectangle, font and arctan fields are static, so every
 * instance shares one set, while score, lives and round progress belong to each game.
 */
public class TriviaGame extends ArcadeGame implements SpriteObserver, Runnable
{
	DataInputStream [] q_data_in;

	
	private static final boolean BACKGROUND_MUSIC = true;
	private final static int MAX_BET = 50;

	private static final boolean HOST_OVERLAY = false;
	
	public static final int ROUND_STANDARD = 1;
	public static final int ROUND_QUICKFIRE = 2;
	public static final int ROUND_BET = 3;
	public static final int ROUND_DARTS = 4;
	public static final int ROUND_SLOTS = 5;
	public static final int ROUND_GAME_OVER = 6;
	public static final int ROUND_SELECT_DIFFICULTY = 7;
	
	private static final int DIFFICULTY_EASY = 0;
	private static final int DIFFICULTY_MEDIUM = 1;
	private static final int DIFFICULTY_HARD = 2;
	
    /**
     * The largest id here. Every id in this list has a distinct value, so one id maps to exactly
     * one action.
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
    /**
     * Derived from ID_DART, so it is currently 17. Changing ID_DART moves it, and it must stay
     * clear of the other ids. Today no other id uses 17.
     */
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
     * Shared by every TriviaGame instance. Assigning one here replaces it for all of them.
     */
    public static GraphicalFont font_button;
    public static GraphicalFont font_speech;
    public static ParagraphFormat format_button;
    public static ParagraphFormat format_menu;
    public static ParagraphFormat format_speech;
    
    /**
     * Each id stays -1 until it is assigned.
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
    
    private int state;
    private int next_state;
    private int timer;
    private DrawableSpeechBubble d_bubble;
    private final static int SCORE_EXTRA_LIFE = 1000;
    private final static int SCORE_EXTRA_BOMB = 250;
    private final static int SCORE_EXTRA_PASS = 500;
	private int score;
	private int last_score;
	private int score_inc;
	private int total_score_inc;
	private int SCORE_EASY = 10;
	private int SCORE_MEDIUM = 20;
	private int SCORE_HARD = 30;
	private int SCORE_QUICKFIRE = 10;
	private final int SCORE_SLOTS_FEE = 10;
	/**
	 * Thresholds start at one step each: the first extra life comes at 1000 points, the first bomb
	 * at 250 and the first pass at 500.
	 */
	private int score_next_extra_life = SCORE_EXTRA_LIFE;
	private int score_next_extra_bomb = SCORE_EXTRA_BOMB;
	private int score_next_extra_pass = SCORE_EXTRA_PASS;
	
	
	
	private int n_lives;
	private int n_bombs;
	private int n_passes;
	private int n_darts;
	private int n_correct_answers_this_round;
	
	
	private String question;
	/**
	 * One entry per answer button. exploding_buttons and buttons_active use the same size of 4 and
	 * the same index.
	 */
	private String [] answers = new String [4];
	private Actor actor_lives_digits;
	private String [] bubble_text;
	private int current_text_slice;
	private int correct_answer;
	private Sprite sprite_bubble;
	private Actor actor_background;
	private Actor actor_buttons[];
	private Actor actor_empty_button;
	private Actor actor_empty_hud_button;
	private Actor actor_bomb_button;
	private Actor actor_pass_button;
	private Actor actor_dart;
	
	private Actor actor_fruits [];
	private Actor actor_hold [];
	private Sprite sprite_slots;
	private Sprite sprite_slots_bg;
	private Sprite [][] sprite_fruits;
	private Sprite [] sprite_hold;
	private Actor actor_bet_digits;
	private Actor actor_bomb_digits;
	private Actor actor_pass_digits;
	private Actor actor_bomb_overlay;
	private Actor actor_host_overlay;
	private Actor actor_lives_overlay;
	private Actor actor_host;
	private int [] slot_v_offsets;
	private int [] slots_target_positions;
	private Actor actor_timer_digits;
	private Actor actor_time_overlay;
	
	private int dart_h;
	private int dart_v;
	private Sprite sprite_darts_arrow;
	/**
	 * The 20 numbers of a standard dartboard, listed clockwise starting from 11. Each segment
	 * spans 360 / 20 = 18 degrees. final fixes only the array reference, and the elements can
	 * still be written.
	 */
	private static final int [] darts_scores = new int [] {11, 14, 9, 12, 5, 20, 1, 18, 4, 13, 6, 10, 15, 2, 17, 3, 19, 7, 16, 8};
	static final int [] COLOUR_DARTS_BACKGROUND = new int [] {43, 19, 9};
	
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
	static int SRC_FRUIT_X;
	static int SRC_FRUIT_Y;
	static int SRC_FRUIT_WIDTH;
	static int SRC_FRUIT_HEIGHT;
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
	
	private Actor actor_offscreen;
	private Sprite sprite_offscreen;
	private Vector sprites_offscreen;
	private int n_active_buttons;
	
	private Scene sprite_ring_girl;
	private Sprite sprite_host;
	private Sprite sprite_host_overlay;
	private Scene sprite_bet_arrows;
	private Sprite sprite_bet_up_arrow;
	private Sprite sprite_bet_down_arrow;
	
	private Scene sprite_slots_confirmation;
	 
	private static final int CHANNEL_OFFSCREEN = 0;
	private static final int CHANNEL_BUTTONS = 5;
	private static final int CHANNEL_FRUITS = 5;
	private static final int CHANNEL_HOLDS = 15;
	
	private static final int CHANNEL_SLOTS = 10;
	
	private Actor actor_bubbletail;
	private Actor actor_pass_overlay;
	
	private Sprite sprite_bomb_overlay;
	private Sprite sprite_bomb_button;
	private Sprite sprite_baton;
	private Sprite sprite_next_arrow;
	private Sprite [] sprites_buttons;
	private Image image_offscreen;
	private Graphics graphics_offscreen;
	private int n_moving_buttons;
	private boolean[] exploding_buttons = new boolean[4];
	private boolean[] buttons_active = new boolean[4];
	private int exp_count = 0;
	private long bet_keydown;
	private static final long BET_PREDELAY = 500;
	private int bet;
	private int answer;
	
	/**
	 * Eight entries in which ROUND_STANDARD alternates with one special round. round_index indexes
	 * this array, and every entry must be one of the ROUND_* constants.
	 */
	public int round_sequence [] = new int [] {ROUND_STANDARD, ROUND_SLOTS, ROUND_STANDARD, ROUND_QUICKFIRE, ROUND_STANDARD, ROUND_DARTS, ROUND_STANDARD, ROUND_BET};
	public int round_index;
	public int n_questions_per_round = 4;
	public int n_questions = 0;
	public int n_standard_rounds = 0;
	public int round;
	public int current_question_difficulty = DIFFICULTY_EASY;
	/**
	 * Both frequencies start at their maximum of 90. The DIF_* constants bound them to the range
	 * 10..90 in steps of 10. Reading these constants before their declaration is legal only
	 * because they are compile-time constants.
	 */
	public int dif_easy_freq = DIF_MAX_EASY_FREQ;
	public int dif_medium_freq = DIF_MAX_MEDIUM_FREQ;
	
	public int quickfire_frames;
	
	private static final int QUICKFIRE_FRAMES_DEC = 10;
	private static final int QUICKFIRE_FRAMES_MIN = 20;
	private static final int QUICKFIRE_FRAMES_MAX = 99;
	
	public int dif_selected;

	private static final int FP_ANG_1 = 6433;
	/**
	 * Fixed-point product of 3 * Movie.FP_ONE and FP_ANG_1. Because it is a static initialiser
	 * calling Movie.FP_mul, loading this class also initialises Movie.
	 */
	private final static int FP_ANG_2 = Movie.FP_mul(3 * Movie.FP_ONE, FP_ANG_1);
	
	private boolean [] slots_holds;
	private boolean slots_holding;

	private boolean [] slots_reels_spinning;
	private int slots_spin_frames;
	private int n_reels_spinning;
	
	private Sprite sprite_empty_hud_button;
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
	private Image [] image_buttons;
	private Graphics [] graphics_buttons;
	
	private int offset_background_h;
	private int offset_background_v;
	private Sprite sprite_background;
	private Sprite sprite_pass_button;
	
	private Vector [] questions;
	
	private Sprite sprite_timer_overlay;
	private Sprite sprite_time_button;
	
	private static final boolean QUIT_TO_MAIN_MENU = true;
	private static final boolean UNLOAD_BACKGROUNDS = true;
	
	/**
	 * One slot per difficulty, indexed by DIFFICULTY_EASY, DIFFICULTY_MEDIUM and DIFFICULTY_HARD
	 * (0..2). Adding a difficulty means growing both arrays.
	 */
	int [] q_pointers = new int [3];
	int [] q_count = new int [3];
	private Scene scene_hotspots;
	private Scene scene_confirm;
	private int org_shake_loc;
	
	public static final int SLOTS_SPIN_FRAMES = 48;
	public static int SLOTS_SPIN_SPEED;
	private static final short N_QUESTIONS_LOADED = 25;
	private boolean loading_questions;
	private Thread loading_thread;
	static final int [] COLOUR_DIFFICULTY_MENU = new int [] { 71, 45, 20};

	public static final int DIF_MAX_EASY_FREQ = 90;
	public static final int DIF_MIN_EASY_FREQ = 10;
	public static final int DIF_MAX_MEDIUM_FREQ = 90;
	public static final int DIF_MIN_MEDIUM_FREQ = 10;
	public static final int DIF_FREQ_DEC = 10;
	
	static  final int CLIP_UPPER = 0;
	static  final int CLIP_LOWER = 1;
	static final int CLIP_SLOTS = 2;
	static final int CLIP_FULL = 3;
	
	/**
	 * Null until built. Being static, the tables are built at most once and then shared by every
	 * instance.
	 */
	private static int [] ARCTAN_LENGTHS = null;
	private static int [] ARCTAN_ANGLES = null;
	int [] scratch_rect = new int[4];
	/**
	 * Instance initialisers run only after super(movie) returns, so ArcadeGame's constructor sees
	 * width and height as 0. The values are copied once, and a later change to
	 * MenuMovie.game_width or game_height does not reach this game.
	 */
	int width = MenuMovie.game_width;
	int height = MenuMovie.game_height;
	
	/**
	 * Only hands the movie to ArcadeGame. All field initialisers above run after this call
	 * returns.
	 */
	public TriviaGame(MenuMovie movie)
	{
		super(movie);
	}
}
