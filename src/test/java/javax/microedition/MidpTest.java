/*
 * Checks the MIDP classes directly on Android bitmaps and canvases, without starting the activity;
 * before each test the MIDlet layer gets the application context. The graphics test draws into
 * bitmaps and reads pixels back to check clipping, arcs and image regions. The other tests cover
 * images loading under the image path and keeping exact colours, record stores keeping IDs and
 * data across closing and reopening, and D-pad key codes turning into game actions.
 */
package javax.microedition;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;

import com.zenvevo.meat.android.AppTestRunner;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The MIDP layer on Android: drawing, images, record stores and game keys. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MidpTest {

	/**
	 * ARGB values as getPixel returns them; a pixel never drawn reads 0, fully transparent.
	 */
	private static final int RED = 0xffff0000, BLUE = 0xff0000ff, WHITE = 0xffffffff;

	@Before
	public void context() {
		MIDlet.setContext(RuntimeEnvironment.getApplication());
	}

	@Test
	public void graphicsFillsClipsAndDrawsArcsAndImageRegions() {
		Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		Graphics g = new Graphics(new Canvas(bitmap));
		g.setClip(0, 0, 10, 10);
		g.setColor(255, 0, 0);
		// The fill is cut to the 10×10 clip, so only the top left corner turns red and (20,20)
		// stays 0.
		g.fillRect(0, 0, 40, 40);
		assertEquals(RED, bitmap.getPixel(5, 5));
		assertEquals(0, bitmap.getPixel(20, 20));

		// A new peer each frame keeps the clip; setClip widens it again.
		g.setPeer(new Canvas(bitmap));
		assertEquals(10, g.getClipWidth());
		g.setColor(0, 0, 255);
		g.fillRect(0, 0, 40, 40);
		assertEquals(BLUE, bitmap.getPixel(5, 5));
		assertEquals(0, bitmap.getPixel(20, 20));
		g.setClip(0, 0, 40, 40);
		// clipRect intersects with the current clip: x spans [0,40) and [20,60) overlap in
		// [20,40), so x is 20 and width 20. The red fill then reaches (30,30) while (5,5) keeps
		// its blue.
		g.clipRect(20, 20, 40, 40);
		assertEquals(20, g.getClipX());
		assertEquals(20, g.getClipWidth());
		g.setColor(255, 0, 0);
		g.fillRect(0, 0, 40, 40);
		assertEquals(RED, bitmap.getPixel(30, 30));
		assertEquals(BLUE, bitmap.getPixel(5, 5));

		// A quarter arc from 3 o'clock counter-clockwise fills the top right quarter only.
		Bitmap arc = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		Graphics ga = new Graphics(new Canvas(arc));
		ga.setColor(255, 0, 0);
		ga.fillArc(0, 0, 40, 40, 0, 90);
		// The arc's centre is (20,20); (28,12) lies right of and above it, while the two points
		// below must stay empty.
		assertEquals(RED, arc.getPixel(28, 12));
		assertEquals(0, arc.getPixel(12, 28));
		assertEquals(0, arc.getPixel(28, 28));

		// A region of an image lands at the anchor point.
		Image src = Image.createRGBImage(new int[] { RED, BLUE, BLUE, RED }, 2, 2, true);
		Image dst = Image.createImage(10, 10);
		// Copies column 1 of the source, 1 wide and 2 tall (BLUE over RED, as the pixel array is
		// row-major), to (4,4). Reading row 4 from x 3 to 5 gives white, the copied blue, then
		// white, so a new mutable image starts white.
		dst.getGraphics().drawRegion(src, 1, 0, 1, 2, 0, 4, 4, Graphics.TOP | Graphics.LEFT);
		int[] px = new int[3];
		dst.getRGB(px, 0, 3, 3, 4, 3, 1);
		assertArrayEquals(new int[] { WHITE, BLUE, WHITE }, px);
	}

	@Test
	public void imagesLoadFromTheImagePathAndKeepTheirColours() throws Exception {
		// Image names resolve under the "18px" path, and a missing name must raise IOException.
		MIDlet.setImagePath("18px");
		Image img = Image.createImage("/host.png");
		assertEquals(72, img.getWidth());
		try {
			Image.createImage("/missing.png");
			fail();
		} catch (IOException expected) {
		}
		int[] rgb = { 0xff123456, 0xff654321 };
		int[] back = new int[2];
		// Pixels with full alpha must come back exactly as given.
		Image.createRGBImage(rgb, 2, 1, true).getRGB(back, 0, 2, 0, 0, 2, 1);
		assertArrayEquals(rgb, back);
	}

	@Test
	public void recordStoresKeepRecordsAcrossReopening() throws Exception {
		try {
			// Without the create flag, opening an absent store must throw.
			RecordStore.openRecordStore("test_store", false);
			fail();
		} catch (Exception expected) {
		}
		RecordStore store = RecordStore.openRecordStore("test_store", true);
		// Record IDs start at 1 and rise by one. setRecord replaces record 1's bytes, and a second
		// close must not throw.
		assertEquals(1, store.addRecord(new byte[] { 1, 2, 3 }, 0, 3));
		assertEquals(2, store.addRecord(new byte[] { 4 }, 0, 1));
		store.setRecord(1, new byte[] { 9 }, 0, 1);
		store.closeRecordStore();
		store.closeRecordStore();

		store = RecordStore.openRecordStore("test_store", false);
		// The replaced bytes survive closing and reopening.
		assertArrayEquals(new byte[] { 9 }, store.getRecord(1));
		RecordEnumeration e = store.enumerateRecords(null, null, false);
		while (e.hasNextElement()) store.deleteRecord(e.nextRecordId());
		try {
			store.setRecord(1, new byte[1], 0, 1);
			fail();
		} catch (InvalidRecordIDException expected) {
		}
		assertEquals(3, store.addRecord(new byte[] { 5 }, 0, 1));
		// Reopening without a close still shows record 3, and it comes first in an enumeration.
		store = RecordStore.openRecordStore("test_store", false);
		assertArrayEquals(new byte[] { 5 }, store.getRecord(3));
		assertEquals(3, store.enumerateRecords(null, null, false).nextRecordId());
	}

	@Test
	public void dpadKeysBecomeGameActions() {
		javax.microedition.lcdui.Canvas canvas = new javax.microedition.lcdui.Canvas() {
			public void paint(Graphics g) { }
		};
		// Each D-pad key maps to its game action, and an unmapped key such as A gives 0.
		assertEquals(javax.microedition.lcdui.Canvas.UP, canvas.getGameAction(KeyEvent.KEYCODE_DPAD_UP));
		assertEquals(javax.microedition.lcdui.Canvas.DOWN, canvas.getGameAction(KeyEvent.KEYCODE_DPAD_DOWN));
		assertEquals(javax.microedition.lcdui.Canvas.LEFT, canvas.getGameAction(KeyEvent.KEYCODE_DPAD_LEFT));
		assertEquals(javax.microedition.lcdui.Canvas.RIGHT, canvas.getGameAction(KeyEvent.KEYCODE_DPAD_RIGHT));
		assertEquals(javax.microedition.lcdui.Canvas.FIRE, canvas.getGameAction(KeyEvent.KEYCODE_DPAD_CENTER));
		assertEquals(0, canvas.getGameAction(KeyEvent.KEYCODE_A));
	}
}
