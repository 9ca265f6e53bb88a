package com.selrofen.yugo;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's configuration (raw appdata file and the remote white-label config), the order form's
 * state, and the route and radar data that the maps draw. Everything the screens read is static.
 */
public class DataManager {
	private static final String TAG = "Taxi-eng";

	/**
	 * Start and target of the fare calculator hold these while they are not set.
	 */
	public static final double HIDEPOSLAT = -999.0;
	public static final double HIDEPOSLNG = -999.0;

	// Configuration
	public static String strConfigUrl;
	public static String strBaseUrl;
	public static String strGeoservice;
	public static String strCompanyName;
	public static JSONArray jarrRegions;
	public static JSONObject jobAll;
	public static String strStatus;
	public static String strMessage;
	public static String bundleVersion;
	public static String bundleid;
	public static String strSystem;
	public static String strDeviceId;

	// Order form
	public static Date dateTime = null;
	public static int iMinutes = 0;
	public static int iPreferred = -1;
	public static String strWish = null;
	public static String strTime = null;
	public static String strTargetTown = null;
	public static Map<String, String> followTaxi = null;

	// Own position, fare calculator, route and radar
	public static double ownLatitude = 0.0;
	public static double ownLongitude = 0.0;
	public static double startLatitude = HIDEPOSLAT;
	public static double startLongitude = HIDEPOSLNG;
	public static double targetLatitude = HIDEPOSLAT;
	public static double targetLongitude = HIDEPOSLNG;
	public static List<CPoint> routePoints = null;
	public static List<LatLng> routePointsGoogle = null;
	public static double routeCost = 0;
	public static double routeDistance = 0;
	public static JSONObject allObjects = null;
	public static Map<String, Drawable> mapDrawable = Collections.synchronizedMap(new HashMap<String, Drawable>());

	private final Context context;

	public static class CPoint {
		public double latitude;
		public double longitude;

		public CPoint(double latitude, double longitude) {
			this.latitude = latitude;
			this.longitude = longitude;
		}
	}

	public DataManager(Context context) {
		this.context = context;
	}

	/**
	 * Reads the raw config file: the config URL, the server's base URL, the geoservice and the
	 * company name.
	 */
	public static void parseJSONURL(Context context, int rawResId) {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(context.getResources().openRawResource(rawResId), "UTF-8"));
			StringBuilder text = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) text.append(line);
			reader.close();
			JSONObject json = new JSONObject(text.toString());
			strConfigUrl = json.getString("configurl");
			strBaseUrl = json.getString("baseurl");
			strGeoservice = json.optString("geoservice", null);
			strCompanyName = json.optString("company", null);
		} catch (Exception e) {
			Log.d(TAG, "parseJSONURL: " + e);
		}
	}

	public void gatherBundleInformation(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			bundleVersion = info.versionName;
		} catch (Exception e) {
			bundleVersion = "";
		}
		bundleid = context.getPackageName();
	}

	/**
	 * Device facts that the registration sends.
	 */
	public void getInfo() {
		strSystem = "Android " + Build.VERSION.RELEASE;
		strDeviceId = Build.MANUFACTURER + " " + Build.MODEL;
	}

	/**
	 * Reads the remote config: status, message, and optionally geoservice, company and service
	 * regions, which replace the raw file's. Its "dynoptions" are stored; without them the stored
	 * ones stay. False when the text is no config.
	 */
	public boolean parseWhiteLabelJSON(String remote, String storedDynoptions) {
		try {
			JSONObject json = new JSONObject(remote);
			strStatus = json.getString("status");
			strMessage = json.optString("message", "");
			if (json.has("geoservice")) strGeoservice = json.getString("geoservice");
			if (json.has("company")) strCompanyName = json.getString("company");
			jarrRegions = json.optJSONArray("regions");
			String dynoptions = json.has("dynoptions") ? json.get("dynoptions").toString() : storedDynoptions;
			TaxiApplication.getInstance(context).getSharedPreferences().edit().putString("dynoptions", dynoptions).commit();
			jobAll = json;
			return true;
		} catch (Exception e) {
			Log.d(TAG, "parseWhiteLabelJSON: " + e);
			return false;
		}
	}

	/**
	 * Forgets the order form's choices and the calculator's route.
	 */
	public static void resetDataManager() {
		dateTime = null;
		iMinutes = 0;
		iPreferred = -1;
		strWish = null;
		strTime = null;
		strTargetTown = null;
		followTaxi = null;
		routePoints = null;
		routePointsGoogle = null;
		routeCost = 0;
		routeDistance = 0;
		startLatitude = HIDEPOSLAT;
		startLongitude = HIDEPOSLNG;
		targetLatitude = HIDEPOSLAT;
		targetLongitude = HIDEPOSLNG;
	}
}
