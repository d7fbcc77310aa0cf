package javax.microedition.midlet;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import javax.microedition.io.ConnectionNotFoundException;

/**
 * The MIDlet of the engine on Android: it holds the activity as context, the view the Canvas
 * draws on and the folder of the images.
 */
public class MIDlet {

	private static Context context;

	private static View view;

	private static String image_path = "";

	public static void setContext(Context c) { context = c; }

	public static Context getContext() { return context; }

	public static void setView(View v) { view = v; }

	public static View getView() { return view; }

	public static void setImagePath(String path) { image_path = path; }

	public static String getImagePath() { return image_path; }

	/**
	 * "MIDlet-Version" gives the app's version name; other keys give null.
	 */
	public String getAppProperty(String key) {
		if (!"MIDlet-Version".equals(key)) return null;
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return null;
		}
	}

	public void notifyDestroyed() {
		if (context instanceof Activity) {
			((Activity) context).finish();
		}
	}

	public boolean platformRequest(String url) throws ConnectionNotFoundException {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			throw new ConnectionNotFoundException(url);
		}
		return false;
	}
}
