package com.selrofen.yugo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.selrofen.yugo.activities.MainActivity;
import com.selrofen.yugo.activities.OverviewActivity;
import com.selrofen.yugo.service.TaxiButtonRequest;
import com.selrofen.yugo.service.TaxiButtonResponse;
import com.selrofen.yugo.service.TaxiService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowChoreographer;

import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.StubServer;

/**
 * Plays the Android system's part for the app under Robolectric, for the tests and the start: runs
 * the main looper along with real time, starts and stops the service the app asks for, launches
 * the activities it starts (delivering results to the one that asked), answers its permission
 * requests as a user who taps "allow" (or "deny"), and runs the stub server in this JVM.
 */
public final class AppHost {
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	private final List<int[]> resultCodes = new ArrayList<int[]>();
	private ServiceController<TaxiService> service;
	/** The permission requests of the app, in the order they were answered. */
	public final List<ShadowActivity.PermissionsRequest> answered = new ArrayList<ShadowActivity.PermissionsRequest>();
	public boolean allowPermissions = true;
	/** Intents for other apps (such as the dialer), which the host only notes. */
	public final List<Intent> otherApps = new ArrayList<Intent>();

	public static void startStubServer() throws Exception {
		StubServer.reset();
		StubServer.start(80);
		freshProcess();
	}

	/** The statics of a new process: Robolectric keeps the app's classes from test to test. */
	private static void freshProcess() {
		// Frames come when app time reaches them, so a looping animation doesn't run the clock ahead.
		ShadowChoreographer.setPaused(true);
		OverviewActivity.fahrpreisRechnerAn = false;
		OverviewActivity.lastGeocodingRequester = 0;
		TaxiApplication.blockJobsFlag = false;
		TaxiApplication.flagGepollt = false;
		TaxiApplication.flagPolling = 0;
		TaxiApplication.tmpDriverIDForFavoriteList = null;
		DataManager.resetDataManager();
		DataManager.allObjects = null;
		DataManager.mapDrawable.clear();
		DataManager.ownLatitude = 0;
		DataManager.ownLongitude = 0;
	}

	/** Installs the package com.google.android.gms, so the app takes the Google map. */
	public static void installPlayServices() {
		PackageInfo gms = new PackageInfo();
		gms.packageName = "com.google.android.gms";
		shadowOf(app().getPackageManager()).installPackage(gms);
	}

	/** The device's last GPS fix, as a device outdoors has it. */
	public static void devicePosition(double latitude, double longitude) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setAccuracy(20);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	/** Starts the app as its launcher does and runs it until the overview shows. */
	public OverviewActivity startOverview() throws Exception {
		launch(MainActivity.class);
		until(() -> topActivity() instanceof OverviewActivity, 20000);
		return (OverviewActivity) topActivity();
	}

	/** A user registered at the taxi server and stored in the app; its push data stays in the answer. */
	public static TaxiButtonResponse registeredUser() throws Exception {
		TaxiButtonRequest.Register request = new TaxiButtonRequest.Register();
		request.lastname = "Muster";
		request.phone = "040 555 123";
		String url = "http://api.prod.yugo.example/newuser?xml=" + URLEncoder.encode(request.toXML(), "UTF-8");
		TaxiButtonResponse answer = TaxiButtonResponse.parseXML(new String(new URL(url).openStream().readAllBytes(), "UTF-8"));
		TaxiApplication app = TaxiApplication.getInstance(app());
		app.getUserData().lastName = "Muster";
		app.getUserData().userId = answer.userid;
		app.getUserData().password = answer.password;
		app.storeAppData();
		return answer;
	}

	/** A finger pressing and lifting on the view. */
	public static void touch(View view) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	public <T extends Activity> T launch(Class<T> activityClass) {
		return launch(new Intent(app(), activityClass), -1);
	}

	@SuppressWarnings("unchecked")
	private <T extends Activity> T launch(Intent intent, int requestCode) {
		if (!stack.isEmpty()) top().pause();
		ActivityController<T> controller;
		try {
			controller = Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		stack.add(controller);
		resultCodes.add(new int[] { requestCode });
		controller.setup();
		return controller.get();
	}

	private ActivityController<? extends Activity> top() {
		return stack.get(stack.size() - 1);
	}

	public boolean serviceRunning() {
		return service != null;
	}

	/** The running activity of this class, or null. */
	public Activity running(Class<? extends Activity> activityClass) {
		for (ActivityController<? extends Activity> controller : stack) {
			if (activityClass.isInstance(controller.get())) return controller.get();
		}
		return null;
	}

	public Activity topActivity() {
		return stack.isEmpty() ? null : top().get();
	}

	/** The screen goes off and on again over the top activity. */
	public void screenOffAndOn() {
		top().pause().stop().restart().resume();
	}

	/** Runs the app for this many milliseconds of app time, and at least as much real time. */
	public void run(long millis) throws Exception {
		for (long done = 0; done < millis; done += 20) step();
	}

	/** Runs the app until the condition holds; fails after the given milliseconds of app time. */
	public void until(Callable<Boolean> condition, long millis) throws Exception {
		for (long waited = 0; !condition.call(); waited += 20) {
			if (waited > millis) fail("condition not reached in " + millis + " ms");
			step();
		}
	}

	public static void idle(Callable<Boolean> condition, long millis) throws Exception {
		new AppHost().until(condition, millis);
	}

	private void step() throws Exception {
		Thread.sleep(20);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		fireAlarms(System.currentTimeMillis());
		Application app = app();
		Intent started;
		while ((started = shadowOf(app).getNextStartedService()) != null) {
			if (service == null) service = Robolectric.buildService(TaxiService.class, started).create();
			service.startCommand(0, 1);
		}
		if (shadowOf(app).getNextStoppedService() != null && service != null) {
			service.destroy();
			service = null;
		}
		ShadowActivity.IntentForResult forResult;
		// The shadow hands out the latest start first; the system starts them in order.
		List<ShadowActivity.IntentForResult> starts = new ArrayList<ShadowActivity.IntentForResult>();
		while ((forResult = shadowOf(app).getNextStartedActivityForResult()) != null) starts.add(0, forResult);
		for (ShadowActivity.IntentForResult start : starts) {
			if (start.intent.getComponent() == null) {
				// the permission dialog is answered in answerPermissionRequest
				if (!"android.content.pm.action.REQUEST_PERMISSIONS".equals(start.intent.getAction())) otherApps.add(start.intent);
			}
			else launch(start.intent, start.requestCode);
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			Activity activity = stack.get(i).get();
			if (activity.isFinishing()) finish(i);
		}
		for (int i = stack.size() - 1; i >= 0; i--) answerPermissionRequest(stack.get(i).get());
	}

	/** Sends the alarms due by this wall-clock time, as the system does when it comes. */
	public void fireAlarms(long time) {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			if (alarm.getTriggerAtMs() <= time) alarms.fireAlarm(alarm);
		}
	}

	private void finish(int index) {
		ActivityController<? extends Activity> controller = stack.remove(index);
		int requestCode = resultCodes.remove(index)[0];
		Activity activity = controller.get();
		controller.pause().stop().destroy();
		if (index == stack.size() && !stack.isEmpty()) {
			if (requestCode >= 0) {
				ShadowActivity finished = shadowOf(activity);
				shadowOf(top().get()).receiveResult(activity.getIntent(), finished.getResultCode(), finished.getResultIntent());
			}
			top().resume();
		}
	}

	private void answerPermissionRequest(Activity activity) {
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		if (request == null || answered.contains(request)) return;
		answered.add(request);
		int[] results = new int[request.requestedPermissions.length];
		for (int i = 0; i < results.length; i++) {
			results[i] = allowPermissions ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
		}
		if (allowPermissions) shadowOf(app()).grantPermissions(request.requestedPermissions);
		// The way the system answers: a result for the activity's permission request.
		Intent answer = new Intent("android.content.pm.action.REQUEST_PERMISSIONS")
				.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
				.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
		shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK, answer);
	}
}
