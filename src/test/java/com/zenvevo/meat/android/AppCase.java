package com.zenvevo.meat.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalrezo.multipacks.generic4.MenuMovie;
import com.jalrezo.multipacks.generic4.StaticMenu;
import com.zenvevo.meat.Movie;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/** The app started as a user starts it, with the helpers its job tests share. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppCase {

	protected final Launcher app = new Launcher();

	protected MenuMovie menu() { return (MenuMovie) Movie.movie; }

	/** Waits, with the app running, until the condition holds or ten seconds pass. */
	protected void until(BooleanSupplier condition) {
		until(10, condition);
	}

	protected void until(int seconds, BooleanSupplier condition) {
		for (int i = 0; i < seconds * 10 && !condition.getAsBoolean(); i++) app.wait(100);
		assertTrue(condition.getAsBoolean());
	}

	/** A field of the program's own objects, private ones included. */
	private static Field field(Object o, String name) {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
				continue;
			}
		}
		throw new AssertionError("no field " + name);
	}

	public static Object get(Object o, String name) {
		try {
			return field(o, name).get(o);
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	static void set(Object o, String name, Object value) {
		try {
			field(o, name).set(o, value);
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	protected StaticMenu options() { return (StaticMenu) get(menu(), "menu_options"); }

	/** A key, then time for the menu's scrolling to settle. */
	protected void key(String name) {
		app.key(name);
		app.wait(500);
	}

	/** Moves down the menu to an option and picks it, as a user does with the D-pad. */
	protected void pick(int option) {
		for (int i = 0; i < 10 && options().getSelectedOptionID() != option; i++) key("DPAD_DOWN");
		assertEquals(option, options().getSelectedOptionID());
		key("DPAD_CENTER");
	}

	/** Waits for the main menu to be up and taking input (StaticMenu's select mode, 0). */
	protected void menuUp() {
		until(() -> menu().mode == MenuMovie.MODE_OPTION_SELECT && (Integer) get(options(), "mode") == 0);
	}

	protected void restart() {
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
}
