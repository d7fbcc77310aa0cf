package com.zenvevo.meat.gameutil;

import com.zenvevo.meat.Actor;
import com.zenvevo.meat.Movie;
import com.zenvevo.meat.Sprite;
import com.zenvevo.meat.SpriteObserver;

import javax.microedition.lcdui.Canvas;

/**
 * A Sprite that implements UIComponent, such that when the Sprite is activated using a keypress the actor_on is drawn, and the UIContainer it exists within is deactivated.
 * When the appropriate delay time (DELAY_ACTIVATE) as elapsed the actor_off is drawn, the UIContainer activated, and so on.
 * This behaviour can of course be changed by removing or adding code. You can listen to activate/deactivate events by implementing SpriteObserver and
 * passing yourself into Button's constructor. In these cases the code can be found within SpriteObserver.timerEvent()
 */
public class Button extends Sprite implements UIComponent, SpriteObserver {
	/**EVENT_BUTTON_PRESSED is passed back to the Button Sprite's SpriteObserver when the it is time to deactivate/activate the Button.*/
	public static final byte EVENT_BUTTON_PRESSED = 99;
	/**Change this static member to alter how long the Button will remain in the 'on' state before it deactivates its Container and allows the User to activate another button.
	 * Too small a number will encourage the User to depress the key because they can't see that anything is happening. Too large a number will slow the User down.
	 */
	public static short DELAY_ACTIVATE = 36;
	
	/**Draw this Actor when the Sprite is not activated.*/
	private Actor actor_off;
	/**Draw this Actor when the Sprite has just been activated.*/
	private Actor actor_on;
	/**For tracking what was passed in as the onPress Listener.*/
	private SpriteObserver watcher;
	/**For auto-deactivating the UIContainer*/
	private UIContainer container;
	
	/**Constructs a new Button that holds a reference to UIContainer, in order to deactivate/activate it, and uses
	 * watcher to pass back the EVENT_BUTTON_PRESSED event.
	 * @param container - the UIContainer that holds this Button. It is also used for deactivating said parent.
	 * @param watcher - the SpriteObserver that will receive the EVENT_BUTTON_PRESSED event when the Button has finished flashing.
	 * @param actor_off - the Actor to show when inactive
	 * @param actor_on - the Actor to show when activating
	 */
	public Button(UIContainer container, SpriteObserver watcher, Actor actor_off, Actor actor_on) {
		super(actor_off);
		this.actor_off = actor_off;
		this.actor_on = actor_on;
		this.watcher = watcher;
		this.container = container;
		// Timed events from this Sprite come back to Button.timerEvent rather than straight to the
		// watcher, so the container is reactivated before the press is reported.
		observer = this;
	}
	public void addToWorld(Sprite s, Object room_type) {}
	/**Return true*/
	public boolean doCollisionDetection(Sprite s) { return true; }
	public void getFocus() { setActor(actor_on); }
	/**Return true*/
	public boolean isActive() { return true; }
	public boolean keyDownEvent(int keyCode) {
		boolean keyFound = false;
		keyCode = Movie.movie.getGameAction(keyCode);
		// Only FIRE and COMMAND_RIGHT start a press; any other key returns false and leaves the
		// Button unchanged.
		if (keyCode == Canvas.FIRE || keyCode == Movie.COMMAND_RIGHT) {
			keyFound = true;
			//Create the flash Actor that will show both onActor and offActor. 
			Actor a = new Actor(actor_off.getFrame(0));
			a.addDrawable(actor_on.getFrame(0));
			a.setFrameRate(2);
			a.setNextActor(actor_on);
			// Integer division: the default 36 gives 9 sequences, and any delay below 4 gives 0.
			a.setMaxSequences(DELAY_ACTIVATE / 4);
			setActor(a);
			//set the timedEvent s.t. after the delay the Button reports the press
			setTimedEvent(DELAY_ACTIVATE, EVENT_BUTTON_PRESSED);
			// The container stays inactive while the Button flashes so no other component takes
			// key presses; timerEvent reactivates it.
			container.deactivate();
		}
		return keyFound;
	}
	public boolean keyUpEvent(int keyCode) { return false; }
	public void loseFocus() { setActor(actor_off); }
	/**Return true*/
	public boolean motionEvent(Sprite s, int x, int y) { return true; }
	/**Return true*/
	public boolean pointerEvent(Sprite s, int x, int y, int type) { return true; }
	/**Setter method allows changing this button's Actor while the Button isn't flashing.*/
	public void setOffActor(Actor actor_off) {
		// This compares against the old actor_off before it is replaced, so the shown Actor is
		// swapped only when the off state is showing and a running flash is left alone.
		if (getActor() == this.actor_off) setActor(actor_off);//So that the user can change this Button's Actor
		this.actor_off = actor_off;//But I don't want to over write a deactivate call!
	}
	/**Setter method allows changing the Actor this Button shows when activated.*/
	public void setOnActor(Actor actor_on) {
		// Same ordering as setOffActor: the check must use the old actor_on.
		if (getActor() == this.actor_on) setActor(actor_on);//So that the user can change this Button's Actor
		this.actor_on = actor_on;//But I don't want to over write an activate call!
	}

	public void spriteChangedActor(Sprite s, Actor a) {}
	public void spriteDied(Sprite s) {}
	/**
	 * eventData is not read; the watcher always receives EVENT_BUTTON_PRESSED.
	 */
	public void timerEvent(Sprite s, int eventData) {
		flash(0);
		container.activate();
		watcher.timerEvent(this, EVENT_BUTTON_PRESSED);
	}

	/**Return true*/
	public boolean update(Sprite s) { return true; }

}
