/*
 * Shows a sprite through a fixed-size window that scrolls while direction keys are held, with
 * proportional scroll bars, a focus highlight and flashing arrow sprites. The constructor builds
 * an inner scene holding the outline, both bars and both markers, and adds the highlight, that
 * inner scene and two arrow scenes into this scene. setContent places the content, keeps only the
 * axes where it exceeds the window, and runs setScrollMode, which runs resizeBars, resizeMarkers
 * and positionMarkers in that order. update moves the content and repositions the markers each
 * frame; keyDownEvent only reports which keys it consumes.
 */
package com.zenvevo.meat.gameutil;

import javax.microedition.lcdui.Canvas;

import com.zenvevo.meat.Actor;
import com.zenvevo.meat.DrawableRect;
import com.zenvevo.meat.Movie;
import com.zenvevo.meat.Scene;
import com.zenvevo.meat.Sprite;

/**
 * The ARROW_ constants index the actor array passed to the constructor; the SCROLLMODE_ constants
 * are bit flags combined into scrollmode.
 */
public class ScrollBox extends Scene implements UIComponent {
		public final static int ARROW_LEFT               = 0;
		
		public final static int ARROW_RIGHT              = 1;
		
		public final static int ARROW_UP                 = 2;
		
		public final static int ARROW_DOWN               = 3;
		
		public final static int SCROLLMODE_HORIZONTAL    = 1;
		
		public final static int SCROLLMODE_VERTICAL      = 2;
		
		private Sprite sprite_content;
		
		/**
		 * Passed to flash() on each arrow scene when focus is gained.
		 */
		public static int FLASH_FREQ                   = 6;
		
		private int[] color_outline                    = Movie.YELLOW;
		
		private int[] color_bar_outline                = Movie.YELLOW;
		
		private int[] color_bar                        = Movie.BLACK;
		
		private int[] color_marker                     = Movie.YELLOW;
		
		private int[] color_highlight                  = Movie.YELLOW;
		
		private int highlight_width                    = 4;
		
		private int arrow_spacing                      = 4;
		
		/**
		 * Pixels the content moves per update() call while a direction key is held.
		 */
		private int scroll_speed                       = 8;
		
		/**
		 * Stays -1 until setContent runs; resizeMarkers and positionMarkers do nothing while it is
		 * -1.
		 */
		private int content_width                      = -1;
		
		private int content_height                     = -1;
		
		/**
		 * Bitmask that starts with both axes (value 3); setContent can only clear bits from it, so
		 * an axis dropped for small content stays off for later content.
		 */
		private int scrollmode                         = SCROLLMODE_HORIZONTAL
		                                                 | SCROLLMODE_VERTICAL;
		
		/**
		 * Holds the content, outline, bars and markers; added into this scene.
		 */
		private Scene scene_main;
		
		private Actor[] actor_arrows;
		
		private int width;
		
		private int height;
		
		/**
		 * Thickness of both bars and markers.
		 */
		private int margin_width;
		
		private boolean got_focus;
		
		private DrawableRect drect_highlight;
		
		private Sprite sprite_highlight;
		
		private DrawableRect drect_outline;
		
		private DrawableRect drect_vbar;
		
		private Sprite sprite_vbar;
		
		private DrawableRect drect_vbar_outline;
		
		private Sprite sprite_vbar_outline;
		
		private DrawableRect drect_hbar;
		
		private Sprite sprite_hbar;
		
		private DrawableRect drect_hbar_outline;
		
		private Sprite sprite_hbar_outline;
		
		private DrawableRect drect_hmarker;
		
		private Sprite sprite_hmarker;
		
		private DrawableRect drect_vmarker;
		
		private Sprite sprite_vmarker;
		
		private Scene scene_h_arrows;
		
		private Sprite arrow_l;
		
		private Sprite arrow_r;
		
		private Scene scene_v_arrows;
		
		private Sprite arrow_u;
		
		private Sprite arrow_d;
		
		/**
		 * @param actor_arrows
		 *            LEFT, RIGHT, UP, DOWN
		 */
		public ScrollBox(int width, int height, int margin_width,
		    Actor[] actor_arrows) {
			scene_main = new Scene(0, 0, width + 1, height + 1);
			this.actor_arrows = actor_arrows;
			this.width = width;
			this.height = height;
			this.margin_width = margin_width;
			got_focus = false;
			
			// The highlight extends highlight_width pixels past each side of the window and is
			// added to this scene before scene_main, hidden until getFocus.
			drect_highlight = new DrawableRect(0 - highlight_width, 0
			    - highlight_width, highlight_width * 2 + width, highlight_width
			    * 2 + height);
			drect_highlight.setColor(color_highlight);
			sprite_highlight = new Sprite(new Actor(drect_highlight));
			addSprite(sprite_highlight);
			sprite_highlight.hide();
			
			drect_outline = new DrawableRect(0, 0, width, height);
			drect_outline.setColor(color_outline);
			drect_outline.setFill(false);
			scene_main.addSprite(new Sprite(new Actor(drect_outline)));
			
			// Vertical bar
			drect_vbar = new DrawableRect(width - margin_width - 3, 3,
			    margin_width, height - margin_width - 7);
			drect_vbar.setColor(color_bar);
			drect_vbar.setFill(true);
			sprite_vbar = new Sprite(new Actor(drect_vbar));
			scene_main.addSprite(sprite_vbar);
			
			drect_vbar_outline = new DrawableRect(width - margin_width - 3, 3,
			    margin_width, height - margin_width - 7);
			drect_vbar_outline.setColor(color_outline);
			drect_vbar_outline.setFill(false);
			sprite_vbar_outline = new Sprite(new Actor(drect_vbar_outline));
			scene_main.addSprite(sprite_vbar_outline);
			
			// Horizontal bar
			drect_hbar = new DrawableRect(3, height - margin_width - 3, width
			    - margin_width - 7, margin_width);
			drect_hbar.setColor(color_bar);
			drect_hbar.setFill(true);
			sprite_hbar = new Sprite(new Actor(drect_hbar));
			scene_main.addSprite(sprite_hbar);
			
			drect_hbar_outline = new DrawableRect(3,
			    height - margin_width - 3, width - margin_width - 7,
			    margin_width);
			drect_hbar_outline.setColor(color_outline);
			drect_hbar_outline.setFill(false);
			sprite_hbar_outline = new Sprite(new Actor(drect_hbar_outline));
			scene_main.addSprite(sprite_hbar_outline);
			
			// H Marker
			drect_hmarker = new DrawableRect(0, 0, 1, 1);
			// dimensions are updated later
			drect_hmarker.setColor(color_marker);
			drect_hmarker.setFill(true);
			sprite_hmarker = new Sprite(new Actor(drect_hmarker));
			scene_main.addSprite(sprite_hmarker);
			sprite_hmarker.hide();
			
			// V Marker
			drect_vmarker = new DrawableRect(0, 0, 1, 1);
			// dimensions are updated later
			drect_vmarker.setColor(color_marker);
			drect_vmarker.setFill(true);
			sprite_vmarker = new Sprite(new Actor(drect_vmarker));
			scene_main.addSprite(sprite_vmarker);
			sprite_vmarker.hide();
			
			addSprite(scene_main);
			
			// Add the arrows last
			scene_h_arrows = new Scene();
			arrow_l = new Sprite(this.actor_arrows[ARROW_LEFT]);
			// Each arrow is placed arrow_spacing pixels outside the highlight edge and set to half
			// the width or height on the other axis.
			arrow_l.setRight(sprite_highlight.getLeft() - arrow_spacing);
			arrow_l.loc[1] = height / 2;
			scene_h_arrows.addSprite(arrow_l);
			arrow_r = new Sprite(this.actor_arrows[ARROW_RIGHT]);
			arrow_r.setLeft(sprite_highlight.getRight() + arrow_spacing);
			arrow_r.loc[1] = height / 2;
			scene_h_arrows.addSprite(arrow_r);
			addSprite(scene_h_arrows);
			
			scene_v_arrows = new Scene();
			arrow_u = new Sprite(this.actor_arrows[ARROW_UP]);
			arrow_u.setBottom(sprite_highlight.getTop() - arrow_spacing);
			arrow_u.loc[0] = width / 2;
			scene_v_arrows.addSprite(arrow_u);
			arrow_d = new Sprite(this.actor_arrows[ARROW_DOWN]);
			arrow_d.setTop(sprite_highlight.getBottom() + arrow_spacing);
			arrow_d.loc[0] = width / 2;
			scene_v_arrows.addSprite(arrow_d);
			addSprite(scene_v_arrows);
		}// public ScrollBox
		
		/**
		 * Re-applies the constructor's arrow offsets, so arrow_spacing or highlight changes take
		 * effect.
		 */
		private final void positionArrows() {
			arrow_l.setRight(sprite_highlight.getLeft() - arrow_spacing);
			arrow_r.setLeft(sprite_highlight.getRight() + arrow_spacing);
			arrow_u.setBottom(sprite_highlight.getTop() - arrow_spacing);
			arrow_d.setTop(sprite_highlight.getBottom() + arrow_spacing);
		}
		
		/**
		 * Maps the content's scroll offset onto the bar with fixed-point math: offset = |content
		 * left| × bar width ÷ content width. Example: bar 87 wide, content 300 wide, content left
		 * at -120 gives 120 × 0.29 = 34.8, rounded to 35 pixels from the bar's left.
		 */
		private final void positionMarkers() {
			if (content_width != -1) {
				int ratio = Movie.FP_div(Movie.FP_toFP(sprite_hbar
				    .getBounds()[2]), Movie.FP_toFP(content_width));
				int offset = Movie.FP_toIntRounded(Movie.FP_mul(Movie
				    .FP_toFP(Math.abs(sprite_content.getLeft())), ratio));
				sprite_hmarker.setLeft(offset + sprite_hbar.getLeft());
				sprite_hmarker.setTop(sprite_hbar.getTop());
				
				ratio = Movie.FP_div(Movie.FP_toFP(sprite_vbar.getBounds()[3]),
				    Movie.FP_toFP(content_height));
				offset = Movie.FP_toIntRounded(Movie.FP_mul(Movie
				    .FP_toFP(Math.abs(sprite_content.getTop())), ratio));
				sprite_vmarker.setTop(offset + sprite_vbar.getTop());
				sprite_vmarker.setLeft(sprite_vbar.getLeft());
				
				// Markers are shown here but only hidden by resizeBars.
				if ((scrollmode & SCROLLMODE_HORIZONTAL) > 0) {
					sprite_hmarker.show();
				}
				if ((scrollmode & SCROLLMODE_VERTICAL) > 0) {
					sprite_vmarker.show();
				}
			}
		}
		
		/**
		 * Each axis's presence decides the other bar's length: with a horizontal bar the vertical
		 * bar loses margin_width so the two do not overlap; without it the vertical bar runs
		 * height minus 7.
		 */
		private final void resizeBars() {
			if ((scrollmode & SCROLLMODE_HORIZONTAL) > 0) {
				drect_vbar.setRect(width - margin_width - 3, 3, margin_width,
				    height - margin_width - 7);
				drect_vbar_outline.setRect(width - margin_width - 3, 3,
				    margin_width, height - margin_width - 7);
				// Show bar
				sprite_hbar.show();
				sprite_hbar_outline.show();
				sprite_hmarker.show();
			} else {
				// Hide the horizontal bar
				drect_vbar.setRect(width - margin_width - 3, 3, margin_width,
				    height - 7);
				drect_vbar_outline.setRect(width - margin_width - 3, 3,
				    margin_width, height - 7);
				sprite_hbar.hide();
				sprite_hbar_outline.hide();
				sprite_hmarker.hide();
			}
			
			if ((scrollmode & SCROLLMODE_VERTICAL) > 0) {
				drect_hbar.setRect(3, height - margin_width - 3, width
				    - margin_width - 7, margin_width);
				drect_hbar_outline.setRect(3, height - margin_width - 3, width
				    - margin_width - 7, margin_width);
				// Show bar
				sprite_vbar.show();
				sprite_vbar_outline.show();
				sprite_vmarker.show();
			} else {
				// Hide the vertical bar
				drect_hbar.setRect(3, height - margin_width - 3, width - 7,
				    margin_width);
				drect_hbar_outline.setRect(3, height - margin_width - 3,
				    width - 7, margin_width);
				sprite_vbar.hide();
				sprite_vbar_outline.hide();
				sprite_vmarker.hide();
			}
			
			// Recalculate the bounds for the sprites (manually force this)
			sprite_hbar.getActor().clearBounds();
			sprite_hbar_outline.getActor().clearBounds();
			sprite_vbar.getActor().clearBounds();
			sprite_vbar_outline.getActor().clearBounds();
			
			resizeMarkers();
			positionMarkers();
		}// resizeBars
		
		/**
		 * Marker length = bar length × window size ÷ content size. Example: bar 87 wide, window
		 * 100, content 300 gives 29 pixels; the vertical marker gets one extra pixel.
		 */
		private final void resizeMarkers() {
			if (content_width != -1) {
				// set the length of the markers proportional to the visible
				// part of the content
				int ratio = Movie.FP_div(Movie.FP_toFP(width), Movie
				    .FP_toFP(content_width));
				int length = Movie.FP_toIntRounded(Movie.FP_mul(Movie.FP_toFP(sprite_hbar
				    .getBounds()[2]), ratio));
				drect_hmarker.setRect(0, 0, length, margin_width);
				sprite_hmarker.getActor().clearBounds();
				
				ratio = Movie.FP_div(Movie.FP_toFP(height), Movie
				    .FP_toFP(content_height));
				length = Movie.FP_toIntRounded(Movie.FP_mul(Movie.FP_toFP(sprite_vbar
				    .getBounds()[3]), ratio));
				drect_vmarker.setRect(0, 0, margin_width, length + 1);
				sprite_vmarker.getActor().clearBounds();
			}
		}// resizeMarkers
		
		private void setScrollSpeed(int scroll_speed) {
			this.scroll_speed = scroll_speed;
		}// setScrollSpeed
		
		/**
		 * Highlight and arrow flashing are shown only for axes enabled in scrollmode; got_focus is
		 * set last.
		 */
		public void getFocus() {
			sprite_highlight.show();
			
			if ((scrollmode & SCROLLMODE_HORIZONTAL) > 0) {
				scene_h_arrows.flash(FLASH_FREQ);
			}
			if ((scrollmode & SCROLLMODE_VERTICAL) > 0) {
				scene_v_arrows.flash(FLASH_FREQ);
			}
			
			got_focus = true;
		}// getFocus
		
		public boolean isActive() {
			// Always active for scrolling
			return true;
		}// isActive
		
		/**
		 * Returns true for all four directions whatever the scroll mode, so the keys are consumed
		 * even on a disabled axis; movement happens in update() through keyHeld.
		 */
		public boolean keyDownEvent(int keycode) {
			boolean keyEvent;
			// Scrolling itself is done in update()
			switch (Movie.movie.getGameAction(keycode)) {
				case Canvas.LEFT:
					keyEvent = true;
					break;
				case Canvas.RIGHT:
					keyEvent = true;
					break;
				case Canvas.DOWN:
					keyEvent = true;
					break;
				case Canvas.UP:
					keyEvent = true;
					break;
				default:
					keyEvent = false;
					break;
			}// switch
			return keyEvent;
		}// keyDownEvent
		
		public boolean keyUpEvent(int keycode) {
			return false;
		}// keyUpEvent
		
		/**
		 * Hides both arrow scenes, undoing the flashing started in getFocus.
		 */
		public void loseFocus() {
			sprite_highlight.hide();
			scene_h_arrows.hide();
			scene_v_arrows.hide();
			got_focus = false;
		}// loseFocus
		
		public final void setArrowSpacing(int arrow_spacing) {
			this.arrow_spacing = arrow_spacing;
			positionArrows();
		}// setArrowSpacing
		
		/**
		 * Stores the colour and applies it to both filled bars immediately.
		 */
		public void setBarColor(int[] color_bar) {
			this.color_bar = color_bar;
			drect_hbar.setColor(color_bar);
			drect_vbar.setColor(color_bar);
		}// setBarColor
		
		public void setBarOutlineColor(int[] color_bar_outline) {
			this.color_bar_outline = color_bar_outline;
			drect_hbar_outline.setColor(color_bar_outline);
			drect_vbar_outline.setColor(color_bar_outline);
		}// setBarOutlineColor
		
		public void setBgColor(int[] color) {
			scene_main.setBgColor(color);
		}// setBgColor
		
		/**
		 * Any previous content is killed before the new sprite replaces it and is reset to the
		 * top-left corner.
		 */
		public void setContent(Sprite sprite_content) {
			if (this.sprite_content != null) {
				this.sprite_content.kill();
			}
			this.sprite_content = sprite_content;
			this.sprite_content.setLeft(0);
			this.sprite_content.setTop(0);
			// Force the content to layer index 0
			scene_main.addSprite(this.sprite_content, 0);
			// Save the width/height for calculations when scrolling
			content_width = sprite_content.getBounds()[2];
			content_height = sprite_content.getBounds()[3];
			int scrollmode = 0;
			// An axis stays enabled only if it was already on and the content is larger than the
			// window on that axis; equal sizes disable it.
			if((this.scrollmode & SCROLLMODE_HORIZONTAL) > 0 && content_width > width) {
				scrollmode |= SCROLLMODE_HORIZONTAL;
			} else {
				scrollmode = 0;
			}
			if((this.scrollmode & SCROLLMODE_VERTICAL) > 0 && content_height > height) {
				scrollmode |= SCROLLMODE_VERTICAL;
			}
			// setScrollMode already resizes and positions the markers through resizeBars; the two
			// calls after it repeat that work with the same inputs.
			setScrollMode(scrollmode);
			resizeMarkers();
			positionMarkers();
		}// setContent
		
		public void setHighlightColor(int[] color) {
			drect_highlight.setColor(color);
		}// setHighlightColor
		
		/**
		 * Rebuilds the highlight rectangle around the window with the new border width.
		 */
		public void setHighlightWidth(int highlight_width) {
			this.highlight_width = highlight_width;
			drect_highlight.setRect(0 - this.highlight_width, 0
			    - this.highlight_width, width + (this.highlight_width * 2),
			    height + (this.highlight_width * 2));
		}// setHighlightWidth
		
		public void setMarkerColor(int[] color) {
			drect_hmarker.setColor(color);
			drect_vmarker.setColor(color);
		}// setMarkerColor
		
		public void setOutlineColor(int[] color_outline) {
			this.color_outline = color_outline;
			drect_outline.setColor(color_outline);
		}// setOutlineColor
		
		/**
		 * Turning an axis off hides its arrows at once; turning it on leaves them to getFocus.
		 */
		public void setScrollMode(int scrollmode) {
			// Make changes based on mode
			this.scrollmode = scrollmode;
			if ((this.scrollmode & SCROLLMODE_HORIZONTAL) <= 0) {
				scene_h_arrows.hide();
			}
			if ((this.scrollmode & SCROLLMODE_VERTICAL) <= 0) {
				scene_v_arrows.hide();
			}
			resizeBars();
		}// setScrollMode
		
		/**
		 * Each call moves the content at most one step per enabled axis; RIGHT wins over LEFT and
		 * DOWN over UP when both are held. Always returns true.
		 */
		public boolean update() {
			if (sprite_content != null) {
				Movie movie = Movie.movie;
				if ((scrollmode & SCROLLMODE_HORIZONTAL) > 0) {
					if (movie.keyHeld(Canvas.RIGHT)) {
						sprite_content.loc[0] -= scroll_speed;
						
						// Clamps so the content's right edge never moves inside the window.
						// Example: width 100, content 300 wide at left -196, speed 8 gives left
						// -204 and right 96, so it is set back to right 100 (left -200).
						if (sprite_content.getRight() < width) {
							sprite_content.setRight(width);
						}
						positionMarkers();
					} else if (movie.keyHeld(Canvas.LEFT)) {
						sprite_content.loc[0] += scroll_speed;
						
						// Clamps so the content never moves right of the window's left edge; the
						// vertical branch below uses the same limits on top and bottom.
						if(sprite_content.getLeft() > 0) {
							sprite_content.setLeft(0);
						}
						positionMarkers();
					}
				}
				
				if ((scrollmode & SCROLLMODE_VERTICAL) > 0) {
					if (movie.keyHeld(Canvas.DOWN)) {
						sprite_content.loc[1] -= scroll_speed;
						
						if (sprite_content.getBottom() < height) {
							sprite_content.setBottom(height);
						}
						positionMarkers();
					} else if (movie.keyHeld(Canvas.UP)) {
						sprite_content.loc[1] += scroll_speed;
						
						if (sprite_content.getTop() > 0) {
							sprite_content.setTop(0);
						}
						positionMarkers();
					}
				}
			}
			
			return true;
		}// update
}// class ScrollBox
