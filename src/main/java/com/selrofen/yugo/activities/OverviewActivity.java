package com.selrofen.yugo.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.selrofen.yugo.AstronautView;
import com.selrofen.yugo.Countdown;
import com.selrofen.yugo.DataManager;
import com.selrofen.yugo.Pfosten;
import com.selrofen.yugo.R;
import com.selrofen.yugo.SodaView;
import com.selrofen.yugo.Store;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that takes clicks, location updates and list item clicks, and reacts to route and
 * geocoding results sent as broadcasts.
 */
public class OverviewActivity extends Activity implements View.OnClickListener,
		LocationListener, AdapterView.OnItemClickListener {

	// Action that is still to be carried out after a login round trip
	private enum PendingAction {
		NONE, POST_PHOTO, POST_STATUS_UPDATE, POST_STATUS_SUCCESS
	}

	public static final String ACTION_FINISHSPLASH = "com.talex.mytaxidriver.intent.action.FINISHSPLASH";
	public static final String ACTION_FINISHSELF = "com.talex.mytaxidriver.intent.action.FINISHSELF";
	public static final String ACTION_SHOWROUTE = "com.talex.taxibutton.intent.action.SHOWROUTE";
	public static final String ACTION_HIDEROUTE = "com.talex.taxibutton.intent.action.HIDEROUTE";
	public static final String ACTION_NEWFAVORITE = "com.talex.taxibutton.intent.action.NEWFAVORITE";
	public static final String ACTION_LOADMAP = "com.talex.taxibutton.intent.action.LOADMAP";
	public static final String ACTION_ROUTEERROR = "com.talex.taxibutton.intent.action.ACTION_ROUTEERROR";

	public static final String ACTION_NEWFAVORITE_NOTFOUND = "com.talex.taxibutton.intent.action.NEWFAVORITE_NOTFOUND";
	public static final String ACTION_NEWFAVORITE_ERROR = "com.talex.taxibutton.intent.action.NEWFAVORITE_ERROR";

	private static final String TAG = "Taxi-eng";

	public boolean zoomToAnfahrt = false;

	IntentFilter intentFilterFollowPush;

	IntentFilter intentFilterGPS, intentFilterGEOGPS, intentFilterLoadMapObjects;

	IntentFilter intentFilterFoundRoute;

	IntentFilter intentFilterNoRoute;

	IntentFilter startGPSRev;

	IntentFilter targetGPSRev;

	IntentFilter intentFilterShowRoute;

	IntentFilter intentFilterHideRoute;

	IntentFilter intentFilterRouteError;

	public HashMap<Button, ImageView> controlmap;

	public boolean down = false, welcdown = false, aboutdown = false,
			bestellendown = false, bestellen2down = false,
			bestellen3down = false;

	public boolean likedown = false, twitterdown = false,
			facebookdown = false, ratingdown = false, favdown = false,
			rechnerGeradeGeoeffnet = false;

	public static final String PARAM_TIME = "time";

	public static final String PARAM_CITY = "city";

	public int time = 500;

	public static final String RESULT_LOCATION = "location";

	public int Measuredwidth = 0;

	public int Measuredheight = 0;

	public int screenwidth;

	public int screenheight;

	public int menuheaderheight;

	public int addressfooterheight;

	public float SCALE = 0.0f;

	public boolean smallscreen = false;

	public boolean normalscreen = false;

	public int abstandGelberPunkt = 0;

	public int radiusPunkte = 100;

	public boolean shouldZoom = false;

	public Button savedButtonView;
	public ImageView savedImageView;

	public static final String UDKeyLatitude = "latitude";

	public static final String UDKeyLongitude = "longitude";

	public SimpleDateFormat dateformat, humanformat;

	public AlertDialog ownposDialog;

	private AlertDialog tmpadb;

	public static final String EXTRAS_SHOW_APPROACH = "showapproach";

	Spinner taxiSizeSpinner;

	public static float MAX_ZOOM = 17, MIN_ZOOM = 14, CALC_ZOOM = 13;

	public static float pampalatitude = 35.53558f, pampalongitude = -100.96301f;

	private static final List<String> PERMISSIONS = Arrays.asList(new String[] { "publish_actions" });

	public AlertDialog wishDialog;

	public IntentFilter newfav_Filter;

	public boolean balkenfadinIn = false;

	/**
	 * One-shot flags: the found-route and no-route receivers clear them before acting, so a later
	 * route broadcast does not repeat the step.
	 */
	public boolean bWaitForRouteAfterAccept = false;
	public boolean bWaitForRouteAfterStart = false;

	/**
	 * Static, so it is shared by all instances; the Bing geocode parser treats 1 as the start
	 * point and any other value as the target.
	 */
	public static int lastGeocodingRequester = 0;

	final Handler handler = new Handler();

	Countdown mCountdown;

	Countdown mCountdownForPending;

	Runnable runGetFollowTaxi = null;
	Runnable runOrangeLocate = null;
	Runnable runWhiteLocate = null;
	Runnable runOrangeFooter = null;
	Runnable runWhiteFooter = null;

	private Runnable swap1To2;
	private Runnable swap2To1;

	private PowerManager.WakeLock wl;

	ArrayList<SodaView> allBubbles;

	public ArrayList<HashMap<String, String>> fahrten;

	ListView fahrtenLV;

	ListView favoritenLV;

	List<Store.FavouriteLocation> favs;

	Store.FavouriteLocation favlocation;

	/***
	 * Moves the map to a location reported by the network provider, stores it
	 * and then stops listening.
	 */
	public class MyNetworkListener implements LocationListener {

		public void onLocationChanged(Location location) {

			// On map 1 the map always follows the fix; otherwise it moves only when
			// locationIsMoreThan50AwayFromOwn approves the new location.
			if (mapadapter != null && mapadapter.welcheKarte == 1) {

				mapadapter.moveMapTo(location.getLatitude(),
						location.getLongitude(), true);
			} else {

				if (locationIsMoreThan50AwayFromOwn(location)) {

					moveMaptoNewLocation(location);
				}
			}

			// The location is saved in both branches. Listeners are then disabled, so only the
			// first fix is used.
			saveLocation(location);

			disableListeners();
		}

		public void onProviderDisabled(String provider) {

		}

		public void onProviderEnabled(String provider) {

		}

		public void onStatusChanged(String provider, int status, Bundle extras) {

		}
	}

	public BroadcastReceiver mReloadListReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			// setupList works on views, so it is run on the UI thread.
			OverviewActivity.this.runOnUiThread(new Runnable() {

				public void run() {
					setupList();
				}
			});
		}
	};

	public BroadcastReceiver mFoundRouteReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// After an accept, a found route leads to the map view. After a start, it zooms to the
			// approach only if a map adapter exists.
			if (bWaitForRouteAfterAccept) {
				bWaitForRouteAfterAccept = false;

				vonBestellenZurKarte();
			}

			if (bWaitForRouteAfterStart) {
				bWaitForRouteAfterStart = false;

				if (mapadapter != null) {
					mapadapter.zoomToAnfahrt();
				}
			}

		}
	};

	public BroadcastReceiver mNoFoundRouteReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Without a route the accept wait falls back to prepareAcceptPhase, while the start
			// wait is dropped with no zoom.
			if (bWaitForRouteAfterAccept) {
				bWaitForRouteAfterAccept = false;

				prepareAcceptPhase();
			}

			bWaitForRouteAfterStart = false;

		}
	};

	public BroadcastReceiver mShowRouteReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			mapadapter.drawRoute();
		}
	};

	public BroadcastReceiver mRouteErrorReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			Toast toast = Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.Toast_NoData),
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();

			// Cost and distance are reset to 0 and both fields cleared, so no earlier route values
			// stay on screen.
			DataManager.routeCost = 0;
			DataManager.routeDistance = 0;

			TextView txtCost = (TextView) findViewById(R.id.txtPreisGoogle);
			TextView txtDist = (TextView) findViewById(R.id.txtEntfernungGoogle);
			txtCost.setText("");
			txtDist.setText("");
		}
	};

	public BroadcastReceiver mHideRouteReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			mapadapter.hideRoute();
		}
	};

	public static boolean fahrpreisRechnerAn = false;

	public BroadcastReceiver mRevStartReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String geoJson = intent.getExtras().getString("jsonstring");

			// "yahoo" and "own" share one parser, and any service other than these and "bing" goes
			// to the OSM parser. strGeoservice must not be null here.
			if (DataManager.strGeoservice.equals("yahoo")
					|| DataManager.strGeoservice.equals("own")) {
				parseStartYahooResponse(geoJson);
			} else if (DataManager.strGeoservice.equals("bing")) {
				parseStartBingResponse(geoJson);
			} else {
				parseStartOSMResponse(geoJson);

			}

		}
	};

	public BroadcastReceiver mRevTargetReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String geoJson = intent.getExtras().getString("jsonstring");

			if (DataManager.strGeoservice.equals("yahoo")
					|| DataManager.strGeoservice.equals("own")) {
				parseTargetYahooResponse(geoJson);
			} else if (DataManager.strGeoservice.equals("bing")) {
				parseTargetBingResponse(geoJson);
			} else {
				parseTargetOSMResponse(geoJson);

			}

		}
	};

	public BroadcastReceiver mRevGeocodeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String geoJson = intent.getExtras().getString("jsonstring");

			if (DataManager.strGeoservice.equals("yahoo")
					|| DataManager.strGeoservice.equals("own")) {
				parseYahooResponse(geoJson);
			} else if (DataManager.strGeoservice.equals("bing")) {
				Log.d(TAG, "Bing Response: " + geoJson);
				parseBingResponse(geoJson);
			} else {
				parseOSMResponse(geoJson);

			}

		}
	};

	public BroadcastReceiver mGeocodeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Forward geocoding has only two parsers: every service but "bing" is read as an OSM
			// response.
			if (DataManager.strGeoservice.equals("bing")) {

				String geoJson = intent.getExtras().getString("jsonstring");

				parseBingGeoResponse(geoJson);
			} else {

				String geoJson = intent.getExtras().getString("jsonstring");

				parseOSMGeoResponse(geoJson);
			}
		}
	};

	protected ArrayAdapter<String> autoCompleteAdapter = null;

	protected MapAdapter mapadapter;

	private MyNetworkListener networkLocationListener;

	protected int relLayoutCounter = 0;

	public boolean flagPruefPolling = false;

	public boolean flagGepollt = false;

	AstronautView astronaut;

	Runnable runRadar = null;

	MediaPlayer m;

	private MyFavListAdapter mFavListAdapter;

	private RatingListAdapter mRatingListAdapter;

	private static final String[] PERSONEN = { "1", "2", "3", "4", "5", "6",
			"7", "8" };

	/**
	 * Created during field initialisation, so it is bound to the looper of the thread that builds
	 * the activity.
	 */
	private GeocoderHandler geohandler = new GeocoderHandler();

	protected int centerMapAroundTaxiCounter = 0;

	int number = 0;

	private String locInfo;

	/**
	 * Request codes for permission results; they must stay distinct from each other.
	 */
	protected final int REQUEST_READHONESTATE = 5;
	protected final int REQUEST_CALLPHONE = 6;

	public String timesused = "";
	public String timescalled = "";

	/**
	 * A new favourite refreshes the list before the pending dialog is dismissed. The error and
	 * not-found receivers only dismiss it and show the warning.
	 */
	private BroadcastReceiver mNewfavReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			setupFavList();

			if (tmpadb != null) {
				tmpadb.dismiss();
			}
		}
	};

	public BroadcastReceiver errorReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (tmpadb != null) {
				tmpadb.dismiss();
			}

			showNotfoundWarning();
		}
	};

	public BroadcastReceiver notfoundReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (tmpadb != null) {
				tmpadb.dismiss();
			}

			showNotfoundWarning();
		}
	};

	private PendingAction pendingAction = PendingAction.NONE;

	private final String PENDING_ACTION_BUNDLE_KEY = "com.facebook.samples.hellofacebook:PendingAction";

	Pfosten p = null;
	Pfosten p1 = null;
	Pfosten p2 = null;
	Pfosten p3 = null;

	Runnable runClock = null;

	int clockinterval = 250;

	int clockrotatezaehler = 0;

	boolean stopclock = false;

	private ArrayList<String> driverViewTexts = new ArrayList<String>();

	int indexOnDriverViewTexts = 0;

	public BroadcastReceiver mLoadMapReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			loadRadarData();
		}
	};

	private class GeocoderHandler extends Handler {

		@Override
		public void handleMessage(Message message) {

			TextView results = (TextView) findViewById(R.id.textView1);

			// Needs at least two characters; null or one-character info leaves the text as it was.
			// Small screens skip the bar scaling.
			if (locInfo != null && locInfo.length() > 1) {
				results.setText(locInfo);

				if (!smallscreen) {
					scaleBalkenUp();
				}
			}
		}
	}

	public OverviewActivity() {
	}

	/**
	 * SCALE is the display density. From API 13 the size comes from getSize, before that from the
	 * older getWidth and getHeight; both give pixels.
	 */
	public void getMetrics() {

		Point size = new Point();

		WindowManager w = getWindowManager();

		SCALE = this.getResources().getDisplayMetrics().density;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {

			w.getDefaultDisplay().getSize(size);

			Measuredwidth = size.x;
			Measuredheight = size.y;

		} else {

			Display d = w.getDefaultDisplay();

			Measuredwidth = d.getWidth();
			Measuredheight = d.getHeight();

		}

	}

	public void parseOSMGeoResponse(String geoJson) {
		// Results are ignored while the fare calculator is off.
		if (fahrpreisRechnerAn) {
			try {
				JSONArray jaa = new JSONArray(geoJson);

				// Only the first match is used. An empty array or a missing field throws
				// JSONException, which is logged, and the marker stays where it was.
				JSONObject jobb = jaa.getJSONObject(0);

				// Unlike the Bing parser, this one does not store the point in DataManager; only
				// the marker moves.
				String latitude = getJSONString(jobb, "lat");
				String longitude = getJSONString(jobb, "lon");

				double lat = convertStringToDouble(latitude);
				double lng = convertStringToDouble(longitude);

				mapadapter.moveMarkerToLatitudeLongitude(lat, lng);

				checkIfRouteComplete();

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Reads resourceSets[0].resources[0].point.coordinates, where index 0 is latitude and index 1
	 * longitude.
	 */
	public void parseBingGeoResponse(String geoJson) {
		if (fahrpreisRechnerAn) {

			// A malformed response is dropped without logging, and marker and stored coordinates
			// stay unchanged.
			try {

				JSONObject jobject = new JSONObject(geoJson);

				JSONArray resultSets = jobject.getJSONArray("resourceSets");

				if (resultSets != null && resultSets.length() > 0) {
					JSONObject firstResultSet = resultSets.getJSONObject(0);

					JSONArray resources = firstResultSet
							.getJSONArray("resources");

					if (resources != null && resources.length() > 0) {
						JSONObject firstResource = resources.getJSONObject(0);
						JSONArray point = firstResource.getJSONObject("point")
								.getJSONArray("coordinates");

						// Fewer than two coordinates leaves everything unchanged.
						if (point.length() > 1) {
							String latitude = point.getDouble(0) + "";
							String longitude = point.getDouble(1) + "";

							double lat = convertStringToDouble(latitude);
							double lng = convertStringToDouble(longitude);

							// Stored before the marker moves and before checkIfRouteComplete runs,
							// so both see the new point.
							if (lastGeocodingRequester == 1) {
								DataManager.startLatitude = lat;
								DataManager.startLongitude = lng;
							} else {
								DataManager.targetLatitude = lat;
								DataManager.targetLongitude = lng;
							}

							mapadapter.moveMarkerToLatitudeLongitude(lat, lng);

							checkIfRouteComplete();
						}
					}
				}

			} catch (JSONException e) {
			}

		}
	}

}
