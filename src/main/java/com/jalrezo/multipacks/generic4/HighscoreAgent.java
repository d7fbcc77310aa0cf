package com.jalrezo.multipacks.generic4;

import com.zenvevo.meat.Actor;
import com.zenvevo.meat.DrawableGraphicalText;
import com.zenvevo.meat.DrawableRect;
import com.zenvevo.meat.Movie;
import com.zenvevo.meat.Scene;
import com.zenvevo.meat.Sprite;
import com.zenvevo.meat.SpriteObserver;
import com.zenvevo.meat.gameutil.GraphicalFont;
import com.zenvevo.meat.gameutil.ParagraphFormat;
import com.zenvevo.meat.gameutil.TextEntry;
import com.zenvevo.meat.motion.Bounce;
import com.zenvevo.meat.motion.Motion;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * imaginatively named class that deals with all the highscore menus.<br>
 * keeps lists of highscore data for each game and the corresponding user
 * names (local to the game&mdash;that is, as far as the user is concerned,
 * the highscores are on a per-game basis). Has methods for determining
 * whether or not a score is a highscore and for registering the score
 * (which involves displaying the registration menu).
 */
public class HighscoreAgent implements SpriteObserver
{
    public static final int MAX_LETTERS = 7;
    public static final int H_SPACING = MenuMovie.GRID_SIZE / 4;
    private static final short STATE_DISPLAY = 1;
    private static final short STATE_REGISTER = 2;
    private static final String anonymous = "arcade";
    private static String default_name = "";
    private static final String FILENAME = "highscore_agent";
    private static final short ID_DONE = 6021;
    private static final short ID_CANCEL = 6022;
    private static final short ID_REGISTER = 6023;
    private static final short ID_HOTSPOT_LEFT = 6024;
    private static final short ID_HOTSPOT_RIGHT = 6025;
    private static final short ID_HOTSPOT_UP = 6026;
    private static final short ID_HOTSPOT_DOWN = 6027;

    private int n_scores;
    private int n_games;
    private int state;
    private MenuMovie movie;
    private boolean held_left = false;
    private boolean held_right = false;
    private boolean held_up = false;
    private boolean held_down = false;
    private int r_game, r_score;
    private Sprite sprite_done_button;
    TextEntry text_entry;
    ParagraphFormat score_format = new ParagraphFormat( -1, 1, 32, Movie.width );
    ParagraphFormat name_format = new ParagraphFormat( -1, 1, 33, Movie.width );
    GraphicalFont font;
    private int[][] scores;
    private String[][] names;
    private String max_name;
    int auto_repeat = 0;
  private int index_last_score;
  public static final int SCORE_LOW = 250;
  public static final int SCORE_INCREMENT = 250;

    /**
     * constructor
     *
     * @param movie   MenuMovie that holds/owns this
     * @param n_games number of games
     * @param n_scores number of scores
     */
    public HighscoreAgent( MenuMovie movie, int n_games, int n_scores )
    {
        this.n_scores = n_scores;
        this.n_games = n_games;
        this.movie = movie;
        // -1 means no row of the highscore display should flash.
        index_last_score = -1;
        font = movie.getDefaultGraphicalFont();
        scores = new int[ n_games ][ n_scores ];
        names = new String[ n_games ][ n_scores ];
        for ( int i = 0; i < n_games; ++i )
        {
            for ( int j = 0; j < n_scores; ++j )
            {
                names[ i ][ j ] = anonymous;
            }
        }

        // MAX_LETTERS wide letters form a template for the largest name, used to size the entry
        // and the display rows.
        StringBuffer b = new StringBuffer();
        for ( int i = 0; i < MAX_LETTERS; ++i )
        {
            b.append( "M" );
        }
        max_name = b.toString();

        // If loading fails, only the scores are reset to defaults. Names set to anonymous above,
        // or already read, are kept.
        try
        {
            loadScores();
        } catch ( Exception e )
        {
            e.printStackTrace();
            initScores();
        }
    }

    public int getScore( int game, int index )
    {
        return scores[ game ][ index ];
    }

  /**
   * get the players highest score for a certain game
   */
  public int getHighestUserScore(int game) {
    // Lists are kept in descending order, so the first non-anonymous entry is the player's best.
    // Returns 0 when every entry is anonymous.
    for (int i=0; i<scores[game].length; i++) {
      if (!names[game][i].equals(anonymous))
        return scores[game][i];
    }
    return 0;
  }

  /**
   * init the scores
   */
  private final void initScores() {
    for (int i=0; i<n_games; i++) {
      int score = movie.getDefaultHighscoreLowest(i);
      // Fills from the bottom entry up, so index 0 is the highest. For example, lowest 250 with
      // increment 250 and 4 entries gives [1000, 750, 500, 250].
      for (int j=n_scores-1; j>=0; j--) {
        scores[i][j] = score;
        score += movie.getDefaultHighscoreIncrement(i);
      }
    }
  }

    /**
     * KEYDOWN HANDLER
     *
     * @param key what key was pressed
     */
    public final void keyDown( int key )
    {
        switch ( state )
        {
            case STATE_DISPLAY:
                break;
            case STATE_REGISTER:
                if ( key == Movie.COMMAND_RIGHT || key == Canvas.KEY_POUND )
                {
                    // Confirming with an empty name is ignored, matching the hidden done button.
                    if ( text_entry.getWord().length() > 0 ) endStateRegisterScore();
                }
                else
                {
                if ( key == Movie.COMMAND_LEFT || key == Canvas.KEY_STAR )
                {
                    cancelRegisterScore();
                }
                else
                {
                    text_entry.keyDown( key );
                    // Every key that reaches the entry may empty or fill the name, so the done
                    // button's visibility is recomputed.
                    validateDoneButton();
                }
                }
                break;
        }
    }

    /**
     * show the score registration menu
     *
     * @param game  index of the game for which the score is being registered
     * @param score    the score to be registered
     */
    public final void initStateRegisterScore( int game, int score )
    {
        // Kept until endStateRegisterScore inserts the score.
        r_game = game;
        r_score = score;
        state = STATE_REGISTER;
        Scene scene;
        Sprite message;

        //set up scene and scene properties and sprites
        scene = new Scene( 0, 0, Movie.width, Movie.height );
        scene.setBgColor( movie.getPadColor() );  // set to pad color
        // calcuate the dimensions of the TextEntry component, using maximum-length
        // string as a template so that display will be updated properly!
        int[] bounds = ( new DrawableGraphicalText( movie.getDefaultGraphicalFont(), name_format, max_name, null ) ).getBounds();
        // Twice the widest name plus H_SPACING, the same width initStateDisplay uses for its rows.
        int width = bounds[ 2 ] * 2 + H_SPACING;
        int height = bounds[ 3 ];
        // format of the text entry component
        ParagraphFormat entry_format = new ParagraphFormat( -1, 1, 34, width );

        // create the prompt message asking the user for the name they'd like to register
        message = movie.createTextMessage( scene, movie.getProperty( "G_ENTER_NAME", "enter your name" ), (short) 0, 0, new int[]{4, 4, 4, MenuMovie.GRID_SIZE * 3 } );
        // create the TextEntry component
        text_entry = new TextEntry( this, movie.getDefaultGraphicalFont(), entry_format, movie.getPadColor(), MAX_LETTERS, null );
        // if we have a default name already, use it...
        text_entry.setWord( default_name );
        text_entry.setBgColor( movie.getPadColor() );
        text_entry.loc[ 0 ] = Movie.width / 2;
        text_entry.setBottom( message.getBottom() - MenuMovie.GRID_SIZE );
        text_entry.setInputMode( 2 );
        // add our text entry component
        scene.addSprite( text_entry );
        // create the done button
        sprite_done_button = movie.createTextMessage(scene,MenuMovie.LABEL_SOFTKEYS ? "# " + movie.getProperty("G_DONE", "done") : movie.getProperty("G_DONE", "done"), ID_DONE, 0);
        sprite_done_button.setBottom(Movie.height);
        sprite_done_button.setRight(Movie.width);
        sprite_done_button.observer = this;
        // Must follow the observer assignment above: it detaches the observer again while the name
        // is empty.
        validateDoneButton();

        // create the cancel button
        Sprite button = movie.createTextMessage(scene,MenuMovie.LABEL_SOFTKEYS ? "* " + movie.getProperty("G_CANCEL", "cancel") : movie.getProperty("G_CANCEL", "cancel"), ID_CANCEL, 0);
        button.setBottom(Movie.height);
        button.setLeft(0);
        button.observer = this;

        scene.setID( ID_REGISTER );
        scene.observer = this;
        // add the scene to display
        movie.addSprite( scene );
        // endStateRegisterScore and cancelRegisterScore kill current_scene, so it must be this
        // scene.
        movie.current_scene = scene;

        // create hotspots for controlling input
        Scene scene_hotspots = new Scene();
        Scene scene_arrows = new Scene();
        int top, bottom, left, right;
        Sprite sprite;
        // Hotspots surround the prompt. Left and right span from the screen edges to the message,
        // at message height. Up and down are strips as tall as the gap between the message bottom
        // and the cancel button top, placed above and below the message.
        top = message.getTop();
        bottom = message.getBottom();
        left = message.getLeft();
        right = message.getRight();
        // create "left" hotspot
        DrawableRect rect = new DrawableRect( 0, top, left, bottom - top );
        sprite = new Sprite( new Actor( rect ) );
        sprite.observer = this;
        sprite.setID( ID_HOTSPOT_LEFT );
        scene_hotspots.addSprite( sprite );
        addArrow( rect, movie.arrow_actors[ 1 ], scene, scene_arrows );
        // create "right" hotspot
        rect = new DrawableRect( right, top, Movie.width - right, bottom - top );
        sprite = new Sprite( new Actor( rect ) );
        sprite.observer = this;
        sprite.setID( ID_HOTSPOT_RIGHT );
        scene_hotspots.addSprite( sprite );
        bounds = rect.getBounds();
        Sprite sprite_right = new Sprite( bounds[ 0 ] + bounds[ 2 ] / 2, bounds[ 1 ] + bounds[ 3 ] / 2, movie.arrow_actors[ 3 ] );
        scene_arrows.addSprite( sprite_right );
        addArrow( rect, movie.arrow_actors[ 3 ], scene, scene_arrows );
        // create "up" hotspot
        rect = new DrawableRect( left, top - ( button.getTop() - bottom ), right - left, button.getTop() - bottom );
        sprite = new Sprite( new Actor( rect ) );
        sprite.observer = this;
        sprite.setID( ID_HOTSPOT_UP );
        scene_hotspots.addSprite( sprite );
        bounds = rect.getBounds();
        Sprite sprite_up = new Sprite( bounds[ 0 ] + bounds[ 2 ] / 2, bounds[ 1 ] + bounds[ 3 ] / 2, movie.arrow_actors[ 0 ] );
        scene_arrows.addSprite( sprite_up );
        addArrow( rect, movie.arrow_actors[ 0 ], scene, scene_arrows );
        // create "down" hotspot
        rect = new DrawableRect( left, bottom, right - left, button.getTop() - bottom );
        sprite = new Sprite( new Actor( rect ) );
        sprite.observer = this;
        sprite.setID( ID_HOTSPOT_DOWN );
        scene_hotspots.addSprite( sprite );
        bounds = rect.getBounds();
        Sprite sprite_down = new Sprite( bounds[ 0 ] + bounds[ 2 ] / 2, bounds[ 1 ] + bounds[ 3 ] / 2, movie.arrow_actors[ 2 ] );
        scene_arrows.addSprite( sprite_down );
        addArrow( rect, movie.arrow_actors[ 2 ], scene, scene_arrows );
        scene.addSprite( scene_arrows );
        scene_arrows.flash( MenuMovie.FLASH_FREQ );
        scene.addSprite( scene_hotspots );
        // The hotspot rectangles are hidden so only the flashing arrows show.
        scene_hotspots.hide();
    }

    private final void validateDoneButton()
    {
        String word = text_entry.getWord();
        if ( word.length() == 0 )
        {
            sprite_done_button.hide();
            sprite_done_button.observer = null;
        }
        else
        {
            sprite_done_button.show();
            sprite_done_button.observer = this;
        }
    }

    private final void addArrow( DrawableRect rect, Actor arrow_actor, Scene scene, Scene scene_arrows )
    {
        int[] bounds;
        Sprite sprite;
        // add the sprite that will display the arrow
        bounds = rect.getBounds();
        sprite = new Sprite( bounds[ 0 ] + bounds[ 2 ] / 2, bounds[ 1 ] + bounds[ 3 ] / 2, arrow_actor );
        scene_arrows.addSprite( sprite );
        // add background for arrow hotspot
        bounds = sprite.getBounds();

        // Background padded by half a GRID_SIZE on each side, then an outline the same size, then
        // a black border one pixel outside it.
        DrawableRect r2 = new DrawableRect( bounds[ 0 ] - MenuMovie.GRID_SIZE / 2, bounds[ 1 ] - MenuMovie.GRID_SIZE / 2, bounds[ 2 ] + MenuMovie.GRID_SIZE, bounds[ 3 ] + MenuMovie.GRID_SIZE );
        r2.setColor( MenuMovie.pad_color );
        scene.addSprite( new Sprite( new Actor( r2 ) ) );
        // draw the arrow outline
        DrawableRect r3 = new DrawableRect( bounds[ 0 ] - MenuMovie.GRID_SIZE / 2, bounds[ 1 ] - MenuMovie.GRID_SIZE / 2, bounds[ 2 ] + MenuMovie.GRID_SIZE, bounds[ 3 ] + MenuMovie.GRID_SIZE );
        r3.setColor( MenuMovie.text_color );
        r3.setFill( false );
        scene.addSprite( new Sprite( new Actor( r3 ) ) );
        // add a black border around the outline
        DrawableRect r = new DrawableRect( bounds[ 0 ] - MenuMovie.GRID_SIZE / 2 - 1, bounds[ 1 ] - MenuMovie.GRID_SIZE / 2 - 1, bounds[ 2 ] + MenuMovie.GRID_SIZE + 2, bounds[ 3 ] + MenuMovie.GRID_SIZE + 2 );
        r.setColor( MenuMovie.BLACK );
        r.setFill( false );
        scene.addSprite( new Sprite( new Actor( r ) ) );
    }

    /**
     * perform the high score entry
     */
    private final void endStateRegisterScore()
    {
        String name;
        name = text_entry.getWord();
        // Remembered as the default for the next registration and written out by saveScores.
        default_name = name;
        movie.current_scene.kill();
        // insert the score; its index is flashed in the highscore display
        index_last_score = insertScore( name, r_game, r_score );
        try
        {
            saveScores();
        } catch ( Exception e )
        {
            e.printStackTrace();
        }
        movie.initSceneDisplayHighscores();
        movie.autoRemoveHighscores();
    }

    private final void cancelRegisterScore() // user cancelled the registration
    {
        movie.current_scene.kill();
        movie.setScene( (byte) ( 3 ) );
        if ( 1 > 1 )
        {
            movie.addOptions();
        }
    }

  /**
   * insert the score of a new high-scorer into arrays,
   * then hand back index of new score (from which it is then displayed)
   */
  private final int insertScore( String name, int game, int score ) {

    // search for score and initialize index_last_score
    index_last_score = -1;
    // Stops at the first entry not above the score, so a new score goes above existing equal ones.
    // For example, inserting 750 into [1000, 750, 500] gives index 1 and [1000, 750(new), 750],
    // and 500 drops off.
    for ( int i=0; i<n_scores; i++ )
      if ( scores[ game ][ i ] <= score ) {
	index_last_score = i;
	break;
      }

    // if score is not higher than lowest, return -1
    if ( index_last_score == -1 ) return -1;

    // percolate lower scores downward, insert new score
    for (int i=n_scores-1; i>index_last_score; i--) {
      scores[ game ][ i ] = scores[ game ][ i-1 ];
      names[ game ][ i ] = names [ game ][ i-1 ];
    }
    scores[ game ][ index_last_score ] = score;
    names[ game ][ index_last_score ] = name;
    return index_last_score;
  }

  /**
   * check if specified score is a high score
   *
   * @param game      index of the game for which the score is being registered
   * @param score        the score to be registered
   * @param accept_equals  should we accept scores that have
   * the same value as a lower score in the list?
   * @return whether the score is a high score or not
   */
  public boolean isHighscore( int game, int score, boolean accept_equals ) {

    // if equal scores are not allowed, then simply check to see if the score
    // appears anywhere in the list. If so, return false
    if ( !accept_equals ) {
      // With accept_equals false, any equal entry rejects the score, even if it would beat lower
      // entries.
      for ( int i=0; i<n_scores; i++ ) if ( scores[ game ][ i ] == score ) return false;
    }
    // if we've gotten here, then let's determine whether the score is a high
    // score or not
    for ( int i=0; i<n_scores; i++ ) {
      // The score must beat at least one entry, so tying the lowest is not enough even when
      // accept_equals is true.
      if ( scores[ game ][ i ] < score ) return true;
    }
    return false;
  }

  /**
   * create and return a Scene that displays the high-game values
   * for the current game
   *
   * @param game game for which to show highscores
   * @return Scene scene of highscore display
   */
  public final Scene initStateDisplay( int game ) {
    // set state
    state = STATE_DISPLAY;

    // init some values
    Scene scene = new Scene( 0, 0, Movie.width, Movie.height );
    scene.setBgColor( movie.getPadColor() );
    int top = Movie.height;
    int stop = MenuMovie.GRID_SIZE;

    // calcuate the dimensions of each row, using maximum-length
    // string as a template so that display will be updated properly!
    Image img;
    Graphics g;
    int height, width, spacing;
    int[] bounds;
    Sprite s;
    DrawableGraphicalText t = new DrawableGraphicalText( font, score_format, "0000000", null );
    DrawableGraphicalText t2 = new DrawableGraphicalText( font, name_format, max_name, null );
    bounds = t2.getBounds();
    width = bounds[ 2 ] * 2 + H_SPACING;
    height = bounds[ 3 ];

    // spacing (in pixels) between elements
    spacing = MenuMovie.GRID_SIZE / 6;
    // Row 0 is the title. Row i shows entry i-1, so there are n_scores + 1 rows.
    for ( int i = 0; i <= n_scores; i++ )
    {
        if ( i > 0 )
        {
            // Padded to 7 digits to match the "0000000" sizing template.
            t.setText( Movie.intToString( scores[ game ][ i - 1 ], 7 ) );
            t2.setText( names[ game ][ i - 1 ] );
        }
        else
        {
            t.setText( movie.getProperty( "G_HIGHSCORES", "highscores" ) );
        }
        // Each row is drawn once into a pad-coloured image of fixed width and height.
        img = Movie.createImage( width, height, 0 );
        g = img.getGraphics();
        int[] color = movie.getPadColor();
        g.setColor( color[ 0 ], color[ 1 ], color[ 2 ] );
        g.fillRect( 0, 0, width, height );
        if ( i > 0 )
        {
            // Score and name sit on either side of the centre, separated by H_SPACING.
            t.draw( g, img.getWidth() / 2 + H_SPACING / 2, 0 );
            t2.draw( g, img.getWidth() / 2 - H_SPACING / 2, 0 );
        }
        else
        {
            t.draw( g, img.getWidth() / 2 - t.getBounds()[ 2 ] / 2, 0 );
        }
        s = new Sprite( new Actor( img ) );
        s.loc[ 0 ] = Movie.width / 2;
        // Rows start stacked below the screen. The start position gets an extra GRID_SIZE/3 per
        // row, so starts spread further apart than the stop values given to the motion.
        s.setTop( top );
        if ( index_last_score >= 0 )
        {
            if ( ( i - 1 ) == index_last_score )
            {
                s.flash( 6 );
                // Reset so the same row does not flash again on a later display.
                index_last_score = -1;
            }
        }
        Motion motion = new Bounce( s, Motion.VERTICAL );
        motion.setProperty( Motion.MIN_LIMIT, stop );
        motion.setProperty( Motion.MODE, Motion.STOP );
        motion.setProperty( Bounce.MAX_BOUNCES, 0 );
        motion.setProperty( Motion.VELOCITY, 0 - MenuMovie.GRID_SIZE / 2 );
        s.setVMotion( motion );
        scene.addSprite( s );
        // The title row is followed by four times the normal spacing.
        top += img.getHeight() + ( i == 0 ? spacing * 4 : spacing );
        stop += img.getHeight() + ( i == 0 ? spacing * 4 : spacing );
        top += MenuMovie.GRID_SIZE / 3;
    }
    return scene;
}

    /**
     * load scores and names from RMS
     */
    private final void loadScores() throws Exception
  {
    DataInputStream data_in = MenuMovie.openRMSInput( FILENAME );

    // The layout must match saveScores: the default name, then n_scores int/UTF pairs for each
    // game in order. If n_games or n_scores change, old data is misread or loading throws, and the
    // constructor falls back to defaults.
    default_name = data_in.readUTF();
    for ( int i = 0; i < n_games; ++i )
    {
        for ( int j = 0; j < n_scores; ++j )
        {
            int score = data_in.readInt();
            String user = data_in.readUTF();
            scores[ i ][ j ] = score;
            names[ i ][ j ] = user;
        }
    }
    data_in.close();
  }

    /**
     * save scores and names to RMS
     */
    private final void saveScores() throws Exception
  {
    // serialize to data output stream
    ByteArrayOutputStream bytes_out = new ByteArrayOutputStream();
    DataOutputStream data_out = new DataOutputStream( bytes_out );

    // first item is our current default name
    data_out.writeUTF( default_name );

    // now write all of our score/name pairs
    for ( int i = 0; i < n_games; ++i )
    {
        for ( int j = 0; j < n_scores; ++j )
        {
            data_out.writeInt( scores[ i ][ j ] );
            data_out.writeUTF( names[ i ][ j ] );
        }
    }
    data_out.close();

    // The whole table is written at once as a single byte array.
    MenuMovie.saveGame( FILENAME, bytes_out.toByteArray() );
  }

    /*
    * Sprite/CollisionHandler methods
    */

    /**
     * UNUSED!
     *
     * @param sprite sprite that died
     */
    @Override
    public void spriteDied( Sprite sprite )
    {
    }

    /**
     * UNUSED!
     *
     * @param sprite sprite that had its actor changed
     */
    @Override
    public void spriteChangedActor( Sprite sprite, Actor actor )
    {
    }

    /**
     * UNUSED!
     *
     * @param sprite sprite that was added to the world
     * @param world  Scene or Movie to which sprite was added
     */
    @Override
    public void addToWorld( Sprite sprite, Object world )
    {
    }

    /**
     * auto-repeats up/down input on the registration scene while held
     *
     * @param sprite sprite to udpdate
     * @return always true
     */
    @Override
    public boolean update( Sprite sprite )
    {
        // Only the registration scene carries ID_REGISTER. While up or down is held by key or
        // hotspot, the key is resent every 8th update. Releasing both resets the count.
        switch ( sprite.getID() )
        {
            case ID_REGISTER:
                if ( movie.keyHeld( 1 ) || held_up )
                {
                    ++auto_repeat;
                    if ( auto_repeat == 8 )
                    {
                        text_entry.keyDown( 1 );
                        auto_repeat = 0;
                    }
                }
                else if ( movie.keyHeld( 6 ) || held_down )
                {
                    ++auto_repeat;
                    if ( auto_repeat == 8 )
                    {
                        text_entry.keyDown( 6 );
                        auto_repeat = 0;
                    }
                }
                else
                {
                    auto_repeat = 0;
                }
                break;
        }
        return true;
    }

    /**
     * UNUSED!
     *
     * @param sprite sprite to be used in collision detection
     * @return whether we should do collision detection
     */
    @Override
    public boolean doCollisionDetection( Sprite sprite )
    {
        return true;
    }

    /**
     * UNUSED!
     *
     * @param sprite    sprite to perform event
     * @param direction direction of the motion
     * @param ID        motion id
     * @return always true
     */
    @Override
    public boolean motionEvent( Sprite sprite, int direction, int ID )
    {
        return true;
    }

    /**
     * UNUSED!
     *
     * @param sprite sprite of the timer
     * @param id     timer id
     */
    @Override
    public void timerEvent( Sprite sprite, int id )
    {
    }

    /**
     * handles the done/cancel buttons and the arrow hotspots of the
     * registration scene; a release on a hotspot sends the matching key
     * to the text entry, a press or release marks the direction as held.
     *
     * @param sprite     sprite whose bounds intersect the pointer
     * @param event_type type of event
     * @param x          x coord of pointer
     * @param y          y coord of pointer
     * @return always true
     */
    @Override
    public boolean pointerEvent( Sprite sprite, int event_type, int x, int y )
    {
        // Held flags are cleared on every pointer event, so only the sprite of the current event
        // can stay held.
        held_left = false;
        held_right = false;
        held_up = false;
        held_down = false;
        validateDoneButton();

        switch ( sprite.getID() )
        {
            case ID_DONE:
                // Buttons act only on POINTER_PRESSED. On hotspots, POINTER_DRAGGED just marks the
                // direction as held.
                if ( event_type == Movie.POINTER_PRESSED )
                {
                    endStateRegisterScore();
                }
                break;
            case ID_CANCEL:
                if ( event_type == Movie.POINTER_PRESSED ) cancelRegisterScore();
                break;
            case ID_HOTSPOT_LEFT:
                if ( event_type == Movie.POINTER_PRESSED )
                {
                    text_entry.keyDown( 2 );
                    held_left = true;
                }
                else if ( event_type == Movie.POINTER_DRAGGED )
                {
                    held_left = true;
                }
                break;
            case ID_HOTSPOT_RIGHT:
                if ( event_type == Movie.POINTER_PRESSED )
                {
                    text_entry.keyDown( 5 );
                    held_right = true;
                }
                else if ( event_type == Movie.POINTER_DRAGGED )
                {
                    held_right = true;
                }
                break;
            case ID_HOTSPOT_UP:
                if ( event_type == Movie.POINTER_PRESSED )
                {
                    text_entry.keyDown( 1 );
                    held_up = true;
                }
                else if ( event_type == Movie.POINTER_DRAGGED )
                {
                    held_up = true;
                }
                break;
            case ID_HOTSPOT_DOWN:
                if ( event_type == Movie.POINTER_PRESSED )
                {
                    text_entry.keyDown( 6 );
                    held_down = true;
                }
                else if ( event_type == Movie.POINTER_DRAGGED )
                {
                    held_down = true;
                }
                break;
        }
        return true;
    }

}
