/*
 * Adapts a Sprite to Drawable: draw passes the offsets on to the sprite, and both bounds queries
 * return the sprite's own bounds.
 */
package com.zenvevo.meat;

import javax.microedition.lcdui.Graphics;

public class DrawableSprite implements Drawable {
	private Sprite sprite;

	public DrawableSprite(Sprite sprite) {
		this.sprite = sprite;
	}

	public boolean draw(Graphics graphics, int xoffset, int yoffset) {
		sprite.draw(xoffset, yoffset, graphics);
		return true;
	}

	public int[] getBounds() {
		return sprite.getBounds();
	}

	public int[] getRealBounds() {
		return sprite.getBounds();
	}
}
