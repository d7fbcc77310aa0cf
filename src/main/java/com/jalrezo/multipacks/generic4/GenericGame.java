/*
 * Abstract base scene for the games, declaring the lifecycle, sound, pause, score and HUD hooks
 * that each game must supply. Its static setup picks a base layout width from Constants.Grid_Size
 * and derives a horizontal offset that centres that width on the screen.
 */
package com.jalrezo.multipacks.generic4;

import com.zenvevo.meat.Movie;
import com.zenvevo.meat.Scene;

import constants.Constants;

public abstract class GenericGame extends Scene
{
    public static int LAYOUT_BASE_WIDTH;

    static
    {
        // Grid size 8 gives 128, 12 gives 176 and 18 gives 240; any other grid size falls back to
        // 352.
        switch ( Constants.Grid_Size )
        {
            case 8:
                LAYOUT_BASE_WIDTH = 128;
                break;
            case 12:
                LAYOUT_BASE_WIDTH = 176;
                break;
            case 18:
                LAYOUT_BASE_WIDTH = 240;
                break;
            default:
                LAYOUT_BASE_WIDTH = 352;
        }
    }

    /**
     * This initialiser comes after the static block, so LAYOUT_BASE_WIDTH is already set. For
     * example, a width of 240 with base 176 gives an offset of 32, and a screen narrower than the
     * base gives a negative offset.
     */
    public static final int LAYOUT_H_OFFSET = ( Movie.width - LAYOUT_BASE_WIDTH ) / 2;

    public GenericGame()
    {
    }

    public GenericGame( int x, int y, int width, int height )
    {
        super( x, y, width, height );
    }

    public abstract void resumeGame() throws Exception;

    public abstract void freeMemory();

    public abstract void soundOn();

    public abstract void pause( boolean screen_saver );

    public abstract boolean quitToMainMenu();

    public abstract int getScore();

    public abstract void startGame();

    public abstract void loadSounds();

    public abstract boolean pauseAllowed();

    public abstract void redrawHUD();
}
