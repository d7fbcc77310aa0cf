package com.zenvevo.meat;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 *	Tile objects provide a simple mechanism for tiling a given <a href='Drawable.html'>drawable</a> repeatedly, both horizontally and vertically.
 *	For pre-optimization, see the optimise method.
 */
public class Tile extends Sprite{



    static final int COLS = 0;
    static final int ROWS = 1;

    /**
     * Cache of optimised images for each source Actor. Each Vector holds pairs in order: an int[]
     * size in cells {cols, rows}, then the Actor drawn at that size. Every reader must take two
     * elements per entry.
     */
    private static Hashtable optimisedActors;
    private static int[] real_bounds = new int[4];
    /**
     * Shared by every Tile and only meaningful during one drawToScreen call.
     */
    private static int[] bounds = new int[2];

    /**
     * Copied once when the class initialises, so later changes to Movie.opt_image_size are not
     * seen here.
     */
    static	int opt_image_size = Movie.opt_image_size;

    /**
    *	The maximum length, in cells, of a tile's height (only of importance when optimising a Tile for devices with restricted image sizes)
    */
    public	static int max_height = 4;
    /**
    *	The maximum length, in cells, of a tile's width (only of importance when optimising a Tile for devices with restricted image sizes)
    */
    public	static int max_width = 4;
    /**
    *	The maximum length, in cells, of a tile's smallest side (only of importance when optimising a Tile for devices with restricted image sizes)
    */
    public	static int max_other = 4;

    private	short[] dimensions = new short[2];

    static { init(); }

    /**
     * Drops every cached image; tiles already optimised keep the Actor they were given.
     */
    public static void flush(){ init(); }

    public static void init(){
        optimisedActors = new Hashtable();
    }

    /**
     * True when dividend is a whole multiple of divisor, found by repeated adding. For example,
     * (8,4) reaches 8 and returns true, while (6,4) overshoots to 8 and returns false. A dividend
     * of 0 or less always returns true. The divisor must be positive, or the loop never ends for a
     * positive dividend.
     */
    static final boolean noRemainder(int dividend, int divisor){
        int r = 0;
        while (r < dividend)
            r += divisor;
        return	(r<=dividend);
    }

    /**
    *	Creates a new tile.
    *	@param x The x-position in the world where the tile is to be placed
    *	@param y The y-position in the world where the tile is to be placed
    *	@param actor The actor that the tile is drawing
    *	@param cols The size of the tile in cells along the x axis (at least 1)
    *	@param rows The size of the tile in cells along the y axis (at least 1)
    */
    public Tile(int x, int y, Actor actor, short cols, short rows){

        super(x,y,actor);

        // Counts below 1 are raised to 1, so a tile always covers at least one cell.
        dimensions[COLS] = cols>=1 ? cols:1;
        dimensions[ROWS] = rows>=1 ? rows:1;
        setActor(actor);

        old_loc[0] = loc[0];
        old_loc[1] = loc[1];

    }

    /**
    *	Creates a new empty tile
    */
    public Tile(){ scratch_bounds = null; }

    /**	Does nothing for tiles.
    */
    public void makeSolid(boolean north, boolean south, boolean east, boolean west){ }

    /**
    *	Draws the tile's drawable repeatedly across the tile's bounds, clipped to those bounds and skipping cells beyond the screen.
    */
    @Override
    public boolean drawToScreen(int x, int y, Graphics g){
        Drawable	actor = getActor().getDrawable();
        int col, row = 0;

        getBounds();
        bounds[0] = scratch_bounds[0] - loc[0];
        bounds[1] = scratch_bounds[1] - loc[1];
        real_bounds = actor.getRealBounds();
        int x_res = bounds[0] - real_bounds[0];
        int y_res = bounds[1] - real_bounds[1];
        int v_end = bounds[1] + scratch_bounds[3];
        int h_end = bounds[0] + scratch_bounds[2];
        int screen_left, screen_right, screen_top, screen_bottom;

        screen_left = 0 - real_bounds[0] - x;
        screen_top = 0 - real_bounds[1] - y;

        screen_right = Movie.width + screen_left;
        screen_bottom = Movie.height + screen_top;

        // the first row skips whole cells left of the screen; later rows restart at x_res
        if (x_res < screen_left)
            col = (screen_left-x_res)/real_bounds[2]*real_bounds[2] + x_res;
        else
            col = x_res;
        // Skips whole rows above the screen, rounding down to a multiple of the cell height so the
        // grid stays aligned. For example, y_res -40, screen_top 25 and height 16 give 65/16 = 4
        // rows skipped, so y_res becomes 24.
        if (y_res < screen_top)
            y_res += (screen_top-y_res)/real_bounds[3]*real_bounds[3];

        // Keeps partial edge cells inside the tile. The clip is put back from Movie.current_clip,
        // so that array must hold the clip in force before this call.
        g.clipRect(bounds[0]+x, bounds[1]+y, scratch_bounds[2], scratch_bounds[3]);

        for (row=y_res; row+real_bounds[1]<v_end && row<screen_bottom;  row += real_bounds[3]){
            for (; col+real_bounds[0]<h_end && col<screen_right; col += real_bounds[2])
                actor.draw(g, col + x, row + y);
            // Every later row starts again at x_res, not at the skipped start.
            col = x_res;
        }
        g.setClip(Movie.current_clip[0], Movie.current_clip[1], Movie.current_clip[2], Movie.current_clip[3]);
        return true;
    }

    /**
    *	The bounds of the tile, in the form: {x, y, width, height}
    */
    @Override
    public int[] getBounds(){
        // The size is computed only after scratch_bounds was nulled, while the position is
        // refreshed on every call. The box is centred on loc: a 16-pixel cell with 5 columns is 80
        // wide and starts at loc[0]-40. The returned array is the tile's own and is overwritten on
        // the next call.
        if (scratch_bounds==null){
            scratch_bounds = new int[4];

            scratch_bounds[2] = getActor().getBounds()[2]*dimensions[COLS];
            scratch_bounds[3] = getActor().getBounds()[3]*dimensions[ROWS];
            scratch_bounds[0] = 0-scratch_bounds[2]/2+loc[0];
            scratch_bounds[1] = 0-scratch_bounds[3]/2+loc[1];
        }else{
            scratch_bounds[0] = 0-scratch_bounds[2]/2+loc[0];
            scratch_bounds[1] = 0-scratch_bounds[3]/2+loc[1];
        }
        return	scratch_bounds;
    }

    /**
    *	The collision bounds of the tile, in the form: {x, y, width, height}
    */
    @Override
    public int[] getCollisionBounds(){
        // Copies so callers changing the collision box leave the cached bounds intact.
        System.arraycopy(getBounds(), 0, scratch_collision_bounds, 0, 4);
        return	scratch_collision_bounds;
    }

    /**
    *	The number of columns that the tile is set to tile horizontally
    */
    public short getCols(){ return	dimensions[COLS]; }

    /**
    *	The number of rows that the tile is set to tile vertically
    */
    public short getRows(){ return	dimensions[ROWS]; }

    /**
    *	Caches the Tile as a set of pre-drawn images, one per frame, choosing the cached size in cells automatically.
    *	@param bg_color The background color to use for the actor
    */
    @Override
    public void optimise(int[] bg_color){ optimise(bg_color, 0, 0); }

    /**
    *	Caches the Tile as a set of pre-drawn images, one per frame. Cached images are shared between tiles that use the same actor.
    *	@param bg_color The background color to use for the actor
    *	@param width The width, in cells, of the cached image (0 together with a height of 0 picks the size automatically)
    *	@param height The height, in cells, of the cached image (0 together with a width of 0 picks the size automatically)
    */
    public void optimise(int[] bg_color, int width, int height){
        Actor	trial_image_tile=null,
        image_tile;
        int[]	c;
        DrawableImage	drawable;
        Graphics	g;

        if (bg_color==null)
            bg_color = Movie.fg_color==null ? Movie.BLACK:Movie.fg_color;

        Actor	actor = getActor();
        int	a_w = actor.getBounds()[2],
        a_h = actor.getBounds()[3];

        // Automatic size: start from max_width and max_height (at least 1 cell) and step each down
        // until it divides the tile's columns or rows. Since 1 always divides, the loops end. For
        // example, 12 columns and 9 rows with limits of 4 give a 4 by 3 cell image, leaving a tile
        // of 3 by 3 images.
        if (height==0 && width==0){
            int	limit_len = Math.max(Tile.max_width*a_w, a_w),
            limit_h = Math.max(Tile.max_height*a_h, a_h)/a_h,
            limit_other = limit_len/a_w;
            boolean	prefer_width = false;

            while (!noRemainder(dimensions[COLS], limit_other))
                limit_other--;
            while (!noRemainder(dimensions[ROWS], limit_h))
                limit_h--;

            // When both sides exceed max_other, only one is cut to at most max_other, still as a
            // divisor. Columns are cut when rows allow more cells, and rows when columns do. On a
            // tie, columns are cut if there are more rows than columns.
            if (limit_h > Tile.max_other && limit_other > Tile.max_other){
                if (limit_h > limit_other)
                    prefer_width = true;
                else if (limit_other > limit_h)
                    prefer_width = false;
                else
                    prefer_width = dimensions[ROWS]>dimensions[COLS] ? true:false;
                if (prefer_width){
                    while (!noRemainder(dimensions[COLS], limit_other) || limit_other>Tile.max_other)
                        limit_other--;
                }else
                    while (!noRemainder(dimensions[ROWS], limit_h) || limit_h>Tile.max_other)
                        limit_h--;
            }
            height = limit_h;
            width = limit_other;
        }

        Actor	new_tile = null;

        if (optimisedActors.containsKey(getActor())){
            Enumeration cached_tiles = ((Vector)optimisedActors.get(getActor())).elements();

            while (cached_tiles.hasMoreElements()){
                c = (int[])cached_tiles.nextElement();
                if (c[COLS]==width && c[ROWS]==height){
                    setActor((Actor)cached_tiles.nextElement());
                    setCols((short)(dimensions[COLS]/width));
                    setRows((short)(dimensions[ROWS]/height));
                    return;
                }
                // Skips the Actor paired with a size that didn't match.
                cached_tiles.nextElement();
            }

            cached_tiles = ((Vector)optimisedActors.get(getActor())).elements();
            while (cached_tiles.hasMoreElements()){
                c = (int[])cached_tiles.nextElement();
                // Otherwise a larger cached image is shown through a smaller source window. Only
                // its frame 0 is used, and the last larger entry found wins.
                if (c[COLS]>=width && c[ROWS]>=height){
                    Image	image = ((DrawableImage)((Actor)cached_tiles.nextElement()).getFrame(0)).getImage();
                    drawable = new DrawableImage(0,0, image, new int[]{0, 0, width*a_w, height*a_h}, new int[]{0, 0, c[COLS]*a_w, c[ROWS]*a_h});
                    new_tile = new Actor(drawable);
                }else
                    cached_tiles.nextElement();
            }
        }

        if (new_tile==null){
            trial_image_tile = new Actor(false);
            int max_trial_frames = getActor().count();
            int	col,
            row;
            Image	trial_image = null;

            // One cached image is made per frame of the source actor, so the result has the same
            // frame count.
            for (int f=0; f<max_trial_frames; f++){
                actor.setFrame(f);

                trial_image = Movie.createImage(width*a_w, height*a_h, Tile.opt_image_size);

                // Offsets by the actor's bounds origin so the first cell's top-left lands at the
                // image's 0,0.
                int opt_x =  0 - getActor().getBounds()[0],
                opt_y = 0 - getActor().getBounds()[1];

                g = trial_image.getGraphics();
                g.setColor(bg_color[0], bg_color[1], bg_color[2]);
                g.fillRect(0,0,trial_image.getWidth(), trial_image.getHeight());

                // Drawing code restores its clip from Movie.current_clip, so it is widened for the
                // off-screen image and put back right after.
                int[]	current_clip = Movie.current_clip;
                Movie.current_clip = new int[]{0,0,0x7FFF,0x7FFF};

                // Runs height+1 rows and width+1 columns; drawing past the image size is cut off
                // at the image edge.
                for (row=0;row<=height;row++){
                    for (col=0;col<=width;col++){
                        actor.draw(g, opt_x,opt_y);
                        opt_x += a_w;
                    }
                    opt_x = 0 - getActor().getBounds()[0];
                    opt_y += a_h;
                }

                Movie.current_clip = current_clip;
                // the same rectangle serves as both source and destination
                c = new int[]{0,0,width*a_w,height*a_h};
                drawable = new DrawableImage(0,0, trial_image, c, c);
                trial_image_tile.addDrawable(drawable);
            }
            // Smaller cached sizes of the same actor are pointed at a region of trial_image, which
            // after the loop holds the last frame.
            if (optimisedActors.containsKey(getActor())){
                Enumeration	cached_tiles = ((Vector)optimisedActors.get(getActor())).elements();
                while (cached_tiles.hasMoreElements()){
                    c = (int[])cached_tiles.nextElement();
                    if (c[COLS]<=width && c[ROWS]<=height){
                        image_tile = (Actor)cached_tiles.nextElement();
                        drawable = new DrawableImage(0,0, trial_image, new int[]{0,0,getActor().getBounds()[2]*c[COLS], getActor().getBounds()[3]*c[ROWS]}, new int[]{0,0,width*a_w,height*a_h});
                        image_tile.clear();
                        image_tile.addDrawable(drawable);
                    }else
                        cached_tiles.nextElement();
                }
            }
            new_tile = trial_image_tile;
        }

        if (optimisedActors.containsKey(getActor())){
            ((Vector)optimisedActors.get(getActor())).addElement(Movie.createPoint(width, height));
            ((Vector)optimisedActors.get(getActor())).addElement(new_tile);
        }
        else{
            Vector	v = new Vector();
            v.addElement(Movie.createPoint(width, height));
            v.addElement(new_tile);
            optimisedActors.put(getActor(), v);
        }
        setActor(new_tile);
        // From here the tile counts cached images, not source cells. The division truncates when
        // width or height doesn't divide the counts.
        setCols((short)(dimensions[COLS]/width));
        setRows((short)(dimensions[ROWS]/height));
    }

    /**
    *	Sets the Actor for the Tile to actor
    */
    @Override
    public void setActor(Actor actor){
        super.setActor(actor);
        // Nulling forces getBounds to recompute the size from the new actor, not just move the old
        // box.
        scratch_bounds = null;
        scratch_bounds = getBounds();
    }

    /**
    *	Sets the number of columns to tile horizontally to cols
    */
    public void setCols(short cols){
        dimensions[COLS] = cols>=1 ? cols:1;
        scratch_bounds = null;
        getBounds();
    }

    /**
    *	Sets the number of rows to tile vertically to rows
    */
    public void setRows(short rows){
        dimensions[ROWS] = rows>=1 ? rows:1;
        scratch_bounds = null;
        getBounds();
    }
}
