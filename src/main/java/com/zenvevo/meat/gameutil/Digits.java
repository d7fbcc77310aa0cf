package com.zenvevo.meat.gameutil;

import com.zenvevo.meat.Actor;
import com.zenvevo.meat.Movie;
import com.zenvevo.meat.Sprite;

import javax.microedition.lcdui.Graphics;

/**
 * Digits is a Sprite which displays a generic non-negative numerical value.
 * It can display numbers with or without leading zeros, aligned left, right or centred, with an optional superscript,
 * and values either wrap or stop when the maximum is reached.
 */
public class Digits extends Sprite {
	/**Frames of the superscript Actor: ST, ND, RD and TH.*/
	public static final int ST = 0, ND = 1, RD = 2, TH = 3;
	/**Method of dealing with amounts larger than can possibly be displayed: WRAP cycles, STOP clamps to the maximum.*/
	public static final int WRAP = 2, STOP = 3;
	/**LONG displays all digits including leading zeros.
	 * SHORT removes leading zeros.*/
	public static final int LONG = 0, SHORT = 1;
	/**Default Actor containing all digits from 0-9.*/
	private static Actor defaultDigits = null;
	private int alignment = 0;
	/**Determines whether to remove leading zeros*/
	private int displayMode = 0;
	/**Determines what method should be used to display amounts outside the maximum value.*/
	private int countMode = WRAP;
	private Actor actor_superscript;
	/**The superscript sprite is a {@link Sprite} to be wrapped around the superscript actor.*/
	private Sprite sprite_superscript;
	int numDigits;
	int spacing;//the spacing between digits
	int digitWidth;//The width in pixels of each digit.
	/**The maximum number this Digits Sprite can display.*/
	int max;
	/**The number that this Digits is rendering on the screen.*/
	int number;
	/**The value set by the Digits's display() method, before potential alterations due to count mode.*/
	private int amount = 0;
	
	/**An overridden version of super.getBounds() that takes into account number of digits and alignment.*/
	int[] bounds;
	
	/**Constructs a digits Sprite at the origin that will display at arbitrary length.
	 * @param length the width of the Digits, in digits.
	 * @param digits the Actor to use for this Digits Sprite's Actor
	 */
	public Digits(int length, Actor digits) {
		this(0, 0, length, digits);
	}
	/**Constructs a digits Sprite that will display the given number of digits.
	 * @param x the x coord the digit is rendered at.
	 * @param y the y coord the digit is rendered at.
	 * @param i the number of digits this Digits Sprite contains.
	 * @param actor the Actor holding the digit frames 0-9.
	 */
	public Digits(int x, int y, int i, Actor actor) {
		super(x, y);
		setActor(actor);
		getActor().freeze();
		// max is 10 to the power of the digit count, so 3 digits give max 1000 and the values 0 to
		// 999.
		max = Movie.FP_int_pow(10, i);
		numDigits = i;
		number = 0;
		getActor().calculateCollisionBounds();
		digitWidth = getActor().getBounds()[2];
		int w = getActor().getBounds()[2];
		// bounds may already exist from the overridden setActor call above, which runs while
		// numDigits is still 0, so the width is set again here.
		if (bounds == null) bounds = new int[4];
		bounds[2] = w * i;
		bounds[3] = getActor().getBounds()[3];
		setFlag(1024, false);
	}
	public void display(int countTime) {
		this.amount = countTime;
		// WRAP keeps the low digits, so 1234 shows as 234 when max is 1000. Java's % keeps the
		// sign, so negative input is left for the clamp below.
		if (countMode == WRAP) number = countTime % max;
		else {
			number = countTime;
			// STOP clamps, so 1234 shows as 999.
			if (number >= max) number = max-1;
		}
		if (number < 0) number = 0;
		// In SHORT mode the width depends on number, so the cached bounds are dropped.
		bounds = null;//Make getBounds() recalculate the bounds
	}
	/**Displays this.number, and then all of its superscript, if available.*/
	public boolean drawToScreen(int x, int y, Graphics g) {
		// i starts at the highest place value and steps down, so max 1000 gives 100, 10 and 1.
		int i = max/10, t = this.number;
		Actor a = getActor();
		int r = 0;
		// Alignment 2 is centred in getBounds, and it has the same value as WRAP.
		if (alignment == WRAP) {
			x -= getBounds()[2]/2;//account for the digits being in center of text
			if (actor_superscript == null) {
				x+= getActor().getBounds()[2]/2;
			}
		}
		while (i >= 1) {
			r = t/i;
			t = t - (i*r);
			//Leading zeros are skipped unless in LONG mode
			if (displayMode != LONG && i != 1 && number < 10 * i && r <= 0) { }
			else {
				a.setFrame(r);
				a.draw(g, x, y);
				x+= digitWidth;
			}
			i/=10;
		}//Now draw superscript
		// After the loop r holds the units digit; 11, 12 and 13 take TH.
		if (actor_superscript != null) {//The superscript frame is chosen by the last digit
			sprite_superscript.setTop(getTop());
			switch(number % 100 / 10 == 1 ? 0 : r) {
			case 1: actor_superscript.setFrame(ST);
			break;
			case 2: actor_superscript.setFrame(ND);
			break;
			case 3: actor_superscript.setFrame(RD);
			break;
			default: actor_superscript.setFrame(TH);
			}
			// The superscript is centred vertically on the digit. A digit 12 high with a
			// superscript 6 high gives an offset of 3.
			actor_superscript.draw(g, x, y - (a.getBounds()[3] - actor_superscript.getBounds()[3])/2);
		}
		return true;
	}
	/*
	 * @see Sprite#getBounds()
	 */
	public int[] getBounds() {
		// The cached bounds are reused until a setter or display() clears them.
		if (bounds != null) return bounds;
		bounds = new int[4];
		bounds[0] = loc[0]+getActor().getBounds()[0];
		bounds[1] = loc[1]+getActor().getBounds()[1];
		int width = numDigits;
		if (displayMode == SHORT) {//count only the significant digits
			int orig = number;
			width = 1;//If the Digits Sprite is empty it still contains one number: '0'.
			while (orig >= 10) {//Keep dividing by 10 until the number is empty
				orig = orig/10;
				width++;
			}
		}
		// digitWidth already includes spacing. With width 8 and spacing 2, three digits give 30 -
		// 2 = 28.
		bounds[2] = width*digitWidth-spacing;//-spacing to account for the spacing behind the last digit
		bounds[3] = getActor().getBounds()[3];
		//Now, ensure that the bounds are set properly for alignment: 2 is centred, 1 is right aligned
		if (alignment == 2) bounds[0] = loc[0] - bounds[2]/2;
		else if (alignment == 1) bounds[0] = loc[0] - bounds[2];
		return bounds;
	}
	/**The value last passed to display(), before alterations due to count mode.*/
	public int getDisplay() { return amount; }
	public void initialise() {
		super.initialise();
		countMode = WRAP;
		displayMode = LONG;
		alignment = 0;
	}
	/**
	 * Note, this method calculates the new bounds based on the Actor's size, and the amount of digits this Digit Sprite has.
	 */
	public void setActor(Actor a) {
		super.setActor(a);
		a.calculateCollisionBounds();
		digitWidth = a.getBounds()[2];
		// This makes sure the bounds array exists before its width and height are overwritten.
		getBounds();
		bounds[2] = digitWidth * numDigits;
		bounds[3] = a.getBounds()[3];
		setSpacing(spacing);
	}
	public void setAlignment(int align) {
		this.alignment = align;
		bounds = null;//Recalculate the bounds, please.
	}

	public void setCols(int length) {
		numDigits = length;
		// max is recomputed so that WRAP and STOP use the new column count.
		max = Movie.FP_int_pow(10, numDigits);
		getBounds();
		bounds[2] = length * digitWidth;
	}
	public void setCountMode(int mode) {
		this.countMode = mode;
	}
	/**Sets whether leading zeros are shown (LONG) or removed (SHORT).*/
	public void setDisplayMode(int mode) {
		this.displayMode = mode;
		bounds = null;
	}
	public void setSpacing(int spacing) {
		bounds = null;
		this.spacing = spacing;
		// Starting again from the frame width keeps repeated calls from adding the spacing more
		// than once.
		digitWidth = getActor().getBounds()[2];
		digitWidth += spacing;//So that we include the width of the digit (not assuming monospacing)
		setSuperscript(actor_superscript);//So the new spacing applies on the superscript
	}
	public void setSuperscript(Actor set) {
		// A superscript can never be removed through this method. setSpacing relies on a null
		// being ignored here.
		if (set == null) return;//Ignore a null superscript
		this.actor_superscript = set;
		sprite_superscript = new Sprite(actor_superscript);
		sprite_superscript.setTop(this.getTop());
		//set the width to take into account the superscript.
		getBounds();
		bounds[2] = (digitWidth * numDigits) + set.getBounds()[2];
	}
}
