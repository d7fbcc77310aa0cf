/*
 * Runs under Robolectric with native graphics and loads the shipped resources through the game's
 * own loaders. Every font must measure text, and every question file must parse with matching
 * difficulties. The images in each resolution folder must load at the sizes needed. A second test
 * draws each printable ASCII glyph of each font on grey and needs both dark and light pixels in
 * the result.
 */
package com.jalrezo.multipacks.trivia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenvevo.meat.Movie;
import com.zenvevo.meat.Platform;
import com.zenvevo.meat.android.AppTestRunner;
import com.zenvevo.meat.gameutil.GraphicalFont;
import com.zenvevo.meat.gameutil.ParagraphFormat;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The shipped fonts, questions and art load through the game's own loaders. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ResourcesTest {

	/**
	 * Font resource names, each loaded as "/<name>.gfnt".
	 */
	private static final String[] FONTS = { "04b038px", "TeachersPetBold8px", "MaxxiBold20px", "TeachersPetBold16px", "MaxxiBold40px" };

	@Test
	public void fontsQuestionsAndImagesLoad() throws Exception {
		// Set first, because assets are opened through MIDlet.getContext.
		MIDlet.setContext(RuntimeEnvironment.getApplication());
		for (String font : FONTS) {
			assertTrue(new GraphicalFont("/" + font + ".gfnt").stringWidth("Aa?", new ParagraphFormat(-1, 0, 0, 100)) > 0);
		}
		for (int dif = 0; dif < 3; dif++) {
			// Each question file starts with its count and must end right after the last question.
			DataInputStream in = new DataInputStream(Platform.getResourceAsStream("/questions_" + dif + ".dat"));
			int n = in.readInt();
			assertTrue(n > 0);
			for (int i = 0; i < n; i++) assertEquals(dif, Question.read(in).getDifficulty());
			assertEquals(-1, in.read());
		}
		// Per grid: trivia.png, host.png and bg.png at least as large as the game cuts them.
		int[][] sizes = { { 8, 116, 59, 128, 160 }, { 12, 152, 98, 176, 220 }, { 18, 220, 135, 240, 320 },
				{ 24, 304, 196, 352, 480 }, { 36, 440, 270, 480, 854 } };
		// Each row gives the folder size in px, the least trivia.png width and height, then the
		// least bg.png width and height; host.png must be exactly four times the folder size wide,
		// 96 for 24px.
		for (int[] s : sizes) {
			// Picks this row's folder, such as "8px", for every image loaded below.
			MIDlet.setImagePath(s[0] + "px");
			Image trivia = Movie.createImage("trivia.png");
			assertTrue(trivia.getWidth() >= s[1] && trivia.getHeight() >= s[2]);
			assertEquals(4 * s[0], Movie.createImage("host.png").getWidth());
			Image bg = Movie.createImage("bg.png");
			assertTrue(bg.getWidth() >= s[3] && bg.getHeight() >= s[4]);
			// These images only need to load without throwing.
			for (String name : new String[] { "options.png", "ringgirl.png", "splash.jpg" }) Movie.createImage(name);
		}
	}

	/** Text is white on blue buttons and on the white speech bubble: each glyph needs dark pixels and light ones. */
	@Test
	public void everyGlyphShowsOnLightAndDark() throws Exception {
		MIDlet.setContext(RuntimeEnvironment.getApplication());
		// The image starts white, and rgb receives its 80 x 80 pixels row by row.
		int[] rgb = new int[80 * 80];
		Image image = Image.createImage(80, 80);
		Graphics g = image.getGraphics();
		// Mid grey, 128, is neither dark (below 0x40) nor light (above 0xc0), so only the drawn
		// glyph can supply both.
		g.setColor(128, 128, 128);
		ParagraphFormat format = new ParagraphFormat(-1, 0, ParagraphFormat.TEXTALIGN_TOP, 80);
		for (String font : FONTS) {
			GraphicalFont gf = new GraphicalFont("/" + font + ".gfnt");
			// Printable ASCII from '!' to '~'; the space before '!' is left out.
			for (char c = '!'; c <= '~'; c++) {
				// Repainted grey before each glyph so pixels from the previous glyph are not
				// counted.
				g.fillRect(0, 0, 80, 80);
				gf.drawString(g, String.valueOf(c), 0, 0, format);
				image.getRGB(rgb, 0, 80, 0, 0, 80, 80);
				boolean dark = false, light = false;
				for (int p : rgb) {
					// Only the low byte, blue, is compared with the two thresholds.
					dark |= (p & 0xff) < 0x40;
					light |= (p & 0xff) > 0xc0;
				}
				assertTrue(font + " '" + c + "'", dark && light);
			}
		}
	}
}
