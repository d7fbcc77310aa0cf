/*
 * Drives the real activity through the AppCase harness. Each test starts at the main menu, picks
 * options with D-pad keys or taps, then polls menu fields through reflection until the expected
 * mode appears. Settings that must outlive the activity, such as the saved game, the sound switch
 * and high scores, are checked by restarting the activity and reading them back. A few tests build
 * menu objects directly to reach edge cases the screen does not easily give.
 */
package com.zenvevo.meat.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;

import com.jalrezo.multipacks.generic4.MenuMovie;
import com.jalrezo.multipacks.trivia.TriviaGame;
import com.jalrezo.multipacks.generic4.ScrollingMenu;
import com.jalrezo.multipacks.generic4.StaticMenu;
import com.zenvevo.meat.Actor;
import com.zenvevo.meat.Drawable;
import com.zenvevo.meat.DrawableText;
import com.zenvevo.meat.Movie;
import com.zenvevo.meat.Scene;
import com.zenvevo.meat.Sprite;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

/** The app's menu jobs, run as the app joins them: MEATActivity, taps and keys through MovieView. */
public class AppTest extends AppCase {

	@Test
	public void startShowsMainMenuAndNewGameLeadsIntoTheGame() {
		assertEquals(18, MenuMovie.GRID_SIZE);
		assertEquals(0, options().getSelectedOptionID());
		app.tap(160, 331);
		until(() -> menu().current_scene instanceof TriviaGame);
	}

	@Test
	public void menuMovesWithKeysAndShowsContinueOnlyWithASavedGame() throws Exception {
		// Option ID 1 is missing from the menu (index -1) until a game is saved, and the check
		// after restart() shows it appears once the menu comes up again with the save present.
		assertEquals(-1, options().getOptionIndex(1));
		int first = options().getSelectedOptionID();
		// One step down must change the selection, and one step up must return to the first
		// option.
		key("DPAD_DOWN");
		assertTrue(options().getSelectedOptionID() != first);
		key("DPAD_UP");
		assertEquals(first, options().getSelectedOptionID());
		MenuMovie.saveGame("Trivia", new byte[] { 1 });
		restart();
		assertTrue(options().getOptionIndex(1) >= 0);
	}

	@Test
	public void instructionsTurnPagesAndGoBack() {
		// The wait needs pages in the vector as well as the mode, so the size and text checks
		// never read an empty vector.
		pick(2);
		until(() -> menu().mode == MenuMovie.MODE_INSTRUCTIONS && ((Vector) get(menu(), "instructions")).size() > 0);
		Vector pages = (Vector) get(menu(), "instructions");
		assertEquals(5, pages.size());
		assertTrue(((String) pages.elementAt(0)).startsWith("HOW TO PLAY"));
		// app.key skips key()'s half-second settle. Right moves from page 0 to page 1, and two
		// lefts go from 1 to 0 and then round to 4, the last of the five pages.
		app.key("DPAD_RIGHT");
		assertEquals(1, get(menu(), "instructions_page"));
		app.key("DPAD_LEFT");
		app.key("DPAD_LEFT");
		assertEquals(4, get(menu(), "instructions_page"));
		app.key("DPAD_CENTER");
		until(() -> menu().mode == MenuMovie.MODE_OPTION_SELECT);
	}

	@Test
	public void instructionPagesTakeBareLineFeedsAndOneRowMenus() {
		// The text under this property key is replaced before the page opens. The empty line
		// between the two lines is a bare line feed, and each line must still turn up as its own
		// text line.
		menu().properties.put("Trivia0_TOUCH", "FIRST LINE\n\nSECOND LINE");
		pick(2);
		until(() -> menu().mode == MenuMovie.MODE_INSTRUCTIONS && shows((Scene) get(menu(), "scene"), "SECOND LINE"));
		assertTrue(shows((Scene) get(menu(), "scene"), "FIRST LINE"));
		// A one-row menu of the pages has no up and down arrows to place.
		new ScrollingMenu(12048, menu(), 5, 1, 0, 0, 100, 100).setVArrowLocation(10);
	}

	/** Whether a text sprite in the scene, or in a scene in it, shows the line. */
	private boolean shows(Scene scene, String line) {
		// Walks the scene's sprites from root through next links, recursing into nested scenes. A
		// scene's own drawable is checked too.
		for (Sprite s = (Sprite) get(scene, "root"); s != null; s = s.next) {
			if (s instanceof Scene && shows((Scene) s, line)) return true;
			Drawable d = s.getActor().getDrawable();
			// Lines are trimmed before comparing, so leading or trailing spaces do not stop a
			// match.
			if (d instanceof DrawableText && Arrays.stream(((DrawableText) d).getLines()).anyMatch(l -> l.trim().equals(line))) return true;
		}
		return false;
	}

	@Test
	public void menusTakeTapsWithoutABackgroundAndOptionsAfterAClear() {
		// A menu with no background must refuse a press at 0,0 by returning false, and options
		// must still be addable after clear(); reaching the end without an exception is the check.
		Actor button = new Actor(MenuMovie.getOptionsImage(), 0, 0, 10, 10, 2, 16, 127);
		StaticMenu plain = new StaticMenu(menu(), button, menu().getDefaultGraphicalFont());
		assertFalse(plain.pointerEvent(Movie.POINTER_PRESSED, 0, 0));
		plain.clear();
		plain.addOption("again", null, 1, false, false);
	}

	@Test
	public void aboutShowsTheVersion() {
		// Option 7 shows the about screen. Its first text page must carry the version string, and
		// each rank name property from 1 to 11 must be non-empty.
		pick(7);
		until(() -> menu().mode == MenuMovie.MODE_ABOUT_SCREEN && ((Vector) get(menu(), "instructions")).size() > 0);
		assertTrue(((String) ((Vector) get(menu(), "instructions")).elementAt(0)).contains("Version 1.0"));
		for (int rank = 1; rank <= 11; rank++) assertTrue(menu().getProperty("M_TRIV_RANK" + rank).length() > 0);
	}

	@Test
	public void soundOffIsSavedAndRestored() {
		// Option 8 turns sound off; it must still be off after a restart, so the setting is
		// stored. While it is off, playSound must not start the player; once it is back on, the
		// same call must start it.
		assertTrue(Movie.audio_active);
		pick(8);
		until(() -> !Movie.audio_active);
		restart();
		assertFalse(Movie.audio_active);
		// The first player in the media interface's list is the one whose state these checks read.
		MediaPlayer click = (MediaPlayer) ((Vector) get(Movie.media_interface, "mediaplayers")).elementAt(0);
		MenuMovie.playSound(0, 1);
		assertFalse(click.isPlaying());
		pick(8);
		until(() -> Movie.audio_active);
		MenuMovie.playSound(0, 1);
		assertTrue(click.isPlaying());
	}

	@Test
	public void highscoresShowTheTableAndGoBack() {
		pick(9);
		until(() -> menu().mode == MenuMovie.MODE_HIGHSCORES);
		app.key("DPAD_CENTER");
		until(() -> menu().mode == MenuMovie.MODE_OPTION_SELECT);
	}

	@Test
	public void exitAsksAndYesEndsTheApp() {
		// Option 5 asks before quitting: STAR declines and returns to the menu, and POUND accepts
		// and finishes the activity.
		pick(5);
		until(() -> menu().mode == MenuMovie.MODE_QUIT_CONFIRMATION);
		app.key("STAR");
		until(() -> menu().mode == MenuMovie.MODE_OPTION_SELECT);
		pick(5);
		until(() -> menu().mode == MenuMovie.MODE_QUIT_CONFIRMATION);
		app.key("POUND");
		until(() -> app.activity.isFinishing());
	}

	@Test
	public void leavingPausesAndComingBackResumes() {
		app.controller.pause().stop();
		// Pausing and stopping the activity pauses the movie, and restarting and resuming clears
		// the flag.
		assertTrue(menu().paused);
		app.controller.restart().resume();
		assertFalse(menu().paused);
	}

	@Test
	public void landscapeShowsTheWarningAndPortraitRestores() {
		// rotate() swaps the view's width and height. The first swap brings the landscape warning,
		// and the second restores the menu.
		app.rotate();
		until(() -> menu().mode == MenuMovie.MODE_LANDSCAPE_NOT_SUPPORTED);
		app.rotate();
		until(() -> menu().mode == MenuMovie.MODE_OPTION_SELECT);
	}
}
