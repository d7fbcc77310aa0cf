package com.jalrezo.genericarcade2;

import com.zenvevo.meat.Actor;
import com.zenvevo.meat.Drawable;
import com.zenvevo.meat.DrawableGraphicalText;
import com.zenvevo.meat.DrawableRect;
import com.zenvevo.meat.Movie;
import com.zenvevo.meat.Scene;
import com.zenvevo.meat.Sprite;
import com.zenvevo.meat.SpriteObserver;
import com.jalrezo.multipacks.generic4.GenericGame;
import com.jalrezo.multipacks.generic4.MenuMovie;

import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class ArcadeGame extends GenericGame implements SpriteObserver{

    
    //STATES
    public static final int STATE_UNDEFINED = 23010804;
    public static final int STATE_MESSAGE_HOLD = 23010802;//we are holding on the message screen
    public static final int STATE_MESSAGE_EXPAND = 23010801;//we are animating to show message
    public static final int STATE_MESSAGE_CONTRACT = 23010803;//we are animating to hide message
    public static final int STATE_HOLD = 23010800;//hold on this frame - some text message currently displayed
    public static final int STATE_QUIT_GAME_CONFIRMATION = 23010805;
    public static final int STATE_ERASE_GAME_CONFIRMATION = 23010806;//asking whether to overwrite the saved game
    public static final int STATE_MESSAGE = 23010807;
    protected int state;
    protected int previous_state;
    protected int state_message;
    
    public static final short ID_QUIT = 10240;
    public static final short ID_CANCEL_QUIT = 10241;
    public static final short ID_START_NEW = 10242;
    public static final short ID_USE_SAVED = 10243;
    
    private static final int HUD_ALIGNMENT_RIGHT = 1;
    private static final int HUD_ALIGNMENT_LEFT = 2;
    private static final int HUD_ALIGNMENT_CENTERED = 3;
    
    public static final int MESSAGE_STATIC = 0;
    public static final int MESSAGE_DYNAMIC = 1;
    
    protected int message_type = MESSAGE_STATIC;
    
    public static int LAYOUT_TEXT_PADDING_TOP;//padding between border of message and text
    public static int LAYOUT_TEXT_PADDING_BOTTOM;
    public static int LAYOUT_TEXT_PADDING_LEFT;
    public static int LAYOUT_TEXT_PADDING_RIGHT;
    public static int[] LAYOUT_TEXT_PADDING;
    public static int LAYOUT_TEXT_PADDING_RADIUS;//radius of 'rounded' corners on warning message/popup
    public static int LAYOUT_TEXT_BORDER_WIDTH;//width of border on warning message/popup
    public static final boolean LAYOUT_TEXT_CUTOUT = false;//whether to render cutouts for popups
    public static int LAYOUT_BASE_WIDTH;//based on grid size
    public static int LAYOUT_BASE_HEIGHT;//based on grid size
    public static int LAYOUT_H_OFFSET;//horizontal offset of the base layout within the canvas
    public static int LAYOUT_MESSAGE_EXPANSION_SPEED;//how fast popup expands, number of pixels each frame
        
    protected static boolean borders = false;//true if the game is smaller than the canvas
    protected static Scene scene_border;
    public static int HUD_SIZE = 0;//size in pixels of hud regions at top of canvas
    public static int GRID_SIZE = MenuMovie.GRID_SIZE;//unit of distance for grid. all game elements should be multiples of this size 
    public int layout_hud_item_spacing = GRID_SIZE / 2;
    public int layout_hud_bottom_margin = 0;
    public int layout_hud_right_margin = layout_hud_item_spacing;
    public int layout_hud_alignment = HUD_ALIGNMENT_RIGHT;//right or left aligned?
    private int layout_hud_left;
    public static int[] COLOR_HUD_LIGHT = {0x08, 0x27, 0x03};
    public static int[] COLOR_HUD_DARK = {0x01, 0x0d, 0x01};
    private static final int COLOR_HUD_LIGHT_RGB = Movie.colorToRGB(COLOR_HUD_LIGHT);
    private static final int COLOR_HUD_DARK_RGB = Movie.colorToRGB(COLOR_HUD_DARK);
    protected MenuMovie movie;
    
    private Hashtable hud_items = new Hashtable();
    protected boolean paused;
    private Scene scene_hud;
    private Scene scene_confirm;
    
    
    private Sprite sprite_message;
    private int message_counter;//counter to keep track of when to hide message
    private int message_delay;//number of frames to leave message before popping off screen
    private int[] rect_clip_message = new int[4];
    private int[] rect_bounds_message = new int[4];
    public static int[] COLOR_HUD_TEXT_DARK = {0x69, 0xff, 0x5c};
    private static final int COLOR_HUD_TEXT_DARK_RGB = Movie.colorToRGB(COLOR_HUD_TEXT_DARK);
    public static int[] COLOR_HUD_TEXT_LIGHT = {0xc8, 0xff, 0x5c};
    private static final int COLOR_HUD_TEXT_LIGHT_RGB = Movie.colorToRGB(COLOR_HUD_TEXT_LIGHT);

    public ArcadeGame(MenuMovie movie){
        super(0, 0, MenuMovie.game_width, MenuMovie.game_height);
        // Runs before any layout is computed, so the static sizes match the current
        // MenuMovie.GRID_SIZE. Field initializers such as layout_hud_item_spacing already ran with
        // the older GRID_SIZE value, before this line.
        initConstants();
        //shared references
        this.movie = movie;
        
        //initialize sounds
        loadSounds();
        
        //determine if the game needs borders
        setTop(HUD_SIZE);//offset by the size of hud
        // borders is static and is reset on every construction, so it reflects only the latest
        // game.
        borders = false;
        //position a third of the way down the free space
        if(MenuMovie.game_height + HUD_SIZE < Movie.height){
            // The game sits below the HUD, a third of the way down the spare height. With height
            // 320, game height 240 and HUD 20, the top is (320 - 260) / 3 + 20 = 40.
            setTop((Movie.height - (MenuMovie.game_height + HUD_SIZE)) / 3 + HUD_SIZE);
            System.out.println("Set Top To: " + getTop());
            borders = true;
        }
        //center horizontally
        if(MenuMovie.game_width < Movie.width){
            // A canvas 240 wide with a 176 wide game gives left = 32.
            setLeft((Movie.width - MenuMovie.game_width) / 2);
            borders = true;
        }
        
        if(borders == true){
            initBorder();
        }
        System.out.println("Game Size: " + MenuMovie.game_width + "," + MenuMovie.game_height);
        System.out.println("Canvas Size: " + MenuMovie.width + "," + MenuMovie.height);
        System.out.println("Borders: " + borders);
    }
    
    protected static void initConstants(){        
        GRID_SIZE = MenuMovie.GRID_SIZE;
        System.out.println("Init ArcadeGame Constants With Grid Size:" + GRID_SIZE);
        
        switch(GRID_SIZE){
        case 8:
            LAYOUT_BASE_WIDTH = 128;
            LAYOUT_BASE_HEIGHT = 128;
            break;
        case 12:
            LAYOUT_BASE_WIDTH = 176;
            LAYOUT_BASE_HEIGHT = 200;
            break;
        case 18:
            LAYOUT_BASE_WIDTH = 240;
            LAYOUT_BASE_HEIGHT = 320;
            break;
        case 36:
            LAYOUT_BASE_WIDTH = 480;
            LAYOUT_BASE_HEIGHT = 640;
            break;
        case 21:
        default:
            LAYOUT_BASE_WIDTH = 352;
            LAYOUT_BASE_HEIGHT = 416;
            
            break;
        }
        // Unknown grid sizes fall through to the 352x416 layout. With width 240 and grid 18 the
        // offset is 0. With width 360 it is 60.
        LAYOUT_H_OFFSET = (Movie.width - LAYOUT_BASE_WIDTH) / 2;
        int grid_size = MenuMovie.GRID_SIZE;
        LAYOUT_TEXT_PADDING_TOP = 14;//padding between border of message and text
        LAYOUT_TEXT_PADDING_BOTTOM = 18;
        LAYOUT_TEXT_PADDING_LEFT = 9;
        LAYOUT_TEXT_PADDING_RIGHT = 9;
        LAYOUT_TEXT_PADDING_RADIUS = 26;
        LAYOUT_TEXT_BORDER_WIDTH = 2;
        LAYOUT_MESSAGE_EXPANSION_SPEED = 6;
        // Built from the scalars as they stand now. Changing one scalar later does not update this
        // array, which is ordered left, top, right, bottom.
        LAYOUT_TEXT_PADDING = new int[]{LAYOUT_TEXT_PADDING_LEFT, LAYOUT_TEXT_PADDING_TOP, LAYOUT_TEXT_PADDING_RIGHT, LAYOUT_TEXT_PADDING_BOTTOM};
    }
    
    public void removeHUD(){
        if(scene_hud != null){
            scene_hud.kill();
            scene_hud = null;
        }
    }

    public void redrawHUD(){
        if(scene_hud != null){
            scene_hud.redraw_mode = 2;
            scene_hud.setBgColor(COLOR_HUD_DARK);
        }
    }
    
    /**
     * checks if a saved game exists and returns true or false.  subclasses should implement this function if they support saving games
     */
    protected boolean checkForSavedGame(){
        return false;
    }
    
    /**
     * shows the quit confirmation screen
     */
    protected final void initStateQuitGameConfirmation(){
        // Saved so that cancelling restores it. A second call while already confirming would store
        // the confirmation state as previous.
        previous_state = state;
        state = STATE_QUIT_GAME_CONFIRMATION;
        scene_confirm = new Scene(0, 0, Movie.width, Movie.height);
        Sprite sprite = movie.createTextMessage(scene_confirm, movie.getProperty("G_INGAME_QUIT", "Are you sure you want to quit? Unsaved progress will be lost."), (short)0, 0);
        // "yes" sits bottom right with ID_QUIT and "no" bottom left with ID_CANCEL_QUIT. This
        // matches '#' confirming and '*' cancelling in keyDown. The question sprite has id 0 and
        // no observer.
        sprite = movie.createTextMessage(scene_confirm, MenuMovie.LABEL_SOFTKEYS ? "# " + movie.getProperty("G_YES", "yes") : movie.getProperty("G_YES", "yes"), ID_QUIT, 0);
        sprite.setBottom(Movie.height);
        sprite.setRight(Movie.width);
        sprite.observer = this;
        sprite = movie.createTextMessage(scene_confirm, MenuMovie.LABEL_SOFTKEYS ? "* " + movie.getProperty("G_NO", "no") : movie.getProperty("G_NO", "no"), ID_CANCEL_QUIT, 0);
        sprite.setBottom(Movie.height);
        sprite.setLeft(0);
        sprite.observer = this;
        
        movie.addSprite(scene_confirm);
    }
    
    /**
     * clean up the confirmation screen
     */
    protected final void endStateQuitGameConfirmation(){
        // Requires an open confirmation; scene_confirm is null once this has run.
        scene_confirm.kill();
        movie.getScene().removeSprite(scene_confirm);
        scene_confirm = null;
    }
    
     /**
     * this creates a hud
     */
    public final void initHUD(Sprite hud_background){
        // Built once. Later calls ignore hud_background until removeHUD clears the scene.
        if(scene_hud == null){
            //create background
            if(Movie.movie.getDeviceType() == Movie.SamsungD500){
                scene_hud = new Scene(0, 1, MenuMovie.game_width, HUD_SIZE - 1);
            }
            else{
                scene_hud = new Scene(0, 0, MenuMovie.game_width, HUD_SIZE);
            }
            // A new HUD always starts with an empty item table and the rightmost slot.
            hud_items = new Hashtable();
            
            layout_hud_left = MenuMovie.game_width - layout_hud_right_margin;
            movie.addSprite(scene_hud);
            scene_hud.setBgColor(COLOR_HUD_DARK);
            
            //add the background
            scene_hud.addSprite(hud_background);
            scene_hud.redraw_mode = 2;
            //set positions so scene and background coincide
            scene_hud.setBottom(getTop());
            scene_hud.setLeft(LAYOUT_H_OFFSET);
        }
    }
    
    public void addHUDItem(String name, int n_digits){
        HUDItem item = new HUDItem(name, n_digits);
        addHUDItem(name, item);
    }
    
    public void addHUDItem(String name, Actor icon, int n_digits){
        addHUDItem(name, icon, n_digits, 0);
    }
    
    public void addHUDItem(String name, Actor icon, int n_digits, int right_margin){
        HUDItem item = new HUDItem(icon, n_digits, right_margin);
        addHUDItem(name, item);
    }
    
    public final void addHUDItem(String name, HUDItem item){
        // Adding an item before initHUD creates a HUD with the default scanline background.
        if(scene_hud == null){
            initHUD(new Sprite(new Actor(new HUDBackground())));
        }
        System.out.println("Name is " + name + " Item is " + item);
        // A duplicate name replaces the table entry, but the old sprite stays in the scene and the
        // layout still moves left.
        hud_items.put(name, item);        
        item.setRight(this.layout_hud_left);
        item.loc[1] = HUD_SIZE / 2;
        scene_hud.addSprite(item);
        // Items pack right to left. With game width 240 and grid 18, spacing and margin are 9, so
        // the first right edge is 231. A 40 wide item moves the next one to 231 - 49 = 182.
        layout_hud_left -= item.getBounds()[2] + this.layout_hud_item_spacing;
    }
    
    public void setHUDValue(String name, int value){
        // The name must have been added with addHUDItem; get returns null for any other name.
        HUDItem item = (HUDItem)hud_items.get(name);
        item.setValue(value);
        scene_hud.redraw_mode = 2;
    }
    
    public void setHUDLabel(String name, Actor icon){
        HUDItem item = (HUDItem)hud_items.get(name);
        item.setLabel(icon);
        scene_hud.redraw_mode = 2;
    }
    
    public void hideHUD(){
        Enumeration e = hud_items.elements();
        HUDItem item;
        while(e.hasMoreElements()){
            item = (HUDItem)e.nextElement();
            item.hide();
        }
        redrawHUD();
    }
    
    public void showHUD(){
        Enumeration e = hud_items.elements();
        HUDItem item;
        while(e.hasMoreElements()){
            item = (HUDItem)e.nextElement();
            item.show();
        }
        redrawHUD();
    }
    
    /**
     * override this method for custom graphics
     */
    public boolean renderHUDBackground(Graphics g, int loch, int locv){
        g.setColor(COLOR_HUD_LIGHT[0], COLOR_HUD_LIGHT[1], COLOR_HUD_LIGHT[2]);
        // Odd rows only, over the dark scene colour. A HUD 20 high gets 10 light lines.
        for(int i = 1; i < HUD_SIZE; i += +2){
            g.drawLine(0, i, MenuMovie.game_width, i);
        }
        return true;
    }
    
    public abstract void freeMemory();
    
    public boolean pauseAllowed(){
        // Pausing is refused while either confirmation screen is up.
        return state != STATE_QUIT_GAME_CONFIRMATION && state != STATE_ERASE_GAME_CONFIRMATION;
    }
    
    public abstract void resumeGame() throws Exception;
    
    public abstract void startNewGame();
    
    public abstract void startGame();
    
    public abstract void loadSounds();
    
    public abstract void soundOn();
    
    public abstract int getScore();
    
    public abstract Drawable getBorder();
    
    public abstract boolean quitToMainMenu();

    public int getState(){
        return state;
    }
    
    public abstract boolean loop();
    
    public abstract void keyPressed(int k);
    
    public abstract void keyReleased(int k);
    
    public boolean pointerEvent(int event_type, int x, int y){
        
        // Sprites get the event first. Only in STATE_HOLD is POINTER_PRESSED turned into a key press.
        if(super.pointerEvent(event_type, x, y))
            return true;
        switch(state){
        case STATE_HOLD:
            //a tap while a message is held acts like a key press
            if(event_type == Movie.POINTER_PRESSED) {
                keyDown(8);
                return true;
            } else {
                return false;
            }
        default:
            return false;
        }
        
    }
    
    public void spriteDied(Sprite sprite){
        
    }
    
    public void spriteChangedActor(Sprite sprite, Actor actor){
        
    }
    
    public void addToWorld(Sprite sprite, Object world){
        
    }
    
    public final void keyUp(int k){
        keyReleased(k);
    }
    
    public boolean update(Sprite sprite) {
        return true;
    }

    public boolean doCollisionDetection(Sprite sprite) {
        return true;
    }

    public boolean motionEvent(Sprite sprite, int direction, int ID) {
        return true;
    }

    public void timerEvent(Sprite sprite, int timer) {
        
    }

    /**
     * events go here
     */
    public boolean pointerEvent(Sprite sprite, int event_type, int x, int y){
        switch (sprite.getID()) {
        case ID_QUIT:
            // state is cleared before teardown, so the confirmation state does not linger into the
            // reset.
            state = 0;
            endStateQuitGameConfirmation();
            movie.resetGame();
            return true;
        case ID_CANCEL_QUIT:
            endStateQuitGameConfirmation();
            state = previous_state;
            // Returns to the paused screen rather than straight into play.
            movie.pause(true);
            return true;
        case ID_START_NEW:
            state = 0;
            scene_confirm.kill();
            startNewGame();
            return true;
        case ID_USE_SAVED:
            state = 0;
            scene_confirm.kill();
            try{
                resumeGame();
            }
            catch(Exception e){
                startNewGame();
            }
            return true;
        }
        return false;
    }
    
    /**
    * shows a text message popup in the game area.
    *
    * @param text_message the text to display
    * @param sprite_id id given to the message scene
    * @param time number of frames to show the message; 0 keeps it until a key is pressed
    */    
    public Sprite createTextMessage(String text_message, short sprite_id, int time){
        // The observer is cleared before the kill, so the replaced message's death does not notify
        // this game.
        if(sprite_message != null){
            sprite_message.observer = null;
            sprite_message.kill();
        }
 
        Scene message_scene = new Scene();
        DrawableGraphicalText dtext = new DrawableGraphicalText(movie.getDefaultGraphicalFont(), movie.getDefaultParagraphFormat(), text_message, LAYOUT_TEXT_PADDING);
        
        //change colors
        dtext.setColor(COLOR_HUD_DARK);
        // toImage gives a canvas sized to the padded text. Scanlines go on every even row first,
        // and the text is drawn again on top of them below.
        Image img_text = dtext.toImage();
        //draw scanlines behind the text
        Graphics g_text = img_text.getGraphics();
        g_text.setColor(COLOR_HUD_LIGHT[0], COLOR_HUD_LIGHT[1], COLOR_HUD_LIGHT[2]);
        for(int i = 0; i < img_text.getHeight(); i += +2){
            g_text.drawLine(0, i, MenuMovie.game_width, i);
        }
        dtext.setColor(null);
        Sprite sprite_text = new Sprite(new Actor(dtext));
        //center text
        sprite_text.loc[0] = img_text.getWidth() / 2;
        sprite_text.setTop(0);
        sprite_text.draw(0, 0, g_text);
        //save the image to a sprite in the scene
        Sprite sprite = new Sprite(new Actor(img_text));

        //render popup background
        int[] rect_location = sprite.getBounds();
        int real_rect_width = rect_location[2];
        int real_rect_height = rect_location[3];
        //draw filled border rect
        DrawableRect drect = new DrawableRect(rect_location[0] - LAYOUT_TEXT_BORDER_WIDTH, rect_location[1] - LAYOUT_TEXT_BORDER_WIDTH, real_rect_width + (LAYOUT_TEXT_BORDER_WIDTH * 2), real_rect_height + (LAYOUT_TEXT_BORDER_WIDTH * 2));
        drect.setFill(true);
        drect.setColor(COLOR_HUD_TEXT_DARK);
        message_scene.addSprite(new Sprite(new Actor(drect)), 0);
        
        //draw outline rect
        DrawableRect drect_inner = new DrawableRect(rect_location[0] - LAYOUT_TEXT_BORDER_WIDTH, rect_location[1] - LAYOUT_TEXT_BORDER_WIDTH, real_rect_width + (LAYOUT_TEXT_BORDER_WIDTH * 2) - 1, real_rect_height + (LAYOUT_TEXT_BORDER_WIDTH * 2) - 1);
        drect_inner.setFill(false);
        drect_inner.setColor(COLOR_HUD_LIGHT);
        Sprite spr_rect_inner = new Sprite(new Actor(drect_inner));
        message_scene.addSprite(spr_rect_inner, 0);
        
        //add the text sprite on top of the background
        message_scene.addSprite(sprite, 255); 
        // The whole game enters STATE_HOLD as soon as any message is created, whichever type it
        // is.
        state = STATE_HOLD;
        switch(message_type){
        case MESSAGE_DYNAMIC:
            //set the clip region so that only the center of the box is visible
            //the clip is an array with the clip region in format x,y,width,height
            rect_bounds_message = message_scene.getBounds();
            rect_clip_message[0] = sprite.loc[0] - 1;
            rect_clip_message[1] = sprite.loc[1] - 1;
            rect_clip_message[2] = 2;
            rect_clip_message[3] = 2;
            message_scene.setClipShape(rect_clip_message);
            state_message = STATE_MESSAGE_EXPAND;
            break;
        case MESSAGE_STATIC:
            state_message = STATE_MESSAGE;
            // A static message with time 0 or less never decays and ends only through keyDown.
            if(time > 0){
                // time is cast to short, so values above 32767 wrap. The same holds for delay in
                // hold().
                message_scene.decay((short)time);
            }
            break;
        }

        message_scene.loc[0] = MenuMovie.game_width / 2;
        message_scene.loc[1] = MenuMovie.game_height / 3;
        
        message_scene.setID(sprite_id);
        
        //set during update codes
        message_counter = 0;
        //how many frames to hold message
        message_delay = time;
        addSprite(message_scene);
        
        //keep a reference to message
        sprite_message = message_scene;
        sprite_message.observer = this;

        return sprite;
    }
    
    /**
    * controls scene animations for showing and hiding active messages
    */
    public boolean update(){
        switch(state){
            case STATE_HOLD:
                // In STATE_HOLD, loop() is never called, so the game freezes until endStateHold
                // sets STATE_UNDEFINED. A state_message of STATE_MESSAGE or STATE_HOLD matches no
                // case and simply waits here.
                switch(state_message){
                    case STATE_MESSAGE_EXPAND:
                        //increase size of clipping region by number of pixels specified by layout constant
                        rect_clip_message[0] -= LAYOUT_MESSAGE_EXPANSION_SPEED;
                        rect_clip_message[1] -= LAYOUT_MESSAGE_EXPANSION_SPEED;
                        rect_clip_message[2] += LAYOUT_MESSAGE_EXPANSION_SPEED * 2;
                        rect_clip_message[3] += LAYOUT_MESSAGE_EXPANSION_SPEED * 2;
                        
                        // Only the width is tested, and the height grows at the same rate. With a
                        // speed of 6 and box width 200, the clip grows 12 a frame from 2, so after
                        // 17 frames it is 206 > 202 and the expansion stops.
                        if(rect_clip_message[2] > rect_bounds_message[2] + 2){
                            state_message = STATE_MESSAGE_HOLD;
                        }
                        break;
                    case STATE_MESSAGE_HOLD:
                        //increment counter until reaches delay, then proceed to contract
                        message_counter++;
                        // The counter is incremented before it is compared, so a delay of 0 or
                        // less never matches and the message holds until a key press. With a delay
                        // of 3 the contract phase starts on the third frame of holding.
                        if(message_counter == message_delay){
                            state_message = STATE_MESSAGE_CONTRACT;
                        }
                        break;
                    case STATE_MESSAGE_CONTRACT:
                        rect_clip_message[0] += LAYOUT_MESSAGE_EXPANSION_SPEED;
                        rect_clip_message[1] += LAYOUT_MESSAGE_EXPANSION_SPEED;
                        rect_clip_message[2] -= LAYOUT_MESSAGE_EXPANSION_SPEED * 2;
                        rect_clip_message[3] -= LAYOUT_MESSAGE_EXPANSION_SPEED * 2;
                        // Shrinks 12 a frame from the expanded width: 206 needs 18 frames to reach
                        // 0 or less. Only then is the scene killed.
                        if(rect_clip_message[2] <= 0){
                            endStateHold();                        
                        }
                        break;
                }
                return true;
            default:
                return loop();
        }
    }
    
    public final void keyDown(int k){
        // Computed once so that both raw key codes and game actions can match below.
        int game_action = movie.getGameAction(k);
        switch(state){
            case STATE_HOLD:
                switch(state_message){
                    case STATE_MESSAGE_EXPAND:
                    case STATE_MESSAGE_HOLD:
                        // A key during expansion or hold skips straight to contracting. Keys
                        // during contraction are ignored.
                        state_message = STATE_MESSAGE_CONTRACT;
                        break;
                    case STATE_MESSAGE_CONTRACT:
                        break;
                    case STATE_MESSAGE:
                    case STATE_HOLD:
                        endStateHold();
                        break;
                }
                break;
            case STATE_QUIT_GAME_CONFIRMATION:
                //'*' or COMMAND_LEFT cancels, '#' or COMMAND_RIGHT confirms
                if(k == Canvas.KEY_STAR || game_action == Canvas.KEY_STAR || game_action == Movie.COMMAND_LEFT){
                    endStateQuitGameConfirmation();
                    state = previous_state;
                    movie.pause(true);
                }
                else if(k == Canvas.KEY_POUND || game_action == Canvas.KEY_POUND || game_action == Movie.COMMAND_RIGHT){
                    state = 0;
                    endStateQuitGameConfirmation();
                    movie.resetGame();
                }
                break;
            case STATE_ERASE_GAME_CONFIRMATION:
                // On this screen '*' keeps the saved game and '#' overwrites it with a new one, as
                // ID_USE_SAVED and ID_START_NEW do.
                if(k == Canvas.KEY_STAR || game_action == Canvas.KEY_STAR || game_action == Movie.COMMAND_LEFT){
                    state = 0;
                    scene_confirm.kill();
                    try{
                        resumeGame();
                    }
                    catch(Exception e){
                        startNewGame();
                    }
                }
                else if(k == Canvas.KEY_POUND || game_action == Canvas.KEY_POUND || game_action == Movie.COMMAND_RIGHT){
                    state = 0;
                    scene_confirm.kill();
                    startNewGame();
                }
                break;
            default:
                keyPressed(k);
                break;
        }
    }
    
     /**
     * clean-up after the popup message has been displayed
     */
    protected final void endStateHold(){
        System.out.println("end state hold");
        //set state_message to UNDEFINED to prevent any additional messages from notifying and causing a NPE
        state = STATE_UNDEFINED;
        state_message = STATE_UNDEFINED;
        // The field is cleared before kill, so any callback during kill sees no current message.
        Sprite message = sprite_message;
        sprite_message = null;
        if(message != null){
            message.kill();
        }
    }

    
    public void hold(int sprite_id, int delay){
        // An empty sprite stands in for a message, so decay and key presses end the hold through
        // the same path.
        sprite_message = new Sprite();
        sprite_message.setID((short)sprite_id);
        
        // A delay of 0 or less never decays, so only a key ends the hold.
        if(delay > 0){
            sprite_message.decay((short)delay);
        }
        
        //we are waiting for a key press
        sprite_message.observer = this;
                
        state = STATE_HOLD;
        // STATE_HOLD doubles as a state_message value here. update() then just waits, and keyDown
        // ends the hold on any key.
        state_message = STATE_HOLD;
        
        //starts counting down decay
        addSprite(sprite_message);
    }
    
    /**
    * cancel the hold.
    * if the player pauses the game, they cancel the hold and then resume it later.
    */
    public final void cancelHold(){
        //detach the observer so the held message no longer notifies this game
        if(sprite_message != null){
                sprite_message.observer = null;
        }
    }
    
    protected void initBorder(){
        Sprite border = new Sprite(new Actor(getBorder()));
        scene_border = new Scene();
        scene_border.channel = 0;
        scene_border.redraw_mode = 2;
        scene_border.addSprite(border);
        movie.addSprite(scene_border);
    }
    
    public void kill(){
        super.kill();
        if(this.scene_border != null){
            this.scene_border.kill();
        }
        removeHUD();
    }
    
    public void pause(boolean on) {
        paused = on;
        // Both scenes switch redraw mode together on pause and return to mode 2 on resume. Either
        // scene may be null.
        if(on){
            if(scene_border != null){
                scene_border.redraw_mode = 804001;
            }
            if(scene_hud != null){
                scene_hud.redraw_mode = 804001;
            }
        } else {
            if(scene_border != null){
                scene_border.redraw_mode = 2;
            }
            if(scene_hud != null){
                scene_hud.redraw_mode = 2;
            }
        }
    }

    public abstract void validateSavedGame(DataInputStream dis) throws Exception;

    public abstract void saveGame() throws Exception;
    
    public class HUDBackground implements Drawable{
        
        /**
         * Sized to the canvas width and the HUD_SIZE at creation. Both getters return this same
         * array.
         */
        private int[] bounds = {0, 0, Movie.width, HUD_SIZE};

        public boolean draw(Graphics g, int loch, int locv) {
            renderHUDBackground(g, loch, locv);
            return true;
        }

        public int[] getRealBounds() {
            return this.bounds;
        }

        public int[] getBounds() {
            return this.bounds;
        }
    }
}
