/*
 * Configures the shared menu framework for the trivia game and supplies its screen-dependent
 * pieces. A grid size is chosen from the screen's width and height. The game area size, menu
 * baseline shift, options position and arrow sizes are all looked up from that grid size. The menu
 * background plays the theme and loads a splash image, scaling it when it is too small on either
 * axis or too large on both; flushMenuBackground releases it again. getGame hands out a TriviaGame
 * for the menu to run.
 */
package com.jalrezo.multipacks.trivia;

import com.zenvevo.meat.Actor;
import com.zenvevo.meat.DrawableImage;
import com.zenvevo.meat.Movie;
import com.zenvevo.meat.Sprite;
import com.jalrezo.multipacks.generic4.GenericGame;
import com.jalrezo.multipacks.generic4.MenuMovie;

import javax.microedition.lcdui.Image;

public class TriviaMovie extends MenuMovie
{
    public static Image graphics_image;
    Actor actor_background;
    Sprite overlay;
    Sprite background;
    Actor actor_hiscore;
    Sprite sprite_hiscore;

    public TriviaMovie()
    {
        super(Movie.getMIDlet(), -1, -1);

        AUDIO_VOLUME = 50;
        ABOUT_SCREEN = true;
        DEFAULT_SOUND_OFF = false;
        VISIBLE_MENU_OPTIONS = 3;
        FORMAT_MENU_ALIGNMENT = 2;
        GRAPHICAL_HIGHSCORES = false;
        MENU_BACKGROUND_COLOUR = new int[] { 0, 0, 0 };
        LABEL_SOFTKEYS = false;
        // Reads GRID_SIZE as it stands once the superclass constructor has returned; a size not
        // listed leaves the baseline shift unchanged.
        switch (GRID_SIZE)
        {
            case 8:
                FORMAT_MENU_BASELINE_SHIFT = 1;
                break;
            case 12:
                FORMAT_MENU_BASELINE_SHIFT = 3;
                break;
            case 18:
                FORMAT_MENU_BASELINE_SHIFT = 5;
                break;
            case 24:
                FORMAT_MENU_BASELINE_SHIFT = 6;
                break;
            case 36:
                FORMAT_MENU_BASELINE_SHIFT = 8;
                break;
        }

        TriviaGame.initConstants();
        DrawableImage.USE_DRAWREGION = true;
        media_interface.setVolume(AUDIO_VOLUME);
    }

    /**
     * Both dimensions must reach a tier. For example, a 240×320 screen passes 176×200 and 240×270
     * but fails 320×416 on width, so the grid size is 18, while 480×800 gives 36.
     */
    public void initGridSize()
    {
        if (width >= 176 && height >= 200)
        {
            if (width >= 240 && height >= 270)
            {
                if (width >= 320 && height >= 416)
                {
                    if (width >= 480 && height >= 600)
                    {
                        GRID_SIZE = 36;
                    }
                    else
                    {
                        GRID_SIZE = 24;
                    }
                }
                else
                {
                    GRID_SIZE = 18;
                }
            }
            else
            {
                GRID_SIZE = 12;
            }
        }
        else
        {
            GRID_SIZE = 8;
        }
    }

    public void setup()
    {
        // Sets where the options sit before the superclass lays out the menu; grid size 36 keeps
        // whatever value options_v already had. For example, height 320 with grid 18 gives 320 −
        // 18 − 4 = 298.
        switch (GRID_SIZE)
        {
            case 8:
                options_v = height - GRID_SIZE;
                break;
            case 12:
                options_v = height - GRID_SIZE;
                break;
            case 18:
                options_v = height - GRID_SIZE - 4;
                break;
            case 24:
                options_v = height - GRID_SIZE + 4;
                break;
        }

        super.setup();
    }

    /**
     * The game index is not used: every call returns a new TriviaGame.
     */
    public GenericGame getGame(int game)
    {
        return new TriviaGame(this);
    }

    public void addMenuBackground()
    {
        playSound(loadSound("theme"), 0);
        System.out.println("Grid Size Is " + GRID_SIZE);

        try
        {
            Image i = Movie.createImage("splash.jpg");
            DrawableImage di = new DrawableImage(i);
            // check that the bitmap is big enough, or else will do black fringes
            int dx = Movie.width - i.getWidth(), dy = Movie.height
                    - i.getHeight();
            System.out.println("dx is " + dx);
            System.out.println("dy is " + dy);
            if (dx > 0 || dy > 0)
            { // one of them is too small, so need to resize
                // Compares shortfalls in pixels, not in ratios. For example, a 240×320 screen with
                // a 200×300 image gives dx 40 and dy 20, so the scale is 240/200 = 1.2 and the
                // result is 241×361 after rounding up.
                if (dx > dy)
                { // x-axis is further short, fit that to screen
                    float p = Movie.width / (float) i.getWidth();
                    scaleImage(di, p);
                }
                else
                { // y-axis is further short, fit that one
                    float p = Movie.height / (float) i.getHeight();
                    scaleImage(di, p);
                }
            }
            else if (dx < 0 && dy < 0)
            { // bitmap is bigger than the screen, shrink it
                if (dx < dy)
                { // x-axis is bigger, fit that to screen
                    float p = Movie.width / (float) i.getWidth();
                    scaleImage(di, p);
                }
                else
                { // y-axis is bigger, fit that one
                    float p = Movie.height / (float) i.getHeight();
                    scaleImage(di, p);
                }
            }
            background = new Sprite(new Actor(di));
            background.setTop(0);
            background.loc[0] = width / 2;
            addSprite(background);
        }
        catch (Exception ex)
        {
            // On any failure the background sprite is not added, and background stays as it was.
            ex.printStackTrace();
        }
    }
    
    /**
     * Resizes by changing the drawable's bounds, centred on its origin: x and y are minus half the
     * new size. Adding one after truncation rounds up, so an exact 240.0 still becomes 241.
     */
    private final void scaleImage(DrawableImage i, float p) {
    	float w = i.getBounds()[2]*p; // bounds are width, height in 2,3
    	float h = i.getBounds()[3]*p;
    	// round up
    	int wi = (int)w + 1;
    	int hi = (int)h + 1;
    	i.setBounds(0-wi/2, 0-hi/2, wi, hi);
    }

    public void flushMenuBackground()
    {
        System.out.println("Flushing Menu Background");
        // Checked because either sprite may not have been created.
        if (background != null)
        {
            background.getActor().clear();
            background.kill();
        }

        if (overlay != null)
        {
            overlay.getActor().clear();
            overlay.kill();
        }
        System.gc();
    }

    public void initArrowActors()
    {
        System.out.println("Init Arrow Actors" + GRID_SIZE);
        // The sheet is static and loaded only once for all instances; a load failure is ignored
        // and leaves it null.
        if (graphics_image == null)
        {
            try
            {
                graphics_image = Movie.createImage("trivia.png");
            }
            catch (Exception e)
            {

            }
        }

        arrow_actors = new Actor[4];
        // Add the arrows for selecting options
        int v = TriviaGame.SRC_HUD_BUTTON_HEIGHT;

        // Arrow size is half the grid plus one (grid 8 gives 5, 12 gives 7, 18 gives 10), with
        // fixed sizes for grids 24 and 36.
        int arrow_width = GRID_SIZE / 2 + 1;
        int arrow_height = GRID_SIZE / 2 + 1;
        if (GRID_SIZE == 24)
        {
            arrow_width = 14;
            arrow_height = 14;
        }
        else if (GRID_SIZE == 36)
        {
            arrow_width = 20;
            arrow_height = 20;
        }
        // The four arrows are stacked down one column of the sheet, four button widths across and
        // starting one button height down; each following frame starts one arrow height lower.
        arrow_actors[0] = new Actor(graphics_image,
                TriviaGame.SRC_HUD_BUTTON_WIDTH * 4, v, arrow_width,
                arrow_height, 1);
        v += arrow_height;
        arrow_actors[1] = new Actor(graphics_image,
                TriviaGame.SRC_HUD_BUTTON_WIDTH * 4, v, arrow_width,
                arrow_height, 1);
        v += arrow_height;
        arrow_actors[2] = new Actor(graphics_image,
                TriviaGame.SRC_HUD_BUTTON_WIDTH * 4, v, arrow_width,
                arrow_height, 1);
        v += arrow_height;
        arrow_actors[3] = new Actor(graphics_image,
                TriviaGame.SRC_HUD_BUTTON_WIDTH * 4, v, arrow_width,
                arrow_height, 1);
        actor_menu_icon = new Actor();
    }

    public String getGameName(int game)
    {
        return "Trivia";
    }

    public boolean hasContinue(int game)
    {
        return true;
    }

    public void soundOn()
    {
        new Exception().printStackTrace();
        playSound(loadSound("theme"), 0);
    }

    protected void initGameWidth()
    {
        // Game area width for each grid size; for example, grid 18 gives 240, which pairs with a
        // 320 height in initGameHeight. A size not listed leaves game_width unchanged.
        switch (GRID_SIZE)
        {
            case 8:
                game_width = 128;
                break;
            case 12:
                game_width = 176;
                break;

            case 18:
                game_width = 240;
                break;
            case 24:
                game_width = 352;
                break;
            case 36:
                game_width = 480;
                break;
            case 48:
                game_width = 704;
                break;
        }
    }

    protected void initGameHeight()
    {
        // Game area height for each grid size; Border reads MenuMovie.game_height to spread its
        // colour fade over half of this value.
        switch (GRID_SIZE)
        {
            case 8:
                game_height = 160;
                break;
            case 12:
                game_height = 220;
                break;
            case 18:
                game_height = 320;
                break;
            case 24:
                game_height = 480;
                break;
            case 36:
                game_height = 854;
                break;
            case 48:
                game_height = 832;
                break;
        }
        game_height -= 0;
    }
}
