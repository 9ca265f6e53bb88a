package com.selrofen.yugo.route;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.selrofen.yugo.TaxiApplication;

import java.util.ArrayList;
import java.util.Random;

/**
 * The simulated taxi that drives to the pickup point on the Google map. RouteManager finds a route
 * whose driving time fits the time left until arrival; the taxi's position then follows the clock
 * along that route and reaches the pickup point at arrivalTime. The route is kept in the
 * preferences, so a restarted screen finds the same taxi again.
 */
public class YellowTaxiGoogle implements IRouteReceiver {
	private final static String TAG = "Taxi-eng";

	public static final String ACTION_FOUNDROUTE = "com.talex.mytaxidriver.intent.action.FOUNDROUTEFORTAXI";
	public static final String ACTION_NOROUTE = "com.talex.mytaxidriver.intent.action.NOROUTEFORTAXI";

	Context context;
	LatLng pickup;
	long arrivalTime;

	RouteManager routeManager;
	double degrees;
	ArrayList<CGoogleRoutePoint> route = null;
	/** Driving seconds up to each route point; the leg to point i takes route.get(i).seconds. */
	double[] cumSeconds;
	/** When the taxi left the route's first point. */
	long startTime;
	/** The route was asked for from the saved start. */
	boolean reused = false;

	public YellowTaxiGoogle(Context context, LatLng pickup, long arrivalTime) {
		this.context = context;
		this.pickup = pickup;
		this.arrivalTime = arrivalTime;
	}

	public void start() {
		// RouteManager needs the main thread's Looper.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			requestRoute();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					requestRoute();
				}
			});
		}
	}

	void requestRoute() {
		int secondsLeft = (int) ((arrivalTime - System.currentTimeMillis()) / 1000);
		if (secondsLeft <= 0) {
			noRouteFound();
			return;
		}
		routeManager = new RouteManager(this);
		routeManager.setDestPosition(pickup.latitude, pickup.longitude);

		// Same pickup and arrival as the saved taxi: drive the saved route again.
		SharedPreferences prefs = TaxiApplication.getInstance(context).getSharedPreferences();
		reused = false;
		LatLng savedStart = null;
		if (arrivalTime == prefs.getLong("yellowtaxiarrivaltime", 0)
				&& sameValue(prefs.getString("yellowtaxidestlatitude", ""), pickup.latitude)
				&& sameValue(prefs.getString("yellowtaxidestlongitude", ""), pickup.longitude)) {
			try {
				savedStart = new LatLng(Double.parseDouble(prefs.getString("yellowtaxistartlatitude", "")),
						Double.parseDouble(prefs.getString("yellowtaxistartlongitude", "")));
			} catch (Exception e) {
				savedStart = null;
			}
		}

		if (savedStart != null) {
			reused = true;
			try {
				degrees = Double.parseDouble(prefs.getString("yellowtaxidegrees", ""));
			} catch (Exception e) {
			}
			routeManager.getRouteWithStartAndSeconds(savedStart, secondsLeft, true);
		} else {
			degrees = new Random().nextInt(360);
			routeManager.getRouteWithDistanceInMinutesWithDegrees(Math.max(secondsLeft / 60, 1), degrees);
		}
	}

	static boolean sameValue(String saved, double value) {
		try {
			return Math.abs(Double.parseDouble(saved) - value) < 1e-7;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public void receiveRoute(ArrayList<CGoogleRoutePoint> r) {
		if (r == null || r.size() == 0) {
			noRouteFound();
			return;
		}
		cumSeconds = new double[r.size()];
		for (int i = 1; i < r.size(); i++) {
			cumSeconds[i] = cumSeconds[i - 1] + Math.max(r.get(i).seconds, 0);
		}
		long routeMillis = (long) (cumSeconds[r.size() - 1] * 1000);
		long now = System.currentTimeMillis();

		// yellowtaxiendtime: when the taxi would reach the pickup at the route's own pace. For the
		// saved taxi it gives back the moment the drive began.
		SharedPreferences prefs = TaxiApplication.getInstance(context).getSharedPreferences();
		long endTime = prefs.getLong("yellowtaxiendtime", 0);
		if (reused && endTime > 0 && endTime - routeMillis < now) {
			startTime = endTime - routeMillis;
		} else {
			startTime = now;
			endTime = now + routeMillis;
		}
		route = r;

		SharedPreferences.Editor e = prefs.edit();
		e.putString("yellowtaxistartlatitude", "" + r.get(0).latitude);
		e.putString("yellowtaxistartlongitude", "" + r.get(0).longitude);
		e.putString("yellowtaxidestlatitude", "" + pickup.latitude);
		e.putString("yellowtaxidestlongitude", "" + pickup.longitude);
		e.putString("yellowtaxidegrees", "" + degrees);
		e.putLong("yellowtaxiarrivaltime", arrivalTime);
		e.putLong("yellowtaxiendtime", endTime);
		e.commit();

		Log.d(TAG, "YellowTaxi: route with " + r.size() + " points, " + (routeMillis / 1000) + " s");
		context.sendBroadcast(new Intent(ACTION_FOUNDROUTE));
	}

	@Override
	public void noRouteFound() {
		context.sendBroadcast(new Intent(ACTION_NOROUTE));
	}

	/**
	 * Where the taxi is now: along the route by the share of time passed between start and
	 * arrival, each leg in proportion to its seconds. Null before a route exists.
	 */
	public LatLng getActualPosition() {
		if (route == null) return null;
		int last = route.size() - 1;
		double total = cumSeconds[last];
		long span = arrivalTime - startTime;
		double f = span > 0 ? (double) (System.currentTimeMillis() - startTime) / span : 1.0;
		if (f <= 0 || last == 0) return new LatLng(route.get(0).latitude, route.get(0).longitude);
		if (f >= 1 || total <= 0) return new LatLng(route.get(last).latitude, route.get(last).longitude);

		double t = f * total;
		int i = 1;
		while (i < last && cumSeconds[i] < t) i++;
		CGoogleRoutePoint a = route.get(i - 1);
		CGoogleRoutePoint b = route.get(i);
		double leg = cumSeconds[i] - cumSeconds[i - 1];
		double g = leg > 0 ? (t - cumSeconds[i - 1]) / leg : 1.0;
		return new LatLng(a.latitude + (b.latitude - a.latitude) * g, a.longitude + (b.longitude - a.longitude) * g);
	}

	public boolean taxiFaehrt() {
		return route != null && System.currentTimeMillis() < arrivalTime;
	}
}
