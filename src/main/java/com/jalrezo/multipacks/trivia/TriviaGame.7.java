package com.jalrezo.multipacks.trivia;

import com.zenvevo.meat.Actor;
import com.zenvevo.meat.DrawableGraphicalText;
import com.zenvevo.meat.Movie;
import com.zenvevo.meat.Platform;
import com.zenvevo.meat.Scene;
import com.zenvevo.meat.Sprite;
import com.zenvevo.meat.SpriteObserver;
import com.zenvevo.meat.gameutil.Digits;
import com.zenvevo.meat.gameutil.GraphicalFont;
import com.zenvevo.meat.gameutil.ParagraphFormat;
import com.jalrezo.genericarcade2.ArcadeGame;
import com.jalrezo.multipacks.generic4.MenuMovie;
import com.jalrezo.multipacks.helpers.HelperInterface;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TriviaGame extends ArcadeGame implements SpriteObserver, Runnable {

	private Thread loading_thread;
	private boolean loading_questions;
	
	static int SRC_HOST_WIDTH;
	static int SRC_HOST_HEIGHT;

	public static int SRC_HUD_BUTTON_WIDTH;
	public static int SRC_HUD_BUTTON_HEIGHT;
	public static int SRC_BUTTON_WIDTH;
	public static int SRC_BUTTON_HEIGHT;
	static int SRC_BUBBLETAIL_X;
	static int SRC_BUBBLETAIL_Y;
	static int SRC_BUBBLETAIL_WIDTH;
	static int SRC_BUBBLETAIL_HEIGHT;

	static int SRC_BIG_DIGITS_X;
	static int SRC_BIG_DIGITS_Y;
	static int SRC_BIG_DIGITS_WIDTH;
	static int SRC_BIG_DIGITS_HEIGHT;
	
	static int LAYOUT_BUTTON_TRANSITION_SPEED;


	private Sprite sprite_pass_button;
	private Sprite sprite_time_button;


	static int AUDIO_THEME = -1;
	static int AUDIO_NEXT_ROUND = -1;

	public static GraphicalFont font_button;
	public static ParagraphFormat format_button;
	public static ParagraphFormat format_speech;

	private Actor actor_host;
	private Actor actor_offscreen;
	private Actor actor_background;
	private Actor actor_bubbletail;
	private Actor actor_bomb_overlay;
	private Actor actor_pass_overlay;
	private Actor actor_time_overlay;
	private Actor actor_lives_overlay;
	private Actor actor_host_overlay;

	private Actor actor_empty_button;
	
	private Actor actor_bomb_digits;
	private Actor actor_pass_digits;
	private Actor actor_lives_digits;
	private Actor actor_timer_digits;
	private Actor actor_bet_digits;

	private Digits sprite_big_digits;



	private Image image_offscreen;
	private Graphics graphics_offscreen;

	private Image[] image_buttons;
	private Graphics[] graphics_buttons;
	private Actor[] actor_buttons;
	private Sprite[] sprites_buttons;

	private Actor actor_big_digits;


	private int n_bombs;
	private int n_passes;
	private int n_lives;


	private int state;

	private Scene scene_confirm;
	private int next_state;
	private int bet;
	private int score;
	private int score_inc;
	private long bet_keydown;

	private int timer;
	private int offset_background_v;
	private int offset_background_h;

	private int total_score_inc;

	private int n_correct_answers_this_round;
	
	private int score_next_extra_bomb;
	private int score_next_extra_pass;
	private int score_next_extra_life;

	private String question;

	private boolean[] exploding_buttons;
	private int exp_count;


	private void initActors() {
		image_offscreen  = Movie.createImage( MenuMovie.game_width, MenuMovie.game_height, 0 );
		graphics_offscreen = image_offscreen.getGraphics();
		graphics_offscreen.setColor( 0, 255, 0 );
		// Short.MAX_VALUE covers the whole offscreen image whatever the game size.
		graphics_offscreen.fillRect( 0, 0, Short.MAX_VALUE, Short.MAX_VALUE );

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
				Image host = Movie.createImage( "host.png" );
				this.actor_host = new Actor( host, 0, 0, SRC_HOST_WIDTH, SRC_HOST_HEIGHT, 1 );
				this.actor_host_overlay = new Actor();
				this.actor_background = new Actor( Movie.createImage( "bg.png" ) );
			} catch ( Exception ex ) {
				ex.printStackTrace();
			}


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

		// The background is centred horizontally and aligned to the bottom. For example, a width
		// of 240 and a 200-pixel image give an offset of 20.
		this.offset_background_h = (MenuMovie.game_width - this.actor_background.getBounds()[2]) / 2;
		this.offset_background_v = MenuMovie.game_height - this.actor_background.getBounds()[3];
	}


	public void startGame() {
		// A saved game is checked first. A new game starts only when checkForSavedGame returns
		// false.
		if( !checkForSavedGame() ) {
			startNewGame();
		}
	}
	
	
	/**
	 * Order matters here. Questions must be loaded before newGame enters difficulty selection.
	 */
	public final void startNewGame() {
		initGame();
		try {
			loadQuestions( (short)25 );
		} catch ( IOException iox ) { iox.printStackTrace(); }

		newGame();
	}
	
	
	public final void initStateEraseGameConfirmation() {
		this.state = 28;

		this.scene_confirm = new Scene( 0, 0, MenuMovie.game_width, MenuMovie.game_height );
		movie.createTextMessage( 
			this.scene_confirm, 
			movie.getProperty( "M_ERASE_WARNING", "Starting a new game will erase the currently saved game." ),
			(short)0, 0
		);
		
		// When LABEL_SOFTKEYS is set, the labels are prefixed with the key that triggers them.
		// Both sprites report to this object as observer.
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
	 * Reads the thirteen ints of a saved game. A shorter stream throws an EOFException from
	 * DataInputStream, and the stream is closed only when all thirteen are read.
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


	private final void newGame() {
		MenuMovie.playSound( AUDIO_THEME, 0 );
		// The stored game is erased before the counters are reset, so a fresh game never resumes
		// old state.
		this.movie.eraseGame();
		this.n_bombs = 3;
		this.n_passes = 3;
		this.n_lives = 3;
		this.score = 0;
		this.bet = 0;
		this.round_index = 0;
		
		// Score thresholds for the first extra bomb, pass and life.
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


	private final void loadQuestions( short n ) throws IOException {
		this.loading_questions = true;
		this.loading_thread = new Thread( this );
		this.loading_thread.start();

		this.questions = new Vector[ 3 ];
		this.questions[ 0 ] = new Vector();
		this.questions[ 1 ] = new Vector();
		this.questions[ 2 ] = new Vector();

		// The background image is released before the three question files are read and loaded
		// again afterwards.
		unloadBackground();

		for( int dif = 0; dif < 3; dif++ ) {
			loadQuestions( (short)25, dif );
		}

		killLoadingThread();

		loadBackground( "bg.png" );
	}
	
	
	/**
	 * Starts a loading thread only when none is running. Called from the three-difficulty loop, it
	 * reuses the thread started there.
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
	 * The thread is not joined. It is only signalled through loading_questions, and the reference
	 * is dropped.
	 */
	private final void killLoadingThread() {
		this.loading_questions = false;
		this.loading_thread = null;
	}


	private final void loadQuestionsLinear( short n, int dif ) throws IOException {
		InputStream in = Platform.getResourceAsStream( "/questions_" + dif + ".dat" );
		DataInputStream q_data_in = new DataInputStream( in );

		// Each file starts with an int question count, followed by the questions themselves.
		q_count[ dif ] = q_data_in.readInt();
		int n_q = q_count[ dif ];
		// Skips the questions already used for this difficulty, so loading resumes at
		// q_pointers[dif]. The pointer itself is not advanced here.
		for( int i=0; i<q_pointers[ dif ]; i++ ) {
			Question.skipQuestion( q_data_in );
		}

		int temp_pointer = q_pointers[ dif ];
		for( int i=0; i<n; i++ ) {
			if( temp_pointer + i >= n_q ) {
				// End of the question file reached: reopen it and continue from the start
				q_data_in.close();
				in = Platform.getResourceAsStream( "/questions_" + dif + ".dat" );
				q_data_in = new DataInputStream( in );
				q_data_in.readInt();
				temp_pointer = 0;
			}
			Question q = Question.read( q_data_in );
			// Questions are kept as byte arrays rather than Question objects.
			this.questions[ dif ].addElement( q.toByteArray() );
		}
		q_data_in.close();
		System.gc();
	}


	/**
	 * Returning false keeps the game running while the confirmation is shown.
	 */
	public boolean quitToMainMenu() {
		this.initStateQuitGameConfirmation();
		return false;
	}


	/**
	 * Writes three ints under "pointers", in the same order loadQuestionPointers reads them. Any
	 * failure is ignored.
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
	 * On a failed or short read, the pointers not yet read keep their current values.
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


	private final void loadQuestionsRandom( short n, int dif ) throws IOException {
		InputStream in = Platform.getResourceAsStream( "/questions_" + dif + ".dat" );
		DataInputStream data_in = new DataInputStream( in );

		int n_q = data_in.readInt();
		this.q_count[ dif ] = n_q;

		System.out.println( "There are " + this.q_count[ dif ] + " of difficulty " + dif );

		if( n_q <= n ) {
			System.out.println( "Loading all questions for difficulty " + dif );

			for( int j=0; j<n_q; j++ ) {
				Question q = Question.read( data_in );
				questions[ dif ].addElement( q.toByteArray() );
			}
		} else {
			Vector rand = new Vector( n_q );
			// Indices are held as Short, which limits a file to 32767 questions.
			for( short i=0; i<n_q; i++ ) {
				rand.addElement( new Short( i ) );
			}

			// Picks n of the n_q indices by removing n_q - n of them at random. For example, with
			// 30 questions and n = 25, five indices go.
			for( int i=0; i<n_q-n; i++ ) {
				rand.removeElementAt( Movie.randRange( rand.size() ));
			}

			// The remaining indices keep their ascending order. One sequential pass over the file
			// can therefore match them in turn with c.
			int c = 0;
			for( int j=0; j<n_q && c < n; j++ ) {
				Question q = Question.read( data_in );
				if( j == ((Short)rand.elementAt( c )).shortValue()) {
					questions[ dif ].addElement( q.toByteArray() );
					c++;
				}
			}
		}
	}


	private void debugVector( Vector vector ) {
		System.out.print( "[" );
		for( Enumeration e = vector.elements(); e.hasMoreElements(); ) {
			System.out.print( e.nextElement() + "," );
		}
		System.out.println( "]" );
	}


	private final void initRound() {
		((HelperInterface)MenuMovie.getMIDlet()).displayAd();
		
		this.round = this.round_sequence[ this.round_index ];
		
		switch( this.round ) {
		case 1:
			this.n_correct_answers_this_round = 0;
			this.score_inc = 0;
			this.n_questions = 0;
			// Standard rounds are numbered from 1, hence the +1.
			renderBubble( "Round " + (this.n_standard_rounds + 1) );
			eraseBackground( this.sprite_time_button.getBounds() );
			hold( (short)48, (short)19 );
			break;
		case 2:
			MenuMovie.media_interface.stopSound( AUDIO_THEME );
			MenuMovie.playSound( AUDIO_NEXT_ROUND, 1 );
			this.score_inc = 0;
			this.quickfire_frames = 99;
			renderBubble( "Quickfire round. Touch the screen when you're ready..." );
			eraseBackground( this.sprite_pass_button.getBounds() );
			hold( (short)0, (short)11 );
			break;
		case 3:
			MenuMovie.media_interface.stopSound( AUDIO_THEME );
			MenuMovie.playSound( AUDIO_NEXT_ROUND, 1 );
			eraseBackground( this.sprite_pass_button.getBounds() );
			// This round skips the bubble and hold and goes straight to the betting state.
			initStateBet();
			break;
		}
	}


	private final void endRound() {
		// The round sequence wraps around, so play cycles through round_sequence indefinitely.
		this.round_index = (this.round_index + 1) % this.round_sequence.length;
		
		switch( this.round ) {
		case 1:
			levelUp();
			break;

		case 2:
			eraseBackground( this.sprite_time_button.getBounds() );
			renderPassButtonOffscreen();
			break;
			
		case 3:
			renderPassButtonOffscreen();
			break;
		}

		// A failed save is ignored, and the next round starts regardless.
		try {
			saveGame();
		}
		catch ( Exception ex ) { }

		initRound();
	}


	private final void levelUp() {
		this.n_standard_rounds++;

		// Every third standard round lowers the medium frequency, and the other rounds lower the
		// easy one. Both stop at 10. For example, rounds 1 and 2 take easy from 90 to 70, and
		// round 3 takes medium from 90 to 80.
		if( this.n_standard_rounds % 3 == 0 ) {
			this.dif_medium_freq -= 10;
			if( this.dif_medium_freq < 10 ) this.dif_medium_freq = 10;
		} else {
			this.dif_easy_freq -= 10;
			if( this.dif_easy_freq < 10 ) this.dif_easy_freq = 10;
		}
	}


	private final void changeBetAmount( int inc ) {
		this.bet += inc;
		refreshBet();
	}


	public boolean loop() {
		switch( this.state ) {
		case 2:
			updateExplodingButtons();
			break;
		case 7:
			if( this.timer > 0 ) {
				this.timer--;
				renderTimer();
				if( this.timer == 0 ) {
					initStateOutOfTime();
				}
			}
			break;
		case 9:
			// The bet moves in steps of 5 while a key is held, but only after 500 ms since
			// bet_keydown. Raising it is capped both by the current score and by 50. Lowering it
			// stops at 0.
			if( this.movie.keyHeld( 1 ) && this.bet < this.score && System.currentTimeMillis() - this.bet_keydown > 500 && this.bet < 50 ) {
				changeBetAmount( 5 );
			} else if( this.movie.keyHeld( 6 ) && this.bet > 0 && System.currentTimeMillis() - this.bet_keydown > 500 ) {
				changeBetAmount( -5 );
			}
			break;
		case 10:
			// Counts the score toward its target in steps of one fiftieth of the total change, but
			// never less than 1. For example, a total of 120 moves 2 points a frame, while a total
			// of 30 gives 0 and is raised to 1.
			int increase = Math.abs( this.total_score_inc ) / 50;
			if( increase < 1 ) increase = 1;
			if( this.score_inc > 0 ) {
				this.score += increase;
				this.score_inc -= increase;
				// The last step may overshoot. Adding the now-negative remainder back leaves the
				// score exactly at start plus total. With 3 left and a step of 2, the score rises
				// 2 and then 2, and the -1 is added back, for a net of 3.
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
			if( this.score_inc == 0 ) endStateBigDigits();
			break;
		}

		return true;
	}
	
	
	private void updateRevealButtons() {
	}
	
	
	private final void updateExplodingButtons() {
		this.exp_count += LAYOUT_BUTTON_TRANSITION_SPEED;
		
		int left, top, bottom, x, y;
		for( int i=0; i<this.exploding_buttons.length; i++ ) {
			if( this.exploding_buttons[ i ]) {
				left = this.sprites_buttons[ i ].getLeft();
				top = this.sprites_buttons[ i ].getTop();
				bottom = top + SRC_BUTTON_HEIGHT;
				
				// Horizontal strips are centred on each grid line and grow by exp_count on each
				// side. They are clipped to the button's top and bottom, so nothing above or below
				// the button is erased.
				for( y = top + GRID_SIZE/2; y <= this.sprites_buttons[ i ].getTop() + SRC_BUTTON_HEIGHT; y += GRID_SIZE ) {
					this.scratch_rect[ 0 ] = left;
					this.scratch_rect[ 1 ] = y - this.exp_count;
					this.scratch_rect[ 2 ] = SRC_BUTTON_WIDTH;
					this.scratch_rect[ 3 ] = this.exp_count * 2;
					if( this.scratch_rect[ 1 ] < top ) {
						this.scratch_rect[ 3 ] -= top - this.scratch_rect[ 1 ];
						this.scratch_rect[ 1 ] = top;
					}
					if( this.scratch_rect[ 1 ] + this.scratch_rect[ 3 ] > bottom ) {
						this.scratch_rect[ 3 ] -= this.scratch_rect[ 1 ] + this.scratch_rect[ 3 ] - bottom;
					}
					eraseBackground( this.scratch_rect );
				}
				
				for( x = left + GRID_SIZE/2; x <= this.sprites_buttons[ i ].getLeft() + SRC_BUTTON_WIDTH; x += GRID_SIZE ) {
					this.scratch_rect[ 0 ] = x - this.exp_count;
					this.scratch_rect[ 1 ] = top;
					this.scratch_rect[ 2 ] = this.exp_count * 2;
					this.scratch_rect[ 3 ] = SRC_BUTTON_HEIGHT;
					eraseBackground( this.scratch_rect );
				}
				
			}
		}
		
		// The transition ends only when exp_count equals GRID_SIZE exactly. GRID_SIZE must
		// therefore be a multiple of LAYOUT_BUTTON_TRANSITION_SPEED, or this state never finishes.
		if( this.exp_count == GRID_SIZE ) {
			for( int i=0; i<4; i++ ) this.exploding_buttons[ i ] = false;
			this.state = 0;
			this.exp_count = 0;
			// Go to next state (display question, judge button or end question)
			switch( this.next_state ) {
				case 7:
					renderBubble( this.question );
					this.actor_bomb_overlay.setFrame( 0 );
					this.actor_bomb_overlay.freeze();
					renderBombButtonOffscreen();
					this.state = 7;
					break;
				case 3:
					judgeQuestion();
					break;
				case 1:
					endQuestion();
					break;
			}
		}
	}


	public int round_index;
	public int round;
	
	public int[] round_sequence;
	
	private Vector[] questions;
	public int quickfire_frames;

	public int n_questions;

	public int n_standard_rounds;
	public int dif_easy_freq;
	public int dif_medium_freq;

	int[] q_pointers;
	int[] q_count;
	int[] scratch_rect;
}
