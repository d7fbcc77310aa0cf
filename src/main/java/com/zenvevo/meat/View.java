package com.zenvevo.meat;

import javax.microedition.lcdui.Graphics;

/**
 *	The View class provides the means for acquiring a subset of a <a href='World.html'>world</a> for viewing.
 */
public class View extends Sprite{

    /**
     *		Modes for <a href='#hConstrainMode'>hConstrainMode</a> and <a href='#vConstrainMode'>vConstrainMode</a>, used by <a href='#wrap'>wrap</a>:
     *		<ul><li><a href='#STOP'>STOP</a> - The view stops when it reaches the edge of the world.</li><li><a href='#WRAP'>WRAP</a> and <a href='#FLOAT'>FLOAT</a> - The view is left where it is.</li></ul>
     */
    public static final int STOP = 0;
    /**
     * WRAP has no case in wrap, so like FLOAT it leaves the view untouched.
     */
    public static final int WRAP = 1;
    public static final int FLOAT = 2;
    /**
     * Edge order of the insets array: top, left, bottom, right.
     */
    private static final int TOP = 0;
    private static final int LEFT = 1;
    private static final int BOTTOM = 2;
    private static final int RIGHT = BOTTOM+1;
    static final boolean UPDATED = true;
    static final int UNCHECKED = 0;
    static final int CHECKED = 1;
    static final int INVISIBLE = 2;
    static final int VISIBLE = 1;
    static final int OLDVISIBLE = 5;

    /**
     *	<p>The background color filled behind the view before drawing, or null for none.
     *	<p>You can change it on a per-view basis.
     */
    public	int[] bg_color = null;

    /**
     * visibleRoot heads the draw list, linked by next and last, lowest channel first.
     * updateableRoot heads the list of every sprite near the view, linked forward through
     * scrollables[1] and back through scrollables[2].
     */
    Sprite	visibleRoot, updateableRoot, updateableTop;

    private Sprite	visibleTop, target;
    private World	world;
    private int	hTarget, vTarget;
    private boolean	pan_h, pan_v;
    /**
     * Pass stamp, advanced once per checkCollisions. A sprite whose parameters[1] equals it is
     * already listed this pass. As a byte it wraps from 127 to -128.
     */
    private byte drawn = 100;
    private int[]	view,
            viewOrigin = new int[]{0,0},
                    scratchRect = new int[4],
                    scratchPoint = new int[]{0,0},
                    constrainInsets = new int[4];
    private int	constrainVelocity = 0,
            hPanVelocity = 0,
            vPanVelocity = 0;

    /**
     *	Sets how <a href='#wrap'>wrap</a> handles the horizontal boundaries of the view.
     */
    public int hConstrainMode = FLOAT;
    /**
     *	Sets how <a href='#wrap'>wrap</a> handles the vertical boundaries of the view.
     */
    public int vConstrainMode = FLOAT;

    private int[]	centre = new int[]{0,0},
            scratchView = new int[4];

    /**
     *	Creates an empty view (remember to <a href='#initialise'>initialise</a> it and connect it to a <a href='World.html'>World</a> afterwards).
     */
    public View(){}

    /**
     *	Creates a view and connects it to a world
     */
    public View(World w, int[] view_bounds){ initialise(w, view_bounds); getActor().setBounds(view_bounds); }

    private void addUpdateable(Sprite s){
        if (s.parameters[1]!=drawn){
            s.parameters[1] = drawn;
            s.scrollables[VISIBLE] = null;
            s.scrollables[2] = null;
            s.scrollables[RIGHT+3] = null;
            s.scrollables[RIGHT+2] = null;
            if (updateableRoot==null)
                updateableRoot=updateableTop=s;
            else{
                s.scrollables[2] = updateableTop;
                s.scrollables[6] = updateableTop;
                updateableTop.scrollables[VISIBLE] = s;
                updateableTop.scrollables[5] = s;
                updateableTop = s;
            }
        }
    }

    private final boolean drawView(Graphics g, int x, int y){
        Sprite	s = visibleRoot;

        int	offset_x = loc[0]+x,
        offset_y = loc[1]+y;

        while (s!=null){
            // Each sprite gets the view rectangle and the offset loc+x so world positions map to
            // the screen.
            s.draw(offset_x, offset_y, view, g);
            s = s.next;
        }
        return true;
    }

    /**
     * Each pass moves one velocity step toward the target without overshooting: at 100 with target
     * 90 and velocity 4, the view goes 96, 92, 90. The velocity isn't cleared on arrival, so the
     * view is held at the target until a STOP edge in wrap, constrain(null) or stopConstraints
     * zeroes it.
     */
    private final void pan(){
        if (hPanVelocity!=0 || vPanVelocity!=0){
            if (hPanVelocity != 0){
                int	v = hTarget, u = view[0], q = hPanVelocity;
                if (v<u)
                    view[0] = view[0] -q > v    ?	view[0] -q:v;
                else
                    view[0] = view[0] + q < v   ?	view[0] + q:v;
            }
            if (vPanVelocity != 0){
                int	v = vTarget, u = view[1], q = vPanVelocity;
                if (v<u)
                    view[1] = view[1] -q > v    ?	view[1] -q:v;
                else
                    view[1] = view[1] + q < v   ?	view[1] + q:v;
            }
        }
    }

    /**
     *	<p>Delegates the collision check to the World connected with <a href='#initialise'>initialise</a>, then pans the view (if a pan velocity is set with <a href='#hPan'>hPan</a> or <a href='#vPan'>vPan</a>),
     *	follows the constrained target, applies <a href='#wrap'>wrap</a> and rebuilds the lists of visible and updateable sprites.</p>
     */
    @Override
    public boolean checkCollisions(byte timestamp){
        if (!super.checkCollisions(timestamp))
            return false;

        {
            // World collisions run before the view moves.
            world.checkCollisions(timestamp);
            // The order matters: new stamp and empty lists, then pan, then target follow, then
            // wrap last so world limits beat the target. look runs on the final view so the lists
            // match what will be drawn.
            drawn  ++;
            visibleRoot = null;
            updateableRoot = null;

            pan();
            setEdgesToTarget();
            wrap();
            look();
        }
        return true;
    }

    /**
     *	Links up a sprite to a view, so that the view will continuously follow the target sprite.
     *	You can stop a view from following a target sprite by passing null to the method.
     *	@param target The sprite to follow
     *	@param insets The distances from the edges of the view that the target is kept within; the view moves once the target comes closer than that to an edge.
     *	<p>The order of the edges in the insets is: top, left, bottom, right.
     *	@param velocity The constrain velocity to store.
     */
    public void constrain(Sprite target, int[] insets, int velocity){
        if (target==null){
            this.target = null;
            // Dropping the target also stops any pan.
            hPanVelocity = vPanVelocity = 0;
        }else{
            constrainVelocity = velocity;
            // The insets array is kept by reference, so later changes to it take effect.
            constrainInsets = insets;
            this.target = target;
            world.makePermanent(target);
        }
    }

    /**
     *	Draws the visible sprites of the world, clipped to the view rectangle at the view's location, over the background color if one is set.
     */
    @Override
    public boolean draw(int x, int y, Graphics g){

        if ((flags&ALIVE)==0)
            return false;

        if (g!=null)
                {
            int clip_x = Movie.current_clip[0], clip_y = Movie.current_clip[1], clip_h = Movie.current_clip[3], clip_w = Movie.current_clip[2];
            // The view rectangle is intersected with the current clip and published in
            // Movie.current_clip, since sprite drawing such as Tile restores its clip from there.
            // Both are restored afterwards.
            g.clipRect(loc[0]+x,loc[1]+y,view[2],view[3]);

            Movie.current_clip[0] = g.getClipX();
            Movie.current_clip[1] = g.getClipY();
            Movie.current_clip[2] = g.getClipWidth();
            Movie.current_clip[3] = g.getClipHeight();

            if (bg_color!=null){
                g.setColor(bg_color[0], bg_color[1], bg_color[2]);
                g.fillRect(loc[0]+x,loc[1]+y,view[2],view[3]);
            }

            drawView(g, x, y);

            g.setClip(clip_x, clip_y, clip_w, clip_h);
            Movie.current_clip[0] = clip_x;
            Movie.current_clip[1] = clip_y;
            Movie.current_clip[2] = clip_w;
            Movie.current_clip[3] = clip_h;
        }
        return true;
    }

    /**
     *		<p>Dereferences the View's sprite lists and its constrain target.
     *	The View stays connected to its World.</p>
     */
    public void flush(){
        // The world link stays, and the lists are rebuilt on the next checkCollisions.
        visibleRoot=null;
        updateableRoot=null;
        updateableTop=null;
        visibleTop=null;
        target = null;
    }

    /**
     *	Returns a reference to the Sprite that's currently at the end of the visible list - the last sprite to be drawn by the view
     */
    public Sprite	getForegroundSprite(){
        Sprite last = visibleRoot;
        // Walks the whole list, so cost grows with the number of visible sprites.
        while (last!=null && last.next!=null)
            last = last.next;
        return last;
    }

    /**
     *	Returns a reference to the first sprite in the View that's updateable - the generic way to start iterating through the View's Sprite list.
     */
    public Sprite getUpdateableRoot(){ return updateableRoot; }

    /**
     *	Returns a reference to the View's current window rectangle in the world, in the form {x, y, width, height}
     *	@return	A reference to the View's <b>view</b> variable.
     */
    public int[] getView(){ return	view; }

    /**
     *	Returns a reference to the first sprite in the View that's intersecting with the view boundaries - the generic way to start iterating through the Views's Sprite list.
     */
    public Sprite getVisibleRoot(){ return visibleRoot; }

    /**
     *	Get a reference to the World that the view is connected to.
     */
    public World getWorld(){ return	world; }

    /**
     *	Scrolls the view horizontally towards a target position, at the desired velocity.
     *	@param x The x-position to pan to (that is, the view will scroll horizontally until it is positioned at <b>x</b>)
     *	@param velocity The rate to pan at (the total panning time depending on how far the view currently is from its intended <b>x</b> target).
     */
    public final void hPan(int x, int velocity){
        hTarget = x;
        // Only the size is kept; the direction comes from which side of the current position the
        // target lies.
        hPanVelocity = Math.abs(velocity);
    }

    /**
     *	<p>Initialises a disconnected view with a world.
     *	@param w The <a href='World.html'>World</a> that the view will show
     *	@param view_bounds An integer rectangle describing the size and location of the <a href='#view'>view</a>
     */
    void initialise(World w, int[] view_bounds){
        world = w;
        // The array is kept, not copied, and getView returns the same array.
        view = view_bounds;
        world.setView(this);
        setActor(new Actor(false));
        // A world narrower or shorter than the view can't be scrolled on that axis, so wrap
        // centres the view there instead of clamping.
        if (w.getLimits()[2] < view_bounds[2])
            pan_h = false;
        else
            pan_h = true;
        if (w.getLimits()[3] < view_bounds[3])
            pan_v = false;
        else
            pan_v = true;
    }

    /**
     *	Kills the View and detaches it from its World.
     */
    @Override
    public void kill(){
        super.kill();
        // Detaches so the world no longer refers to this view.
        world.setView(null);
    }

    final void look(){
        Sprite near,tail = null,top = null;
        int	max_channel=world.max_channel,next_max_channel = 0;

        // Candidates come from the world's nearby list, and each is listed once per pass because
        // of the parameters[1] stamp.
        near = world.getItemsNear(view);

        while (near!=null){
            boolean visible = Movie.rectIntersects(near.getBounds(), view);

            if (near.parameters[1]!=drawn){
                near.parameters[1] = drawn;
                near.scrollables[VISIBLE] = null;
                near.scrollables[2] = null;
                near.scrollables[RIGHT+3] = null;
                near.scrollables[RIGHT+2] = null;

                if (updateableRoot==null)
                    updateableRoot=updateableTop=near;
                else{
                    near.scrollables[2] = updateableTop;
                    updateableTop.scrollables[VISIBLE] = near;
                    updateableTop = near;
                }

                // Visible sprites also go into a temporary chain, linked forward from tail through
                // scrollables[5] and back through scrollables[6].
                if (visible){
                    if (tail==null)	tail = top = near;
                    else{
                        near.scrollables[RIGHT+3] = top;
                        top.scrollables[RIGHT+2] = near;
                        top = near;
                    }
                }
            }
            near = Sprite.getNextItemNear(near);
        }

        top = null;

        // build the draw list channel by channel, from the highest channel down
        while (tail!=null){
            // Each round takes every sprite in the chain whose channel equals max_channel, unlinks
            // it and puts it at the front of the draw list. As a result, lower channels come first
            // and draw beneath higher ones, and within a channel the order is the reverse of the
            // nearby order. Channels are taken as 0 or more, since next_max_channel restarts at 0.
            // Channels above world.max_channel are reached only in later rounds and so draw
            // beneath it.
            Sprite s = tail;
            while (s!=null){
                int	this_channel = s.channel;
                if (this_channel==max_channel){
                    // Clears draw links left from an earlier pass, once per sprite per pass.
                    if (s.parameters[0]!=drawn){
                        s.parameters[0] = drawn;
                        s.next = null;
                        s.last = null;
                    }
                    if (top!=null){
                        top.last = s;
                        s.next = top;
                    }
                    // Unlinks s from the chain; its own links stay so the scan can continue from
                    // it.
                    if (s.scrollables[RIGHT+2]!=null)
                        s.scrollables[RIGHT+2].scrollables[RIGHT+3] = s.scrollables[RIGHT+3];

                    if (s.scrollables[RIGHT+3]!=null){
                        s.scrollables[RIGHT+3].scrollables[RIGHT+2] = s.scrollables[RIGHT+2];
                        top = s;
                    }else{
                        // s was the head, so the chain now starts at its successor.
                        tail = s.scrollables[RIGHT+2];
                        top = s;
                    }
                }else if (this_channel > next_max_channel)
                    next_max_channel = this_channel;
                s = s.scrollables[RIGHT+2];
            }
            max_channel = next_max_channel;
            next_max_channel = 0;
        }
        visibleRoot = top;
    }

    /**	Move the view to a new position, relative to where it's currently located.
    *	@param	x The pixels to move in an x direction (a value of -10 will move the view 10 pixels to the left).
    *	@param	y The pixels to move in a y direction (a value of -10 will move the view 10 pixels up the vertical axis).
    */
    public void moveView(int x, int y){ setView(view[0]+x, view[1]+y); }

    @Override
    protected boolean pointerEvent(int type, int x, int y){
        // Starts at the topmost drawn sprite and walks back, so the sprite on top gets the event
        // first and the first one to accept it ends the search.
        Sprite c = this.getForegroundSprite();

        int[] world = screenToWorld(x, y);

        while(c!=null){
            if (c.pointerEvent(type, world[0], world[1]))
                return	true;
            c = c.last;
        }
        return	super.pointerEvent(type, x, y);
    }

    /**
     *	Returns the screen position of the given World coordinates, for the currently active <a href='#getView'>view rectangle</a>.
     *	<p>For example, if a world that's currently on the screen has a sprite positioned at (100, 100), then this method, with input coordinates (100,100),
     *	would return where the object will be on the current screen. It does not perform calculations based on parallax or any
     *	other calculation, it works purely on a pixel-to-pixel approach.
     *	<p>Use <a href='#screenToWorld'>screenToWorld</a> for the opposite conversion.
     *	@param x The x-position in the target world to calculate the screen position for
     *	@param y The y-position in the target world to calculate the screen position for
     *	@see #screenToWorld
     */
    public int[] worldToScreen(int x, int y){
        // For example, a view at (100,50) drawn at loc (10,20) maps world point (130,70) to screen
        // (40,40); screenToWorld undoes it.
        return Movie.createPoint(loc[0]+x-view[0], loc[1]+y-view[1]);
    }
    /**
     *	Returns the World coordinates of the given screen position, for the currently active <a href='#getView'>view rectangle</a>.
     *	@param x The x-position on the screen
     *	@param y The y-position on the screen
     *	@see #worldToScreen
     */
    public int[] screenToWorld(int x, int y){
        return Movie.createPoint(x-loc[0]+view[0], y-loc[1]+view[1]);
    }

    /**
     *	Sets the insets that will be observed when the view follows a target Sprite (setup by the <a href='#constrain'>constrain</a> method).
     *	@param insets An Integer array with the format {top, left, bottom, right}, representing the distances from the edges of the view that the target Sprite is kept within.
     */
    public void setConstrainInsets(int[] insets){ constrainInsets = insets; }

    /**
     *	Sets the constrain velocity of the view (see <a href='#constrain'>constrain</a>)
     */
    public void setConstrainVelocity(int velocity){ constrainVelocity = velocity; }

    /**
     *	Moves the view so that the target's x/y position lies within the insets set with <a href='#setConstrainInsets'>setConstrainInsets</a>.
     */
    public final void setEdgesToTarget(){
        if (target != null)
                {
            if (target != null){
                Sprite	target = this.target;
                // Only the target's loc is tested, not its bounds. With view[0] at 100 and a left
                // inset of 20, a target at x 110 moves the view to 90 at once.
                int	target_len = target.loc[0];
                int i_view = view[0]+constrainInsets[LEFT];

                if (target_len<i_view)
                    view[0] -= (view[0]+constrainInsets[LEFT] - target_len);
                else if (target_len>view[0]+view[2]-constrainInsets[RIGHT])
                    view[0] += target_len -(view[0]+view[2]-constrainInsets[RIGHT]);

                target_len = target.loc[1];
                i_view = view[1]+constrainInsets[TOP];

                if (target_len<i_view)
                    view[1] -= (view[1]+constrainInsets[TOP] - target_len);

                else if (target_len>view[1]+view[3]-constrainInsets[BOTTOM])
                    view[1] += target_len -(view[1]+view[3]-constrainInsets[BOTTOM]);
            }
        }
    }

    /**
     *	Sets the point at which the upper-left corner of the View's window rectangle should be located and updated.
     */
    public void setView(int x, int y){ setView(x, y, view[2], view[3]); }

    /**
     *	Sets the point at which the upper-left corner of the View's window rectangle should be located and updated, as well as the size of the view.
     */
    public void setView(int x, int y, int width, int height){
        view[0] = x;
        view[1] = y;
        view[2] = width;
        view[3] = height;
        viewOrigin[1] = y;
        viewOrigin[0] = x;
        centre[0] = view[0] + (view[2]/2);
        centre[1] = view[1] + (view[3]/2);
    }

    /**
     *	Removes the currently linked sprite from the view
     */
    public void stopConstraints(){ target = null; hPanVelocity = vPanVelocity = 0; constrainVelocity = 0; }

    @Override
    public boolean update(byte timestamp){
        // If the sprite itself doesn't update, the world isn't updated either.
        if (!super.update(timestamp))
            return false;

        world.update(timestamp);
        return true;
    }

    /**
     *	Scrolls the view vertically towards a target position, at the desired velocity.
     *	@param y The y-position to pan to (that is, the view will scroll vertically until it is positioned at <b>y</b>).
     *	@param velocity The rate to pan at (the total panning time depending on how far the view currently is from its intended <b>y</b> target).
     */
    public final void vPan(int y, int velocity){
        vTarget = y;
        vPanVelocity = Math.abs(velocity);
    }

    /**
     *	In <a href='#STOP'>STOP</a> mode, keeps the view inside the world's limits, or centres it when the world is smaller than the view.
     */
    public final void wrap(){
        int	overlap = 0;

        int[]	w_limits = world.getLimits();

        switch (hConstrainMode){
        case STOP:
            // Without horizontal panning the view is centred: a world 100 wide in a view 160 wide
            // puts view[0] at -30.
            if (pan_h){
                // Clamp example: with limits {0,..,500,..} and a view 160 wide at x 380, the view
                // exceeds 340 by 40, so it moves to 340. Hitting an edge also stops any horizontal
                // pan.
                if (view[0] < w_limits[0]){
                    overlap = Math.abs(w_limits[0] - view[0]);
                    view[0]+=overlap;
                    hPanVelocity = 0;
                }
                else if (view[0] > w_limits[2]-view[2]){
                    overlap = Math.abs(view[0]+view[2] - w_limits[2]);
                    view[0] -= overlap;
                    hPanVelocity = 0;
                }
            }else
                view[0] = (w_limits[2]-view[2])/2;
        // STOP falls through to this break.
        case FLOAT:
            break;
        }

        switch (vConstrainMode){
        case STOP:
            if (pan_v){
                if (view[1] < w_limits[1]){
                    overlap = Math.abs(w_limits[1] - view[1]);
                    view[1]+=overlap;
                    vPanVelocity = 0;
                }
                else if (view[1]+view[3] > w_limits[3]){
                    overlap = Math.abs(view[1]+view[3] - w_limits[3]);
                    view[1]-=overlap;
                    vPanVelocity = 0;
                }
            }else
                view[1] = (w_limits[3]-view[3])/2;
        case FLOAT:
            break;
        }
    }
}
