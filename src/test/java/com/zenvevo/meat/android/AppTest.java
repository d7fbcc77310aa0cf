package com.zenvevo.meat.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalrezo.multipacks.generic4.MenuMovie;
import com.jalrezo.multipacks.generic4.StaticMenu;
import com.jalrezo.multipacks.trivia.TriviaGame;
import com.zenvevo.meat.Movie;

import java.lang.reflect.Field;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/** The app's jobs, run as the app joins them: MEATActivity, taps and keys through MovieView. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppTest {

	private final Launcher app = new Launcher();

	private MenuMovie menu() { return (MenuMovie) Movie.movie; }

	/** Waits, with the app running, until the condition holds or ten seconds pass. */
	private void until(BooleanSupplier condition) {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) app.wait(100);
		assertTrue(condition.getAsBoolean());
	}

	/** A field of the program's own objects, private ones included. */
	static Object get(Object o, String name) {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				continue;
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("no field " + name);
	}

	private StaticMenu options() { return (StaticMenu) get(menu(), "menu_options"); }

	/** A key, then time for the menu's scrolling to settle. */
	private void key(String name) {
		app.key(name);
		app.wait(500);
	}

	/** Moves down the menu to an option and picks it, as a user does with the D-pad. */
	private void pick(int option) {
		for (int i = 0; i < 10 && options().getSelectedOptionID() != option; i++) key("DPAD_DOWN");
		assertEquals(option, options().getSelectedOptionID());
		key("DPAD_CENTER");
	}

	/** Waits for the main menu to be up and taking input (StaticMenu's select mode, 0). */
	private void menuUp() {
		until(() -> menu().mode == MenuMovie.MODE_OPTION_SELECT && (Integer) get(options(), "mode") == 0);
	}

	private void restart() {
		app.restart();
		menuUp();
	}

	@Before
	public void start() {
		app.start();
		menuUp();
	}

	@After
	public void stop() {
		app.controller.pause().stop().destroy();
	}

	@Test
	public void startShowsMainMenuAndNewGameLeadsIntoTheGame() {
		assertEquals(18, MenuMovie.GRID_SIZE);
		assertEquals(0, options().getSelectedOptionID());
		app.tap(160, 331);
		until(() -> menu().current_scene instanceof TriviaGame);
	}

	@Test
	public void menuMovesWithKeysAndShowsContinueOnlyWithASavedGame() throws Exception {
		assertEquals(-1, options().getOptionIndex(1));
		int first = options().getSelectedOptionID();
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
		pick(2);
		until(() -> menu().mode == MenuMovie.MODE_INSTRUCTIONS && ((Vector) get(menu(), "instructions")).size() > 0);
		Vector pages = (Vector) get(menu(), "instructions");
		assertEquals(5, pages.size());
		assertTrue(((String) pages.elementAt(0)).startsWith("HOW TO PLAY"));
		app.key("DPAD_RIGHT");
		assertEquals(1, get(menu(), "instructions_page"));
		app.key("DPAD_LEFT");
		app.key("DPAD_LEFT");
		assertEquals(4, get(menu(), "instructions_page"));
		app.key("DPAD_CENTER");
		until(() -> menu().mode == MenuMovie.MODE_OPTION_SELECT);
	}

	@Test
	public void aboutShowsTheVersion() {
		pick(7);
		until(() -> menu().mode == MenuMovie.MODE_ABOUT_SCREEN && ((Vector) get(menu(), "instructions")).size() > 0);
		assertTrue(((String) ((Vector) get(menu(), "instructions")).elementAt(0)).contains("Version 1.0"));
	}

	@Test
	public void soundOffIsSavedAndRestored() {
		assertTrue(Movie.audio_active);
		pick(8);
		until(() -> !Movie.audio_active);
		restart();
		assertFalse(Movie.audio_active);
		pick(8);
		until(() -> Movie.audio_active);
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
		assertTrue(menu().paused);
		app.controller.restart().resume();
		assertFalse(menu().paused);
	}

	@Test
	public void landscapeShowsTheWarningAndPortraitRestores() {
		app.rotate();
		until(() -> menu().mode == MenuMovie.MODE_LANDSCAPE_NOT_SUPPORTED);
		app.rotate();
		until(() -> menu().mode == MenuMovie.MODE_OPTION_SELECT);
	}
}
