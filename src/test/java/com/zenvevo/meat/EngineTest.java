package com.zenvevo.meat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.zenvevo.meat.android.AppTestRunner;
import com.zenvevo.meat.android.StubMovie;
import com.zenvevo.meat.gameutil.Platform;
import com.zenvevo.meat.motion.Bounce;
import com.zenvevo.meat.motion.Drop;
import com.zenvevo.meat.motion.Elipse;
import com.zenvevo.meat.motion.Motion;
import com.zenvevo.meat.physics.Vec;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import net.jscience.math.MathFP;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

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

		DrawableVecPolygon poly = new DrawableVecPolygon(new int[][] { { 0, 0 }, { 20, 0 }, { 20, 20 }, { 0, 20 }, { 0, 0 } });
		Scene scene = new Scene();
		add(scene, poly, 50, 50);
		scene.update(++tick);
		scene.draw(g, 0, 0);
		assertTrue(pixel(60, 50) != 0);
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
	public void motionsMoveASprite() {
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
	}
}
