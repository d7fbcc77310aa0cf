package com.jalrezo.multipacks.trivia;

import com.zenvevo.meat.Actor;
import com.zenvevo.meat.DrawableGraphicalText;
import com.zenvevo.meat.DrawableSpeechBubble;
import com.zenvevo.meat.Movie;
import com.zenvevo.meat.Sprite;
import com.zenvevo.meat.SpriteObserver;
import com.zenvevo.meat.gameutil.GraphicalFont;
import com.zenvevo.meat.gameutil.ParagraphFormat;
import com.zenvevo.meat.motion.Bounce;
import com.zenvevo.meat.motion.Motion;
import com.jalrezo.genericarcade2.ArcadeGame;
import com.jalrezo.multipacks.generic4.MenuMovie;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Trivia round in which the four answer buttons, the HUD counters, the host and the speech bubble
 * are drawn into one offscreen image, and a darts throw adds to the score for this movie.
 */
public class TriviaGame extends ArcadeGame implements SpriteObserver, Runnable {

  public static GraphicalFont font_speech,font_button;
  public static ParagraphFormat format_speech,format_button;
	int[] q_pointers;
	int[] q_count;

	private int answer;					// the answer the user picked
  private int correct_answer;	// 1 of 4 correct answer

	/**
	 * Board numbers in angle order, one per 18-degree segment; index 0 is the segment centred on
	 * angle 0, so entries must stay in step with getDartsScore.
	 */
	private static final int[] darts_scores = {11,14, 9,12, 5,20, 1,18, 4,13, 6,10,15, 2,17, 3,19, 7,16, 8};
  private static final int FP_ANG_2 = Movie.FP_mul(Movie.FP_ONE * 3, 6433);
  private static int fp_darts_dbl_outer_radius;
  private static int fp_darts_dbl_inner_radius;
  private static int fp_darts_tpl_outer_radius;
  private static int fp_darts_tpl_inner_radius;
  private static int fp_darts_bull_inner_radius;
  private static int fp_darts_bull_outer_radius;
  static private int[] ARCTAN_LENGTHS;
  static private int[] ARCTAN_ANGLES;
 
  public static int SRC_BUTTON_WIDTH;
  public static int SRC_BUTTON_HEIGHT;
  public static int SRC_HUD_BUTTON_HEIGHT;
  static int LAYOUT_BUTTON_LEFT_MARGIN;
  static int LAYOUT_BUTTON_BASELINE_OFFSET;
  static int LAYOUT_HUD_BASELINE_OFFSET;
  static int LAYOUT_HUD_MARGIN_LEFT;
  public static int LAYOUT_DARTS_BULL_X;
  public static int LAYOUT_DARTS_BULL_Y;
  static int LAYOUT_MAX_BUBBLE_HEIGHT;
  static int LAYOUT_BUBBLE_TOP;
  static int LAYOUT_BUBBLE_HEIGHT;
  static int LAYOUT_HOST_BOTTOM;
  
	private int dart_h;					// the user's dart's horizontal position
	private int dart_v;							// the user's dart's vertical position
	
	private int score_inc; // The score for this movie
	

  private Sprite sprite_darts_arrow;
  private Sprite sprite_background;
  private DrawableSpeechBubble d_bubble;
  private String[] bubble_text;
  private int current_text_slice;

  private Sprite[] sprites_buttons;
  private boolean buttons_active[];
  private Graphics[] graphics_buttons;
  private Actor actor_empty_button;
  private Actor actor_dart;

  private String question;
  private String[] answers;
  private Vector[] questions;

	private boolean[] exploding_buttons;
	private int exp_count;
  private int next_state;	 // flag to denote state to enter next
  private int state;       // state machine

  private Actor actor_bomb_overlay,actor_pass_overlay,actor_lives_overlay;
  private Actor actor_timer_digits, actor_pass_digits, actor_bomb_digits;
  private Actor actor_lives_digits;
  private Sprite sprite_bomb_button,sprite_pass_button,sprite_lives_button,sprite_time_button;
  private Sprite sprite_host;
  private Sprite sprite_bubble;
  private Sprite sprite_next_arrow;
  private Vector sprites_offscreen;
  private Graphics graphics_offscreen;

  private int timer;
  
  private int n_bombs;
  private int n_passes;
  private int n_lives;
  
   private void initStateDartsScore() {
   // Offsets are bull minus dart, so the angle is measured from the dart towards the bull.
   int s = getDartsScore(LAYOUT_DARTS_BULL_X - dart_h, LAYOUT_DARTS_BULL_Y - dart_v);
						// The score is added before the popup is built, so it counts even if the
						// popup never shows.
						score_inc += s;
									state = 18;
									DrawableGraphicalText txt = new DrawableGraphicalText(font_button,format_speech,String.valueOf(s),null);
									sprite_darts_arrow = new Sprite(new Actor(txt));
									sprite_darts_arrow.loc[0] = dart_h;
									// Raises the popup by the dart actor's top bound so the number
									// starts above the dart.
									sprite_darts_arrow.loc[1] = dart_v - actor_dart.getBounds()[1];
                  sprite_darts_arrow.observer = this;
					        sprite_darts_arrow.setID((short)17);
 									Motion m = new Bounce(sprite_darts_arrow,16);
									m.setProperty(3,-5);
									sprite_darts_arrow.setVMotion(m);
                  sprite_darts_arrow.setMotionLimits(0,0-GRID_SIZE,Short.MAX_VALUE,Short.MAX_VALUE);
                  sprite_darts_arrow.setVMode((byte)19);
                  sprite_darts_arrow.observer = this;
					        addSprite(sprite_darts_arrow);
  }
  private int getDartsScore(int x,int y) {
  int fp_x = Movie.FP_toFP(x);
  int fp_y = Movie.FP_toFP(y);
  int FP_360 = Movie.FP_toFP(360);
  int fp_ang_rad = findAngleFP(fp_x,fp_y);
  int fp_ang_deg = Movie.FP_toDegrees(fp_ang_rad);
  // 360 / 20 = 18 degrees per segment; adding half of it (9) centres segment 0 on angle 0. For
  // example, 100 degrees becomes 109, and 109 / 18 gives index 6, which scores 1.
  int fp_ang_segment = Movie.FP_div(FP_360,Movie.FP_toFP(20));
  int fp_seg_offset = fp_ang_segment / 2;
  fp_ang_deg+=fp_seg_offset;
  if (fp_ang_deg > FP_360) {
    fp_ang_deg-=FP_360;
  } else if (fp_ang_deg < 0) {
    fp_ang_deg+=FP_360;
  }
  int pos = Movie.FP_toInt(Movie.FP_div(fp_ang_deg,fp_ang_segment));
  int n = darts_scores[pos];
  int fp_d = Movie.distance(new int[]{fp_x,fp_y});
  // Order matters: the double and treble bands are tested before the bull, and anything past the
  // double's outer radius scores 0.
  int r = fp_d <= fp_darts_dbl_outer_radius && fp_d >= fp_darts_dbl_inner_radius ? n * 2
  : fp_d <= fp_darts_tpl_outer_radius && fp_d >= fp_darts_tpl_inner_radius ? n * 3
  : fp_d <= fp_darts_bull_inner_radius ? 50
  : fp_d <= fp_darts_bull_outer_radius ? 25
  : fp_d < fp_darts_dbl_outer_radius ? n
  : 0;
  return r;
  }
 public final int findAngleFP(int x, int y) {
        int a;
        // Vertical cases are handled here because FP_div(y, x) cannot be used when x is 0.
        if (x == 0 && y >= 0) a = 6433;
        else if (x == 0 && y < 0) a = FP_ANG_2;
        else {
          int b = Movie.FP_div(y,x);
          int d = b;
          a = atan(d); 
          // atan only covers one half-plane, so a fixed angle is added when x is negative.
          if (x < 0) a+= 12867;
        }
        return a;
        
    }
    static int atan(int y) {
        Movie.FP_initTrig();
        // Both tables are static and built on the first call only; they must keep the same length,
        // with lengths ascending.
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
        int i1 = 0;
        // Scans from the largest length down and takes the angle of the largest entry strictly
        // below |y|. When |y| is not above 0 the result is 0, and the sign always follows y.
        while (--i >= 0) {
            if (absy > ARCTAN_LENGTHS[i]) {
                i1 = (y >= 0 ? ARCTAN_ANGLES[i] : -ARCTAN_ANGLES[i]);
                break;
            }
        }
        return i1;
    }
    
  private void initStateAnswer(int answer) {
		// A tap on an empty or inactive slot is ignored; otherwise the other three buttons explode
		// and state 3 follows.
		if (answers[answer] != null && buttons_active[answer]) {
			initStateExplodingButtons(answer);
			next_state = 3;
			this.answer = answer;
		}
	}

	private void initStateExplodingButtons(int answer) {
		for(int i = 0; i < 4; i++)
			exploding_buttons[i] = true;
		// Only the chosen button is left out of the explosion.
		exploding_buttons[answer] = false;
		state = 2;
		exp_count = 0;
	}
    //***************
  // Get the next question from the database (or a default if reading fails)
  private void getNextQuestion(int difficulty) { // get the next question
	Question q;

	// Always takes the head of the vector for this difficulty.
	int r = 0;
	try {
		q = Question.read((byte[])questions[difficulty].elementAt(r));
	} catch (IOException iox) { 
		iox.printStackTrace();
		// When a read fails, the error text becomes the question. The entry is not removed and the
		// pointer is not advanced.
		getDefaultQuestion(iox.toString());
        return;
	}
	questions[difficulty].removeElementAt(r);
	// Wraps around the question count, so q_count for this difficulty must not be 0.
	q_pointers[difficulty] = (q_pointers[difficulty] + 1) % q_count[difficulty];
	saveQuestionPointers();
	// Once the cached questions run out, the next 25 are loaded, and the background is unloaded
	// for the duration of the load.
	if(questions[difficulty].size() == 0) {
		try {
			unloadBackground();
			loadQuestions((short)25,difficulty);
			killLoadingThread();
			loadBackground("bg.png");
		} catch (IOException iox) {
			iox.printStackTrace();
		}
	}
	question = q.getQuestion();
	String answer = q.getAnswer();

    answers[0] = answer;
    answers[1] = q.getIncorrectAnswers()[0];
    answers[2] = q.getIncorrectAnswers()[1];
    answers[3] = q.getIncorrectAnswers()[2];
    // Four random swaps; a slot may swap with itself.
    for (int i = 0; i < 4; i++) {
      // swap with a random slot or else they will always be in the same order.  A little brute force,
      // but we don't have a lot of OS tricks at our disposal.
      r = Movie.randRange(4);
      String temp = answers[r];
      answers[r] = answers[i];
      answers[i] = temp;
    }
    for (int i = 0; i < 4; i++) {
      // Found by text, so if a wrong answer has the same text as the right one, the first match
      // wins.
      if (answers[i].equals(answer)) {
      	correct_answer = i;
        break;
      }
    }
  }

  private final void getDefaultQuestion(String q) {
    question = q;
    answers[0] = "undefined";
    answers[1] = "undefined";
    answers[2] = "undefined";
    answers[3] = "undefined";
	// Slot 0 counts as correct for the placeholder answers.
	correct_answer = 0;
  }

  //********************
  private void renderOffscreenImage() {

  
    // Background first, then sprites in vector order, so later sprites are drawn on top.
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

  private void eraseBackground(int[] rect) {
            // Redraw the background inside the given rectangle.
    try {
      	// The rectangle is x, y, width, height; the clip is reset to the full game area afterwards
      	// so later draws are not cut off.
      	graphics_offscreen.setClip(rect[0],rect[1],rect[2],rect[3]);
      	sprite_background.draw(0,0,graphics_offscreen);
		graphics_offscreen.setClip(0,0,MenuMovie.game_width,MenuMovie.game_height);
    } catch(Exception e) {}
  }

  private void eraseOffscreenButton(int n) {
  
	eraseBackground(sprites_buttons[n].getBounds());
  }

    private void renderButton(int n,String text) {
      // Clears the old label first, otherwise the new text overlaps it.
      eraseButton(n);
      DrawableGraphicalText d_text = new DrawableGraphicalText(font_button,format_button,
                                                      (n+1) + "." + text,null);
      int x = LAYOUT_BUTTON_LEFT_MARGIN;
      int y = SRC_BUTTON_HEIGHT - LAYOUT_BUTTON_BASELINE_OFFSET;
      d_text.draw(graphics_buttons[n],x,y);
  }

  private final void renderButtonsOffscreen() {
    for (int i = 0; i < 4; i++) renderButtonOffscreen(i);
  }

	private final void renderButtonOffscreen(int n) {
	  	sprites_buttons[n].show();
		sprites_buttons[n].draw(0,0,graphics_offscreen);
		sprites_buttons[n].hide();
  }
  private void eraseButton(int n) {
    actor_empty_button.draw(graphics_buttons[n],SRC_BUTTON_WIDTH / 2,SRC_BUTTON_HEIGHT/2);
  }
  
   /**
    * Left-pads with zeros, for example (7, 2) gives "07"; numbers already that long are returned
    * unchanged.
    */
   static public String intToString(int n, int padding) {
    String string;
    	string = String.valueOf(n);
		while(string.length() < padding) {
			string = "0"+string;
		}
    return string;
  }
  
  private void setText(Actor actor,String text) {
    // The actor's drawable must be a DrawableGraphicalText, or the cast throws.
    DrawableGraphicalText d_text = (DrawableGraphicalText)actor.getDrawable();
    d_text.setText(text);
  }
  
  private void renderBubble(String text) {
	  System.gc();

  	// The bubble is drawn once empty, with its bounds cleared and recomputed, before the real text
  	// is measured.
  	d_bubble.setText("");
	sprite_bubble.getActor().clearBounds();

    sprite_bubble.setTop(LAYOUT_BUBBLE_TOP);
    // Centred when the screen is taller than 116, otherwise pinned to the left edge.
    if (MenuMovie.game_height > 116) sprite_bubble.setLeft((MenuMovie.game_width - sprite_bubble.getBounds()[2]) / 2);
    else sprite_bubble.setLeft(0);
	sprite_bubble.draw(0,0,graphics_offscreen);

    bubble_text = new String[1];
    current_text_slice = 0;
    bubble_text[0] = text;

    sprite_next_arrow.hide();
    int split = 1;
    // keep splitting the text into more slices until the first one fits in the bubble
    while (font_speech.getHeight(bubble_text[0],format_speech) > LAYOUT_MAX_BUBBLE_HEIGHT) {
      split++;
      splitText(text,split);
      sprite_next_arrow.flash(MenuMovie.FLASH_FREQ);
    }
    
    d_bubble.setText(bubble_text[0]);
	sprite_bubble.getActor().clearBounds();

    sprite_bubble.setTop(LAYOUT_BUBBLE_TOP);
    if (MenuMovie.game_height > 116) sprite_bubble.setLeft((MenuMovie.game_width - sprite_bubble.getBounds()[2]) / 2);
    else sprite_bubble.setLeft(0);

    sprite_next_arrow.loc[0] = sprite_bubble.getRight();
    sprite_next_arrow.loc[1] = LAYOUT_BUBBLE_TOP + LAYOUT_BUBBLE_HEIGHT / 2;
    // Keeps the arrow inside the right edge of the screen.
    if (sprite_next_arrow.getRight() > MenuMovie.game_width) sprite_next_arrow.setRight(MenuMovie.game_width);
    sprite_bubble.draw(0,0,graphics_offscreen);
  }
  
  private final void renderSlice(int slice) {
	/* Erase everything above the bottom of the host */
	eraseBackground(new int[]{0,0,MenuMovie.game_width,LAYOUT_HOST_BOTTOM});

    d_bubble.setText(bubble_text[slice]);
	sprite_bubble.draw(0,0,graphics_offscreen);
  }
  
  private final void splitText(String text,int split) {
    Vector words = GraphicalFont.getWords(text);
    int n_words = words.size();
    // Words per slice are rounded up by one, for example 10 words in 3 slices gives 4, 4 and 2.
    int n_split = (n_words / split)+1;
    bubble_text = new String[split];
    for (int i = 0, w = 0; i < split; i++) {
      StringBuffer buffer = new StringBuffer();
      int j = 0;
      for (; j < n_split && w < n_words; w++,j++) {
        buffer.append(words.elementAt(w) + " ");
      }
      if (i < (split-1)) {
        // Every slice but the last has its trailing space swapped for "...".
        buffer.setLength(buffer.length()-1);
        buffer.append("...");
      }
      bubble_text[i] = buffer.toString();
    }
  }

  private void renderBombButton() {
  }

	private final void renderBombButtonOffscreen() {
    // The overlay is reset to its first frame and frozen before the button is redrawn.
    actor_bomb_overlay.setFrame(0);
    actor_bomb_overlay.freeze();
    
    eraseBackground(sprite_bomb_button.getBounds());
	sprite_bomb_button.show();
	sprite_bomb_button.draw(0,0,graphics_offscreen);
	sprite_bomb_button.hide();
	String string = intToString(n_bombs,2);
    setText(actor_bomb_digits,string);
    actor_bomb_digits.draw(graphics_offscreen,
                        sprite_bomb_button.getLeft() + LAYOUT_HUD_MARGIN_LEFT,
                        sprite_bomb_button.getTop() + SRC_HUD_BUTTON_HEIGHT -
                        LAYOUT_HUD_BASELINE_OFFSET);
  }
  
    private void renderPassButton() {
  	}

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

  private void renderLives() {
    actor_lives_overlay.setFrame(0);
    actor_lives_overlay.freeze();
    eraseBackground(sprite_lives_button.getBounds());
    actor_lives_overlay.setFrame(0);
    actor_lives_overlay.freeze();
    sprite_lives_button.show();
    sprite_lives_button.draw(0,0,graphics_offscreen);
    sprite_lives_button.hide();
    // Negative lives are shown as "00".
    String string = intToString(n_lives >= 0 ? n_lives : 0,2);
    setText(actor_lives_digits,string);
    actor_lives_digits.draw(graphics_offscreen,
                        sprite_lives_button.getLeft() + LAYOUT_HUD_MARGIN_LEFT,
                        sprite_lives_button.getBottom() - LAYOUT_HUD_BASELINE_OFFSET);
  }
  
   private void renderTimer() {
   	eraseBackground(sprite_time_button.getBounds());
	sprite_time_button.show();
	sprite_time_button.draw(0,0,graphics_offscreen);
	sprite_time_button.hide();
	String string = intToString(timer,2);
    setText(actor_timer_digits,string);
    actor_timer_digits.draw(graphics_offscreen,
                        sprite_time_button.getLeft() + LAYOUT_HUD_MARGIN_LEFT,
                        sprite_time_button.getBottom() - LAYOUT_HUD_BASELINE_OFFSET);
  }
  
  private final void renderHost() {
  	eraseBackground(sprite_host.getBounds());
	sprite_host.show();
	sprite_host.draw(0,0,graphics_offscreen);
	sprite_host.hide();
  }
}
