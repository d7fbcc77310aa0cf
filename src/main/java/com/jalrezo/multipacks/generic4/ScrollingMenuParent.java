/*
 * Callbacks a ScrollingMenu uses to get buttons, report selection and settling, and add sprites
 * for drawing.
 */
package com.jalrezo.multipacks.generic4;

import com.zenvevo.meat.Sprite;

public interface ScrollingMenuParent {

  Sprite setSelection(int id, int column, int row);

  void buttonInPosition(int id, Sprite button, int column, int row);

  void addSprite(Sprite sprite);

  int[] getBounds();

  boolean select(int id, Sprite sprite, int column, int row);

  void zSort();
}
