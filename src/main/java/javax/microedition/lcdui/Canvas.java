/*
 * Puts the MIDP Canvas calls onto whatever Android View MIDlet currently holds. Size and
 * visibility are read from that view, and repaints are passed on only when it is a MovieView.
 * Android D-pad key codes become MIDP game actions. Subclasses supply paint. With no view set,
 * width and height read as 0 and the canvas counts as not shown.
 */
package javax.microedition.lcdui;

import android.view.KeyEvent;
import android.view.View;

import com.zenvevo.meat.android.MovieView;

import javax.microedition.midlet.MIDlet;

/**
 * The MIDP canvas on the view set with {@link MIDlet#setView}: its size, repaints and game keys.
 */
public abstract class Canvas {

	/**
	 * Game actions returned by getGameAction; 0 there means the key has no action.
	 */
	public static final int UP = 1;
	public static final int LEFT = 2;
	public static final int RIGHT = 5;
	public static final int DOWN = 6;
	public static final int FIRE = 8;

	/**
	 * Keypad codes equal the character codes of the key labels, so KEY_NUM5 is the code of '5'.
	 */
	public static final int KEY_NUM0 = '0';
	public static final int KEY_NUM1 = '1';
	public static final int KEY_NUM2 = '2';
	public static final int KEY_NUM3 = '3';
	public static final int KEY_NUM4 = '4';
	public static final int KEY_NUM5 = '5';
	public static final int KEY_NUM6 = '6';
	public static final int KEY_NUM7 = '7';
	public static final int KEY_NUM8 = '8';
	public static final int KEY_NUM9 = '9';
	public static final int KEY_STAR = '*';
	public static final int KEY_POUND = '#';

	public int getWidth() {
		View view = MIDlet.getView();
		return view == null ? 0 : view.getWidth();
	}

	public int getHeight() {
		View view = MIDlet.getView();
		return view == null ? 0 : view.getHeight();
	}

	public boolean isShown() {
		View view = MIDlet.getView();
		return view != null && view.isShown();
	}

	/**
	 * Any other view type, or no view, makes repaint do nothing.
	 */
	public void repaint() {
		View view = MIDlet.getView();
		if (view instanceof MovieView) ((MovieView) view).repaint();
	}

	public void repaint(int x, int y, int width, int height) {
		View view = MIDlet.getView();
		if (view instanceof MovieView) ((MovieView) view).repaint(x, y, width, height);
	}

	/**
	 * MovieView paints at once on repaint, so nothing is left to wait for.
	 */
	public void serviceRepaints() {
	}

	/**
	 * Only the D-pad keys and Enter are mapped, with centre and Enter both giving FIRE; any other
	 * code returns 0.
	 */
	public int getGameAction(int keyCode) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_UP: return UP;
			case KeyEvent.KEYCODE_DPAD_DOWN: return DOWN;
			case KeyEvent.KEYCODE_DPAD_LEFT: return LEFT;
			case KeyEvent.KEYCODE_DPAD_RIGHT: return RIGHT;
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_ENTER: return FIRE;
			default: return 0;
		}
	}

	/**
	 * Empty by default; a subclass may override it to react to a new size.
	 */
	public void sizeChanged(int width, int height) {
	}

	public abstract void paint(Graphics g);
}
