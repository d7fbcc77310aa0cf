/*
 * Callbacks through which a Sprite reports pointer hits, timers, death and actor changes, and lets
 * its observer veto updates or collision checks.
 */
package com.zenvevo.meat;

public interface SpriteObserver {
  public boolean pointerEvent(Sprite s, int type, int x, int y);
  public boolean motionEvent(Sprite s, int direction, int event);
  public void timerEvent(Sprite s, int id);
  public void spriteDied(Sprite s);
  public boolean doCollisionDetection(Sprite s);
  public boolean update(Sprite s);
  public void spriteChangedActor(Sprite s, Actor a);
  public void addToWorld(Sprite s, Object o);
}
