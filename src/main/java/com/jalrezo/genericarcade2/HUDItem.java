/*
 * A scene that pairs a label sprite with a numeric readout placed to its right. The constructor
 * builds the digit text from the shared static font and format, so setFont and setFormat must be
 * called before an item is built to affect it. The label is then right-aligned to the digits' left
 * edge, and both are shifted vertically by TEXT_OFFSET. setValue rewrites only the digit text, and
 * setLabel swaps the label and realigns it.
 */
package com.jalrezo.genericarcade2;

import com.zenvevo.meat.Actor;
import com.zenvevo.meat.DrawableGraphicalText;
import com.zenvevo.meat.Movie;
import com.zenvevo.meat.Scene;
import com.zenvevo.meat.Sprite;
import com.zenvevo.meat.gameutil.GraphicalFont;
import com.zenvevo.meat.gameutil.ParagraphFormat;

public class HUDItem extends Scene
{
    public static GraphicalFont font;
    public static int TEXT_OFFSET = 0;
    /**
     * Shared by all items; each item's text keeps the format it was given when built, so
     * reassigning it later does not change items that already exist.
     */
    public static ParagraphFormat format = new ParagraphFormat( -1, 3, 56, Movie.width );

    static
    {
        TEXT_OFFSET = 0;
        // If GraphicalFont construction throws, the trace is printed and font stays null until
        // setFont is called.
        initFont();
    }

    /* called by static initializer  */
    public static void initFont() {
        try
            {
                font = new GraphicalFont("");
            } catch ( Exception ex ) {
                ex.printStackTrace();
            }
    }

    public static void setFont( GraphicalFont f )
    {
        font = f;
    }

    public static void setFormat( ParagraphFormat f )
    {
        format = f;
    }

    private int n_digits;
    private DrawableGraphicalText text_digits;
    private Sprite sprite_digits;
    private Sprite sprite_label;

    public HUDItem( String name, int n_digits )
    {
        // The label is the name plus a colon, drawn in the same font and format as the digits.
        this ( new Actor( new DrawableGraphicalText( font, format, name + ":", null ) ), n_digits, 0 );
    }

    public HUDItem( Actor actor, int n_digits )
    {
        this ( actor, n_digits, 0 );
    }

    public HUDItem( Actor actor, int n_digits, int spacing )
    {
        this.n_digits = n_digits;
        String text;
        // With n_digits of zero or less the readout starts as "0", and setValue then shows the
        // value at its natural width.
        if ( n_digits > 0 )
        {
            text = Movie.intToString( 0, n_digits );
        }
        else
        {
            text = "0";
        }
        text_digits = new DrawableGraphicalText( font, format, text, null );
        sprite_digits = new Sprite( new Actor( text_digits ) );
        addSprite( sprite_digits );
        sprite_label = new Sprite( actor );
        // The label's right edge sits spacing pixels left of the digits, for example digits at
        // left 100 with spacing 4 give a label right edge of 96.
        sprite_label.setRight( sprite_digits.getLeft() - spacing );
        // A text label moves by TEXT_OFFSET along with the digits; any other actor stays put and
        // only the digits shift.
        if ( actor.getFrame( 0 ) instanceof DrawableGraphicalText )
        {
            sprite_label.loc[ 1 ] += TEXT_OFFSET;
            sprite_digits.loc[ 1 ] += TEXT_OFFSET;
        }
        else
        {
            sprite_digits.loc[ 1 ] += TEXT_OFFSET;
        }
        addSprite( sprite_label );
    }

    public void setValue( int value )
    {
        if ( n_digits > 0 )
            text_digits.setText( Movie.intToString( value, n_digits ) );
        else
        {
            text_digits.setText( String.valueOf( value ) );
        }
    }

    public void setLabel( Actor label )
    {
        sprite_label.setActor( label );
        // Realignment here uses no spacing and does not reapply TEXT_OFFSET, whatever the
        // constructor used.
        sprite_label.setRight( sprite_digits.getLeft() );
    }
}
