package com.zenvevo.meat.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.zenvevo.meat.Movie;

import javax.microedition.lcdui.Graphics;

/** Surface view that renders a {@link Movie}, either directly or through an
 *  off-screen buffer, and forwards key, touch and trackball input to it.
 */
public class MovieView extends SurfaceView implements SurfaceHolder.Callback 
{
	/** Pause flag and monitor signalled by {@link NotifyPause}.
	 */
	private static final boolean[] pausing = new boolean[1]; 
	
	
	/** Reusable dirty rectangle for {@link #repaint(int, int, int, int)}.
	 */
	private Rect clip;
	
	/** The drawable object to display.
	 */
	private Movie movie;
	
	/** Optional off-screen buffer; when set, the movie is painted into it and
	 *  the buffer is then copied to the surface.
	 */
	private Bitmap offscreen_buffer;
	
	/** Rendering commands are issued through the abstract Graphics interface
	 *  thus allowing direct and/or buffered rendering implementations.
	 */
	private Graphics graphics;
	
	public MovieView(final Context context) 
	{
		super(context);
		getHolder().addCallback(this);
		this.clip = new Rect();
		this.graphics = new Graphics(null);
	}
	
	public MovieView(final Context context,final AttributeSet attrs) 
	{
		super(context, attrs);
		getHolder().addCallback(this);
		this.clip = new Rect();
		this.graphics = new Graphics(null);
	}
	
	

	
	
	
	/** Paints the movie into the off-screen buffer and then copies the buffer
	 *  to the given dirty region of the surface.
	 */
	private final void drawToOffscreenBuffer(final Rect dirty)
	{
		// The graphics peer already targets the buffer (see initOffscreenBuffer), so this paints
		// off screen; onDraw then only copies the bitmap. The canvas is posted only if the lock
		// succeeded, since lockCanvas returns null when the surface is unavailable.
		this.movie.paint(this.graphics);
		Canvas canvas = null;
		try {
			canvas = this.getHolder().lockCanvas(dirty);
			synchronized(this.getHolder()) {
				this.onDraw(canvas);
			}
		} finally {
			if (canvas != null) {
				this.getHolder().unlockCanvasAndPost(canvas);
			}
		}
	}
	
	/** Draws the movie directly to the screen canvas.
	 */
	private final void drawToScreen(final Rect dirty)
	{
		Canvas canvas = null;
		try {
			// Locks the whole surface, because onDraw repaints the full movie in this mode.
			canvas = this.getHolder().lockCanvas(null);
			synchronized(this.getHolder()) {
				this.onDraw(canvas);
			}
		} finally {
			if (canvas != null) {
				this.getHolder().unlockCanvasAndPost(canvas);
			}
		}
	}
	
	/** Returns a fixed id for this view.
	 */
	@Override
	public int getId()
	{
		return 1976;
	}
	
	/** Allocates an ARGB 8888 off-screen buffer of the given size and binds
	 *  the graphics to it, so that later rendering goes through the buffer.
	 */
	public void initOffscreenBuffer(final int width,final int height)
	{
		// Rebinding the peer here means onDraw switches from painting to copying the bitmap.
		this.offscreen_buffer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		this.graphics.setPeer(new Canvas(this.offscreen_buffer));
	}
	
	/** Paints the movie directly onto the canvas, or copies the off-screen
	 *  buffer onto it when one is set.
	 */
	@Override
	public void onDraw(final Canvas canvas)
	{
		if (this.movie == null || canvas == null) return;
		if (this.offscreen_buffer == null) {
			// The peer is rebound on every draw because each locked canvas may be a different
			// object.
			this.graphics.setPeer(canvas);
			this.movie.paint(this.graphics);
		} else {
			canvas.drawBitmap(this.offscreen_buffer, 0F, 0F, null);
		}
	}
	
	/** The digit, star and pound keys become MIDP's key codes, the characters '0'-'9', '*' and
	 *  '#' (KEYCODE_1 is 8, which the movie would read as FIRE); other key codes pass through
	 *  unchanged.
	 */
	private static int toMIDPKey(final int keyCode)
	{
		if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) return '0' + keyCode - KeyEvent.KEYCODE_0;
		if (keyCode == KeyEvent.KEYCODE_STAR) return '*';
		if (keyCode == KeyEvent.KEYCODE_POUND) return '#';
		return keyCode;
	}
	
	/** Sends a key press to the movie.
	 */
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event)
	{
		if (this.movie == null) return false;
		
		// HACK:: If the volume up / volume down keys have been pressed, do not
		// do anything.
		int c = keyCode;
		switch(c) {
			// Volume keys return false so the system still handles them.
			case KeyEvent.KEYCODE_VOLUME_DOWN:
			case KeyEvent.KEYCODE_VOLUME_UP: return false;
		}
		
		this.movie.keyPressed(toMIDPKey(c));
		return true;
	}
	
	/** Sends a key release to the movie.
	 */
	@Override
	public boolean onKeyUp(final int keyCode, final KeyEvent event)
	{
		if (this.movie == null) return false;
		
		// HACK:: If the volume up / volume down keys have been pressed, do not
		// do anything.
		int c = keyCode;
		switch(c) {
			case KeyEvent.KEYCODE_VOLUME_DOWN:
			case KeyEvent.KEYCODE_VOLUME_UP: return false;			
		}
		
		this.movie.keyReleased(toMIDPKey(c));
		return true;
	}
	
	/** When the size of the View changes, this callback is initiated with the
	 *  new dimensions.
	 */
	@Override
	public void onSizeChanged(final int w,final int h,final int oldw,final int oldh)
	{
		if (this.movie != null) {
			this.movie.sizeChanged(w,h);
		}
	}
	
	/** Sends a touch event to the movie for processing.
	 */
	@Override
	public boolean onTouchEvent(final MotionEvent event)
	{
		if (this.movie == null) return false;
		// Actions other than down, up and move are ignored but still reported as consumed.
		switch(event.getAction()) {
			case MotionEvent.ACTION_DOWN: this.movie.pointerPressed((int)event.getX(),(int)event.getY()); break;
			case MotionEvent.ACTION_UP: this.movie.pointerReleased((int)event.getX(),(int)event.getY()); break;
			case MotionEvent.ACTION_MOVE: this.movie.pointerDragged((int)event.getX(),(int)event.getY()); break;
		}
		return true;
	}
	
	/** Maps trackball presses to key 8 and trackball motion to the
	 *  directional keys 2 (left), 5 (right), 1 (up) and 6 (down).
	 */
	@Override
	public boolean onTrackballEvent(final MotionEvent event)
	{
		if (this.movie == null) return false;
		
		switch(event.getAction()) {
			case MotionEvent.ACTION_DOWN: 
				this.movie.keyPressed(8); 
				break;
			case MotionEvent.ACTION_UP: 
				this.movie.keyReleased(8); 
				break;
			case MotionEvent.ACTION_MOVE: {
				// Process the X & Y axis separately.
				final float x = event.getX();
				final float y = event.getY();
				
				// Motion within ±0.1 on an axis sends nothing; a diagonal beyond it sends one key
				// per axis. Each key is pressed and released at once.
				if (x <= (0 - 0.1)) {
					this.movie.keyPressed(2);
					this.movie.keyReleased(2);
				} else if (x >= 0.1) {
					this.movie.keyPressed(5);
					this.movie.keyReleased(5);
				}
				if (y <= (0 - 0.1)) {
					this.movie.keyPressed(1);
					this.movie.keyReleased(1);
				} else if (y >= 0.1) {
					this.movie.keyPressed(6);
					this.movie.keyReleased(6);
				}
				break;
			}
		}
		return true;
	}
	
	/** Causes a full-screen repainting to take place.
	 */
	public void repaint()
	{
		this.repaint(null);
	}
	
	/** Causes a repainting to take place for the region of the screen canvas
	 *  given by its origin and size.
	 */
	public void repaint(final int x0,final int y0,final int x1,final int y1)
	{
		// x1 and y1 are width and height: repaint(10, 20, 30, 40) gives the rect (10, 20, 40, 60).
		this.clip.set(x0, y0, x0 + x1, y0 + y1);
		this.repaint(this.clip);
	}
	
	/** Repaints through the off-screen buffer when one is set, otherwise
	 *  draws directly to the screen.
	 */
	public void repaint(final Rect dirty)
	{
		if (this.offscreen_buffer == null) {
			this.drawToScreen(dirty);
		} else {
			this.drawToOffscreenBuffer(dirty);
		}
	}
	
	/** Sets the {@link Movie} to be rendered by this view and gives this view
	 *  the input focus.
	 */
	public void setMovie(final Movie movie)
	{
		// The view must hold focus to receive key events.
		this.movie = movie;
		this.setClickable(true);
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		this.requestFocus();
	}

	@Override
	public void surfaceChanged(final SurfaceHolder holder,final int format,final int width,final int height)
	{
		System.out.println("surface changed!");
	}

	@Override
	public void surfaceCreated(final SurfaceHolder holder)
	{
		System.out.println("surface created!");
	}

	@Override
	public void surfaceDestroyed(final SurfaceHolder holder)
	{
		System.out.println("surface destroyed!");
	}
	
	
	
	
	/** Wraps the functionality of calling {@link Object#notify} on the pausing
	 *  lock.
	 */
	private static class NotifyPause implements Runnable
	{
		/** Sync and notify.
		 */
		@Override
		public void run()
		{
			// The flag is cleared before notifyAll, so every woken waiter sees the pause as over.
			synchronized(MovieView.pausing) {
				MovieView.pausing[0] = false;
				MovieView.pausing.notifyAll();
			}
		}
	}

}
