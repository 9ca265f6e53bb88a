/*
 * Fetches a driving route on a background thread and hands the outcome to the delegate through a
 * main-looper Handler. requestGoogleRoute builds the query URL, reads the whole response body and
 * passes it to parseRoute. routePoints is replaced only when the answer has status OK and at least
 * one step. A bad answer or any exception leaves routePoints as it was and leads to failedRequest.
 */
package com.selrofen.yugo.route;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Asks the directions service for a driving route between two points. routePoints then holds the
 * route from start to destination; each point carries the seconds of the leg that ends there. The
 * delegate hears the outcome on the main thread.
 */
public class GoogleRouteRequestClass {
	private final static String TAG = "Taxi-eng";
	public final static String DIRECTIONS_URL = "http://maps.googleapis.com/maps/api/directions/json";

	public List<CGoogleRoutePoint> routePoints = null;
	IRouteRequestDelegate delegate;
	/**
	 * Bound to the main looper, so the delegate callbacks run on the UI thread whichever thread
	 * created this object.
	 */
	Handler mainHandler = new Handler(Looper.getMainLooper());

	public GoogleRouteRequestClass(IRouteRequestDelegate d) {
		delegate = d;
	}

	public void requestGoogleRoute(final double startLat, final double startLng, final double destLat, final double destLng) {
		new Thread() {
			@Override
			public void run() {
				boolean ok = false;
				try {
					String url = DIRECTIONS_URL + "?origin=" + startLat + "," + startLng + "&destination=" + destLat + ","
							+ destLng + "&mode=driving";
					HttpClient httpClient = new DefaultHttpClient();
					HttpResponse response = httpClient.execute(new HttpGet(url));
					BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
					StringBuilder body = new StringBuilder();
					String line;
					while ((line = reader.readLine()) != null) body.append(line);
					reader.close();
					ok = parseRoute(body.toString());
				} catch (Exception e) {
					Log.d(TAG, "route request failed: " + e);
				}
				// Copied into a final local because the posted Runnable cannot capture the
				// reassigned ok.
				final boolean success = ok;
				mainHandler.post(new Runnable() {
					public void run() {
						if (success) delegate.successfullRequest();
						else delegate.failedRequest();
					}
				});
			}
		}.start();
	}

	/**
	 * Reads routes[0].legs[0].steps: the first step's start, then each step's end with its duration.
	 */
	boolean parseRoute(String json) throws Exception {
		JSONObject answer = new JSONObject(json);
		// A non-OK status returns false before routePoints is touched.
		if (!"OK".equals(answer.optString("status"))) return false;
		JSONArray steps = answer.getJSONArray("routes").getJSONObject(0).getJSONArray("legs").getJSONObject(0)
				.getJSONArray("steps");
		if (steps.length() == 0) return false;
		ArrayList<CGoogleRoutePoint> points = new ArrayList<CGoogleRoutePoint>();
		// The first point is the first step's start and keeps seconds 0; for example, 3 steps give
		// 4 points.
		JSONObject start = steps.getJSONObject(0).getJSONObject("start_location");
		points.add(new CGoogleRoutePoint(start.getDouble("lat"), start.getDouble("lng")));
		for (int i = 0; i < steps.length(); i++) {
			JSONObject step = steps.getJSONObject(i);
			JSONObject end = step.getJSONObject("end_location");
			CGoogleRoutePoint p = new CGoogleRoutePoint(end.getDouble("lat"), end.getDouble("lng"));
			// The step's duration value, in seconds, becomes the time of the leg ending at this
			// point.
			p.seconds = step.getJSONObject("duration").getDouble("value");
			points.add(p);
		}
		// Assigned only after every step parsed, so a failure partway never leaves a partial list.
		routePoints = points;
		return true;
	}
}
