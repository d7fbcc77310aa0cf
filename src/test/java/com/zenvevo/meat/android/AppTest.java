package com.zenvevo.meat.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalrezo.multipacks.generic4.MenuMovie;
import com.jalrezo.multipacks.trivia.TriviaGame;
import com.zenvevo.meat.Movie;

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

	@Before
	public void start() {
		app.start();
		until(() -> menu().mode == MenuMovie.MODE_OPTION_SELECT);
		app.wait(1000);
	}

	@After
	public void stop() {
		app.controller.pause().stop().destroy();
	}

	@Test
	public void startShowsMainMenuAndNewGameLeadsIntoTheGame() {
		assertEquals(18, MenuMovie.GRID_SIZE);
		app.tap(160, 331);
		until(() -> menu().current_scene instanceof TriviaGame);
	}
}
