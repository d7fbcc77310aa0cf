/*
 * Runs the menu front end of a game: it builds the splash, main menu, instructions, about,
 * highscore, confirmation, startup-error and landscape-warning scenes, and moves between them by
 * setting the mode field and calling setScene. Key presses go through keyDown and touch presses
 * through pointerEvent, both routed by mode, while sprite timers and deaths come back through the
 * SpriteObserver methods and move the flow on. A running game is a GenericGame scene held in
 * current_scene, or in paused_game while the options menu is shown over it; loop checks the reset
 * and return-to-menu flags so those changes happen on the frame loop. Highscores, the sound
 * setting, volume and language are kept in one record store record, and menu text comes from a
 * key/value properties resource that is loaded on first use.
 */
package com.jalrezo.multipacks.generic4;

import com.zenvevo.meat.Actor;
import com.zenvevo.meat.Drawable;
import com.zenvevo.meat.DrawableGraphicalText;
import com.zenvevo.meat.DrawableImage;
import com.zenvevo.meat.DrawableRect;
import com.zenvevo.meat.DrawableText;
import com.zenvevo.meat.Movie;
import com.zenvevo.meat.Platform;
import com.zenvevo.meat.Scene;
import com.zenvevo.meat.Sprite;
import com.zenvevo.meat.SpriteObserver;
import com.zenvevo.meat.gameutil.Digits;
import com.zenvevo.meat.gameutil.GraphicalFont;
import com.zenvevo.meat.gameutil.ParagraphFormat;
import com.zenvevo.meat.media.AndroidMediaInterface;
import com.zenvevo.meat.media.MediaInterface;
import com.jalrezo.multipacks.helpers.HelperInterface;

import constants.Constants;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Abstract base for a game's menu movie: a subclass supplies the games through getGame,
 * hasContinue and getGameName, and frees its own background in flushMenuBackground. It observes
 * the sprites it creates, so their timers, deaths and pointer presses come back to the callbacks
 * below, and it acts as the parent of its scrolling menus through setSelection, select and
 * buttonInPosition.
 */
public abstract class MenuMovie extends Movie implements SpriteObserver, ScrollingMenuParent
{
    // constants
    public static int GRID_SIZE;

    public static final boolean DEBUG = false;

    /**
     * Sprite ID of the small menu icon in the bottom-left corner; pointerEvent uses it to leave
     * the instructions, about and highscore screens.
     */
    public final static short ID_MENU_ICON = 12037;

    /**
     * Not final because getButtonDrawables overwrites both button sizes with the measured size of
     * buttons.png.
     */
    public static int               BUTTON_WIDTH    = (Constants.Grid_Size * 8);
    public static int               BUTTON_HEIGHT   = (Constants.Grid_Size * 11);
    public final static int OPTION_WIDTH     = (Constants.Grid_Size * 8);
    /**
     * One grid plus a third of a grid; with a Grid_Size of 24 an option strip is 24 + 8 = 32
     * pixels tall.
     */
    public final static int OPTION_HEIGHT    = (Constants.Grid_Size + Constants.Grid_Size / 3);
    public final static int SHADOW_WIDTH     = (Constants.Grid_Size / 3);    
	
    /**
     * RGB triplet used as the movie background while the main menu and the startup error are
     * shown.
     */
    public static final int MENU_BG_COLOR[] = {0, 0, 24}; 
      
    /**
     * Fixed-point speeds and scale derived from the grid size. FP_SCALE is the grid divided by 8,
     * so at grid 8 it equals FP_ONE and scale returns its input unchanged, while at grid 24 it is
     * 3.0 and scale(10) gives 30.
     */
    public final static int FP_GRID_SIZE        = FP_toFP(Constants.Grid_Size);
    /**
     * The grid divided by one and a half; at grid 24 this is 16 in fixed point.
     */
    public final static int FP_START_VEL        = FP_div(FP_GRID_SIZE, FP_ONE + FP_HALF);
    public final static int FP_ACCELERATE       = FP_div(FP_GRID_SIZE, FP_toFP(4));
    public final static int FP_SCALE            = FP_div(FP_GRID_SIZE, FP_toFP(8));
	
	protected final static short ID_HIGHSCORES = 12052;

    /**
     * IDs set on the invisible touch rectangles of the instructions, about and language screens;
     * pointerEvent turns a press on each one into the matching key press.
     */
    public final static short ID_HOTSPOT_LEFT  = 12032;    
    public final static short ID_HOTSPOT_RIGHT = 12033;
    public final static short ID_HOTSPOT_UP    = 12034;
    public final static short ID_HOTSPOT_DOWN  = 12035;
    public final static short ID_HOTSPOT_FIRE  = 12036;
    
    public final static boolean TOUCHSCREEN_SUPPORTED = true;
    public final static boolean KEYPAD_SUPPORTED      = true;
    public final static boolean QWERTY_SUPPORTED      = false;				
	
    /**
     * ARROW_* values index arrow_actors as filled by initArrowActors. ID_BUTTON_SPRITE and
     * ID_OPTIONS_SPRITE are set on menu selections in select and matched in timerEvent, and the
     * MODE_* values here are the two menu selection modes.
     */
    public static final byte 
        ARROW_UP                   = 0,
        ARROW_LEFT                 = 1,
        ARROW_DOWN                 = 2,
        ARROW_RIGHT                = 3,
        
        ID_BUTTON_SPRITE           = 14,
        MODE_BUTTON_SELECT         = 10,
        
        ID_OPTIONS_SPRITE           = 16,          
        MODE_OPTION_SELECT          = 11;
    
	/**
	 * Mode and event values share one numbering, and some are equal (EVENT_INIT_OPTIONS and
	 * MODE_LANDSCAPE_NOT_SUPPORTED are both 15). They do not clash because modes are compared only
	 * with the mode field or a scene ID, while events are compared only with the timer id inside
	 * timerEvent. setScene also sets a scene's ID to its mode, which is how spriteDied recognises
	 * the splash scenes.
	 */
	public static final byte    			
			EVENT_INIT_OPTIONS          = 15, 
			MODE_INSTRUCTIONS			= 4,			
			MODE_ABOUT_SCREEN			= 8,        	
			MODE_START_GAME				= 7, 
			MODE_MAIN_MENU				= 3,        	
			MODE_HIGHSCORES				= 13,        	
			MODE_GMG_CONFIRMATION	    = 17,
			MODE_CONTINUE_GAME		    = 20,
			MODE_SELECT_LANGUAGE	    = 16,
			EVENT_OPTIONS_ACTIVATE      = 18,
			MODE_REGISTER_SCORE	    	= 14,
			MODE_LANDSCAPE_NOT_SUPPORTED= 15,
			MODE_QUIT_CONFIRMATION	    = 12,
			MODE_SPLASH_1               = 1,
			MODE_SPLASH_2               = 2,
			MODE_STARTUP_ERROR          = 18;
   
    /**
     * ID_OPTIONS_DEACTIVATE is passed as a timer id to the options menu when a sound option
     * changes its label.
     */
    protected final static short ID_MOVIE           = 12053,
                                 ID_OPTIONS_DEACTIVATE    = 12051;
    
    /**
     * The language IDs are also the sprite IDs of the language buttons, so a touch on a button
     * selects that language directly. ID_YES and ID_NO tag the confirmation buttons.
     */
    private static final short
        ID_OPTIONS_STATIC_MENU  = 12050,
        ID_OPTION_ARROWS        = 12049,
        ID_MENU_OPTIONS         = 12047,
        ID_MENU_INSTRUCTIONS    = 12048,
        ID_MENU_BUTTON          = 12046, 
        ID_LANGUAGE_EN          = 12041,
        ID_LANGUAGE_FR          = 12042,
        ID_LANGUAGE_IT          = 12043,
        ID_LANGUAGE_DE          = 12044,
        ID_LANGUAGE_ES          = 12045,
        ID_YES                  = 25071,
        ID_NO                   = 25072;
    
    /**
     * Image resources loaded by initSceneSplash; spriteDied flushes the splash images by their
     * literal file names.
     */
    public static String 
    	splash1_filename = "splash_1.png",
    	splash2_filename = "splash_2.png";
    
    /**
     * Timer event that autoRemoveHighscores schedules; timerEvent returns from any ID_HIGHSCORES
     * sprite whatever the event id.
     */
    protected static final byte EVENT_REMOVE_HIGHSCORES = 1;
    

    /**
     * Stay -1 until initGameSize runs. initGameSize then clamps them to the movie size, and a grid
     * size that has no table entry leaves them at -1 unless a subclass sets them.
     */
    public static int game_width = -1, game_height = -1;
    
    /**
     * With one row and one column N_GAMES is 1, so the hiscore arrays have one slot and
     * selected_game stays 0. ICON_* values index the array from getOptionsIcons.
     */
    public static final int 
        BUTTON_ROWS                 = 1,
        BUTTON_COLS                 = 1,
        N_GAMES                     = (BUTTON_ROWS*BUTTON_COLS),    	
        ICON_START_GAME             = 0,
        ICON_CONTINUE_GAME          = 1,
        ICON_INSTRUCTIONS           = 2,
        ICON_SOUND                  = 3,
        ICON_ABOUT_GAME             = 4,    	
        ICON_QUIT_GAME              = 5,
        ICON_CANCEL_CHOICE          = 6,
        ICON_HIGHSCORES				= 7;

    /**
     * Option codes handed to activateOption. The first eight also index options[] in the scrolling
     * variant, which is why the sound branches can swap in options[OPTION_SOUND_IS_OFF] or
     * options[OPTION_SOUND_IS_ON].
     */
    public static final int 
        OPTION_START_GAME           = 0,
        OPTION_INSTRUCTIONS         = 2,
        OPTION_CONTINUE_GAME        = 1,
        OPTION_CANCEL_CHOICE        = 4,
        OPTION_SOUND_IS_ON          = 3,
        OPTION_SOUND_IS_OFF         = 6,
        OPTION_QUIT_ALL             = 5,
        OPTION_ABOUT_SCREEN         = 7,
        OPTION_TOGGLE_SOUND         = 8,
        OPTION_HIGHSCORES			= 9,
        OPTION_GET_MORE_GAMES       = 10;

    /**
     * Computed once from a height of 320 and the initial button height; at grid 24 the button is
     * 264 tall, giving (320 - 264) / 3 + 132 = 150. N_OPTIONS sizes the icon array and is raised
     * by one in setup when the get-more-games option is on.
     */
    public static int    
    	LAYOUT_BUTTON_VERTICAL          = ((320-BUTTON_HEIGHT)/3) + BUTTON_HEIGHT/2,
    	N_OPTIONS                       = 8;

    /**
     * All of these come from GRID_SIZE as it stands when the class is initialised;
     * INSTRUCTIONS_H_MARGIN is the side margin for wrapping instruction text.
     */
    public final static int    
        HALF_GRID_SIZE                  = (GRID_SIZE/2),
        GRID_SIZE_50_PERCENT            = (GRID_SIZE/2),
        GRID_SIZE_150_PERCENT           = (GRID_SIZE+GRID_SIZE/2),
        GRID_SIZE_75_PERCENT            = (GRID_SIZE_150_PERCENT/2),
        INSTRUCTIONS_H_MARGIN           = GRID_SIZE,
        MENU_STATIC                     = 1,
        MENU_SCROLLING                  = 2;

    public final static int OPTIONS_MENU_TYPE = MENU_STATIC;

    /**
     * Feature switches read while menus and instruction pages are built. GET_MORE_GAMES can also
     * be switched off at runtime by initGetMoreGames.
     */
    public static boolean               
        ABOUT_SCREEN      = false,
        LABEL_SOFTKEYS    = true,
        GRAPHICAL_HIGHSCORES = true,
        BUTTON_HIGHSCORES = true,
        GET_MORE_GAMES    = false,
        INGAME_INSTRUCTIONS = true;

    /**
     * Percentage given to the media interface in setup and loadHiscores, and written to the save
     * record.
     */
    public static int AUDIO_VOLUME = 100;


    public static boolean MESSAGE_OUTLINES = false;

    /**
     * Block size resourceToByteArray uses for each read.
     */
    static int blocksize = 1024;
     
    /**
     * Size of the top-left touch zone that pointerEvent turns into a KEY_NUM0 press, which pauses
     * a running game; initConstants sets it to a quarter of the display.
     */
    public static int LAYOUT_PAUSE_HOTSPOT_WIDTH , LAYOUT_PAUSE_HOTSPOT_HEIGHT;

    public static int SRC_ARROW_WIDTH, SRC_ARROW_HEIGHT;

    public static int LAYOUT_LANGUAGE_BUTTON_WIDTH, LAYOUT_LANGUAGE_BUTTON_PADDING;

    public static int LAYOUT_MESSAGE_PADDING;
    
    public static final boolean USE_HIGHSCORE_AGENT = true;
    
    public static boolean LSK_PAUSE = false;
    
    /**
     * Values above 0 limit how many options the static menu shows at once, and values above -1
     * make loop repeat held up and down keys in the options menu. So -1 turns both off, and 0
     * turns only the key repeat on.
     */
    public static int VISIBLE_MENU_OPTIONS = -1;
    
    public static int[] MENU_BACKGROUND_COLOUR = null;
    
    public static int MENU_SCROLL_MODE = MENU_STATIC;    
    
    public static int FORMAT_MENU_ALIGNMENT = 1;
               
    /**
     * Baseline for the options menu popup; the constructor computes it again from the height
     * current at that point.
     */
    public static int MENU_POPUP_BOTTOM = (height - GRID_SIZE);
    
    public static int FORMAT_MENU_BUTTON_SPACING = (Constants.Grid_Size / 6);
    
    public static int FORMAT_MENU_BASELINE_SHIFT = (GRID_SIZE / 4);
    
    public static final boolean LANDSCAPE_WARNING = true;
    
    public static boolean  DEFAULT_SOUND_OFF = false;
    
    public static final boolean MULTILINGUAL = false;

    public static final byte FLASH_FREQ     = ScrollingMenu.FLASH_FREQ;

    /**
     * RGB triplets for messages and buttons. setSelection and the confirmation scenes replace
     * text_color, pad_color and border_color with new arrays.
     */
    public static int[] bg_color;

    public static int[] 
    	text_color      = {244, 214, 103},
    	pad_color       = {158, 9, 19},
    	border_color    = {52, 161, 30},
    	default_padding = {GRID_SIZE/4, GRID_SIZE/4, GRID_SIZE/4, GRID_SIZE/4};

    public static final int[] 
    	i_bg_color   = {158, 9, 19},
    	i_text_color = {244, 214, 103};

    /**
     * Instructions colours are read when the instructions or about screen opens. previous_bg_color
     * keeps the movie background from that moment, and flushInstructions restores it.
     */
    public static int[] instructions_bg_color, instructions_text_color, previous_bg_color;

    public static Hashtable resources;

    // variables
    Sprite 	debug_sprite;
    DrawableText 	debug_text;
    /**
     * mode drives every key and pointer dispatch; previous_mode keeps the mode to return to after
     * the landscape warning. options_v is the vertical position of the scrolling options menu.
     */
    public int  	mode, previous_mode,                  // state
                 	selected_option    	= 0, 
                 	n_options           = 0,         
                 	selected_game		= 0,       
                 	selected_row 		= 0,
                 	selected_col 		= 0,
                 	options_v  		   	= height - GRID_SIZE*2 - OPTION_HEIGHT/2;

    /**
     * current_scene is the active screen or game. While the pause menu is shown, the game moves to
     * paused_game and current_scene is null.
     */
    public Scene  	current_scene, 
    		      	paused_game;
          
    public Actor    arrow_actors[],  
    				button_actor, 
    				options_actor; 
    
    /**
     * Best score per game, loaded and saved together with the sound and language settings.
     */
    public int[]    hiscores        = new int[N_GAMES];

    public Hashtable 
        properties = null;
    
    public Actor 
    	best_actor, 
    	hiscore_actor, 
    	hiscore_digits_actor;
    
    /**
     * One offscreen image per game, drawn by refreshHiscores and reused when initHiscoreActors
     * runs again.
     */
    public Image 
    	hiscore_images[];
    
    public int
	    hiscore_h_offset,
	    hiscore_v_offset;
	
    public Drawable options[];
        
    public String language_suffix;
    
    /**
     * Sound IDs from loadSound, where -1 means no sound is loaded.
     */
    static int AUDIO_MOVE       = -1,
               AUDIO_SELECT     = -1;
    
	private static Image 
    	image_options   = null;

	private static DrawableText loading_text;
	
    /**
     * Maps a sound name to the ID returned by the media interface; reloadSounds uses each ID as an
     * index into its name array.
     */
    private Hashtable sound_hash = new Hashtable();

    /**
     * Set when an up or down hotspot is pressed and cleared by any pointer release; while set,
     * loop keeps scrolling the instructions.
     */
    private  boolean
        touchscreen_up_held     = false,
        touchscreen_down_held   = false;
       
    /**
     * Target of the get-more-games request, read from the GMG-URL application property.
     */
    protected String get_more_games_url = "";
    
    private boolean
        loaded_properties   = false;
    /**
     * Persisted as a short in the save record and used to put the highlight on the saved language.
     */
    private short language_id = ID_LANGUAGE_EN;

    private GraphicalFont 
    	font_text;

	private Actor[] actor_options_icons;

	protected Actor actor_menu_icon;

	private Actor instructions_actor;

	private ParagraphFormat 
		format_text;

	private int 
		time_minimum_scene_duration = 100, 
		instructions_text_height;
	
	private long 
		time_last_scene_change;

	/**
	 * reset_game and enter_main_menu are requests that loop carries out on the next frame.
	 * cancel_choice decides whether a reset lands in option select or button select.
	 */
	private boolean 
		reset_game, 
		cancel_choice,
		enter_main_menu;

	/**
	 * n_instructions is the page count, instructions_page the current page, and
	 * selected_language_index the position of the highlighted language button.
	 */
	private int n_instructions,
				instructions_page,
				selected_language_index;

	
	private Vector     
    	instructions,
    	sprites_language_buttons;
	
	private Sprite sprite_language_highlight;


	String debug_string_this = "";

	private Scene
		scene_instructions,
		scene_instructions_background,
		scene_highscores,
		scene_lns,
		scene_quit,
		instructions_arrows;
	
	private Scene menu_options;
	
	private ScrollingMenu 
    	menu_buttons,
    	menu_instructions;

	private Sprite 
		instructions_sprite,
		instructions_up_arrow,
		instructions_down_arrow,
		instructions_left_arrow,
		instructions_right_arrow;

	private Image instructions_image;

	public Font 
		instructions_font, 
		instructions_heading_font;
	
	/**
	 * Returned by getBounds. An instance initialiser runs after super returns, so it takes width
	 * and height as set by the Movie constructor.
	 */
	private int[] 
		bounds = {0, 0, width, height}; 

	/**
	 * Clip saved by both the landscape warning and pause(true) and restored by their counterparts,
	 * so the two share this one field.
	 */
	private int[] cached_clip;

    /**
     * Created in setup and cast to HighscoreAgent wherever it is used.
     */
    protected Object highscore_agent;

	
    public int getSelectedGame() { return selected_game; }        
    
    /**
     * Returns the scene that setScene starts for game g.
     */
    public abstract GenericGame getGame(int g);

    /**
     * Decides whether the menu offers new game and a saved-game continue instead of start game.
     */
    public abstract boolean hasContinue(int j);
    
    public abstract String getGameName(int j);

    public abstract void flushMenuBackground();

    /**
     * Runs initConstants right after the Movie constructor, so grid size, game size and layout
     * sizes exist before anything is drawn. Instruction fonts follow the grid: small at 8 and 12,
     * medium at 18, and large at 24 or any other value.
     */
    public MenuMovie(MIDlet midlet, int desired_width, int desired_height)
    {
        super(midlet, desired_width, desired_height);        
        
        initConstants();

		switch (GRID_SIZE) {
		case 8:
			instructions_font = Font.getFont(javax.microedition.lcdui.Font.FACE_PROPORTIONAL, javax.microedition.lcdui.Font.STYLE_PLAIN, Font.SIZE_SMALL);
			instructions_heading_font = Font.getFont(javax.microedition.lcdui.Font.FACE_PROPORTIONAL, javax.microedition.lcdui.Font.STYLE_BOLD, Font.SIZE_SMALL);
			break;
		case 12:
			instructions_font = Font.getFont(javax.microedition.lcdui.Font.FACE_PROPORTIONAL, javax.microedition.lcdui.Font.STYLE_PLAIN, Font.SIZE_SMALL);
			instructions_heading_font = Font.getFont(javax.microedition.lcdui.Font.FACE_PROPORTIONAL, javax.microedition.lcdui.Font.STYLE_BOLD, Font.SIZE_SMALL);
			break;
		case 18:
			instructions_font = Font.getFont(javax.microedition.lcdui.Font.FACE_PROPORTIONAL, javax.microedition.lcdui.Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
			instructions_heading_font = Font.getFont(javax.microedition.lcdui.Font.FACE_PROPORTIONAL, javax.microedition.lcdui.Font.STYLE_BOLD, Font.SIZE_MEDIUM);
			break;
		case 24:
		default: 
			instructions_font = Font.getFont(javax.microedition.lcdui.Font.FACE_PROPORTIONAL, javax.microedition.lcdui.Font.STYLE_PLAIN, Font.SIZE_LARGE);
			instructions_heading_font = Font.getFont(javax.microedition.lcdui.Font.FACE_PROPORTIONAL, javax.microedition.lcdui.Font.STYLE_BOLD, Font.SIZE_LARGE);
			break;
		}
    
      // Computed again here because the static initialiser ran before this instance's height was
      // known.
      MENU_POPUP_BOTTOM = (height - GRID_SIZE);
    }
    
    /**
     * Fills the grid-dependent layout sizes. initGridSize runs only when Constants.Grid_Size is
     * not positive, and initGameSize runs before the table below.
     */
    private final void initConstants()
    {   
    	if (Constants.Grid_Size <= 0) {
    		initGridSize();
    	}
        
    	initGameSize();
    	
        // Per-grid layout table. Grid 24 and any unknown grid share the default row; for example
        // grid 12 gives 80-pixel language buttons with 3 pixels of padding and 10 by 10 arrow
        // cells.
        switch(GRID_SIZE)
        {
        
            case 8:
                LAYOUT_LANGUAGE_BUTTON_WIDTH			= 60; 
                LAYOUT_LANGUAGE_BUTTON_PADDING			= 2;
                LAYOUT_PAUSE_HOTSPOT_WIDTH              = (display_width/4); 
                LAYOUT_PAUSE_HOTSPOT_HEIGHT             = (display_height/4);
                SRC_ARROW_WIDTH = 8;
                SRC_ARROW_HEIGHT = 8;  
                LAYOUT_MESSAGE_PADDING = 4;
                break;
            case 12:
                LAYOUT_LANGUAGE_BUTTON_WIDTH			= 80; 
                LAYOUT_LANGUAGE_BUTTON_PADDING			= 3;
                LAYOUT_PAUSE_HOTSPOT_WIDTH              = (display_width/4); 
                LAYOUT_PAUSE_HOTSPOT_HEIGHT             = (display_height/4);
                SRC_ARROW_WIDTH = 10;
                SRC_ARROW_HEIGHT = 10;
                LAYOUT_MESSAGE_PADDING = 4;
                break;
            case 18:
                LAYOUT_LANGUAGE_BUTTON_WIDTH			= 120; 
                LAYOUT_LANGUAGE_BUTTON_PADDING			= 4;
                LAYOUT_PAUSE_HOTSPOT_WIDTH              = (display_width/4); 
                LAYOUT_PAUSE_HOTSPOT_HEIGHT             = (display_height/4);
                SRC_ARROW_WIDTH = 12;
                SRC_ARROW_HEIGHT = 12;
                LAYOUT_MESSAGE_PADDING = 6;
                break;
            case 36:
            	LAYOUT_LANGUAGE_BUTTON_WIDTH			= 240; 
                LAYOUT_LANGUAGE_BUTTON_PADDING			= 8;
                LAYOUT_PAUSE_HOTSPOT_WIDTH              = (display_width/4); 
                LAYOUT_PAUSE_HOTSPOT_HEIGHT             = (display_height/4);
                SRC_ARROW_WIDTH = 24;
                SRC_ARROW_HEIGHT = 24;
                LAYOUT_MESSAGE_PADDING = 12;
                break;
            case 24:
			default:
                LAYOUT_LANGUAGE_BUTTON_WIDTH			= 180; 
                LAYOUT_LANGUAGE_BUTTON_PADDING			= 4;
                LAYOUT_PAUSE_HOTSPOT_WIDTH              = (display_width/4); 
                LAYOUT_PAUSE_HOTSPOT_HEIGHT             = (display_height/4);
                SRC_ARROW_WIDTH = 16;
                SRC_ARROW_HEIGHT = 16;
                LAYOUT_MESSAGE_PADDING = 8;
                break;
        }
    }
    
    /**
     * Hook a subclass can override to set the grid size when Constants.Grid_Size is not positive.
     */
    protected void initGridSize() {
    }
    
    private final void initGameSize() {
    	/*
    	 * Invoke these methods separately so that subclasses can override the size
    	 * if GRID_SIZE will not be setup properly 
    	 */
    	initGameWidth();
		initGameHeight();
        
        // Clamp to the movie so game layout never extends past it; at grid 24 on a 320 by 480
        // movie, the width 352 becomes 320 and the height 416 stays.
        if (game_width > width) {
        	game_width = width;
        }
        if (game_height > height) {
        	game_height = height;
        }
        
        System.out.println("***********************************************");
        System.out.println("Movie Width is:"+width);
        System.out.println("Movie Height is:"+height);
        System.out.println("Game Width is:"+game_width);
        System.out.println("Game Height is:"+game_height);
        System.out.println("***********************************************");
		
	}

    /**
     * Requires the MIDlet to implement HelperInterface, because the cast throws otherwise.
     */
    public void displayAd() {
    	((HelperInterface)getMIDlet()).displayAd();
    }
    
    protected void initGameWidth() {

    	
        // Table of game widths per grid; case 48 falls into default, which only breaks, so 704
        // stays. An unlisted grid leaves game_width as it was.
        switch(GRID_SIZE)
        {
        
            case 8:
                game_width				= 128;
                break;
            case 12:
            	game_width				= 176;
                break;
            case 18:
            	game_width				= 240;
                break;
            case 24:
            	game_width				= 352;
                break;
            case 36:
            	game_width				= 480;
                break;
            case 48:
            	game_width				= 704;
            default:
                break;
        }
		
	}
    
    
    protected void initGameHeight() {
    	
        // Game heights per grid, with the same fall-through for 48 as the width table.
        switch(GRID_SIZE)
        {
        
            case 8:
            	game_height			= 160;
                break;
            case 12:
            	game_height			= 220;
                break;
            case 18:
            	game_height			= 320;
                break;
            case 24:
            	game_height			= 416;
                break;
            case 36:
            	game_height			= 640;
                break;
            case 48:
            	game_height			= 832;
            default:
                break;
        }	
    }
    
    /**
     * Silences audio, then asks the subclass for the game scene, with loading-screen steps at 0
     * and 20 percent. The scene is only stored in current_scene here; setScene adds it and starts
     * or resumes it, and id is not used.
     */
    private void initSceneStartGame(int id)
    {
        setBgColor(null);

        media_interface.silence();
        
        showLoadingScreen(0);
        
        GenericGame game = getGame(selected_game);
        
        showLoadingScreen(20);
        
        current_scene = game;       
    }
    
    /**
     * Called when a game ends by itself. The game is removed and detached before the score is
     * checked; a new highscore goes to score registration, otherwise enter_main_menu is set so
     * loop rebuilds the menu on the next frame.
     */
    public void endSceneStartGame()
    {
        removeSprite(current_scene);
        
        int score = ((GenericGame) current_scene).getScore();
        current_scene.observer = null;
        current_scene = null;
        
        HighscoreAgent agent = (HighscoreAgent)highscore_agent;
        
        if (agent.isHighscore(selected_game, score, false))
        {
            soundOn();
            initSceneRegisterScore(score);
        } else {
            enter_main_menu = true;
        }
    }
    
    /**
     * Runs from loop when reset_game is set. It uses the paused game if there is one, otherwise
     * the running game, records its score, frees and kills it and the options menu, and clears
     * every reference to it.
     */
    private final void resetGameImpl()
    {
        if (paused_game == null) paused_game = current_scene;
        
        int score = ((GenericGame) paused_game).getScore();
        
        registerScore(score); 
        
        ((GenericGame)paused_game).freeMemory();
        
        if (menu_options != null) menu_options.kill();
        paused_game.kill();
        removeSprite(paused_game);  
        paused_game = null;
        current_scene = null;
        reset_game = false;
                
        HighscoreAgent agent = (HighscoreAgent)highscore_agent;
        
        // On a new highscore the registration screen follows. Otherwise the menu is rebuilt, and a
        // cancelled choice lands in button select instead of option select, overriding the mode
        // setScene picked.
        if (agent.isHighscore(selected_game, score, false))
        {
            soundOn();
            initSceneRegisterScore(score);
        } else {
            setScene(MODE_MAIN_MENU);
            if (!cancel_choice)  mode = MODE_OPTION_SELECT;
            else                 mode = MODE_BUTTON_SELECT;
            
            cancel_choice = false;
        }
    }
    
    /**
     * Only sets the flag; the teardown happens in loop so it does not run inside the menu callback
     * that asked for it.
     */
    public final void resetGame()
    {
        reset_game = true;
    }

    /**
     * Builds the language chooser. Stored hiscores are loaded first so language_id holds the saved
     * choice, and one button is made per entry of the comma-separated language list.
     */
    private final void initSceneSelectLanguage()
    {

    	try {
    		loadHiscores();
    		} catch (Exception ex) {}
    	
    	current_scene = new Scene(0, 0, width, height);
    	current_scene.setBgColor(getPadColor());
    	
    	Vector languages_supported = Movie.tokenize("", ',');

    	sprites_language_buttons = new Vector();
    	
    	Scene menu = new Scene();
    	
        int x = 0;
        
    	Enumeration e = languages_supported.elements();
    	
    	Sprite sprite = null; 
    	
    	// Stacks the buttons downward, each one placed at the running height x, then adds its
    	// height plus padding; after the loop x is the column's total height.
    	while (e.hasMoreElements()) {
    		sprite = createLanguageMenuItem(e.nextElement().toString());
    		sprite.setTop(x);
    		menu.addSprite(sprite);
    		sprites_language_buttons.addElement(sprite);
    		x += sprite.getBounds()[3] + LAYOUT_LANGUAGE_BUTTON_PADDING;
    	}
    	
    	// Centres the column on the screen horizontally and vertically.
    	menu.loc[0] = width/2;
    	menu.setTop((height - menu.getBounds()[3])/2);
    	
    	current_scene.addSprite(menu);
    	
    	// The highlight rectangle is sized from the last button plus padding on each side and
    	// added at index 0 of the menu; setLanguageSelectionByID then moves it onto the saved
    	// language.
    	int []bounds = sprite.getBounds();
    	
        DrawableRect drect = new DrawableRect(bounds[0] - LAYOUT_LANGUAGE_BUTTON_PADDING - sprite.loc[0], 
        		bounds[1] - LAYOUT_LANGUAGE_BUTTON_PADDING - sprite.loc[1], bounds[2] + LAYOUT_LANGUAGE_BUTTON_PADDING*2, bounds[3] + LAYOUT_LANGUAGE_BUTTON_PADDING*2);
        drect.setFill(true);
        drect.setColor(text_color);
        
        sprite_language_highlight = new Sprite(new Actor(drect));
        
        menu.addSprite(sprite_language_highlight, 0);
        
        setLanguageSelectionByID(language_id);
        
        // Flashing arrows sit just above and just below the column, the lower one at the column
        // height x plus padding.
        Sprite sprite1 = new Sprite(arrow_actors[ARROW_UP]);
        sprite1.setBottom(0 - LAYOUT_LANGUAGE_BUTTON_PADDING*2);
        sprite1.flash(FLASH_FREQ);
        menu.addSprite(sprite1);

        Sprite sprite2 = new Sprite(arrow_actors[ARROW_DOWN]);
        sprite2.setTop(LAYOUT_LANGUAGE_BUTTON_PADDING + x);
        sprite2.flash(FLASH_FREQ);
        menu.addSprite(sprite2);
        
    	Scene scene_hotspots = new Scene();
    	
    	// Invisible up and down touch zones span the column's width, from the top of the screen to
    	// five paddings below the column top, and from five paddings above its bottom to the
    	// screen bottom; at padding 4 that is a 20-pixel overlap each way.
    	int top         = menu.getTop() + LAYOUT_LANGUAGE_BUTTON_PADDING * 5,
            bottom      = menu.getBottom() - LAYOUT_LANGUAGE_BUTTON_PADDING * 5,
            left        = menu.getLeft(),
            right       = menu.getRight();
        
        DrawableRect rect = new DrawableRect(left, 0, right - left, top);
        Sprite sprite3 = new Sprite(new Actor(rect));
        sprite3.observer = this;
        sprite3.setID(ID_HOTSPOT_UP);
        scene_hotspots.addSprite(sprite3);

        DrawableRect rect1 = new DrawableRect(left, bottom, right - left, height - bottom);
        Sprite sprite4 = new Sprite(new Actor(rect1));
        sprite4.observer = this;
        sprite4.setID(ID_HOTSPOT_DOWN);
        scene_hotspots.addSprite(sprite4);

        current_scene.addSprite(scene_hotspots);
        
        scene_hotspots.hide();        
    }
    
    /**
     * Saves first so the chosen language_id is stored, then drops the chooser and reloads the
     * properties. A failed HelperInterface initOK check shows the startup error instead of the
     * main menu.
     */
    private final void endStateSelectLanguage() {
    	
    	saveHiscores();

    	current_scene.kill();    	
        getScene().removeSprite(current_scene);
        
    	sprites_language_buttons = null;
    	
    	sprite_language_highlight = null;
    	
    	System.gc();
    	
    	loadProperties(true);
    	
        if (!((HelperInterface)getMIDlet()).initOK()) {
        	initSceneStartupError();
        } else {
        	setScene(MODE_MAIN_MENU);
        }        
    }
        
    /**
     * Linear search of the buttons for the ID. A match copies the button's partner suffix, moves
     * the highlight onto it and records its index; an unknown ID changes nothing.
     */
    private final void setLanguageSelectionByID(short id) {
    	
    	Enumeration e = sprites_language_buttons.elements();
    	int i = 0;
    	
    	  while (e.hasMoreElements())
          {
    		  Sprite sprite = (Sprite) e.nextElement();
                
              if (sprite.getID() == id) {
            	  language_suffix = sprite.partner.toString();
            	  language_id = id;
            	  sprite_language_highlight.loc[0] = sprite.loc[0];
            	  sprite_language_highlight.loc[1] = sprite.loc[1];
            	  selected_language_index = i;
            	  break;
              }
              i++;
          }	
    }
    
    /**
     * Maps a list position to its button's ID and reuses the ID path, so both ways update the same
     * state.
     */
    private final void setLanguageSelectionByIndex(int index) {
    	
    	Sprite sprite = (Sprite)sprites_language_buttons.elementAt(index);

    	setLanguageSelectionByID(sprite.getID());
    		
    }
    
    /**
     * Sets the field language_suffix to "_XX" as a side effect; the locals declared below shadow
     * that field and language_id. Codes other than the five listed get the English name, suffix
     * and ID.
     */
    private final Sprite createLanguageMenuItem(String text) {
        	    	 
    	this.language_suffix = "_XX";
    	
    	String language_name = getProperty("M_ENGLISH", false);
    	
    	short language_id = ID_LANGUAGE_EN;
    	
    	String language_suffix = "_EN";
    	
    	if (text.equals("en")) {
    		language_name = getProperty("M_ENGLISH", false);
    		language_suffix = "_EN";
    		language_id = ID_LANGUAGE_EN;
    	} else if (text.equals("fr")) {
    		language_name = getProperty("M_FRENCH", false);
    		language_suffix = "_FR";
			language_id = ID_LANGUAGE_FR;
    	} else if (text.equals("it")) {
    		language_name = getProperty("M_ITALIAN", false);
    		language_suffix = "_IT";
			language_id = ID_LANGUAGE_IT;
    	} else if (text.equals("de")) {
    		language_name = getProperty("M_GERMAN", false);
    		language_suffix = "_DE";
			language_id = ID_LANGUAGE_DE;
    	} else if (text.equals("es")) {
    		language_name = getProperty("M_SPANISH", false);
    		language_suffix = "_ES";
			language_id = ID_LANGUAGE_ES;
    	}
    	
        // The frame carries the suffix as its partner and the language ID as its sprite ID, which
        // setLanguageSelectionByID and pointerEvent read back.
        Scene frame = new Scene();
        frame.partner = language_suffix;
        frame.setID(language_id);
        frame.observer = this;

        DrawableGraphicalText dtext = new DrawableGraphicalText(font_text, format_text, language_name, null);
        dtext.setColor(pad_color);
        frame.addSprite(new Sprite(new Actor(dtext)));
        int[] bounds = dtext.getBounds();

        
        // Filled pad rectangle of fixed width centred on x = 0 and padded above and below the
        // text; at grid 12 it runs from -40 to 40 and is the text height plus 6. It is inserted at
        // index 0 ahead of the text, followed by a text-coloured outline at index 1 and a black
        // outline one pixel larger at index 2.
        DrawableRect drect = new DrawableRect(0 - LAYOUT_LANGUAGE_BUTTON_WIDTH/2, 
        		bounds[1] - LAYOUT_LANGUAGE_BUTTON_PADDING, LAYOUT_LANGUAGE_BUTTON_WIDTH, bounds[3] + LAYOUT_LANGUAGE_BUTTON_PADDING*2);
        drect.setFill(true);
        drect.setColor(pad_color);
        frame.addSprite(new Sprite(new Actor(drect)), 0);

        DrawableRect drect1 = new DrawableRect(0 - LAYOUT_LANGUAGE_BUTTON_WIDTH/2, 
        		bounds[1] - LAYOUT_LANGUAGE_BUTTON_PADDING, LAYOUT_LANGUAGE_BUTTON_WIDTH, bounds[3] + LAYOUT_LANGUAGE_BUTTON_PADDING*2);
        drect1.setFill(false);
        drect1.setColor(text_color);
        frame.addSprite(new Sprite(new Actor(drect1)), 1);

        DrawableRect drect2 = new DrawableRect(0 - LAYOUT_LANGUAGE_BUTTON_WIDTH/2 - 1, 
        		bounds[1] - LAYOUT_LANGUAGE_BUTTON_PADDING - 1, LAYOUT_LANGUAGE_BUTTON_WIDTH + 2, bounds[3] + LAYOUT_LANGUAGE_BUTTON_PADDING*2 + 2);
        drect2.setFill(false);
        drect2.setColor(BLACK);
        frame.addSprite(new Sprite(new Actor(drect2)), 2);
        
        return frame;        
    }
    
    /**
     * Builds one splash screen: MODE_SPLASH_1 uses black and splash1_filename, and any other n
     * uses the second colour and image. A failed image load leaves a plain coloured scene.
     */
    private void initSceneSplash(int n)
    {
        current_scene = new Scene(0, 0, width, height);
        
        Image image = null;
        int[] color;
        int alignment;
        
        switch (n)
        {
            case MODE_SPLASH_1:
                color       = new int[] {0, 0, 0};

                try
                {
                    image = createImage(splash1_filename);
                } catch (Exception ex) {}
                alignment   = Graphics.TOP;
                break;
            default:                    
                color = new int[] {9, 58, 0};

                try
                {
                    image = createImage(splash2_filename);
                } catch (Exception ex) {}
                alignment = Graphics.TOP;
                break;
        }
         
        
        // A first colour component of -1 would mean no background colour and a redraw clip cut to
        // the splash image; both shown colours start at 0 or higher, so the background is always
        // set.
        if (color[0] == -1) current_scene.setBgColor(null);
        else current_scene.setBgColor(color);

        if (image != null)
        {
            Sprite splash = new Sprite(new Actor(image));        
            splash.loc[0] = width/2;
            
            // The alignment chooses the vertical placement; both branches above choose
            // Graphics.TOP, so the image is centred horizontally with its top at 0.
            if (alignment == Graphics.VCENTER)
                splash.setTop((height - splash.getBounds()[3])/3);
            else if (alignment == Graphics.BOTTOM)
                splash.setBottom(height);
            else if (alignment == Graphics.TOP)
                splash.setTop(0);
            else splash.setTop(alignment);
               
            current_scene.addSprite(splash);
            
            if (color[0] == -1)
            {
                current_clip[0] = splash.getLeft();
                current_clip[1] = splash.getTop();
                current_clip[2] = splash.getBounds()[2];
                current_clip[3] = splash.getBounds()[3];
                clip_set        = false;
            }
        }
        
        // The scene decays, and spriteDied moves to the next splash or to the main menu when it
        // dies.
        current_scene.decay((short) 60);
    }
    
    /**
     * Starts the menu on a fresh scene. The background colour and artwork are added only when no
     * game is paused, so a paused game stays visible behind the options.
     */
    private void initSceneMainMenu()
    {
        current_scene = new Scene();
        
        initOptions();
    
        if (paused_game == null)
        {
            setBgColor(MENU_BG_COLOR);
            
            addMenuBackground();
        }
        
       
        addOptions();
    }
        
    public void zSort() 
    {
        getScene().zSort();        
    }
    
    public int[] getBounds()
    {
        return bounds;
    }
    
    /**
     * Called by a scrolling menu when its highlight moves. For the button grid the game index is y
     * + x (one column, so row 0 column 0 is game 0), and the colours are refreshed from the
     * overridable getters before the button sprite is built.
     */
    public Sprite setSelection(int id, int x, int y)
    {
        Sprite sprite = null;
        
        switch (id)
        {
            case ID_MENU_BUTTON:
                selected_game   = (1 * y) + x;
                
                text_color      = getTextColor();
                border_color    = getBorderColor();
                pad_color       = getPadColor();
                
                sprite          = getButtonSprite(x, y);
                break;
            case ID_MENU_OPTIONS: 
            	selected_option = x;                
                sprite          = getOptionsSprite(selected_option);
                break;
            case ID_MENU_INSTRUCTIONS: 
            	instructions_page = x;                
                sprite = getInstructionsSprite(instructions_page);
                break;
        }
        
        return sprite;
    }
    
    /**
     * Confirming a selection tags the sprite, flashes it and schedules a timer event. timerEvent
     * later shows the options (button grid) or activates the chosen option; the method returns
     * false for menus it does not handle.
     */
    public boolean select(int id, Sprite selection, int x, int y)
    {
        switch (id)
        {
            case ID_MENU_BUTTON:
                selection.setID(ID_BUTTON_SPRITE);
                selection.observer = this;
                selection.flash(1);               
                selection.setTimedEvent(23, EVENT_INIT_OPTIONS);
                return true;
            case ID_MENU_OPTIONS:
                selection.setID(ID_OPTIONS_SPRITE);
                selection.observer = this;
                selection.flash(1);                          
                selection.setTimedEvent(24, EVENT_OPTIONS_ACTIVATE);
                return true;
        }
        return false;
    }    
    
    /**
     * Once an instructions page settles, the scroll arrows are shown or hidden for the new text
     * height.
     */
    public void buttonInPosition(int id, Sprite button, int x, int y) 
    {
        switch (id)
        {
            case ID_MENU_INSTRUCTIONS:                
                showScrollArrows();
                break;
        }
    }
    
    /**
     * Composes a button from the current game's icon frame and, when enabled, its highscore image.
     * The graphical version sits at the icon's bottom-left with a 2-pixel inset; the text version
     * is centred. The col and row arguments are not read, since frames come from selected_game.
     */
    private Sprite getButtonSprite(int col, int row)
    {        
        Scene button = new Scene();
        
        button_actor.setFrame(selected_game);
        Sprite icon = new Sprite(button_actor);
        button.addSprite(icon);
        
        if (BUTTON_HIGHSCORES) {
	        hiscore_actor.setFrame(selected_game);
	        Sprite hiscore_sprite = new Sprite(hiscore_actor);
	        
	        if (GRAPHICAL_HIGHSCORES) {
		        hiscore_sprite.setBottom(icon.getBottom());
		        hiscore_sprite.setLeft(icon.getLeft() + 2);
	        } else {
	        	hiscore_sprite.setBottom(icon.getBottom());
	        	hiscore_sprite.loc[0] = 0;
	        }
	        
	        button.addSprite(hiscore_sprite);
        }
        
        return button;
    }
    
    /**
     * The actor's frame is the option index, so the sprite shows that option's strip.
     */
    private Sprite getOptionsSprite(int selected_option)
    {
        options_actor.setFrame(selected_option);  
        return new Sprite(options_actor);
    }
    
    /**
     * Records the time of the change, then builds the scene for the mode. Instructions, about and
     * highscores return early because they add their own scenes and set mode themselves.
     */
    public void setScene(byte id)
    {
        time_last_scene_change = System.currentTimeMillis();

        switch (id)
        {
            case MODE_MAIN_MENU:
                initSceneMainMenu(); 
                break;
            case MODE_INSTRUCTIONS: 
                initSceneInstructions();
                return;
            case MODE_START_GAME: 
                initSceneStartGame(id);
                break;
            case MODE_ABOUT_SCREEN: 
            	initSceneAboutScreen();
            	return;
            case MODE_HIGHSCORES:
            	 initSceneDisplayHighscores();
                 return;
            case MODE_CONTINUE_GAME: 
                initSceneStartGame(id);
                break;
        }
      
        // addOptionsStatic has already set MODE_OPTION_SELECT, and the line above overwrote it
        // with MODE_MAIN_MENU, so the check puts option select back whenever an options menu
        // exists.
        mode = id;
        if (mode == MODE_MAIN_MENU && menu_options != null) mode = MODE_OPTION_SELECT;

        // The scene's ID is the mode, which is how spriteDied tells the splash scenes apart; an
        // observer set by the scene builder is kept.
        current_scene.channel = 10;
        current_scene.setID(id);
        
        if (current_scene.observer == null)
            current_scene.observer  = this;
        
        addSprite(current_scene);
        
        if (id == MODE_CONTINUE_GAME) 
        {
            // Continue tries to resume the saved game, and any exception or error falls back to a
            // fresh startGame.
            try
            {
                ((GenericGame) current_scene).resumeGame();
            } 
            
            catch (Exception ex) //could be nullpointer if resume fails
            {
                ((GenericGame) current_scene).startGame();
            } 
            
            catch (Throwable ex)
            {
                ((GenericGame) current_scene).startGame();
            }
        } else if (id == MODE_START_GAME) {
        	((GenericGame) current_scene).startGame();
        }
    }
    /**
     * Builds the single-page about screen on a full-screen background scene that uses the
     * instructions colours; the movie background in effect before is saved for flushInstructions.
     * A paused game is hidden while the screen is up.
     */
    private void initSceneAboutScreen() 
	{	

		instructions_bg_color = getInstructionsBgColor();
		
		instructions_text_color = getInstructionsTextColor();
		
		previous_bg_color = getScene().getBgColor();
		
		scene_instructions_background = new Scene(0, 0, width, height);
		scene_instructions_background.setBgColor(instructions_bg_color);
		scene_instructions_background.channel = 10;
		addSprite(scene_instructions_background);
		
		scene_instructions = new Scene(0, 0, width, height);
		
		mode = MODE_ABOUT_SCREEN;
		
        if (paused_game != null) paused_game.hide();
		
		instructions	= new Vector();
		instructions_page = 0;
		n_instructions = 1;
				
		mode = MODE_ABOUT_SCREEN;
		
		setBgColor(instructions_bg_color);
			
		String game_name = getGameName(selected_game);
		
		/*
		 * get the about text and put the version number in place of '*'
		 */
		
		String about_text = getProperty(game_name+"AboutText");

		// Replaces the first '*' in the about text with the MIDlet-Version property.
		about_text = substitute(about_text, '*', getMIDlet().getAppProperty("MIDlet-Version"));

		instructions.addElement(about_text);
	
        instructions_arrows = new Scene();

    	instructions_up_arrow = new Sprite(arrow_actors[ARROW_UP]);
    	
		instructions_up_arrow.loc[0] = width/2;
		instructions_up_arrow.loc[1] = GRID_SIZE/2; 
		instructions_arrows.addSprite(instructions_up_arrow);

    	instructions_down_arrow = new Sprite(arrow_actors[ARROW_DOWN]);

		instructions_down_arrow.loc[0] = width/2;
		instructions_down_arrow.loc[1] = height - GRID_SIZE/2;
		instructions_arrows.addSprite(instructions_down_arrow);

        // One GRID_SIZE-tall strip in the instructions background colour is drawn at the top and
        // one at the bottom, framing the page.
        DrawableRect rect = new DrawableRect(0, 0, width, GRID_SIZE);
        rect.setColor(instructions_bg_color);

        Actor border = new Actor(rect);

        Sprite border_top = new Sprite(border);
        Sprite border_bottom = new Sprite(0, height-GRID_SIZE, border);
		
		instructions_arrows.flash(ScrollingMenu.FLASH_FREQ);

		scene_instructions.addSprite(border_top);
		scene_instructions.addSprite(border_bottom);
		
		// The page must be added before showScrollArrows, because adding it is what sets
		// instructions_text_height, the value that decides whether the arrows show.
		addInstructionsPage(0);

		instructions_arrows.flash(ScrollingMenu.FLASH_FREQ);
		
		scene_instructions.addSprite(instructions_arrows);		
        
		showScrollArrows();
		
		addSprite(scene_instructions);
		
		Sprite menu_icon = addMenuIcon();
		scene_instructions.addSprite(menu_icon);

        // Five invisible touch zones: left and right columns three grids wide that stop two arrow
        // heights above the bottom, up and down bands three grids tall between them, and a centre
        // zone for fire. At grid 24 on 320 by 480 the centre runs from x 72 to 248 and y 72 to
        // 408.
        Scene scene_hotspots = new Scene();
        
        int top         = GRID_SIZE*3,
            bottom      = height - top,
            left        = GRID_SIZE*3,
            right       = width - left;
        
        DrawableRect rect1 = new DrawableRect(0, 0, left, height - SRC_ARROW_HEIGHT*2);
        Sprite sprite = new Sprite(new Actor(rect1));
        sprite.observer = this;
        sprite.setID(ID_HOTSPOT_LEFT);
        scene_hotspots.addSprite(sprite);

        DrawableRect rect2 = new DrawableRect(right, 0, width - right, height - SRC_ARROW_HEIGHT*2);
        Sprite sprite1 = new Sprite(new Actor(rect2));
        sprite1.observer = this;
        sprite1.setID(ID_HOTSPOT_RIGHT);
        scene_hotspots.addSprite(sprite1);

        DrawableRect rect3 = new DrawableRect(left, 0, right - left, top);
        Sprite sprite2 = new Sprite(new Actor(rect3));
        sprite2.observer = this;
        sprite2.setID(ID_HOTSPOT_UP);
        scene_hotspots.addSprite(sprite2);

        DrawableRect rect4 = new DrawableRect(left, bottom, right - left, height - bottom);
        Sprite sprite3 = new Sprite(new Actor(rect4));
        sprite3.observer = this;
        sprite3.setID(ID_HOTSPOT_DOWN);
        scene_hotspots.addSprite(sprite3);

        DrawableRect rect5 = new DrawableRect(left, top, right - left, bottom - top);
        Sprite sprite4 = new Sprite(new Actor(rect5));
        sprite4.observer = this;
        sprite4.setID(ID_HOTSPOT_FIRE);
        scene_hotspots.addSprite(sprite4);

        // The zones sit one channel below the menu icon, and the scene is hidden so the rectangles
        // are not drawn.
        scene_hotspots.channel = menu_icon.channel - 1;
        scene_instructions.addSprite(scene_hotspots);
        
        scene_hotspots.hide();        
	}

	/**
	 * Replaces only the first occurrence of search. For example "v*" with "1.2" finds index 1 and
	 * returns "v" + "1.2" + "", that is "v1.2"; an index of 0 uses the branch that prefixes the
	 * replacement.
	 */
	public static String substitute(String source, char search, String replace) {
    	
    	int index = source.indexOf(search);
    	
    	if (source.indexOf(search) == -1) {
    		
    		return source;
    		
    	} else if (index > 0 && index < source.length()){

    		return (source.substring(0, index) + replace + source.substring(index+1)); 
    		
    	} else if (index == 0){
    		
    		return (replace + source.substring(index+1)); 
    		
    	} else {

    		return (source.substring(0, index) + replace); 
			
		}
	}
	
	/**
	 * The highscore agent builds the table for the selected game. The scene is tagged
	 * ID_HIGHSCORES, so a press on it or a timer event from it returns to the menu, and the menu
	 * icon is added on top.
	 */
	final void initSceneDisplayHighscores() 
	{				
		mode = MODE_HIGHSCORES;
		setBgColor(instructions_bg_color);
		
		HighscoreAgent agent = (HighscoreAgent)highscore_agent;
		
		scene_highscores = agent.initStateDisplay(selected_game);
		scene_highscores.setID(ID_HIGHSCORES);
		scene_highscores.observer = this;
		addSprite(scene_highscores);				
		
		Sprite menu_icon = addMenuIcon();
		addSprite(menu_icon);		
	}
	
	/**
	 * After a count of 240 the timer fires, and timerEvent takes the ID_HIGHSCORES branch back to
	 * the menu.
	 */
	public final void autoRemoveHighscores() {
		scene_highscores.observer = this;
		scene_highscores.setTimedEvent(240, EVENT_REMOVE_HIGHSCORES);
	}
	
	/**
	 * The mode switch makes keyDown pass every key to the agent while the name is entered.
	 */
	final void initSceneRegisterScore(int score) 
	{	
		mode = MODE_REGISTER_SCORE;

		HighscoreAgent agent = (HighscoreAgent)highscore_agent;

		agent.initStateRegisterScore(selected_game, score);
	}
	
	/**
	 * Initialise instructions here - to minimize memory footprint
	*/
	protected void initInstructions() {}
	
	/**
	 * Like the about screen, but pages come from the properties game name + 0, game name + 1, and
	 * so on. For a game called Foo with Foo0 and Foo1 set and Foo2 missing or empty there are two
	 * pages.
	 */
	private void initSceneInstructions()
	{
		instructions_bg_color = getInstructionsBgColor();
		instructions_text_color = getInstructionsTextColor();
		previous_bg_color = getScene().getBgColor();
		
		scene_instructions_background = new Scene(0, 0, width, height);
		scene_instructions_background.setBgColor(instructions_bg_color);
		scene_instructions_background.channel = 10;
		addSprite(scene_instructions_background);
		
		initInstructions();
		
		scene_instructions = new Scene(0, 0, width, height);
		
        if (paused_game != null) paused_game.hide();

		instructions_page = 0;
		mode = MODE_INSTRUCTIONS;
		
		setBgColor(instructions_bg_color);
			
		n_instructions = 0;
		instructions	= new Vector();
		
		String game_name = getGameName(selected_game);
		
		while (true) {
			
			String next			= getProperty(game_name+n_instructions);
			
			if (next == null || next.length() <= 0) break; 
			
			// A key with "_TOUCH" appended replaces the page text when it is present and
			// non-empty.
			String touch_instruction	= getProperty(game_name+n_instructions+"_TOUCH");
			
			if (touch_instruction != null && touch_instruction.length() > 0) {
				
				next = touch_instruction;
				
			}
			
			// A page ending in "Version: " gets the MIDlet-Version appended.
			if (next.endsWith("Version: ")) {
				next = next + getMIDlet().getAppProperty("MIDlet-Version");
			}
			
			instructions.addElement(next);
			
			n_instructions++;
			
		}
	
        instructions_arrows = new Scene();

    	instructions_up_arrow = new Sprite(arrow_actors[ARROW_UP]);
		instructions_up_arrow.loc[0] = width/2;
		instructions_up_arrow.loc[1] = GRID_SIZE/2; 
		instructions_arrows.addSprite(instructions_up_arrow);

    	instructions_down_arrow = new Sprite(arrow_actors[ARROW_DOWN]);
		instructions_down_arrow.loc[0] = width/2;
		instructions_down_arrow.loc[1] = height - GRID_SIZE/2;
		instructions_arrows.addSprite(instructions_down_arrow);

        DrawableRect rect = new DrawableRect(0, 0, width, GRID_SIZE);
        rect.setColor(instructions_bg_color);

        Actor border = new Actor(rect);

        Sprite border_top = new Sprite(border);
        Sprite border_bottom = new Sprite(0, height-GRID_SIZE, border);
		
		instructions_arrows.flash(ScrollingMenu.FLASH_FREQ);

		scene_instructions.addSprite(border_top);
		scene_instructions.addSprite(border_bottom);
		
		// Left and right page arrows are added only when there is more than one page to flip
		// through.
		if (n_instructions > 1) {
			
        	instructions_left_arrow = new Sprite(arrow_actors[ARROW_LEFT]);
            
			instructions_left_arrow.loc[0] = GRID_SIZE;
			instructions_left_arrow.loc[1] = height/2;
			instructions_left_arrow.flash(ScrollingMenu.FLASH_FREQ);
			scene_instructions.addSprite(instructions_left_arrow);
			
        	instructions_right_arrow = new Sprite(arrow_actors[ARROW_RIGHT]);
            
			instructions_right_arrow.loc[0] = width - GRID_SIZE;
			instructions_right_arrow.loc[1] = height/2;
			instructions_right_arrow.flash(ScrollingMenu.FLASH_FREQ);
			scene_instructions.addSprite(instructions_right_arrow);
			
		}
		
		addInstructionsPage(0);

		instructions_arrows.flash(ScrollingMenu.FLASH_FREQ);
		
		scene_instructions.addSprite(instructions_arrows);		
        
		showScrollArrows();
		
		addSprite(scene_instructions);
		
		Sprite menu_icon = addMenuIcon();
		scene_instructions.addSprite(menu_icon);		
        
        Scene scene_hotspots = new Scene();
        
        int top         = GRID_SIZE*3,
            bottom      = height - top,
            left        = GRID_SIZE*3,
            right       = width - left;
        
        DrawableRect rect1 = new DrawableRect(0, 0, left, height - SRC_ARROW_HEIGHT*2);
        Sprite sprite = new Sprite(new Actor(rect1));
        sprite.observer = this;
        sprite.setID(ID_HOTSPOT_LEFT);
        scene_hotspots.addSprite(sprite);

        DrawableRect rect2 = new DrawableRect(right, 0, width - right, height - SRC_ARROW_HEIGHT*2);
        Sprite sprite1 = new Sprite(new Actor(rect2));
        sprite1.observer = this;
        sprite1.setID(ID_HOTSPOT_RIGHT);
        scene_hotspots.addSprite(sprite1);

        DrawableRect rect3 = new DrawableRect(left, 0, right - left, top);
        Sprite sprite2 = new Sprite(new Actor(rect3));
        sprite2.observer = this;
        sprite2.setID(ID_HOTSPOT_UP);
        scene_hotspots.addSprite(sprite2);

        DrawableRect rect4 = new DrawableRect(left, bottom, right - left, height - bottom);
        Sprite sprite3 = new Sprite(new Actor(rect4));
        sprite3.observer = this;
        sprite3.setID(ID_HOTSPOT_DOWN);
        scene_hotspots.addSprite(sprite3);

        DrawableRect rect5 = new DrawableRect(left, top, right - left, bottom - top);
        Sprite sprite4 = new Sprite(new Actor(rect5));
        sprite4.observer = this;
        sprite4.setID(ID_HOTSPOT_FIRE);
        scene_hotspots.addSprite(sprite4);

        scene_hotspots.channel = menu_icon.channel - 1;
        scene_instructions.addSprite(scene_hotspots);
        
        scene_hotspots.hide();        
	}

	/**
	 * Wraps the icon in a pad-coloured box, half a grid out on the left and top and three quarters
	 * of a grid larger in each size. At grid 24 that is 12 pixels out and 18 pixels larger, placed
	 * in the bottom-left corner of the screen.
	 */
	private Sprite addMenuIcon() {
		
		int[] bounds = actor_menu_icon.getBounds();
		
		Scene menu_icon = new Scene(bounds[0] - GRID_SIZE/2, bounds[1] - GRID_SIZE/2, bounds[2] + GRID_SIZE/4 + GRID_SIZE/2, bounds[3] + GRID_SIZE/4 + GRID_SIZE/2);
		menu_icon.setBgColor(getPadColor());

		Sprite sprite = new Sprite(actor_menu_icon);
		menu_icon.addSprite(sprite);		
		menu_icon.setID(ID_MENU_ICON);
		menu_icon.observer = this;
		menu_icon.setLeft(0);
		menu_icon.setBottom(height);
		return menu_icon;
	}
	   
	/**
	 * Fills scene with one page: a heading "instructions (page/total)" except on the about screen,
	 * then each line of text stacked downward with a GRID_SIZE gap.
	 */
	private final void addInstructions(Scene scene, String string, int current_page) {
		
		Sprite heading_sprite = null;
		
		if (mode != MODE_ABOUT_SCREEN) {
			DrawableText heading = new DrawableText(getProperty("G_INSTRUCTIONS", "instructions")+" ("+(current_page+1)+"/"+n_instructions+")");

			heading.setFont(instructions_heading_font);

			heading.setColor(instructions_text_color);
			
			heading_sprite = new Sprite(new Actor(heading));
			heading_sprite.setTop(0);
			scene.addSprite(heading_sprite);
        } 

		Vector lines = new Vector();
		
		int i = 0;
		
		// Each line ends at its newline, and a carriage return just ahead of it is dropped too.
		// "ab", then a carriage return and line feed, then "cd" yields "ab" and "cd".
		while (i < string.length()) {
			int next_newline = string.indexOf("\n", i);
			if (next_newline == -1) break;
			lines.addElement(string.substring(i, next_newline > i && string.charAt(next_newline-1) == '\r' ? next_newline-1 : next_newline));
			i = next_newline+1;
		}
		// Text after the last newline becomes the final line.
		if (i < string.length()) lines.addElement(string.substring(i, string.length()));
		
		Enumeration e = lines.elements();
		
		int bottom;
		
		if (heading_sprite != null) {
			bottom = heading_sprite.getBottom() + GRID_SIZE;
		} else {
			bottom = 0;
		}
		
        while (e.hasMoreElements())
        {
            String line = e.nextElement().toString();
            
            // Empty lines are skipped and add no extra space.
            if (line.length() == 0) continue;
            
			Sprite sprite;
            
			// A line wrapped in angle brackets is handed to createInstructionsSprite; other lines
			// wrap to the screen width less a margin on each side.
			if (line.startsWith("<") && line.endsWith(">")) {
				sprite = createInstructionsSprite(line);
			} else {
				DrawableText text = new DrawableText(line);
				text.setFont(instructions_font);
				text.setColor(instructions_text_color);

				text.wrap(width - INSTRUCTIONS_H_MARGIN*2);
				sprite = new Sprite(new Actor(text));
			}
			sprite.setTop(bottom);
			scene.addSprite(sprite);
            bottom = sprite.getBottom() + GRID_SIZE;
		}       
        // Stores the bottom of the last line plus one gap, the height that loop and
        // showScrollArrows compare with the screen; at grid 24, a heading ending at 20 puts the
        // first line's top at 44.
        instructions_text_height = bottom;
	}
	
	/**
	 * Special handling for instructions edge cases that might occur in your instructions
	 */
	public Sprite createInstructionsSprite(String id) {
		// Default for bracketed lines; subclasses override it to build their own sprites.
		return new Sprite(new Actor(new DrawableText("undefined")));
	}

	/**
	 * The page replaces current_scene: the old page is killed, the new one is centred horizontally
	 * with its top one grid down, and it goes on channel 10 like the background. The parameter
	 * shadows the field of the same name.
	 */
	private void addInstructionsPage(int instructions_page) {
		if (current_scene != null) current_scene.kill();
		current_scene = (Scene)getInstructionsSprite(instructions_page);
        current_scene.loc[0] = width/2;
    	current_scene.setTop(GRID_SIZE);
		current_scene.channel = 10;
        addSprite(current_scene);
	}

	private Sprite getInstructionsSprite(int current_page) {
		
		Scene scene = new Scene();
	
		// Builds a fresh scene from the stored page text and recomputes its bounds from the
		// sprites just added.
		addInstructions(scene, instructions.elementAt(current_page).toString(), current_page);
		
		scene.calculateDefaultBounds();
		scene.calculateDefaultBounds();
		
		return scene;
	}
	
    protected void addMenuBackground() 
    {
    	
    }
    
    protected void addHighscoreBackground(Scene scene) {
    	
    }
    
    /**
     * Returns the shared movie instance cast to this type.
     */
    public static MenuMovie getInstance() 
    {
        return (MenuMovie) movie;
    }    
    
    /**
     * Widens the temporary clip to the whole screen so everything is redrawn, and redraws the HUD
     * of the running or paused game first.
     */
    public void repaintAll()
    {
        movie.temp_clip = new int[] {0, 0, width, height};
        
        if (current_scene instanceof GenericGame)
        {
            ((GenericGame)current_scene).redrawHUD();
            
        } else if (paused_game != null) {
            
            ((GenericGame)paused_game).redrawHUD();
        }
        
        redraw();
    }
    
    /**
     * Tears down the instructions or about page: the movie background is restored, the page and
     * its arrows are killed, the references are dropped, and a garbage collection is requested.
     */
    protected void flushInstructions() {
    	
    	if(instructions_actor != null) instructions_actor.clear();
    	      
    	if (current_scene != null) current_scene.kill();
		
		setBgColor(previous_bg_color);
		
		scene_instructions.clear();
		
		scene_instructions.kill();
		
		instructions_arrows.kill();
		
		if (menu_instructions != null) {
			menu_instructions.getSelection().flush();
			menu_instructions.kill();
			removeSprite(menu_instructions.getSelection()); 
		}
		
		scene_instructions = null;
		instructions_image = null;
		instructions_sprite = null;
		menu_instructions = null;
		
		System.gc();
    }
    
    /**
     * Frees the menu's actors and menus before another screen takes over. The menu scene is killed
     * only when no game is paused.
     */
    protected void endSceneMainMenu()
    {
        if (button_actor != null)
        {
            button_actor.clear();
            button_actor = null;
        }
        
        if (hiscore_actor != null)
        {
            hiscore_actor.clear();
            hiscore_digits_actor.clear();
            best_actor.clear();
        }

        flushMenuBackground();
        
        if (menu_options != null) menu_options.kill();
        if (menu_buttons != null) menu_buttons.kill();
        
        menu_options = null;
        menu_buttons = null;
        
        if (paused_game == null && current_scene != null)
        {
            current_scene.kill();
        }
    }
    
    /**
     * Cuts the arrows.png sheet into cells of the arrow size: left at (0,0), right at (1,0), up at
     * (0,1), down at (1,1) and the menu icon at (2,0). At grid 24 the cells are 16 pixels, so the
     * menu icon starts at x 32.
     */
    public void initArrowActors()
    {
        arrow_actors = new Actor[4];
        Image graphics_image;
        
        try
        {
            graphics_image = Movie.createImage("arrows.png");
        } catch (Exception ex) {
        	// If the sheet fails to load, the arrows become empty actors so later code can still
        	// index them; actor_menu_icon keeps whatever it held.
        	arrow_actors[ARROW_RIGHT] = new Actor();
            arrow_actors[ARROW_LEFT]  = new Actor();            
            arrow_actors[ARROW_UP]    = new Actor();
            arrow_actors[ARROW_DOWN]  = new Actor();
        	return;
        }

        arrow_actors[ARROW_LEFT]  = new Actor(graphics_image, 0, 0,           SRC_ARROW_WIDTH, SRC_ARROW_HEIGHT, 1);
        arrow_actors[ARROW_RIGHT] = new Actor(graphics_image, 
        		SRC_ARROW_WIDTH, 0, SRC_ARROW_WIDTH, SRC_ARROW_HEIGHT, 1);        
        arrow_actors[ARROW_UP]    = new Actor(graphics_image, 0, SRC_ARROW_HEIGHT, SRC_ARROW_WIDTH, SRC_ARROW_HEIGHT, 1);
        arrow_actors[ARROW_DOWN]  = new Actor(graphics_image, 
        		SRC_ARROW_WIDTH, SRC_ARROW_HEIGHT, SRC_ARROW_WIDTH, SRC_ARROW_HEIGHT, 1);
        
        actor_menu_icon  = new Actor(graphics_image, SRC_ARROW_WIDTH * 2, 0, SRC_ARROW_WIDTH, SRC_ARROW_HEIGHT, 1);        
    }
     
    /**
     * Runs only while StaticMenu reports it is not initialised. The actor covers the top half of
     * options.png, and the menu object built here is only used to create its offscreen images:
     * seven, plus one each for the about screen and get more games.
     */
    public void initOptions()
    {
        if(!StaticMenu.isInitialised())
        {
			Image image = getOptionsImage();
			
			Actor actor = new Actor(image,0 , 0, image.getWidth(), image.getHeight()/2, 2, 16, 127);
	        
			StaticMenu menu_options_static = new StaticMenu(this, actor, getDefaultGraphicalFont());
				
			//count amount of images that should be offscreen
			int 
				n_offscreen_images = 7; //normal
			
			if (ABOUT_SCREEN) n_offscreen_images++;
			if (GET_MORE_GAMES) n_offscreen_images++;
							
			menu_options_static.initOffscreenImages(n_offscreen_images);           
        }
    }
    
	/**
	 * Loads options.png once into a static field. A failure leaves it null, so the next call tries
	 * again.
	 */
	public static Image getOptionsImage() {
		if ( image_options== null) {
			try {
				image_options = getImage("options.png");
			} catch (Exception e) { }	
		}
		return image_options;
	}    
    
    
    
    /**
     * Builds a new static options menu each time and configures it from the format settings. A
     * failure is printed and leaves menu_options as it was.
     */
    private final void initOptionsStatic()
    {
        try{
			Image image = getOptionsImage();
			
			Actor actor = new Actor(image, 0 , 0, image.getWidth(), image.getHeight()/2, 2, 16, 127);
	        
			StaticMenu menu_options_static = new StaticMenu(this, actor, getDefaultGraphicalFont());                
            menu_options_static.setID(ID_OPTIONS_STATIC_MENU);
            
            menu_options_static.setMargin(GRID_SIZE/3);
            
            menu_options_static.setBaselineShift(FORMAT_MENU_BASELINE_SHIFT);
            menu_options_static.setButtonSpacing(FORMAT_MENU_BUTTON_SPACING);
            menu_options_static.setAlignment(FORMAT_MENU_ALIGNMENT);
            
            menu_options_static.setScrollmode(MENU_SCROLL_MODE);
            
            menu_options_static.setBackgroundColour(MENU_BACKGROUND_COLOUR);
            
            menu_options = menu_options_static;
        }catch (Exception ex) {ex.printStackTrace();}
    }

    /**
     * Cuts options.png into eight strips, each OPTION_WIDTH wide and OPTION_HEIGHT tall, stacked
     * downward; at grid 24, strip i starts at y = 32 * i. This runs only while options is null.
     */
    private final void initOptionsScrolling()
    {        
        if (options == null)
        {
            Image image = null;
            int x = 0, y = 0;
            
            options = new Drawable[8];
            
            try
            {
            	image = getImage("options.png");
            } catch (Exception e) {e.printStackTrace();}
            
            for (int i = 0; i < 8; i++)
            {
                options[i] = new DrawableImage(0, 0, image, new int[] {x, y, OPTION_WIDTH, OPTION_HEIGHT}, null);
                y += OPTION_HEIGHT;
            }
        }
    }
    
    /**
     * Fills the button actor with one frame per game, sets it to the selected game and freezes it.
     * A frame-count problem is printed instead of thrown.
     */
    public void initButtons()
    {
       Drawable buttons[] = getButtonDrawables();

       button_actor = new Actor(false);
       
       try {
    	   button_actor.setAnim(buttons);
       } catch (Exception ex) {
       	System.out.println("ERROR: check size of buttons.png");
       	ex.printStackTrace();
       }

       button_actor.setFrame(selected_game);
       button_actor.freeze();      
    }
    
    //override to add additional buttons or change the initial layout
    protected Drawable[] getButtonDrawables() {
        // The button size is measured from buttons.png: its full height, and its width divided by
        // the column count. The cells are then read row by row until N_GAMES are found; a 200 by
        // 264 image with one column gives one 200 by 264 button.
        Image image = null;
        int x = 0, y = 0, n = 0;
        
        Drawable buttons[] = new Drawable[N_GAMES];
        
        try {
        	image = getImage("buttons.png");
        } catch (Exception e) {e.printStackTrace();}
        
        BUTTON_HEIGHT   = image.getHeight();
        BUTTON_WIDTH    = image.getWidth()/BUTTON_COLS;

        for (; y < image.getHeight() && n < N_GAMES; y += BUTTON_HEIGHT) {

        	for (; x < image.getWidth() && n < N_GAMES; x += BUTTON_WIDTH, n++) {
                buttons[n] = new DrawableImage(0, 0, image, new int[] {x, y, BUTTON_WIDTH, BUTTON_HEIGHT}, null);
            }
        	
        	x = 0;
        }
        
        return buttons;
    }
    
    /**
     * Builds the "best" label and digit actors plus one frame per game for the highscore images.
     * The graphical version cuts a label and a ten-frame digit strip, each digit half a grid wide,
     * from menu_items.png.
     */
    private final void initHiscoreActors() {
    	
    	Image image = null;
    	
    	int image_width = 0;
    	    	
    	if (GRAPHICAL_HIGHSCORES) {
    	
	    	try {
				image = createImage("menu_items.png");
			} catch (Exception ex) { }

	    	hiscore_digits_actor = new Actor(image, GRID_SIZE*3, 0, GRID_SIZE/2, GRID_SIZE, 10);
			best_actor = new Actor(image, 1, 0, GRID_SIZE*3-1, GRID_SIZE, 1);
			// Each image must fit the label, seven digits and a pixel of spacing after each; a
			// 71-pixel label and 12-pixel digits need 71 + 84 + 7 = 162 pixels.
			image_width = best_actor.getBounds()[2] + hiscore_digits_actor.getBounds()[2]*7 + 7;

    	} else {

    		// The text version renders the digits 0 to 9 and the G_TOP label with the graphical
    		// font instead.
    		hiscore_digits_actor = new Actor(false);
    		ParagraphFormat pf = new ParagraphFormat(-1, 0, 48, Integer.MAX_VALUE);
    		
            for (int i = 0; i < 10; i++) {
            	DrawableGraphicalText digit = new DrawableGraphicalText(font_text, pf, String.valueOf(i), null);
                hiscore_digits_actor.addDrawable(digit);
            }
            
            DrawableGraphicalText txt = new DrawableGraphicalText(font_text, pf, getProperty("G_TOP", "top")+":", null);
            
        	best_actor = new Actor(txt);
        	image_width = txt.getBounds()[2] + hiscore_digits_actor.getBounds()[2]*7;
    	}

    	hiscore_actor = new Actor(false);
				
		// Offscreen images are created only for empty slots, so images from an earlier call are
		// reused and refreshHiscores can draw into them.
		if (hiscore_images == null) {
			hiscore_images = new Image[N_GAMES];
		} 
		
		for (int i = 0; i < N_GAMES; i++) {
				
			if (hiscore_images[i] == null) {
				
				Image offscreen = createImage(image_width, GRID_SIZE, 0);   				
				hiscore_images[i] = offscreen;   				

			}
			
			Image offscreen = hiscore_images[i];  
   			
			hiscore_actor.addDrawable(new DrawableImage(0, 0, offscreen, null, null)); 
		} 
		
		hiscore_actor.freeze();       	
    }
    
    /**
     * Redraws each game's highscore image: the button icon, the label and a seven-place digit
     * display of the stored score. The button actor's frame is set back to the selected game at
     * the end.
     */
    public void refreshHiscores() {    	
    	    	
        Digits digits = new Digits(0, 0, 7, hiscore_digits_actor);
        digits.setSpacing(1);

        Sprite best = new Sprite(best_actor);
        
        int i = digits.getBounds()[2] + best.getBounds()[2];          

        best.setTop(0);

        digits.setTop(0);

        best.setLeft(0);
        
        digits.setLeft(best.getRight());

        for (int j = 0; j < N_GAMES; j++) {
        	int score = hiscores[j];

    	    digits.display(score);        	
            
            Image image = hiscore_images[j];
            
            Graphics graphics = image.getGraphics();	
                       
            button_actor.getFrame();
            
            button_actor.setFrame(j);
            
            if (GRAPHICAL_HIGHSCORES) {
            
	            button_actor.draw(graphics, BUTTON_WIDTH/2 - 2, -(BUTTON_HEIGHT/2) + GRID_SIZE);
	            best.draw(0, 0, graphics);
	            digits.draw(0, 0, graphics);
            
            } else {
            
	            // In the text version the image is cleared to black and the label and digits are
	            // centred; a 162-pixel image holding a 40-pixel label and 90 pixels of digits gets
	            // an offset of 16.
	            digits.setSpacing(-1);
	            	           
	            int offset = (image.getWidth() - (best.getBounds()[2] + digits.getBounds()[2]))/2;
	            
	            graphics.setColor(0, 0, 0);
	            graphics.fillRect(0, 0, image.getWidth(), image.getHeight());	            

	            button_actor.draw(graphics, image.getWidth()/2, image.getHeight()-(BUTTON_HEIGHT/2));
	            best.draw(offset, 0, graphics);
	            digits.draw(offset, 0, graphics);
            }            
        }
        
        button_actor.setFrame(selected_game);
    }
    
    /**
     * Rebuilds the name list indexed by each sound's old ID, empties the cache and loads the names
     * again in that ID order.
     */
    public void reloadSounds()
    {    
        String names[] = new String[sound_hash.size()];
        Enumeration e = sound_hash.keys();

        while (e.hasMoreElements())
        {
            String name = (String) e.nextElement();
            int    id   = ((Integer) sound_hash.get(name)).intValue();
            
            names[id] = name;
        }
        
        sound_hash.clear();
        
        for (int i = 0; i < names.length; i++)
        {
            loadSound(names[i]);            
        }
    }
    
    /**
     * Returns the cached ID for a known name. A failed load returns -1 without caching, so a later
     * call tries again.
     */
    public int loadSound(String name)
    {       
        int id = 0;
        
        if (sound_hash.containsKey(name))
        {
            id = ((Integer)sound_hash.get(name)).intValue();
        } else {
        	
        	id = -1;
        	try
            {
	        	id = media_interface.loadSound(name, 1);
	            sound_hash.put(name, new Integer(id));
	        } catch (Exception e) {
	        	System.out.println("Error Loading Sound '"+name+"'");
	        }
        }
        return id;
    }
    
    public void preloadSounds()
    {
       
    }
    
    /**
     * Order matters here: arrows, font and paragraph format must exist before any scene is built,
     * and the highscore agent is created before the first menu. loadHiscores may then replace the
     * sound setting and volume set above.
     */
    public void setup()
    {  
    	setFrameRate(22);

    	audio_active = true;
    	
    	media_interface.setVolume(AUDIO_VOLUME); 
    	
		preloadSounds();

		AUDIO_MOVE = -1;
		AUDIO_SELECT = loadSound("click");

		initArrowActors();
        
    	initGraphicalFont();
    	initParagraphFormat();
		
        if(USE_HIGHSCORE_AGENT) {
           	highscore_agent = new HighscoreAgent(this, N_GAMES, 10);
        }		
        
        loadHiscores();

        // DEFAULT_SOUND_OFF is applied after loading, so it overrides a stored sound-on setting.
        if (DEFAULT_SOUND_OFF) audio_active = false;
        
        initGetMoreGames();
        
        if (GET_MORE_GAMES) N_OPTIONS++;
        
        // The first screen depends on the HelperInterface initOK check; a landscape screen also
        // gets the warning on top of the menu.
        if (!((HelperInterface)getMIDlet()).initOK()) {
        	initSceneStartupError();
        } else {
	    	setScene(MODE_MAIN_MENU);
	    	if (checkForLandscapeWarning()) initSceneLandscapeNotSupported(getWidth(), getHeight());
        }        
    }

	/**
	 * Keeps the get-more-games option only when both the GMG-Mode and GMG-URL application
	 * properties exist and the mode is not "off" in any letter case.
	 */
	private final void initGetMoreGames() {
		
        if (GET_MORE_GAMES) {
        	
        	String gmg_mode = getMIDlet().getAppProperty("GMG-Mode");
        	
        	get_more_games_url = getMIDlet().getAppProperty("GMG-URL");
        	
        	if (gmg_mode == null || get_more_games_url == null || gmg_mode.toLowerCase().equals("off")) {
        		
        		GET_MORE_GAMES = false;
        	}
        }
	}
    
    public void loop()
    {
    	// A pending reset comes before a pending return to the menu; the arrows are rebuilt before
    	// the menu because endSceneMainMenu may have freed the actors they were built from.
    	if (reset_game) {
            resetGameImpl();
        } else if (enter_main_menu) {
        	initArrowActors();
        	setScene(MODE_MAIN_MENU);
        	enter_main_menu = false;
    	}
        
        // Scrolls the instructions page while up or down is held, or while an up or down hotspot
        // is pressed, one grid per frame. This applies when there is no instructions menu or when
        // its getMode() returns 2.
        if (mode == MODE_INSTRUCTIONS || mode == MODE_ABOUT_SCREEN) {
        	
        	 if (menu_instructions == null || menu_instructions.getMode() == 2) {         	 
        		
        		 Sprite instructions_sprite;
        		 
        		 if (menu_instructions == null) {
        			 instructions_sprite = current_scene;
        		 } else {
        			 instructions_sprite = menu_instructions.getButton();
        		 }
        		 
	        	 if ((keyHeld(Canvas.UP) || keyHeld(Canvas.KEY_NUM2) || touchscreen_up_held)) {
	        		 // Scrolling happens only when the text is taller than the screen less two
	        		 // grids. At height 480 and grid 24, a 600-pixel page moves between a top of
	        		 // 24 and a top of 480 - 24 - 600 = -144.
	        		 if (instructions_text_height > height - GRID_SIZE*2 && instructions_sprite.getTop() < GRID_SIZE) {
		        		 instructions_sprite.setTop(Math.min(instructions_sprite.getTop() + GRID_SIZE, GRID_SIZE));
		        	 }
	        	 } else if ((keyHeld(Canvas.DOWN) || keyHeld(Canvas.KEY_NUM8) || touchscreen_down_held)) {
	        		 if (instructions_text_height > height - GRID_SIZE*2 && instructions_sprite.getTop() + instructions_text_height > height - GRID_SIZE) {
	        			 instructions_sprite.setTop(Math.max(instructions_sprite.getTop() - GRID_SIZE, height - GRID_SIZE - instructions_text_height));
		        	 }
	        	 }
        	 }
         }
        
        // With a visible-option limit set, a held up or down key is sent again every frame, so the
        // options menu keeps scrolling.
        if (mode == MODE_OPTION_SELECT && VISIBLE_MENU_OPTIONS > -1) {
			
		    if ( keyHeld(Canvas.UP)) {
				
		    	keyDown( Canvas.UP );
		    	
		    } else 	if ( keyHeld(Canvas.DOWN)) {
		    	
		    	keyDown( Canvas.DOWN );
		    	
		    }
        } 
        
        doPointerEvents();        
    }
    
    /**
     * Resets the message colours, then shows the question with yes at the bottom right and no at
     * the bottom left. These match keyDown: pound, the right command or 3 confirm, and star, the
     * left command or 1 cancel.
     */
    public final void initSceneQuitConfirmation(String message)
    {
    	mode = MODE_QUIT_CONFIRMATION;

    	scene_quit = new Scene(0, 0, width, height);

    	text_color = new int[] {244, 214, 103};
    	pad_color  = new int[] {158, 9, 19};
    	border_color = new int[] {52, 161, 30};
    	
        createTextMessage(scene_quit, message, (short) 0, 0);
    	
    	Sprite sprite1 = createTextMessage(scene_quit, (LABEL_SOFTKEYS ? "# " : "")+getProperty("G_YES", "yes"), (short) 0, 0);
        sprite1.setBottom(height);
        sprite1.setRight(width);
        sprite1.setID(ID_YES);
        sprite1.observer = this;
        
    	sprite1 = createTextMessage(scene_quit, (LABEL_SOFTKEYS ? "* ": "")+getProperty("G_NO", "no"), (short) 0, 0);
        sprite1.setBottom(height);
        sprite1.setLeft(0);
        sprite1.setID(ID_NO);
        sprite1.observer = this;
    	
    	addSprite(scene_quit);
    }
    
    /**
     * Same layout as the quit confirmation but with a single OK; keyDown and pointerEvent only
     * stop the application from this mode.
     */
    public final void initSceneStartupError()
    {
    	setBgColor(MENU_BG_COLOR);
    	
    	mode = MODE_STARTUP_ERROR;

    	scene_quit = new Scene(0, 0, width, height);

    	text_color = new int[] {244, 214, 103};
    	pad_color  = new int[] {158, 9, 19};
    	border_color = new int[] {52, 161, 30};
    	
        createTextMessage(scene_quit, getProperty("G_STARTUP_ERROR", "startup error"), (short) 0, 0);
    	
    	Sprite sprite1 = createTextMessage(scene_quit, (LABEL_SOFTKEYS ? "# " : "")+getProperty("G_OK", "ok"), (short) 0, 0);
        sprite1.setBottom(height);
        sprite1.setRight(width);
        sprite1.setID(ID_YES);
        sprite1.observer = this;
    	
    	addSprite(scene_quit);
    }
    
    public final boolean checkForLandscapeWarning() {
    	return checkForLandscapeWarning(getWidth(), getHeight());
    }
    
    /**
     * Counts as landscape only when the width is more than 12 pixels greater than the height: 480
     * by 320 does, 330 by 320 does not.
     */
    public final boolean checkForLandscapeWarning(int w, int h) {
    	if (LANDSCAPE_WARNING && (w > h + 12)) {
    		return true;
    	}
    	return false;
    }
    
    /**
     * Saves the clip and the mode and switches the clip to the new size. It clears flag 1024 on
     * the current scene and the options menu, then shows a black screen with the message; keyDown
     * ignores keys in this mode.
     */
    public final void initSceneLandscapeNotSupported(int new_width, int new_height)
    {
        cached_clip         = movie.current_clip;
        movie.current_clip  = new int[] {0, 0, new_width, new_height};
        movie.clip_set      = false;
        
        if (current_scene != null) current_scene.setFlag(1024, false);
        if (menu_options != null)  menu_options.setFlag(1024, false);
        
        
        previous_mode = mode;
        
        mode = MODE_LANDSCAPE_NOT_SUPPORTED;

        scene_lns = new Scene(0, 0, new_width, new_height);

        scene_lns.setBgColor(BLACK);

        createTextMessage(scene_lns, getProperty("G_LANDSCAPE", "Landscape mode not supported."), (short) 0, 0);
    	
    	addSprite(scene_lns);
    }
    
    /**
     * Restores the clip, redraws, and sets flag 1024 again. A warning that interrupted a splash
     * screen skips straight to the main menu; a running game gets its HUD redrawn.
     */
    private final void endSceneLandscapeNotSupported()
    {
        movie.current_clip  = cached_clip;
        movie.clip_set      = false;
        
        repaintAll();

        mode = previous_mode; 
        
        if (current_scene != null) current_scene.setFlag(1024, true);
        if (menu_options != null)  menu_options.setFlag(1024, true);

        scene_lns.kill();
        scene_lns = null;
        	
        if (mode == MODE_SPLASH_1 || mode == MODE_SPLASH_2)
        {
            current_scene.observer = null;        
            current_scene.kill();
            resetClip();
            current_scene.flush();

            setScene(MODE_MAIN_MENU);
        } else if (current_scene instanceof GenericGame) {
            
            ((GenericGame)current_scene).redrawHUD();  
        }                
    }
    
    public void cleanup()
    {
    	media_interface.silence();
        getMIDlet().notifyDestroyed();
    }
    
    /**
     * Enters the warning on a landscape size and leaves it once the height is at least the width.
     * Between the two, for example 325 by 320 while the warning shows, nothing changes.
     */
    public void sizeChanged(int w, int h)
    {
    	if (checkForLandscapeWarning(w, h) && mode != MODE_LANDSCAPE_NOT_SUPPORTED) { 
            initSceneLandscapeNotSupported(w, h);
    	} else if (h >= w && mode == MODE_LANDSCAPE_NOT_SUPPORTED) {
            endSceneLandscapeNotSupported();
        }
    }

    /**
     * In a game, a splash, before any mode is set, or with a paused game, the screen is redrawn
     * and audio silenced unless a running game refuses to pause. Otherwise the select sound plays.
     */
    public void resume()
    {
        clearKeymap();

        if (mode == 0 || mode == MODE_START_GAME || mode == MODE_CONTINUE_GAME || mode == MODE_SPLASH_1 || mode == MODE_SPLASH_2 || paused_game != null)
        {
	        repaintAll();
	        
	        if (current_scene == null || !(current_scene instanceof GenericGame) || ((GenericGame)current_scene).pauseAllowed()) {
	        	media_interface.silence();
	        }
        } else {
        	 soundOn();
    	}
    }
    
    /**
     * Always silences audio, but pauses only when no game is running or the game allows pausing.
     */
    public void pause()
    {
        clearKeymap();
        media_interface.silence();
        
        if (!(current_scene instanceof GenericGame) || ((GenericGame)current_scene).pauseAllowed()) {
        	pause(true);
        }
    }
    
    /**
     * Pausing moves a running game into paused_game, saves and widens the clip, and clears flag
     * 1024 on it before the options menu is added on top. It does nothing more when a game is
     * already paused or none is running.
     */
    public void pause(boolean on) {
    	
    	if (on) {
            if (paused_game == null && (mode == MODE_START_GAME || mode == MODE_CONTINUE_GAME))
            {
                System.gc();
                
                cached_clip         = movie.current_clip;
                movie.current_clip  = new int[] {0, 0, width, height};
                movie.clip_set      = false;
                
                media_interface.silence();
                
                ((GenericGame) current_scene).pause(true);
     
                current_scene.setFlag(1024, false);
                
                paused_game     = current_scene;
                current_scene   = null;               
                addOptions();   
            } else {
            	media_interface.silence();
            }          
        } else {
            // Resuming reverses those steps and needs paused_game to be set; the mode becomes
            // MODE_START_GAME so keys reach the game again.
            if (menu_options != null) menu_options.kill();
            
            movie.current_clip  = cached_clip;
            movie.clip_set      = false;            
            paused_game.setFlag(1024, true);
            current_scene = paused_game;        
            repaintAll();  
            paused = false;
            
            ((GenericGame) current_scene).pause(false);
            
            paused_game = null;

            mode = MODE_START_GAME; //ensures back soft-key won't do anything
       }
    }
    
    /**
     * Key releases reach only a running game.
     */
    public void keyUp(int k)
    {
        switch (mode)
        {
            case MODE_CONTINUE_GAME:
            case MODE_START_GAME:
                current_scene.keyUp(k);
                break;
            default:break;
        }
    }
    
    public void keyDown(int k)
    {
    	// Dispatches on mode; g is the game action for the key code and is checked alongside raw
    	// key codes in several branches.
    	int g = getGameAction(k);
        switch (mode)
        {
            case MODE_SPLASH_1:
                    removeSprite(current_scene);
                    resetClip();
                    setScene(MODE_SPLASH_2);
                break;
            case MODE_SPLASH_2:
                    removeSprite(current_scene);
                    resetClip();
                    setScene(MODE_MAIN_MENU);
                break;
            case MODE_MAIN_MENU:
            case MODE_BUTTON_SELECT:
                menu_buttons.keyDown(k);
                break;
            case MODE_ABOUT_SCREEN:
            case MODE_INSTRUCTIONS:
            	// Up and down are ignored here because loop scrolls on held keys. Left and right
            	// wrap around the pages, so on page 0 of 3 left goes to page 2, and any other key
            	// returns to the menu.
            	switch (g) {
            	case Canvas.UP:
            	case Canvas.DOWN:
            	case Canvas.KEY_NUM2:
            	case Canvas.KEY_NUM8:
            		return;
            	case Canvas.LEFT:
            	case Canvas.KEY_NUM4: 
        			if (instructions_page == 0) {
        				instructions_page = n_instructions - 1;
        			} else {
	        			instructions_page--;
	        		}
	        		addInstructionsPage(instructions_page);
	            	showScrollArrows();
            		return;
            	case Canvas.RIGHT:
            	case Canvas.KEY_NUM6:            		
            		if (instructions_page == n_instructions-1) {
            			instructions_page = 0;
            		} else {
            			instructions_page++;
            		}
            		addInstructionsPage(instructions_page);
                	showScrollArrows();
            		return;            		
            	default:
            		returnToMainMenuFromInstructions();
            		return;
            	}
            case MODE_HIGHSCORES:  
            	returnToMainMenuFromHighscores();
                break;
            case MODE_START_GAME:
            case MODE_CONTINUE_GAME:
                // Key 0 pauses the game, and so does the left command when LSK_PAUSE is set and
                // the game allows it; every other key goes to the game.
                if (k == Canvas.KEY_NUM0  || g == Canvas.KEY_NUM0 
                		|| (g == COMMAND_LEFT && LSK_PAUSE && ((GenericGame)current_scene).pauseAllowed())) {
                	pause();
                } else {
                    current_scene.keyDown(k);
                }
                break;
            case MODE_OPTION_SELECT:            	
            	{
            	StaticMenu menu = (StaticMenu)menu_options;
            	if (menu.getSelectedOptionID() == OPTION_TOGGLE_SOUND) {
            	}
                menu_options.keyDown(k);
                break;
            	}
            case MODE_QUIT_CONFIRMATION:
            case MODE_GMG_CONFIRMATION:
            	// Cancel rebuilds the options menu. Confirm stops the application, or in the
            	// get-more-games mode opens the link and stops only if the request succeeded.
            	if (g == COMMAND_LEFT || k == Canvas.KEY_STAR ||  k == Canvas.KEY_NUM1) {
            		cancelQuitConfirmation();
            	} else if (g == COMMAND_RIGHT || k == Canvas.KEY_POUND ||  k == Canvas.KEY_NUM3) {
            		if (mode == MODE_QUIT_CONFIRMATION) {
            			stop();
            		} else {
            			boolean success = getMoreGames();
                		if (success) {
                			stop();                
                            mode = MODE_OPTION_SELECT;
                		} else {
                			cancelQuitConfirmation();
                		}
            		}
            	}
                break;
			case MODE_LANDSCAPE_NOT_SUPPORTED: 
				break;
            case  MODE_SELECT_LANGUAGE:
				break;
			case MODE_STARTUP_ERROR:
				if (k == Canvas.KEY_POUND || g == COMMAND_RIGHT) {
            		stop();
            	}
                break;
			case MODE_REGISTER_SCORE:
				{
				HighscoreAgent h = (HighscoreAgent)highscore_agent;
				h.keyDown(k);
				break;
				}
			// Any mode not listed goes to the subclass hook.
			default: 
				customModeKeyDown(k);
				break;
        }
    }

	/**
	 * Removes the confirmation and puts the options menu back, which also sets option select.
	 */
	private void cancelQuitConfirmation() {
		scene_quit.kill();
		addOptions();
	}
	
	public void customModeKeyDown(int k) {
	}
	
	
	/**
	 * Default lowest score and step for the highscore table, overridable per game.
	 */
	public int getDefaultHighscoreLowest(int game) {
		return 250;
	}
	
	public int getDefaultHighscoreIncrement(int game) {
		return 250;
	}
	
  	/**
  	 * Clears the root scene before rebuilding the menu, and forces option select afterwards.
  	 */
  	private void returnToMainMenuFromHighscores() {
		
		scene_highscores.flush();		
		scene_highscores.kill();
		scene_highscores = null;
	
		getScene().clear();
		setScene(MODE_MAIN_MENU);
		mode = MODE_OPTION_SELECT;
	}    
    
	/**
	 * With a game paused, the game is shown again with the options over it instead of rebuilding
	 * the main menu.
	 */
	private void returnToMainMenuFromInstructions() {
		
		flushInstructions();
		scene_instructions_background.kill();
		
		if (paused_game == null) {
			setScene(MODE_MAIN_MENU);
		} else {			
			paused_game.show();
			repaintAll();
			addOptions();
		}
	}
	
    
    /**
     * Resets the redraw clip to the full screen and marks it as not yet applied.
     */
    private final void resetClip()
    {
        current_clip[0] = 0;
        current_clip[1] = 0;
        current_clip[2] = width;
        current_clip[3] = height;
        clip_set        = false;
    }
       
    /**
     * Chains the splash screens as each one decays: splash 1 to splash 2 to the main menu,
     * flushing each image once it is gone.
     */
    public void spriteDied(Sprite sprite)
    {        
        switch (sprite.getID())
        {
            case MODE_SPLASH_1:
                resetClip();
                current_scene.setBgColor(null);
                current_scene.flush();
                flushImage("splash_1.png");
                setScene(MODE_SPLASH_2);
                break;
            case MODE_SPLASH_2:
                resetClip();
                current_scene.flush();
                flushImage("splash_2.png");
                setScene(MODE_MAIN_MENU);
                break;
        }
    }

    public void spriteChangedActor(Sprite sprite, Actor actor) {}
    
    public void addToWorld(Sprite sprite, Object world) {}

    /**
     * Defaults for the observer interface: every sprite updates, collides and moves.
     */
    public boolean update(Sprite sprite)
    {
        return true; //true = update frame, false = don't update frame
    }

    public boolean doCollisionDetection(Sprite sprite)
    {
        return true; //true = do collision detection, false = don't
    }
       
    public boolean motionEvent(Sprite sprite, int direction, int ID)
    {
        return true;
    }    

    private void hideScrollArrows() {
    	instructions_arrows.hide();	
    }
    
	/**
	 * Arrows flash only when the text does not fit between the two border strips; at height 480
	 * and grid 24 that means taller than 432.
	 */
	private final void showScrollArrows() {
		
		if (instructions_text_height > height - GRID_SIZE*2) {
			instructions_arrows.flash(ScrollingMenu.FLASH_FREQ);
		} else {
			instructions_arrows.hide();
		}
	}

    /**
     * The sprite ID says which menu scheduled the timer and the id says which event fired.
     */
    public void timerEvent(Sprite sprite, int id)
    {
        switch (sprite.getID())
        {
            case ID_BUTTON_SPRITE:
                switch (id)
                {
                    case EVENT_INIT_OPTIONS: 
                        sprite.flash(0);
                        addOptions();
                        break;                    
                }
                break;
             case ID_OPTIONS_SPRITE:
                switch (id)
                {
                    case EVENT_OPTIONS_ACTIVATE:
                        int n;
                        // Finds the current option drawable by identity in options[], whose order
                        // matches the OPTION_* codes. If it is not found, n ends at options.length
                        // and goes to the default branch of activateOption.
                        Drawable option = options_actor.getDrawable();
                        
                        for (n = 0; n < options.length && options[n] != option; n++);
                        
                        sprite.flash(0);
                        
                        activateOption(n);
                        break;                    
                }
                break;
             case ID_OPTIONS_STATIC_MENU:
            	 // For the static menu the timer id is itself the option code.
            	 activateOption(id);
            	 break;           
             case ID_HIGHSCORES:
            	 returnToMainMenuFromHighscores();
            	 break;             
        }
    }
    
    /**
     * Mode is first set to MODE_STARTUP_ERROR, and most branches then set their own mode, directly
     * or through setScene, pause or the confirmation screens.
     */
    protected void activateOption(int n)
    {
    	mode = MODE_STARTUP_ERROR;
    	switch (n)
        {
    		case OPTION_START_GAME:
                endSceneMainMenu();
                setScene(MODE_START_GAME); 
                break;
    		case OPTION_CONTINUE_GAME:
                if (paused_game == null)
                {
                    endSceneMainMenu();
                    setScene(MODE_CONTINUE_GAME);
                } else {                                    	
                    cancel_choice = false;
                    pause(false);
                }
                
                break;        
    		case OPTION_INSTRUCTIONS: 
        		if (paused_game == null) {
	                endSceneMainMenu();
        		} else {
        			menu_options.kill();	                
        		} 
	        	setScene(MODE_INSTRUCTIONS); 
                break;                
            case OPTION_ABOUT_SCREEN: 
        		if (paused_game == null) {
	                endSceneMainMenu();
        		} else {
        			menu_options.kill();	                
        		} 
	        	setScene(MODE_ABOUT_SCREEN); 
                break;
            // The sound branches for the scrolling menu swap the option's strip in place, tell the
            // menu to deactivate, and persist the setting through saveHiscores.
            case OPTION_SOUND_IS_ON: 
            	audio_active = false;
            	media_interface.silence();
            	options_actor.getAnim()[options_actor.getFrame()] = options[OPTION_SOUND_IS_OFF];
            	((SpriteObserver)menu_options).timerEvent(null, ID_OPTIONS_DEACTIVATE);
                mode = MODE_OPTION_SELECT;	            
                saveHiscores();
                break;
            case OPTION_SOUND_IS_OFF: 
            	audio_active = true;                 
            	options_actor.getAnim()[options_actor.getFrame()] = options[OPTION_SOUND_IS_ON];
            	((SpriteObserver)menu_options).timerEvent(null, ID_OPTIONS_DEACTIVATE);
                mode = MODE_OPTION_SELECT; 
                saveHiscores();
                if (current_scene instanceof GenericGame) {
                	((GenericGame)current_scene).soundOn();
                } else if (paused_game == null) {
                    soundOn();
                }
                
                break;
            // The static-menu toggle relabels the option and flips audio; the select sound plays
            // only when no game is paused.
            case OPTION_TOGGLE_SOUND:
            	if (audio_active) {
            		((StaticMenu)menu_options).changeOptionByID(OPTION_TOGGLE_SOUND, null, getProperty("G_SOUND_IS_OFF", "sound is off"));
            		audio_active = false;
            		media_interface.silence();
            	} else {
            		((StaticMenu)menu_options).changeOptionByID(OPTION_TOGGLE_SOUND, null, getProperty("G_SOUND_IS_ON", "sound is on"));
            		audio_active = true;
            		if (paused_game == null) {
            			soundOn();
            		}
            	}
            	saveHiscores();
            	mode = MODE_OPTION_SELECT;
            	break;
            case  OPTION_HIGHSCORES:
            	endSceneMainMenu();
            	setScene(MODE_HIGHSCORES); 
            	
            	break;            	
            // With a game paused, the game decides through quitToMainMenu whether to reset or to
            // resume with flag 1024 cleared. Without one, the options close and button selection
            // resumes.
            case OPTION_CANCEL_CHOICE: 
                if (paused_game != null) {  
            		cancel_choice = true;
	                if (((GenericGame)paused_game).quitToMainMenu()) {
	                	resetGame();                	
	            	} else {
	            		Scene scene = paused_game;
	                	pause(false);      
	                	scene.setFlag(1024, false);
	                }	                
                } else {
                	selected_option = 0;
                	menu_options.kill();
	                mode = MODE_BUTTON_SELECT;
	                menu_buttons.deactivate();
                }
                break;
            case  OPTION_GET_MORE_GAMES:
            	initSceneQuitConfirmation(getProperty("G_GMG", "Are you sure you want to quit the application to get more games?"));
            	mode = MODE_GMG_CONFIRMATION;            	
            	break;
            // Quit from a paused game takes the same path as cancel; from the menu it asks for
            // confirmation first.
            case OPTION_QUIT_ALL:
            	cancel_choice = false;
            	if (paused_game != null) { 
            		               
	                if (((GenericGame)paused_game).quitToMainMenu()) {
	                	resetGame();                	
	            	} else {
	            		Scene scene = paused_game;
	                	pause(false);      	
	                	scene.setFlag(1024, false);
	                }	                
                } else {
                	initSceneQuitConfirmation(getProperty("G_QUIT", "Are you sure you want to quit?"));
                }
                break;
            default:
            	if (activateAdditionalOptions(n)) {
                	menu_options.kill();
            	}
                break;
        }
    }

    /**
     * Hook for subclass option codes; returning true closes the options menu.
     */
    public boolean activateAdditionalOptions(int id) {
		return false;
	}

	public void addOptions()
    {
        addOptionsStatic();    	
    }
    
    /**
     * Rebuilds the static options menu in a fixed order: start (labelled new game when a continue
     * is possible), continue, instructions, sound, highscores, about, exit, get more games, then
     * subclass options.
     */
    public final void addOptionsStatic()
    {
    	initOptionsStatic();
    	
		Actor icons[] = getOptionsIcons();
        
        StaticMenu menu_options_static = (StaticMenu)menu_options;
        
        if (menu_buttons != null) menu_buttons.activate(); 
		
		if (paused_game == null)  menu_options_static.addOption(hasContinue(selected_game) ? getProperty("G_NEW_GAME", "new game") : getProperty("G_START_GAME", "start game"), icons[ICON_START_GAME], OPTION_START_GAME);

		// From the menu, continue is offered only if the saved game opens and validateSavedGame
		// does not throw; with a game paused it is always offered.
		if ( hasContinue(selected_game) && paused_game == null) { 
			
			try {
				validateSavedGame(openRMSInput());
				menu_options_static.addOption(getProperty("G_CONTINUE_GAME", "continue game"), icons[ICON_CONTINUE_GAME], OPTION_CONTINUE_GAME);
			} catch(Exception e) {
				//if continue fails, do not show continue option
			}
		} else if ( paused_game != null) {
			menu_options_static.addOption(getProperty("G_CONTINUE_GAME", "continue game"), icons[ICON_CONTINUE_GAME], OPTION_CONTINUE_GAME);
		}
		
		if (INGAME_INSTRUCTIONS || paused_game == null)
		menu_options_static.addOption(getProperty("G_INSTRUCTIONS", "instructions"), icons[ICON_INSTRUCTIONS], OPTION_INSTRUCTIONS);
		
		// The main menu with no saved game, sound on and the about and get-more-games flags off
		// shows five options: start game, instructions, sound is on, highscores and exit game.
		if (audio_active) { 
			menu_options_static.addOption(getProperty("G_SOUND_IS_ON", "sound is on"), icons[ICON_SOUND], OPTION_TOGGLE_SOUND, false, false); 
        } else {
        	menu_options_static.addOption(getProperty("G_SOUND_IS_OFF", "sound is off"), icons[ICON_SOUND], OPTION_TOGGLE_SOUND, false, false); 
        }
        
        if (paused_game == null) menu_options_static.addOption(getProperty("G_HIGHSCORES", "highscores"), icons[ICON_HIGHSCORES], OPTION_HIGHSCORES);
        
        if (ABOUT_SCREEN && (INGAME_INSTRUCTIONS || paused_game == null)) menu_options_static.addOption(getProperty("G_ABOUT_GAME", "about game"), icons[ICON_ABOUT_GAME], OPTION_ABOUT_SCREEN);
        
        menu_options_static.addOption(getProperty("G_EXIT_GAME", "exit game"), icons[ICON_QUIT_GAME], OPTION_QUIT_ALL);
        
        if (GET_MORE_GAMES) menu_options_static.addOption(getProperty("G_GET_MORE_GAMES", "get more games"), icons[ICON_QUIT_GAME], OPTION_GET_MORE_GAMES);
        
        addAdditionalOptions(menu_options_static);
        
        if (VISIBLE_MENU_OPTIONS > 0) {        	
        	menu_options_static.limitVisibleOptions(VISIBLE_MENU_OPTIONS);
        }
        
        // The menu is centred horizontally and popped up against MENU_POPUP_BOTTOM before it is
        // added to the movie.
        menu_options_static.loc[0] = width/2;
      	menu_options_static.popup(2, MENU_POPUP_BOTTOM);
      	menu_options_static.popdown(2);
      	mode = MODE_OPTION_SELECT;
      	   
        addSprite(menu_options);
    }

    public void addAdditionalOptions(StaticMenu menu) {
    	
    }
    
    /**
     * Creates N_OPTIONS empty actors once and caches them. If options.png fails to load first, the
     * array stays full of nulls.
     */
    protected Actor[] getOptionsIcons() {

    	if ( actor_options_icons == null) {

			actor_options_icons = new Actor[N_OPTIONS];

            try	{
                Image image;

                int grid = GRID_SIZE + GRID_SIZE/2, double_grid = grid*2;

                image = getImage("options.png");

                for (int i = 0; i < N_OPTIONS; i++) {
					actor_options_icons[i] = new Actor();
                }

            } catch (Exception ex) {
                ex.printStackTrace();

            }
        }

        return actor_options_icons;

    }
    
    /**
     * Needs options[] from initOptionsScrolling. Frames are added in the order shown, n_options
     * becomes the frame count, and the menu sits a third of the way from the buttons to the screen
     * bottom: with height 480 and buttons ending at 300, options_v is 360.
     */
    public final void addOptionsScrolling()
    {
        if (menu_buttons != null) menu_buttons.activate(); 
        options_actor = new Actor(false);
        
        if (paused_game == null) options_actor.addDrawable(options[OPTION_START_GAME]);
        if (hasContinue(selected_game) || paused_game != null) options_actor.addDrawable(options[OPTION_CONTINUE_GAME]);

        if (paused_game != null)
        	{ 
        }

        options_actor.addDrawable(options[OPTION_INSTRUCTIONS]);

        if (audio_active) options_actor.addDrawable(options[OPTION_SOUND_IS_ON]);
        else            options_actor.addDrawable(options[OPTION_SOUND_IS_OFF]);
        
        options_actor.addDrawable(options[OPTION_QUIT_ALL]);
        
        if (ABOUT_SCREEN) options_actor.addDrawable(options[OPTION_ABOUT_SCREEN]);
        
        options_actor.setFrame(selected_option);
      
        options_actor.freeze();
        
        n_options   = options_actor.getAnim().length;
        
        if (menu_buttons != null) {
	        int bottom = menu_buttons.getSelection().getBottom();
	      	options_v  		   	= (height-bottom)/3 + bottom;
        }
                
        menu_options = new ScrollingMenu(ID_MENU_OPTIONS, this, 
                n_options, 1, 0, 0, width/2, options_v);        
      
        mode = MODE_OPTION_SELECT;
    }
    
    /**
     * A release in the top-left pause zone becomes key 0; on a 240 by 320 display the zone is 60
     * by 80.
     */
    public boolean pointerEvent(int event_type, int x, int y)
    {
        switch (event_type)
        {
            case Movie.POINTER_RELEASED:
                if (y < LAYOUT_PAUSE_HOTSPOT_HEIGHT && x < LAYOUT_PAUSE_HOTSPOT_WIDTH)
                {
                    keyDown(Canvas.KEY_NUM0);
                    return true;
                }
                break;
        }
        
        return false;
    }
    
    /**
     * A release clears both held flags and returns false so other handlers still see it; presses
     * are dispatched by the sprite's ID.
     */
    public boolean pointerEvent(Sprite sprite, int event_type, int x, int y)
    {          
        switch (event_type)
        {
            case Movie.POINTER_RELEASED:
                touchscreen_up_held     = false;
                touchscreen_down_held   = false;
                return false;            
            case Movie.POINTER_PRESSED:        
                switch (sprite.getID())
                {
                    case ID_HOTSPOT_UP:
                        touchscreen_up_held = true;
                        keyDown(Canvas.UP);
                        return true;
                    case ID_HOTSPOT_RIGHT:
                        keyDown(Canvas.RIGHT);
                        return true;
                    case ID_HOTSPOT_DOWN:    
                        touchscreen_down_held = true;
                        keyDown(Canvas.DOWN);
                        return true;
                    case ID_HOTSPOT_LEFT:
                        keyDown(Canvas.LEFT);
                        return true;
                    case ID_HOTSPOT_FIRE:
                        keyDown(Canvas.FIRE);
                        return true;    
                    case ID_MENU_ICON: 
                        switch(mode) {
                        
                        	case MODE_ABOUT_SCREEN:
                        	case MODE_INSTRUCTIONS: 
                         		returnToMainMenuFromInstructions();
                    			return true;
                    		case MODE_HIGHSCORES:
                    			returnToMainMenuFromHighscores();
                 		    	return true;
                    		default:
                    			return false;
                    	}
                    case ID_LANGUAGE_EN:    
                    case ID_LANGUAGE_FR:
                    case ID_LANGUAGE_IT:
                    case ID_LANGUAGE_DE:
                    case ID_LANGUAGE_ES:
                    	// A touch on a language button selects it and then acts as fire.
                    	setLanguageSelectionByID(sprite.getID());
                    	keyDown(Canvas.FIRE);
                    	return true;
                    case ID_HIGHSCORES:
                    	returnToMainMenuFromHighscores();
                    	return true;
                    // Yes stops the application from the quit and startup-error screens; otherwise
                    // the get-more-games request runs and its result decides between stopping and
                    // returning to the options.
                    case ID_YES:    
                    	if (mode == MODE_QUIT_CONFIRMATION) {
                    		stop();
                    	} else if (mode == MODE_STARTUP_ERROR) {
                    		stop();                    		
                    	} else {
                    		boolean success = getMoreGames();
                    		if (success) {
                    			stop();                
	                            mode = MODE_OPTION_SELECT;
                    		} else {
                    			cancelQuitConfirmation();
                    		}
                    	}                    	
                    	return true; 

                    case ID_NO:    
                    	cancelQuitConfirmation();
                    	return true; 
                }
                break;
        }
        
        return false;
    }
    
    /**
     * Asks the platform to open the get-more-games URL. Any failure shows a decaying
     * connection-error message on the root scene, and the method returns whether the request went
     * through.
     */
    private boolean getMoreGames() {
    	boolean error = false;
    	
		try {
			getMIDlet().platformRequest(get_more_games_url);

			media_interface.silence();
			
		} catch(ConnectionNotFoundException ex) {
			
			if (ex.getMessage() != null) {
				
			}
			
			error = true;
			
		} catch(Throwable thr) {
			
			thr.printStackTrace();
			
			error = true;
		}
		
		if (error) {
			createTextMessage(getScene(), getProperty("G_CONNECTION_ERROR", "Connection Error"), (short) 0, 36);
		}
		
		return !error;
	}

    
    //data loaders
    
    public static InputStream getResourceAsStream(String name) 
    {
    	// Loads resources through Platform instead of the class loader.
    	return Platform.getResourceAsStream(name);
    }

	public static Image getImage(String name) throws Exception
    {
        return createImage(name);
    }
    
    
   
    /**
     * Reads in blocks until a block comes back short. A 2500-byte stream reads 1024, 1024 and 452;
     * an exact 2048 needs a third read that returns 0. The stream is closed afterwards.
     */
    public static byte[] resourceToByteArray(InputStream in) throws IOException 
    
    {
            ByteArrayOutputStream outstream = new ByteArrayOutputStream();
            byte[] data = new byte[blocksize];
            int bytes_read = 0;
            do {
            	bytes_read = loadDataBlock(in, data, blocksize);
            	outstream.write(data, 0, bytes_read);
            } while (bytes_read >= blocksize);
            in.close();
            return outstream.toByteArray();
    }
    
    
    public static byte[] unpack(InputStream in, String name) throws IOException {
        
        DataInputStream stream = new DataInputStream(in);
        
        // The index is a run of entries: a short name length, the name bytes, then an int offset
        // and an int length. Plain reads on in sit between DataInputStream reads. The
        // two stay in step because DataInputStream adds no buffering.
        while (true)
        {
                // Name bytes are read straight from in; a missing name ends in the EOFException
                // readShort throws at the end of the stream.
                int n = stream.readShort();
                byte[] bytes = new byte[n];
                loadDataBlock(in, bytes, bytes.length);
                String filename = new String(bytes);
                
                if (name.equals(filename))
                {
                   
                    // On a match, offset is skipped from the position just after this entry's
                    // offset and length fields.
                    int offset = stream.readInt();
                    int length = stream.readInt();
                    in.skip(offset);
                    bytes = new byte[length];
                    loadDataBlock(in, bytes, bytes.length);
                    // Clear up InputStream
                    in.close();
                    return bytes;
                }
                // A non-matching entry skips its offset and length ints, 8 bytes.
                in.skip(8);
        }
    }
    
	/**
	 * Fills data from index 0 until blocksize bytes are in, the stream ends or a read throws. It
	 * returns the count read, so a short count is the only sign of end or error. The parameter
	 * shadows the static blocksize field.
	 */
	public static int loadDataBlock(InputStream in, byte[] data, int blocksize) 
	{
	        int count = 0;
	        while (count < blocksize) {
	                int i = blocksize - count;
	                try {
	                        int read = in.read(data, count, i);
	                        if (read < 0) return count;
	                        count += read;
	                } catch (Exception e) {
	                    return count;
	                }
	        }
	        return count;
	}
        
    /**
     * Reads pairs of UTF strings until an empty key. Keys ending in "ML" lose their last three
     * characters, so "TITLE_ML" becomes "TITLE". Entries are added to the existing table, and
     * translate is not read.
     */
    public void loadProperties(boolean translate)
    {
    	String filename;
    	filename = "/menumovieproperties.txt";
        
    	DataInputStream stream = new DataInputStream(getResourceAsStream(filename));
    	
    	try {
            
    		 while (true) {    		 
	            String key = stream.readUTF();
	            
	            if (key.length() == 0) break;
	          
	            if (key.endsWith("ML")) key = key.substring(0, key.length() - 3);
	            
	            String value = stream.readUTF();
	         
	            properties.put(key, value);     
	        }    	
            
            stream.close();
            loaded_properties = true;
            
        } catch (Exception e) {/* ignore errors on startup */loaded_properties = true;}
    }
    
    public String getProperty(String get_key, String default_value)
    {
        String value = getProperty(get_key, true);
        // Null and empty values both fall back to the default.
        return (value != null && value.length() > 0 ? value : default_value);
    }

	public String getProperty (String get_key)
    {
        return getProperty(get_key, true);
    }

    /**
     * Creates and loads the table on first use and then looks up again. A missing G_ key is
     * retried once as the M_ key with the same suffix, so G_YES falls back to M_YES; M_ keys do
     * not start with G_, so this does not recurse further.
     */
    public String getProperty (String original_key, boolean translate)
    {
        String get_key  = original_key;
        String value;
        
        if (properties == null)
        {
            properties = new Hashtable();
            loadProperties(translate);
            value = getProperty(original_key, translate);          
        } else {
                    
            value = (String) properties.get(get_key);
            
            if (value == null)
            {
                if (loaded_properties)
                {                    
              		if (get_key.startsWith("G_")) {
                       	get_key = get_key.substring(2);
                       	get_key = "M_" + get_key;	
                       	value = getProperty(get_key, false);
                    } else {
                    	value = null;
                    }
                } else {
                    // Before any load has finished, a miss triggers a load. A non-G_ key still
                    // missing is cached as "" so later lookups hit the table.
                    loadProperties(translate);
                    value = (String) properties.get(get_key);
                    if (value == null)
                    {
                   		if (get_key.startsWith("G_")) {
                   			get_key = get_key.substring(2);
                           	get_key = "M_" + get_key;	
                           	value = getProperty(get_key, false);
                       } else {
                       		properties.put(get_key, "");
                    	    value = "";
                       }
                    }
                }
            }
        }
        
        return value;
    }
    
    public MediaInterface getMediaInterface() {
    	
    	System.out.println("*********************************************************************");
    	System.out.println("** \t\t\t\tUsing Android Media Interface\t\t    \t\t**");
    	System.out.println("*********************************************************************");

    	return new AndroidMediaInterface(this);
	}

	public int getDeviceType() {
    	
    	return 58;
    }

	/**
	 * Plays only while audio is on.
	 */
	public static void playSound(int sound, int loop) {
    	if (audio_active) media_interface.playSound(sound, loop);
    }
    
    public void mediaEvent(int event, int id) { }

    /**
     * During a game the agent decides whether the game's score makes the table; the stored best is
     * raised and saved only when the new score beats it.
     */
    public boolean registerScore(int score)
    {
    	boolean is_highscore = false;
    	
        if (current_scene instanceof GenericGame)
        {
            HighscoreAgent agent = (HighscoreAgent)highscore_agent;
            is_highscore = agent.isHighscore(selected_game, ((GenericGame)current_scene).getScore(), false);
            
            if (hiscores[selected_game] < score)
            {
                hiscores[selected_game] = score;
                saveHiscores();
            }
        } else {
            if (hiscores[selected_game] >= score) is_highscore = false;
            else
            {
                hiscores[selected_game] = score;
                saveHiscores();
                is_highscore = true;
            }           
        }
        
        return is_highscore;
    }
    
    /**
     * Reads the first record as N_GAMES ints, a boolean for sound, an int volume and a short
     * language ID, in the order saveHiscores writes them; with one game that is 4 + 1 + 4 + 2 = 11
     * bytes.
     */
    public void loadHiscores()
    {
        RecordStore record_store = null;
        hiscores = new int[N_GAMES];
        
        try
        {
            record_store = RecordStore.openRecordStore("save_game", false);
            RecordEnumeration e = record_store.enumerateRecords(null, null, false);
            int id = e.nextRecordId();
            byte []bytes   = record_store.getRecord(id);
            DataInputStream stream  = new DataInputStream(new ByteArrayInputStream(bytes));
            
            for (int i = 0; i < N_GAMES; i++)
            {
                hiscores[i] = stream.readInt();
            }
            
            audio_active = stream.readBoolean();
            AUDIO_VOLUME = stream.readInt();
            media_interface.setVolume(AUDIO_VOLUME);
            
            language_id = stream.readShort();
            
            record_store.closeRecordStore();
            
            stream.close(); 
            record_store = null;
            System.gc();
        } catch (Exception ex) {
            //ignore errors
        	if (DEFAULT_SOUND_OFF) audio_active = false;
        	else audio_active = true;
        }
        
        if (record_store != null) try { record_store.closeRecordStore(); } catch (Exception e1) {}
    }
    
    /**
     * Writes the same layout, deletes every existing record and adds one, so the store always
     * holds a single current record. It returns false on any failure.
     */
    public boolean saveHiscores()
    {
        RecordStore record_store = null;
        
        try
        {
            record_store = RecordStore.openRecordStore("save_game", true);              
            
            ByteArrayOutputStream bytes_stream = new ByteArrayOutputStream();
            DataOutputStream stream = new DataOutputStream(bytes_stream); 
            
            for (int i = 0; i < N_GAMES; i++)
            {
                stream.writeInt(hiscores[i]);
            }
            
            stream.writeBoolean(audio_active);
            
            stream.writeInt(AUDIO_VOLUME);
            
            stream.writeShort(language_id);
            
            stream.close();
            
            byte[] bytes = bytes_stream.toByteArray();
            
            RecordEnumeration e = record_store.enumerateRecords(null, null, false);
            
            while (e.hasNextElement()) {record_store.deleteRecord(e.nextRecordId());}
            
            record_store.addRecord(bytes, 0, bytes.length);
           
            bytes_stream.close();
            
            record_store.closeRecordStore(); 
            
            return true;
        } catch (Exception ex) {
            //ignore errors
        }
        
        if (record_store != null) try { record_store.closeRecordStore(); } catch (Exception e1) {}
        
        return false;
    }
    
    /**
     * At grid 24 scale(10) returns 30, and at grid 8 the value is returned unchanged.
     */
    public static final int scale(int i) {   	
    	return (FP_SCALE == FP_ONE ? i : FP_toInt(FP_scale(FP_toFP(i))));
    }
    
    public static final int FP_scale(int fp) {
    	return (FP_SCALE == FP_ONE ? fp : FP_mul(fp, FP_SCALE));
    }
    
    /**
     * Plays the select click once.
     */
    public void soundOn()
    {
        playSound(AUDIO_SELECT, 1);
    }
    
    /**
     * Hook that throws to reject a saved game, which hides the continue option.
     */
    public void validateSavedGame(DataInputStream stream) throws Exception {
    	
    }
    
    
    public static void showLoadingScreen(int v) 
    {
    }
    
    public Sprite createTextMessage(Scene scene, String message, short id, int decay) {
    	return createTextMessage(scene, message, id, decay, null);
    }
    
    public Sprite createTextMessage(Scene scene, String message, short id, int decay, int[] padding) {

    	// The default wrap width is seven eighths of the scene width, computed as width / 8 * 7; a
    	// 320-pixel scene wraps at 280.
    	return createTextMessage(scene, message, id, decay, padding, scene.getBounds()[2]/8*7);
    }
    
    public Sprite createTextMessage(Scene scene, String message, short id, int decay, int[] padding, int wrap_width) {
    	
        Scene frame = new Scene();

        ParagraphFormat format_text = new ParagraphFormat(-1, 3, 26, wrap_width);

        DrawableGraphicalText dtext = new DrawableGraphicalText(font_text, format_text, message, (padding == null ? 
        		new int[] {LAYOUT_MESSAGE_PADDING, LAYOUT_MESSAGE_PADDING, LAYOUT_MESSAGE_PADDING, LAYOUT_MESSAGE_PADDING} :  padding)); 
        dtext.setColor(pad_color);
        frame.addSprite(new Sprite(new Actor(dtext)));
       
        // Centres the message in the scene, but keeps its top at least half a grid from the edge.
        frame.loc[0] = (scene.getBounds()[2])/2;
        frame.loc[1] = scene.getBounds()[3]/2;
        
        if (frame.getTop() < GRID_SIZE/2) {        	
        	frame.setTop(GRID_SIZE/2);        	
        }
        
        int[] bounds = dtext.getBounds();
        
        // A text-coloured outline sits on the text bounds with a black outline one pixel outside
        // it; the message decays only when decay is positive.
        DrawableRect drect = new DrawableRect(bounds[0], bounds[1], bounds[2], bounds[3]);
        drect.setFill(false);
        drect.setColor(text_color);
        frame.addSprite(new Sprite(new Actor(drect)));

        DrawableRect drect1 = new DrawableRect(bounds[0] - 1, bounds[1] - 1, bounds[2] + 2, bounds[3] + 2);
        drect1.setFill(false);
        drect1.setColor(BLACK);
        frame.addSprite(new Sprite(new Actor(drect1)));
        
        if (decay > 0) frame.decay((short)(decay));
        
        frame.setID(id);

        // A scene that is itself a SpriteObserver receives the message's callbacks.
        if (scene instanceof SpriteObserver) frame.observer = (SpriteObserver)scene;

        scene.addSprite(frame);
        
        return frame;
    }
    
    public void initGraphicalFont() {
    	try {	
    		String gfont = Constants.Graphical_Font_File;
    		
    		// With no font file set in Constants, a bundled font is chosen by grid size. A load
    		// failure is printed and leaves font_text null, so getDefaultGraphicalFont tries
    		// again.
    		if (gfont.equals("")) {
    			//default fonts - not encouraged - please use your own fonts.
    	    	
    	        switch(GRID_SIZE) {
    	        case 8:            
    	        	gfont = "/04b038px.gfnt";
    	        	break;
    	        case 12:            
    	        	gfont = "/TeachersPetBold8px.gfnt";
    	        	break;
    	        case 18:
    	        	gfont = "/MaxxiBold20px.gfnt";
    	        	break;
    	        case 36:            
    	        	gfont = "/MaxxiBold40px.gfnt";
    	        	break;
    	        case 24:
    	        default:
    		    	gfont = "/TeachersPetBold16px.gfnt";
    		    	break;
    	        }
    		}
           	font_text = new GraphicalFont(gfont);
    	} catch (Exception ex) { ex.printStackTrace(); }
    }
    
    private void initParagraphFormat() {
    	// Default text wraps at four fifths of the width; a 320-pixel screen wraps at 256.
    	format_text = new ParagraphFormat(-1, 3, 26, (width/5)*4);
    }

    public GraphicalFont getDefaultGraphicalFont() {
    	
        if (font_text == null) initGraphicalFont();
    	
    	return font_text;
    }
    
    public ParagraphFormat getDefaultParagraphFormat() {
    	
        if (format_text == null) initParagraphFormat();
    	
    	return format_text;
    }
    
    public void setDefaultGraphicalFont(GraphicalFont f) {
    	font_text = f;
    }
    
    public void setDefaultParagraphFormat(ParagraphFormat f) {
    	format_text = f;
    }
    
    /**
     * Colour getters that subclasses can override; they return the shared arrays, not copies.
     */
    public int[] getInstructionsTextColor() {
    	return i_text_color;
    }
    
    public int[] getInstructionsBgColor() {
    	return i_bg_color;
    }
    
    public int[] getTextColor() {
    	return text_color;
    }
    
    public int[] getPadColor() {
    	return pad_color;
    }
    
    public int[] getBorderColor() {
    	return border_color;
    }
    
    //sets save blob to 1 byte so that the saved game blob is no longer recognised
    
    public void eraseGame() {
    	
    	try {
			
    		// Opens or creates the store named after the selected game and overwrites record 1
    		// with a single zero byte. Any failure, such as record 1 not existing, is ignored.
    		RecordStore record_store = RecordStore.openRecordStore(getGameName(getSelectedGame()), true);
    		byte[] empty = new byte[1];
            record_store.setRecord(1, empty, 0, 1);
            record_store.closeRecordStore();
            
		} catch (Exception ex) {
			
			//catches if savegame does not exist
			
		}		
	}
    
    public void saveGame(byte[] bytes) throws Exception {
		
		saveGame(getGameName(getSelectedGame()), bytes);		
	}
    
	public static void saveGame(String name, byte[] bytes) throws Exception {

		RecordStore record_store = RecordStore.openRecordStore(name, true);

        try {
            // Overwrites record 1, or adds a record when record 1 does not exist.
            record_store.setRecord(1, bytes, 0, bytes.length);
        } catch (InvalidRecordIDException ex) {
            record_store.addRecord(bytes, 0, bytes.length);
        }

        record_store.closeRecordStore();
	}
    
    public DataInputStream openRMSInput() throws Exception {
		
		return openRMSInput(getGameName(getSelectedGame()));		
	}
	
	/**
	 * Reads record 1 into memory and closes the store before returning a stream over the bytes. A
	 * missing store throws, because it is opened without create.
	 */
	public static DataInputStream openRMSInput(String game_name) throws Exception {
		
		RecordStore record_store = RecordStore.openRecordStore(game_name, false);            
		byte[] bytes = record_store.getRecord(1); 
		
		record_store.closeRecordStore();
		
		return new DataInputStream(new ByteArrayInputStream(bytes));
	}
}
