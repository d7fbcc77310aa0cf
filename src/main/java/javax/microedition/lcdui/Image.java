/*
 * Wraps an Android Bitmap as a MIDP Image. The bitmap is made empty and white, decoded from an
 * asset or a byte array, or filled from ARGB ints. Asset names lose a leading slash and go under
 * the image folder from MIDlet. getGraphics gives one cached Graphics on a Canvas over the same
 * bitmap, so whatever is drawn through it changes this image, and getRGB reads the result.
 */
package javax.microedition.lcdui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.midlet.MIDlet;

/**
 * A MIDP image on an Android bitmap. Named images come from the assets folder set with
 * {@link MIDlet#setImagePath}.
 */
public class Image {

	private final Bitmap peer;

	/**
	 * Created by the first getGraphics and then kept, so later calls share one clip, colour and
	 * font.
	 */
	private Graphics graphics;

	private Image(Bitmap peer) {
		this.peer = peer;
	}

	/** A mutable image that starts white. */
	public static Image createImage(int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xffffffff);
		return new Image(bitmap);
	}

	public static Image createImage(String name) throws IOException {
		// With image path "24px", "/bg.png" opens asset "24px/bg.png"; a null or empty path leaves
		// "bg.png".
		if (name.startsWith("/")) name = name.substring(1);
		String folder = MIDlet.getImagePath();
		if (folder != null && folder.length() > 0) name = folder + "/" + name;
		Bitmap bitmap;
		// Try-with-resources closes the stream even if decoding throws; an asset that cannot be
		// opened throws IOException from open.
		try (InputStream in = MIDlet.getContext().getAssets().open(name)) {
			bitmap = BitmapFactory.decodeStream(in);
		}
		// decodeStream returns null for data it cannot decode, and that null becomes an
		// IOException here.
		if (bitmap == null) throw new IOException("Cannot decode image " + name);
		return new Image(bitmap);
	}

	public static Image createImage(byte[] data, int offset, int length) {
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, offset, length);
		// Undecodable bytes throw IllegalArgumentException, which is unchecked, unlike the
		// named-asset case.
		if (bitmap == null) throw new IllegalArgumentException("Cannot decode image data");
		return new Image(bitmap);
	}

	public static Image createRGBImage(int[] rgb, int width, int height, boolean processAlpha) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		if (!processAlpha) {
			// The array is cloned so forcing alpha opaque leaves the caller's array unchanged.
			rgb = rgb.clone();
			for (int i = 0; i < rgb.length; i++) rgb[i] |= 0xff000000;
		}
		// The stride is width, so rgb must hold at least width * height values, row after row.
		bitmap.setPixels(rgb, 0, width, 0, 0, width, height);
		return new Image(bitmap);
	}

	public void getRGB(int[] rgb, int offset, int scanlength, int x, int y, int width, int height) {
		// Copies width x height pixels from (x, y) into rgb, starting at offset with scanlength
		// ints per row.
		peer.getPixels(rgb, offset, scanlength, x, y, width, height);
	}

	/** The drawing surface of a mutable image; what is drawn stays in the image. */
	public Graphics getGraphics() {
		if (graphics == null) graphics = new Graphics(new Canvas(peer));
		return graphics;
	}

	public int getWidth() { return peer.getWidth(); }

	public int getHeight() { return peer.getHeight(); }

	public Bitmap getPeer() { return peer; }
}
