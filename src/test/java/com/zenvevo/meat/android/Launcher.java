package com.zenvevo.meat.android;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Android's part of starting the app: runs MEATActivity under Robolectric and does a script's
 * actions to it, one a line: tap X Y, key NAME, wait MS, shot NAME, stop, resume, rotate, restart.
 * mvn -q test -Dtest=Launcher -Dscript=FILE -Dshots=FOLDER
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	public ActivityController<MEATActivity> controller;

	public MEATActivity activity;

	public MovieView view;

	/** Starts the activity and gives it window focus, when it makes and starts the movie. */
	public void start() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(150, 0));
		controller = Robolectric.buildActivity(MEATActivity.class).setup();
		activity = controller.get();
		view = (MovieView) javax.microedition.midlet.MIDlet.getView();
		controller.windowFocusChanged(true);
	}

	public void tap(int x, int y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		wait(120);
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, y, 0));
		wait(120);
	}

	public void key(String name) {
		int code = KeyEvent.keyCodeFromString("KEYCODE_" + name);
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		wait(120);
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		wait(120);
	}

	/** Lets the movie's thread run while the main looper does its posted work. */
	public void wait(int ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			try { Thread.sleep(10); } catch (InterruptedException e) { return; }
		} while (System.currentTimeMillis() < end);
	}

	/** The MovieView's content as the screen would show it. */
	public Bitmap shot() {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.onDraw(new Canvas(bitmap));
		return bitmap;
	}

	public void rotate() {
		view.layout(0, 0, view.getHeight(), view.getWidth());
	}

	public void restart() {
		controller.pause().stop().destroy();
		start();
	}

	public void run(String line, File shots) throws Exception {
		String[] a = line.trim().split("\\s+");
		switch (a[0]) {
			case "tap": tap(Integer.parseInt(a[1]), Integer.parseInt(a[2])); break;
			case "key": key(a[1]); break;
			case "wait": wait(Integer.parseInt(a[1])); break;
			case "shot":
				shots.mkdirs();
				try (FileOutputStream out = new FileOutputStream(new File(shots, a[1] + ".png"))) {
					shot().compress(Bitmap.CompressFormat.PNG, 100, out);
				}
				break;
			case "stop": controller.pause().stop(); break;
			case "resume": controller.restart().resume(); break;
			case "rotate": rotate(); break;
			case "restart": restart(); break;
			default: if (a[0].length() > 0 && !a[0].startsWith("#")) System.out.println("Unknown action: " + line);
		}
	}

	@Test
	public void launch() throws Exception {
		String script = System.getProperty("script");
		File shots = new File(System.getProperty("shots", "shots"));
		start();
		wait(1500);
		List<String> lines = script == null ? List.of() : Files.readAllLines(Paths.get(script));
		for (String line : lines) {
			System.out.println("> " + line);
			run(line, shots);
		}
		System.out.println("Activity finishing: " + activity.isFinishing());
	}
}
