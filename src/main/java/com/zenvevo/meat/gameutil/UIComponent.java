package com.zenvevo.meat.gameutil;

/**
 * The UIComponent interface describes a user interface component that
 * can receive focus and key events.
 */
public interface UIComponent {
	
	/**
	 * Give the UIComponent the focus. Calls to keyDown and keyUp
	 * events will be processed by the UIComponent until it loses focus.
	 */
	public void getFocus();
	
	/**
	 * Returns true if the UIComponent is currently processing
	 * events and performing updates.
	 * @return a boolean indicating whether the UIComponent is
	 * currently processing events and performing updates.
	 * @see UIComponent#loseFocus
	 * @see UIComponent#getFocus
	 */
	public boolean isActive();
	
	/**
	 * Called whenever a keyDown event occurs.
	 * should return true if the event is fully handled, and false 
	 * if the keydown should continue to be passed to all
	 * Sprites and Z-Levels in the world.
	 * @param key_code the keyPad value that was pressed.
	 */
	public boolean keyDownEvent(int key_code);
	
	/**
	 * Called whenever a keyUp event occurs.
	 * should return true if the event is fully handled, and false 
	 * if the keyup should continue to be passed to all
	 * Sprites and Z-Levels in the world.
	 * @param key_code The key value that was released.
	 */
	public boolean keyUpEvent(int key_code);

	/**
	 * Called when the UIcomponent loses focus. Calls to keyUp and keyDown
	 * events will no longer be processed until getFocus() is called.
	 */
	public void loseFocus();
}
