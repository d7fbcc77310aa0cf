/*
 * Runs a frame-driven game on a MIDP Canvas and bundles the static helpers such games use. start()
 * calls setup() on the caller's thread, then a new thread runs run(). Each cycle of run() replays
 * the key events queued by keyPressed and keyReleased into a keymap, updates the root Scene, calls
 * the subclass's loop() and checks collisions. Every redraw_ratio cycles it also repaints through
 * redraw() and paint(), then waits on a Timer or sleeps. Shared state lives in static fields set
 * by the constructor: the current Movie, the movie size, the clip rectangle and the last Graphics.
 * The helpers treat int[4] as x, y, width, height rectangles, int[3] as red, green, blue colours
 * and ints with FP_PRECISION (12) fraction bits as fixed point; FP_initTrig must run before
 * FP_cos, FP_sin or FP_tan on any device but Nokia5800, because those read cos_tab.
 */
package com.zenvevo.meat;

import com.zenvevo.meat.media.MediaInterface;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import net.jscience.math.MathFP;

public abstract class Movie extends Canvas implements Runnable
{
	//Device Constants
	
	public static final int GAME = 612021; //Game Key Enum 
	public static final int COMMAND = 612022; //Command Key Enum 
	public static final int BUILD_NOKIA = 0;
	public static final int BUILD_J2SE = 1;
	public static final int BUILD_GENERIC = 2;
	public static final int BUILD_DEBUG = 3;
	public static final int BUILD_TYPE = BUILD_NOKIA;
	public static final int NokiaS40 = 1;
	public static final int NokiaS60 = 2;
	public static final int NokiaS30c = 3;
	public static final int MotoT720 = 4;
	public static final int MotoVSeries = 5;
	public static final int SharpGX10 = 6;
	public static final int SagemMYv65 = 7;
	public static final int SEt610 = 8;
	public static final int SEk700 = 9;
	public static final int SamsungE710 = 10;
	public static final int SamsungZ105 = 11;
	public static final int J2SE = 12;
	public static final int NokiaS60v2 = 13;
	public static final int NokiaS40v2 = 14;
	public static final int SharpGX20 = 15;
	public static final int SharpGX30 = 16;
	public static final int SEs700 = 17;
	public static final int MotoV980 = 18;
	public static final int MotoE1000 = 19;
	public static final int SEv800 = 20;
	public static final int Sharp802SH = 21;
	public static final int SamsungZ107 = 22;
	public static final int SamsungD500 = 23;
	public static final int LGu8110 = 24;
	public static final int SharpGXSeries = 25;
	public static final int NECe616V = 26;
	public static final int MotoA835 = 27;
	public static final int O2X2 = 28;
	public static final int MotoRAZR = 29;
	public static final int MotoV220 = 30;
	public static final int SamsungE700 = 31;
	public static final int SamsungD600 = 32;
	public static final int MotoV550 = 33;
	public static final int Nokia6230i = 34;
	public static final int OrangeSPVc500 = 35;
	public static final int MotoA1000 = 36;
	public static final int SiemensC65 = 37;
	public static final int Nokia6280 = 38;
	public static final int OrangeSPVm600 = 39;
	public static final int LGChocolate = 40;
	public static final int SamsungE350 = 41;
	public static final int SEk500 = 42;
	public static final int SEgeneric = 43;
	public static final int NokiaGeneric = 44;
	public static final int MotoGeneric = 45;
	public static final int SamsungGeneric = 46;
	public static final int LGGeneric = 47;
	public static final int NECGeneric = 48;
	public static final int MotoL6 = 49;
	public static final int SharpGX15 = 50;
	public static final int Nokia6680 = 51;
	public static final int NokiaN90 = 52;
	public static final int Nokia5800 = 53;
	public static final int NokiaE61 = 54;
	public static final int SamsungS8000 = 55;
	public static final int Blackberry9000 = 56;
	public static final int Blackberry8100 = 57;
	public static final int Android = 58;
	/**
	 * Screen size read from the canvas by the first Movie constructed; -1 means not yet read, so
	 * later Movie instances keep the first values.
	 */
	public static int display_width = -1, display_height = -1;

	public static final boolean debug_code = false;
	
	public static int key_precedence = COMMAND;
	public static int command_left=0;
	public static int command_right=0;
	public static int key_delete=0;
	public static int quit_key=0;
    
    public static final int AUDIO_STOPPED = 1;
    public static final int AUDIO_PLAYING = 3;
    public static final int AUDIO_STARTED = 6;
	
    public static final int AUDIO_MIDI = 1;
    public static final int AUDIO_SMAF = 2;
    public static final int AUDIO_MA2 = 3;
    public static final int AUDIO_WAV = 4;
    public static final int AUDIO_OTA = 5;
    public static final int AUDIO_AMR = 6;
    
    public static final int AUDIO_NOT_READY = 5;
    public static final int AUDIO_READY = 4;
	
    public static final int AUDIO_END_OF_MEDIA = 2;
	
    public static final int AUDIO_DEVICE_AVAILABLE = 8;
    public static final int AUDIO_DEVICE_UNAVAILABLE = 7;
    public static final int AUDIO_CLOSED = 9;

	public static MediaInterface media_interface;
	
	private int delay_type;
	
    /**
     * Last Movie constructed, kept static so static code can reach the running instance.
     */
    public static Movie movie;
    /**
     * The Graphics most recently passed to paint(); getGraphics() returns it, and it is null until
     * the first paint.
     */
    static Graphics graphics;
    private String meat_debug_string = "";
    public String debug_string = "";
    
    static int device_type;

    private Drawable debug_drawable;
    
	/**
	 * Area redrawn each frame as {x, y, width, height}; the constructor sets it to the whole
	 * movie, and redraw() repaints only this region unless temp_clip is set.
	 */
	public static int[] current_clip;
	/**
	 * One-shot clip override: when non-null, redraw() requests the whole canvas and paint() draws
	 * only inside this area, then sets it back to null.
	 */
	public int[] temp_clip;
	/**
	 * The Timer behind setFrameRate(); each call replaces it, and stop() or a rate of zero cancels
	 * it.
	 */
	private Timer timer;
	private Object delayMechanism;
	
	/************* MEAT Version Control *****************/
	
	public static int version = 8;
	
	/***************************************************/
	
    public int transition;
    public static final int TRANSITION_NONE = 0;
    public static final int TRANSITION_SWIPE_RIGHT = 1;
    public static final int TRANSITION_SWIPE_LEFT = 1;
    public static final int TRANSITION_SWIPE_DOWN = 1;
    public static final int TRANSITION_SWIPE_UP = 1;
    public int transition_speed = 1;
    /**
     * True while redraw() waits for its repaint; only paint() on Blackberry8100 checks it. It
     * starts true, so that device skips any paint that arrives before the first redraw() finishes.
     */
    private boolean paint_lock = true;
    
    private long last_frame_time = 0;
    
    /**
     * Last pointer position of each kind, kept until doPointerEvents() dispatches it;
     * Integer.MIN_VALUE in the x slot means no event is pending, and only the latest position of
     * each kind survives.
     */
    private int[] last_pointer_down = {Integer.MIN_VALUE,Integer.MIN_VALUE};
    private int[] last_pointer_up = {Integer.MIN_VALUE,Integer.MIN_VALUE};
    private int[] last_pointer_drag = {Integer.MIN_VALUE,Integer.MIN_VALUE};
    private Thread mainthread;
    /**
     * Created by the first random call, seeded from the clock; setSeed() reseeds it for repeatable
     * sequences.
     */
    private static Random rand = null;
    public static boolean debug = false;
    public static boolean CACHE_IMAGES = false;

    public static final int POINTER_RELEASED = 408031;
    public static final int POINTER_DRAGGED = 408032;
    public static final int POINTER_PRESSED = 408033;
    
    // True while an offscreen buffer is allocated.
    private boolean doubleBuffered = false;
    /**
     * Offscreen buffer shared by every Movie, created by setDoubleBuffered(true) at the movie size
     * and dropped by setDoubleBuffered(false).
     */
    private static Graphics offscreen_graphics;
    private static Image offscreen_image;
    
	/**
	 * Number of run() cycles per redraw; update_counter counts down from it, and the frame wait
	 * happens only on the cycle that draws.
	 */
	int redraw_ratio = 1;
	/**
	 * Static countdown to the next redraw; the constructor resets it to 1 so that the first cycle
	 * of run() draws.
	 */
	static int update_counter = 1;
    
    private static MIDlet midlet;
    
    // Constants to support the frame rate mechanism
    
    public boolean clip_set = false;
    
	private static final int THREADED = 0;
    private static final int LINEAR = 1;

	/**
	 * Counts only cycles in which the scene was updated, so it stands still while paused or
	 * hidden; on() tests it.
	 */
	protected int frames;
    private int frames_per_second;
	private int delay;
	private boolean running;
    public boolean paused;
    
    public static boolean audio_active = false;
    
	/**
	 * Passed to scene.update() and scene.checkCollisions() and bumped once per cycle; being a
	 * byte, it wraps from 127 to -128.
	 */
	byte timestamp = 1;
	
	public static int opt_image_size = 0;

    static boolean clip = true;
    
    static boolean paint_in_progress = false;
    
	/* Bitmap Drawing Colors */
	public static final int red = 0;
	public static final int green = 1;
	public static final int blue = 2;

	//Color Macros <<Red, Green, Blue>>
	public static final int[] BLACK = {0x00,0x00,0x00};
	public static final int[] WHITE = {0xff,0xff,0xff};
	public static final int[] RED = {0xff,0x00,0x00};
	public static final int[] GREEN = {0x00,0xff,0x00};
	public static final int[] BLUE = {0x00,0x00,0xff};
	public static final int[] CYAN = {0x00,0xff,0xff};
	public static final int[] MAGENTA = {0xff,0x00,0xff};
	public static final int[] YELLOW = {0xff,0xff,0x00};
	public static int[] fg_color = WHITE;	
	public static int width = 0;
	public static int height = 0;

	// Constants
	public static final int X=0, Y=1, WIDTH=2, HEIGHT=3;

    //Device-Key ID 
    public static final int s40 = 1;
    public static final int s60	= 2;
    public static final int s30c = 3;
    public static final int t720 = 4;
    public static final int my65 = 7;
    public static final int t610 = 8;
    public static final int k700 = 9;
    public static final int e710 = 10;
    public static final int z105 = 11;
    public static final int j2se = 12;
    public static final int s60v2 = 13;
    public static final int s40v2 = 14;
    public static final int s700 = 17;
    public static final int GXSeries = 6;
    public static final int KEY_DELETE = 16;
    public static final int COMMAND_LEFT = 15;
	public static final int COMMAND_RIGHT = 17;
    
	/**
	 * Held state indexed both by raw key code and by game action, so only codes 0 to 99 fit;
	 * keyHeld() returns false outside that range.
	 */
	private boolean[] keymap = new boolean[100];
	/**
	 * Events queued since the last flushKeyEvents(); keyPressed and keyReleased stop queueing at
	 * maxEvents - 1.
	 */
	private int keyEventsThisFrame = 0;
	private static final int maxEvents = 10;
	/**
	 * The event thread fills keyEvents, noEvents stays all zeros and is used to clear it, and
	 * tempKeyEvents holds the copy that flushKeyEvents() replays.
	 */
	private int keyEvents[] = new int[maxEvents];
	private int noEvents[] = new int[maxEvents];
	private int tempKeyEvents[] = new int[maxEvents];
	
	public boolean keyHeld( int command )
	{
		if (command < keymap.length && command >= 0) {
			return keymap[command];
		} else {
			return false;
		}
	}
	
	/**
	 * Packs the channels into 0xRRGGBB, e.g. {0x12, 0x34, 0x56} gives 0x123456; each channel must
	 * lie in 0 to 255 because the parts are added, not masked.
	 */
	public final static int colorToRGB(int[] colour) {
		return ((colour[0] << 16) + (colour[1] << 8) + colour[2]);
	}

	/**
	 * Strict on every edge: a rectangle sharing an edge with rect2 is not inside it, so {0, 0, 5,
	 * 5} is not inside {0, 0, 10, 10}.
	 */
	public final static boolean rectInsideRect(int[] rect1, int[] rect2) {
		return rect1[X] > rect2[X] && 
		rect1[Y] > rect2[Y] &&
		rect1[X]+rect1[WIDTH] < rect2[X] + rect2[WIDTH] &&
		rect1[Y]+rect1[HEIGHT] < rect2[Y] + rect2[HEIGHT];
	}

    /**
     * Smallest rectangle covering both, in a new array; e.g. {0, 0, 10, 10} and {5, 5, 10, 10}
     * give {0, 0, 15, 15}.
     */
    public final static int[] rectUnion(int[] rect1, int[] rect2) {
    	int[] r1 = new int[4];
    	int x = Math.min(rect1[0],rect2[0]);
    	int w = Math.max(rect1[0]+rect1[2],rect2[0]+rect2[2]) - x;
    	int y = Math.min(rect1[1],rect2[1]);
    	int h = Math.max(rect1[1]+rect1[3],rect2[1]+rect2[3]) - y;
    	r1[0] = x;
    	r1[1] = y;
    	r1[2] = w;
    	r1[3] = h;
    	return r1;
    }
    
	/**
	 * Rectangles that only touch do not count: {0, 0, 10, 10} and {10, 0, 5, 5} fail because 10 is
	 * not less than 0 + 10.
	 */
	public final static boolean rectIntersects(int[] rect1, int[] rect2) {
		return rect2[X] + rect2[WIDTH] > rect1[X] && 
		rect2[Y] + rect2[HEIGHT] > rect1[Y] &&
		rect2[X] < rect1[X] + rect1[WIDTH] &&
		rect2[Y] < rect1[Y] + rect1[HEIGHT];
	}
	
	/**
	 * Unlike rectIntersects, the far edges are inclusive, so for {0, 0, 10, 10} the point (10, 10)
	 * is inside.
	 */
	public final static boolean pointInsideRect(int x, int y, int[] rect) {
		return x >= rect[X] && 
		x <= rect[X] + rect[WIDTH] &&
		y >= rect[Y] &&
		y <= rect[Y] + rect[HEIGHT];
	}
	
	public static final int[] createRect(int x, int y, int width, int height)
	{ 
		return new int[] {
			x,y,width,height
		};
	}

	public static final String rectToString(int[] rect)
	{
		return "x=" + rect[0] + ", y=" + rect[1] + ", width=" + rect[2] + ", height=" + rect[3];
	}
	
	/**
	 * Splits 0xRRGGBB into {r, g, b}; any bits above bit 23, such as alpha, are masked away.
	 */
	public final static int[] rgbToColor(int rgb) {
		return new int[] {
			(rgb >> 16) & 0xff,
			(rgb >> 8) & 0xff,
			(rgb & 0xff)
		};
	}

	public static final int[] createColor(int r, int g, int b)
	{ 
		return new int[] {
			r,g,b
		};
	}

    /**
     * Adds lighter channel by channel and clamps to 0 to 255; a negative amount darkens, and the
     * loop keeps the result from going below zero. E.g. {200, 10, 0} with {100, -20, 5} gives
     * {255, 0, 5}.
     */
    public static int[] lighten(int[] color, int[] lighter)
    {
        int[] color1 = new int[3];
        System.arraycopy(color, 0, color1, 0, 3);
        color1[0] = color1[0] + lighter[0] > 255 ? 255 : color1[0] + lighter[0];
        color1[1] = color1[1] + lighter[1] > 255 ? 255 : color1[1] + lighter[1];
        color1[2] = color1[2] + lighter[2] > 255 ? 255 : color1[2] + lighter[2];
        for(int i = 0; i < 3; i++)
            if(color1[i] < 0)
            	color1[i] = 0;

        return color1;
    }

    /**
     * Mirror of lighten(): subtracts darker per channel, clamping at 0 and, for negative amounts,
     * at 255.
     */
    public static int[] darken(int[] color, int[] darker)
    {
        int[] color1 = new int[3];
        System.arraycopy(color, 0, color1, 0, 3);
        color1[0] = color1[0] - darker[0] < 0 ? 0 : color1[0] - darker[0];
        color1[1] = color1[1] - darker[1] < 0 ? 0 : color1[1] - darker[1];
        color1[2] = color1[2] - darker[2] < 0 ? 0 : color1[2] - darker[2];
        for(int i = 0; i < 3; i++)
            if(color1[i] > 255)
            	color1[i] = 255;
        return color1;
    }

	public static final int[] createPoint(int x, int y) { return new int[] {x,y}; }

	private static Hashtable image_cache;

	public static String image_path = "/";

	public static void setMIDlet(MIDlet midlet)
	{
    	Movie.midlet = midlet;
	}
	
	public static MIDlet getMIDlet() { return midlet; }

	/**
	 * True when randRange(100), which lies in 0 to 99, is below i: an i of 0 or less is never
	 * true, and 100 or more is always true.
	 */
	public static boolean randPercent(int i)
	{
		return randRange(100) < i;
	}
	
	/**
	 * Returns 0 to |i| - 1 by taking the remainder of a random int and flipping negative
	 * remainders, e.g. a draw of -17 with i = 5 gives -2, flipped to 2. An i of 0 returns 0 rather
	 * than dividing by zero.
	 */
	public static int randRange(int i)
	{
		if(rand == null) rand = new Random(System.currentTimeMillis());
		int toReturn;
		if(i == 0)
			toReturn = 0;
		else
		{
			toReturn = rand.nextInt() % i;
			if(toReturn < 0)
				toReturn *= -1;
		}
		return toReturn;
	}

	/**
	 * Long form of randRange(), with the same 0 result for 0 and the same sign flip of negative
	 * remainders.
	 */
	public static long randRangeLong(long i)
	{
		if(rand == null) rand = new Random(System.currentTimeMillis());
		long toReturn;
		if(i == 0L)
			toReturn = 0L;
		else
		{
			toReturn = rand.nextLong() % i;
			if(toReturn < 0L)
				toReturn *= -1L;
		}
		return toReturn;
	}
    /**
     * Creates the generator first if needed so the seed takes effect; the same seed then repeats
     * the same sequence.
     */
    public static void setSeed(int i)
    {
        if(rand == null) rand = new Random(System.currentTimeMillis());
        rand.setSeed(i);
    }

	/**
	 * Whole-number power by repeated multiplication, e.g. pow(10, 3) is 1000; an exponent of 0
	 * gives 1, negatives throw, and results past the long range wrap.
	 */
	public static long pow(int base, int exponent)
    {
        if(exponent < 0)
            throw new IllegalArgumentException("negative powers not supported");
        long result = 1L;
        do
            if(exponent-- > 0)
                result *= (long)base;
            else
                return result;
        while(true);
    }

	// Pads with leading zeros; values too long are capped at all nines.
	public static final String intToString(int value, int digits)
	{
		String s = String.valueOf(value);
		// E.g. (1234, 3) gives "999" and (7, 3) gives "007"; a minus sign counts toward the
		// length.
		if (s.length() > digits) {
			s = String.valueOf(pow(10, digits) - 1L);
		}
		while (s.length() < digits) {
			s = "0" + s;
		}
		return s;
	}

    /**
     * Splits on token and returns the pieces in order; null or empty input gives an empty Vector.
     * "a;b" with ';' gives "a" then "b", while a leading token adds no piece because semi is 0
     * there.
     */
    public static Vector tokenize(String string, char token)
	{
		Vector tokens = new Vector();
		if (string != null && string.length() != 0) {
			int length = string.length();
			int pos = 0;
			int semi;
			do
	        {
	            semi = string.indexOf(token, pos);
	            if(semi == -1)
	                semi = length;
	            if(semi > 0)
	            {
	            	String cmd = string.substring(pos, semi);
	                tokens.addElement(cmd);
	            }
	            pos = semi + 1;
	        } while(semi < length);
		}
		return tokens;
	}
        
    /**
     * Extracts one file from an archive stream made of entries: a short name length, the name
     * bytes, an int offset and an int length. Entries are scanned until the name matches, and the
     * file's bytes start offset bytes after the end of the matching entry. The stream is closed on
     * success; a name that is absent ends with an IOException from readShort at end of stream.
     */
    public static byte[] unpack(InputStream inst, String fileName) throws IOException
    {
		// DataInputStream adds no buffering, so reads through dist and direct reads on inst
		// advance the same position.
		DataInputStream dist = new DataInputStream(inst);
        for(;;)
        {
            byte fileNameTmp[] = new byte[dist.readShort()];
            loadDataBlock(inst, fileNameTmp, fileNameTmp.length);
            if(fileName.equals(new String(fileNameTmp)))
                break;
            // Skips the unmatched entry's offset and length ints.
            inst.skip(8);
        }
        int offset = dist.readInt();
        int length = dist.readInt();
        // The offset counts from the byte after the matching entry's length field, not from the
        // start of the archive.
        inst.skip(offset);
        byte data[] = new byte[length];
        loadDataBlock(inst, data, data.length);
        inst.close();
        return data;
    }
    
	/**
	 * Reads until len bytes arrive, the stream ends or any exception occurs, and returns the count
	 * actually read; nothing is thrown, so callers must compare the result with len to detect a
	 * short read.
	 */
	public static int loadDataBlock(InputStream in, byte[] buff, int len) {
		int recv = 0;
		while (recv < len) {
			int todo = len - recv;
			try {
				int transmit = in.read(buff, recv, todo);
				if (transmit < 0)
					break;
				recv = recv + transmit;
			} catch (Exception e) {
				break;
			}
		}
		return recv;
	}
	
    public static void readSafely(InputStream inputstream, byte buffer[], int offset, int length)
    throws IOException
    {
    int read=0;
    for(int end = offset + length; (offset != end) && (read != -1);)
      {
      read = inputstream.read(buffer, offset, end - offset);	
        offset += read;
      }
    }

	/**
	 * Rounds each dimension up to a multiple of side, e.g. 100 by 30 with side 16 gives 112 by 32;
	 * a side of 0 keeps the exact size.
	 */
	public static Image createImage(int width1, int height1, int side)
	{
		if (side == 0)
			return Image.createImage(width1, height1);
		else {
			int w1 = width1 / side * side;
			if (w1 < width1)
				w1 = w1 + side;
			int h1 = height1 / side * side;
			if (h1 < height1)
				h1 = h1 + side;
			return Image.createImage(w1, h1);
		}
	}

	public static Image createImmutableImage(Image image_, int[] remove_color)
	{
		return createImmutableImage(image_, colorToRGB(remove_color));
	}

	/**
	 * Returns a new image in which every pixel whose 24-bit colour equals remove_c is transparent.
	 * getRGB yields ARGB values, so the top byte is masked off before the comparison.
	 */
	public static Image createImmutableImage(Image img, int remove_c)
	{
		int i_width = img.getWidth();
		int i_height = img.getHeight();
		int array[] = new int[i_width * i_height];
		img.getRGB(array, 0, i_width, 0, 0, i_width, i_height);
		for(int i = 0; i < array.length; i++)
		{
			int color = array[i] & 0xffffff;
			if(color == remove_c)
			{
				// clearing the alpha byte makes the pixel transparent
				array[i] = color;
			}
		}
		img = Image.createRGBImage(array, i_width, i_height, true);
		return img;
		
	}

	/**
	 * Has effect only when CACHE_IMAGES is set; the next createImage() of filename then loads the
	 * image again.
	 */
	public static void flushImage(String filename)
	{
		if (CACHE_IMAGES) {
			if (image_cache != null) {
				image_cache.remove(filename);
			}
		}
	}
    
	/**
	 * Loads image_path + filename and falls back to the entry named filename, without image_path,
	 * in /img.dat. With CACHE_IMAGES set, results are cached by filename, and the first call
	 * creates the empty table. Exceptions from the fallback reach the caller.
	 */
	public static Image createImage(String filename) throws Exception {
		Image image=null;
		if (CACHE_IMAGES) {
			if (image_cache == null) {
				image_cache = new Hashtable();
			} else {
				// CHECK AND SEE IF THE IMAGE IS ALREADY IN THE CACHE
				if (image_cache.get(filename) != null) {
					return (Image) image_cache.get(filename);
				}
			}
		}
		try
		{
			System.out.println("Loading Image:" + image_path+filename);
			image = Image.createImage(image_path+filename);
		}
		catch(Exception e)
		{
			System.out.println("Could not load image " + image_path+filename);
		    e.printStackTrace();
		}
		if (image == null) {
			// fall back to the packed image archive
			byte[] b = unpack(Platform.getResourceAsStream("/img.dat"),filename);
   			image = Image.createImage(b,0,b.length);			
		}
		if (CACHE_IMAGES) {
			image_cache.put(filename, image);
		}		
		return image;
	}
	
	/**
	 * Unit vector in fixed point pointing from a to b; equal points give {0, 0} instead of a
	 * division by zero.
	 */
	public static final int[] getVector(int[] a, int[] b)
	{
		int[] result = subVectors(b,a);
		int dist = distance(result);
		if (dist == 0)
			return new int[] {0,0};
		return new int[] {Movie.FP_div(result[0],dist),Movie.FP_div(result[1],dist)};
	}

    /**
     * Fixed-point length of a 2D vector; the squared length must fit in an int, so lengths beyond
     * about 724.0 overflow.
     */
    public static final int distance(int[] point) {
    	return FP_abs(FP_sqrt(FP_mul(point[0],point[0])+FP_mul(point[1],point[1])));
    }

    /**
     * Same length as distance(), but an axis-aligned vector returns the absolute non-zero
     * component directly, skipping the square-root approximation.
     */
    public static final int V_getDistance(int[] vector)
    {
        int distance = 0;
        if(vector[0] == 0)
        	distance = Movie.FP_abs(vector[1]);
        else
        if(vector[1] == 0)
        	distance = Movie.FP_abs(vector[0]);
        else
            distance = Movie.FP_abs(Movie.FP_sqrt(Movie.FP_mul(vector[0], vector[0]) + Movie.FP_mul(vector[1], vector[1])));
        return distance;
    }

    /**
     * Divides each component by V_getDistance(); a zero vector returns {0, 0}.
     */
    public static final int[] V_getNormalised(int[] vector)
    {
    	int[] newVector;
        int distance = V_getDistance(vector);
        if(distance == 0)
        	newVector = (new int[] {
			    0, 0
		    });
        else
        	newVector = (new int[] {
			    Movie.FP_div(vector[0], distance), Movie.FP_div(vector[1], distance)
		    });
        return newVector;
    }

    /**
     * Perpendicular vector, turned clockwise in y-up axes: (x, y) becomes (y, -x), e.g. (1, 0)
     * gives (0, -1).
     */
    public static final int[] V_normal(int[] vector)
    {
        return new int[] {
            vector[1], 0 - vector[0]
        };
    }

	/**
	 * Scales both components by scalar in fixed point.
	 */
	public static final int[] V_crossProduct(int[] vector, int scalar)
	{
		return new int[] {
			FP_mul(vector[0],scalar),FP_mul(vector[1],scalar)
		};
	}

	/**
	 * Component-wise vector1 minus vector2 over vector1's length, the same as V_subtract();
	 * vector2 must be at least as long.
	 */
	public static final int[] subVectors(int[] vector1, int[] vector2)
	{
		int[] result = new int[vector1.length];
		for (int i = 0; i < vector1.length; i++) {
			result[i] = vector1[i] - vector2[i];
		}
		return result;
	}

	public static final int V_dotProduct(int[] vector1, int[] vector2)
	{
		return FP_mul(vector1[0], vector2[0]) + FP_mul(vector1[1], vector2[1]);
	}	
	
	public static final int[] V_add(int[] vector1, int[] vector2)
	{
		int[] result = new int[vector1.length];
		for (int i = 0; i < vector1.length; i++) {
			result[i] = vector1[i] + vector2[i];
		}
		return result;
	}	

	public static final int[] V_subtract(int[] vector1, int[] vector2)
	{
		int[] result = new int[vector1.length];
		for (int i = 0; i < vector1.length; i++) {
			result[i] = vector1[i] - vector2[i];
		}
		return result;
	}

	public static final int[] addVectors(int[] vector1, int[] vector2)
	{
		int[] result = new int[vector1.length];
		for (int i = 0; i < vector1.length; i++) {
			result[i] = vector1[i] + vector2[i];
		}
		return result;
	}

	/**
	 * Component-wise fixed-point product, e.g. {2.0, 3.0} times {0.5, 2.0} gives {1.0, 6.0}.
	 */
	public static final int[] multiplyVectors(int[] vector1, int[] vector2)
	{
		int[] result = new int[vector1.length];
		for (int i = 0; i < vector1.length; i++) {
			result[i] = FP_mul(vector1[i],vector2[i]);
		}
		return result;
	}

	public abstract int getDeviceType();
    
	public void debug(String string,long i) {
	}
	
    public Scene getScene() { return scene; }
    
    public void removeSprite(Sprite sprite)
    {
        scene.removeSprite(sprite);
    }

    public void addSprite(Sprite sprite)
    {
        scene.addSprite(sprite);
    }

    Scene scene;
	    
	/**
	 * Multiplies in a long, adds FP_NORMAL (just under half a unit) and shifts back, rounding to
	 * nearest. E.g. 1.5 * 2.0: 6144 * 8192 = 50331648, plus 2047, shifted right by 12 gives 12288,
	 * which is 3.0.
	 */
	public static final int FP_mul (int a, int b)
	{
	    return (int)((((long)a * (long)b) + (long)FP_NORMAL) >> FP_PRECISION);
	}
	
	/**
	 * Shifts a up by twice the precision, so that dividing by b keeps one precision's worth of
	 * extra bits, then rounds and shifts back. E.g. 3.0 / 2.0: (12288 << 24) / 8192 = 25165824,
	 * plus 2047, shifted right by 12 gives 6144, which is 1.5. A b of 0 throws
	 * ArithmeticException.
	 */
	public static final int FP_div (int a, int b)
	{
	    return (int)   ((((long)a << (2 * FP_PRECISION)) / (long)b + (long)FP_NORMAL) >>  FP_PRECISION);
	}
	
	public static final int FP_add(int a, int b) { return a+b; }
	public static final int FP_sub(int a, int b) { return a-b; }
	
	/**
	 * Plain integer power, not fixed point: FP_int_pow(2, 12) is 4096, which sets
	 * FP_TWOTOPRECISION. A b of 0 gives 1.
	 */
	public static final int FP_int_pow(int a, int b)
	{
		int total;
	    if (b != 0) { 
	    	total = a;
	    	while (--b > 0) {
	    		total *= a;
	    	}
	    } else {
	    	return 1;
	    }
	    return total;
	}
	
	/**
	 * Clears the fraction bits of the magnitude, so it truncates toward zero and stays fixed
	 * point: -1.75 becomes -1.0.
	 */
	public static final int FP_round(int a)
	{
		boolean neg = a < 0;
		if (neg) {
			a = -1*a;
		}
		int b = (a>> FP_PRECISION) << FP_PRECISION;
		if (neg) {
			b = -1*b;
		}
		return b;
	}

	/**
	 * Parses an optional leading minus, a whole part and a fraction. The fraction is padded or cut
	 * to FP_DECIMAL_PLACES digits, one is added, and the result is scaled by 4096 / FP_MULTIPLIER.
	 * For "1.5" the fraction becomes 5000, then 5001, and (5001 << 12) / 10000 is 2048, so the
	 * result is 4096 + 2048 = 6144. Non-numeric text throws NumberFormatException.
	 */
	public static final int FP_toFP(String s)
	{
		long decimal;
		long number;
		long total;
		boolean b = false;
		if (s.indexOf('-') == 0) {
			b = true;
			s = s.substring(1);
		}
		int deci = s.indexOf('.');

		if (deci >= 0) {
			String d = s.substring(deci+1);
			while (d.length() < FP_DECIMAL_PLACES) {
				d = d + "0";
			}
			if (d.length() > FP_DECIMAL_PLACES) {
				d = d.substring(0,FP_DECIMAL_PLACES);
			}
			decimal = Long.parseLong(d) + 1;
		} else {
			deci = s.length();
			decimal = 0;
		}
		number = Long.parseLong(s.substring(0,deci));
		total = (number << FP_PRECISION) + ((decimal << FP_PRECISION)/FP_MULTIPLIER);
		if (b) {
			total = -1*total;
		}
		return (int)total;
	}
	
	//Fixed
	static int FP_PRECISION = 12;//12 normal;
	
	//This is calculated
	static int FP_TWOTOPRECISION = FP_int_pow(2,FP_PRECISION);
	
	//Rounding
	static int FP_NORMAL = (FP_TWOTOPRECISION/2)-1;

	/**
	 * Digits written or parsed after the point: (1 << 12) / 1000 is 4, matching FP_MULTIPLIER of
	 * 10^4.
	 */
	static int FP_DECIMAL_PLACES = (1<<FP_PRECISION)/1000;
	static int FP_MULTIPLIER = 10000;//(10^FP_DECIMAL_PLACES);

	/**
	 * Static fields initialise top to bottom, so FP_PRECISION (12), FP_TWOTOPRECISION (4096) and
	 * FP_NORMAL (2047) are set before FP_ONE (4096) and FP_HALF (2048) are computed; moving these
	 * lines above them would change every derived constant.
	 */
	public static final int FP_ONE = FP_toFP(1);

	public static final int FP_TWO = FP_toFP(2);
	
	public static final int FP_HALF = FP_ONE/2;
	
	public static final int FP_MAX_VALUE = 0x7fffffff - FP_NORMAL;
	public static final int FP_MIN_VALUE = 0x80000000 + FP_NORMAL;
	
	/**
	 * Rounds toward negative infinity: positives are shifted, and negatives with any fraction bits
	 * step one further down, so -1.5 gives -2 and -2.0 gives -2. Zero takes the negative branch
	 * and returns 0.
	 */
	public static final int FP_toIntMotion(int i)
	{
		if (i > 0) {
			return i >> FP_PRECISION;
		} else {
			int n = -1*i;
			System.out.println(FP_toString(n));
			int mod = (FP_ONE-1)&n;
			if (mod > 0) {
				System.out.println("resolving offset: "+(0 - ((n >> FP_PRECISION)+1)));
				return (0 - ((n >> FP_PRECISION)+1));
			} else {
				return  0 - (n  >> FP_PRECISION)  ;
			}
		}
	}	
	
	/**
	 * Truncates toward zero by shifting the magnitude: -1.5 (-6144) gives -1, where a plain shift
	 * would give -2.
	 */
	public static final int FP_toInt(int i)
	{
		boolean neg = false;
		if (i < 0) {
			i = -1*i;
			neg = true;
		}
		int j = i >> FP_PRECISION;
		if (neg) {
			j = -1*j;
		}
		return j;
	}

	/**
	 * Rounds the magnitude to nearest, with an exact half going down: 2.75 gives 3, 1.5 gives 1
	 * and -2.75 gives -3.
	 */
	public static final int FP_toIntRounded(int i)
	{
		boolean neg = false;
		if (i < 0) {
			i = -1*i;
			neg = true;
		}
		int j = 0;
		if (((FP_ONE-1)&i) > FP_HALF) {
			j = (i >> FP_PRECISION)+1;
		} else {
			j = i >> FP_PRECISION;
		}
		if (neg) {
			j = -1*j;
		}
		return j;
	}

	public static final int FP_toFP(int i)
	{
		return i<<FP_PRECISION;
	}
	
	/**
	 * Writes the whole part of the magnitude, then its fraction scaled to FP_MULTIPLIER and padded
	 * to FP_DECIMAL_PLACES digits: 6144 gives "1.5000" and -1024 gives "-0.2500".
	 */
	public static final String FP_toString(int a)
	{
		String sign;
		if (a < 0) {
			sign = "-";
			a = -1*a;
		} else {
			sign = "";
		}
		String number = "" + (a >> FP_PRECISION);
		String decimal = "" + (((a & ((1 << FP_PRECISION) - 1)) * FP_MULTIPLIER) >> FP_PRECISION);
		while (decimal.length() < FP_DECIMAL_PLACES) {
			decimal = "0" + decimal;
		}
		return sign + number + "." + decimal;
	}
	
	public static final String V_toString(int[] vector)
	{
		return "["+FP_toString(vector[0])+", "+FP_toString(vector[1])+"]";
	}

	/**
	 * Degrees to radians as angle * pi / 180 in fixed point; 180.0 gives exactly FP_PI.
	 */
	public static final int FP_toRadians(int i) {
		int a = FP_div(FP_mul(i,FP_PI),(180 << FP_PRECISION));
		
		return a;	
	}
	
	public static final int FP_toDegrees(int i) {
		return FP_div(FP_mul(i,(180 << FP_PRECISION)),FP_PI);
	}
	
	/**
	 * Raises fixed-point a to a whole power b by repeated FP_mul, rounding at each step; e.g.
	 * 1.5^2 gives 9216, which is 2.25. A b of 0 gives 1.0.
	 */
	public static final int FP_pow(int a, int b) {
		if (b==0) {
			return (1 << FP_PRECISION);	
		}
		int t = a;
		int r = b - 1;
		while (r-- > 0) {
			t = FP_mul(t,a);
		}
		return t;
	}
	
	/**
	 * Eight Newton steps x = (x + i / x) / 2, starting from about i / 2; 0 returns before any
	 * division by zero. E.g. 4.0 (16384) goes 9215, 8249, 8192 and stays at 2.0.
	 */
	public static final int FP_sqrt(int i) {
		if (i == 0) {
		  return (0 << FP_PRECISION);	
		}
		//Initial Approximation
		int x = (i+FP_NORMAL)>>1;
		int temp;
		
		// Do 8 iterations of Newton's method
		for (int s = 0; s < 8; s++) {
		  temp = FP_div(i,x);
		  x = (x+temp) >> 1;
		}
		return x;
	}
	
	public static final int FP_PI = 12867; // pi in fixed point

	/**
	 * 2pi comes out as 25734 and pi/2 as 6433, which makes FP_THREEHALFPI 19301; these bound the
	 * angle folding in FP_cos and FP_ocos.
	 */
	static int FP_TWOPI = FP_mul(FP_PI, 2 << FP_PRECISION);

	static int FP_HALFPI = FP_div(FP_PI, 2 << FP_PRECISION);
	
	static int FP_THREEHALFPI = FP_TWOPI - FP_HALFPI;	
		
	/**
	 * Inputs are expected from -1.0 to 1.0 (-4096 to 4096).
	 */
	final public static int FP_acos(int i) {
		return FP_HALFPI - FP_asin(i); 
	}
	
	/**
	 * asin(i) as atan2(i, sqrt(1 - i^2)).
	 */
	final public static int FP_asin(int i) {
		int d = FP_sqrt(FP_ONE-FP_mul(i,i));
		return FP_atan2(i, d); 
	}	
	
	/**
	 * Past 1 the angle comes from the reciprocal, atan(x) = pi/2 - atan(1/x). Up to 1 it is
	 * x (pi/4 + 0.273 (1 - |x|)), within 0.005 radians; 1118 is 0.273 with 12 fraction bits.
	 */
	final public static int FP_atan(int i) {
		if (FP_abs(i) > FP_ONE)
			return (i > 0 ? FP_HALFPI : -FP_HALFPI) - FP_atan(FP_div(FP_ONE, i));
		return FP_mul(i, FP_PI / 4 + FP_mul(1118, FP_ONE - FP_abs(i)));
	}
	
	/**
	 * Picks the quadrant from the sign of u: for u > 0 it is atan(i/u), and for u < 0 it is pi -
	 * atan(|i/u|) signed by i. E.g. (1.0, -1.0) gives 12867 - 3216 = 9651, about 3pi/4. A zero i
	 * counts as positive.
	 */
	final public static int FP_atan2(int i, int u) {
		if (u > 0)
			return FP_atan(FP_div(i,u)); 
		else if (u < 0)
			return ((i >= 0)?1:-1)*FP_sub(FP_PI,FP_atan(FP_abs(FP_div(i,u)))); 
		else
			return FP_div(((i >= 0)?FP_PI:-1*FP_PI),2); 
	}
	
	public static final int FP_abs(int val) {
		if (val < 0) {
			return -val;
		} else {
			return val;
		}
	}

	/**
	 * Cosine by the series 1 - x^2/2 + x^4/24, where 4096 / 24 is 170. Before the series, the
	 * angle is folded into (-pi/2, 3pi/2], angles past pi/2 are shifted by pi with the sign
	 * flipped, and the magnitude is used.
	 */
	final public static int FP_ocos(int i) {
		while (i < FP_HALFPI) i += FP_TWOPI;
		while (i > FP_THREEHALFPI) i -= FP_TWOPI;
		int sign = 0;
		if(i > FP_HALFPI)
		{
		    i -= FP_PI;
		    sign = 1;
		}
		if(i < 0) i = -i;
		int i2 = FP_mul(i,i);
		int ret = FP_TWOTOPRECISION - FP_mul(i2, FP_TWOTOPRECISION / 2 - FP_mul(i2, FP_TWOTOPRECISION / 24)) ;
		if (i > (FP_TWOTOPRECISION-1) && i <= 328)
			ret = ret +1;
		if (sign == 1)
			ret = -ret;
		return ret;
	}

	/**
	 * Table cosine: the angle is folded as in FP_ocos, its magnitude is turned into whole degrees
	 * rounded to nearest, and cos_tab supplies the value, negated after a pi shift. E.g. 1.0
	 * radian (4096) becomes 57 degrees and returns entry 57. On Nokia5800 the value instead
	 * round-trips through MathFP via decimal strings.
	 */
	public static final int FP_cos(int x)
	{
		if (device_type == Nokia5800) {
			return Movie.FP_toFP(MathFP.toString(MathFP.cos(MathFP.toFP(Movie.FP_toString(x)))));
		} else {
			boolean sign = false;
		    while(x < FP_HALFPI) x += FP_TWOPI;
		    while(x > FP_THREEHALFPI) x -= FP_TWOPI;
		    if(x > FP_HALFPI)
		    {
				x -= FP_PI;
				sign = true;
		    }
		    if(x < 0)
				x = -x;
		    // angle in whole degrees, rounded, as index into the cosine table
		    int xx = FP_mul(180 << FP_PRECISION,FP_div(x,FP_PI));
		    int xxd = xx >> FP_PRECISION;
		    // The fraction of a degree is doubled and compared with 1.0, so 57.5 degrees or more
		    // rounds up to 58.
		    if (FP_mul(xx - (xxd << FP_PRECISION),2<<FP_PRECISION) >= (1 << FP_PRECISION)) {
		    	xxd++;
		    }
		    // Clamps to the table's last index, 90.
		    if (xxd > 90) {
		    	xxd = 90;
		    }
		    if (sign) {
		    	return -1*_getcos(xxd);
		    } else {
		    	return _getcos(xxd);
		    }
		}
	}

    /**
     * Builds the 91-entry table once, for whole degrees 0 to 90 scaled by 4096; later calls keep
     * the existing table.
     */
    public static void FP_initTrig()
    {
	if(cos_tab == null)
	    {
		    	cos_tab = (new int[] {
			4096, 4095, 4093, 4090, 4086, 
			4080, 4073, 4065, 4056, 4045, 
			4034, 4021, 4006, 3991, 3974, 
			3956, 3937, 3917, 3895, 3873, 
			3849, 3824, 3797, 3770, 3742, 
			3712, 3681, 3649, 3616, 3582, 
			3547, 3511, 3473, 3435, 3395, 
			3355, 3314, 3271, 3228, 3183, 
			3137, 3091, 3044, 2995, 2946, 
			2896, 2845, 2793, 2741, 2687, 
			2632, 2578, 2521, 2465, 2407, 
			2349, 2290, 2231, 2170, 2109, 
			2048, 1986, 1923, 1859, 1795, 
			1731, 1666, 1600, 1534, 1468, 
			1401, 1333, 1266, 1197, 1129, 
			1060, 991, 921, 851, 781, 
			711, 641, 570, 499, 428, 
			357, 285, 214, 142, 71, 
			0
		    });
	    }
    }
    
    /**
     * Rescales an entry from 12 fraction bits to FP_PRECISION by shifting either way; with the
     * default 12, the entry is returned unchanged.
     */
    private static int _getcos(int i)
    {
	int shift = 12 - FP_PRECISION;
	if(shift < 0)
	    return cos_tab[i] << -shift;
	else
	    return cos_tab[i] >> shift;
    }
    
    /**
     * sin(i) as cos(i - pi/2), so it shares FP_cos's table and its need for FP_initTrig().
     */
    public static final int FP_sin(int i) {
    	return FP_cos(i - (FP_HALFPI));
    } 
    
    /**
     * Returns 0 where the cosine comes out as 0, instead of dividing by zero.
     */
    public static final int FP_tan(int i) {
    	return (FP_cos(i) == 0 ? 0 : FP_div(FP_sin(i),FP_cos(i)));
    } 
    private static int[] cos_tab;

	public Movie(MIDlet parent) {
		this(parent, -1,-1);
	}
	
	/**
	 * width0 and height0 replace the display size only if neither is -1.
	 */
	public Movie(MIDlet parent,int width0, int height0) {
		
		
		System.out.println("MEAT Version "+version);
		
		Movie.movie = this;
		
		// getMediaInterface() and getDeviceType() run here, before the subclass's field
		// initialisers and constructor body, so they must not depend on subclass instance fields.
		this.media_interface = this.getMediaInterface();

		Movie.device_type = this.getDeviceType();

		//Audio System Initialise
		this.media_interface.initialiseAudio();

		this.media_interface.setFullScreenMode(this, true);
		
    	if (device_type == SharpGXSeries || device_type == SharpGX10) {
    		opt_image_size = 2;
    	} 
	     
    	// The display size is read once per class load, not once per instance.
    	if (Movie.display_width == -1) {
    		Movie.display_width = this.getWidth();
    	}
    	if (Movie.display_height == -1) {
    		Movie.display_height = this.getHeight();
    	}   
		Movie.width = (width0 == -1 || height0 == -1) ? Movie.display_width : width0;
		Movie.height = (width0 == -1 || height0 == -1) ? Movie.display_height : height0;
		if (parent != null) {
			Movie.midlet = parent;
		}		
		// The first clip covers the whole movie; current_clip is static and shared.
		Movie.current_clip = new int[] {0, 0, width, height};
		// Each Movie gets its own root Scene, and update_counter reset to 1 makes the first run()
		// cycle draw.
		this.scene = new Scene();
		scene.root_scene = true;
		Movie.update_counter = 1;	
		if (Movie.debug) {}
	}

	public abstract MediaInterface getMediaInterface();
	
	public int getFrame() {return this.frames;}

	public String getImagePath()
	{
		return image_path;
	}

	public int getMovieWidth() { return width; }

	public int getMovieHeight() { return height; }
	
	/**
	 * True on every i-th scene update, e.g. on(5) is true at frames 0, 5 and 10; an i of 0 throws
	 * ArithmeticException.
	 */
	public final boolean on(int i)
	{
		return frames % i == 0;
	}

	public void keyDown(int keyCode) { }
	
	public void keyUp(int keyCode) { }
	
	/**
	 * Makes run() sleep away the rest of each 1000 / fps millisecond frame, e.g. 50 ms at 20 fps,
	 * instead of waiting; a running Timer is left as it is, and an fps of 0 throws
	 * ArithmeticException.
	 */
	public final void setLinearFrameRate(int fps) {
		this.frames_per_second = fps;
		delay = 1000 / this.frames_per_second;
	    delay_type = Movie.LINEAR;
	}

	/**
	 * Each call cancels the previous Timer and schedules a DelayMechanism every 1000 / fps ms,
	 * e.g. 40 ms at 25 fps; run() waits on this object between frames while delay_type is
	 * THREADED, its default. A rate over 1000 gives a period of 0, which Timer rejects with
	 * IllegalArgumentException.
	 */
	public final void setFrameRate(int fps) {
		this.frames_per_second = fps;
		if (timer != null) timer.cancel();
		// Zero turns pacing off: notifyAll() releases a run() thread that is already waiting, and
		// run() skips the wait from then on.
		if (fps == 0) {
			timer = null;
			delayMechanism = null;
			synchronized(this){
				notifyAll();
			}
		} else {
			DelayMechanism delay_ = new DelayMechanism(this);
			timer = new Timer();
			timer.scheduleAtFixedRate(delay_, 1000/fps, 1000/fps);
			delayMechanism = delay_;
		}
	}

	public final void setRedrawRatio(int redraw_ratio) {
		this.redraw_ratio = redraw_ratio;
	}

	/**
	 * Moves the root flag from the old scene to the new one; the old scene is not kept.
	 */
	public void setScene(Scene scene) {
		this.scene.root_scene = false;
		this.scene = scene;
		this.scene.root_scene = true;
	}
    
    /**
     * Loops until stop() clears running, then calls cleanup() on the same thread. Within a cycle,
     * input is replayed before the scene update, loop() runs after the update, and collision
     * checks see the positions loop() left.
     */
    public final void run() {
    	
    	last_frame_time = System.currentTimeMillis();
    	
 	   while (running) {
		    flushKeyEvents();		

		    // With redraw_ratio n the counter reaches 0 on every n-th cycle, and only then does
		    // the movie draw and wait; with n = 3, logic runs three times per frame delay.
		    update_counter--;
	    	
	        // On these two devices, a gap of more than 30 seconds between unpaused cycles triggers
	        // pause(); the timestamp is refreshed on every unpaused cycle.
	        if (!paused && (device_type == LGu8110 || device_type == SamsungD600)) {
	        	if (System.currentTimeMillis() - last_frame_time > 30000) {
	        		pause();
	        	}
	    	    last_frame_time = System.currentTimeMillis();
	        }
	        
	        // The scene, loop() and collisions advance only while unpaused and shown, but keys are
	        // still flushed and drawing still happens.
	        if (!paused && isShown()) {
    			++frames;
                scene.update(timestamp);
                
				loop();
				// check for collisions
                scene.checkCollisions(timestamp);
	        }
			
			if (update_counter == 0) {
						    	
		    	// A pending transition replaces the normal redraw for this cycle and is cleared so
		    	// that it plays once.
		    	if (transition != TRANSITION_NONE) {
	    	    	executeTransition();
			    	transition = TRANSITION_NONE;
	        	} else {
	    	    	// do any painting
	    	    	redraw();
		    	}
		    	
		    	// A rate of 0 skips waiting entirely.
		    	if (frames_per_second != 0) {
			    	if (delay_type == THREADED) {
			    		// woken by the delay mechanism timer
			    		synchronized(this) {
				    		try {wait();} catch (InterruptedException e) {}
			    		}
			    	} else {
			    		try {
							// Sleeps whatever remains of delay since the previous frame: with
							// delay 50 and 20 ms already used, it sleeps 30; an overrun skips the
							// sleep.
							long diff = (long)delay - (System.currentTimeMillis() - last_frame_time);
							if (diff > 0) {
								Thread.sleep(diff);
							}
						} catch (InterruptedException e) {}
				    	last_frame_time = System.currentTimeMillis();
			    	}
		    	}
				
				update_counter = redraw_ratio;
			}

 		   timestamp++;
 	   }       
	   cleanup();
    }
   	    
    private final void executeTransition() {
    	int temp =  transition;
    	// every transition type is currently drawn as a left swipe
    	executeTransitionSwipeLeft();
    	transition = TRANSITION_NONE;
    }

    /**
     * Reveals the frame from the right: the clip starts as a zero-width strip at x = width and
     * grows left by transition_speed per redraw until x reaches 0. A 240-pixel-wide movie at speed
     * 8 takes 30 redraws, and transition_speed must be positive or the loop never ends.
     */
    private final void executeTransitionSwipeLeft() {
	   	int[] temp_clip = {width,0,0,height};
		while (temp_clip[X] > 0) {
		   	temp_clip[X] = temp_clip[X] - transition_speed;
		   	temp_clip[WIDTH] = temp_clip[WIDTH] + transition_speed;
		   	if (temp_clip[X] < 0) {
		   		temp_clip[X] = 0;
		   	}
		   	// Reassigned on each pass because paint() clears temp_clip after using it.
		   	this.temp_clip = temp_clip;
			redraw();
			if (getDeviceType() == j2se) {
				try {
					Thread.sleep(24);
				} catch (InterruptedException ie) {}
			}
		}   	
	}

    public abstract void pause();
    public abstract void resume();
    public abstract void setup();
    public abstract void loop();
	public abstract void cleanup();

	public Graphics getGraphics() {
		return graphics;
	}
	
	public static long resume_time = 0L;
	
	/**
	 * Drops held keys so that none stay stuck, calls pause() only if not already paused, then
	 * marks the movie paused.
	 */
	public void hideNotify()
	{
			clearKeymap();
			if (!paused) {
				pause();
			}
			paused = true; 			
	}
	
	public  void clearKeymap() {
		for (int i=this.keymap.length-1;i>=0;i--) {
			keymap[i] = false;
		}
	}
	
	/**
	 * key must lie in 0 to 99, or the array access throws.
	 */
	public void clearKeymap(int key) {
		keymap[key] = false;
	}
	
	/**
	 * Drops held keys, then pauses or resumes. With paused false and more than 15 seconds since
	 * resume_time, it calls pause() and stamps resume_time; resume_time starts at 0, so the first
	 * show with paused false takes this path. Otherwise it clears paused and calls resume().
	 */
	public void showNotify() {
		clearKeymap();		
		long rt = System.currentTimeMillis();
		if (!paused && (rt - resume_time > 15000)) {
			Movie.resume_time = rt;
			this.pause();
		} else {
			paused = false;
			this.resume();
		} 
	}
	
	/**
	 * Synchronized so that notifyAll() can wake run() from its wait; with running false the loop
	 * exits and calls cleanup(). Cancelling the Timer and zeroing the rate stop any further wait.
	 */
	public final synchronized boolean stop() {
		if (media_interface != null && getDeviceType() == NokiaS60v2) {
			media_interface.silence();
		}
		if (timer != null) timer.cancel();
		frames_per_second = 0;
		running = false;
		notifyAll();
		return true;
	}
	
	/**
	 * running is set before the thread starts so that run() enters its loop, and setup() completes
	 * on the caller's thread before the first cycle.
	 */
	public final void start() {
		running = true;
		setup();
		mainthread = new Thread(this);
		mainthread.start();
	}

	/**
	 * The buffer is static, so every Movie shares it; enabling it again keeps an existing buffer
	 * even if the movie size has changed.
	 */
	public void setDoubleBuffered(boolean buff) { 
		doubleBuffered = buff;
		if (buff == false) {
			offscreen_image = null;
			offscreen_graphics = null;
		} else {
			if (offscreen_image == null) {
				offscreen_image = Image.createImage(Movie.width, Movie.height);
				offscreen_graphics = offscreen_image.getGraphics();
			}
		}
	}

	
    /**
     * Draws the scene inside current_clip, or once inside temp_clip when that is set. The static
     * paint_in_progress flag makes a call that arrives while another paint is under way log a
     * message and draw nothing.
     */
    public void paint(Graphics g)
    {
		switch (getDeviceType()) {
			case Blackberry8100:
				// skip painting while redraw() holds the lock
				if (paint_lock) {
					break;
				}
			// Blackberry8100 falls through to here when paint_lock is clear.
			default:
				if (this.running && !paint_in_progress) {
					paint_in_progress = true;
					graphics = g;
					// The full clip is set on the first paint and again after each temp_clip
					// paint, but on every paint on SamsungE700.
					if ((!clip_set || device_type == SamsungE700) && temp_clip == null) {
						g.setClip(Movie.current_clip[0],Movie.current_clip[1],Movie.current_clip[2],Movie.current_clip[3]);
						this.clip_set = true;
					}
					// current_clip is swapped for temp_clip only during the draw, so anything
					// reading Movie.current_clip meanwhile sees the temporary area. It is restored
					// afterwards, and clip_set is cleared so that the next paint sets the full
					// clip again.
					if (this.temp_clip != null) {
						int[] save_clip = Movie.current_clip;
						Movie.current_clip = this.temp_clip;
						graphics.setClip(Movie.current_clip[0],Movie.current_clip[1],Movie.current_clip[2],Movie.current_clip[3]);
						scene.drawToScreen(0, 0, graphics);
						Movie.current_clip = save_clip;
						clip_set = false;
						temp_clip = null;
					} else {
						scene.drawToScreen(0, 0, graphics);
					}
					if (Movie.debug) {}
					paint_in_progress = false;
				} else {
					System.out.println("Not running or paint in progress");
				}
				break;
		}
    }
	
	/**
	 * Dispatches pending pressed, dragged and released positions in that order, each to the scene
	 * first and to pointerEvent() only when the scene returns false, then clears each slot. run()
	 * does not call this method.
	 */
	public final void doPointerEvents() {
		
		if (last_pointer_down[0] > Integer.MIN_VALUE) {
			if (!this.scene.pointerEvent(Movie.POINTER_PRESSED, last_pointer_down[0], last_pointer_down[1]))
				this.pointerEvent(Movie.POINTER_PRESSED, last_pointer_down[0], last_pointer_down[1]);
		}
		last_pointer_down[0] = Integer.MIN_VALUE;
		if (last_pointer_drag[0] > Integer.MIN_VALUE) {
			if (!this.scene.pointerEvent(Movie.POINTER_DRAGGED, last_pointer_drag[0], last_pointer_drag[1]))
				this.pointerEvent(Movie.POINTER_DRAGGED, last_pointer_drag[0], last_pointer_drag[1]);
		}
		last_pointer_drag[0] = Integer.MIN_VALUE;
		
		if (last_pointer_up[0] > Integer.MIN_VALUE) {
			if (!this.scene.pointerEvent(Movie.POINTER_RELEASED, last_pointer_up[0], last_pointer_up[1]))
				this.pointerEvent(Movie.POINTER_RELEASED, last_pointer_up[0], last_pointer_up[1]);
		}
		last_pointer_up[0] = Integer.MIN_VALUE;
	}

	/**
	 * Only stores the position, overwriting any press not yet dispatched.
	 */
	public void pointerPressed(int x, int y) {
		last_pointer_down[0] = x;
		last_pointer_down[1] = y;
	}

	public void pointerReleased(int x, int y) {
		last_pointer_up[0] = x;
		last_pointer_up[1] = y;
	}

	public void pointerDragged(int x, int y) {
		last_pointer_drag[0] = x;
		last_pointer_drag[1] = y;
	}
	
	/**
	 * Fallback for pointer events the scene did not take; the result says whether they were
	 * handled.
	 */
	public boolean pointerEvent(int pointer_code, int x, int y) {
		return false;
	}

	public abstract void mediaEvent(int m_event,int num);

	public void mediaEvent(String m_event,int num) { }

	// Key presses are stored as negative codes, releases as positive ones.
	void flushKeyEvents() {
		// The queue is copied out and cleared before replay, so events queued after the clear wait
		// for the next frame.
		System.arraycopy(keyEvents, 0, tempKeyEvents, 0, maxEvents);
		System.arraycopy(noEvents, 0, keyEvents, 0, maxEvents);
		keyEventsThisFrame = 0;		
		for (int i=0;i<maxEvents;i++) {
			// A zero slot ends the replay.
			if (tempKeyEvents[i] == 0)
				return;
			if (tempKeyEvents[i] < 0) {
				this.keyDownEvent(0-tempKeyEvents[i]);
			} else {
				this.keyUpEvent(tempKeyEvents[i]);
			}
		}
	}

	/**
	 * Clears both the raw code and its game action; codes outside 0 to 99 are dropped before
	 * keyUp() sees them.
	 */
	private final void keyUpEvent(int keyCode) {
		if (keyCode >= keymap.length || keyCode < 0 ) return;
		keyUp(keyCode);
		keymap[keyCode] = false;
		int action = this.getGameAction(keyCode);
		if (action > 0) {
			keymap[action] = false;
		}			
	}	
	/**
	 * Sets both the raw code and its game action, so after KEY_NUM2 (50) goes down, keyHeld(50)
	 * and keyHeld(Canvas.UP) are both true.
	 */
	private final void keyDownEvent(int keyCode) {
		if (keyCode >= keymap.length || keyCode < 0 ) return;
		keyDown(keyCode);
		keymap[keyCode] = true;
		int action = this.getGameAction(keyCode);
		if (action > 0) {
			keymap[action] = true;
		}			
	}

	/**
	 * Maps a key code to its keymap index. The configured command and delete codes are checked
	 * first; then keypad 2, 4, 5, 6 and 8 become UP, LEFT, FIRE, RIGHT and DOWN, and direction,
	 * fire, command, star and pound codes map to themselves. Other codes go to
	 * Canvas.getGameAction, keeping the raw code when it returns 0 and giving 0 when it throws.
	 */
	public int getGameAction(int keyCode) {
		int action;
		if (keyCode == command_left) {
			action = COMMAND_LEFT;
		} else if (keyCode == command_right) {
			action = COMMAND_RIGHT;
		} else if (keyCode == key_delete) {
			action = KEY_DELETE;
		} else {
			switch (keyCode) {
			case Canvas.UP :
			case Canvas.LEFT :
			case Canvas.RIGHT :
			case Canvas.DOWN :
			case Canvas.FIRE :
			case COMMAND_LEFT :
			case COMMAND_RIGHT :
				action = keyCode;
				break;
			case Canvas.KEY_POUND :
				action = Canvas.KEY_POUND;
				break;
			case Canvas.KEY_STAR :
				action = Canvas.KEY_STAR;
				break;
			case Canvas.KEY_NUM2 :
				action = Canvas.UP;
				break;
			case Canvas.KEY_NUM4 :
				action = Canvas.LEFT;
				break;
			case Canvas.KEY_NUM5 :
				action = Canvas.FIRE;
				break;
			case Canvas.KEY_NUM6 :
				action = Canvas.RIGHT;
				break;
			case Canvas.KEY_NUM8 :
				action = Canvas.DOWN;
				break;
			default :
				action = 0;
				try {
					action = super.getGameAction(keyCode);
					if (action == 0) {
						action = keyCode;
					}
				} catch (Exception e) {}
				break;
			}
		}
		return action;
	}

	// Maps the letter keys of the QWERTY keyboard onto the keypad keys
	private final int keymapE61(int keyCode) {
		// E.g. 'T' or 't' becomes KEY_NUM2 and 'G' or 'g' becomes KEY_NUM5; codes not listed pass
		// through unchanged.
		switch (keyCode) {
		case Canvas.KEY_POUND : 
		case 'J' : 
		case 'j' : 
			keyCode = Canvas.KEY_POUND;
			break;
		case Canvas.KEY_STAR : 
		case 'U' : 
		case 'u' : 
			keyCode = Canvas.KEY_STAR;
			break;
		case KEY_NUM0 : 
		case 'M' : 
		case 'm' : 
			keyCode = Canvas.KEY_NUM0;
			break;
		case KEY_NUM1 : 
		case 'R' : 
		case 'r' : 
			keyCode = Canvas.KEY_NUM1;
			break;
		case KEY_NUM2 : 
		case 'T' : 
		case 't' : 
			keyCode = Canvas.KEY_NUM2;
			break;
		case KEY_NUM3 : 
		case 'Y' : 
		case 'y' : 
			keyCode = Canvas.KEY_NUM3;
			break;
		case KEY_NUM4 : 
		case 'F' : 
		case 'f' : 
			keyCode = Canvas.KEY_NUM4;
			break;
		case KEY_NUM5 : 
		case 'G' : 
		case 'g' : 
			keyCode = Canvas.KEY_NUM5;
			break;
		case KEY_NUM6 : 
		case 'H' : 
		case 'h' : 
			keyCode = Canvas.KEY_NUM6;
			break;
		case KEY_NUM7 : 
		case 'V' : 
		case 'v' : 
			keyCode = Canvas.KEY_NUM7;
			break;
		case KEY_NUM8 : 
		case 'B' : 
		case 'b' : 
			keyCode = Canvas.KEY_NUM8;
			break;
		case KEY_NUM9 : 
		case 'N' : 
		case 'n' : 
			keyCode = Canvas.KEY_NUM9;
			break;
		}
		return keyCode;
	}
	
	/**
	 * Folds the listed codes and letters onto KEY_NUM5, pound and star, and 'o', 'p' and 'q' onto
	 * COMMAND_RIGHT and COMMAND_LEFT, which getGameAction() keeps as they are; other codes are
	 * unchanged.
	 */
	private final int keymapBB8100(int keyCode) {
		switch (keyCode) {
		case -8 : 
		case Canvas.KEY_NUM5 : 
		case 'D' :
		case 'd' : 
			keyCode = Canvas.KEY_NUM5;
			break;
		case Canvas.KEY_POUND : 
		case 163 : 
			keyCode = Canvas.KEY_POUND;
			break;
		case Canvas.KEY_STAR : 
		case 'A' : 
		case 'a' : 
			keyCode = Canvas.KEY_STAR;
			break;
		case 'o' : 
		case 'p' : 
			keyCode = COMMAND_RIGHT;
			break;
		case 'q' : 
			keyCode = COMMAND_LEFT;
			break;
		}
		return keyCode;
	}
	
	/**
	 * Like keymapBB8100(), plus 'E', 'S', 'F' and 'X' become KEY_NUM2, KEY_NUM4, KEY_NUM6 and
	 * KEY_NUM8, which getGameAction() turns into UP, LEFT, RIGHT and DOWN.
	 */
	private final int keymapBB9000(int keyCode) {
		switch (keyCode) {
		case -8 : 
		case Canvas.KEY_NUM5 : 
		case 'D' :
		case 'd' : 
			keyCode = Canvas.KEY_NUM5;
			break;
		case Canvas.KEY_POUND : 
		case 163 : 
			keyCode = Canvas.KEY_POUND;
			break;
		case Canvas.KEY_STAR : 
		case 'A' : 
		case 'a' : 
			keyCode = Canvas.KEY_STAR;
			break;
		case 'E' :
		case 'e' : 
			keyCode = Canvas.KEY_NUM2;
			break;  	
		case 'F' :
		case 'f' : 
			keyCode = Canvas.KEY_NUM6;
			break;  	
		case 'S' :
		case 's' : 
			keyCode = Canvas.KEY_NUM4;
			break;  	
		case 'X' :
		case 'x' : 
			keyCode = Canvas.KEY_NUM8;
			break;  	
		case 'o' : 
		case 'p' : 
			keyCode = COMMAND_RIGHT;
			break;
		case 'q' : 
			keyCode = COMMAND_LEFT;
			break;
		}
		return keyCode;
	}
	
	/**
	 * Only queues the event: the code is first remapped for the QWERTY devices, and a press is
	 * ignored while the same code is still held.
	 */
	public void keyPressed(int keyCode) {
		
		if (getDeviceType() == NokiaE61) {
			keyCode = this.keymapE61(keyCode);
		} else if (getDeviceType() == Blackberry9000) {
			keyCode = this.keymapBB9000(keyCode);
		} else if (getDeviceType() == Blackberry8100) {
			keyCode = this.keymapBB8100(keyCode);
		}
		// At most maxEvents - 1 (nine) events per frame, so the last slot stays zero as the end
		// marker.
		if (keyEventsThisFrame >= (maxEvents-1)) return;
		
		if (!keyHeld(keyCode)) {
			boolean handled = false;
			try {
				int action = this.getGameAction(keyCode);
				// Command actions, and codes below KEY_POUND (35) with a positive action, are
				// queued as the action; a code equal to command_left is queued as -COMMAND_LEFT.
				// KEY_NUM2 (50) is not below 35, so its raw code is queued and keyDownEvent() adds
				// UP later.
				if (action == COMMAND_LEFT || action == COMMAND_RIGHT || (keyCode < Canvas.KEY_POUND && action > 0)) {
					keyEvents[keyEventsThisFrame] = 0-action;
					keyEventsThisFrame++;
					handled = true;
				}			
			} catch (IllegalArgumentException e) {}
			// Negative codes without a usable action are dropped, because negating them would give
			// a positive entry that flushKeyEvents() reads as a release.
			if (!handled && keyCode >= 0) {
				keyEvents[keyEventsThisFrame] = 0-keyCode;
				keyEventsThisFrame++;
			}
		}
	}
    
    /**
     * Mirrors keyPressed() with positive entries, using the same device remapping and the same
     * per-frame cap.
     */
    public void keyReleased(int keyCode) {
    	if (getDeviceType() == NokiaE61) {
    		keyCode = this.keymapE61(keyCode);
    	} else if (getDeviceType() == Blackberry9000) {
    		keyCode = this.keymapBB9000(keyCode);
    	} else if (getDeviceType() == Blackberry8100) {
    		keyCode = this.keymapBB8100(keyCode);
    	}
		if (keyEventsThisFrame >= (maxEvents-1)) return;
		boolean handled = false;
		try {
			int action = getGameAction(keyCode);
			// Unlike presses, releases are queued even if the key is not marked as held.
			if (action == COMMAND_LEFT || action == COMMAND_RIGHT || (keyCode < Canvas.KEY_POUND && action > 0)) {
				keyEvents[keyEventsThisFrame] = action;
				keyEventsThisFrame++;
				handled = true;
			}			
		} catch (IllegalArgumentException e) {}
		// As with presses, negative codes without an action are dropped; stored as they are, they
		// would read as presses in flushKeyEvents().
		if (!handled && keyCode >= 0) {
			keyEvents[keyEventsThisFrame] = keyCode;
			keyEventsThisFrame++;
		}
    }

	/**
	 * Blocks until the paint finishes, because serviceRepaints() waits for pending repaints, so
	 * the loop does not update the scene while this paint runs. With temp_clip set, the whole
	 * canvas is requested and paint() narrows the clip itself.
	 */
	public final void redraw() {
		paint_lock = true;
		if (this.temp_clip != null) {
			repaint();
		} else {
			repaint(Movie.current_clip[0],Movie.current_clip[1],Movie.current_clip[2],Movie.current_clip[3]);
		}
		serviceRepaints();
		paint_lock = false;
	}

	//Background Color hooks
	
	public final void setBgColor(int[] newBgColor){ this.scene.setBgColor(newBgColor); }
	
	public void setFgColor(int[] newFgColor){if (Movie.debug) {}}

}
