/*
 * Runs the app as a screen tour rather than a check. Every half second of app time it looks at
 * what is on top, either the latest showing dialog or the top activity. When that object differs
 * from the one last shot, it gives the screen another 1.5 s to settle and then draws it to a PNG.
 * The loop is bounded by wall-clock time, and one final shot is taken at the end.
 */
package com.selrofen.yugo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.selrofen.yugo.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import stubs.StubServer;

/**
 * The start: launches MainActivity under Robolectric with the stub server, keeps the app running
 * for -Dstart.seconds, and writes a screenshot of each screen it reaches to target/screens/.
 * -Dstart.gms=true installs Play services, so the Google map runs; -Dstart.status sets the
 * config's status. Not a test: the README's start command runs it with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	/**
	 * Relative to the working directory, so the files land under the build's target folder when
	 * run from the project root.
	 */
	private final File screens = new File("target/screens");
	/**
	 * Numbers the shots so that file names sort in the order taken, e.g. 01-MainActivity.png, then
	 * 02-OverviewActivity-dialog.png.
	 */
	private int shots = 0;

	@Test
	public void start() throws Exception {
		AppHost.startStubServer();
		// Without -Dstart.status the config reports "active", so the app goes past the start
		// screen.
		StubServer.settings.put("status", System.getProperty("start.status", "active"));
		// Boolean.getBoolean is true only when the system property is "true", ignoring case.
		if (Boolean.getBoolean("start.gms")) {
			PackageInfo gms = new PackageInfo();
			gms.packageName = "com.google.android.gms";
			shadowOf(AppHost.app().getPackageManager()).installPackage(gms);
		}
		AppHost.devicePosition(53.5530, 10.0080);

		screens.mkdirs();
		AppHost host = new AppHost();
		host.launch(MainActivity.class);
		// A wall-clock deadline; since run also sleeps real time, 30 s by default gives about 30 s
		// of app time.
		long end = System.currentTimeMillis() + 1000L * Long.getLong("start.seconds", 30);
		Object shown = null;
		while (System.currentTimeMillis() < end) {
			host.run(500);
			Object now = screenOf(host.topActivity());
			// Compared by identity, so only a new activity or dialog object counts as a new
			// screen.
			if (now != null && now != shown) {
				host.run(1500);
				screenshot(host.topActivity());
				// Read again after the settling run, so a screen that changed meanwhile is the one
				// remembered.
				shown = screenOf(host.topActivity());
			}
		}
		screenshot(host.topActivity());
	}

	/**
	 * A dialog that is still showing covers the activity, so it counts as the screen.
	 */
	private static Object screenOf(Activity activity) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog : activity;
	}

	private void screenshot(Activity activity) throws Exception {
		if (activity == null) return;
		Object screen = screenOf(activity);
		View view = screen instanceof Dialog ? ((Dialog) screen).getWindow().getDecorView() : activity.getWindow().getDecorView();
		// A view not yet laid out has zero width, and a zero-size bitmap can't be made, so the
		// shot is skipped.
		if (view.getWidth() == 0) return;
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		String name = String.format("%02d-%s%s.png", ++shots, activity.getClass().getSimpleName(), screen instanceof Dialog ? "-dialog" : "");
		FileOutputStream out = new FileOutputStream(new File(screens, name));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screen: target/screens/" + name);
	}
}
