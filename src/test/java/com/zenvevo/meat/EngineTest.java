package com.zenvevo.meat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.view.KeyEvent;

import com.zenvevo.meat.android.AppTestRunner;
import com.zenvevo.meat.android.StubMovie;
import com.zenvevo.meat.gameutil.Button;
import com.zenvevo.meat.gameutil.GraphicalFont;
import com.zenvevo.meat.gameutil.ParagraphFormat;
import com.zenvevo.meat.gameutil.Platform;
import com.zenvevo.meat.gameutil.ScrollBox;
import com.zenvevo.meat.gameutil.TextEntry;
import com.zenvevo.meat.gameutil.UIContainer;
import com.zenvevo.meat.media.AndroidMediaInterface;
import com.zenvevo.meat.media.DefaultMIDP2MediaInterface;
import com.zenvevo.meat.media.DefaultMediaInterface;
import com.zenvevo.meat.media.J2SEMediaInterface;
import com.zenvevo.meat.media.MediaInterface;
import com.zenvevo.meat.media.MotoMIDP2MediaInterface;
import com.zenvevo.meat.media.SharpMIDP2MediaInterface;
import com.zenvevo.meat.motion.Bounce;
import com.zenvevo.meat.motion.Drop;
import com.zenvevo.meat.motion.Elipse;
import com.zenvevo.meat.motion.Motion;
import com.zenvevo.meat.physics.Vec;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import net.jscience.math.MathFP;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The engine's parts the game does not use, drawn onto a bitmap or moved by Scene.update. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EngineTest {

	private static final int RED = 0xffff0000;

	private Bitmap bitmap;

	private Graphics g;

	private byte tick;

	@Before
	public void movie() {
		MIDlet.setContext(RuntimeEnvironment.getApplication());
		new StubMovie(null);
		// A 200 x 100 screen, as a device would give it.
		Movie.width = 200;
		Movie.height = 100;
		Movie.current_clip = new int[] { 0, 0, 200, 100 };
		bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		g = new Graphics(new Canvas(bitmap));
	}

	/** The display size is read once per process; the app's tests that follow read their own. */
	@After
	public void display() {
		Movie.display_width = Movie.display_height = -1;
	}

	private Sprite add(Scene scene, Drawable d, int x, int y) {
		Sprite s = new Sprite(x, y, new Actor(d));
		scene.addSprite(s);
		return s;
	}

	private int pixel(int x, int y) { return bitmap.getPixel(x, y); }

	@Test
	public void sceneDrawsShapesRotatedAndScaled() {
		Scene scene = new Scene();
		DrawableRect rect = new DrawableRect(0, 0, 10, 10);
		rect.setColor(Movie.RED);
		add(scene, rect, 5, 5);
		DrawableRoundRect round = new DrawableRoundRect(0, 0, 20, 10, 6, 6);
		round.setColor(Movie.RED);
		add(scene, round, 30, 5);
		DrawableArc arc = new DrawableArc(0, 0, 20, 20, 0, 360);
		arc.setColor(Movie.RED);
		add(scene, arc, 60, 5);
		DrawableArcFP circle = new DrawableArcFP(10);
		circle.setColor(Movie.RED);
		add(scene, circle, 100, 15);
		// Turned half round about its first point, the triangle points up and left of it.
		DrawableTriangle triangle = new DrawableTriangle(0, 0, 20, 0, 10, 20);
		triangle.setColor(Movie.RED);
		triangle.setRotation(180);
		add(scene, triangle, 150, 60);
		// A polygon turned and then set back to 0 degrees draws unturned.
		DrawablePolygon square = new DrawablePolygon(new int[][] { { 0, 0 }, { 10, 0 }, { 10, 10 }, { 0, 10 } });
		square.setRotation(45);
		square.draw(g, 0, 0);
		square.setRotationFP(0);
		bitmap.eraseColor(0);
		add(scene, square, 20, 70);
		DrawablePolygon big = new DrawablePolygon(new int[][] { { 0, 0 }, { 10, 0 }, { 10, 10 }, { 0, 10 } });
		big.setScaleFP(Movie.FP_TWO);
		add(scene, big, 150, 75);
		scene.update(++tick);
		scene.draw(g, 0, 0);

		assertEquals(RED, pixel(10, 10));
		assertEquals(RED, pixel(40, 10));
		assertEquals(RED, pixel(70, 15));
		assertEquals(RED, pixel(100, 15));
		assertEquals(RED, pixel(140, 50));
		assertEquals(0, pixel(160, 65));
		assertTrue(pixel(25, 70) != 0);
		assertEquals(0, pixel(13, 77));
		assertTrue(pixel(165, 75) != 0);
		assertTrue(pixel(170, 85) != 0);
	}

	@Test
	public void vecPolygonDrawsRotatesScalesAndSplits() {
		long one = Vec.FP_ONE;
		assertEquals(MathFP.toFP(1), one);
		Vec side = new Vec(0, 0, 10, 0);
		Vec copy = new Vec();
		copy.copyFrom(side);
		copy.rotate(one, 0);
		assertEquals(10, copy.getEndPoint()[1]);
		copy.scale(2 * one);
		assertEquals(20, copy.getEndPoint()[1]);
		assertEquals(0, side.getEndPoint()[1]);

		int[][] square = { { 0, 0 }, { 20, 0 }, { 20, 20 }, { 0, 20 }, { 0, 0 } };
		DrawableVecPolygon turned = new DrawableVecPolygon(square);
		turned.setRotation(90);
		DrawableVecPolygon big = new DrawableVecPolygon(square);
		big.setScaleFP(2 * one);
		DrawableVecPolygon parted = new DrawableVecPolygon(square);
		Scene scene = new Scene();
		add(scene, turned, 50, 50);
		add(scene, big, 120, 10);
		add(scene, parted, 10, 10);
		scene.update(++tick);
		scene.draw(g, 0, 0);
		// Turned a quarter, the square lies left of its origin; doubled, it reaches 40 across.
		assertTrue(pixel(40, 50) != 0);
		assertEquals(0, pixel(60, 50));
		assertTrue(pixel(155, 10) != 0);
		// Split, each side moves out from the centre: the top side goes right.
		assertEquals(10, parted.getScreenPoints()[0][0]);
		parted.split(5 * one);
		parted.draw(g, 10, 10);
		assertEquals(15, parted.getScreenPoints()[0][0]);

		// Turned and set back to 0, or doubled and set back to 1, it draws as given.
		turned.setRotation(0);
		turned.draw(g, 0, 0);
		assertEquals(20, turned.getScreenPoints()[1][0]);
		big.setScaleFP(one);
		big.draw(g, 0, 0);
		assertEquals(20, big.getScreenPoints()[1][0]);
		// Split while turned, the pieces move at the split's speed, 5 a frame.
		turned.setRotation(90);
		turned.split(5 * one);
		int[] xs = new int[3];
		for (int i = 0; i < 3; i++) {
			turned.draw(g, 0, 0);
			xs[i] = turned.getScreenPoints()[0][0];
		}
		assertArrayEquals(new int[] { 5, 10, 15 }, xs);
	}

	@Test
	public void actorsTextsAndScenesKeepTheirFramesAndBounds() {
		// A cleared actor draws empty frames; one whose shown last frame is removed draws the new
		// last one.
		Actor cleared = box(Movie.RED);
		cleared.addDrawable(new DrawableRect(0, 0, 5, 5));
		cleared.clear();
		assertTrue(cleared.draw(g, 0, 0));
		Actor shortened = box(Movie.RED);
		shortened.addDrawable(new DrawableRect(0, 0, 5, 5));
		shortened.setFrame(1);
		shortened.removeDrawable(1);
		assertTrue(shortened.draw(g, 0, 0));
		shortened.setCollisionBounds(new int[] { 0, 0, 4, 4 });
		shortened.setCollisionBounds();
		assertArrayEquals(new int[] { 0, 0, 10, 10 }, shortened.getCollisionBounds());

		// Graphical text keeps its place when its text changes.
		GraphicalFont font = font();
		DrawableGraphicalText label = new DrawableGraphicalText(font, new ParagraphFormat(0, 0, 0, 0), "abc", null);
		int top = label.getBounds()[1];
		label.setText("de");
		label.setText("fgh");
		assertEquals(top, label.getBounds()[1]);
		// getWidth measures the text asked for, also after drawString cached it.
		ParagraphFormat line = new ParagraphFormat(0, 0, 0, 0);
		font.drawString(g, "wide text", 0, 20, line);
		assertEquals(font.stringWidth("wide text", line), font.getWidth("wide text", line));

		// Wrapped text set to empty shows no lines; on the device type that shifts text left, the
		// lines shift once, as the background does.
		DrawableText wrapped = new DrawableText("one two three four");
		wrapped.wrap(40);
		assertTrue(wrapped.getLines().length > 1);
		wrapped.setText("");
		assertArrayEquals(new String[] { "" }, wrapped.getLines());
		int[] xs = new int[1];
		Graphics recorder = new Graphics(new Canvas(bitmap)) {
			@Override
			public void drawString(String str, int x, int y, int anchor) { xs[0] = x; }
		};
		wrapped.setText("one two three four");
		wrapped.draw(recorder, 50, 50);
		int unshifted = xs[0];
		new StubMovie(null) {
			@Override
			public int getDeviceType() { return 55; }
		};
		wrapped.draw(recorder, 50, 50);
		assertEquals(unshifted - (Integer) com.zenvevo.meat.android.AppCase.get(wrapped, "m_width"), xs[0]);

		// A cleared scene has no foreground; a sprite at 0,0 works out its limits.
		Scene scene = new Scene();
		Sprite only = add(scene, new DrawableRect(0, 0, 10, 10), 0, 0);
		assertTrue(scene.getForegroundSprite() == only);
		scene.clear();
		assertTrue(scene.getForegroundSprite() == null);
		assertEquals(10, only.getLimits()[2]);
	}

	@Test
	public void fixedPointMathRoundsAndInverts() {
		int half = Movie.FP_HALF, one = Movie.FP_ONE;
		assertEquals(2, Movie.FP_toIntRounded(one + half + half / 2));
		assertEquals(-2, Movie.FP_toIntMotion(-(one + half)));
		assertEquals(3 * one, Movie.FP_pow(3 * one, 1));
		assertEquals(9 * one, Movie.FP_pow(3 * one, 2));
		// pi/4, pi/6 and 3pi/4 radians, within 0.01.
		assertEquals(3217, Movie.FP_atan(one), 41);
		assertEquals(2145, Movie.FP_asin(half), 41);
		assertEquals(9651, Movie.FP_atan2(one, -one), 41);
		assertEquals(-Movie.FP_atan(one), Movie.FP_atan(-one));
	}

	@Test
	public void viewScrollsOverTheTilesOfAWorld() {
		World world = new World(400, 100);
		DrawableRect cell = new DrawableRect(0, 0, 10, 10);
		cell.setColor(Movie.RED);
		world.addItem(new Platform(115, 5, new Actor(cell), (short) 3, (short) 1));
		View view = new View(world, new int[] { 0, 0, 100, 50 });
		Scene scene = new Scene();
		scene.addSprite(view);
		scene.update(++tick);
		scene.checkCollisions(tick);
		scene.draw(g, 0, 0);
		assertEquals(0, pixel(5, 5));
		view.setView(95, 0);
		scene.update(++tick);
		scene.checkCollisions(tick);
		bitmap.eraseColor(0);
		scene.draw(g, 0, 0);
		assertEquals(RED, pixel(10, 5));
		assertEquals(RED, pixel(30, 5));
		assertEquals(0, pixel(40, 5));
	}

	@Test
	public void motionsMoveASprite() throws Exception {
		Scene scene = new Scene();
		Sprite bouncer = add(scene, new DrawableRect(0, 0, 2, 2), 0, 0);
		Bounce bounce = new Bounce(bouncer, Motion.HORIZONTAL);
		bounce.setProperty(Motion.MIN_LIMIT, 0);
		bounce.setProperty(Motion.MAX_LIMIT, 20);
		bounce.setProperty(Motion.VELOCITY, 8);
		bouncer.setHMotion(bounce);

		Sprite dropper = add(scene, new DrawableRect(0, 0, 2, 2), 0, 0);
		Drop drop = new Drop(dropper);
		drop.setProperty(Motion.MAX_LIMIT, 50);
		dropper.setVMotion(drop);

		Sprite circler = add(scene, new DrawableRect(0, 0, 2, 2), 100, 100);
		Elipse elipse = new Elipse(circler, Motion.HORIZONTAL);
		elipse.setProperty(Elipse.FP_RADIUS, Movie.FP_toFP(10));
		elipse.setProperty(Elipse.FP_VELOCITY, Movie.FP_toFP(90));
		circler.setHMotion(elipse);

		int[] xs = new int[4];
		for (int i = 0; i < 4; i++) {
			scene.update(++tick);
			xs[i] = bouncer.loc[0];
		}
		// setHMotion takes the first step (to 8); the edge at 20 turns the sprite back.
		assertArrayEquals(new int[] { 16, 20, 12, 4 }, xs);
		for (int i = 0; i < 40; i++) scene.update(++tick);
		assertTrue(dropper.loc[1] > 0);
		assertTrue(Math.abs(circler.loc[0] - 100) <= 10);

		// An elevator moving 5 right carries each rider 5, also when a rider before them steps
		// off.
		Platform lift = new Platform(50, 55, new Actor(new DrawableRect(0, 0, 100, 10)), (short) 1, (short) 1);
		((byte[]) com.zenvevo.meat.android.AppCase.get(lift, "platform_properties"))[Platform.TYPE] = Platform.ELEVATOR;
		lift.update();
		java.lang.reflect.Method ride = Platform.class.getDeclaredMethod("addCargo", Sprite.class, int.class);
		ride.setAccessible(true);
		Sprite[] riders = new Sprite[3];
		for (int i = 0; i < 3; i++) {
			riders[i] = new Sprite(10 + 30 * i, 40, new Actor(new DrawableRect(0, 0, 10, 10)));
			ride.invoke(lift, riders[i], 1);
		}
		riders[0].loc[0] = 200;
		lift.loc[0] += 5;
		lift.update();
		assertEquals(45, riders[1].loc[0]);
		assertEquals(75, riders[2].loc[0]);
	}

	/** Counts the events a component reports. */
	private static class Watcher implements SpriteObserver {
		int pressed;
		public void spriteDied(Sprite s) { }
		public void spriteChangedActor(Sprite s, Actor a) { }
		public void addToWorld(Sprite s, Object world) { }
		public boolean update(Sprite s) { return true; }
		public boolean doCollisionDetection(Sprite s) { return true; }
		public boolean motionEvent(Sprite s, int direction, int id) { return true; }
		public void timerEvent(Sprite s, int id) { if (id == Button.EVENT_BUTTON_PRESSED) pressed++; }
		public boolean pointerEvent(Sprite s, int type, int x, int y) { return false; }
	}

	private GraphicalFont font() {
		try {
			return new GraphicalFont("/MaxxiBold20px.gfnt");
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}

	private Actor box(int[] color) {
		DrawableRect r = new DrawableRect(0, 0, 10, 10);
		r.setColor(color);
		return new Actor(r);
	}

	/** A key as MovieView hands it to the movie, read on the movie's next pass. */
	private void key(int keyCode) {
		Movie.movie.keyPressed(keyCode);
		Movie.movie.flushKeyEvents();
	}

	@Test
	public void uiComponentsTakeKeys() throws Exception {
		// Buttons in a container: right moves the focus, fire presses after the button flashes.
		Watcher watcher = new Watcher();
		UIContainer container = new UIContainer();
		Actor on1 = box(Movie.RED), on2 = box(Movie.GREEN);
		Button first = new Button(container, watcher, box(Movie.BLUE), on1);
		Button second = new Button(container, watcher, box(Movie.BLUE), on2);
		container.addComponent(first);
		container.addComponent(second);
		container.addSprite(first);
		container.addSprite(second);
		assertTrue(first.getActor() == on1);
		container.keyDown(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertTrue(second.getActor() == on2);
		container.keyDown(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(!container.isActive());
		for (int i = 0; i < Button.DELAY_ACTIVATE + 2; i++) container.update(++tick);
		assertEquals(1, watcher.pressed);
		assertTrue(container.isActive());
		// Down passes over an empty last row; removing the focused button hands the focus back.
		container.nextRow();
		container.keyDown(KeyEvent.KEYCODE_DPAD_DOWN);
		container.keyDown(KeyEvent.KEYCODE_DPAD_UP);
		assertTrue(second.getActor() == on2);
		container.removeComponent(second);
		assertTrue(first.getActor() == on1);
		container.removeAllComponents();
		container.loseFocus();
		container.getFocus();

		// A scroll box moves its content while down is held, and stops at the content's end.
		ScrollBox scroll = new ScrollBox(50, 50, 4, new Actor[] { box(Movie.RED), box(Movie.RED), box(Movie.RED), box(Movie.RED) });
		Sprite content = new Sprite(new Actor(new DrawableRect(0, 0, 40, 100)));
		scroll.setContent(content);
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		scroll.update(++tick);
		assertEquals(-8, content.getTop());
		for (int i = 0; i < 20; i++) scroll.update(++tick);
		assertEquals(50, content.getBottom());

		// A text entry spells by multi-tap keys; # moves on to the next letter.
		TextEntry entry = new TextEntry(watcher, font(), new ParagraphFormat(-1, 0, 0, 100), Movie.WHITE, 8, new int[4]);
		entry.getFocus();
		entry.keyDown('2');
		entry.keyDown('#');
		entry.keyDown('3');
		entry.keyDown('3');
		assertEquals("AE", entry.getWord().toUpperCase());
		// A digits-only entry beside it keeps its own cursor.
		entry.keyDown('#');
		new TextEntry(watcher, font(), new ParagraphFormat(-1, 0, 0, 100), Movie.WHITE, 8, new int[4]).setMode(TextEntry.NUMERALS);
		assertEquals("AE", entry.getWord().toUpperCase());
		// A padded background is as big as the centred text plus the padding.
		TextEntry padded = new TextEntry(watcher, font(), new ParagraphFormat(-1, 0, ParagraphFormat.HALIGN_CENTER, 100), Movie.WHITE, 8, new int[] { 2, 1, 2, 1 });
		int[] text = ((Actor) com.zenvevo.meat.android.AppCase.get(padded, "text_entry_actor")).getBounds();
		int[] background = ((DrawableRect) com.zenvevo.meat.android.AppCase.get(padded, "drect_background")).getRect();
		assertArrayEquals(new int[] { text[0] - 2, text[1] - 1, text[2] + 4, text[3] + 2 }, background);
	}

	@Test
	public void androidMediaPlaysAndTheOthersStaySilent() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(150, 0));
		AndroidMediaInterface media = new AndroidMediaInterface(Movie.movie);
		int click = media.loadSound("click", 1);
		MediaPlayer player = (MediaPlayer) ((Vector) com.zenvevo.meat.android.AppCase.get(media, "mediaplayers")).elementAt(click);
		media.playSound(click, 1);
		assertTrue(player.isPlaying());
		media.stopSound(click);
		assertTrue(!player.isPlaying());
		media.playSound(click, 1);
		media.silence();
		assertTrue(!player.isPlaying());
		media.deallocateResources();
		assertEquals(0, media.loadSound("click", 1));

		assertTrue(Movie.movie.getMediaInterface() instanceof com.zenvevo.meat.media.DummyMediaInterface);
		MediaInterface[] silent = { new DefaultMediaInterface(), new J2SEMediaInterface(null), new DefaultMIDP2MediaInterface(null),
				new MotoMIDP2MediaInterface(null), new SharpMIDP2MediaInterface(null), Movie.movie.getMediaInterface() };
		for (MediaInterface m : silent) {
			assertEquals(MediaInterface.FORMAT_NOT_SUPPORTED, m.loadSound("click", 1));
			m.playSound(0, 1);
			m.silence();
		}
	}
}
