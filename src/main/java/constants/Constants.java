package constants;

/**
 * The static final fields with literal values are compile-time constants that the compiler copies
 * into each class that reads them. Changing one means recompiling those classes, not just this
 * one.
 */
public class Constants
{
    // Game Specific Values ////////////////////////////////////////////////////////////

    // Game Details
    public final static int Game_Width = 0;
    public final static int Game_Height = 0;


    // Game Settings
    public final static boolean Landscape_Warning = true;
    public final static boolean Erase_Game_Warning = false;
    public final static boolean Soft_Pause = false;

    // Key Settings
    public final static boolean Keypad_Supported = true;
    public final static boolean QWERTY_Supported = false;

    public final static boolean Touchscreen_Supported = true;
    public final static int Button_Rows = 1;
    public final static int Button_Cols = 1;


    // List of XX characters to be supported :
    public final static String Language_Support = "";
    public final static boolean Multi_Lingual = false;

    // Sounds and Volume
    public final static boolean Audio_Active = true;
    public final static int AUDIO_VOLUME = 50;
    public final static boolean Volume_Control_Supported = false;

    // Splash Screens and Loading Screens
    public final static boolean Get_More_Games = false;
    public final static String GetMoreGamesURL = "http://games.example/r/getmoregamesams/";
    public final static boolean Show_Loading_Screen = false;


    // Fonts and text
    public final static boolean Use_Graphical_Fonts = true;
    /**
     * This is not final, so it can be reassigned at run time, and every reader sees the current
     * value.
     */
    public static String Trivia_Font_Name = "";
	/**
	 * This is not final and can be replaced at run time, unlike HUD_Font_File.
	 */
	public static String Graphical_Font_File = "";
    public final static String HUD_Font_File = "";
    public final static int Hud_Size = 0;

	// Highscores
	public final static boolean Use_Highscore_Agent = true;
	
	// Menu colours
	public final static int Menu_Splash1_Red = 0;
    public final static int Menu_Splash1_Green = 0;
    public final static int Menu_Splash1_Blue = 0;

    public final static int Menu_Splash2_Red = 9;
    public final static int Menu_Splash2_Green = 58;
    public final static int Menu_Splash2_Blue = 0;

    public final static int Menu_Bg_Red = 0;
    public final static int Menu_Bg_Green = 0;
    public final static int Menu_Bg_Blue = 24;

    public final static int Pad_Bg_Red = 158;
    public final static int Pad_Bg_Green = 9;
    public final static int Pad_Bg_Blue = 19;

    public final static int Ticker_Bg_Red = 52;
    public final static int Ticker_Bg_Green = 161;
    public final static int Ticker_Bg_Blue = 30;

    public final static int Text_Red = 244;
    public final static int Text_Green = 214;
    public final static int Text_Blue = 103;

    public final static int Loading_Text_Red = 25;
    public final static int Loading_Text_Green = 99;
    public final static int Loading_Text_Blue = 139;

    public final static int Loading_Text_Bg_Red = 255;
    public final static int Loading_Text_Bg_Green = 217;
    public final static int Loading_Text_Bg_Blue = 0;

    public final static int Loading_X = 88;
    public final static int Loading_Y = 190;


    // Splashes (splash)
    public static final boolean Splash_1 = false;	
    public static final boolean Splash_2 = false;

    public static final int Splash1_Alignment = 16;
    public static final int Splash2_Alignment = 16;


    // Background Images (background)
    public final static int Background_Images = 0;


    // Interstitial Screens (interstitial)
    public static final boolean Highscore_Background = false;
    public final static int Interstitial_Images = 0;
    public static final int Highscore_Margin_Left = 2;
    public static final int Highscore_Margin_Bottom = 0;


    // MEAT VALUE ///////////////////////////////////////// /////////////////////////////


	public static final int PACKAGED = 0;
	/**
	 * PACKAGED and LOOSE must keep different values, because they are told apart by value alone.
	 */
	public static final int LOOSE = 1;

	
	// Device Name Number
	public static final String PX_Name = "n73";


	// Device Info
	public static final int MEAT_Device_Type = 58;


	// Engine Options
	public static final boolean MEAT_Debug = false;
	public static final int MEAT_Redraw_Ratio = 1;
	public static final int MEAT_Icon_Width = 60;
	public static final int MEAT_Icon_Height = 60;
	/**
	 * This is not final, so it can be changed at run time from its starting value of -1.
	 */
	public static int Grid_Size = -1; // the default grid size in pixel unit.


	// Display
	public static final int MEAT_Display_Width = 240;
	/**
	 * At 240 by 320 the display is taller than it is wide, which is portrait.
	 */
	public static final int MEAT_Display_Height = 320;


	// Menu Type
	public static final int Options_Menu_Type = 1;


	// Movie Options
	public static final String Movie_Class_Name = "com.jalrezo.multipacks.trivia.TriviaMovie";
	public static final int Movie_Width = -1;
	public static final int Movie_Height = -1;

	public static final boolean Cache_Properties = true;
	public static final String property_file_name = "menumovieproperties.txt";


	// Buttons
	public static final int Normal = 8;


	// Audio engine.	
	public static final int MEAT_Audio_Type = 1;


	// Keys
	public static final int MEAT_Delete_Key = -8;
	public static final int MEAT_Command_Right = -7;
	public static final int MEAT_Command_Left = -6;
	public static final int MEAT_Quit_Key = 0;


	// OPTIONS AND INTERSTITIAL ////////////////////////////////////////////////////////
	
	

    public final static int TEXT_ONLY = 3;
    /**
     * The three interstitial codes must stay distinct, or Interstitial_Type can no longer tell
     * them apart.
     */
    public final static int IMAGE_ONLY = 2;
    public final static int IMAGE_AND_TEXT = 4;
    /**
     * This must hold one of TEXT_ONLY, IMAGE_ONLY or IMAGE_AND_TEXT, which is 4 here. Those three
     * codes are not in numeric order, so compare against the names rather than a range.
     */
    public final static int Interstitial_Type = IMAGE_AND_TEXT;


    // Frame rate
    public static final int MEAT_Frame_Rate = 22;
	public static final boolean MEAT_Double_Buffer = false;


    // FINAL GAME - GENERAL 
    public static final boolean Trivia_Quit_To_Main_Menu = true;    
	public static final boolean Trivia_Unload_Backgrounds = true;
	
	public static final boolean Scroll_Instructions = false; 
	public final static boolean Trivia_Ring_Girls = true;
	public final static boolean Trivia_Background_Music = true;


	// Question bubble colours and layout
	public static final int Trivia_BubbleBorder_Red = 0; // 0 - 255
	public static final int Trivia_BubbleBorder_Green = 0; // 0 - 255
	public static final int Trivia_BubbleBorder_Blue = 0; // 0 - 255
	public static final int Trivia_Bubble_Red = 255; // 0 - 255
	public static final int Trivia_Bubble_Green = 255; // 0 - 255
	public static final int Trivia_Bubble_Blue = 255; // 0 - 255
	public static final int Trivia_Bubble_Border_Width = 2; // Width in pixels
    public static final int Trivia_Bubble_Top = -1; // Set to -1

    public static final int Trivia_Button_Top_Offset = -1; // Set to -1

    public static final int Trivia_Button_Spacing = -1; // Set to -1

	// Set a top offset for where to draw the darts.
	// Set to 0 for no top offset
	//
	public static final int Trivia_Darts_Top = 0;

	// Set to -1 for default positioning
	//
	public final static int Trivia_Host_Bottom_Offset = -1; // pixels

	// Allow the host to be drawn in gamespace
	//
	public static final boolean Trivia_Host_Overlay = false;

	// Set the height of the host
	// Set to -1 for default size
	//
	public static final int Trivia_Host_Height = -1; // pixels

	// Set the width of the host
	// Set to -1 for default size
	//
	public static final int Trivia_Host_Width = -1; // pixels
	
	public static final String Trivia_Questions = "/questions";
	public static final boolean Trivia_Bet_Digits_Wrapped = true;

	public static final boolean Trivia_Minigame_Darts = false;
	public static final boolean Trivia_Minigame_Slots = false;


	////////////////////////////////////////////////////////////////////////////////////

}
