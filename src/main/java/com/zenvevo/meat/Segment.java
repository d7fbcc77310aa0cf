/*
 * Splits a rectangle of the world into a tree of segments, so sprites near a rectangle can be
 * found without scanning them all. The constructor divides any axis whose share would still exceed
 * max_segments, recursing until the leaves are small enough. addItem stores a sprite in every leaf
 * its limits intersect. getItemsNear chains the sprites of intersecting leaves through each
 * sprite's scrollables[0], using a mark to skip sprites already chained.
 */
package com.zenvevo.meat;

import java.lang.reflect.Array;

/**
 * The segmenting for world.  This greatly aids in the lookup of
 * sprites near any other sprite or part of the world.
 **/
final class Segment {
  private Segment [][] segments;
  private int [] limits = new int[4];
  /**
   * Filled from the end backwards: live sprites fill the last num_scrollables slots.
   */
  private Sprite [] scrollables = new Sprite[1];
  private int num_scrollables = 0;
  private boolean is_segmented;
  private World world;
  public static int num_sprite_pointers = 0;
  private static final int step = 1;
  public static int count = 0;

  public Segment(int [] limits, int max_segments, int div, World world) {
    this.limits = Movie.createRect(limits[0], limits[1], limits[2], limits[3]);
    this.world = world;

    // only segment when a division along either axis would still be
    // larger than max_segments
    int new_width = limits[2]/div;
    int new_height = limits[3]/div;

    // Limits {0,0,400,100}, max_segments 50 and div 2: 200 exceeds 50, so x splits into two
    // 200-wide children, but 50 does not, so y stays whole. Each child then splits into 100-wide
    // leaves.
    if(limits[2]/div <= max_segments && limits[3]/div <= max_segments) {
      is_segmented = false;
    } else {
      is_segmented = true;
      int num_x, num_y;
      int x, y;
      if(new_width <= max_segments) {
        new_width = limits[2];
        num_x = 1;
      } else num_x = div;
      if(new_height <= max_segments) {
        new_height = limits[3];
        num_y = 1;
      } else num_y = div;

      int [] num_segments_dims = new int[]{num_x, num_y};
      segments = (Segment [][]) Array.newInstance(Segment.class, num_segments_dims);

      x = limits[0];
      for(int i = 0; i < num_x; i++) {
        y = this.limits[1];
        for(int j = 0; j < num_y; j++) {
          int [] new_segment_limits = Movie.createRect(x, y, new_width, new_height);
          segments[i][j] = new Segment(new_segment_limits, max_segments, div, world);
          y += new_height;
        }
        x += new_width;
      }
    }
  }

  private final void addItemToSprites(Sprite item) {
    Sprite.addItem(item, this);
    int len = scrollables.length;
    int index = 0;

    // A free slot just before the live block is used. A full array grows by step, with old entries
    // shifted right, and index 0 takes the item.
    if(num_scrollables < len) {
      index = len - num_scrollables - 1;
    } else {
      Sprite [] slightly_larger = new Sprite[len + step];
      System.arraycopy(scrollables, 0, slightly_larger, step, len);
      scrollables = slightly_larger;
    }

    scrollables[index] = item;
    num_scrollables++;
    num_sprite_pointers++;
  }

  protected final boolean addItem(Sprite item) {
    boolean has_added_item = false;

    // Returns true if any leaf took the item; a sprite spanning several leaves is stored in each.
    if(Movie.rectIntersects(item.getLimits(), limits)) {
      if(!is_segmented) {
        addItemToSprites(item);
        has_added_item = true;
      } else {
        Segment segment = null;
        for(int i = segments.length - 1; i >= 0; i--) {
          for(int j = segments[0].length - 1; j >= 0; j--) {
            segment = segments[i][j];
            if(segment.addItem(item)) {
              has_added_item = true;
            }
          }
        }
      }
    }

    return has_added_item;
  }

  /**
   * last_near_sprite is the chain's tail and the new tail is returned. A mark left by an earlier
   * query would make its sprites be skipped.
   */
  protected final Sprite getItemsNear(int [] r, Sprite last_near_sprite, byte mark) {
    if(Movie.rectIntersects(limits, r)) {
      if(is_segmented) {
        Segment segment = null;
        for(int i = segments.length - 1; i >= 0; i--) {
          for(int j = segments[0].length - 1; j >= 0; j--) {
            segment = segments[i][j];
            last_near_sprite = segment.getItemsNear(r, last_near_sprite, mark);
          }
        }
      } else {
        int start_index = scrollables.length - num_scrollables;
        int end_index = scrollables.length - 1;
        Sprite sprite;

        for(int sprite_index = end_index; sprite_index >= start_index; sprite_index--) {
          sprite = scrollables[sprite_index];
          // The mark in parameters[2] stops a sprite found in several leaves from being linked
          // twice. Sprites with IS_PERMANENT are left out.
          if(sprite.parameters[2] != mark && (sprite.flags & Sprite.IS_PERMANENT) == 0) {
            last_near_sprite.scrollables[0] = sprite;
            sprite.parameters[2] = mark;
            last_near_sprite = sprite;
          }
        }
      }
    }
    return last_near_sprite;
  }

  final Sprite [] getScrollables() {
    return scrollables;
  }

  protected final World getWorld() {
    return world;
  }

  final void removeSprite(Sprite sprite) {
    int len = scrollables.length;
    int index;
    int i = len - 1;

    // Removes only the first match from the end, shifting earlier entries right so the live block
    // stays at the end.
    main_loop:
    while(i >= 0) {
      if(sprite == scrollables[i]) {
        index = i;
        while(index > 0) {
          scrollables[index] = scrollables[index - 1];
          index--;
        }
        scrollables[index] = null;
        num_scrollables--;
        break main_loop;
      }
      i--;
    }
  }

}
