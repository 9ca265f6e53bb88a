/*
 * Holds the app-wide state and carries all server traffic: onCreate loads the stored user,
 * favourites, order and saved rides, and every screen reaches this object through getInstance.
 * Each request method builds a URL and passes it to doHttpRequest, which queues the URL until
 * processServiceCreated reports a running TaxiService. Answers come in through parseHTTPResponse
 * with the request's type code. Geocoding, radar and route answers are broadcast from there, and
 * the XML answers are parsed and passed to handleResponse on the main thread. Each start method
 * remembers the activity that asked, and handleResponse calls back into that activity.
 */
package com.selrofen.yugo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.selrofen.yugo.activities.MainActivity;
import com.selrofen.yugo.activities.OverviewActivity;
import com.selrofen.yugo.activities.ProfileActivity;
import com.selrofen.yugo.activities.PushAlert;
import com.selrofen.yugo.activities.RegistrationActivity;
import com.selrofen.yugo.dialogs.RatingDialogActivity;
import com.selrofen.yugo.service.TaxiButtonRequest;
import com.selrofen.yugo.service.TaxiButtonResponse;
import com.selrofen.yugo.service.TaxiService;
import com.selrofen.yugo.utils.DateConversion;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The app's engine: the stored data (user, favourites, current order, saved rides), the
 * foreground tracking, and every server call. Requests go out through TaxiService; their answers
 * come back in parseHTTPResponse, routed by the request's type code, and reach the screens by
 * broadcast or by calling the waiting activity on the main thread.
 */
public class TaxiApplication extends Application {
	private static final String TAG = "Taxi-eng";
	/**
	 * Stored data in app-private storage, read by loadAppData and rewritten whole by storeAppData.
	 */
	private static final String STORE_FILE = "store.xml";
	/**
	 * Saved rides as a JSON array of objects with string values.
	 */
	private static final String TAXIS_FILE = "taxis.json";

	/**
	 * Company codes that, saved in the profile, choose the server environment of the next start.
	 */
	public static final String CODE_DEV = "#yugo-dev#";
	public static final String CODE_PROD270 = "#yugo-270#";
	public static final String CODE_PROD = "#yugo-prod#";

	public static final String YAHOOAPPID = "yugo";
	public static final String BINGMAPSKEY = "yugo";
	/** 0 = OpenStreetMap, 1 = Google map (used when Play services are there). */
	public static final int WELCHE_KARTE = 1;
	public static final boolean GREENTAXI_FLAG = true;
	public static final boolean TAXIRADAR_FLAG = true;
	public static final long FOLLOW_INTERVAL = 10000;
	public static final int MINUTEN_NACH_ABHOLZEIT_AKTIV = 30;
	public static final long MINIMUM_TIME_BETWEEN_LOCUPDATES = 1000;
	/**
	 * Four hours in milliseconds: 4 × 60 × 60 × 1000 = 14,400,000.
	 */
	public static final long LongestPushServiceOnlineTime = 4L * 60L * 60L * 1000L;

	// Type codes of the requests; the geocoding codes 3, 5, 6, 8, 9, 11, 13, 14 are the screens'.
	public static final int TYPE_REVGEO = 20;
	/**
	 * The code travels with the request and selects the branch in parseHTTPResponse and
	 * handleResponse, so every code must differ from the others and from the geocoding codes.
	 */
	public static final int TYPE_REGISTER = 21;
	public static final int TYPE_SETUSERDATA = 22;
	public static final int TYPE_ORDER = 23;
	public static final int TYPE_GETTAXIS = 24;
	public static final int TYPE_CANCEL = 25;
	public static final int TYPE_FOLLOW = 26;
	public static final int TYPE_RATING = 27;
	public static final int TYPE_DRIVERMESSAGE = 28;
	public static final int TYPE_DRIVERDATA = 29;
	public static final int TYPE_ROUTE = 30;
	public static final int TYPE_RADAR = 31;
	public static final int TYPE_CHECKDONE = 32;

	/**
	 * Receivers match these exact strings, so changing one means changing its receivers as well.
	 */
	public static final String ACTION_BROADCASTGEO = "com.talex.taxibutton.intent.action.BROADCASTGEO";
	public static final String ACTION_BROADCASTREVGEO = "com.talex.taxibutton.intent.action.BROADCASTREVGEO";
	public static final String ACTION_STARTREVGEO = "com.talex.mytaxidriver.intent.action.STARTREVGEO";
	public static final String ACTION_TARGETREVGEO = "com.talex.mytaxidriver.intent.action.TARGETREVGEO";
	public static final String ACTION_LOADMAP = "com.talex.taxibutton.intent.action.LOADMAP";
	public static final String ACTION_SHOWROUTE = "com.talex.taxibutton.intent.action.SHOWROUTE";
	public static final String ACTION_ROUTEERROR = "com.talex.taxibutton.intent.action.ACTION_ROUTEERROR";
	public static final String ACTION_NEWFAVORITE = "com.talex.taxibutton.intent.action.NEWFAVORITE";
	public static final String ACTION_NEWFAVORITE_NOTFOUND = "com.talex.taxibutton.intent.action.NEWFAVORITE_NOTFOUND";
	public static final String ACTION_NEWFAVORITE_ERROR = "com.talex.taxibutton.intent.action.NEWFAVORITE_ERROR";
	public static final String ACTION_RELOADLIST = "de.taxiaddi.apps.RELOADLIST";

	/** The pickup point: the map centre or the address of the order form. */
	public static Store.FavouriteLocation currentLocation;
	/** Set while an order is being placed or runs; one order at a time. */
	public static boolean blockJobsFlag = false;
	/** Set when a poll answer arrived. */
	public static boolean flagGepollt = false;
	public static int flagPolling = 0;
	/**
	 * Read and cleared by addPushedDriverToFavorites on the next activity resume.
	 */
	public static String tmpDriverIDForFavoriteList = null;
	/**
	 * Picture cache keyed by URL; the synchronized wrapper serialises single get and put calls
	 * from any thread.
	 */
	public static Map<String, Drawable> loadedImages = Collections.synchronizedMap(new HashMap<String, Drawable>());

	/**
	 * The resumed activity, or null once it pauses; push handling prefers it over the last
	 * overview.
	 */
	public Activity myTopActivity = null;
	public DataManager datamanager;
	public ArrayList<HashMap<String, String>> ratedTaxis = new ArrayList<HashMap<String, String>>();

	private Store store;
	private TaxiService service;
	/**
	 * URL and type pairs that came in before the service existed; this object also serves as the
	 * lock for the service field.
	 */
	private final List<Object[]> waitingRequests = new ArrayList<Object[]>();
	/**
	 * Main-thread handler that runs answers, push lines and the delayed service stop.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean exitBecauseHomeWasPressed = false;
	/**
	 * -1 until the first orientation is recorded.
	 */
	private int lastOrientation = -1;

	// The screens waiting for an answer.
	private OverviewActivity overview;
	private RegistrationActivity registration;
	private ProfileActivity profile;
	private RatingDialogActivity rating;
	/**
	 * The user data that a register or profile request was sent with; handleResponse copies it
	 * into the store only when the answer is ok.
	 */
	private Store.UserData changedUserData;

	/**
	 * One fixed instance, so a resumed activity can remove a pending stop again.
	 */
	private final Runnable stopServiceRunnable = new Runnable() {
		public void run() {
			doStopService();
		}
	};

	public static TaxiApplication getInstance(Context context) {
		// The cast holds because this class is the app's Application object.
		return (TaxiApplication) context.getApplicationContext();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		datamanager = new DataManager(this);
		// loadAppData sets store on every path, so store is never null after onCreate.
		loadAppData();
		loadSavedTaxis();
		currentLocation = new Store.FavouriteLocation();
		// A fixed starting pickup point until the map or the order form sets another one.
		currentLocation.latitude = 53.55;
		currentLocation.longitude = 10.0;
	}

	// ---------------------------------------------------------------------------------------------
	// Foreground tracking and flags

	public static void handleTopActivityResumed(Activity activity) {
		TaxiApplication app = getInstance(activity);
		app.myTopActivity = activity;
		// Returning to the foreground cancels a stop scheduled by stopServiceAfterMiliSeconds, so
		// the service stays up between screens.
		app.handler.removeCallbacks(app.stopServiceRunnable);
		// A driver id left behind by the push alert becomes a lookup request here.
		app.addPushedDriverToFavorites();
	}

	public static void handleTopActivityPaused(Activity activity) {
		TaxiApplication app = getInstance(activity);
		// Only the recorded activity is cleared, so the late pause of an older activity leaves a
		// newer one in place.
		if (app.myTopActivity == activity) app.myTopActivity = null;
	}

	public void setExitBecauseHomeWasPressedFlag(boolean flag, String reason) {
		Log.d(TAG, "exitBecauseHomeWasPressed=" + flag + " (" + reason + ")");
		exitBecauseHomeWasPressed = flag;
	}

	public boolean getExitBecauseHomeFlag() {
		return exitBecauseHomeWasPressed;
	}

	/**
	 * True when the orientation differs from the one seen at the last call.
	 */
	public boolean hasScreenOrientationChanged() {
		int orientation = getResources().getConfiguration().orientation;
		// The first call only records and returns false. After that, portrait followed by
		// landscape returns true once, and a second landscape call returns false.
		boolean changed = lastOrientation != -1 && orientation != lastOrientation;
		lastOrientation = orientation;
		return changed;
	}

	/**
	 * Notes the orientation the app starts in; the start goes on.
	 */
	public boolean getscrOrientation(MainActivity activity) {
		// Sets the baseline, so the first hasScreenOrientationChanged call can already compare.
		lastOrientation = activity.getResources().getConfiguration().orientation;
		return true;
	}

	public SharedPreferences getSharedPreferences() {
		// One preference file named after this class's simple name holds the dynoptions, the
		// company code and the flags.
		return getSharedPreferences(getClass().getSimpleName(), MODE_PRIVATE);
	}

	public String loadCompanyForServerEnv() {
		return getSharedPreferences().getString("company", null);
	}

	public void saveCompanyForServerEnv(String company) {
		// commit writes synchronously, so the value is on disk before the next start reads it.
		getSharedPreferences().edit().putString("company", company).commit();
	}

	public boolean isFacebookInstalled() {
		try {
			// The lookup throws when the package is not installed, and any exception counts as not
			// installed.
			getPackageManager().getPackageInfo("com.facebook.katana", 0);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public boolean getFacebookAllowFlag() {
		return getSharedPreferences().getBoolean("facebookallow", false);
	}

	public void setFacebookAllowFlag(boolean flag) {
		getSharedPreferences().edit().putBoolean("facebookallow", flag).commit();
	}

	public void saveStopDate(String isoDate) {
		getSharedPreferences().edit().putString("stopdate", isoDate).commit();
	}

	// ---------------------------------------------------------------------------------------------
	// Stored data: user, favourites, current order

	public Store getStore() {
		return store;
	}

	private void loadAppData() {
		try {
			FileInputStream in = openFileInput(STORE_FILE);
			// Any failure, including a missing file on the first start, leaves an empty Store.
			store = Store.parseXML(in);
			in.close();
		} catch (Exception e) {
			Log.d(TAG, "no stored data: " + e);
			store = new Store();
		}
		// Fills every part that an older or partial file lacks, so later code can use them without
		// null checks.
		if (store.favorits == null) store.favorits = new ArrayList<Store.FavouriteLocation>();
		if (store.favcounters == null) store.favcounters = new ArrayList<Store.Haeufigkeit>();
		if (store.taxis == null) store.taxis = new ArrayList<Store.Taxi>();
		if (store.vorgang == null) store.vorgang = new Store.Vorgang();
		if (store.userData == null) store.userData = new Store.UserData();
	}

	public void storeAppData() {
		try {
			// MODE_PRIVATE replaces the whole file on each write; a failed write is only logged.
			FileOutputStream out = openFileOutput(STORE_FILE, MODE_PRIVATE);
			store.toXML(out);
			out.close();
		} catch (Exception e) {
			Log.d(TAG, "storeAppData: " + e);
		}
	}

	public Store.UserData getUserData() {
		return store.userData;
	}

	public boolean doCheckIsRegistered() {
		// Registered means both server credentials are set; deleteUser clears both by replacing
		// the user.
		return store.userData.userId != null && store.userData.password != null;
	}

	public void deleteUser() {
		store.userData = new Store.UserData();
		storeAppData();
	}

	public Store.Vorgang getAktuellerVorgang() {
		return store.vorgang;
	}

	public Store.Vorgang neuerVorgang() {
		// The old order is dropped, and the new empty one reaches disk only on the next store
		// call.
		store.vorgang = new Store.Vorgang();
		return store.vorgang;
	}

	public void doStoreVorgang() {
		storeAppData();
	}

	public List<Store.FavouriteLocation> getFavouriteLocations() {
		return store.favorits;
	}

	private static String identifierOf(Store.FavouriteLocation loc) {
		// Two favourites with the same four values share one counter. A null field shows as
		// "null", so name "Home", street "Main", no number and city "X" give "Home:Main:null:X".
		return loc.name + ":" + loc.street + ":" + loc.streetNumber + ":" + loc.city;
	}

	private Store.Haeufigkeit counterOf(String identifier) {
		for (Store.Haeufigkeit h : store.favcounters) {
			// Linear search in which the first match wins.
			if (identifier.equals(h.identifier)) return h;
		}
		return null;
	}

	/**
	 * A new place or driver joins the favourites; a known one is counted once more.
	 */
	public void addFavoriteLocation(Store.FavouriteLocation loc) {
		String identifier = identifierOf(loc);
		Store.Haeufigkeit counter = counterOf(identifier);
		// Only an unknown identifier adds a copy of the location and a new counter; a known one
		// leaves the list unchanged.
		if (counter == null) {
			store.favorits.add(loc.clone());
			counter = new Store.Haeufigkeit();
			counter.identifier = identifier;
			store.favcounters.add(counter);
		}
		// A new entry thus ends at 1, and a known one goes up by one.
		counter.counter++;
		storeAppData();
	}

	public void deleteIdentifierForPosition(int position) {
		// Only the counter is removed here; the favourite at that position and the file stay as
		// they are.
		if (position < store.favorits.size()) {
			Store.Haeufigkeit counter = counterOf(identifierOf(store.favorits.get(position)));
			if (counter != null) store.favcounters.remove(counter);
		}
	}

	/**
	 * Gives every favourite its counter and drops counters whose favourite is gone.
	 */
	public void checkFavListCompatibility() {
		List<String> identifiers = new ArrayList<String>();
		for (Store.FavouriteLocation loc : store.favorits) {
			String identifier = identifierOf(loc);
			identifiers.add(identifier);
			// Missing counters start at 1, as if the place had been used once.
			if (counterOf(identifier) == null) {
				Store.Haeufigkeit counter = new Store.Haeufigkeit();
				counter.identifier = identifier;
				counter.counter = 1;
				store.favcounters.add(counter);
			}
		}
		// The second pass drops counters whose identifier matches no favourite, removing through
		// the iterator while it walks the list.
		for (Iterator<Store.Haeufigkeit> it = store.favcounters.iterator(); it.hasNext();) {
			if (!identifiers.contains(it.next().identifier)) it.remove();
		}
		storeAppData();
	}

	// ---------------------------------------------------------------------------------------------
	// Saved rides: a list of maps, kept as JSON

	public void loadSavedTaxis() {
		// Cleared first, so a reload replaces the list rather than adding to it; a failure part
		// way leaves only the entries read so far.
		ratedTaxis.clear();
		try {
			FileInputStream in = openFileInput(TAXIS_FILE);
			byte[] bytes = new byte[in.available()];
			in.read(bytes);
			in.close();
			JSONArray list = new JSONArray(new String(bytes, "UTF-8"));
			for (int i = 0; i < list.length(); i++) {
				JSONObject entry = list.getJSONObject(i);
				HashMap<String, String> map = new HashMap<String, String>();
				for (Iterator<String> keys = entry.keys(); keys.hasNext();) {
					String key = keys.next();
					// Every value is read as a string, which matches how doStoreSavedTaxis writes
					// the maps.
					map.put(key, entry.getString(key));
				}
				ratedTaxis.add(map);
			}
		} catch (Exception e) {
			Log.d(TAG, "no saved rides: " + e);
		}
	}

	public void doStoreSavedTaxis() {
		try {
			JSONArray list = new JSONArray();
			// The whole list is written again on each call.
			for (HashMap<String, String> map : ratedTaxis) list.put(new JSONObject(map));
			FileOutputStream out = openFileOutput(TAXIS_FILE, MODE_PRIVATE);
			out.write(list.toString().getBytes("UTF-8"));
			out.close();
		} catch (Exception e) {
			Log.d(TAG, "doStoreSavedTaxis: " + e);
		}
	}

	public void doAddTaxi(Map<String, String> taxi) {
		// A copy is stored, so later changes to the caller's map do not reach the saved list.
		ratedTaxis.add(new HashMap<String, String>(taxi));
		doStoreSavedTaxis();
		// Lists of saved rides reload on this broadcast.
		sendBroadcast(new Intent(ACTION_RELOADLIST));
	}

	public void setDoneFlagForLatestTaxiDataStructure() {
		if (ratedTaxis.size() > 0) {
			// Marks only the newest entry, which is the one added last.
			ratedTaxis.get(ratedTaxis.size() - 1).put("doneflag", "1");
			doStoreSavedTaxis();
		}
	}

	/**
	 * Drops the entries made when a taxi only pre-accepted an order.
	 */
	public void deleteAllOldFakeDrivers() {
		for (Iterator<HashMap<String, String>> it = ratedTaxis.iterator(); it.hasNext();) {
			// Entries are recognised by faketaxi "1"; any other value, or no value, keeps the
			// entry.
			if ("1".equals(it.next().get("faketaxi"))) it.remove();
		}
		doStoreSavedTaxis();
	}

	public Map<String, String> convertCallTaxiToHashMap(Store.Taxi taxi) {
		Map<String, String> map = new HashMap<String, String>();
		// Null fields are left out, so no key maps to null.
		putIfSet(map, "token", taxi.token);
		putIfSet(map, "nickName", taxi.nickName);
		putIfSet(map, "nickId", taxi.nickId);
		putIfSet(map, "phone", taxi.phone);
		putIfSet(map, "icon", taxi.icon);
		putIfSet(map, "motto", taxi.motto);
		// Dates are stored as ISO time strings, like every other value in the map.
		if (taxi.lastTour != null) map.put("lastTour", DateConversion.convertToIsoTimeString(taxi.lastTour));
		if (taxi.beginTime != null) map.put("begintime", DateConversion.convertToIsoTimeString(taxi.beginTime));
		return map;
	}

	private static void putIfSet(Map<String, String> map, String key, String value) {
		if (value != null) map.put(key, value);
	}

	/**
	 * The accepted ride takes the place of the entry saved for its token, then the dialog shows.
	 */
	public void showAcceptedDialogue(OverviewActivity activity, Map<String, String> taxi) {
		for (Iterator<HashMap<String, String>> it = ratedTaxis.iterator(); it.hasNext();) {
			// Every saved entry with the same token goes before the new one is added, so one ride
			// keeps one entry. The given map must hold a token.
			if (taxi.get("token").equals(it.next().get("token"))) it.remove();
		}
		doAddTaxi(taxi);
		String plate = taxi.get("licenseplate");
		// The themed wrapper styles the dialog. The message is the nickname, with the plate on a
		// second line when there is one.
		new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.MyTheme))
				.setTitle(R.string.Taxi_order_successful)
				.setMessage(taxi.get("nickName") + (plate == null || plate.length() == 0 ? "" : "\n" + plate))
				.setPositiveButton(R.string.STR_BUTTON_OK, null)
				.show();
	}

	// ---------------------------------------------------------------------------------------------
	// The service that carries the requests

	/**
	 * Hands the request to TaxiService, starting it first when it isn't there yet.
	 */
	public void doHttpRequest(String url, int type) {
		TaxiService s;
		// The read and the queuing share one lock with the handover in processServiceCreated, so a
		// request is either sent directly or found in the queue.
		synchronized (waitingRequests) {
			s = service;
			if (s == null) waitingRequests.add(new Object[] { url, type });
		}
		// Sending happens outside the lock. Starting a service that already runs does not create
		// it a second time.
		if (s != null) s.sendHttpRequest(url, type);
		else startService(new Intent(this, TaxiService.class));
	}

	public void processServiceCreated(TaxiService taxiService) {
		List<Object[]> requests;
		synchronized (waitingRequests) {
			service = taxiService;
			// The queue is copied and cleared under the lock and then sent outside it, in arrival
			// order.
			requests = new ArrayList<Object[]>(waitingRequests);
			waitingRequests.clear();
		}
		for (Object[] request : requests) taxiService.sendHttpRequest((String) request[0], (Integer) request[1]);
		// Push starts each time the service comes up, when the user qualifies for it.
		startPushIfRegistered();
	}

	public void processServiceDestroyed() {
		synchronized (waitingRequests) {
			// Requests made after this point queue again and start the service anew.
			service = null;
		}
	}

	private void startPushIfRegistered() {
		Store.UserData user = getUserData();
		TaxiService s = service;
		// Needs a running service, a registered user, push switched on and push data from the
		// registration.
		if (s != null && doCheckIsRegistered() && user.push && user.androidPushRegistrationData != null) {
			s.doStartTaxiPushClient(user.androidPushRegistrationData);
		}
	}

	public void doStopService() {
		stopService(new Intent(this, TaxiService.class));
	}

	public void stopServiceAfterMiliSeconds(long millis) {
		// Removing first means only the latest delay counts: calls with 5000 and then 1000 stop
		// the service 1000 ms after the second call.
		handler.removeCallbacks(stopServiceRunnable);
		handler.postDelayed(stopServiceRunnable, millis);
	}

	// ---------------------------------------------------------------------------------------------
	// Requests

	/**
	 * GET base URL + path + "?xml=" + the request as XML, and the extra parameters.
	 */
	private void sendRequest(TaxiButtonRequest.RequestBase request, String parameters, int type) {
		try {
			// The XML is URL-encoded, so <a/> travels as %3Ca%2F%3E. The parameters are appended
			// as given and must be empty or start with "&". A failure is logged and nothing is
			// sent.
			doHttpRequest(DataManager.strBaseUrl + request.getURL() + "?xml=" + URLEncoder.encode(request.toXML(), "UTF-8") + parameters, type);
		} catch (Exception e) {
			Log.d(TAG, "sendRequest: " + e);
		}
	}

	public static String encode(String value) {
		try {
			// Null becomes an empty string, and "a b&c" becomes "a+b%26c".
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * The user's data for newuser; update "1" changes the registered user instead of adding one.
	 */
	private TaxiButtonRequest.Register registerRequest(Store.UserData userData, boolean update) {
		TaxiButtonRequest.Register request = new TaxiButtonRequest.Register();
		request.firstname = userData.foreName;
		request.lastname = userData.lastName;
		request.company = userData.company;
		request.phone = userData.phone;
		request.deviceid = DataManager.strDeviceId;
		request.system = DataManager.strSystem;
		request.update = update ? "1" : "0";
		// The credentials come from the stored user, not from userData, so a first registration
		// has none to send.
		request.username = getUserData().userId;
		request.password = getUserData().password;
		return request;
	}

	public void startRegistration(RegistrationActivity activity, Store.UserData userData, boolean update) {
		// The activity and the data are kept for handleResponse, and a second call before the
		// answer replaces both.
		registration = activity;
		changedUserData = userData;
		sendRequest(registerRequest(userData, update), "", TYPE_REGISTER);
	}

	/**
	 * The profile's changes go to the server as an update of the registration.
	 */
	public void startSetUserData(ProfileActivity activity, Store.UserData userData) {
		profile = activity;
		changedUserData = userData;
		// Reuses the register request, with update set.
		sendRequest(registerRequest(userData, true), "", TYPE_SETUSERDATA);
	}

	public void startTaxiEvaluate(OverviewActivity activity, TaxiButtonRequest.TaxiEvaluate order, Object unused) {
		overview = activity;
		order.username = getUserData().userId;
		order.password = getUserData().password;
		sendRequest(order, "", TYPE_ORDER);
	}

	/**
	 * A request on the jobs of the user; the parameter action says what it asks.
	 */
	private TaxiButtonRequest.GetTaxis jobsRequest() {
		TaxiButtonRequest.GetTaxis request = new TaxiButtonRequest.GetTaxis();
		request.username = getUserData().userId;
		request.password = getUserData().password;
		return request;
	}

	public void startGetTaxis(OverviewActivity activity) {
		overview = activity;
		// Polls with the current order's token; the answer goes to overview.handleGetTaxis.
		sendRequest(jobsRequest(), "&action=poll&token=" + encode(getAktuellerVorgang().token), TYPE_GETTAXIS);
	}

	public void startRequestFollowTaxi(OverviewActivity activity) {
		overview = activity;
		sendRequest(jobsRequest(), "&action=follow&token=" + encode(getAktuellerVorgang().token), TYPE_FOLLOW);
	}

	public void doIssueCancelRequest(OverviewActivity activity, String token, Object unused) {
		overview = activity;
		TaxiButtonRequest.Cancel request = new TaxiButtonRequest.Cancel();
		request.username = getUserData().userId;
		request.password = getUserData().password;
		sendRequest(request, "&action=cancel&token=" + encode(token), TYPE_CANCEL);
	}

	public void doIssueRating(RatingDialogActivity activity, String token, String comment, int score, int score2, int score3) {
		rating = activity;
		TaxiButtonRequest.Rating request = new TaxiButtonRequest.Rating();
		request.action = "rating";
		request.token = token;
		request.comment = comment;
		request.score = "" + score;
		request.score2 = "" + score2;
		request.score3 = "" + score3;
		request.username = getUserData().userId;
		request.password = getUserData().password;
		sendRequest(request, "", TYPE_RATING);
	}

	public void startCustomerMessage(String text) {
		TaxiButtonRequest.DriverMessage request = new TaxiButtonRequest.DriverMessage();
		request.action = "message";
		request.token = getAktuellerVorgang().token;
		request.userdata = text;
		request.username = getUserData().userId;
		request.password = getUserData().password;
		sendRequest(request, "", TYPE_DRIVERMESSAGE);
	}

	public void doIssueDriverData(String driverId) {
		TaxiButtonRequest.DriverData request = new TaxiButtonRequest.DriverData();
		request.action = "lookup";
		request.driverid = driverId;
		request.username = getUserData().userId;
		request.password = getUserData().password;
		sendRequest(request, "", TYPE_DRIVERDATA);
	}

	/**
	 * The route from the fare calculator's start to its target, with price and distance.
	 */
	public void doIssueRouteRequest(OverviewActivity activity) {
		overview = activity;
		TaxiButtonRequest.Route request = new TaxiButtonRequest.Route();
		request.username = getUserData().userId;
		request.password = getUserData().password;
		// Coordinates are appended in Java's double text, so 53.5 gives "53.5". A point that is
		// not set still holds -999.0.
		sendRequest(request, "&startlat=" + DataManager.startLatitude + "&startlon=" + DataManager.startLongitude
				+ "&destlat=" + DataManager.targetLatitude + "&destlon=" + DataManager.targetLongitude, TYPE_ROUTE);
	}

	/**
	 * Asks the server which saved rides are confirmed or done.
	 */
	public void checkDoneFlagOfStoredTaxis(OverviewActivity activity) {
		StringBuilder tokens = new StringBuilder();
		for (HashMap<String, String> ride : ratedTaxis) {
			String token = ride.get("token");
			// Only saved rides that have a token and are not done are asked about, joined by
			// commas. For rides A, B (done) and C this gives "A,C", sent as "A%2CC".
			if (token != null && !"1".equals(ride.get("doneflag"))) tokens.append(tokens.length() > 0 ? "," : "").append(token);
		}
		// With nothing to ask, no request goes out.
		if (tokens.length() > 0) {
			sendRequest(jobsRequest(), "&action=status&token=" + encode(tokens.toString()), TYPE_CHECKDONE);
		}
	}

	/**
	 * Taxis and stands around the pickup point, for the map.
	 */
	public void getRadarInfo() {
		doHttpRequest(DataManager.strBaseUrl + "radar?latitude=" + currentLocation.latitude + "&longitude=" + currentLocation.longitude, TYPE_RADAR);
	}

	/**
	 * All four reverse geocoders share TYPE_REVGEO, so each answer arrives through the same
	 * broadcast, whichever service was asked.
	 */
	public void doRequestYahooReverseGeocoding(double lat, double lng) {
		doHttpRequest("http://where.yahooapis.com/geocode?location=" + lat + "," + lng + "&flags=J&locale=de_DE&gflags=R&appid=" + YAHOOAPPID, TYPE_REVGEO);
	}

	public void doRequestOwnReverseGeocoding(double lat, double lng) {
		doHttpRequest(DataManager.strBaseUrl + "tgeolookup?location=" + lat + "," + lng + "&flags=J&gflags=R&locale=de_DE&appid=" + YAHOOAPPID, TYPE_REVGEO);
	}

	public void doRequestBingReverseGeocoding(double lat, double lng) {
		doHttpRequest("http://dev.virtualearth.net/REST/v1/Locations/" + lat + "," + lng + "?o=json&c=de&key=" + BINGMAPSKEY, TYPE_REVGEO);
	}

	public void doRequestOSMReverseGeocoding(double lat, double lng) {
		doHttpRequest("http://nominatim.openstreetmap.org/reverse?format=json&accept-language=de&lat=" + lat + "&lon=" + lng + "&zoom=18&addressdetails=1", TYPE_REVGEO);
	}

	// ---------------------------------------------------------------------------------------------
	// Answers

	/**
	 * Runs on the request's thread. "noresponse" stands for a failed request.
	 */
	public void parseHTTPResponse(String body, final int type) {
		// Geocoding, radar and route answers are handled here on the request's thread; every other
		// type goes on to XML parsing.
		switch (type) {
		case 3:
		case 11:
			broadcastJson(ACTION_BROADCASTGEO, body);
			return;
		case 5:
		case 6:
		case 13:
			broadcastJson(ACTION_STARTREVGEO, body);
			return;
		case 8:
		case 9:
		case 14:
			broadcastJson(ACTION_TARGETREVGEO, body);
			return;
		case TYPE_REVGEO:
			broadcastJson(ACTION_BROADCASTREVGEO, body);
			return;
		case TYPE_RADAR:
			try {
				// The maps read the radar JSON from DataManager when ACTION_LOADMAP arrives. Text
				// that does not parse keeps the previous data and sends no broadcast.
				DataManager.allObjects = new JSONObject(body);
				sendBroadcast(new Intent(ACTION_LOADMAP));
			} catch (Exception e) {
				Log.d(TAG, "radar: " + e);
			}
			return;
		case TYPE_ROUTE:
			handleRoute(body);
			return;
		}
		// A body that does not parse, such as "noresponse", leaves parsed null, and handleResponse
		// then gets null.
		TaxiButtonResponse parsed = null;
		try {
			parsed = TaxiButtonResponse.parseXML(body);
		} catch (Exception e) {
			Log.d(TAG, "no answer for request " + type + ": " + e);
		}
		final TaxiButtonResponse response = parsed;
		// Answers move to the main thread because their handlers touch activities and views.
		handler.post(new Runnable() {
			public void run() {
				handleResponse(response, type);
			}
		});
	}

	private void broadcastJson(String action, String body) {
		Intent intent = new Intent(action);
		// Receivers read the raw body from the "jsonstring" extra.
		intent.putExtra("jsonstring", body);
		sendBroadcast(intent);
	}

	/**
	 * The route answer is JSON: status, cost, distance in metres and points as [lat, lng].
	 */
	private void handleRoute(String body) {
		try {
			JSONObject json = new JSONObject(body);
			JSONArray points = json.getJSONArray("points");
			// A status other than "ok", or fewer than two points, takes the error branch, just
			// like missing keys.
			if (!"ok".equals(json.getString("status")) || points.length() < 2) throw new Exception("no route");
			List<DataManager.CPoint> osmPoints = new ArrayList<DataManager.CPoint>();
			List<LatLng> googlePoints = new ArrayList<LatLng>();
			for (int i = 0; i < points.length(); i++) {
				JSONArray point = points.getJSONArray(i);
				osmPoints.add(new DataManager.CPoint(point.getDouble(0), point.getDouble(1)));
				// Each point fills both lists, one for each map type.
				googlePoints.add(new LatLng(point.getDouble(0), point.getDouble(1)));
			}
			DataManager.routePoints = osmPoints;
			DataManager.routePointsGoogle = googlePoints;
			DataManager.routeCost = json.getDouble("cost");
			DataManager.routeDistance = json.getDouble("distance");
			sendBroadcast(new Intent(ACTION_SHOWROUTE));
		} catch (Exception e) {
			Log.d(TAG, "route: " + e);
			// The old route is cleared, so no map keeps drawing it.
			DataManager.routePoints = null;
			DataManager.routePointsGoogle = null;
			sendBroadcast(new Intent(ACTION_ROUTEERROR));
		}
	}

	private static boolean isOk(TaxiButtonResponse response) {
		return response != null && "ok".equals(response.status);
	}

	private void showError(Context context, TaxiButtonResponse response) {
		// The server's message wins; otherwise a generic error text is shown.
		if (response != null && response.message != null) Toast.makeText(context, response.message, Toast.LENGTH_LONG).show();
		else Toast.makeText(context, R.string.STR_MESSAGE_ERROR, Toast.LENGTH_LONG).show();
	}

	/**
	 * Runs on the main thread with the answer to a server request, null when there was none.
	 */
	void handleResponse(TaxiButtonResponse response, int type) {
		switch (type) {
		case TYPE_REGISTER:
			// Success stores the new credentials and push data on the user passed to
			// startRegistration and makes that user the stored one.
			if (isOk(response) && response.userid != null) {
				Store.UserData user = changedUserData;
				user.userId = response.userid;
				user.password = response.password;
				user.androidPushRegistrationData = response.push;
				store.userData = user;
				storeAppData();
				startPushIfRegistered();
				registration.setResult(Activity.RESULT_OK);
				registration.finish();
			} else {
				showError(registration, response);
			}
			break;
		case TYPE_SETUSERDATA:
			if (isOk(response)) {
				Store.UserData user = getUserData();
				// Only the four profile fields are copied, so the credentials and push settings
				// stay.
				user.lastName = changedUserData.lastName;
				user.phone = changedUserData.phone;
				user.foreName = changedUserData.foreName;
				user.company = changedUserData.company;
				storeAppData();
				profile.finish();
			} else {
				showError(profile, response);
			}
			break;
		case TYPE_ORDER:
			// The token from the answer identifies the order in later poll, follow and message
			// requests.
			if (isOk(response) && response.token != null) {
				// The order is now looking for a taxi: the waiting screen shows and polling begins.
				getAktuellerVorgang().token = response.token;
				getAktuellerVorgang().zustand = 0;
				doStoreVorgang();
				overview.handleReceivedTokenForTaxiCall();
				// The first poll request goes out at once.
				startGetTaxis(overview);
			} else {
				showError(overview, response);
				overview.handleReceivedErrorForTaxiCall();
			}
			break;
		case TYPE_GETTAXIS:
			// Set on every poll answer, including a null one.
			flagGepollt = true;
			overview.handleGetTaxis(response);
			break;
		case TYPE_FOLLOW:
			handleFollowTaxi(response);
			break;
		case TYPE_CANCEL:
			// Only a cancel status counts as an answer. "ok" also ends the order and frees the
			// block, and any other status is passed on while the order is kept.
			if (response != null && response.cancellation != null && response.cancellation.cancelstatus != null) {
				if ("ok".equals(response.cancellation.cancelstatus)) {
					blockJobsFlag = false;
					neuerVorgang();
					doStoreVorgang();
				}
				overview.finishedCancelTaxi(response.cancellation);
			} else {
				overview.finishedCancelTaxiWithError();
			}
			break;
		case TYPE_RATING:
			if (isOk(response)) {
				rating.leaveWithResult();
			} else {
				showError(rating, response);
				rating.finish();
			}
			break;
		case TYPE_DRIVERDATA:
			// Null means the request failed, and a missing driver means the id is unknown.
			if (response == null) {
				sendBroadcast(new Intent(ACTION_NEWFAVORITE_ERROR));
			} else if (response.driver == null) {
				sendBroadcast(new Intent(ACTION_NEWFAVORITE_NOTFOUND));
			} else {
				// A driver favourite: its number as name, driver name as street, phone as number,
				// where it drives as city.
				Store.FavouriteLocation driver = new Store.FavouriteLocation();
				driver.name = response.driver.id;
				driver.street = response.driver.name;
				driver.streetNumber = response.driver.phone;
				driver.city = response.driver.city;
				// addFavoriteLocation counts a driver already saved once more instead of adding it
				// twice.
				addFavoriteLocation(driver);
				sendBroadcast(new Intent(ACTION_NEWFAVORITE));
			}
			break;
		case TYPE_CHECKDONE:
			if (response != null && response.polling != null && response.polling.jobs != null) {
				for (TaxiButtonResponse.Job job : response.polling.jobs) {
					for (HashMap<String, String> ride : ratedTaxis) {
						// Each job is matched against every saved ride by token. This pass only
						// sets flags and never clears one.
						if (job.token != null && job.token.equals(ride.get("token"))) {
							if ("1".equals(job.done)) ride.put("doneflag", "1");
							if ("accepted".equals(job.jobstatus)) ride.put("acceptedflag", "1");
						}
					}
				}
				doStoreSavedTaxis();
				sendBroadcast(new Intent(ACTION_RELOADLIST));
			}
			break;
		}
	}

	/**
	 * The accepted taxi's position and time to arrival reach the overview; its arrival once.
	 */
	private void handleFollowTaxi(TaxiButtonResponse response) {
		// Answers without a job are ignored; only the first job and its first provider are used.
		if (response == null || response.polling == null || response.polling.jobs == null || response.polling.jobs.isEmpty()) return;
		TaxiButtonResponse.Job job = response.polling.jobs.get(0);
		if (job.eta != null) overview.berechneGeschaetzteAnkunftsZeitFuerVorgang(Integer.parseInt(job.eta));
		if (job.providers != null && job.providers.size() > 0 && job.providers.get(0).latitude != null) {
			TaxiButtonResponse.Provider taxi = job.providers.get(0);
			overview.neuerPunktFuerFollowTaxi(Double.parseDouble(taxi.latitude), Double.parseDouble(taxi.longitude));
		}
		overview.updateViewAfterFollowTaxi();
		Store.Vorgang vorgang = getAktuellerVorgang();
		// beikunde is written to disk, so the arrival dialog shows once per order, until
		// neuerVorgang starts a new one.
		if ("1".equals(job.arrived) && !vorgang.beikunde) {
			vorgang.beikunde = true;
			doStoreVorgang();
			overview.stopFollowTaxiPolling();
			overview.showTaxiArrivedDialog();
		}
	}

	// ---------------------------------------------------------------------------------------------
	// Push

	/**
	 * A pushed line, URL-query style: type message or driver (PushAlert) or done (rating).
	 * Called on the push thread.
	 */
	public void doHandlePushMessage(final String line) {
		// Posting moves the work to the main thread, where it may start activities and call the
		// overview.
		handler.post(new Runnable() {
			public void run() {
				handlePushMessage(line);
			}
		});
	}

	private void handlePushMessage(String line) {
		Map<String, String> push = new HashMap<String, String>();
		// "type=done&token=a%20b" gives type "done" and token "a b". Pairs without a key or "="
		// are skipped, and a bad escape drops only that pair.
		for (String pair : line.split("&")) {
			int eq = pair.indexOf('=');
			try {
				if (eq > 0) push.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			} catch (Exception e) {
				Log.d(TAG, "push: " + e);
			}
		}
		String type = push.get("type"), token = push.get("token");
		// The visible overview comes first; otherwise the one that last sent a request is used.
		OverviewActivity shown = myTopActivity instanceof OverviewActivity ? (OverviewActivity) myTopActivity : overview;
		if ("message".equals(type) || "driver".equals(type)) {
			// NEW_TASK is needed because the Application context, not an activity, starts this
			// activity.
			Intent alert = new Intent(this, PushAlert.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Only these three keys are passed on to the alert.
			for (String key : new String[] { "message", "dm", "driverid" }) {
				if (push.containsKey(key)) alert.putExtra(key, push.get(key));
			}
			startActivity(alert);
		} else if ("done".equals(type) && shown != null) {
			shown.openRatingDialogPush(token);
		} else {
			Log.d(TAG, "push not handled: " + line);
		}
	}

	/**
	 * The driver that the user added in PushAlert becomes a favourite.
	 */
	private void addPushedDriverToFavorites() {
		String driverId = tmpDriverIDForFavoriteList;
		// Cleared before the request, so the same id is looked up only once.
		tmpDriverIDForFavoriteList = null;
		if (driverId != null) doIssueDriverData(driverId);
	}
}
