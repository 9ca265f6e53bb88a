package com.selrofen.yugo.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import com.selrofen.yugo.AstronautView;
import com.selrofen.yugo.AsyncImageOverlayItem;
import com.selrofen.yugo.Countdown;
import com.selrofen.yugo.DataManager;
import com.selrofen.yugo.GreenTaxiGoogle;
import com.selrofen.yugo.GreenTaxiOSM;
import com.selrofen.yugo.ImageLoader;
import com.selrofen.yugo.Pfosten;
import com.selrofen.yugo.R;
import com.selrofen.yugo.ResourceProxyImpl;
import com.selrofen.yugo.SodaView;
import com.selrofen.yugo.Store;
import com.selrofen.yugo.TaxiApplication;
import com.selrofen.yugo.dialogs.RatingDialogActivity;
import com.selrofen.yugo.dialogs.TimeDialog;
import com.selrofen.yugo.route.YellowTaxiGoogle;
import com.selrofen.yugo.service.TaxiButtonRequest;
import com.selrofen.yugo.service.TaxiButtonResponse;
import com.selrofen.yugo.utils.DateConversion;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.ResourceProxy;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.api.IMapView;
import org.osmdroid.tileprovider.tilesource.ITileSource;
import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapController;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.ItemizedOverlay;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.PathOverlay;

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

	private AlertDialog driverRequestDialog;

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

	MediaPlayer mediaPlayer;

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
	protected final int REQUEST_CALLPHONE = 5;
	protected final int REQUEST_READPHONESTATE = 6;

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

			if (driverRequestDialog != null) {
				driverRequestDialog.dismiss();
			}
		}
	};

	public BroadcastReceiver errorReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (driverRequestDialog != null) {
				driverRequestDialog.dismiss();
			}

			showNotfoundWarning();
		}
	};

	public BroadcastReceiver notfoundReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (driverRequestDialog != null) {
				driverRequestDialog.dismiss();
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

	/**
	 * The message content is ignored; the handler shows the current locInfo.
	 */
	@SuppressLint("HandlerLeak")
	private class GeocoderHandler extends Handler
	{
		@Override
		public void handleMessage(Message message)
		{
			TextView results = (TextView) findViewById(R.id.textView1);
			
			// A null or one-character locInfo leaves the previous text. The bar is only raised on
			// screens that are not small.
			if (locInfo != null && locInfo.length() > 1)
			{
				results.setText(locInfo);
				if (!smallscreen)
				{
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

				// Like the Bing parser, this one stores the point in DataManager before the marker
				// moves, so checkIfRouteComplete sees it.
				String latitude = getJSONString(jobb, "lat");
				String longitude = getJSONString(jobb, "lon");

				double lat = convertStringToDouble(latitude);
				double lng = convertStringToDouble(longitude);

				if (lastGeocodingRequester == 1) {
					DataManager.startLatitude = lat;
					DataManager.startLongitude = lng;
				} else {
					DataManager.targetLatitude = lat;
					DataManager.targetLongitude = lng;
				}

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
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	//Remove title bar
    	this.requestWindowFeature(Window.FEATURE_NO_TITLE);

    	setContentView(R.layout.overview);
    	getMetrics();
    	
	    if (savedInstanceState != null) {
	        // The saved state must hold this key with the name of a PendingAction constant.
	        // Enum.valueOf throws on a null name and on any string that matches no constant, so
	        // this key and the enum names have to stay in step.
	        String name = savedInstanceState.getString(PENDING_ACTION_BUNDLE_KEY);
	        pendingAction = PendingAction.valueOf(name);
	    }
    	  	 
  	  	
    	// Only one of the two size checks can match, so smallscreen and normalscreen are not both
    	// set by this code. onResume repeats the checks and also hides the pointer on small
    	// screens.
    	if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == 
    			Configuration.SCREENLAYOUT_SIZE_SMALL) {
    		smallscreen = true;
    	}

		if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == 
    			Configuration.SCREENLAYOUT_SIZE_NORMAL) {
    		normalscreen = true;
    	}
	
     	
    	Button buttonInfo = (Button)findViewById(R.id.buttonInfo);
		buttonInfo.setOnClickListener(this);

		Button buttonLocate = (Button)findViewById(R.id.buttonLocate);
		buttonLocate.setOnClickListener(this);
    	
		ImageView btnhome = (ImageView)findViewById(R.id.btnHome);
		btnhome.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				boolean callConsumed = false;
				ImageView iv = (ImageView)findViewById(R.id.Balken);
				if(iv != null) {
					// ACTION_DOWN has to be consumed, or the view gets no ACTION_UP for this
					// gesture. The order form opens on ACTION_UP, and only when the Balken image
					// exists.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						iv.setImageResource(R.drawable.button_generic_press);
						callConsumed = true;
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						iv.setImageResource(R.drawable.button_generic_4);
						actionOpenBestellenAndFocusHousenumber();
						callConsumed = true;
					}
				}
				return callConsumed;
			}
		});

		
		prepareMenu();

		backButtonSchliesstMenu();
		hideTitleBar();
		setBestellFensterAktiv(false);

		gelberButtonZeigtBestellen1();
		   
	    // With Play services the map type comes from TaxiApplication.WELCHE_KARTE. Without them
	    // the adapter is built with type 0.
	    int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
		
	    if (resultCode == ConnectionResult.SUCCESS)
	    {
		  mapadapter = new MapAdapter(TaxiApplication.WELCHE_KARTE, this);
		  mapadapter.createMap(savedInstanceState);
	    } else {
		  mapadapter = new MapAdapter(0, this);
		  mapadapter.createMap(savedInstanceState);
	    }
	    				
		networkLocationListener = new MyNetworkListener();		
		startLookingForOwnPosition();
		
		// SPINNER finden / deaktivieren.
		View progress = findViewById(R.id.progressRoute);
		if(progress != null) {
			progress.setVisibility(View.INVISIBLE);
		}

		RelativeLayout relPrice = (RelativeLayout)findViewById(R.id.Fahrpreisrechner);
		relPrice.setVisibility(View.INVISIBLE);

		// INTENT FILTER TO RELOAD LIST.
		IntentFilter intentFilterReload = new IntentFilter(TaxiApplication.ACTION_RELOADLIST);
		getApplicationContext().registerReceiver(mReloadListReceiver, intentFilterReload);

		
		// Each filter is created and registered only while its field is still null, so one
		// activity instance registers each receiver once. They are registered on the application
		// context, not on the activity.
		if(intentFilterShowRoute == null) {
		    //  RECEIVER, DER AUFRUFT, WENN ROUTE GETRACKT WIRD.
			intentFilterShowRoute = new IntentFilter(ACTION_SHOWROUTE);
			getApplicationContext().registerReceiver(mShowRouteReceiver, intentFilterShowRoute);
		}
		
		if(intentFilterRouteError == null) {
			intentFilterRouteError = new IntentFilter(ACTION_ROUTEERROR);
			getApplicationContext().registerReceiver(mRouteErrorReceiver, intentFilterRouteError);
		}

		if(intentFilterHideRoute == null) {
			intentFilterHideRoute = new IntentFilter(ACTION_HIDEROUTE);
			getApplicationContext().registerReceiver(mHideRouteReceiver, intentFilterHideRoute);
		}
		
		// RECEIVER, DER AUFRUFT BEI STARTGPS für die REVERSE GEO ROUTINE.
		if(startGPSRev == null) {
			startGPSRev = new IntentFilter(TaxiApplication.ACTION_STARTREVGEO);
			getApplicationContext().registerReceiver(mRevStartReceiver, startGPSRev); 
		}
		
		// RECEIVER, DER AUFRUFT BEI TARGETGPS für die REVERSE GEO ROUTINE.
		if(targetGPSRev == null) {
			targetGPSRev = new IntentFilter(TaxiApplication.ACTION_TARGETREVGEO);
			getApplicationContext().registerReceiver(mRevTargetReceiver, targetGPSRev); 
		}

		// RECEIVER, DER AUFRUFT BEI GEOCODING ERFOLG. 
		if(intentFilterGEOGPS == null) {
			intentFilterGEOGPS = new IntentFilter(TaxiApplication.ACTION_BROADCASTGEO); 
			getApplicationContext().registerReceiver(mGeocodeReceiver, intentFilterGEOGPS); 
		}

		// RECEIVER, DER AUFRUFT BEI REVERSE GEOCODING ERFOLG
		if(intentFilterGPS == null) {
			intentFilterGPS = new IntentFilter(TaxiApplication.ACTION_BROADCASTREVGEO);
			getApplicationContext().registerReceiver(mRevGeocodeReceiver, intentFilterGPS);
		}

		// RECEIVER UM KARTE ZU LADEN
		if(intentFilterLoadMapObjects == null) {
			intentFilterLoadMapObjects = new IntentFilter(ACTION_LOADMAP);
			getApplicationContext().registerReceiver(mLoadMapReceiver, intentFilterLoadMapObjects);
		}


		// RECEIVER FÜR DIE GEFUNDENE ROUTE ZUM TAXI
		if(intentFilterFoundRoute == null) {
			intentFilterFoundRoute = new IntentFilter(YellowTaxiGoogle.ACTION_FOUNDROUTE);
			getApplicationContext().registerReceiver(mFoundRouteReceiver, intentFilterFoundRoute); 
		}
		
		// RECEIVER FÜR EINEN FEHLGESCHLAGENEN ROUTENVERSUCH ZUM TAXI
		if(intentFilterNoRoute == null) {
			intentFilterNoRoute = new IntentFilter(YellowTaxiGoogle.ACTION_NOROUTE);
			getApplicationContext().registerReceiver(mNoFoundRouteReceiver, intentFilterNoRoute); 
		}

		
		createListenerForCalculatorTextfields();
		
		// STARTDIALOG
		showStartGetOwnPositionDialog();

		Button buttonGreenLogin = (Button)findViewById(R.id.buttonGreenLogin);
		buttonGreenLogin.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				closeCompleteMenu(true);
				showClock();
				setFacebookAllowFlag(false);
				actionStartRegistrationActivity();
				
			}
		});

		MiddleButtonOhneFunktion();
		rightButtonOhneFunktion();

		prepareAboutView();
		prepareLikeView();
		prepareTwitterView();
		prepareFacebookView();
		prepareRatingView();
		prepareFavoriteView();
		prepareFacebook();
		
   		// Starting this activity clears the job block flag.
   		TaxiApplication.blockJobsFlag = false;

   		runGetFollowTaxi = new Runnable() {
			public void run() {
				doStartRequestFollowTaxi();
			}
		};

		// Each runnable is posted through the handler, but the colour change is always routed
		// through runOnUiThread so it touches the views on the UI thread.
		runOrangeLocate = new Runnable() {
			public void run() {
				OverviewActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						faerbeZumTaxiOrange();
					}
				});
			}
		};
		
		runWhiteLocate = new Runnable() {
			public void run() {
				OverviewActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						faerbeZumTaxiWeiss();
					}
				});
			}
		};

		runOrangeFooter = new Runnable() {
			public void run() {
				OverviewActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						faerbeFooterButtonOrange();
					}
				});
			}
		};
		
		runWhiteFooter = new Runnable() {
			public void run() {
				OverviewActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						faerbeFooterButtonWeiss();
					}
				});
			}
		};
		
		
		TextView locText2 = (TextView)findViewById(R.id.tvLocate2);
		if(locText2 != null) {
			locText2.setVisibility(View.INVISIBLE);
		}
		
		final AutoCompleteTextView streetField = (AutoCompleteTextView)findViewById(R.id.etStreet);
		if(streetField != null) {

			autoCompleteAdapter = new ArrayAdapter<String>(this, R.layout.item_list);
			autoCompleteAdapter.setNotifyOnChange(true);
			streetField.setAdapter(autoCompleteAdapter);
			
			streetField.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					// Lookups begin at the third character. From then on, every change clears the
					// current suggestions and starts a new GetPlaces task with the whole field
					// text.
					if(s.length() > 2) {
						autoCompleteAdapter.clear();
						GetPlaces task = new GetPlaces();
						task.execute(new String[] { streetField.getText().toString() });
					}
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
						
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					
				}
			});
			
		}
		
    }
    
    public void reinfahrenVonRechts(View v) {
    	if(v != null) {
    		v.setVisibility(View.VISIBLE);
    	}
    	
    }

    /**
     * Together with faerbeZumTaxiWeiss this forms a loop: each one fades tvLocate2 and posts the
     * other 1000 ms later. A full fade-in and fade-out cycle takes 2 s. The loop ends only when
     * tvLocate2 is no longer visible or when both runnables are removed from the handler, as
     * zeigeOrtenAufLinkenButton does.
     */
    public void faerbeZumTaxiOrange() {
		
		TextView tv2 = (TextView)findViewById(R.id.tvLocate2);
		if(tv2 != null && tv2.getVisibility() == View.VISIBLE) {
			Animation animation = AnimationUtils.loadAnimation(this,  R.anim.fadein);
			if(tv2 !=null && animation != null) {
				tv2.startAnimation(animation);
			}
			handler.postDelayed(runWhiteLocate,  1000);
		} else {
			if(tv2 != null)
				tv2.clearAnimation();
		}   
    }

    public void faerbeZumTaxiWeiss() {
		TextView tv2 = (TextView)findViewById(R.id.tvLocate2);
		
		if(tv2 != null && tv2.getVisibility() == View.VISIBLE) {
			Animation animation = AnimationUtils.loadAnimation(this,  R.anim.fadeout);
	
			if(tv2 !=null && animation != null) {
				tv2.startAnimation(animation);
			}
			handler.postDelayed(runOrangeLocate,  1000);
		} else {
			if(tv2 != null)
				tv2.clearAnimation();
		}
    }
    

    /**
     * Uses the same two-step loop as faerbeZumTaxiOrange, but on tvFooter2 with runOrangeFooter
     * and runWhiteFooter. It ends only when tvFooter2 is hidden or those callbacks are removed.
     */
    public void faerbeFooterButtonOrange() {
		
		TextView tv2 = (TextView)findViewById(R.id.tvFooter2);
		if(tv2 != null && tv2.getVisibility() == View.VISIBLE) {
			Animation animation = AnimationUtils.loadAnimation(this,  R.anim.fadein);
			if(tv2 !=null && animation != null) {
				tv2.startAnimation(animation);
			}
			handler.postDelayed(runWhiteFooter,  1000);
		} else {
			if(tv2 != null)
				tv2.clearAnimation();
		}   
    }

    public void faerbeFooterButtonWeiss() {
		TextView tv2 = (TextView)findViewById(R.id.tvFooter2);
		
		if(tv2 != null && tv2.getVisibility() == View.VISIBLE) {
			Animation animation = AnimationUtils.loadAnimation(this,  R.anim.fadeout);
	
			if(tv2 !=null && animation != null) {
				tv2.startAnimation(animation);
			}
			handler.postDelayed(runOrangeFooter,  1000);
		} else {
			if(tv2 != null)
				tv2.clearAnimation();
		}
    }

    
    public void zeigeZumTaxiAufLinkenButton() {
    	TextView tv1 = (TextView)findViewById(R.id.tvLocate);
    	tv1.setText(getResources().getString(R.string.Watch_Taxi));
    }
    
    public void zeigeOrtenAufLinkenButton() {
    	TextView tv1 = (TextView)findViewById(R.id.tvLocate);
    	TextView tv2 = (TextView)findViewById(R.id.tvLocate2);

    	tv1.setText(getResources().getString(R.string.NEWBUTTON_LOCATE));
    	tv2.setText(getResources().getString(R.string.NEWBUTTON_LOCATE));

    	tv2.setVisibility(View.INVISIBLE);
    	// Both runnables have to be removed. If either stays queued, it would restart the fade
    	// loop the next time tvLocate2 becomes visible.
    	handler.removeCallbacks(runOrangeLocate);
    	handler.removeCallbacks(runWhiteLocate);

    	
    	tv2.clearAnimation();
    }
    
    
    public void disableAboutButtons() {
    	
    }

    public void enableAboutButtons() {

    }
    
    public void prepareTwitterView() {
    	WebView mWebView = (WebView)findViewById(R.id.webViewTwitter);
    	
    	mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
    	mWebView.getSettings().setDomStorageEnabled(true);
    	mWebView.getSettings().setJavaScriptEnabled(true);
    	String finalurl = getString(R.string.TWITTER_URL);
    	mWebView.loadUrl(finalurl);
    	mWebView.setWebViewClient(new WebViewClient() {
    		@Override
    		public void onPageFinished(WebView view, String url) {
    			ProgressBar pb = (ProgressBar)findViewById(R.id.twitterSpinner);
    			pb.setVisibility(View.INVISIBLE);
    		}
    	});

		ProgressBar pb = (ProgressBar)findViewById(R.id.twitterSpinner);
		pb.setVisibility(View.VISIBLE);
    }

    public void prepareFacebookView() {
    	WebView mWebView = (WebView)findViewById(R.id.webViewFacebook);
    	mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
    	mWebView.getSettings().setDomStorageEnabled(true);
    	mWebView.getSettings().setJavaScriptEnabled(true);
    	String finalurl = getString(R.string.FACEBOOK_URL);
    	mWebView.loadUrl(finalurl);
    	mWebView.setWebViewClient(new WebViewClient() {
    		@Override
    		public void onPageFinished(WebView view, String url) {
    			ProgressBar pb = (ProgressBar)findViewById(R.id.facebookSpinner);
    			pb.setVisibility(View.INVISIBLE);
    		}
    	});
    	

		ProgressBar pb = (ProgressBar)findViewById(R.id.facebookSpinner);
		pb.setVisibility(View.VISIBLE);

    }

    public void prepareLikeView() {
    	// BUTTON STUFF
    	Button likebutton = (Button)findViewById(R.id.btnBlueLikeButton);
    	likebutton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				actionOpenFacebookFromLike();
			}
		});
    	

    	ImageView thumb = (ImageView)findViewById(R.id.imgLikeThumb);
    	
    
    }

    public void prepareLikeViewFromAbout() {
    	// BUTTON STUFF
    	Button likebutton = (Button)findViewById(R.id.btnBlueLikeButton);
    	likebutton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				actionOpenFacebookFromLikeFromAbout();
			}
		});
    }

    public void prepareAboutView() {
    	
    	Button aboutFaceButton = (Button)findViewById(R.id.btnAboutFace);
    	if(aboutFaceButton != null) {
    		aboutFaceButton.setVisibility(View.GONE);
    		aboutFaceButton.setEnabled(false);
    	}

    	Button aboutTwitterButton = (Button)findViewById(R.id.btnAboutTwitter);
    	if(aboutTwitterButton != null) {
    		aboutTwitterButton.setVisibility(View.GONE);
    		aboutTwitterButton.setEnabled(false);
    	}

    }

    /**
     * The dialog cannot be dismissed by the user. It always closes after 6000 ms, and closing it
     * also zooms the map out from the user location.
     */
    public void showStartGetOwnPositionDialog() {
	    
    	Context myContext;
	    myContext = new ContextThemeWrapper(this, R.style.ohneHeader);
	    
	    AlertDialog.Builder builder = new AlertDialog.Builder(myContext);
		builder.setCancelable(false);
		
		TextView myMsg = new TextView(this);
		myMsg.setText("  "+getResources().getString(R.string.MSG_FINDLOCATION) + "  ");
		myMsg.setTextSize(18.0f);
		myMsg.setGravity(Gravity.CENTER_HORIZONTAL);
		builder.setView(myMsg);
		
		ownposDialog = builder.create();
		ownposDialog.show();
		
	    handler.postDelayed(new Runnable() {
			public void run() {
				closeStartGetOwnPositionDialog();
			}
	    }, 6000);
    }
    
    public void closeStartGetOwnPositionDialog() {
    	// ownposDialog must already have been created by showStartGetOwnPositionDialog before this
    	// runs.
    	ownposDialog.cancel();
    	if(mapadapter != null) {
    		mapadapter.zoomOutFromUserlocation();
    	}
    }
    
    /**
     * Fills textView1 with a fixed sample address. It does not use any real location.
     */
    public void fillExampleAddressView() {
		TextView txtOverview = (TextView)findViewById(R.id.textView1);
		StringBuilder fillString = new StringBuilder();
		fillString.append("Beispielweg 1");
		fillString.append("\n");
		fillString.append("12345 Musterstadt");
		txtOverview.setText(fillString.toString());
    }
    
    
    @Override
    protected void onStop() {
    	super.onStop();
    	Log.d(TAG, "ON STOP");
    }
    
    @Override
    protected void onStart() {
    	super.onStart();
    	Log.d(TAG, "ON START");


    	// The wake lock from an earlier onStart is released before a new one replaces it, so the
    	// old lock is not left held. Releasing a lock that is not held throws, and that exception
    	// is swallowed here.
    	try {
    		if(wl != null) {
    			wl.release();
    		}
    	} catch (Exception e) {
    		
    	}
    	PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

    	// onStart only creates the lock. onResume acquires it and onPause releases it, so the
    	// screen is kept on only while the activity is in the foreground.
    	wl = pm.newWakeLock(
    	    PowerManager.FULL_WAKE_LOCK, "DoNotDimScreen");
    	
    	// Warten, bis das Layout eine Höhe hat, dann das Layout neu anordnen
    	Thread t = new Thread() {
    		public void run() {
    			RelativeLayout relScreen = (RelativeLayout) findViewById(R.id.relScreen);
    			while(relScreen.getHeight() == 0) {
    				Log.d(TAG, "Screen.height == 0");
    				try {
						sleep(1000,0);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
    			}	    			
    			
    		    handler.postDelayed(new Runnable() {
    				public void run() {
    					OverviewActivity.this.runOnUiThread(new Runnable() {
    						public void run() {
    							rearrangeLayout();
    						}
    					});
    				}
    		    }, 1000);
    		}
    	};
    	
    	t.start();
    	
    	prepareFonts();
    	
	  	 // If a job is already running when the activity becomes visible, following the taxi is
	  	 // requested again right away.
	  	 if(istLaufenderVorgang()) {
			 doStartRequestFollowTaxi();
		 }
    }
    
    @Override
    protected void onPause() {
    	super.onPause();

        TaxiApplication.handleTopActivityPaused(this);

    	mapadapter.onPause();

    	try {
    		if(wl != null) {
    			wl.release();
    		}
    	} catch (Exception e) {
    		
    	}

		// Pending swap runnables are removed while paused so they do not fire on a view in the
		// background.
		if(handler != null && swap1To2 != null)
			handler.removeCallbacks(swap1To2);
		if(handler != null && swap2To1 != null)
			handler.removeCallbacks(swap2To1);
    }
    
    public void zeigeStatusButtonWennLaufenderVorgang() {
    	if (istLaufenderVorgang())
    		rightButtonZeigtAuftragsStatus();
    	else
    		rightButtonOhneFunktion();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	Log.d(TAG, "ON RESUME");

    	if(isTouchSoundOn()) {
    		Log.d(TAG, "TOUCH SOUND IS ON");
    	} else {
    		Log.d(TAG, "TOUCH SOUND IS OFF");
    	}
    	
    	try {
    		if(wl != null) {
    			wl.acquire();
    		}
    	} catch (Exception e) {
    		
    	}
    	
        TaxiApplication.handleTopActivityResumed(this);
    	mapadapter.onResume();

    	scaleBalkenDown();
		
		 zeigeStatusButtonWennLaufenderVorgang();
    	 
       	if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == 
    			Configuration.SCREENLAYOUT_SIZE_SMALL) {
    		smallscreen = true;
    		hidePointer();
    	}
    	
    	
		if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == 
    			Configuration.SCREENLAYOUT_SIZE_NORMAL) {
    		normalscreen = true;
    	}

		pruefeObPollingFortfuehren();
    }
    
    /**
     * flagPruefPolling lets only the first call schedule the check, until something resets the
     * flag. TaxiApplication.flagGepollt is cleared before the 10000 ms delay starts.
     */
    public void pruefeObPollingFortfuehren() {
    	if(!flagPruefPolling) {
    		flagPruefPolling = true;
    		TaxiApplication.flagGepollt = false;
    		
			handler.postDelayed(new Runnable() {
				public void run() {
					pruefePollingFlag();
				}
		    }, 10000);
    	}
    	
    }
    public int screenwidth, screenheight, menuheaderheight, addressfooterheight;

    /**
     * Always clears flagPruefPolling. Polling starts only when nothing has been polled yet, the
     * job state is 0 or 1, and a token exists. getVorgang() must not return null here.
     */
    public void pruefePollingFlag() {
        // Polling einleiten
        flagPruefPolling = false;
        if (!TaxiApplication.flagGepollt
                && (getVorgang().zustand == 1 || getVorgang().zustand == 0)
                && getVorgang().token != null) {
            doStartGetTaxis();
        }
    }

    // ##############################################################3#######
    // Lifecycle Methoden
    // ##############################################################3#######

    @Override
    protected void onDestroy() {
        // Each receiver is unregistered from the application context. unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered there.
        killBubbles();
        getApplicationContext().unregisterReceiver(mRevStartReceiver);
        getApplicationContext().unregisterReceiver(mRevTargetReceiver);
        getApplicationContext().unregisterReceiver(mShowRouteReceiver);
        getApplicationContext().unregisterReceiver(mRouteErrorReceiver);
        getApplicationContext().unregisterReceiver(mHideRouteReceiver);
        getApplicationContext().unregisterReceiver(mGeocodeReceiver);
        getApplicationContext().unregisterReceiver(mRevGeocodeReceiver);
        getApplicationContext().unregisterReceiver(mFoundRouteReceiver);
        getApplicationContext().unregisterReceiver(mNoFoundRouteReceiver);
        getApplicationContext().unregisterReceiver(mReloadListReceiver);

        // Static application flags are reset here so that they do not outlive this activity.
        TaxiApplication.blockJobsFlag = false;

        // Pending swap and follow-taxi runnables are removed so that they do not fire after the
        // activity is gone.
        if (handler != null && swap1To2 != null) {
            handler.removeCallbacks(swap1To2);
        }
        if (handler != null && swap2To1 != null) {
            handler.removeCallbacks(swap2To1);
        }
        if (handler != null && runGetFollowTaxi != null) {
            handler.removeCallbacks(runGetFollowTaxi);
        }
        flagPruefPolling = false;
        TaxiApplication.flagGepollt = false;

        super.onDestroy();

        // The map adapter is torn down after super.onDestroy, so it must tolerate the activity
        // already being destroyed.
        if (mapadapter != null) {
            mapadapter.onDestroy();
        }
        stopClockRotation();
        stopPfostenAnimation();
    }

    // ##############################################################3#######
    // OnClickListener
    // ##############################################################3#######

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.buttonInfo) {
            actionChangeMenu();

        } else if (v.getId() == R.id.buttonLocate
                && (mapadapter == null || !mapadapter.yellowTaxiFaehrt() || !TaxiApplication.GREENTAXI_FLAG)) {

            showLocButton();
            // With the menu open, the menu is closed and the clock shown first, and the zoom
            // follows one second later.
            if (isMenuOpen()) {
                closeCompleteMenu(true);
                showClock();
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // The handler was created on the activity's main thread, so this runnable
                        // already runs there. runOnUiThread then executes it directly.
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                actionZoomToOwnLocation();
                            }
                        });

                    }

                }, 1000);
            } else {
                actionZoomToOwnLocation();
            }
        }

    }

    /**
     * Schedules the same zoom three times, at verzoegerung, +500 and +1000 ms. The running-job and
     * flag conditions are checked only when scheduling, not when each zoom runs. At run time only
     * a null mapadapter is skipped.
     */
    public void zurAnfahrt(int verzoegerung) {
        if (istLaufenderVorgang() && TaxiApplication.GREENTAXI_FLAG) {
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (mapadapter != null)
                                mapadapter.zoomToAnfahrt();
                        }
                    });

                }

            }, verzoegerung);

            if (istLaufenderVorgang() && TaxiApplication.GREENTAXI_FLAG) {
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                if (mapadapter != null)
                                    mapadapter.zoomToAnfahrt();
                            }
                        });

                    }

                }, verzoegerung + 500);

            }

            if (istLaufenderVorgang() && TaxiApplication.GREENTAXI_FLAG) {
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                if (mapadapter != null)
                                    mapadapter.zoomToAnfahrt();
                            }
                        });

                    }

                }, verzoegerung + 1000);

            }
        }
    }

    public void actionZoomToAnfahrt() {
        playAnfahrtSound();
        // mapadapter is not null-checked here, unlike in zurAnfahrt.
        mapadapter.zoomToAnfahrt();
    }

    /**
     * Toggles between the two zoom modes, depending on which bound the current zoom is closer to.
     * At 16 the distances are 1 to MAX and 2 to MIN, so it zooms to the user. At 15.5 both are
     * 1.5, and the tie zooms out.
     */
    public void actionZoomToOwnLocation() {
        playOrtenSound();
        if (mapadapter != null) {
            float zoom = mapadapter.getZoomLevel();
            float diffmax = Math.abs(MAX_ZOOM - zoom);
            float diffmin = Math.abs(MIN_ZOOM - zoom);

            if (diffmax < diffmin) {
                mapadapter.zoomToUserLocation();
            } else {
                mapadapter.zoomOutFromUserlocation();

            }
        }

    }

    /**
     * Enables or disables all four address fields together. Each id must exist in the current
     * layout.
     */
    public void setBestellFensterAktiv(boolean active) {
        AutoCompleteTextView streetview = (AutoCompleteTextView) findViewById(R.id.etStreet);
        EditText houseview = (EditText) findViewById(R.id.etHouse);
        EditText zipview = (EditText) findViewById(R.id.etZip);
        EditText cityview = (EditText) findViewById(R.id.etCity);

        streetview.setEnabled(active);
        houseview.setEnabled(active);
        zipview.setEnabled(active);
        cityview.setEnabled(active);

    }

    public void showTitleBar() {
        RelativeLayout relTitleBar = (RelativeLayout) findViewById(R.id.relTitleBar);
        relTitleBar.setVisibility(View.VISIBLE);
    }

    public void hideTitleBar() {
        RelativeLayout relTitleBar = (RelativeLayout) findViewById(R.id.relTitleBar);
        relTitleBar.setVisibility(View.INVISIBLE);
    }

    public void showInfoButton() {
        Button infobutton = (Button) findViewById(R.id.buttonInfo);
        if (infobutton != null) {
            infobutton.setVisibility(View.VISIBLE);
            infobutton.setEnabled(true);
        }
        TextView tvInfo = (TextView) findViewById(R.id.tvInfo);
        if (tvInfo != null) {
            tvInfo.setVisibility(View.VISIBLE);
        }
    }

    public void hideInfoButton() {
        Button infobutton = (Button) findViewById(R.id.buttonInfo);
        if (infobutton != null) {
            infobutton.setVisibility(View.INVISIBLE);
            infobutton.setEnabled(false);
        }
        TextView tvInfo = (TextView) findViewById(R.id.tvInfo);
        if (tvInfo != null) {
            tvInfo.setVisibility(View.INVISIBLE);
        }
    }

    public void showLocButton() {
        Button locbutton = (Button) findViewById(R.id.buttonLocate);
        if (locbutton != null) {
            locbutton.setVisibility(View.VISIBLE);
            locbutton.setEnabled(true);
        }
        TextView tvInfo = (TextView) findViewById(R.id.tvLocate);
        if (tvInfo != null) {
            tvInfo.setVisibility(View.VISIBLE);
        }

        // During a running job with a yellow taxi driving, the left button also gets the
        // point-to-taxi state.
        if (istLaufenderVorgang() && mapadapter != null && mapadapter.yellowTaxiFaehrt()) {
            zeigeZumTaxiAufLinkenButton();

        }
    }

    public void hideLocButton() {
        Button locbutton = (Button) findViewById(R.id.buttonLocate);
        if (locbutton != null) {
            locbutton.setVisibility(View.INVISIBLE);
            locbutton.setEnabled(false);
        }
        TextView tvInfo = (TextView) findViewById(R.id.tvLocate);
        if (tvInfo != null) {
            tvInfo.setVisibility(View.INVISIBLE);
        }

        // Hiding the button also stops the blinking locate label. The pending white and orange
        // runnables are removed so that it does not reappear.
        TextView tvpfeil1 = (TextView) findViewById(R.id.tvLocate2);
        if (tvpfeil1 != null) {

            tvpfeil1.setVisibility(View.INVISIBLE);
            tvpfeil1.clearAnimation();
            handler.removeCallbacks(runWhiteLocate);
            handler.removeCallbacks(runOrangeLocate);
        }
    }

    /**
     * GONE also removes the clock from layout, while the dot and title bar use INVISIBLE and keep
     * their space.
     */
    public void hideClock() {
        RelativeLayout uhr = (RelativeLayout) findViewById(R.id.relUhr);
        uhr.setVisibility(View.GONE);
    }

    public void showClock() {
        RelativeLayout uhr = (RelativeLayout) findViewById(R.id.relUhr);
        uhr.setVisibility(View.VISIBLE);
    }

    public void showDot() {
        ImageView ivDot = (ImageView) findViewById(R.id.ivdot);
        ivDot.setVisibility(View.VISIBLE);
    }

    public void hideDot() {
        ImageView ivDot = (ImageView) findViewById(R.id.ivdot);
        ivDot.setVisibility(View.INVISIBLE);
    }

    /**
     * Reads the live size of relScreen, so it only gives useful values after the first layout
     * pass; before that the heights are 0. The menus are made twice the screen height and pushed
     * up by their bottom margin.
     */
    public void rearrangeLayout() {
        RelativeLayout rlScreen = (RelativeLayout) findViewById(R.id.relScreen);
        screenheight = rlScreen.getHeight();
        screenwidth = rlScreen.getWidth();

        // Header and footer heights scale with SCALE. With SCALE 2 they are 88 px and 100 px.
        menuheaderheight = (int) (44 * SCALE);
        addressfooterheight = (int) (50 * SCALE);
        int menuheight = 2 * screenheight;

        RelativeLayout menu = (RelativeLayout) findViewById(R.id.relMenu);
        RelativeLayout.LayoutParams menuparams = (RelativeLayout.LayoutParams) menu
                .getLayoutParams();
        menuparams.height = menuheight;
        // Unlike the other panels, the main menu is pushed up by one footer height less. For 1280
        // px that is 1280 - 100 = 1180.
        menuparams.bottomMargin = screenheight - addressfooterheight;
        menu.setLayoutParams(menuparams);

        RelativeLayout bestellenmenu = (RelativeLayout) findViewById(R.id.relBestellen);
        RelativeLayout.LayoutParams menuparams2 = (RelativeLayout.LayoutParams) bestellenmenu
                .getLayoutParams();
        menuparams2.height = menuheight;
        menuparams2.bottomMargin = screenheight;
        bestellenmenu.setLayoutParams(menuparams2);

        RelativeLayout bestellenmenu2 = (RelativeLayout) findViewById(R.id.relBestellen2);
        RelativeLayout.LayoutParams menuparams3 = (RelativeLayout.LayoutParams) bestellenmenu2
                .getLayoutParams();
        menuparams3.height = menuheight;
        menuparams3.bottomMargin = screenheight;
        bestellenmenu2.setLayoutParams(menuparams3);

        RelativeLayout blackview = (RelativeLayout) findViewById(R.id.relBlackView);
        RelativeLayout.LayoutParams menuparams4 = (RelativeLayout.LayoutParams) blackview
                .getLayoutParams();
        menuparams4.height = menuheight;
        menuparams4.bottomMargin = screenheight;
        blackview.setLayoutParams(menuparams4);

        RelativeLayout bestellenmenu3 = (RelativeLayout) findViewById(R.id.relClockView);
        RelativeLayout.LayoutParams menuparams5 = (RelativeLayout.LayoutParams) bestellenmenu3
                .getLayoutParams();
        menuparams5.height = menuheight;
        menuparams5.bottomMargin = screenheight;
        bestellenmenu3.setLayoutParams(menuparams5);

        // ********** ROW Object in der Mitte rearrangen **************

        ScrollView tabelle = (ScrollView) findViewById(R.id.scrollMenu1);
        ImageView header = (ImageView) findViewById(R.id.ivTopbar);

        // The space between header and footer. For 1280 px with SCALE 2 it is 1280 - 88 - 100 =
        // 1092. The negative top margin of the same amount places the table directly above
        // textView1.
        int tableheight = screenheight - menuheaderheight - addressfooterheight;
        int screenwidth = rlScreen.getWidth();

        RelativeLayout.LayoutParams tableparams = new RelativeLayout.LayoutParams(screenwidth, tableheight);

        tableparams.addRule(RelativeLayout.ABOVE, R.id.textView1);
        tableparams.topMargin = -tableheight;
        tabelle.setLayoutParams(tableparams);

        RelativeLayout.LayoutParams headerparams = new RelativeLayout.LayoutParams(screenwidth,
                menuheaderheight);
        headerparams.addRule(RelativeLayout.ABOVE, R.id.scrollMenu1);

        header.setLayoutParams(headerparams);

        RelativeLayout rlWelcome = (RelativeLayout) findViewById(R.id.relWelcome);
        // Each content panel is parked with margins of plus and minus the screen height.
        // animateShow later brings its bottom margin to 0.
        RelativeLayout.LayoutParams welcparams = new RelativeLayout.LayoutParams(screenwidth, tableheight);
        welcparams.bottomMargin = screenheight;
        welcparams.topMargin = -screenheight;
        welcparams.addRule(RelativeLayout.ABOVE, R.id.textView1);
        rlWelcome.setLayoutParams(welcparams);

        RelativeLayout rlAbout = (RelativeLayout) findViewById(R.id.relAbout);
        RelativeLayout.LayoutParams aboutparams = new RelativeLayout.LayoutParams(screenwidth, tableheight);
        aboutparams.bottomMargin = screenheight;
        aboutparams.topMargin = -screenheight;
        aboutparams.addRule(RelativeLayout.ABOVE, R.id.textView1);
        rlAbout.setLayoutParams(aboutparams);

        RelativeLayout rlTwitter = (RelativeLayout) findViewById(R.id.relTwitter);
        RelativeLayout.LayoutParams twitterparams = new RelativeLayout.LayoutParams(screenwidth, tableheight);
        twitterparams.bottomMargin = screenheight;
        twitterparams.topMargin = -screenheight;
        twitterparams.addRule(RelativeLayout.ABOVE, R.id.textView1);
        rlTwitter.setLayoutParams(twitterparams);

        RelativeLayout rlFacebook = (RelativeLayout) findViewById(R.id.relFacebook);
        RelativeLayout.LayoutParams fbparams = new RelativeLayout.LayoutParams(screenwidth, tableheight);
        fbparams.bottomMargin = screenheight;
        fbparams.topMargin = -screenheight;
        fbparams.addRule(RelativeLayout.ABOVE, R.id.textView1);
        rlFacebook.setLayoutParams(fbparams);

        RelativeLayout rlLike = (RelativeLayout) findViewById(R.id.relLike);
        RelativeLayout.LayoutParams likeparams = new RelativeLayout.LayoutParams(screenwidth, tableheight);
        likeparams.bottomMargin = screenheight;
        likeparams.topMargin = -screenheight;
        likeparams.addRule(RelativeLayout.ABOVE, R.id.textView1);
        rlLike.setLayoutParams(likeparams);

        RelativeLayout rlRating = (RelativeLayout) findViewById(R.id.relRating);
        RelativeLayout.LayoutParams ratingparams = new RelativeLayout.LayoutParams(screenwidth, tableheight);
        ratingparams.bottomMargin = screenheight;
        ratingparams.topMargin = -screenheight;
        ratingparams.addRule(RelativeLayout.ABOVE, R.id.textView1);
        rlRating.setLayoutParams(ratingparams);

        RelativeLayout rlFavs = (RelativeLayout) findViewById(R.id.relFavorites);
        RelativeLayout.LayoutParams favparams = new RelativeLayout.LayoutParams(screenwidth, tableheight);
        favparams.bottomMargin = screenheight;
        favparams.topMargin = -screenheight;
        favparams.addRule(RelativeLayout.ABOVE, R.id.textView1);
        rlFavs.setLayoutParams(favparams);

        // Small screens skip the whole address-field sizing and keep the heights from the layout.
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_SMALL) {

            // ******************* <Zielangabe ("Hotspot") optimieren>

            int rest = rlScreen.getHeight() - 50 - 20 - 30 - 100;

            rest = rest - 170;

            // With SCALE still 0 this division gives an infinite or NaN float, and every size
            // below goes wrong. rearrangeLayout therefore has to run after SCALE is assigned.
            float frest = rest / SCALE;

            int teilhoehe = (int) (frest / 4);

            int texthoehe = teilhoehe / 4;

            // The cap of 20 applies to every size class except LARGE, so xlarge screens are capped
            // as well. In the example, 28 becomes 20.
            if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_LARGE) {
                if (texthoehe > 20) {
                    texthoehe = 20;
                }
            }

            int teilhoehe2 = (int) (frest / 3);

            // Below 12, the arrow image is dropped and 130 px are added back to rest. Both sizes
            // are then recomputed from the larger rest, so the fields get the freed space.
            if (texthoehe >= 12) {
                teilhoehe2 = teilhoehe2 + 25;
            } else {
                ImageView ivPfeil = (ImageView) findViewById(R.id.ivPfeil);
                ivPfeil.setVisibility(View.GONE);
                rest = 130 + rest;
                teilhoehe = (int) (rest / SCALE / 4);
                texthoehe = teilhoehe / 4;
            }

            // The field height is what remains of a part after the label text. In the example, 113
            // - 20 = 93. It is assigned to the pixel height of the layout params.
            int edithoehe = teilhoehe - texthoehe;

            TextView tvStreet = (TextView) findViewById(R.id.tvStreet);
            // setTextSize(float) takes scaled sp units, so texthoehe is a text size rather than a
            // pixel count.
            tvStreet.setTextSize(texthoehe);

            TextView tvHouse = (TextView) findViewById(R.id.tvHouse);
            tvHouse.setTextSize(texthoehe);

            TextView tvZip = (TextView) findViewById(R.id.tvZip);
            tvZip.setTextSize(texthoehe);

            TextView tvCity = (TextView) findViewById(R.id.tvCity);
            tvCity.setTextSize(texthoehe);

            AutoCompleteTextView etStreet = (AutoCompleteTextView) findViewById(R.id.etStreet);
            EditText etHouse = (EditText) findViewById(R.id.etHouse);
            EditText etZip = (EditText) findViewById(R.id.etZip);
            EditText etCity = (EditText) findViewById(R.id.etCity);

            ViewGroup.LayoutParams lpStreet = etStreet.getLayoutParams();
            ViewGroup.LayoutParams lpHouse = etHouse.getLayoutParams();
            ViewGroup.LayoutParams lpZip = etZip.getLayoutParams();
            ViewGroup.LayoutParams lpCity = etCity.getLayoutParams();

            LinearLayout.LayoutParams rStreet = (LinearLayout.LayoutParams) lpStreet;
            rStreet.height = edithoehe;

            LinearLayout.LayoutParams rHouse = (LinearLayout.LayoutParams) lpHouse;
            rHouse.height = edithoehe;

            LinearLayout.LayoutParams rZip = (LinearLayout.LayoutParams) lpZip;
            rZip.height = edithoehe;

            LinearLayout.LayoutParams rCity = (LinearLayout.LayoutParams) lpCity;
            rCity.height = edithoehe;

            etStreet.setLayoutParams(rStreet);
            etHouse.setLayoutParams(rHouse);
            etZip.setLayoutParams(rZip);
            etCity.setLayoutParams(rCity);

            // *******************</Zielangabe ("Hotspot") optimieren>

        }

    }

    /**
     * The animation moves bottomMargin linearly from its current value to 0. Starting at 1280, the
     * margin is 640 at interpolatedTime 0.5. With a duration of 1 ms this is effectively an
     * immediate jump.
     */
    public void animateShowBestellen() {
        final RelativeLayout rlbestellen = (RelativeLayout) findViewById(R.id.relBestellen);
        RelativeLayout rlScreen = (RelativeLayout) findViewById(R.id.relScreen);
        screenheight = rlScreen.getHeight();

        // The start value is captured once, before the animation starts. Each frame computes from
        // it, not from the margin the previous frame set.
        final int startvalue = ((RelativeLayout.LayoutParams) rlbestellen
                .getLayoutParams()).bottomMargin;

        Animation bestellen = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime,
                                               Transformation transformation) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rlbestellen
                        .getLayoutParams();
                int diff = 0 - startvalue;

                int newvalue = startvalue + (int) (diff * interpolatedTime);
                params.bottomMargin = newvalue;
                rlbestellen.setLayoutParams(params);
            }
        };

        showTitleBar();
        bestellen.setDuration(1L);
        rlbestellen.startAnimation(bestellen);

    }

    public void animateShowBestellen2() {
        final RelativeLayout rlbestellen2 = (RelativeLayout) findViewById(R.id.relBestellen2);
        RelativeLayout rlScreen = (RelativeLayout) findViewById(R.id.relScreen);
        screenheight = rlScreen.getHeight();

        final int startvalue = ((RelativeLayout.LayoutParams) rlbestellen2
                .getLayoutParams()).bottomMargin;

        Animation bestellen = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime,
                                               Transformation transformation) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rlbestellen2
                        .getLayoutParams();
                int diff = 0 - startvalue;

                int newvalue = startvalue + (int) (diff * interpolatedTime);
                params.bottomMargin = newvalue;
                rlbestellen2.setLayoutParams(params);
            }
        };

        bestellen.setDuration(1L);
        bestellen.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation repeatedAnimation) {

            }

            // The address fields are disabled only after this panel has finished moving into
            // place.
            @Override
            public void onAnimationEnd(Animation finishedAnimation) {
                setBestellFensterAktiv(false);
            }
        });
        rlbestellen2.startAnimation(bestellen);

    }

    public void animateShowBestellen3() {
        final RelativeLayout rlbestellen = (RelativeLayout) findViewById(R.id.relClockView);
        RelativeLayout rlScreen = (RelativeLayout) findViewById(R.id.relScreen);
        screenheight = rlScreen.getHeight();

        final int startvalue = ((RelativeLayout.LayoutParams) rlbestellen
                .getLayoutParams()).bottomMargin;

        Animation bestellen = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime,
                                               Transformation transformation) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rlbestellen
                        .getLayoutParams();
                int diff = 0 - startvalue;

                int newvalue = startvalue + (int) (diff * interpolatedTime);
                params.bottomMargin = newvalue;
                rlbestellen.setLayoutParams(params);
            }
        };

        showTitleBar();
        bestellen.setDuration(1L);
        rlbestellen.startAnimation(bestellen);

    }

    public void animateShow(int viewid) {
        final RelativeLayout rlView = (RelativeLayout) findViewById(viewid);
        RelativeLayout rlScreen = (RelativeLayout) findViewById(R.id.relScreen);
        screenheight = rlScreen.getHeight();

        final int startvalue = ((RelativeLayout.LayoutParams) rlView
                .getLayoutParams()).bottomMargin;

        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime,
                                               Transformation transformation) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rlView
                        .getLayoutParams();
                int diff = 0 - startvalue;

                int newvalue = startvalue + (int) (diff * interpolatedTime);
                params.bottomMargin = newvalue;
                rlView.setLayoutParams(params);
            }
        };

        // Unlike the Bestellen variants, this one uses the configurable duration, 500 ms by
        // default. viewid must refer to a RelativeLayout whose parent is a RelativeLayout, or the
        // casts fail.
        animation.setDuration(time);
        rlView.startAnimation(animation);

    }
	
	/**
	 * Slides a panel out by growing its bottom margin from 0 to the current height of relScreen.
	 * The height is read on each call. If relScreen has not been laid out yet, getHeight() returns
	 * 0 and the panel does not move.
	 */
	public void animateHide(int viewid)
	{
		final RelativeLayout rlview = (RelativeLayout)findViewById(viewid);
		RelativeLayout screenMenu = (RelativeLayout) findViewById(R.id.relScreen);
		screenheight=screenMenu.getHeight();
		final int startvalue=0;
		final int targetvalue=screenheight;
		
		Animation a = new Animation()
		{
		    @Override
		    protected void applyTransformation(float interpolatedTime, Transformation t) {
	            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)rlview.getLayoutParams();
	            int diff=targetvalue-startvalue;
	            // Linear interpolation. For example, with relScreen 800 px high, interpolatedTime
	            // 0.5 gives a margin of 0 + (int)(800 * 0.5) = 400.
	            int newvalue=startvalue+(int)(diff*interpolatedTime);
	            // The margin is written into the real layout params rather than the
	            // Transformation, so the final position stays after the animation ends and no
	            // fillAfter is needed.
	            params.bottomMargin = newvalue;
	            rlview.setLayoutParams(params);
		    }
		};
		a.setDuration(time);
		rlview.startAnimation(a);
	}
	
	public void animateShowTwitter() {
		animateShow(R.id.relTwitter);
	}
	
	public void animateHideTwitter() {
		animateHide(R.id.relTwitter);
	}
	
	public void animateShowFacebook() {
		animateShow(R.id.relFacebook);
	}
	
	public void animateHideFacebook() {
		animateHide(R.id.relFacebook);
	}
	
	public void animateShowAbout() {
		animateShow(R.id.relAbout);
	}

	public void animateHideAbout() {
		animateHide(R.id.relAbout);
	}
	
	public void animateShowLike() {
		animateShow(R.id.relLike);
	}
	
	public void animateShowRating() {
		animateShow(R.id.relRating);
	}
	
	public void animateHideRating() {
		animateHide(R.id.relRating);
	}
	
	public void animateShowFavs() {
		animateShow(R.id.relFavorites);
	}
	
	public void animateHideFavs() {
		animateHide(R.id.relFavorites);
	}
		
	public void animateHideLike() {
		animateHide(R.id.relLike);
	}
	public void animateShowWelcome() {
		animateShow(R.id.relWelcome);
	}
	public void animateHideWelcome() {
		animateHide(R.id.relWelcome);
	}
	/**
	 * Same slide as animateHide, but it lasts 1 ms, so the order panel jumps out almost at once.
	 * The title bar is hidden only after it ends.
	 */
	public void animateHideBestellen() {
		final RelativeLayout rlBestellen = (RelativeLayout)findViewById(R.id.relBestellen);
		RelativeLayout screenMenu = (RelativeLayout) findViewById(R.id.relScreen);
		screenheight=screenMenu.getHeight();
		final int startvalue=0;
		final int targetvalue=screenheight;
		
		Animation a = new Animation()
		{
		    @Override
		    protected void applyTransformation(float interpolatedTime, Transformation t) {
	            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)rlBestellen.getLayoutParams();
	            int diff=targetvalue-startvalue;
	            int newvalue=startvalue+(int)(diff*interpolatedTime);
	            params.bottomMargin = newvalue;
	            rlBestellen.setLayoutParams(params);
		    }
		};
		// A duration of 1 ms makes this an immediate jump rather than a visible slide.
		a.setDuration(1);
		a.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				hideTitleBar();
				
			}
		});
		rlBestellen.startAnimation(a);
	}
	
	/**
	 * Same 1 ms jump as animateHideBestellen, but the title bar is left as it is.
	 */
	public void animateHideBestellen2() {
		final RelativeLayout rlBestellen2 = (RelativeLayout)findViewById(R.id.relBestellen2);
		RelativeLayout screenMenu = (RelativeLayout) findViewById(R.id.relScreen);
		screenheight=screenMenu.getHeight();
		final int startvalue=0;
		final int targetvalue=screenheight;
		
		Animation a = new Animation()
		{
		    @Override
		    protected void applyTransformation(float interpolatedTime, Transformation t) {
	            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)rlBestellen2.getLayoutParams();
	            int diff=targetvalue-startvalue;
	            int newvalue=startvalue+(int)(diff*interpolatedTime);
	            params.bottomMargin = newvalue;
	            rlBestellen2.setLayoutParams(params);
		    }
		};
		a.setDuration(1);
		rlBestellen2.startAnimation(a);
	}
	
	public void animateHideBestellen3() {
		// The third order step lives in relClockView, not in a layout named after Bestellen3.
		final RelativeLayout rlBestellen3 = (RelativeLayout)findViewById(R.id.relClockView);
		RelativeLayout screenMenu = (RelativeLayout) findViewById(R.id.relScreen);
		screenheight=screenMenu.getHeight();
		final int startvalue=0;
		final int targetvalue=screenheight;
		
		Animation a = new Animation()
		{
		    @Override
		    protected void applyTransformation(float interpolatedTime, Transformation t) {
	            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)rlBestellen3.getLayoutParams();
	            int diff=targetvalue-startvalue;
	            int newvalue=startvalue+(int)(diff*interpolatedTime);
	            params.bottomMargin = newvalue;
	            rlBestellen3.setLayoutParams(params);
		    }
		};
		a.setDuration(1);
		rlBestellen3.startAnimation(a);
	}

	/**
	 * True while the menu or one of the welcome, like, about, twitter, rating or favourites panels
	 * is down. The order panels and the Facebook panel do not count here.
	 */
	public boolean isMenuOpen() {
		return welcdown || likedown || aboutdown || twitterdown || ratingdown || favdown || down;
	}
	
	/**
	 * Raises the menu and then hides every panel whose flag is set, clearing each flag. A flag
	 * left true would make the next call hide that panel again.
	 */
	public void closeCompleteMenu(boolean hidetitlebar) {
		animateUp(hidetitlebar);
		down=false;

		if (welcdown) {
			animateHideWelcome();
			welcdown=false;
		}
		if (bestellendown) {
			animateHideBestellen();
			bestellendown = false;
		}
		if (likedown) {
			animateHideLike();
			likedown = false;
			// The like panel runs bubbles, and they must be stopped whenever that panel closes.
			killBubbles();
		}
		if (aboutdown) {
			animateHideAbout();
			aboutdown = false;
		}
		if (twitterdown) {
			animateHideTwitter();
			twitterdown = false;
		}
		if (ratingdown) {
			animateHideRating();
			ratingdown = false;
		}
		if (favdown) {
			animateHideFavs();
			favdown = false;
		}
		if (bestellen2down) {
			animateHideBestellen2();
			bestellen2down = false;
			// Closing the second order step also disables its time, person and wish inputs.
			sperreInputFuerBestellen2();
		}
		if (bestellen3down) {
			animateHideBestellen3();
			bestellen3down = false;
		}
	}
	
	/**
	 * Raises the menu until it stops addressfooterheight short of the screen height, so the
	 * address footer stays visible. For example, 800 - 120 gives a final margin of 680.
	 */
	public void animateUp(final boolean hideTitleBarAfterAnimation) {
		final RelativeLayout relMenu = (RelativeLayout)findViewById(R.id.relMenu);
		RelativeLayout screenMenu = (RelativeLayout) findViewById(R.id.relScreen);
		
		screenheight=screenMenu.getHeight();
		
		final int startvalue=0;
		// addressfooterheight must already hold the footer height. At 0 the menu rises by the full
		// screen height.
		final int targetvalue=screenheight-addressfooterheight;
		
		
		Animation a = new Animation()
		{
		    @Override
		    protected void applyTransformation(float interpolatedTime, Transformation t) {
	            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)relMenu.getLayoutParams();
	            int diff=targetvalue-startvalue;
	            int newvalue=startvalue+(int)(diff*interpolatedTime);
	            params.bottomMargin = newvalue;
	            relMenu.setLayoutParams(params);
		    }
		};
		a.setDuration(time);
		if (hideTitleBarAfterAnimation) {
			a.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					hideTitleBar();
					
				}
			});
		}
		relMenu.startAnimation(a);
	}
	
	/**
	 * Lowers the menu from the raised margin back to 0 and shows the title bar afterwards. It does
	 * not re-read relScreen. It uses the screenheight stored by the last animateUp or hide, so
	 * until one of those has run the start value is -addressfooterheight.
	 */
	public void animateDown() {
		final RelativeLayout relMenu = (RelativeLayout)findViewById(R.id.relMenu);
		
		
		final int startvalue=screenheight-addressfooterheight;
		final int targetvalue=0;
		
		
		Animation a = new Animation()
		{
		    @Override
		    protected void applyTransformation(float interpolatedTime, Transformation t) {
	            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)relMenu.getLayoutParams();
	            int diff=targetvalue-startvalue;
	            int newvalue=startvalue+(int)(diff*interpolatedTime);
	            params.bottomMargin = newvalue;
	            relMenu.setLayoutParams(params);
		    }
		};
		a.setDuration(time);
		a.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				showTitleBar();
				
			}
		});
		relMenu.startAnimation(a);
			
	}
	/**
	 * Both branches wire the same eight rows. Only the text of row 1 differs, new user versus
	 * profile. Each tag is the row index 0 to 7. Rows 6 and 7 are hidden and get no listener.
	 */
	public void prepareMenu() {
		if (istNutzerAngemeldet() == false) {
			RelativeLayout relZeile1 = (RelativeLayout)findViewById(R.id.relMenuZeile1);
			Button btt1 = (Button)relZeile1.findViewById(R.id.menubutton1);
			TextView line1 = (TextView)relZeile1.findViewById(R.id.tvMenuZeile1);
			btt1.setTag(new Integer(0));
			btt1.setOnClickListener(new MenuButtonListener());
			line1.setText(getResources().getString(R.string.MENU_NEW));

			RelativeLayout relZeile2 = (RelativeLayout)findViewById(R.id.relMenuZeile2);
			Button btt2 = (Button)relZeile2.findViewById(R.id.menubutton2);
			btt2.setTag(new Integer(1));
			btt2.setOnClickListener(new MenuButtonListener());
			
			RelativeLayout relZeile3 = (RelativeLayout)findViewById(R.id.relMenuZeile3);
			Button btt3 = (Button)relZeile3.findViewById(R.id.menubutton3);
			btt3.setTag(new Integer(2));
			btt3.setOnClickListener(new MenuButtonListener());
			
			RelativeLayout relZeile4 = (RelativeLayout)findViewById(R.id.relMenuZeile4);
			Button btt4 = (Button)relZeile4.findViewById(R.id.menubutton4);
			btt4.setTag(new Integer(3));
			btt4.setOnClickListener(new MenuButtonListener());
			
			RelativeLayout relZeile5 = (RelativeLayout)findViewById(R.id.relMenuZeile5);
			Button btt5 = (Button)relZeile5.findViewById(R.id.menubutton5);
			btt5.setTag(new Integer(4));
			btt5.setOnClickListener(new MenuButtonListener());
			
			RelativeLayout relZeile6 = (RelativeLayout)findViewById(R.id.relMenuZeile6);
			Button btt6 = (Button)relZeile6.findViewById(R.id.menubutton6);
			btt6.setTag(new Integer(5));
			btt6.setVisibility(View.GONE);
			
			RelativeLayout relZeile7 = (RelativeLayout)findViewById(R.id.relMenuZeile7);
			Button btt7 = (Button)relZeile7.findViewById(R.id.menubutton7);
			btt7.setTag(new Integer(6));
			btt7.setVisibility(View.GONE);
			
			RelativeLayout relZeile8 = (RelativeLayout)findViewById(R.id.relMenuZeile8);
			Button btt8 = (Button)relZeile8.findViewById(R.id.menubutton8);
			btt8.setTag(new Integer(7));
			btt8.setOnClickListener(new MenuButtonListener());
			
		} else {
			RelativeLayout relZeile1 = (RelativeLayout)findViewById(R.id.relMenuZeile1);
			Button btt1 = (Button)relZeile1.findViewById(R.id.menubutton1);
			TextView line1 = (TextView)relZeile1.findViewById(R.id.tvMenuZeile1);
			btt1.setTag(new Integer(0));
			btt1.setOnClickListener(new MenuButtonListener());
			line1.setText(getResources().getString(R.string.MENU_PROFILE));

			RelativeLayout relZeile2 = (RelativeLayout)findViewById(R.id.relMenuZeile2);
			Button btt2 = (Button)relZeile2.findViewById(R.id.menubutton2);
			btt2.setTag(new Integer(1));
			btt2.setOnClickListener(new MenuButtonListener());
			
			RelativeLayout relZeile3 = (RelativeLayout)findViewById(R.id.relMenuZeile3);
			Button btt3 = (Button)relZeile3.findViewById(R.id.menubutton3);
			btt3.setTag(new Integer(2));
			btt3.setOnClickListener(new MenuButtonListener());
			
			RelativeLayout relZeile4 = (RelativeLayout)findViewById(R.id.relMenuZeile4);
			Button btt4 = (Button)relZeile4.findViewById(R.id.menubutton4);
			btt4.setTag(new Integer(3));
			btt4.setOnClickListener(new MenuButtonListener());
			
			RelativeLayout relZeile5 = (RelativeLayout)findViewById(R.id.relMenuZeile5);
			Button btt5 = (Button)relZeile5.findViewById(R.id.menubutton5);
			btt5.setTag(new Integer(4));
			btt5.setOnClickListener(new MenuButtonListener());
			
			RelativeLayout relZeile6 = (RelativeLayout)findViewById(R.id.relMenuZeile6);
			Button btt6 = (Button)relZeile6.findViewById(R.id.menubutton6);
			btt6.setTag(new Integer(5));
			btt6.setVisibility(View.GONE);
			
			RelativeLayout relZeile7 = (RelativeLayout)findViewById(R.id.relMenuZeile7);
			Button btt7 = (Button)relZeile7.findViewById(R.id.menubutton7);
			btt7.setTag(new Integer(6));
			btt7.setVisibility(View.GONE);
			
			RelativeLayout relZeile8 = (RelativeLayout)findViewById(R.id.relMenuZeile8);
			Button btt8 = (Button)relZeile8.findViewById(R.id.menubutton8);
			btt8.setTag(new Integer(7));
			btt8.setOnClickListener(new MenuButtonListener());

			
		}
	}
	
	public boolean istNutzerAngemeldet() {
        return TaxiApplication.getInstance(this).doCheckIsRegistered();
	}
	
	public void actionChangeMenu() {
		playInfoSound();
		// The down flag selects between opening and closing the menu, so it must be flipped
		// together with each animation.
		if (!down) {
			animateDown();
			down=true;
			// Zurueck schliesst jetzt das Menue:
			backButtonSchliesstMenu();
			hideClock();
			zeigeStatusButtonWennLaufenderVorgang();
		} else {
			animateUp(true);
			down=false;
			// closeCompleteMenu also raises the menu and hides every sub-panel that is still down.
			closeCompleteMenu(true);
			showClock();
		}
	}
		
	public void actionOpenProfile() {
        TaxiApplication.getInstance(this).setExitBecauseHomeWasPressedFlag(false, "Profile pressed");
		startActivity(new Intent(this, ProfileActivity.class));
	}
	
	public void actionOpenWelcome() {
		animateShowWelcome();
		welcdown=true;
		backButtonSchliesstWelcome();	
	}
	
	public void actionCloseWelcome() {
		animateHideWelcome();
		welcdown=false;
		backButtonSchliesstMenu();
	}
	
	public void actionOpenRating() {
		reloadFahrtenList();
		animateShowRating();
		ratingdown=true;
		backButtonSchliesstRating();
	}
	
	public void actionCloseRating() {
		animateHideRating();
		ratingdown = false;
		backButtonSchliesstMenu();
	}
	
	public void actionOpenFavs() {
		prepareFavoriteView();
		animateShowFavs();
		favdown = true;
		backButtonSchliesstFavorites();
		rightButtonErschafftFavoriten();
		// The current location is captured when the favourites panel opens, not when a favourite
		// is saved.
		favlocation = TaxiApplication.currentLocation;
	}
	
	public void actionCloseFavs() {
		animateHideFavs();
		favdown = false;
		backButtonSchliesstMenu();
	}
	
	public void actionCloseLike() {
		animateHideLike();
		likedown=false;
		killBubbles();
	}
	
	public void actionOpenAbout() {
		animateShowAbout();
		aboutdown=true;
		backButtonSchliesstAbout();
		enableAboutButtons();
	}
	
	public void actionCloseAbout() {
		animateHideAbout();
		aboutdown = false;
		backButtonSchliesstMenu();
	}
	
	public void actionOpenTwitter() {
		animateShowTwitter();
		twitterdown = true;
		backButtonSchliesstTwitter();
	}
	
	public void actionCloseTwitter() {
		animateHideTwitter();
		twitterdown = false;
		backButtonSchliesstMenu();
	}
	
	public void actionOpenFacebook() {
		animateShowFacebook();
		facebookdown = true;
	}
	
	public void actionCloseFacebookFromLike() {
		animateHideFacebook();
		facebookdown = false;
		backButtonSchliesstLike();
	}
	
	public void actionCloseFacebookFromLikeFromAbout() {
		animateHideFacebook();
		facebookdown = false;
		backButtonSchliesstLikeFromAbout();
	}
	
	public void actionOpenFacebookFromLike() {
		actionOpenFacebook();
		backButtonSchliesstFacebookFromLike();
	}
	
	public void actionOpenFacebookFromLikeFromAbout() {
		actionOpenFacebook();
		backButtonSchliesstFacebookFromLikeFromAbout();
	}
	
	public void actionOpenLike() {
		animateShowLike();
		likedown = true;
		backButtonSchliesstLike();
		prepareLikeView();
		// The 500 ms delay equals the default value of time, so the bubbles start once the like
		// panel has finished sliding in.
		handler.postDelayed(new Runnable() {
		    public void run() {
		        prestartcontBubbles();
		    }
		}, 500);
	}
		
	public void actionStartRegistrationActivity() {
		startRegistrationActivity();
	}
	
	public void actionStartRegistrationActivityAndActivateFacebook() {
		setFacebookAllowFlag(true);
		if (!isFacebookInstalled()) {
			showNoFacebookDialog();
		} else {
			// Facebook is set up one second after the allow flag is set. Without an installed
			// Facebook app, only a dialog is shown.
			handler.postDelayed(new Runnable() {
			    public void run() {
			    	prepareFacebookForRegistrationActivity();
			    }
			}, 1000);
		}
	}
	
	public void prepareFacebookForRegistrationActivity() {
		runOnUiThread(new Runnable() {
            public void run() {
        		openFacebookSessionForRegistration();
            }
		});
	}
	
	public void openFacebookSessionForRegistration() {
		
	}
	
	public void startRegistrationActivityWithFacebook(String firstname, String lastname) {
		Intent regintent = new Intent(this, RegistrationActivity.class);
		regintent.putExtra("firstname", firstname);
		regintent.putExtra("lastname", lastname);
		// Request code 104 marks registration started from the menu. The result handler must use
		// the same code.
		startActivityForResult(regintent, 104);
	}
	
	public void startRegistrationActivity() {
		startActivityForResult(new Intent(this, RegistrationActivity.class), 104);
	}
	
	
	public void prestartcontBubbles() {
		runOnUiThread(new Runnable() {
            public void run() {
                initializeBubbles();
            }
		});
	}
	
	/**
	 * The menu is raised without hiding the title bar, because the order panel replaces the menu
	 * while the title bar stays visible.
	 */
	public void actionBestellenAusMenu() {
		animateUp(false);
		backButtonSchliesstBestellen();
		hideLocButton();
		hideInfoButton();
		down= false;
		bestellendown=true;
		animateShowBestellen();
		gelberButtonZeigtBestellen2();
		setBestellFensterAktiv(true);
		addressFensterWurdeGeoeffnet(false);
		showClock();
	}
	
	/**
	 * Same as actionBestellenAusMenu, but the favourites panel is slid away first and the right
	 * button loses its favourite function.
	 */
	public void actionBestellenAusFavoriten() {
		animateUp(false);
		animateHideFavs();
		favdown = false;
		backButtonSchliesstBestellen();
		rightButtonOhneFunktion();
		hideLocButton();
		hideInfoButton();
		down = false;
		bestellendown = true;
		animateShowBestellen();
		gelberButtonZeigtBestellen2();
		setBestellFensterAktiv(true);
		addressFensterWurdeGeoeffnet(false);
		showClock();
	}
	
	public void actionOpenBestellen() {
		playButtonSound();
		hideLocButton();
		hideInfoButton();
		bestellendown = true;
		animateShowBestellen();
		backButtonSchliesstBestellen();
		gelberButtonZeigtBestellen2();
		setBestellFensterAktiv(true);
		addressFensterWurdeGeoeffnet(false);
	}
	
	/**
	 * Differs from actionOpenBestellen only in passing true, so the address window is opened with
	 * the house number field in focus.
	 */
	public void actionOpenBestellenAndFocusHousenumber() {
		playButtonSound();
		hideLocButton();
		hideInfoButton();
		bestellendown = true;
		animateShowBestellen();
		backButtonSchliesstBestellen();
		gelberButtonZeigtBestellen2();
		setBestellFensterAktiv(true);
		addressFensterWurdeGeoeffnet(true);
	}
	
	/**
	 * The null checks allow these views to be absent from the current layout.
	 */
	public void sperreInputFuerBestellen2() {
		Button btnAddTime = (Button)findViewById(R.id.btnAddTime);
		Spinner taxi_rufen_personen_spinner = (Spinner) findViewById(R.id.taxi_rufen_personen_spinner);
		Button btnAddWish = (Button)findViewById(R.id.btnAddWish);
		if (btnAddTime != null) btnAddTime.setEnabled(false);
		if (taxi_rufen_personen_spinner != null) taxi_rufen_personen_spinner.setEnabled(false);
		if (btnAddWish != null) btnAddWish.setEnabled(false);
	}
	
	public void erlaubeInputFuerBestellen2() {
		Button btnAddTime = (Button)findViewById(R.id.btnAddTime);
		Spinner taxi_rufen_personen_spinner = (Spinner) findViewById(R.id.taxi_rufen_personen_spinner);
		Button btnAddWish = (Button)findViewById(R.id.btnAddWish);
		if (btnAddTime != null) btnAddTime.setEnabled(true);
		if (taxi_rufen_personen_spinner != null) taxi_rufen_personen_spinner.setEnabled(true);
		if (btnAddWish != null) btnAddWish.setEnabled(true);
	}
	
	public void actionOpenBestellen2() {
		playButtonSound();
		// bestellendown stays set so that closeCompleteMenu also hides the first order step
		// beneath this one.
		bestellendown = true;
		bestellen2down = true;
		animateShowBestellen2();
		backButtonSchliesstBestellen2();
		gelberButtonBestelltTaxi();
		erlaubeInputFuerBestellen2();
	}
	
	public void actionOpenBestellen3() {
			// All three order flags are set so that closing the menu hides all three stacked order
			// layers.
			bestellendown = true;
			bestellen2down = true;
			bestellen3down = true;
			animateShowBestellen3();
			backButtonIstAus();
			gelberButtonIstAus();
			hideClock();
			preparePendingPhase();
			// Inputs of step 2 stay locked while the order is pending.
			sperreInputFuerBestellen2();
	}
	
	public void actionTaxiBestellen() {
		playButtonSound();
		TaxiApplication myapp = TaxiApplication.getInstance(this);		
		// Three outcomes. Incomplete fields send the user back to step 1. An unregistered user is
		// sent to registration with request code 333. A registered user sees the warning.
		if (userFilledAllTextFields() ==true) {
			if (myapp.doCheckIsRegistered() == false) {		
				final Intent registrationintent = new Intent(this, RegistrationActivity.class);
				startActivityForResult(registrationintent, 333);
			} else {				
				showWarning();
			}
		}
		else {
			vonBestell2ZuBestell1();
		}
		
	}

	/**
	 * OK on the out-of-region dialog continues the order exactly as an in-region order would.
	 */
	class MyRegionClickListener implements DialogInterface.OnClickListener
	{
		@Override
		public void onClick(DialogInterface arg0, int arg1) {

			doPrepareRequest_TaxiEvaluate_Step2();
		}
	}


	/**
	 * Whitespace-only input counts as empty. The street is checked before the city, so at most one
	 * toast appears. The house number is never required. On failure blockJobsFlag is released.
	 */
	public boolean userFilledAllTextFields()
	{
		boolean bFillout = true;

		final AutoCompleteTextView editstrasse = (AutoCompleteTextView) findViewById(R.id.etStreet);
		final EditText edithouse = (EditText) findViewById(R.id.etHouse);
		final EditText editstadt = (EditText) findViewById(R.id.etCity);

		String wsStrasse = editstrasse.getText().toString().replace(" ", "");
		edithouse.getText().toString().replace(" ", "");
		String wsStadt = editstadt.getText().toString().replace(" ", "");

		if ((editstrasse.getText().toString().length()<1)||(wsStrasse.length()==0))
		{
			Toast.makeText(this, R.string.STR_MESSAGE_INVALID_INPUT_STREET, Toast.LENGTH_SHORT).show();
			TaxiApplication.blockJobsFlag = false;
			bFillout = false;
		}
		else
		{
			if ((editstadt.getText().toString().length()<1)||(wsStadt.length()==0))
			{
				Toast.makeText(this, R.string.STR_MESSAGE_INVALID_INPUT_CITY, Toast.LENGTH_SHORT).show();
				TaxiApplication.blockJobsFlag = false;
				bFillout = false;
			}
		}

		return bFillout;
	}


	/**
	 * Both countdowns are stopped and nulled so a later order can create fresh ones. The bestellen
	 * flags are reset before the hide animations run, and the map view is restored through
	 * zurAnfahrt(2000).
	 */
	public void vonBestellenZurKarte() {

		if (mCountdown != null) {
			mCountdown.stop();
			mCountdown = null;
		}
		if (mCountdownForPending != null)
		{
			mCountdownForPending.stop();
			mCountdownForPending = null;
		}
		hideDriverView();

		stopPfostenAnimation();

		bestellendown = false;
		bestellen2down = false;
		bestellen3down = false;

		animateHideBestellen();
		animateHideBestellen2();
		animateHideBestellen3();

		if (isMenuOpen())
		{
			closeCompleteMenu(true);
		}

		showClock();
		showLocButton();
		showInfoButton();
		hideMiddleButton();
		middleButtonIstAus();
		sperreInputFuerBestellen2();
		gelberButtonZeigtBestellen1();
		zeigeStatusButtonWennLaufenderVorgang();
		backButtonSchliesstMenu();
		footerButtonMachtNichts();
		stopClockRotation();
		stopPfostenAnimation();

		zurAnfahrt(2000);

	}


	public void  handleReceivedTokenForTaxiCall()
	{
			actionOpenBestellen3();
	}


	public void handleReceivedErrorForTaxiCall() {
		TaxiApplication.blockJobsFlag = false;
	}


	/**
	 * The button roles are swapped. The positive button, labelled CAUTION_NO, only dismisses,
	 * while the negative one, labelled CAUTION_YES, places the order.
	 */
	public void showWarning() {

		ContextThemeWrapper ctw = new ContextThemeWrapper( this, R.style.MyTheme );
		AlertDialog.Builder builder = new AlertDialog.Builder(ctw)
		.setTitle(R.string.CAUTION_TITLE);


		builder.setMessage(getResources().getString(R.string.CAUTION_MESSAGE));

		DialogInterface.OnClickListener callTaxiListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				taxiRufen();
			}
		};
		DialogInterface.OnClickListener cancelButtonListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		};

		builder.setPositiveButton(R.string.CAUTION_NO, cancelButtonListener)
		.setNegativeButton(R.string.CAUTION_YES, callTaxiListener).show();
	}




	/**
	 * The order sequence starts 500 ms later on the main handler, not immediately.
	 */
	public void taxiRufen() {

		Runnable bestellung = new Runnable() {

			@Override
			public void run() {

				doPrepareRequest_TaxiEvaluate();
			}
		};
		//führt Bestellungsfolge nach Verzoegerung von 500 ms durch
		handler.postDelayed(bestellung, 500);
	}






	/**
	 * Entry point of an order. blockJobsFlag acts as a one-at-a-time guard: it is set before any
	 * work, so a second tap only shows the alreadyOrdered toast. userFilledAllTextFields, a
	 * dismissed region dialog, the null-location branch of Step2 and a refused order clear it
	 * again.
	 */
	private void doPrepareRequest_TaxiEvaluate() {

		if (TaxiApplication.blockJobsFlag == false) {
			TaxiApplication.blockJobsFlag = true;
			neuerVorgang();
			vorgangsStartadresseAusTextfeldernSpeichern();
			vorgangCurrentCoordinateSpeichern();

			final AutoCompleteTextView editstrasse = (AutoCompleteTextView) findViewById(R.id.etStreet);
			final EditText edithouse = (EditText) findViewById(R.id.etHouse);
			final EditText editstadt = (EditText) findViewById(R.id.etCity);

			TaxiApplication.currentLocation.street = editstrasse.getText().toString();
			TaxiApplication.currentLocation.streetNumber = edithouse.getText().toString();
			TaxiApplication.currentLocation.city = editstadt.getText().toString();

			// With no regions saved, every address is accepted, as is a place without coordinates
			// (a favourite typed in). An address outside all regions only produces a warning,
			// because the dialog's OK button still continues to Step2.
			if (areRegionsSaved() && TaxiApplication.currentLocation.latitude != null) {
				if (!checkWithinRadius(TaxiApplication.currentLocation.longitude,
						TaxiApplication.currentLocation.latitude)) {

					//else order outside range

					String strOutOfRegion = getResources().getString(R.string.STR_MESSAGE_OUTOFREGION);
					String msg = "" + strOutOfRegion;

					// Without a company name the message is shown as the raw resource string,
					// unformatted.
					if (DataManager.strCompanyName != null) {
						msg = String.format(strOutOfRegion, DataManager.strCompanyName);
					}

					ContextThemeWrapper ctw = new ContextThemeWrapper( this, R.style.MyTheme );
					AlertDialog.Builder builder = new AlertDialog.Builder(ctw)
							.setTitle(R.string.STR_MESSAGE_TITLE_OUTOFREGION)
							.setCancelable(true)
							.setMessage(msg);
					builder.setPositiveButton(R.string.STR_BUTTON_OK, new MyRegionClickListener());
					// Dismissing the dialog with back or outside it drops the order.
					builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							TaxiApplication.blockJobsFlag = false;
						}
					});
					builder.show();
				} else {
					//follow regular routine
					doPrepareRequest_TaxiEvaluate_Step2();
				}
			} else //follow regular routine
			{
				doPrepareRequest_TaxiEvaluate_Step2();
			}
		} else {
			Toast.makeText(this, getResources().getString(R.string.alreadyOrdered), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * checks, if regions are saved
	 * @return true when regions are available, otherwise false
	 */
	private boolean areRegionsSaved() {
		return (DataManager.jarrRegions != null) && (DataManager.jarrRegions.length() > 0);
	}

	/**
	 * checks, if the position lies within the radius of one of the saved regions
	 * @param longitude
	 * @param latitude
	 * @return true, if within range, otherwise false
	 */
	private boolean checkWithinRadius(double longitude, double latitude) {
		// Returns on the first region whose centre is strictly closer than its radius. A region
		// whose fields fail to parse is skipped, not treated as a match.
		if (DataManager.jarrRegions != null) {
			for (int i = 0; i < DataManager.jarrRegions.length(); i++) {
				try {

					JSONObject region = DataManager.jarrRegions
							.getJSONObject(i);
					double reglon = convertStringToDouble(getJSONString(region, "lon"));
					double reglat = convertStringToDouble(getJSONString(region, "lat"));
					double regradius = convertStringToDouble(getJSONString(region, "rad"));

					Location loc1 = new Location("");

					loc1.setLatitude(latitude);
					loc1.setLongitude(longitude);

					Location loc2 = new Location("");
					loc2.setLatitude(reglat);
					loc2.setLongitude(reglon);

					// distanceTo yields metres and the radius is compared in kilometres. For
					// example, 3500 m becomes 3.5 and lies inside a region with rad "5".
					float kilometers = loc1.distanceTo(loc2) / 1000;

					if (kilometers < regradius) {
						return true;
					}

				} catch (JSONException e) {
				}
			}
		}

		return false;
	}


	private void doPrepareRequest_TaxiEvaluate_Step2() {
		   TaxiApplication myApplication = TaxiApplication.getInstance(
		   this);
		   Store.Vorgang vorgang = getVorgang();

		   Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(ACTION_HIDEROUTE);
		sendBroadcast(broadcastIntent);

		   Date usedDate = null;

		   TaxiButtonRequest.TaxiEvaluate locationData=new TaxiButtonRequest.TaxiEvaluate();
		   // A chosen DataManager.dateTime wins. Otherwise pickup is now plus
		   // DataManager.iMinutes, so ordering at 12:00 with iMinutes 10 asks for 12:10.
		   if(DataManager.dateTime !=  null) {
			   usedDate = DataManager.dateTime;
			   locationData.pickuptime=DateConversion.convertToIsoTimeString(DataManager.dateTime);
			   vorgang.ankunftszeit= DataManager.dateTime;
		   }
		   else  {
			   Calendar calendar = Calendar.getInstance();
			   Date d = new Date();
			   calendar.setTime(d);
			   calendar.add(Calendar.MINUTE, DataManager.iMinutes);
			   Date newPickupDate = calendar.getTime();
			   usedDate = newPickupDate;
			   vorgang.ankunftszeit = newPickupDate;
			   locationData.pickuptime=DateConversion.convertToIsoTimeString(newPickupDate);
		   }

		   // Without a current location the order stops here and releases blockJobsFlag so the
		   // user can try again.
		   if (TaxiApplication.currentLocation!=null)
		   {
			   locationData.city= TaxiApplication.currentLocation.city;
			   locationData.street=TaxiApplication.currentLocation.street + " " + TaxiApplication.currentLocation.streetNumber;
			   locationData.latitude="";
			   locationData.longitude="";
			   if(taxiSizeSpinner!=null) {
				   // Spinner positions are zero-based, so position 0 sends "1" passenger.
				   locationData.passengers=""+(taxiSizeSpinner.getSelectedItemPosition()+1);
				   vorgang.anzahlPersonen=taxiSizeSpinner.getSelectedItemPosition()+1;
			   }else {
				   locationData.passengers="1";
				   vorgang.anzahlPersonen=1;
			   }

			   // -1 marks "no preferred value", and preferred is then left unset in the request.
			   if (DataManager.iPreferred != -1) {
				   locationData.preferred=""+DataManager.iPreferred;
			   }

		   }
		   else {
			   Toast.makeText(this, R.string.STR_MESSAGE_TAXI_GEOCODING_ADDRESS_NOT_UNIQUE, Toast.LENGTH_SHORT).show();
			   TaxiApplication.blockJobsFlag = false;
			   return;
		   }

		   // The location is stored as a favourite under the name "0" before the request starts.
		   TaxiApplication.currentLocation.name = "0";
			   myApplication.addFavoriteLocation(TaxiApplication.currentLocation);

		   // Coordinates are sent empty, so the request carries the address only as street, number
		   // and city text.
		   locationData.latitude= "";
		   locationData.longitude= "";

		   int currentapiVersion = Build.VERSION.SDK_INT;
	   
			// Only below API level 8, the service is scheduled to stop 30 minutes after pickup,
			// capped at LongestPushServiceOnlineTime. Pickup in 10 minutes gives 40 min =
			// 2,400,000 ms. If pickup lies more than 30 minutes in the past, nothing is scheduled.
			if (currentapiVersion<Build.VERSION_CODES.FROYO)
			{
			   if (usedDate != null) {
				   Date today = new Date();
				   long timeinterval = usedDate.getTime() - today.getTime() + 30L*60L*1000L;
				   if (timeinterval > 0) {
					   if (timeinterval>TaxiApplication.LongestPushServiceOnlineTime)
						   timeinterval = TaxiApplication.LongestPushServiceOnlineTime;
					   myApplication.saveStopDate(DateConversion.convertToIsoTimeString(usedDate));
					   myApplication.stopServiceAfterMiliSeconds(timeinterval);
				   }

			   }
			}
			if (DataManager.strWish != null) {
				vorgang.extrawunsch = DataManager.strWish;
			}

			// vorbestellung is only ever set to true here, never reset.
			if(istDatumMehrAls20InZukunft(vorgang.ankunftszeit)) {
				vorgang.vorbestellung = true;
			}
			// The Vorgang is saved and logged before startTaxiEvaluate, so it already exists when
			// the request runs.
			vorgangSpeichern();
			logVorgang();
	        myApplication.startTaxiEvaluate(this, locationData,null);
	}



	public void taxiStornieren() {
		TaxiApplication myApplication = TaxiApplication.getInstance(
		this);
		myApplication.doIssueCancelRequest(this, getVorgang().token, null);
		
	}

	/**
	 * Sends the cancel request for the current Vorgang's token, then closes the dialog.
	 */
	protected class StornoListener implements View.OnClickListener {
		private Dialog dialog;
		public StornoListener(Dialog dialog) {
			this.dialog = dialog;
		}
		@Override public void onClick(View v) {
			taxiStornieren();
			dialog.dismiss();
		}
	}
	
	/**
	 * Closes the dialog without cancelling anything.
	 */
	protected class CancelListener implements View.OnClickListener {
		private Dialog dialog;
		public CancelListener(Dialog dialog) {
			this.dialog = dialog;
		}
		@Override public void onClick(View v) {
			dialog.dismiss();
		}
	}

	public void openStornoDialog() {
    	Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.wstornodialog);
		dialog.setTitle(getResources().getString(R.string.BUTTON_STORNO));
		dialog.setCancelable(true);
    	Button btnStorno = (Button) dialog.findViewById(R.id.wsdStorno);
    	btnStorno.setOnClickListener(new StornoListener(dialog));
    	Button btnCancel = (Button) dialog.findViewById(R.id.wsdCancel);
    	btnCancel.setOnClickListener(new CancelListener(dialog));
    	dialog.show();
    }


	/*
	  mittlerer Button
	 */

	public Button getMiddleButton() {
		return (Button) findViewById(R.id.buttonMiddle);
	}


	/**
	 * INVISIBLE keeps the layout space. The button is also disabled so it cannot receive clicks
	 * while hidden.
	 */
	public void hideMiddleButton() {

			final RelativeLayout relMiddleButton = (RelativeLayout) findViewById(R.id.relButtonMiddle);
			relMiddleButton.setVisibility(View.INVISIBLE);
			getMiddleButton().setEnabled(false);
			getMiddleButton().setVisibility(View.INVISIBLE);
	}


	public void showMiddleButton() {
		final RelativeLayout relMiddleButton = (RelativeLayout) findViewById(R.id.relButtonMiddle);
		relMiddleButton.setVisibility(View.VISIBLE);
		getMiddleButton().setEnabled(true);
		getMiddleButton().setVisibility(View.VISIBLE);
	}


	/**
	 * The listener is removed before hiding, so the button stays inert even if it is shown again
	 * later.
	 */
	public void MiddleButtonOhneFunktion() {

		Button button = getMiddleButton();
		button.setOnClickListener(null);
		hideMiddleButton();
	}

	public void makeMiddleButtonInvisible() {

		TextView tv = (TextView)findViewById(R.id.tvMiddleButton);
		if (tv != null)
		{
			tv.setVisibility(View.INVISIBLE);
		}
		hideMiddleButton();
	}


	public void middleButtonIstAus() {


		getMiddleButton().setOnClickListener(null);

		makeMiddleButtonInvisible();
	}

	public void middleButtonRuftAn() {

		TextView tv = (TextView)findViewById(R.id.tvMiddleButton);
		if (tv != null)
		{
			tv.setVisibility(View.VISIBLE);
		}
		tv.setText(getResources().getString (R.string.STR_BUTTON_CALL));
		showMiddleButton();

		getMiddleButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				actionAnrufen();
			}
		});
	}



/*
rechter button

 */

	public Button getRightButton() {
		return (Button) findViewById(R.id.buttonRight);
	}


	public void hideRightButton() {

			RelativeLayout relRightButton = (RelativeLayout) findViewById(R.id.relButtonRight);
			relRightButton.setVisibility(View.INVISIBLE);
			getRightButton().setEnabled(false);
	 }


	public void showRightButton() {

			RelativeLayout relRightButton = (RelativeLayout) findViewById(R.id.relButtonRight);
			relRightButton.setVisibility(View.VISIBLE);
			getRightButton().setEnabled(true);

	 }

	public void rightButtonOhneFunktion() {


			Button button =  getRightButton();

		button.setOnClickListener(null);

		hideRightButton();
	}

	public void rightButtonErschafftFavoriten() {

		showRightButton();



		TextView textrightbutton = (TextView)findViewById(R.id.tvRightButton);
		textrightbutton.setText("" + getResources().getString
				(R.string.BUTTON_ADD));

		getRightButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showDialog();
			}
		});



	}

	public void rightButtonZeigtAuftragsStatus() {
		showRightButton();

		TextView textrightbutton = (TextView)findViewById(R.id.tvRightButton);
		textrightbutton.setText("" + getResources().getString
				(R.string.status));

		getRightButton().setOnClickListener(new View.OnClickListener() {
			// The order panel opens again in the phase of the order's state.
			@Override
			public void onClick(View arg0) {
				actionOpenBestellen3();
				switch (getVorgang().zustand) {
				case 1: prepareGreenPhase(); break;
				case 2: case 5: prepareRedPhase(); break;
				case 3: preparePreorderAcceptPhase(DataManager.followTaxi); break;
				case 4: prepareAcceptPhase(); break;
				}
			}
		});
	}

	/**
	 * The right button opens the cancel dialog. Only its Storno button actually sends the
	 * cancellation.
	 */
	public void rightButtonOeffnetStornoFenster() {
		showRightButton();

		TextView textrightbutton = (TextView)findViewById(R.id.tvRightButton);
		textrightbutton.setText("" + getResources().getString
				(R.string.BUTTON_STORNO));

		getRightButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				openStornoDialog();
			}
		});
	}



	/*
	  FOOTER

	 */

	public void setTextForFooter(String footertext) {
		TextView tvFooter = (TextView) findViewById(R.id.tvFooter);
		TextView tvFooter2 = (TextView) findViewById(R.id.tvFooter2);

		if (tvFooter != null) {
			tvFooter.setText(footertext);
		}

		if (tvFooter2 != null) {
			tvFooter2.setText(footertext);
		}

	}

	/**
	 * A non-zero followLatitude selects the watch text for the footer, otherwise the back text is
	 * used.
	 */
	public void footerButtonSchliesstBestellen3() {


		if(Math.abs(getVorgang().followLatitude) > 0) {
			setTextForFooter(getResources().getString(R.string.BUTTON_WATCH_FOOTER));
		}else
			setTextForFooter(getResources().getString(R.string.BUTTON_BACK_FOOTER));


		TextView tv = (TextView) findViewById(R.id.tvFooter);
		tv.setVisibility(View.VISIBLE);

		ImageView btnFooter = (ImageView) findViewById(R.id.imgFooter);

		btnFooter.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				ImageView iv = (ImageView) findViewById(R.id.imgFooter);
				if (iv != null) {
					// The touch is consumed on DOWN so that UP arrives here. UP restores the image
					// and returns to the map. Other actions are left unhandled.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						iv.setImageResource(R.drawable.uhrseite2dunkel);
						return true;
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						iv.setImageResource(R.drawable.uhrseite2);
						vonBestellenZurKarte();
						return true;
					}

				}
				return false;
			}
		});
	}

	/**
	 * Two delayed steps run on the handler: the footer slides in after 1 s, and the glow overlay
	 * appears after 2 s.
	 */
	public void animiereTextView() {


		Runnable footerEinfahren = new Runnable() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						TextView tv = (TextView) findViewById(R.id.tvFooter);
						reinfahrenVonRechts(tv);
					}
				});
			}
	};
	handler.postDelayed(footerEinfahren, 1000);

		Runnable TwoSecondsLater = new Runnable() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						footerleuchtet();
					}
				});
			}
		};

		handler.postDelayed(TwoSecondsLater,2000);
	}

	public void footerleuchtet() {

		TextView tv2 = (TextView) findViewById(R.id.tvFooter2);
		tv2.setVisibility(View.VISIBLE);

		runOnUiThread(runWhiteFooter);
	}

	/**
	 * Removes pending orange/white footer callbacks and clears the animation, so the glow stops
	 * even mid-cycle.
	 */
	public void footerleuchtetnichtmehr() {
		TextView tv2 = (TextView) findViewById(R.id.tvFooter2);
		tv2.setVisibility(View.INVISIBLE);


		handler.removeCallbacks(runOrangeFooter);
		handler.removeCallbacks(runWhiteFooter);
		tv2.clearAnimation();

	}


	/**
	 * Hides the footer, detaches its touch listener and stops the glow, leaving the footer inert.
	 */
	public void footerButtonMachtNichts() {
		TextView tv = (TextView) findViewById(R.id.tvFooter);
		tv.setVisibility(View.INVISIBLE);
		ImageView btnFooter = (ImageView) findViewById(R.id.imgFooter);

		btnFooter.setOnTouchListener(null);

		footerleuchtetnichtmehr();
	}


//linker Button
	public Button getBackButton() {
		return (Button) findViewById(R.id.buttonBack);
	}


	public void makeLeftBackButtonVisible() {
		TextView tv = (TextView) findViewById(R.id.tvLeftButton);
		if (tv != null) {
			tv.setVisibility(View.VISIBLE);
		}
		Button b = getBackButton();
		if (b != null) {
			b.setVisibility(View.VISIBLE);
		}
	}

	public void makeLeftBackButtonInvisible() {

		TextView tv = (TextView) findViewById(R.id.tvLeftButton);
		if (tv != null) {
			tv.setVisibility(View.INVISIBLE);
		}
		Button b = getBackButton();
		if (b != null) {
			b.setVisibility(View.INVISIBLE);
		}
	}


	public void backButtonIstAus() {

		getBackButton().setOnClickListener(null);

		makeLeftBackButtonInvisible();
	}

	/**
	 * The back button closes the whole menu and shows the clock again.
	 */
	public void backButtonSchliesstMenu() {


		TextView tv = (TextView) findViewById(R.id.tvLeftButton);
		if (tv != null) {
			tv.setText(getResources().getString(R.string.NEWBUTTON_BACK));
		}

		makeLeftBackButtonVisible();

		Button b = getBackButton();

		b.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showClock();
				closeCompleteMenu(true);
			}
		});
	}

	public void backButtonSchliesstFahrpreisrechner() {


		TextView tv = (TextView) findViewById(R.id.tvLeftButton);
		if (tv != null) {
			tv.setText(getResources().getString(R.string.NEWBUTTON_BACK));
		}

		makeLeftBackButtonVisible();

		Button b = getBackButton();

		b.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				closeCalculator();
			}
		});
	}


	public void backButtonSchliesstAbout() {


		TextView tv = (TextView) findViewById(R.id.tvLeftButton);
		if (tv != null) {
			tv.setText(getResources().getString(R.string.NEWBUTTON_BACK));
		}

		makeLeftBackButtonVisible();

		Button b = getBackButton();

		b.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				actionCloseAbout();
				zeigeStatusButtonWennLaufenderVorgang();
			}
		});
	}

	public void backButtonSchliesstTwitter() {


		TextView tv = (TextView) findViewById(R.id.tvLeftButton);
		if (tv != null) {
			tv.setText(getResources().getString(R.string.NEWBUTTON_BACK));
		}

		makeLeftBackButtonVisible();

		Button b = getBackButton();

		b.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				actionCloseTwitter();
				zeigeStatusButtonWennLaufenderVorgang();
			}
		});
	}


	public void backButtonSchliesstFacebookFromLike() {


		TextView tv = (TextView) findViewById(R.id.tvLeftButton);
		if (tv != null) {
			tv.setText(getResources().getString(R.string.NEWBUTTON_BACK));
		}

		makeLeftBackButtonVisible();

		Button b = getBackButton();

		b.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				actionCloseFacebookFromLike();

			}
		});
	}
	
	
	/**
	 * Each backButtonSchliesst method relabels the single left button and replaces its click
	 * listener. Whichever ran last decides what Back does, so each handler must install the next
	 * state's back action itself.
	 */
	public void backButtonSchliesstFacebookFromLikeFromAbout(){
		TextView tv = (TextView) findViewById(R.id.tvLeftButton);
		if(tv!=null)tv.setText(getResources().getString(R.string.NEWBUTTON_BACK));
		makeLeftBackButtonVisible();
		getBackButton().setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				actionCloseFacebookFromLikeFromAbout();
				
			}
		});
	}

	public void backButtonSchliesstTwitterNachAbout(){
		TextView tv = (TextView) findViewById(R.id.tvLeftButton);
		if(tv!=null)tv.setText(getResources().getString(R.string.NEWBUTTON_BACK));
		makeLeftBackButtonVisible();
		getBackButton().setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {

				actionCloseTwitter();
				backButtonSchliesstAbout();
				enableAboutButtons();

				
			}
		});
	}
	
	public void backButtonSchliesstFacebookNachAbout(){
		TextView tv = (TextView) findViewById(R.id.tvLeftButton);
		if(tv!=null)tv.setText(getResources().getString(R.string.NEWBUTTON_BACK));
		makeLeftBackButtonVisible();
		getBackButton().setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				actionCloseLike();
				backButtonSchliesstAbout();
				enableAboutButtons();
				
			}
		});
	}
	
	
	public void backButtonSchliesstBestellen(){
		TextView tv = (TextView) findViewById(R.id.tvLeftButton);
		if(tv!=null)tv.setText(getResources().getString(R.string.NEWBUTTON_BACK));
		makeLeftBackButtonVisible();
		getBackButton().setOnClickListener(new View.OnClickListener() {
			
			
			
			// Clearing bestellendown after hiding keeps the flag in line with the visible panel.
			// The menu, locate and info controls are restored for the map state.
			public void onClick(View v) {
				animateHideBestellen();
				bestellendown=false;
				backButtonSchliesstMenu();
				gelberButtonZeigtBestellen1();
				showLocButton();
				showInfoButton();
			}
		});
	}
	
	public void backButtonSchliesstBestellen2(){
		TextView tv = (TextView) findViewById(R.id.tvLeftButton);
		if(tv!=null)tv.setText(getResources().getString(R.string.NEWBUTTON_BACK));
		makeLeftBackButtonVisible();
		getBackButton().setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				vonBestell2ZuBestell1();
				sperreInputFuerBestellen2();
				

			}
		});
	}
	
	public void backButtonSchliesstBestellen3(){
		TextView tv = (TextView) findViewById(R.id.tvLeftButton);
		if(tv!=null)tv.setText(getResources().getString(R.string.STR_BUTTON_BACK));
		makeLeftBackButtonVisible();
		getBackButton().setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				vonBestellenZurKarte();
			}
		});
	}
	/**
	 * Steps back from the second order screen. The first order window is reactivated, the yellow
	 * button is set to open step two again, and Back is rearmed to close step one.
	 */
	public void vonBestell2ZuBestell1(){
		animateHideBestellen2();
		bestellen2down=false;
		setBestellFensterAktiv(true);
		gelberButtonZeigtBestellen2();
		backButtonSchliesstBestellen();
		sperreInputFuerBestellen2();
	}
	
	public void backButtonSchliesstWelcome(){
		TextView tv = (TextView) findViewById(R.id.tvLeftButton);
		if(tv!=null)tv.setText(getResources().getString(R.string.NEWBUTTON_BACK));
		makeLeftBackButtonVisible();
		getBackButton().setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				actionCloseWelcome();
				zeigeStatusButtonWennLaufenderVorgang();
				
				
				
			}
		});
	}
	public void backButtonSchliesstLike(){
		TextView tv = (TextView) findViewById(R.id.tvLeftButton);
		if(tv!=null)tv.setText(getResources().getString(R.string.NEWBUTTON_BACK));
		makeLeftBackButtonVisible();
		getBackButton().setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				actionCloseLike();
				backButtonSchliesstMenu();
				zeigeStatusButtonWennLaufenderVorgang();
				
			}
		});
	}
	
	
	public void backButtonSchliesstRating(){
		TextView tv = (TextView) findViewById(R.id.tvLeftButton);
		if(tv!=null)tv.setText(getResources().getString(R.string.NEWBUTTON_BACK));
		makeLeftBackButtonVisible();
		getBackButton().setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				actionCloseRating();
				backButtonSchliesstMenu();
				zeigeStatusButtonWennLaufenderVorgang();
				
			}
		});
	}
	
	public void backButtonSchliesstFavorites(){
		TextView tv = (TextView) findViewById(R.id.tvLeftButton);
		if(tv!=null)tv.setText(getResources().getString(R.string.NEWBUTTON_BACK));
		makeLeftBackButtonVisible();
		getBackButton().setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				actionCloseFavs();
				rightButtonOhneFunktion();
				backButtonSchliesstMenu();
				zeigeStatusButtonWennLaufenderVorgang();
				
			}
		});
	}
	
	
	public void backButtonSchliesstLikeFromAbout(){
		
		TextView tv = (TextView) findViewById(R.id.tvLeftButton);
		if(tv!=null)tv.setText(getResources().getString(R.string.NEWBUTTON_BACK));
		
		makeLeftBackButtonVisible();
		getBackButton().setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				actionCloseLike();
				backButtonSchliesstAbout();	
				
			}
		});
	
	}
		
		
	
	/**
	 * Removing the touch listener makes the yellow button ignore touches. Its image is left as it
	 * is.
	 */
	public void gelberButtonIstAus(){
		ImageView yellow = (ImageView)findViewById(R.id.ivLayer6);
		yellow.setOnTouchListener(null);
	}
	
	public void gelberButtonZeigtBestellen1(){
		ImageView yellow = (ImageView)findViewById(R.id.ivLayer6);
		yellow.setOnTouchListener(new View.OnTouchListener() {
			
			// Touches are detected on ivLayer6, but the pressed look is drawn on ivLayer4.
			// Returning true for every event keeps this listener receiving the stream, so
			// ACTION_UP arrives and the action fires on release, not on press.
			public boolean onTouch(View v, MotionEvent event) {
				ImageView yellow = (ImageView)findViewById(R.id.ivLayer4);
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					yellow.setImageResource(R.drawable.layer4pressed);
				}
				else if(event.getAction()==MotionEvent.ACTION_UP){
					yellow.setImageResource(R.drawable.layer4norm);
					actionOpenBestellen();
				}
				
				return true;
			}
		});
	}
	
	public void gelberButtonZeigtBestellen2(){
		ImageView yellow = (ImageView)findViewById(R.id.ivLayer6);
		yellow.setOnTouchListener(new View.OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
				ImageView yellow = (ImageView)findViewById(R.id.ivLayer4);
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					yellow.setImageResource(R.drawable.layer4pressed);
				}
				else if(event.getAction()==MotionEvent.ACTION_UP){
					yellow.setImageResource(R.drawable.layer4norm);
					
					actionOpenBestellen2();
				}
				return true;
			}
		});
	}
	
	
public void gelberButtonBestelltTaxi(){
		ImageView yellow = (ImageView)findViewById(R.id.ivLayer6);
		yellow.setOnTouchListener(new View.OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
				ImageView yellow = (ImageView)findViewById(R.id.ivLayer4);
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					yellow.setImageResource(R.drawable.layer4pressed);
				}
				else if(event.getAction()==MotionEvent.ACTION_UP){
					yellow.setImageResource(R.drawable.layer4norm);
					actionTaxiBestellen();
				}
				return true;
			}
		});
	}
	
	public void getCurrentLocation() {
				
		
		// Both fine and coarse permission must be granted, otherwise this silently does nothing.
		// Updates are throttled to at least 50000 ms and 50 metres. shouldZoom is cleared so the
		// resulting fix only moves the map.
		if(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)==PackageManager.PERMISSION_GRANTED&&ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)==PackageManager.PERMISSION_GRANTED){
			
			
			
			shouldZoom=false;
			LocationManager lman = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
			lman.requestLocationUpdates(LocationManager.GPS_PROVIDER, 50000,
					50, this);
			lman.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 50000,
					50, networkLocationListener);
		}
    }
	
	public void getCurrentLocationAndZoom() {
		if(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)==PackageManager.PERMISSION_GRANTED&&ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)==PackageManager.PERMISSION_GRANTED){
			
		
			shouldZoom=true;
			LocationManager lman = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
			// Zero time and distance ask for a fix as soon as one is available.
			lman.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0,
					0, this);
			lman.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0,
					0, networkLocationListener);
			Location gpslocation=null;
			// getLastKnownLocation may return null, and the hasAccuracy call then throws. The
			// catch turns that case into the same fallback as an inaccurate fix: the last
			// coordinates kept in DataManager.
			try{
				gpslocation =  lman.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				if (!gpslocation.hasAccuracy())
				{
					//Cached position is not accurate yet
					//Send Network-Position
					Location ownloc = new Location("network");
					ownloc.setLatitude(DataManager.ownLatitude);
					ownloc.setLongitude(DataManager.ownLongitude);
					tryAnimatedZoom(ownloc);
				}
				else if(gpslocation.getAccuracy()<50){
					//Send GPS-position
					tryAnimatedZoom(gpslocation);
				}
				else{
					//Cached position is not accurate yet
					//Send Network-Position
					Location ownloc = new Location("network");
					ownloc.setLatitude(DataManager.ownLatitude);
					ownloc.setLongitude(DataManager.ownLongitude);
					tryAnimatedZoom(ownloc);
				}
				
			}
			catch(Exception e)
			{
				Location ownloc = new Location("network");
				ownloc.setLatitude(DataManager.ownLatitude);
				ownloc.setLongitude(DataManager.ownLongitude);
				tryAnimatedZoom(ownloc);
			}
           
			
			
		}
		
		
	}
	public void disableListeners() {
		if(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)==PackageManager.PERMISSION_GRANTED&&ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)==PackageManager.PERMISSION_GRANTED){
			
		LocationManager lman = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		lman.removeUpdates(this);
		lman.removeUpdates(networkLocationListener);
		}
	
	}
	public void disableListenersNoSuccess() {
		if(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)==PackageManager.PERMISSION_GRANTED&&ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)==PackageManager.PERMISSION_GRANTED){
			
		LocationManager lman = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		lman.removeUpdates(this);
		lman.removeUpdates(networkLocationListener);
		}
	
	}
	/**
	 * DataManager is updated before persisting, so in-memory lookups see the new position even
	 * before commit returns. commit writes synchronously on the calling thread.
	 */
	public void saveLocation(Location location) {

		DataManager.ownLatitude = location.getLatitude();
		DataManager.ownLongitude = location.getLongitude();
		
		TaxiApplication myApplication=TaxiApplication.getInstance(this);
		SharedPreferences appSharedPrefs = myApplication.getSharedPreferences();
		Editor e = appSharedPrefs.edit();
		e.putFloat("latitude",(float) location.getLatitude());
		e.putFloat("longitude", (float) location.getLongitude());
		
		e.commit();
	}
	
	void sendActivationRequestToApprupt(final Location location) {

	}
	public boolean locationIsMoreThan50AwayFromOwn(Location newloc){
		Location l= new Location("own");
		l.setLatitude(DataManager.ownLatitude);
		l.setLongitude(DataManager.ownLongitude);
		double dist = l.distanceTo(newloc);
		if(dist>5){
		}
		
		return true;
	}
	// Location Listener die bei Veraenderung in der GPS Position ausgefuehrt wird
	public void onLocationChanged(Location location) {
		
		
		// On map type 1 the map follows every fix directly. Otherwise it goes through
		// moveMaptoNewLocation, which also starts an address lookup.
		if(mapadapter!=null&& mapadapter.welcheKarte==1)mapadapter.moveMapTo(location.getLatitude(), location.getLongitude(), true);
		else if(locationIsMoreThan50AwayFromOwn(location))moveMaptoNewLocation(location);
		// Saves the first fix and removes both listeners, so each request yields one position
		// rather than a stream of them.
		saveLocation(location);
		disableListeners();
		
	}

	
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}

	
	public void onProviderEnabled(String provider) {
		
	}

	
	public void onProviderDisabled(String provider) {

	}

	
	public void startLocUpdate(){
		// GeocoderHandler binds to the looper of the thread that creates it. Posting to the UI
		// thread makes sure its handleMessage can touch views.
		runOnUiThread( new Runnable() {
			
			public void run() {
				startLocUpdate2();
			}
		});
		

	}
	
	public void startLocUpdate2(){
		double latitude= TaxiApplication.currentLocation.latitude;
		double longitude= TaxiApplication.currentLocation.longitude;
		
		
		getAddressFromLocation(longitude,latitude, getApplicationContext() ,new GeocoderHandler());
		
		
		
	}
	
	/**
	 * For example, 10 dp on a display with density 2.0 gives 20 px.
	 */
	public float diptopixels(Context context, float dipValue) {
	    Resources r = context.getResources();
	    DisplayMetrics metrics = r.getDisplayMetrics();
	    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
	}
	
	public float dipToPixelsFromOutside(float dip){
		return diptopixels(this,dip);
	}
	
	
	public void moveMapTo(double lat,double lng,boolean animate){
		mapadapter.moveMapTo(lat, lng, animate);
	}
	
	public void moveMaptoNewLocation(Location location){
		if(location!=null){
			// While fahrpreisRechnerAn is set, the shared current location and the map stay put.
			// The address lookup then runs for the previous currentLocation.
			if(!fahrpreisRechnerAn){
				TaxiApplication.currentLocation.latitude= location.getLatitude();
				TaxiApplication.currentLocation.longitude= location.getLongitude();
				mapadapter.moveMapTo(TaxiApplication.currentLocation.latitude, TaxiApplication.currentLocation.longitude, true);
			}
			getAddressFromLocation(TaxiApplication.currentLocation.longitude, TaxiApplication.currentLocation.latitude, getApplicationContext() ,new GeocoderHandler());	
		}
	}

	/**
	 * Toggles between the two zoom levels by picking the one farther from the current zoom. At
	 * zoom 16, diffmax is 1 and diffmin is 2, so it zooms out to 14. At 15.5 both are 1.5 and the
	 * else branch zooms in to 17. Only requests made through getCurrentLocationAndZoom set
	 * shouldZoom, and it is reset afterwards, so only the first position after such a request
	 * zooms.
	 */
	public void tryAnimatedZoom(Location location){
		if(shouldZoom){ //not triggered from listener
		float zoom = mapadapter.getZoomLevel();
		float diffmax = Math.abs(MAX_ZOOM - zoom);
		float diffmin = Math.abs(MIN_ZOOM - zoom);
		if(diffmax<diffmin){
			//zoom high
			mapadapter.setZoom(MIN_ZOOM);
			
		}
		else{
			//zoom low
			mapadapter.setZoom(MAX_ZOOM);
			
			
		}
		}
		shouldZoom=false;
		
	}
	
	/**
	 * Runs a fixed schedule, relative to this call. From 500 to 2000 ms it recentres on the cached
	 * position four times. At 2500 ms it makes one throttled update request. At 3500, 4500 and
	 * 5500 ms it makes immediate requests that also zoom. Nothing is scheduled when mapadapter is
	 * null at call time.
	 */
	public void startLookingForOwnPosition(){
		//Check if a map adapter is in use
				if(mapadapter!=null){
					handler.postDelayed(new Runnable() {
						public void run() {
							setMapToOwnPosition();
						}
					}, 500);
					handler.postDelayed(new Runnable() {
						public void run() {
							setMapToOwnPosition();
						}
					}, 1000);
					handler.postDelayed(new Runnable() {
						public void run() {
							setMapToOwnPosition();
						}
					}, 1500);
					handler.postDelayed(new Runnable() {
						public void run() {
							setMapToOwnPosition();
						}
					}, 2000);
					handler.postDelayed(new Runnable() {
						public void run() {
							getCurrentLocation();
						}
					}, 2500);
					handler.postDelayed(new Runnable() {
						public void run() {
							getCurrentLocationAndZoom();
						}
					}, 3500);
					handler.postDelayed(new Runnable() {
						public void run() {
							getCurrentLocationAndZoom();
						}
					}, 4500);
					handler.postDelayed(new Runnable() {
						public void run() {
							getCurrentLocationAndZoom();
						}
					}, 5500);
				}
	}

	/**
	 * Position priority is the last GPS fix, then the coordinates saved by saveLocation, then the
	 * built-in default. Nothing happens unless both location permissions are granted.
	 */
	public void setMapToOwnPosition(){
		if(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)==PackageManager.PERMISSION_GRANTED&&ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)==PackageManager.PERMISSION_GRANTED){
			
		
			SharedPreferences appSharedPrefs = getSharedPreferences();
			LocationManager lman = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
			Location loc = lman.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			double savedlat = pampalatitude;
			double savedlong = pampalongitude;
			if(loc != null){
				savedlat= loc.getLatitude();
				savedlong= loc.getLongitude();
			}
			else{
				// Coordinates are stored as float. A value near 100.96301 keeps only about five
				// decimals, which is roughly a metre.
				savedlat= appSharedPrefs.getFloat("latitude",pampalatitude);
		
				savedlong = appSharedPrefs.getFloat("longitude", pampalongitude);
			}
			
			
			TaxiApplication.currentLocation.latitude= savedlat;
			TaxiApplication.currentLocation.longitude= savedlong;
			
			// The zoom is reset to MIN_ZOOM, so a later tryAnimatedZoom from this state moves to
			// MAX_ZOOM.
			mapadapter.setZoom(MIN_ZOOM);
			mapadapter.moveMapTo(TaxiApplication.currentLocation.latitude,  TaxiApplication.currentLocation.longitude, true);
			
		}
	}
	
	
	public void getStartAddressForCoordinate(double lat, double lng){
		TaxiApplication myApplication = getTaxiApplicationInstance();
		String request;
		// With no geoservice configured, no request is sent. The second argument to doHttpRequest
		// tells start lookups (5, 6, 13) apart from target lookups (8, 9, 14). The "yahoo" and
		// "own" services share a code because they use the same query format.
		if(DataManager.strGeoservice!=null){
		
		
		if(DataManager.strGeoservice.equals("yahoo")){
			//yahoo
			
			request= "http://where.yahooapis.com/geocode?location="+lat+","+lng+"&flags=J&locale=de_DE&gflags=R&appid="+TaxiApplication.YAHOOAPPID;
			
			myApplication.doHttpRequest(request,5);
		}
		else if(DataManager.strGeoservice.equals("own")){
			//own geolookup service
			request= DataManager.strBaseUrl+"tgeolookup?location="+lat+","+lng+"&flags=J&gflags=R&locale=de_DE&appid="+TaxiApplication.YAHOOAPPID;
			
			myApplication.doHttpRequest(request,5);
		}
		else if(DataManager.strGeoservice.equals("bing")){
			//BING
			request= "http://dev.virtualearth.net/REST/v1/Locations/"+lat+","+lng+"?o=json&c=de&key="+TaxiApplication.BINGMAPSKEY;
			myApplication.doHttpRequest(request,13);
		}
		else{
			//default OpenStreetMap
			request="http://nominatim.openstreetmap.org/reverse?format=json&accept-language=de&lat="+lat+"&lon="+lng+"&zoom=18&addressdetails=1";
			myApplication.doHttpRequest(request,6);
		}
		}
	}	
	
	/**
	 * Mirrors getStartAddressForCoordinate with the target request codes. The codes have to stay
	 * distinct from the start codes, or responses are routed to the wrong address field.
	 */
	public void getTargetAddressForCoordinate(double lat, double lng){
		
		TaxiApplication myApplication = getTaxiApplicationInstance();
		String request;
		
		if(DataManager.strGeoservice!=null){
		if(DataManager.strGeoservice.equals("yahoo")){
			//Yahoo
			request= "http://where.yahooapis.com/geocode?location="+lat+","+lng+"&flags=J&locale=de_DE&gflags=R&appid="+TaxiApplication.YAHOOAPPID;
			myApplication.doHttpRequest(request,8);
		}
		
		else if(DataManager.strGeoservice.equals("own")){
			//own geolookup service
			request= DataManager.strBaseUrl+"tgeolookup?location="+lat+","+lng+"&flags=J&gflags=R&locale=de_DE&appid="+TaxiApplication.YAHOOAPPID;
			
			myApplication.doHttpRequest(request,8);
		}
		
		else if(DataManager.strGeoservice.equals("bing")){
			//Bing
			request= "http://dev.virtualearth.net/REST/v1/Locations/"+lat+","+lng+"?o=json&c=de&key="+TaxiApplication.BINGMAPSKEY;
			myApplication.doHttpRequest(request,14);
		}
		else{
			//OSM
			request="http://nominatim.openstreetmap.org/reverse?format=json&accept-language=de&lat="+lat+"&lon="+lng+"&zoom=18&addressdetails=1";
			
			myApplication.doHttpRequest(request,9);
		}
		}
	}
		
	public void showRouteToast(){
		Toast toast = Toast.makeText(getApplicationContext(),getResources().getString(R.string.MSG_CALCULATEROUTE), Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
		
	}

	public void checkIfRouteComplete() {

		String username;
		String password;

		Intent broadcastIntent = new Intent();
		broadcastIntent
				.setAction(ACTION_HIDEROUTE);
		sendBroadcast(broadcastIntent);
		mapadapter.invalidate();
		// The route is requested only when none of the four coordinates equals its HIDEPOS value.
		// The old route is hidden and the map redrawn before this check, even when no new route
		// follows.
		if (DataManager.startLatitude != DataManager.HIDEPOSLAT
				&& DataManager.startLongitude != DataManager.HIDEPOSLNG
				&& DataManager.targetLatitude != DataManager.HIDEPOSLAT
				&& DataManager.targetLongitude != DataManager.HIDEPOSLNG) {
			// Wenn beide gesetzt sind, dann Route anfordern
			showRouteToast();
			TaxiApplication myapp = TaxiApplication.getInstance(this);
			if (myapp.getStore() != null
					&& myapp.getStore().userData != null) {
				username = myapp.getStore().userData.userId;
				password = myapp.getStore().userData.password;
				if (username != null && password != null) {
					startRouteRequest();
				} else
					Toast.makeText(this, getString(R.string.Register_First),
							Toast.LENGTH_SHORT).show();
			} else
				Toast.makeText(this, getString(R.string.Register_First),
						Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * A JSONException is swallowed, so no message reaches geohandler. currentLocation keeps its
	 * old value if the error comes before it is replaced.
	 */
	public void parseOSMResponse(String response) {
		try {
			JSONObject jobb = new JSONObject(response);
			JSONObject address = jobb.getJSONObject("address");
			String street = getJSONString(address, "road");
			String house = getJSONString(address, "house_number");
			String city = getJSONString(address, "city");
			String zip = getJSONString(address, "postcode");
			String latitude = getJSONString(jobb, "lat");
			String longitude = getJSONString(jobb, "lon");

			Store.FavouriteLocation newLocation = new Store.FavouriteLocation();
			newLocation.latitude = convertStringToDouble(latitude);
			newLocation.longitude = convertStringToDouble(longitude);
			newLocation.street = street;
			newLocation.streetNumber = house;

			newLocation.city = city;
			newLocation.name = zip;
			// currentLocation is replaced before the handler is notified. A field that comes back
			// null shows up as the word "null" in locInfo.
			TaxiApplication.currentLocation = newLocation;
			locInfo = newLocation.street + " " + newLocation.streetNumber;
			locInfo += "\n" + zip + " " + city;
			String resultstring = locInfo;

			Message msg = Message.obtain();
			msg.setTarget(geohandler);
			if (resultstring != null) {
				msg.what = 1;
				Bundle bundle = new Bundle();
				bundle.putString("address", resultstring);
				msg.setData(bundle);
			} else
				msg.what = 0;
			msg.sendToTarget();
		} catch (JSONException e) {
		}
	}

	public void parseYahooResponse(String response) {
		try {
			JSONObject jobb = new JSONObject(response);
			JSONObject resultset = jobb.getJSONObject("ResultSet");
			JSONArray results = resultset.getJSONArray("Results");
			// Only the first result is used.
			JSONObject result = results.getJSONObject(0);

			String street = getJSONString(result, "street");
			String house = getJSONString(result, "house");
			String city = getJSONString(result, "city");
			String zip = getJSONString(result, "postal");
			String latitude = getJSONString(result, "latitude");
			String longitude = getJSONString(result, "longitude");

			Store.FavouriteLocation newLocation = new Store.FavouriteLocation();
			newLocation.latitude = convertStringToDouble(latitude);
			newLocation.longitude = convertStringToDouble(longitude);
			newLocation.street = street;
			newLocation.streetNumber = house;

			newLocation.city = city;
			newLocation.name = zip;
			TaxiApplication.currentLocation = newLocation;
			locInfo = newLocation.street + " " + newLocation.streetNumber;
			locInfo += "\n" + zip + " " + city;
			String resultstring = locInfo;

			Message msg = Message.obtain();
			msg.setTarget(geohandler);
			if (resultstring != null) {
				msg.what = 1;
				Bundle bundle = new Bundle();
				bundle.putString("address", resultstring);
				msg.setData(bundle);
			} else
				msg.what = 0;
			msg.sendToTarget();
		} catch (JSONException e) {
		}
	}

	/**
	 * Only the first resource of the first resource set is used. Coordinates are read as latitude
	 * first, then longitude. With fewer than two entries both stay "" and are stored as 0.0.
	 */
	public void parseBingResponse(String response) {
		try {
			JSONObject jobb = new JSONObject(response);
			JSONArray results = jobb.getJSONArray("resourceSets");
			if (results != null && results.length() > 0) {
				JSONObject result = results.getJSONObject(0);
				JSONArray resources = result.getJSONArray("resources");
				if (resources != null && resources.length() > 0) {
					JSONObject singleresource = resources.getJSONObject(0);

					JSONObject point = singleresource.getJSONObject("point");

					JSONArray coordinates = point.getJSONArray("coordinates");

					String latitude = "";
					String longitude = "";
					if (coordinates.length() > 1) {
						latitude = "" + coordinates.getDouble(0);
						longitude = "" + coordinates.getDouble(1);

					}

					JSONObject address = singleresource.getJSONObject("address");
					if (address != null) {
						String zip = getJSONString(address, "postalCode");
						String city = getJSONString(address, "locality");
						String adresse = getJSONString(address, "addressLine");
						if (adresse == null)
							adresse = "";

						String street = getStreetFromStreetAddress(adresse);
						String house = getHouseNumberFromStreetAddress(adresse);

						Store.FavouriteLocation newLocation = new Store.FavouriteLocation();
						newLocation.latitude = convertStringToDouble(latitude);
						newLocation.longitude = convertStringToDouble(longitude);
						newLocation.street = street;
						newLocation.streetNumber = house;

						newLocation.city = city;
						newLocation.name = zip;

						TaxiApplication.currentLocation = newLocation;
						locInfo = "";

						// Placeholder street names are left out of the shown text, and so is the
						// house number that belongs to them.
						if (street != null
								&& !street.equals("")
								&& !street.equals("null")
								&& !street.equals("street")
								&& !street.equals("Street")
								&& !street.equals("highway")) {
							locInfo = newLocation.street + " "
									+ newLocation.streetNumber;
							locInfo += "\n";
						}
						// The postcode is only shown together with a city, so it never stands
						// alone. locInfo can end up as "", and it is still sent with what = 1.
						if (zip != null && !zip.equals("null") && city != null
								&& !city.equals("null")) {
							locInfo += zip;
						}
						if (city != null && !city.equals("null"))
							locInfo += " " + city;

						String resultstring = locInfo;

						Message msg = Message.obtain();
						msg.setTarget(geohandler);
						if (resultstring != null) {
							msg.what = 1;
							Bundle bundle = new Bundle();
							bundle.putString("address", resultstring);
							msg.setData(bundle);
						} else
							msg.what = 0;
						msg.sendToTarget();
					}
				}
			}
		} catch (JSONException e) {
		}
	}

	/**
	 * Cuts the text at the last digit, then strips any digits left before it. For "Hauptstr. 12a"
	 * the cut at '2' leaves "Hauptstr. 1", then "Hauptstr. " with its trailing space; the suffix
	 * after the number is lost.
	 */
	public String getStreetFromStreetAddress(String street) {
		if (street != null) {
			// direkt Zahlen abtrennen
			for (int i = street.length() - 1; i >= 0; i--) {
				char c = street.charAt(i);
				if (c == '1' || c == '2' || c == '3' || c == '4' || c == '5'
						|| c == '6' || c == '7' || c == '8' || c == '9'
						|| c == '0') {
					street = street.substring(0, i);
					break;
				}
			}
			street = street.replaceAll("[0-9]", "");
			return street;
		}
		return null;
	}

	/**
	 * Joins every digit in the order found, so "12a" gives "12" and "B2 Strasse 5" gives "25".
	 * Null input returns null; text without digits returns "".
	 */
	public String getHouseNumberFromStreetAddress(String street) {
		String s = null;
		if (street != null) {
			s = "";
			for (int i = 0; i < street.length(); i++) {
				char c = street.charAt(i);
				if (c == '1' || c == '2' || c == '3' || c == '4' || c == '5'
						|| c == '6' || c == '7' || c == '8' || c == '9'
						|| c == '0') {
					s = s + c;
				}
			}

		}
		return s;
	}

	
	/**
	 * Null, empty or unparsable input returns 0.0, so a failed parse cannot be told apart from a
	 * real zero coordinate.
	 */
	public double convertStringToDouble(String zahl) {
		double d = 0.0;
		if (zahl != null && !zahl.equals(""))
		{		
			try {
				d = Double.parseDouble(zahl);
			} catch (Exception e) {

			}
		}
		return d;
	}

	/**
	 * The parameter order is longitude then latitude, while each request takes latitude then
	 * longitude. With no geoservice set, nothing is requested. Any value that is not recognised
	 * falls back to OSM.
	 */
	public void getAddressFromLocation(double longitude, double latitude,
			Context context, Handler handler) {

		TaxiApplication myApplication = TaxiApplication.getInstance(this);
		Log.d(TAG, "getAddressFromLocation with "
				+ DataManager.strGeoservice);
		if (DataManager.strGeoservice != null) {
			if (DataManager.strGeoservice.equals("yahoo"))
				myApplication.doRequestYahooReverseGeocoding(latitude, longitude);
			else if (DataManager.strGeoservice.equals("own"))
				myApplication.doRequestOwnReverseGeocoding(latitude, longitude);
			else if (DataManager.strGeoservice.equals("bing"))
				myApplication.doRequestBingReverseGeocoding(latitude, longitude);
			else
				myApplication.doRequestOSMReverseGeocoding(latitude, longitude);
		}
	}

	public TaxiApplication getTaxiApplicationInstance() {
		return TaxiApplication.getInstance(this);
	}

	public BitmapDrawable getBitmapDrawable(Bitmap bitmap) {
		return new BitmapDrawable(this.getResources(), bitmap);
	}

	/**
	 * Returns the measured text width plus 30 px of padding.
	 */
	public int getButtonStringLength(String s, Button b) {
		Rect bounds = new Rect();
		Paint textPaint = b.getPaint();
		textPaint.getTextBounds(s, 0, s.length(), bounds);
		int width = bounds.width();
		return width + 30;
	}

	public void setImageForImageView(int identifier, ImageView imgView) {
		Drawable d = this.getResources().getDrawable(identifier);
		// setBackground only exists from API 16 on.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
			imgView.setBackgroundDrawable(d);
		else
			imgView.setBackground(d);
	}

	/**
	 * Cuts the decimal string instead of rounding: round(2.999, 1) gives 2.9, and round(3.14159,
	 * 2) keeps "3.14". A value that prints in exponent form, such as 1.0E-5, is cut to "1.0E",
	 * which fails to parse and comes back as 0.0.
	 */
	public double round(double d, int nDecimals) {
		double result;
		try {
			String strNumber = "" + d;
			if (strNumber != null) {
				int firstindex = strNumber.indexOf(".");
				if (firstindex == -1) { // Komma
					firstindex = strNumber.indexOf(",");
				}

				if (firstindex != -1) {
					int lastindex = Math.min(firstindex + nDecimals + 1,
							strNumber.length());
					String substr = strNumber.substring(0, lastindex);
					result = convertStringToDouble(substr);
				} else
					result = d;
			} else
				result = d;
		} catch (Exception e) {
			result = 0.0;
		}

		return result;
	}

	public boolean stringEnthaeltNummern(String s) {
		if (s != null) {
			return s.matches(".*\\d.*");
		}
		return false;
	}

	public SharedPreferences getSharedPreferences() {

		// The file is named after the runtime class, so each subclass gets its own preferences
		// file. This overloads Context.getSharedPreferences(String, int).
		return getSharedPreferences(getClass().getSimpleName(), Activity.MODE_PRIVATE);
	}

	public void makeSliderVisible() {
	}

	public void abbruchBestellung() {
	}

	private void doStartGetTaxis() {
		TaxiApplication myApplication = TaxiApplication.getInstance(this);
		myApplication.startGetTaxis(this);
	}

	/**
	 * Only the first provider of the first job is followed. If its coordinates fail to parse, 0.0
	 * is stored.
	 */
	public void retrieveFollowCoordinatesFromResponse(TaxiButtonResponse response) {
		double latitude = 0.0;
		double longitude = 0.0;
		Store.Vorgang vorgang = getVorgang();
		if (response != null) {
			if (response.polling != null
					&& response.polling.jobs != null
					&& response.polling.jobs.size() > 0
					&& response.polling.jobs.get(0).providers != null
					&& response.polling.jobs.get(0).providers.size() > 0
					&& response.polling.jobs.get(0).providers.get(0) != null
					&& response.polling.jobs.get(0).providers.get(0).longitude != null
					&& response.polling.jobs.get(0).providers.get(0).latitude != null) {

				longitude = convertStringToDouble(response.polling.jobs.get(0).providers
						.get(0).longitude);
				latitude = convertStringToDouble(response.polling.jobs.get(0).providers
						.get(0).latitude);

				vorgang.followLatitude = latitude;
				vorgang.followLongitude = longitude;
			}
		}
	}

	public String retrieveJobStatus(TaxiButtonResponse response) {
		String jobstatus;
		// Only the first job counts, and only when the status is "ok".
		if (response != null && response.polling != null) {
			if (response.polling.status.equals("ok")
					&& response.polling.jobs != null
					&& response.polling.jobs.size() > 0) {
				jobstatus = response.polling.jobs.get(0).jobstatus;
				if (jobstatus != null)
					return jobstatus;
			}
		}
		return null;
	}

	public boolean isPending(TaxiButtonResponse response) {
		String jobstatus = retrieveJobStatus(response);
		if (jobstatus != null && jobstatus.equals("pending")) {
			return true;
		} else
			return false;
	}

	public boolean isPreaccepted(TaxiButtonResponse response) {
		if (response != null && response.polling != null
				&& response.polling.jobs != null
				&& response.polling.jobs.size() > 0
				&& response.polling.jobs.get(0).preaccepted != null
				&& response.polling.jobs.get(0).preaccepted.equals("1")) {
			return true;
		}
		return false;
	}

	public boolean isAccepted(TaxiButtonResponse response) {
		String jobstatus = retrieveJobStatus(response);
		if (jobstatus != null && jobstatus.equals("accepted")) {
			return true;
		} else
			return false;
	}

	public boolean isRejected(TaxiButtonResponse response) {
		String jobstatus = retrieveJobStatus(response);
		if (jobstatus != null && jobstatus.equals("rejected")) {
			return true;
		} else
			return false;
	}

	public boolean hasProvider(TaxiButtonResponse response) {
		if (response != null && response.polling != null
				&& response.polling.jobs != null
				&& response.polling.jobs.size() > 0
				&& response.polling.jobs.get(0).providers != null
				&& response.polling.jobs.get(0).providers.size() > 0) {
			return true;
		} else {
			return false;
		}
	}

	public int getTaxiCounter() {
		return centerMapAroundTaxiCounter;
	}

	public void setTaxiCounter(int counter) {
		centerMapAroundTaxiCounter = counter;
	}

	/**
	 * Nothing happens until ankunftszeit is set. With seconds = 300 the estimate is five minutes
	 * from now.
	 */
	public void berechneGeschaetzteAnkunftsZeitFuerVorgang(int seconds) {
		Store.Vorgang vorgang = getVorgang();
		if (vorgang.ankunftszeit != null) {
			Calendar cal = Calendar.getInstance();
			Date d = new Date();
			cal.setTime(d);
			cal.add(Calendar.SECOND, seconds);
			vorgang.geschaetzteAnkunftszeit = cal.getTime();
		}
	}

	/**
	 * Remaining search time in whole seconds, never negative. 2500 ms left gives 2.
	 */
	public int berechneUebrigeZeitFuerSuche() {
		Store.Vorgang vorgang = getVorgang();
		int seconds = 0;
		if (vorgang.pendingUntilDate != null) {
			long millisEndtime = vorgang.pendingUntilDate.getTime();
			long millisNowTime = System.currentTimeMillis();

			long millis = millisEndtime - millisNowTime;
			if (millis < 0)
				millis = 0;

			seconds = (int) (millis / 1000);

		}
		return seconds;
	}

	/**
	 * Same clamp and truncation as the search time, counted against the estimated arrival.
	 */
	public int berechneSekundenBisAnkunft() {
		Store.Vorgang vorgang = getVorgang();
		int seconds = 0;
		if (vorgang.geschaetzteAnkunftszeit != null) {

			long millisPickuptime = vorgang.geschaetzteAnkunftszeit.getTime();
			long millisNowTime = System.currentTimeMillis();

			long millis = millisPickuptime - millisNowTime;
			if (millis < 0)
				millis = 0;

			seconds = (int) (millis / 1000);
		}
		return seconds;
	}

	/**
	 * Clears the stored values by writing empty strings and zero times rather than removing the
	 * keys. commit() writes synchronously.
	 */
	public void overwriteOldYellowTaxiData() {
		TaxiApplication myApplication = TaxiApplication.getInstance(this);
		SharedPreferences appSharedPrefs = myApplication.getSharedPreferences();
		SharedPreferences.Editor e = appSharedPrefs.edit();

		e.putString("yellowtaxistartlatitude", "");
		e.putString("yellowtaxistartlongitude", "");
		e.putString("yellowtaxidestlatitude", "");
		e.putString("yellowtaxidestlongitude", "");
		e.putString("yellowtaxidegrees", "");
		e.putLong("yellowtaxiarrivaltime", 0);
		e.putLong("yellowtaxiendtime", 0);
		e.commit();
	}

	public void saveShowApproachFlag(boolean flag) {
		TaxiApplication myApplication = TaxiApplication.getInstance(this);
		SharedPreferences appSharedPrefs = myApplication.getSharedPreferences();
		SharedPreferences.Editor e = appSharedPrefs.edit();
		e.putBoolean("showapproach", flag);
		e.commit();
	}

	public boolean getShowApproach() {
		TaxiApplication myApplication = TaxiApplication.getInstance(this);
		SharedPreferences appSharedPrefs = myApplication.getSharedPreferences();
		// Defaults to false when the flag was never saved.
		return appSharedPrefs.getBoolean("showapproach", false);
	}

	public void showTaxiArrivedDialog() {
		AlertDialog.Builder builder;
		final ContextThemeWrapper ctw = new ContextThemeWrapper(this,
				R.style.MyTheme);
		builder = new AlertDialog.Builder(ctw);
		builder.setTitle("");

		builder.setMessage(getString(R.string.CAB_WAITING));
		builder.setPositiveButton(
				getString(R.string.STR_BUTTON_OK),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.show();
	}








	// soll aufgerufen werden wenn TaxiButtonResponse vom OverviewActivity gefunden wurde
	public void handleGetTaxis(TaxiButtonResponse response) {
		Log.d(TAG, "handleGetTaxis " + response);

		TaxiApplication myApplication = TaxiApplication.getInstance(this);

		Store.Vorgang vorgang = getVorgang();


		// nur wenn ein Vorgang mit Token besteht
		if (vorgang.token != null) {
			if (isPending(response) == true) {
				// wenn das blaue Taxi noch nicht da war ...
				// UND das blaue Taxi jetzt da ist ...
				if ((vorgang.zustand != 1) && isPreaccepted(response)) {
					vorgang.zustand = 1;
					prepareGreenPhase();
					playErfolgSound();
					Store.Taxi callTaxi = new Store.Taxi();
					callTaxi.nickId = "";

					if (hasProvider(response)) {
						callTaxi.nickName = response.polling.jobs.get(0).providers.get(0).name;
						callTaxi.icon = response.polling.jobs.get(0).providers.get(0).icon;
						callTaxi.motto = response.polling.jobs.get(0).providers.get(0).motto;
					}

					long time = System.currentTimeMillis();
					callTaxi.lastTour = new Date(time);

					// aus CallTaxi ein HashMap machen und hinzufuegen
					Map<String, String> taximap = myApplication.convertCallTaxiToHashMap(callTaxi);	


					String licenseplate = "";
					if (hasProvider(response)) {
						licenseplate = response.polling.jobs.get(0).providers.get(0).licenseplate;
					}
					
					taximap.put("licenseplate", licenseplate);
					taximap.put("token", "" + vorgang.token);
					// The pre-acceptance entry carries faketaxi "1". The entry built on acceptance
					// has no such key.
					taximap.put("faketaxi", "1");

					// Each new map replaces the shared follow taxi, so the latest response wins.
					DataManager.followTaxi = taximap;
					
					myApplication.doAddTaxi(taximap);	


					vorgang.nickId = callTaxi.nickId;
					vorgang.nickName = callTaxi.nickName;
					vorgang.icon = callTaxi.icon;
					vorgang.motto = callTaxi.motto;	

					vorgang.plate = licenseplate;

					vorgangSpeichern();

				}
				else if (!isPreaccepted(response)) {
					vorgang.zustand = 0;
					vorgangSpeichern();
				}
				// und nachsten Request einstellen
				if (handler != null)
					handler.postDelayed 
					(new Runnable() {    
						@Override
						public void run() {
							doStartGetTaxis();
						} 

					}, 5000);	    
			}

			else {

				// wenn das gelbe Taxi (endgueltige Akzeptanz) da ist ...
				if (isAccepted(response)) {

					// Accepted responses are read via jobs.get(0).providers.get(0) with no
					// hasProvider check, so they must carry at least one job with at least one
					// provider.
					TaxiApplication.blockJobsFlag=false;
					retrieveFollowCoordinatesFromResponse(response);

					// State 4 is set first and stays for immediate orders; the preorder branch
					// below overwrites it with 3.
					vorgang.zustand = 4;

					// wenn der Auftrag als erledigt markiert ist
					if (response.polling.jobs.get(0).done != null && response.polling.jobs.get(0).done.equals("1")) {
						vorgang.done = true;
						myApplication.setDoneFlagForLatestTaxiDataStructure();

					}


					Store.Taxi callTaxi = new Store.Taxi();
					callTaxi.nickId = "";
					callTaxi.nickName = response.polling.jobs.get(0).providers.get(0).name;
					callTaxi.phone = response.polling.jobs.get(0).providers.get(0).phone;
					callTaxi.icon = response.polling.jobs.get(0).providers.get(0).icon;
					callTaxi.motto = response.polling.jobs.get(0).providers.get(0).motto;
					long time = System.currentTimeMillis();
					callTaxi.lastTour = new Date(time);
					callTaxi.beginTime = vorgang.ankunftszeit;
					String licenseplate = response.polling.jobs.get(0).providers.get(0).licenseplate;
					// A missing plate is stored as an empty string, never null.
					if (licenseplate == null) licenseplate = "";

					// aus CallTaxi ein HashMap machen und hinzufuegen
					Map<String, String> taximap = myApplication.convertCallTaxiToHashMap(callTaxi);			
					taximap.put("licenseplate", licenseplate);
					taximap.put("token", "" + vorgang.token);
					// The doneflag key is present only when done equals "1". Its absence means not
					// done.
					if (response.polling.jobs.get(0).done != null && response.polling.jobs.get(0).done.equals("1")) {
						taximap.put("doneflag", "1");

					}
					
					DataManager.followTaxi = taximap;

					myApplication.showAcceptedDialogue(this, taximap);	

					TaxiApplication.flagPolling=0;

					vorgang.nickId = callTaxi.nickId;
					vorgang.nickName = callTaxi.nickName;
					vorgang.icon = callTaxi.icon;
					vorgang.motto = callTaxi.motto;
					vorgang.plate = licenseplate;	
					vorgang.phone = callTaxi.phone;


					if (vorgang.vorbestellung) {
						vorgang.zustand = 3;
						preparePreorderAcceptPhase(taximap);
						hideFollowTaxi();
						
						overwriteOldYellowTaxiData();
					}
					else {
						// Zero in either coordinate counts as no position yet, so the map is not
						// moved.
						if ((vorgang.followLatitude != 0) && (vorgang.followLongitude != 0)) {
							mapadapter.moveMapTo(vorgang.followLatitude, vorgang.followLongitude, true);
							neuerPunktFuerFollowTaxi(vorgang.followLatitude, vorgang.followLongitude);
						}
						doStartRequestFollowTaxi();
						vonBestellenZurKarte();
						playErfolgSound();
					}
					vorgangSpeichern();

					logVorgang();

					
				}

				else { //           if (isAccepted(...))
					// wenn das Taxi nun endgueltig abgelehnt wurde ...
					if (isRejected(response)) {
						TaxiApplication.blockJobsFlag=false;
						prepareRedPhase();

						// A rejection after pre-acceptance (state 1) becomes state 2; a rejection
						// in any other state becomes state 5.
						if (vorgang.zustand == 1)
							vorgang.zustand = 2;
						else
							vorgang.zustand = 5;
						vorgangSpeichern();

					}

				} //            else

			} //         else

		} //   if (vorgang.token != null)

	}



	public void updateViewAfterFollowTaxi() {
		Log.d(TAG, "updateViewAfterFollowTaxi");
		
		// The driver view is set up only while the order panel hangs down.
		if (bestellen3down == false)
			return;
		
	
		{

			showDriverView();
			showMiddleButton();
			middleButtonRuftAn();
			hideTaxiSearchSpinner();
			backButtonSchliesstBestellen3();

			TextView tvAnkunft =(TextView)findViewById(R.id.tvAnkunft);
			TextView stoppuhr =(TextView)findViewById(R.id.stoppuhr);
			Button message =(Button)findViewById(R.id.tvMessage);


			tvAnkunft.setText(getResources().getString(R.string.Taxi_will_arrive_in));
			stoppuhr.setText("  :  ");

			message.setText("");
			message.setOnClickListener(null);


			
			ImageView ivWaitClock =(ImageView)findViewById(R.id.ivWaitClock);
			ivWaitClock.setImageResource(R.drawable.blackthumbup2);
			
			hideClockNeedle();

			rightButtonOeffnetStornoFenster();
			
			footerButtonSchliesstBestellen3();
		}


	}




	public boolean istLaufenderVorgang() {
		Store.Vorgang vorgang = getVorgang();

		// ist es ein laufender Vorgang ?
		int minutes = TaxiApplication.MINUTEN_NACH_ABHOLZEIT_AKTIV;
		Date lasttime = vorgang.ankunftszeit;
		if (lasttime!=null) {
			long millisPickuptime = lasttime.getTime();
			long millisNowTime = System.currentTimeMillis();			
			// The order stays active for a set number of minutes after the pickup time. For
			// example, 30 minutes adds 1,800,000 ms, so a 12:00 pickup counts as running until
			// 12:30. Without a token it never counts.
			millisPickuptime = millisPickuptime + (long)(60000*minutes); 
			if (millisNowTime < millisPickuptime) {			
				if (vorgang.token != null)
					return true;
			}
		}
		
		return false;
	}





	public boolean istDatumMehrAls20InZukunft(Date ankunftszeit) {

		// 20000 * 60 = 1,200,000 ms, which is 20 minutes.
		int millis = 20000 * 60;

	  	// ankunftszeit must not be null. A time exactly 20 minutes ahead returns false.
	  	long millisPickuptime = ankunftszeit.getTime();
		long millisNowTime = System.currentTimeMillis();	

	  	return (millisPickuptime > (millis + millisNowTime));
	}



	public void doStartRequestFollowTaxi() {
		if (istLaufenderVorgang()) {
			Log.d(TAG, "doStartRequestFollowTaxi ist laufener Vorgang");
			// Pending callbacks are removed before posting, so at most one follow poll is queued.
			handler.removeCallbacks(runGetFollowTaxi);
			TaxiApplication.getInstance(this).startRequestFollowTaxi(this);
			handler.postDelayed(runGetFollowTaxi,TaxiApplication.FOLLOW_INTERVAL);
		} else {
			Log.d(TAG, "doStartRequestFollowTaxi stoppeGruenesTaxi");
			zoomToAnfahrt=false;
			zeigeOrtenAufLinkenButton();
		} 

	}



	public void stopFollowTaxiPolling() {
		Log.d(TAG, "stopFollowTaxiPolling");
		if ((handler != null) && (runGetFollowTaxi != null))
			handler.removeCallbacks(runGetFollowTaxi);


	}
	
	// ersetze alte Koordinaten durch neue Koordinaten
	public void neuerPunktFuerFollowTaxi(double lat, double lon) {
		if (mapadapter != null)
			mapadapter.neuerFollowTaxiPunkt(lat, lon);

		// The position is saved to the order even when there is no map adapter.
		getVorgang().followLatitude = lat;
		getVorgang().followLongitude = lon;
		vorgangSpeichern();
	}
	
	// ersetze alte Koordinaten durch neue Koordinaten
	public void neuerPunktFuerFollowTaxi(LatLng punkt) {
		if (mapadapter != null)
			mapadapter.neuerFollowTaxiPunkt(punkt);

		// punkt must not be null. Like the other overload, this saves the position to the order.
		getVorgang().followLatitude = punkt.latitude;
		getVorgang().followLongitude = punkt.longitude;
		vorgangSpeichern();
	}
	
	// stoppe gelbes Taxi auf der Karte
	public void hideFollowTaxi() {
		if (mapadapter != null)
			mapadapter.stoppeGelbesTaxi();
	}

	public void finishedCancelTaxiWithError() {
		final ContextThemeWrapper ctw = new ContextThemeWrapper( this, R.style.MyTheme );
		AlertDialog.Builder builder  = new AlertDialog.Builder(ctw).setTitle(R.string.TITLE_STORNO);
		String message = getString(R.string.MESSAGE_NOCANCEL_IPAD);
		builder.setMessage(message);

		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		};
		builder.setPositiveButton(R.string.STR_BUTTON_OK, listener);
		builder.show();
	}

	// Ergebnis der Stornierung anzeigen
	public void finishedCancelTaxi(final TaxiButtonResponse.Cancellation cancellation) {
		vonBestellenZurKarte();
		final String phone = cancellation.cancelphone;
		final ContextThemeWrapper ctw = new ContextThemeWrapper( this, R.style.ohneHeader );
		AlertDialog.Builder builder  = new AlertDialog.Builder(ctw).setTitle(R.string.BUTTON_STORNO);
		String message = cancellation.cancelmessage;
		builder.setMessage(message);

		// cancelstatus must not be null. Only "ok" gives a plain OK dialog. Otherwise a call
		// button is offered when a cancel phone is given.
		if (cancellation.cancelstatus.equals("ok")) {
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			};
			builder.setPositiveButton(R.string.STR_BUTTON_OK, listener);
			builder.show();
		}
		else {
			if (phone != null) {
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						checkAllNecessaryPermissions(phone);
					}
				};
				builder.setPositiveButton(R.string.STR_BUTTON_CALL, listener);
				builder.show();
			}
			else {
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				};
				builder.setPositiveButton(R.string.STR_BUTTON_OK, listener);
				builder.show();
			}
		}

	}

	public void updateFollowTaxi() {
	}












	private void scaleBalkenDown() {
		ImageView balken = (ImageView) findViewById(R.id.Balken);

		if (!smallscreen && (balken.getVisibility() == View.VISIBLE)) {
			// The bar shrinks horizontally to zero width around 60% of its own width. fillAfter
			// keeps it collapsed after the animation ends.
			ScaleAnimation anim = new ScaleAnimation(1f, 0.0f,
					1f, 1f,
					Animation.RELATIVE_TO_SELF, 0.6f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			anim.setDuration(200);
			anim.setFillAfter(true);

			balken.startAnimation(anim);

			TextView balkentext = (TextView) findViewById(R.id.textAdressBalken);
			balkentext.setText("");
		}

	}


	private void scaleBalkenUp() {
		ImageView balken = (ImageView) findViewById(R.id.Balken);

		if (!smallscreen && (balken.getVisibility() == View.VISIBLE) && (fahrpreisRechnerAn == false)) {
			// Only the first line of a multi-line address goes into the bar. A single line is
			// shown whole.
			String[] adresse = locInfo.split("\n");

			String adresstext;

			if (adresse.length > 1)
				adresstext = adresse[0] + "";
			else
				adresstext = locInfo;
			final String atext = adresstext;

			// The text appears 200 ms into the 300 ms grow animation, so it is not drawn on a
			// zero-width bar.
			handler.postDelayed(new Runnable() { 
				@Override
				public void run() { 
					TextView balkentext = (TextView) findViewById(R.id.textAdressBalken);
					balkentext.setText(atext);
				} 

			}, 200);



			ScaleAnimation anim = new ScaleAnimation(0.0f, 1.0f,
					1f, 1f,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			anim.setDuration(300);
			anim.setFillAfter(true);
			anim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationEnd(Animation animation) {
				}


				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationStart(Animation animation) {
				}
			});

			balken.startAnimation(anim);




		}

	}

	public void zeigeBalken() {
		if (!smallscreen) {
			IGeoPoint gp = mapadapter.getMapCenterGeopoint();
			// E6 values are microdegrees: 52520000 / 1e6 = 52.52.
			double latitude = gp.getLatitudeE6()/1e6;
			double longitude = gp.getLongitudeE6()/1e6;
			// Longitude is passed before latitude.
			getAddressFromLocation(longitude, latitude, getApplicationContext(), new GeocoderHandler());
		}

	}


	public void redrawBalken() {

		zeigeBalken();

	}

	
	/**
	 * Called when the address window opens. The house field gets focus first, but
	 * doUpdatePickLocationText runs afterwards and may move focus to an empty city, house or
	 * street field.
	 */
	public void addressFensterWurdeGeoeffnet(boolean tryToPickLocation) {
		
		// gather relevant inputboxes and set focus
		EditText h = (EditText) findViewById(R.id.etHouse);
		
		if(h!=null && (tryToPickLocation==true)) {
			h.setFocusableInTouchMode(true);
			h.requestFocus();
		}
		
		// set previously picked adress location
		doUpdatePickLocationText();

		// set taxi size spinner content and behavior
		 ArrayAdapter<String> arrayAdater = new ArrayAdapter<String>
		                    (this, android.R.layout.simple_spinner_item, PERSONEN);

		                arrayAdater.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		                taxiSizeSpinner = (Spinner) findViewById(R.id.taxi_rufen_personen_spinner);
		                taxiSizeSpinner.setAdapter(arrayAdater);
		                
		                taxiSizeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		                {
		                				
		                    @Override
		                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
		                    {
		                    	TextView tvGuests = (TextView) findViewById(R.id.tvAddGuests);
		                    	// Writes position+1, matching the PERSONEN entry at that position.
		                    	tvGuests.setText(""+(taxiSizeSpinner.getSelectedItemPosition()+1));
		                    }

		                    @Override
		                    public void onNothingSelected(AdapterView<?> arg0)
		                    {
		                    }
		                });		                

				final Button zeitBT = (Button) findViewById(R.id.btnAddTime);
				final Button optionBT = (Button) findViewById(R.id.btnAddWish);
				final Button townBT = (Button) findViewById(R.id.btnAddTargetTown);

				final Activity activity = this;
				
				zeitBT.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
												
						startTimeDialog();
					}
				});		
				
				// target town button
				townBT.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
					    ContextThemeWrapper ctw = new ContextThemeWrapper( activity, R.style.MyTheme );
					    final AlertDialog.Builder alert = new AlertDialog.Builder(ctw);
					    final EditText input = new EditText(activity);
					    input.setSingleLine();
					    TextView townTV = (TextView)findViewById(R.id.tvAddTargetTown);
					    if (townTV != null) {
					    input.setText(townTV.getText());
					    }
					    
					    input.setOnKeyListener(new View.OnKeyListener(){
						    @Override
						    public boolean onKey(View v, int keyCode, KeyEvent event) {
						        if(event.getAction() == KeyEvent.ACTION_DOWN)
						        {
						         switch(keyCode)
						             {
						             case KeyEvent.KEYCODE_ENTER:
						                 
						                 // On ENTER, only a non-empty trimmed value is stored, but
						                 // the keyboard is hidden and the dialog dismissed either
						                 // way.
						                 String value=input.getText().toString().trim();
						                 if (!value.equals("")) {
						                	 DataManager.strTargetTown =value;
						                	 TextView townTV = (TextView)findViewById(R.id.tvAddTargetTown);
										     townTV.setText(value);
										     }
						                	 InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
												imm.hideSoftInputFromWindow(input.getWindowToken(), 0);	
												if (wishDialog!=null) {
													wishDialog.dismiss();
												}

						                 break;
						             
						             }
						        }
						        // The key is never consumed, so the EditText still gets its normal
						        // key handling.
						        return false;
						    }
						});
					    
					    alert.setTitle(R.string.STR_TITLE_CALLER_TARGETTOWN);

					    alert.setView(input);

					    alert.setPositiveButton(R.string.STR_BUTTON_ACCEPT, new DialogInterface.OnClickListener() {
						    public void onClick(DialogInterface dialog,
									int whichButton) {
								InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(input.getWindowToken(), 0);

									String value = input.getText().toString().trim();
									if (!value.equals("")) {
							            DataManager.strTargetTown =value;
							                	 TextView townTV = (TextView)findViewById(R.id.tvAddTargetTown);
											     townTV.setText(value);

									}
									// Do nothing with null or empty input

							}
					    });

					    alert.setNegativeButton(R.string.STR_BUTTON_ABORT, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
									imm.hideSoftInputFromWindow(input.getWindowToken(), 0);						
								// Canceled.
									dialog.cancel();
								}
								
								
						});

					    
					    // wishDialog holds whichever dialog was opened last, town or wish. The
					    // ENTER handlers dismiss through this field.
					    wishDialog = alert.show();
					    InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
					    // The keyboard is forced open here and hidden again in the accept, abort
					    // and ENTER paths.
					    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
					}
				});		
				
				// options button
				optionBT.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
					    ContextThemeWrapper ctw = new ContextThemeWrapper( activity, R.style.MyTheme );

					    final AlertDialog.Builder alert = new AlertDialog.Builder(ctw);
					    final EditText input = new EditText(activity);
					    input.setSingleLine();
					    TextView wishTV = (TextView)findViewById(R.id.tvAddWish);
					    if (wishTV != null) {
					    input.setText(wishTV.getText());
					    }
					    
					    input.setOnKeyListener(new View.OnKeyListener(){
						    @Override
						    public boolean onKey(View v, int keyCode, KeyEvent event) {
						        if(event.getAction() == KeyEvent.ACTION_DOWN)
						        {
						         switch(keyCode)
						             {
						             case KeyEvent.KEYCODE_ENTER:
						            	 
						            	 
						            	 
						                 String value=input.getText().toString().trim();
						                 if (!value.equals("")) {
						                	 DataManager.strWish =value;
						                	 TextView wishTV = (TextView)findViewById(R.id.tvAddWish);
										     wishTV.setText(value);
										     }
						                	 InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
												imm.hideSoftInputFromWindow(input.getWindowToken(), 0);	
												if (wishDialog!=null) {
													wishDialog.dismiss();
												}

						                 break;
						             
						             }
						        }
						        return false;
						    }
						});
					    
					    alert.setTitle(R.string.STR_TITLE_CALLER_DYN_OPTIONS);

					    alert.setView(input);

					    alert.setPositiveButton(R.string.STR_BUTTON_ACCEPT, new DialogInterface.OnClickListener() {
						    public void onClick(DialogInterface dialog,
									int whichButton) {
								InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(input.getWindowToken(), 0);

									String value = input.getText().toString().trim();
									if (!value.equals("")) {
							            DataManager.strWish =value;
							                	 TextView wishTV = (TextView)findViewById(R.id.tvAddWish);
											     wishTV.setText(value);

									}
									// Do nothing with null or empty input

							}
					    });

					    alert.setNegativeButton(R.string.STR_BUTTON_ABORT, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
									imm.hideSoftInputFromWindow(input.getWindowToken(), 0);						
								// Canceled.
									dialog.cancel();
								}
								
								
						});

					    
					    wishDialog = alert.show();
					    InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
					    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
					}
				});		
		
			    TextView zeitTV = (TextView)findViewById(R.id.tvAddTime);
			     if (DataManager.strTime!=null) {
					    zeitTV.setText(DataManager.strTime);
				} else {
					// strTime takes precedence. Otherwise up to 15 minutes shows "now", whole
					// hours show hours (120 gives 2), and anything else shows minutes (45 gives
					// 45).
					if (DataManager.iMinutes<=15) {
					  zeitTV.setText(R.string.STR_TIME_NOW_TEXT);
					} else {
					  int min = DataManager.iMinutes;
					  if (min>0 && (min%60)==0) {
					     String hourstring = String.format(getString(R.string.STR_TIME_HOURS_TEXT), min/60);
					     zeitTV.setText(hourstring);
					  }
					  else {
					      String minutestring = String.format(getString(R.string.STR_TIME_LATER_TEXT), min);
					      zeitTV.setText(minutestring);
					  
					  }
					}
				}
		
	}
	
	private static boolean isEmpty(String s) {
	    return s == null || s.length() == 0;
	}

	public void startTimeDialog() {
		
		// request code 101: time dialog
		startActivityForResult(new Intent(this, TimeDialog.class), 101);
		TaxiApplication.getInstance(this).setExitBecauseHomeWasPressedFlag(false, "TaxiRufen onClick openTimeDialog");
	    }
	
	public void makeSuccessFacebookWallpost() {
		
		 // Runs makeSuccessFacebookWallpost2 after 8000 ms, that is 8 seconds.
		 handler.postDelayed(new Runnable() {
			  @Override
			  public void run() {
				  makeSuccessFacebookWallpost2();
			  }
			}, 8000);
	}
	
	public void makeSuccessFacebookWallpost2() {

		 runOnUiThread(new Runnable() {
			 
								public void run() {
								
								}
		});

		}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Request codes: 101 is the time dialog. 102 and 103 are ignored. 104 and 333 act only on
	    // RESULT_OK. 105 reloads the list whatever the result code.
	    if (requestCode == 101) 
	    {
	         if (resultCode == RESULT_OK) { 
	
	             TextView zeitTV = (TextView)findViewById(R.id.tvAddTime);
	             if (DataManager.strTime!=null) {
				    zeitTV.setText(DataManager.strTime);
			     }
	         }
	         
	    }
	    else if (requestCode == 102 || requestCode == 103) 
	    {
	    }
	    else if (requestCode == 104) 
	    {
	    	if (resultCode == RESULT_OK) {
	    		actionCloseWelcome();
	    		showDialogRegistrationSuccess();
	    		prepareMenu();
		     }
	    }
	    else if (requestCode == 333) 
	    {
	    	if (resultCode == RESULT_OK) {
	    		animateHideWelcome();
	    		welcdown=false;
	    		showDialogRegistrationSuccess();
	    		prepareMenu();
		     }
	    }
	    else if (requestCode == 105) 
	    {
	    	reloadFahrtenList();
	    }
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    // pendingAction must be set by now, since name() is called on it directly.
	    outState.putString(PENDING_ACTION_BUNDLE_KEY, pendingAction.name());
	}
	
	
	/**
	 * Works only when all four address fields exist and currentLocation is set. Null city, street
	 * and house number are replaced by empty strings on the shared currentLocation object itself,
	 * so later readers see "" instead of null. Focus is requested on city, then house, then
	 * street, so the last empty field among them ends up focused.
	 */
	private void doUpdatePickLocationText() {
		
		AutoCompleteTextView s = (AutoCompleteTextView) findViewById(R.id.etStreet);
		EditText h = (EditText) findViewById(R.id.etHouse);
		EditText c = (EditText) findViewById(R.id.etCity);
		EditText z = (EditText) findViewById(R.id.etZip);
		
		if((s!=null) && (h!=null) && (c!=null) && (z!=null) && (TaxiApplication.currentLocation!=null)) {
			StringBuilder sbstrasse = new StringBuilder(100);
			StringBuilder sbhaus = new StringBuilder(100);
			StringBuilder sbstadt = new StringBuilder(100);

			// The name goes into the zip field unless it is empty or the literal "0".
			if(!isEmpty(TaxiApplication.currentLocation.name) 
					&& !TaxiApplication.currentLocation.name.equals("0") ) {
				
					z.setText(TaxiApplication.currentLocation.name);
			}
			
			if(TaxiApplication.currentLocation!=null) {
				if(TaxiApplication.currentLocation.city==null) {
					TaxiApplication.currentLocation.city = "";
				}
				if(TaxiApplication.currentLocation.street==null) {
					TaxiApplication.currentLocation.street = "";
				}
				if(TaxiApplication.currentLocation.streetNumber==null) {
					TaxiApplication.currentLocation.streetNumber = "";
				}
			}
			if(TaxiApplication.currentLocation!=null) {
			 	// With neither city nor street known, the zip text set just above is cleared
			 	// again.
			 	if (TaxiApplication.currentLocation.city.equals("") && TaxiApplication.currentLocation.street.equals("")) {
			 		z.setText("");
			}
			}
			
			if(!isEmpty(TaxiApplication.currentLocation.city)) {
				sbstadt.append(TaxiApplication.currentLocation.city);
				c.setText(sbstadt);
			} else {
				c.requestFocus();
			}

			if(!isEmpty(TaxiApplication.currentLocation.streetNumber)) {
				sbhaus.append(TaxiApplication.currentLocation.streetNumber);
				h.setText(sbhaus);
			} else {
				h.requestFocus();
			}	
			
			if(!isEmpty(TaxiApplication.currentLocation.street)) {
				sbstrasse.append(TaxiApplication.currentLocation.street);
				s.setText(sbstrasse);
			} else {
				s.setText("");
				c.setText("");
				h.setText("");
				s.requestFocus();
			}
			
		}
		
	}
	
	/**
	 * Both bounds are inclusive: (0,100) yields 0..100. max must be at least min, otherwise
	 * nextInt receives a bound of 0 or less and throws IllegalArgumentException.
	 */
	public int getRandomNumber(int min, int max) {

		Random rand = new Random();

		// nextInt is normally exclusive of the top value,
		// so add 1 to make it inclusive
		return rand.nextInt((max - min) + 1) + min;
	}

	/**
	 * Kills every bubble, then empties the list. The astronaut is stopped, but its reference is
	 * kept.
	 */
	public void killBubbles() {
	
		if(allBubbles!=null && allBubbles.size()>0) {
			for(int i=0; i<allBubbles.size(); i++) {
				SodaView bubble = allBubbles.get(i);
				bubble.killBubble();
			}
			allBubbles.clear();
		}
		if(astronaut!=null) {
			astronaut.killAstronaut();
		}
		
	}
	
	/**
	 * Stops any existing bubbles before the list is replaced. Then 30 bubbles are scheduled, or 8
	 * on small screens, each after 0..100 ms, and the astronaut after 1500 ms.
	 */
	public void initializeBubbles() {
		
		killBubbles();
 
		allBubbles = new ArrayList<SodaView>();
	
	    int anzahl = 30;
	    if(smallscreen==true) {
	    	anzahl = 8;
	    }
	    
	    for(int i=0; i<anzahl; i++) {
		
		 handler.postDelayed(new Runnable() {
			  @Override
			  public void run() {
				  makeBubble();
			  }
			}, getRandomNumber(0,100));
	    }
	    
	    handler.postDelayed(new Runnable() {
			  @Override
			  public void run() {
				  makeAstronaut();
			  }
			}, 1500);	    
	    
	}

	public void makeAstronaut() {
	
		astronaut = new AstronautView(this, this);
		astronaut.start();
	}
	
	/**
	 * allBubbles must already exist, which initializeBubbles ensures. The bubble is added before
	 * it starts, so killBubbles can reach it.
	 */
	public void makeBubble() {
	
		SodaView bubble = new SodaView(this, this);
		allBubbles.add(bubble);
		
		bubble.startBubble();
 
	}
	
	public void showLongPressToast() {

		Toast t = Toast.makeText(this, R.string.Toast_LongPressToMove, Toast.LENGTH_SHORT);
		t.setGravity(Gravity.CENTER, 0, 0);
		t.show();		
	}
	
	/**
	 * Opens the fare calculator only when the store, the user data, the user id and the password
	 * are all present. Otherwise it shows the Register_First toast.
	 */
	public void actionOpenCalculator() {
		
		TaxiApplication myapp = TaxiApplication.getInstance(this);
		Store store = myapp.getStore();
		if(store!=null && store.userData!=null) {
				String username = myapp.getStore().userData.userId;
				String password = myapp.getStore().userData.password;
	
				if (username!=null && password!=null) {
					
					hidePointer();
					
					closeCompleteMenu(false);
		fahrpreisRechnerAn=true;
		rechnerGeradeGeoeffnet =true;
		hideDot();
		hideInfoButton();
		hideClock();
		hideLocButton();
		mapadapter.hideRoute();
		backButtonSchliesstFahrpreisrechner();

		RelativeLayout layout = (RelativeLayout) findViewById(R.id.relScreen);

		EditText etStart = (EditText) findViewById(R.id.txtStart);
		EditText etZiel = (EditText) findViewById(R.id.txtZiel);
		etStart.setText("");
		etZiel.setText("");
		
		RelativeLayout rlFahrpreis = (RelativeLayout) findViewById(R.id.Fahrpreisrechner);  
		RelativeLayout.LayoutParams l=(RelativeLayout.LayoutParams) rlFahrpreis.getLayoutParams();
		l.addRule(RelativeLayout.BELOW, -1);
		rlFahrpreis.setLayoutParams(l);
		rlFahrpreis.setVisibility(View.VISIBLE);
		
		// Bring it to the front
		RelativeLayout rl1= (RelativeLayout)findViewById(R.id.relScreen);
		rl1.bringChildToFront(rlFahrpreis);

		// make clickable txtstart and txtziel
		etStart.setEnabled(true);
		etZiel.setEnabled(true);
		etStart.setClickable(true);
		etZiel.setClickable(true);

		// Zoom is applied first. The start and destination symbols follow after 1000 ms, and the
		// long-press hint after 1500 ms.
		mapadapter.setZoom(CALC_ZOOM);

		// show start and destination symbols
		handler.postDelayed(new Runnable() {
			  @Override
			  public void run() {
				  changeToCalcZoom1();
				  
			  }
			}, 1000);	    

		handler.postDelayed(new Runnable() {
			  @Override
			  public void run() {
				  
					runOnUiThread(new Runnable() {
						 
						public void run() {
							showLongPressToast();
						}
				});
			
			  }
			}, 1500);	    

				} else {
					
					Toast.makeText(this, getString(R.string.Register_First), Toast.LENGTH_SHORT).show();
				}
		} else {
			Toast.makeText(this, getString(R.string.Register_First), Toast.LENGTH_SHORT).show();			
			
		}

	}

	public void changeToCalcZoom1() {

		runOnUiThread(new Runnable() {
			 
			public void run() {

				mapadapter.showStartAndDestinationSymbol();
				
			}
			
			});
		
	}	
	
	/**
	 * Undoes actionOpenCalculator: clears the flag, hides the panel and route, disables the start
	 * and destination fields, then geocodes and recenters on the current location.
	 */
	public void closeCalculator() {
		
		fahrpreisRechnerAn = false;
		
		hideTitleBar();
		showDot();
		
		mapadapter.hidePriceCallOut();
		mapadapter.hideRoute();
		mapadapter.invalidate();
		
		RelativeLayout rlFahrpreis = (RelativeLayout) findViewById(R.id.Fahrpreisrechner);  
		rlFahrpreis.setVisibility(View.INVISIBLE); 
		
		showClock();
		showInfoButton();
		showLocButton();
		
		
		mapadapter.hideStartAndDestinationSymbol();
		
		
		EditText etStart = (EditText) findViewById(R.id.txtStart);
		EditText etZiel = (EditText) findViewById(R.id.txtZiel);	
		etStart.setEnabled(false);
		etZiel.setEnabled(false);
		
		etStart.setClickable(false);
		etZiel.setClickable(false);
		// Note the argument order: getAddressFromLocation takes longitude first, while moveMapTo
		// below takes latitude first. Both need currentLocation to be non-null.
		getAddressFromLocation(TaxiApplication.currentLocation.longitude, TaxiApplication.currentLocation.latitude, this.getApplicationContext(),
				new GeocoderHandler());
	
		mapadapter.moveMapTo(TaxiApplication.currentLocation.latitude,
				TaxiApplication.currentLocation.longitude, true);

		showPointer();
		
	}
	
	/**
	 * Does nothing on small screens, whereas hidePointer always hides the bar.
	 */
	public void showPointer() {
		
		if(smallscreen==false) {
			ImageView balken = (ImageView) findViewById(R.id.Balken);
			TextView text = (TextView) findViewById(R.id.textAdressBalken);
			ImageView btnhome = (ImageView) findViewById(R.id.btnHome);
	
			balken.setVisibility(View.VISIBLE);
			text.setVisibility(View.VISIBLE);
			btnhome.setVisibility(View.VISIBLE);
			redrawBalken();
		}
		
	}

	public void hidePointer() {
		// The bar is scaled down before its views are hidden.
		scaleBalkenDown();
		ImageView balken = (ImageView) findViewById(R.id.Balken);
		TextView text = (TextView) findViewById(R.id.textAdressBalken);
		ImageView btnhome = (ImageView) findViewById(R.id.btnHome);

		balken.setVisibility(View.GONE);
		text.setVisibility(View.GONE);
		btnhome.setVisibility(View.GONE);
		
	}	
	
	public void createListenerForCalculatorTextfields() {

					final EditText etStart = (EditText) findViewById(R.id.txtStart);
					etStart.setOnEditorActionListener(new TextView.OnEditorActionListener() {  
					        @Override  
					        public boolean onEditorAction(TextView v, int actionId,  
					                KeyEvent event) {  
					            if (actionId == EditorInfo.IME_ACTION_DONE) {  
					            	// Must be set before doRequestGeocoding, so whoever handles
					            	// the result knows which field asked.
					            	lastGeocodingRequester = 1;

					            	String text = etStart.getText().toString();
					            	doRequestGeocoding(text);							
					               }  
					            // Returning false leaves the action unconsumed, so the keyboard's
					            // default handling still runs.
					            return false;  
					           }  

					    });  
					
					final EditText etZiel = (EditText) findViewById(R.id.txtZiel);
					etZiel.setOnEditorActionListener(new TextView.OnEditorActionListener() {  
				        @Override  
				        public boolean onEditorAction(TextView v, int actionId,  
				                KeyEvent event) {  
				            if (actionId == EditorInfo.IME_ACTION_DONE) {
				            	lastGeocodingRequester = 2;
				            	String text = etZiel.getText().toString();
				            	doRequestGeocoding(text);						
				               }  
				            return false;  
				           }  

				    });  
		}
	
	/**
	 * Returns null for a null key or object, and also when getString throws, for example when the
	 * key is absent.
	 */
	public String getJSONString(JSONObject job, String key)
	{
		String returnvalue;
		if(key==null || job==null)
			return null;
		
		returnvalue = null;
		try {
			returnvalue = job.getString(key);
		} catch (JSONException e) {
			returnvalue = null;
		}		
		
		return returnvalue;
	}

    /**
     * Reads the first resource of the first resource set of a Bing Locations reply. It stores the
     * result as TaxiApplication.currentLocation and writes the formatted address into the start
     * field. Every exception is swallowed.
     */
    public void parseStartBingResponse(String response) {
        try {
            JSONObject jobb = new JSONObject(response);
            JSONArray results = jobb.getJSONArray("resourceSets");
            if ((results != null) && (results.length() > 0)) {
                JSONObject result = results.getJSONObject(0);
                JSONArray resources = result.getJSONArray("resources");
                if ((resources != null) && (resources.length() > 0)) {
                    JSONObject singleresource = resources.getJSONObject(0);
                    JSONObject point = singleresource.getJSONObject("point");
                    JSONArray coordinates = point.getJSONArray("coordinates");
                    String latitude = "";
                    String longitude = "";
                    // Latitude comes first in the coordinates array. With fewer than two entries,
                    // both stay empty strings when passed to convertStringToDouble.
                    if (coordinates.length() > 1) {
                        latitude = "" + coordinates.getDouble(0);
                        longitude = "" + coordinates.getDouble(1);
                    }

                    // getJSONObject and getJSONArray throw instead of returning null, so a missing
                    // key ends in the silent catch below. In that case neither currentLocation nor
                    // the start field changes.
                    JSONObject address = singleresource.getJSONObject("address");
                    if (address != null) {
                        String zip = getJSONString(address, "postalCode");
                        String city = getJSONString(address, "locality");
                        String adresse = getJSONString(address, "addressLine");
                        if (adresse == null) {
                            adresse = "";
                        }
                        String streetnumber = "";
                        // An addressLine of just "&" splits into an empty array, so the length
                        // check leaves adresse unchanged. For anything else only the part before
                        // the first "&" is kept.
                        String[] array = adresse.split("&");
                        if ((array != null) && (array.length > 0)) {
                            adresse = array[0];
                        }
                        String street = adresse;
                        // Only when the first word passes stringEnthaeltNummern is it taken as the
                        // number and the rest rejoined as the street. For example, "12 Main St"
                        // gives number "12" and street "Main St". A single word, or a first word
                        // that fails the check, stays whole as the street.
                        String[] addressArray = adresse.split(" ");
                        if ((addressArray != null) && (addressArray.length > 1)) {
                            if (stringEnthaeltNummern(addressArray[0])) {
                                streetnumber = addressArray[0];
                                street = addressArray[1];
                                for (int i = 2; i < addressArray.length; i++) {
                                    street = street + " " + addressArray[i];
                                }
                            }
                        }
                        Store.FavouriteLocation newLocation = new Store.FavouriteLocation();
                        newLocation.latitude = convertStringToDouble(latitude);
                        newLocation.longitude = convertStringToDouble(longitude);
                        newLocation.street = street;
                        newLocation.streetNumber = streetnumber;
                        newLocation.city = city;
                        newLocation.name = zip;
                        TaxiApplication.currentLocation = newLocation;

                        // The street line is shown only when it is non-empty and is not the
                        // literal "null" or one of the placeholder words "Street", "street" or
                        // "highway".
                        if ((street != null) && (street.equals("") == false) && (street.equals("null") == false) && (street
                                .equals("Street") == false) && (street.equals("street") == false) && (street
                                .equals("highway") == false)) {
                            locInfo = newLocation.street + " " + newLocation.streetNumber;
                            locInfo += "\n";
                        }

                        // The zip is appended only when a city is also present.
                        if ((zip != null) && (zip.equals("null") == false) && (city != null) && (city.equals("null") ==
                                false)) {
                            locInfo += zip;
                        }

                        if ((city != null) && (city.equals("null") == false)) {
                            locInfo += " " + city;
                        }

                        final String resultstring = locInfo;
                        final EditText et = (EditText) findViewById(R.id.txtStart);
                        et.setText(resultstring);

                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Same parsing as the start variant, but the text goes to the target field. It also replaces
     * TaxiApplication.currentLocation.
     */
    public void parseTargetBingResponse(String response) {
        try {
            JSONObject jobb = new JSONObject(response);
            JSONArray results = jobb.getJSONArray("resourceSets");
            if ((results != null) && (results.length() > 0)) {
                JSONObject result = results.getJSONObject(0);
                JSONArray resources = result.getJSONArray("resources");
                if ((resources != null) && (resources.length() > 0)) {
                    JSONObject singleresource = resources.getJSONObject(0);
                    JSONObject point = singleresource.getJSONObject("point");
                    JSONArray coordinates = point.getJSONArray("coordinates");
                    String latitude = "";
                    String longitude = "";
                    if (coordinates.length() > 1) {
                        latitude = "" + coordinates.getDouble(0);
                        longitude = "" + coordinates.getDouble(1);
                    }

                    JSONObject address = singleresource.getJSONObject("address");
                    if (address != null) {
                        String zip = getJSONString(address, "postalCode");
                        String city = getJSONString(address, "locality");
                        String adresse = getJSONString(address, "addressLine");
                        if (adresse == null) {
                            adresse = "";
                        }
                        String streetnumber = "";
                        String[] array = adresse.split("&");
                        if ((array != null) && (array.length > 0)) {
                            adresse = array[0];
                        }
                        String street = adresse;
                        String[] addressArray = adresse.split(" ");
                        if ((addressArray != null) && (addressArray.length > 1)) {
                            if (stringEnthaeltNummern(addressArray[0])) {
                                streetnumber = addressArray[0];
                                street = addressArray[1];
                                for (int i = 2; i < addressArray.length; i++) {
                                    street = street + " " + addressArray[i];
                                }
                            }
                        }
                        Store.FavouriteLocation newLocation = new Store.FavouriteLocation();
                        newLocation.latitude = convertStringToDouble(latitude);
                        newLocation.longitude = convertStringToDouble(longitude);
                        newLocation.street = street;
                        newLocation.streetNumber = streetnumber;
                        newLocation.city = city;
                        newLocation.name = zip;
                        TaxiApplication.currentLocation = newLocation;

                        if ((street != null) && (street.equals("") == false) && (street.equals("null") == false) && (street
                                .equals("Street") == false) && (street.equals("street") == false) && (street
                                .equals("highway") == false)) {
                            locInfo = newLocation.street + " " + newLocation.streetNumber;
                            locInfo += "\n";
                        }
                        if ((zip != null) && (zip.equals("null") == false) && (city != null) && (city.equals("null") ==
                                false)) {
                            locInfo += zip;
                        }

                        if ((city != null) && (city.equals("null") == false)) {
                            locInfo += " " + city;
                        }
                        final String resultstring = locInfo;
                        final EditText et = (EditText) findViewById(R.id.txtZiel);
                        et.setText(resultstring);

                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reads a Nominatim reverse reply: address parts sit under "address", while lat and lon sit at
     * the top level. No value is filtered before display.
     */
    public void parseStartOSMResponse(String response) {
        try {
            JSONObject jobb = new JSONObject(response);
            JSONObject address = jobb.getJSONObject("address");
            String street = getJSONString(address, "road");
            String housenumber = getJSONString(address, "house_number");
            String city = getJSONString(address, "city");
            String zip = getJSONString(address, "postcode");

            String latitude = getJSONString(jobb, "lat");
            String longitude = getJSONString(jobb, "lon");
            Store.FavouriteLocation newLocation = new Store.FavouriteLocation();
            newLocation.latitude = convertStringToDouble(latitude);
            newLocation.longitude = convertStringToDouble(longitude);
            newLocation.street = street;
            newLocation.streetNumber = housenumber;
            newLocation.city = city;
            newLocation.name = zip;
            TaxiApplication.currentLocation = newLocation;

            locInfo = newLocation.street + " " + newLocation.streetNumber;
            locInfo += "\n" + zip + " " + city;

            final String resultstring = locInfo;
            final EditText et = (EditText) findViewById(R.id.txtStart);
            et.setText(resultstring);

        } catch (JSONException e) {
        }
    }

    /**
     * Uses only the first entry of ResultSet.Results. An empty array throws and ends in the catch
     * without changing anything.
     */
    public void parseStartYahooResponse(String response) {
        try {

            JSONObject job = new JSONObject(response);
            JSONObject resultset = job.getJSONObject("ResultSet");
            JSONArray results = resultset.getJSONArray("Results");
            JSONObject result = results.getJSONObject(0);
            String street = getJSONString(result, "street");
            String housenumber = getJSONString(result, "house");
            String city = getJSONString(result, "city");
            String zip = getJSONString(result, "postal");
            String latitude = getJSONString(result, "latitude");
            String longitude = getJSONString(result, "longitude");

            Store.FavouriteLocation newLocation = new Store.FavouriteLocation();
            newLocation.latitude = convertStringToDouble(latitude);
            newLocation.longitude = convertStringToDouble(longitude);
            newLocation.street = street;
            newLocation.streetNumber = housenumber;
            newLocation.city = city;
            newLocation.name = zip;
            TaxiApplication.currentLocation = newLocation;

            locInfo = newLocation.street + " " + newLocation.streetNumber;
            locInfo += "\n" + zip + " " + city;

            final String resultstring = locInfo;
            final EditText et = (EditText) findViewById(R.id.txtStart);
            et.setText(resultstring);

        } catch (JSONException e) {

        }
    }

    /**
     * Fills only the target field; TaxiApplication.currentLocation is left as it was.
     */
    public void parseTargetOSMResponse(String response) {
        try {
            JSONObject jobb = new JSONObject(response);
            JSONObject address = jobb.getJSONObject("address");
            String street = getJSONString(address, "road");
            String housenumber = getJSONString(address, "house_number");
            String city = getJSONString(address, "city");
            String zip = getJSONString(address, "postcode");

            String latitude = getJSONString(jobb, "lat");
            String longitude = getJSONString(jobb, "lon");
            Store.FavouriteLocation newLocation = new Store.FavouriteLocation();
            newLocation.latitude = convertStringToDouble(latitude);
            newLocation.longitude = convertStringToDouble(longitude);
            newLocation.street = street;
            newLocation.streetNumber = housenumber;
            newLocation.city = city;
            newLocation.name = zip;

            locInfo = newLocation.street + " " + newLocation.streetNumber;
            locInfo += "\n" + zip + " " + city;

            final String resultstring = locInfo;
            final EditText et = (EditText) findViewById(R.id.txtZiel);
            et.setText(resultstring);

        } catch (JSONException e) {
        }
    }

    /**
     * Fills only the target field; TaxiApplication.currentLocation is left as it was. An empty
     * Results array throws at index 0 and ends in the catch.
     */
    public void parseTargetYahooResponse(String response) {
        try {
            JSONObject job = new JSONObject(response);
            JSONObject resultset = job.getJSONObject("ResultSet");
            JSONArray results = resultset.getJSONArray("Results");
            JSONObject result = results.getJSONObject(0);
            String street = getJSONString(result, "street");
            String housenumber = getJSONString(result, "house");
            String city = getJSONString(result, "city");
            String zip = getJSONString(result, "postal");
            String latitude = getJSONString(result, "latitude");
            String longitude = getJSONString(result, "longitude");

            Store.FavouriteLocation newLocation = new Store.FavouriteLocation();
            newLocation.latitude = convertStringToDouble(latitude);
            newLocation.longitude = convertStringToDouble(longitude);
            newLocation.street = street;
            newLocation.streetNumber = housenumber;
            newLocation.city = city;
            newLocation.name = zip;

            locInfo = newLocation.street + " " + newLocation.streetNumber;
            locInfo += "\n" + zip + " " + city;

            final String resultstring = locInfo;
            final EditText et = (EditText) findViewById(R.id.txtZiel);
            et.setText(resultstring);

        } catch (JSONException e) {

        }
    }

    public void doRequestGeocoding(final String text) {
        TaxiApplication myApplication = TaxiApplication.getInstance(this);
        // Newlines are dropped and the rest is URL-encoded. For example, "Main St 5\n" becomes
        // "Main+St+5".
        String s = TaxiApplication.encode(text.replace("\n", ""));

        if (DataManager.strGeoservice.equals("bing")) {
            // TaxiApplication.currentLocation must be non-null here, because its coordinates go
            // into the request as the user location.
            String bingrequest = "http://dev.virtualearth.net/REST/v1/Locations?culture=" + getResources().getString(R.string.BINGCULTURE_CODE)
                    + "&addressLine=" + s + "&o=json&userLocation="
                    + TaxiApplication.currentLocation.latitude + "," + TaxiApplication.currentLocation.longitude + "&key=" + TaxiApplication.BINGMAPSKEY;
            // Request id 11 marks the Bing lookup, and id 3 below marks the Nominatim one.
            myApplication.doHttpRequest(bingrequest, 11);
        } else {
            // The Nominatim language is fixed to "de", while the Bing culture comes from
            // resources.
            String request = "http://nominatim.openstreetmap.org/search?q=" + s + "&format=json&accept-language" +
                    "=de";
            myApplication.doHttpRequest(request, 3);
        }
    }

    public void startRouteRequest() {
        TaxiApplication myApplication = getTaxiApplicationInstance();
        myApplication.doIssueRouteRequest(this);

    }

    /**
     * Not cancelable, so only the OK button closes it.
     */
    public void showDialogRegistrationSuccess() {
        ContextThemeWrapper ctw = new ContextThemeWrapper(this, R.style.ohneHeader);

        AlertDialog.Builder builder = new AlertDialog.Builder(ctw);

        builder.setCancelable(false);
        builder.setPositiveButton(getResources().getString(R.string.STR_BUTTON_OK), new
                DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        final TextView myMsg = new TextView(this);
        myMsg.setText(getResources().getString(R.string.MESSAGE_REGSUCCESS));
        myMsg.setTextSize(18);
        myMsg.setGravity(Gravity.CENTER_HORIZONTAL);
        builder.setView(myMsg);
        builder.show();

    }

    /**
     * Must run after the layout is set, because setupList looks up views. The adapter has to exist
     * before setupList attaches it.
     */
    public void prepareRatingView() {
        controlmap = new HashMap<Button, ImageView>();


        // Parses "lastTour" values with a numeric zone offset such as +0100 after the seconds.
        dateformat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        // Renders time first, then a comma and the day.month.year.
        humanformat = new SimpleDateFormat("HH:mm', 'dd.MM.yyyy");

        mRatingListAdapter = new RatingListAdapter();
        setupList();
    }

    /**
     * Returns null when the map or its "lastTour" entry is missing, or when parsing fails.
     * Requires prepareRatingView to have set dateformat.
     */
    public Date getDateFromHashMap(HashMap<String, String> hashmap) {
        if (hashmap != null) {
            String item = hashmap.get("lastTour");
            if (item != null) {
                try {
                    return dateformat.parse(item);
                } catch (Exception e) {
                }
            }
        }
        return null;
    }


    /**
     * Reloads the saved taxis, checks their done flags after 1 second, then every 10 seconds for
     * as long as ratingdown stays true.
     */
    public void reloadFahrtenList() {
        Log.d(TAG, "RELOADFAHRTENLIST");
        TaxiApplication myApplication = TaxiApplication.getInstance(this);
        myApplication.loadSavedTaxis();
        handler.postDelayed(new Runnable() {
            public void run() {
                recheckList1();
            }
        }, 1000);
    }

    public void recheckList1() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                recheckList2();
            }
        });
    }

    public void recheckList2() {
        TaxiApplication myApplication = TaxiApplication.getInstance(this);
        myApplication.checkDoneFlagOfStoredTaxis(this);
        handler.postDelayed(new Runnable() {
            public void run() {
                recheckList3();
            }
        }, 10000);
    }

    /**
     * The poll only continues while ratingdown is true. Once it is false the chain ends, and
     * setting it true later does not restart it; only reloadFahrtenList does.
     */
    public void recheckList3() {
        if (ratingdown) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    recheckList2();
                }
            });
        }
    }


    private void setupList() {
        fahrtenLV = (ListView) findViewById(R.id.rating_list);
        // A non-empty list is the application's own ratedTaxis object, so changes to it show in
        // this list. When it is null or empty, a fresh list takes its place that is no longer tied
        // to ratedTaxis, and later additions stay hidden until setupList runs again.
        fahrten = ((TaxiApplication) getApplication()).ratedTaxis; // Hole Fahrtliste

        if ((fahrten == null) || (fahrten.size() == 0))
            fahrten = new ArrayList<HashMap<String, String>>();

        fahrtenLV.setAdapter(mRatingListAdapter);
        // The adapter shares this list object instead of copying it.
        mRatingListAdapter.lastResult = fahrten; // Vorhandene Datenliste
        mRatingListAdapter.notifyDataSetChanged(); // Datenliste aktualisieren
        fahrtenLV.setOnItemClickListener(this);
        TextView tv = (TextView) findViewById(R.id.txtNoRatings);
        // The "no ratings" text is shown only while the list is empty.
        if (fahrten.size() == 0) {
            tv.setVisibility(View.VISIBLE);
        } else {
            tv.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Both rating entry points use request code 105. They differ only in the extra they pass:
     * "position" or "token".
     */
    public void openRatingDialog(int position) {
        Intent i = new Intent(this, RatingDialogActivity.class);
        i.putExtra("position", position);
        startActivityForResult(i, 105);
    }

    public void openRatingDialogPush(String pushtoken) {
        Intent i = new Intent(this, RatingDialogActivity.class);
        i.putExtra("token", pushtoken);
        startActivityForResult(i, 105);

    }


    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        tryCallDriver(position);
    }

    /**
     * Same dialog as tryCallDriver, but with the driver and phone passed in directly.
     */
    public void showCallDriverDialog(String driver, final String phone) {
        ContextThemeWrapper ctw = new ContextThemeWrapper(this, R.style.MyTheme);
        String message;
        AlertDialog.Builder builder = new AlertDialog.Builder(ctw).setTitle(R.string.BUTTON_CALL);
        message = getResources().getString(R.string.STR_MESSAGE_CALLTAXICONTROL);
        if (driver != null) {
            message = message.replace("%s", driver);
        } else {
            message = message.replace("%s", "");
        }
        message += " " + phone;

        builder.setMessage(message);
        DialogInterface.OnClickListener callDriverListener = new DialogInterface
                .OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                OverviewActivity.this.checkAllNecessaryPermissions(phone);
            }
        };

        DialogInterface.OnClickListener cancelButtonListener = new DialogInterface
                .OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
            }
        };
        builder.setPositiveButton(R.string.STR_BUTTON_ABORT, cancelButtonListener)
                .setNegativeButton(R.string.STR_BUTTON_CALL, callDriverListener).show();


    }


    /**
     * Does nothing unless getVorgang() returns an object with a phone.
     */
    public void actionAnrufen() {
        if ((getVorgang() != null) && (getVorgang().phone != null)) {
            final String phone = getVorgang().phone;
            ContextThemeWrapper ctw = new ContextThemeWrapper(this, R.style.MyTheme);
            String message;
            AlertDialog.Builder builder = new AlertDialog.Builder(ctw).setTitle(R.string.BUTTON_CALL);
            message = getResources().getString(R.string.STR_MESSAGE_CALLTAXICONTROL);
            String driver = getVorgang().nickName;

            if (driver != null) {
                message = message.replace("%s", driver);
            } else {
                message = message.replace("%s", "");
            }
            message += " " + phone;

            builder.setMessage(message);
            DialogInterface.OnClickListener callDriverListener = new DialogInterface
                    .OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    OverviewActivity.this.checkAllNecessaryPermissions(phone);
                }
            };

            DialogInterface.OnClickListener cancelButtonListener = new DialogInterface
                    .OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    dialog.dismiss();
                }
            };
            builder.setPositiveButton(R.string.STR_BUTTON_ABORT, cancelButtonListener)
                    .setNegativeButton(R.string.STR_BUTTON_CALL, callDriverListener).show();
        }
    }


    public void tryCallDriver(int position) {
        String message;
        // The position must index into fahrten; an out-of-range value throws here.
        HashMap<String, String> fahrt = fahrten.get(position);
        final String phone = fahrt.get("phone");
        ContextThemeWrapper ctw = new ContextThemeWrapper(this, R.style.MyTheme);
        AlertDialog.Builder builder = new AlertDialog.Builder(ctw).setTitle(R.string.BUTTON_CALL);
        message = getResources().getString(R.string.STR_MESSAGE_CALLTAXICONTROL);
        String driver = fahrt.get("nickName");

        // The first "%s" in the text is filled with the driver's nickName, or removed when there
        // is none. The phone number is appended after a space.
        if (driver != null) {
            message = message.replace("%s", driver);
        } else {
            message = message.replace("%s", "");
        }
        message += " " + phone;

        builder.setMessage(message);
        DialogInterface.OnClickListener callDriverListener = new DialogInterface
                .OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                OverviewActivity.this.checkAllNecessaryPermissions(phone);
            }
        };

        DialogInterface.OnClickListener cancelButtonListener = new DialogInterface
                .OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
            }
        };
        // The positive slot carries abort and the negative slot carries call, so the listeners are
        // wired to match.
        builder.setPositiveButton(R.string.STR_BUTTON_ABORT, cancelButtonListener)
                .setNegativeButton(R.string.STR_BUTTON_CALL, callDriverListener).show();
    }

    /**
     * True only when both READ_PHONE_STATE and CALL_PHONE are granted.
     */
    public boolean allPermissionsGranted() {
        return (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE) == PackageManager
                .PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(this, android.Manifest.permission
                .CALL_PHONE) == PackageManager.PERMISSION_GRANTED);
    }

    private String phoneToCall = null;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            // permission was granted, continue with the next missing permission
            checkAllNecessaryPermissions(phoneToCall);

        }
    }


    /**
     * Asks for one permission per call, CALL_PHONE first (REQUEST_CALLPHONE), then
     * READ_PHONE_STATE (REQUEST_READPHONESTATE). The call is placed only when both are held and
     * a number was given.
     */
    public void checkAllNecessaryPermissions(String phonenumber) {
        phoneToCall = phonenumber;
        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.CALL_PHONE},
                    REQUEST_CALLPHONE);
        } else if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.READ_PHONE_STATE},
                    REQUEST_READPHONESTATE);
        } else if (allPermissionsGranted() && (phonenumber != null)) {
            // we already have all permissions
            callDriver(phonenumber);
        }
    }


    /**
     * ACTION_CALL needs CALL_PHONE. Failures from starting the call, such as no handler, are
     * swallowed.
     */
    public void callDriver(String phone) {
        TaxiApplication myApp = TaxiApplication.getInstance(this);
        if (phone != null) {
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            try {
                callIntent.setData(Uri.parse("tel:" + phone));
                // The exit flag is cleared before the dialer takes over the screen.
                myApp.setExitBecauseHomeWasPressedFlag(false, "call driver after cancellation");
                startActivity(callIntent);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Yes deletes the entry at the given position, and No only closes the dialog.
     */
    public void showDeleteDialog(final int position) {
        ContextThemeWrapper ctw = new ContextThemeWrapper(this, R.style.MyTheme);
        AlertDialog.Builder alert = new AlertDialog.Builder(ctw);
        final EditText input = new EditText(this);
        input.setSingleLine();
        alert.setTitle(R.string.STR_ORDER_DELETEADDRESS);

        alert.setPositiveButton(R.string.STR_BUTTON_YES, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                deleteEntry(position);
            }
        });

        alert.setNegativeButton(R.string.STR_BUTTON_NO, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });
        alert.show();
    }
	

	public void deleteEntry(int position) {
		TaxiApplication app = TaxiApplication.getInstance(this);
		// Only positions inside favs are removed, yet the data is stored and the list rebuilt
		// either way.
		if(favs.size() > position) {
			app.deleteIdentifierForPosition(position);
			favs.remove(position);
		}
		
		((TaxiApplication) getApplication()).storeAppData();
		
		// The list is rebuilt from the application's data, replacing favs with its current state.
		setupFavList();
		favoritenLV.invalidate();
}

	

	// wird aufgerufen in prepareFavoriteView

	private void setupFavList() {
		favoritenLV = (ListView) findViewById(R.id.favoriten_list);
		favs = ((TaxiApplication) getApplication()).getFavouriteLocations();
		// A null or empty list is replaced by an empty one so the code below never meets null.
		if(favs==null || favs.size()==0) {
			favs = new ArrayList<Store.FavouriteLocation>(); // list is empty
		}
		String[] favArray = new String[favs.size()];
		
		int i = 0;
		for(Store.FavouriteLocation fav : favs) {
			favArray[i]= makeEntry(fav);
			i++;
		}
			
		favoritenLV.setAdapter(mFavListAdapter);	
		// The adapter reads the store's lists, not favs, so the rows follow whatever the store
		// holds at this point.
		mFavListAdapter.lastResult = TaxiApplication.getInstance(OverviewActivity.this).getStore().favorits;
		mFavListAdapter.counterList = TaxiApplication.getInstance(OverviewActivity.this).getStore().favcounters;
		mFavListAdapter.notifyDataSetChanged();
			
		
		favoritenLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent,
					final View view, final int position, final long id) {
				
				// The row position indexes favs, so favs must hold the same entries in the same
				// order as the adapter's rows.
				final Store.FavouriteLocation loc= favs.get(position);
				if(isDriver(loc.name))
					showCallDriverDialog(loc.street, loc.streetNumber);
				else {
					TaxiApplication.currentLocation = loc;
					actionBestellenAusFavoriten();
				}
			}
		});
			
		final TextView tv = (TextView) findViewById(R.id.favoriten_noFavs);
		if(favs.size() == 0) {
			tv.setVisibility(View.VISIBLE);
		}
		else {
			tv.setVisibility(View.INVISIBLE);
		}
	}


	/**
	 * True only for a name that parses as a non-zero int. Null, non-numeric, "0" or "00" give
	 * false; "42" and "-5" give true.
	 */
	public boolean isDriver(String name) {
		int drivernumber = 0;
		try { 
			drivernumber = Integer.parseInt(name);
		}
		catch(Exception ev) {
			
		}
		
		return (drivernumber != 0);
	}

	private String makeEntry(Store.FavouriteLocation fav) {
		String entry = "";
		if(fav.name != null && fav.name.length() > 0) {
			entry = fav.name+"\n";
		}
		if(fav.city != null && fav.city.length() > 0) 
			entry += fav.city;
		if(fav.street != null && fav.street.length() >0) {
			entry = entry +", "+fav.street;
		}
		if(fav.streetNumber != null && fav.streetNumber.length() > 0)
			entry+= " "+fav.streetNumber;
		
		final Store myStore = TaxiApplication.getInstance(this).getStore();
		// Call counts are added only when both store lists exist.
		if(myStore.favorits!=null && myStore.favcounters!= null) {
			// Counters match on street, number and city joined without separators, e.g.
			// "Main"+"5"+"Town" gives "Main5Town"; a null field joins in as "null".
			final String identifier = fav.street+fav.streetNumber+fav.city; 
			final List<Store.Haeufigkeit> fcts = myStore.favcounters;
			int anzahlcounter = fcts.size();
			for(int j=0; j<anzahlcounter; j++) {
				final Store.Haeufigkeit fct = fcts.get(j);
				if(fct!=null) {
					if(fct.identifier.equals(identifier)) {
						// Every matching counter adds its own line, e.g. "(3" + timescalled + ")".
						entry += "\n("+fct.counter+timescalled+")";
					}
				}
			}
		}
		return entry;
	}


	public void prepareFavoriteView() {
		
		// The adapter is created first because setupFavList hands it to the list view and writes
		// its fields.
		mFavListAdapter = new MyFavListAdapter();
		setupFavList();
	    final IntentFilter newfav_Filter = new IntentFilter(ACTION_NEWFAVORITE);
		// Registered on the application context, so the receivers stay registered until
		// unregistered on that same context; calling this again registers them again.
		getApplicationContext().registerReceiver(mNewfavReceiver, newfav_Filter);

	    final IntentFilter notfound_Filter = new IntentFilter(ACTION_NEWFAVORITE_NOTFOUND);
		getApplicationContext().registerReceiver(notfoundReceiver, notfound_Filter);
		
	    final IntentFilter error_Filter = new IntentFilter(ACTION_NEWFAVORITE_ERROR);
		getApplicationContext().registerReceiver(errorReceiver, error_Filter);

	
			
	}

	public void showStreetWarning() {
		Toast.makeText(this, R.string.STR_MESSAGE_INVALID_INPUT_STREET, Toast.LENGTH_SHORT).show();
	}
	
	public void showHouseWarning() {
		Toast.makeText(this, R.string.STR_MESSAGE_INVALID_INPUT_NUMBER, Toast.LENGTH_SHORT).show();
	}
	public void showCityWarning() {
		Toast.makeText(this, R.string.STR_MESSAGE_INVALID_INPUT_CITY, Toast.LENGTH_SHORT).show();
	}

	public void showNotfoundWarning() {
		Toast.makeText(this, R.string.MESSAGE_DRIVERNOTFOUND, Toast.LENGTH_SHORT).show();
	}

	public void versteckeKeineFavsAnzeige() {
		final TextView tv = (TextView) findViewById(R.id.favoriten_noFavs);
		tv.setVisibility(View.INVISIBLE);
	}	

	public void showDialog() {
		final Dialog dialog = new Dialog(OverviewActivity.this);

			dialog.setContentView(R.layout.wfavdialog);
			dialog.setTitle(getResources().getString(R.string.STR_TITLE_OPTIONS));
			dialog.setCancelable(true);

			final View.OnClickListener placelistener =new View.OnClickListener() {
				 @Override
				 public void onClick(View v) {
					 	openNewAddressDialogue();
						dialog.dismiss();
				 	}
				};	
				final View.OnClickListener driverlistener =new View.OnClickListener() {
				 @Override
				 public void onClick(View v) {
					 	openNewDriverDialogue();
						dialog.dismiss();
				 	}
				};	
				final Button btnPlace = (Button) dialog.findViewById(R.id.btnNewFavLocation);
				btnPlace.setOnClickListener(placelistener);
				
				final Button btndriver = (Button) dialog.findViewById(R.id.btnNewFavDriver);
				btndriver.setOnClickListener(driverlistener);

				final View.OnClickListener cancellistener = new View.OnClickListener() {
				 @Override
				 public void onClick(View v) {
				 	dialog.dismiss();
				 	}
				};	
				final Button btnCancel = (Button) dialog.findViewById(R.id.wfavcancel);
				btnCancel.setOnClickListener(cancellistener);

				dialog.show(); 	


	}

	
	public void openNewAddressDialogue() {
		final LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		final RelativeLayout addressView = (RelativeLayout)inflater.inflate(R.layout.favoriteadresss, null);
		final EditText strasse = (EditText)addressView.findViewById(R.id.editstrasse);
		final EditText haus = (EditText)addressView.findViewById(R.id.edithouse);
		final EditText stadt = (EditText)addressView.findViewById(R.id.editstadt);
		final StringBuilder sbstrasse = new StringBuilder(100);
		final StringBuilder sbhaus = new StringBuilder(100);
		final StringBuilder sbstadt = new StringBuilder(100);

		// Each empty field takes the focus in turn, so the last call wins: an empty street beats
		// an empty number, which beats an empty city.
		if(!isEmpty(favlocation.city)){
			sbstadt.append(favlocation.city);
			stadt.setText(sbstadt);
		}
		else {
			stadt.requestFocus();
		}
		if(!isEmpty(favlocation.streetNumber)){
			sbhaus.append(favlocation.streetNumber);
			haus.setText(sbhaus);
		}
		else {	
			haus.requestFocus();
		}
		if(!isEmpty(favlocation.street)){			
			sbstrasse.append(favlocation.street);
			strasse.setText(sbstrasse);
			
		}
		else {
			// Without a street every field is cleared, even a city or number that was filled in.
			strasse.setText("");
			stadt.setText("");
			haus.setText("");
			strasse.requestFocus();
		}
		final ContextThemeWrapper ctw = new ContextThemeWrapper( this, R.style.MyTheme );
		final AlertDialog.Builder alert = new AlertDialog.Builder(ctw);
		final EditText input = new EditText(OverviewActivity.this);
		input.setSingleLine();

		alert.setTitle(R.string.ADD_PLACE);
		
		alert.setView(addressView);
		alert.setPositiveButton(R.string.ADD_PLACE, new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {      		  
			final Store.FavouriteLocation loc = new Store.FavouriteLocation();

			final String s = strasse.getText().toString();//gets text input
			final String h = haus.getText().toString();
			final String c = stadt.getText().toString();
			loc.street=s;
			loc.streetNumber=h;
			loc.city=c;

			// Fields are checked in the order street, number, city and only the first empty one is
			// reported; the place is saved only when all three are filled.
			if (isEmpty(s)) {
				showStreetWarning();
			}
			else {
				if (isEmpty(h)) {
					showHouseWarning();
				}
				else 
					if (isEmpty(c)){
						showCityWarning();
					}
					else {
			   			adresseSpeichern(loc);
		   				setupFavList();	
					}
				}
		    }
			});

		alert.setNegativeButton(R.string.STR_BUTTON_ABORT, new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int whichButton) { }
} );

		alert.show();
	}
	
	public void adresseSpeichern(Store.FavouriteLocation loc) {
		// "0" makes isDriver return false, so a tap on this entry orders a taxi instead of calling
		// a driver.
		loc.name = "0"; // ="0" means this is no driver
		final TaxiApplication myApp = TaxiApplication.getInstance(this);
		myApp.addFavoriteLocation(loc);
		
	}

	public void openNewDriverDialogue() {
        final TaxiApplication myapp = TaxiApplication.getInstance(this);
		final String username = myapp.getStore().userData.userId;
		final String password = myapp.getStore().userData.password;
		// A driver request needs both a user id and a password.
		if(username==null || password==null) {
			Toast.makeText(this, R.string.MESSAGE_REGISTERFIRST, Toast.LENGTH_SHORT).show();
		}
		else {
			
		final ContextThemeWrapper ctw = new ContextThemeWrapper( this, R.style.MyTheme );
		final AlertDialog.Builder alert = new AlertDialog.Builder(ctw);
		final EditText input = new EditText(OverviewActivity.this);
		input.setSingleLine();

		alert.setTitle(R.string.ADD_DRIVER);
		alert.setMessage(R.string.ADD_DRIVER_DESCRIPTION);
				
		alert.setView(input);
		
		alert.setPositiveButton(R.string.ADD_DRIVER, new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {      		  
			final String value = input.getText().toString().trim();
			
			int number;
			try {
				// Parsing and reformatting turns input such as "007" into "7". Non-numeric input
				// or a number beyond the int range shows the not-found warning instead of sending
				// a request.
				number = Integer.parseInt(value);
				
				final String strNum = ""+number;
				startDriverRequest(strNum);
			}
			catch(Exception e) {
				showNotfoundWarning();
			}
			final InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
		    }
			});

		alert.setNegativeButton(R.string.STR_BUTTON_ABORT, new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int whichButton) { 
				final InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
			}
} );
		final InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		// Phone input type offers a digit keypad; the keyboard is forced up before the dialog
		// shows, and both buttons hide it again.
		input.setInputType(InputType.TYPE_CLASS_PHONE);
		imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		alert.show();
	}
	}

	public void startDriverRequest(final String driverid) {
		final TaxiApplication myApp = TaxiApplication.getInstance(this);
		driverRequestDialog=null;
			myApp.doIssueDriverData(driverid);

	}

	private void handlePendingAction() {
		// The action is reset to NONE before it runs, so it runs once even if the handler sets a
		// new one. pendingAction must not be null here, or the switch throws a
		// NullPointerException.
		final PendingAction previouslyPendingAction = pendingAction;
		pendingAction = PendingAction.NONE;

		switch (previouslyPendingAction) {
			case NONE:
				break;
			case POST_PHOTO:
				break;
			case POST_STATUS_UPDATE:
				postStatusUpdate();
				break;
			case POST_STATUS_SUCCESS:
				postStatusSuccess();
				break;
		}
	}
	
	public void postStatusSuccess() {
	}
	
	private void postStatusUpdate() {
	}


	private void performPublish(final PendingAction action) {
	}

    /**
     * @return true: if the Facebook application can be found
     */
	public boolean isFacebookInstalled() {
		final TaxiApplication myApp = TaxiApplication.getInstance(this);
		// Without an application instance Facebook counts as not installed.
		if(myApp!=null) {
			return myApp.isFacebookInstalled();
		}
		return false;
			
    }
    
	public void prepareFacebook()  {
		if(!isFacebookInstalled() || !getFacebookAllowFlag()) {
		}


	}	
	public void showNoFacebookDialog() {
		
		final ContextThemeWrapper ctw = new ContextThemeWrapper( this, R.style.MyTheme );
		final AlertDialog.Builder FailedBuilder = new AlertDialog.Builder(ctw);
		FailedBuilder.setTitle(R.string.TITLE_NOFACEBOOK);
		FailedBuilder.setMessage(R.string.MESSAGE_NOFACEBOOK);			
		FailedBuilder.setPositiveButton(R.string.STR_BUTTON_OK,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				dialog.dismiss();	
			}
		});		
		FailedBuilder.show();

	}

	/**
	 * stores new flag for facebook allowance
	 */
	public void setFacebookAllowFlag(final boolean b) {
		final TaxiApplication myApp = TaxiApplication.getInstance(this);
		if(myApp!=null) {
			myApp.setFacebookAllowFlag(b);
		}
	}
	/**
	 * @return true, if user allowed to publish on facebook wall
	 */
	public boolean getFacebookAllowFlag() {
		final TaxiApplication myApp = TaxiApplication.getInstance(this);
		// Without an application instance publishing counts as not allowed.
		if(myApp!=null) {
			return myApp.getFacebookAllowFlag();
		}
		return false;
	}
    public void postNewUserTextOnFacebookWall() {
		performPublish(PendingAction.POST_STATUS_UPDATE);
    }
    

    public void postSuccessTextOnFacebookWall() {
    	performPublish(PendingAction.POST_STATUS_SUCCESS);
        
    }

	public void stopClockRotation() {
		// Setting the flag as well as removing callbacks keeps any tick that is already running
		// from rescheduling itself.
		stopclock = true;
		if(runClock!=null)
			handler.removeCallbacks(runClock);
		final ImageView zeiger = (ImageView)findViewById(R.id.ivWaitNeedle);
		zeiger.clearAnimation();
	}

	public void startClockRotation() {

		// The flag must be cleared before rotateClock, which returns at once while it is set.
		stopclock = false;
		rotateClock();		
	}

	public void testBestellen3() {

	}


	public void rotateClock() {
		// Checked first so a tick already queued when the clock was stopped does nothing and posts
		// no further tick.
		if(stopclock)
			return;
		// reschedule this method periodically
		if(runClock==null)
			runClock = new Runnable() {
				public void run() {
					rotateClock();  
				}
			};
		// The next tick is posted before the needle is drawn, so ticks keep coming while zustand
		// is not 0 and the needle simply stays put. With clockinterval still 0, the tick is
		// reposted for the next pass of the message loop.
		handler.postDelayed(runClock,clockinterval);

		if(getVorgang().zustand==0) {
			final ImageView zeiger = (ImageView)findViewById(R.id.ivWaitNeedle);
			// Each tick turns the needle by 6 degrees, so 60 ticks make a full turn; tick 15
			// rotates from 90 to 96 degrees. Duration 0 with fillAfter makes the needle jump to
			// the new angle and hold it there.
			final RotateAnimation rotateAnimation = new RotateAnimation(clockrotatezaehler*6, (clockrotatezaehler+1)*6, 
			        RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
			rotateAnimation.setInterpolator(new LinearInterpolator());
			rotateAnimation.setDuration(0L);
			rotateAnimation.setFillAfter(true);
			zeiger.startAnimation(rotateAnimation);
			clockrotatezaehler++;
			// Wraps after a full turn so the start angle stays between 0 and 354 degrees.
			if(clockrotatezaehler==60)
				clockrotatezaehler = 0;
		}

	}	


	public void showTaxiSearchSpinner() {
		
		final ProgressBar pb = (ProgressBar)findViewById(R.id.taxisearchspinner);
		pb.setVisibility(ProgressBar.VISIBLE);
		
	}
	

	public void hideTaxiSearchSpinner() {
		
		final ProgressBar pb = (ProgressBar)findViewById(R.id.taxisearchspinner);
		pb.setVisibility(ProgressBar.INVISIBLE);
		
	}

	public void showClockNeedle() {
		
		final ImageView iv = (ImageView)findViewById(R.id.ivWaitNeedle);
		iv.setVisibility(ImageView.VISIBLE);
		startClockRotation();
	}

	public void hideClockNeedle() {

		final ImageView iv = (ImageView)findViewById(R.id.ivWaitNeedle);
		iv.setVisibility(ImageView.INVISIBLE);
		stopClockRotation();
	}

	public void showBlacktaxi() {
		
		final ImageView iv = (ImageView)findViewById(R.id.imgBlackTaxi);
		iv.setVisibility(ImageView.VISIBLE);
	}

	public void hideBlacktaxi() {

		final ImageView iv = (ImageView)findViewById(R.id.imgBlackTaxi);
		iv.setVisibility(ImageView.INVISIBLE);
	}
	
	public void testPendingPhase() {

				// Called directly, so this must already run on the UI thread, unlike the other
				// test methods.
				preparePendingPhase();

	}	
	public void testGreenPhase() {
		
		// Posted to the UI thread so this can be called from any thread.
		runOnUiThread(new Runnable() {
		    public void run() {
				prepareGreenPhase();
		    }
		});
	}	
	public void testRedPhase() {
		
		runOnUiThread(new Runnable() {
		    public void run() {
				prepareRedPhase();
		    }
		});
	}	

	public void testPreAcceptAcceptPhase() {
		
		runOnUiThread(new Runnable() {
		    public void run() {
				preparePreorderAcceptPhase(null);
		    }
		});
	}	

	public void testAcceptPhase() {
		
		runOnUiThread(new Runnable() {
		    public void run() {
				prepareAcceptPhase();
		    }
		});
		
		// beende prozeß nach 1 Minute
		handler.postDelayed(new Runnable() {
		    public void run() {
		    	testStopCountdown();
			           
		    }
		}, 60000);
		

	}	

	public void testStopCountdown() {
		if(mCountdown!=null)
			mCountdown.stop();
		
	}


	public void preparePendingPhase() {
		
		// Both countdowns are stopped and dropped first so that neither keeps updating the views
		// of the phase being shown.
		if(mCountdown!=null) {
			mCountdown.stop();
			mCountdown = null;
		}
		if(mCountdownForPending!=null) {
			mCountdownForPending.stop();
			mCountdownForPending = null;
		}
		hideDriverView();
		backButtonIstAus();
		hideTaxiSearchSpinner();
		stopPfostenAnimation();
		hideBlacktaxi();
		
		final TextView tvAnkunft = (TextView)findViewById(R.id.tvAnkunft);
		final TextView stoppuhr = (TextView)findViewById(R.id.stoppuhr);
		final Button message = (Button)findViewById(R.id.tvMessage);
		tvAnkunft.setText(getResources().getString(R.string.Looking_for_taxi));
		stoppuhr.setText("");
		message.setText("");
		// Removes any listener left from the red phase, where the message button calls the office.
		message.setOnClickListener(null);
		final ImageView iv = (ImageView)findViewById(R.id.ivWaitClock);
		iv.setImageResource(R.drawable.clockcircle);
		showClockNeedle();
		rightButtonOeffnetStornoFenster();
	}
	

	public void prepareGreenPhase() {
		
		if(mCountdown!=null) {
			mCountdown.stop();
			mCountdown = null;
		}
		if(mCountdownForPending!=null) {
			mCountdownForPending.stop();
			mCountdownForPending = null;
		}
		hideDriverView();
		hideTaxiSearchSpinner();
		stopPfostenAnimation();
		hideBlacktaxi();
		
		final TextView tvAnkunft = (TextView)findViewById(R.id.tvAnkunft);
		final TextView stoppuhr = (TextView)findViewById(R.id.stoppuhr);
		final Button message = (Button)findViewById(R.id.tvMessage);
		tvAnkunft.setText(getResources().getString(R.string.Taxi_found));
		stoppuhr.setText(getResources().getString(R.string.Retrieving_taxi_information));
		message.setText("");
		message.setOnClickListener(null);
		final ImageView iv = (ImageView)findViewById(R.id.ivWaitClock);
		iv.setImageResource(R.drawable.blackthumbup2);
		hideClockNeedle();		
		rightButtonOeffnetStornoFenster();
		
	}	

	public void prepareRedPhase() {
		if(mCountdown!=null) {
			mCountdown.stop();
			mCountdown = null;
		}
		if(mCountdownForPending!=null) {
			mCountdownForPending.stop();
			mCountdownForPending = null;
		}

		hideDriverView();
		backButtonSchliesstBestellen3();
		hideTaxiSearchSpinner();
		stopPfostenAnimation();
		hideBlacktaxi();
		
		final TextView tvAnkunft = (TextView)findViewById(R.id.tvAnkunft);
		final TextView stoppuhr = (TextView)findViewById(R.id.stoppuhr);
		final Button message = (Button)findViewById(R.id.tvMessage);
		tvAnkunft.setText("");
		stoppuhr.setText("");
		message.setText(getResources().getString(R.string.Taxi_order_stopped));
		// Only in this phase does the message button react to a tap.
		message.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				callOffice();	
			}
		});
		final ImageView iv = (ImageView)findViewById(R.id.ivWaitClock);
		iv.setImageResource(R.drawable.blackthumbdown);
		hideClockNeedle();		
	}
	
	public void callOffice() {
		final String phonenumber = "01234 567890";
		checkAllNecessaryPermissions(phonenumber);
	}

	
	public void preparePreorderAcceptPhase(final Map<String, String> taxi) {
		
		if(mCountdown!=null) {
			mCountdown.stop();
			mCountdown = null;
		}
		if(mCountdownForPending!=null) {
			mCountdownForPending.stop();
			mCountdownForPending = null;
		}
		showMiddleButton();
		middleButtonRuftAn();
		showDriverView();
		backButtonSchliesstBestellen3();
		hideTaxiSearchSpinner();
		startPfostenAnimation();
		showBlacktaxi();
		
		final TextView tvAnkunft = (TextView)findViewById(R.id.tvAnkunft);
		final TextView stoppuhr = (TextView)findViewById(R.id.stoppuhr);
		final Button message = (Button)findViewById(R.id.tvMessage);
		tvAnkunft.setText("");
		stoppuhr.setText("");
		message.setText(getResources().getString(R.string.Taxi_order_successful));
		message.setOnClickListener(null);
		final ImageView iv = (ImageView)findViewById(R.id.ivWaitClock);
		iv.setImageResource(R.drawable.blackthumbup2);
		hideClockNeedle();		
		rightButtonOeffnetStornoFenster();
	}	

    private class MyFavListAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        public List<Store.Haeufigkeit> counterList;

        int addressenZaehler = 0;

        public List<Store.FavouriteLocation> lastResult;

        /**
         * Reading the count also resets the address counter, so counting restarts each time the
         * list asks for its size.
         */
        @Override
        public int getCount() {
            if (lastResult != null) {
                addressenZaehler = 0;
                return lastResult.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                ViewGroup parent) {

            // Create a new view if needed
            RelativeLayout view;
            // Unlike the rating list, this adapter reuses convertView when one is supplied.
            if (convertView == null) {
                if (mInflater == null) {
                    mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                }
                view = (RelativeLayout) mInflater.inflate(R.layout.favitem,
                        parent, false);
            } else {
                view = (RelativeLayout) convertView;
            }

            // Put data from model to view
            TextView line1 = (TextView) view.findViewById(R.id.textView1);
            ImageView iv1 = (ImageView) view.findViewById(R.id.imageView1);
            Store.FavouriteLocation loc = lastResult.get(position);

            Button btnDeleteFavorite = (Button) view
                    .findViewById(R.id.btndelitem);
            btnDeleteFavorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDeleteDialog(position);
                }
            });

            // A name that is not an integer, or is "0", marks the entry as an address; any other
            // number marks a driver entry.
            int drivernumber = 0;
            try {
                drivernumber = Integer.parseInt(loc.name);
            } catch (Exception e) {
            }

            if (drivernumber == 0) {
                // ist eine Adresse
                String text = loc.street + " " + loc.streetNumber
                        + " " + loc.city;
                line1.setText(text);
                line1.setTextSize(16f);
                // Wraps the address counter once it reaches the size of counterList, so
                // counterList must be set before address rows are drawn.
                if (addressenZaehler >= counterList.size()) {
                    addressenZaehler = 0;
                } else {
                    addressenZaehler++;
                }
                Drawable d = getResources().getDrawable(R.drawable.hausgelb);
                iv1.setImageDrawable(d);
            } else {
                String text = loc.street + "  " + loc.streetNumber
                        + ", " + getResources().getString(R.string.from) + " "
                        + loc.city;
                line1.setText(text);
                line1.setTextSize(16f);
                Drawable d = getResources().getDrawable(R.drawable.fahrergelb);
                iv1.setImageDrawable(d);
            }

            return view;
        }
    }

    private class RatingListAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        public ArrayList<HashMap<String, String>> lastResult;

        @Override
        public int getCount() {
            if (lastResult != null) {
                return lastResult.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                ViewGroup parent) {

            // Create a new view if needed
            if (mInflater == null) {
                mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }
            // A new row is inflated on every call and convertView is ignored, so colours and
            // visibility that only some paths set start from the layout defaults each time.
            RelativeLayout view = (RelativeLayout) mInflater.inflate(
                    R.layout.taxifahrt, parent, false);

            // Put data from model to view
            TextView line1 = (TextView) view
                    .findViewById(R.id.tvTaxifahrtZeile1);
            TextView line2 = (TextView) view
                    .findViewById(R.id.tvTaxifahrtZeile2);
            TextView line3 = (TextView) view
                    .findViewById(R.id.tvTaxifahrtZeile3);
            ImageView iv1 = (ImageView) view.findViewById(R.id.ivRatingFoto);
            // Rows come from the outer fahrten list while getCount uses lastResult, so fahrten
            // must hold at least as many entries as lastResult or this get throws.
            HashMap<String, String> fahrt = fahrten.get(position);

            Button btnRating = (Button) view.findViewById(R.id.btnRating);
            // Rating
            ImageView starimage = (ImageView) view.findViewById(R.id.imgRatings);
            controlmap.put(btnRating, starimage);
            btnRating.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    savedButtonView = (Button) view;
                    View p = (View) savedButtonView.getParent();
                    savedImageView = (ImageView) p.findViewById(R.id.imgRatings);
                    openRatingDialog(position);
                }
            });
            String rating = fahrt.get("score");
            starimage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    savedImageView = (ImageView) view;
                    openRatingDialog(position);
                }
            });
            if (rating != null) {
                // The score must be numeric text when present; this parse sits outside any try, so
                // other text throws NumberFormatException.
                int score = Integer.parseInt(rating);
                // Scores outside 1 to 5 leave the stars image and rating button as the layout
                // defines them.
                if (score >= 1 && score <= 5) {
                    starimage.setVisibility(View.VISIBLE);
                    btnRating.setVisibility(View.INVISIBLE);
                    if (score == 1) {
                        starimage.setImageDrawable(getResources().getDrawable(
                                R.drawable.onestar2));
                    } else if (score == 2) {
                        starimage.setImageDrawable(getResources().getDrawable(
                                R.drawable.twostars2));
                    } else if (score == 3) {
                        starimage.setImageDrawable(getResources().getDrawable(
                                R.drawable.threestars2));
                    } else if (score == 4) {
                        starimage.setImageDrawable(getResources().getDrawable(
                                R.drawable.fourstars2));
                    } else if (score == 5) {
                        starimage.setImageDrawable(getResources().getDrawable(
                                R.drawable.fivestars));
                    }
                }
            }

            String adresse = fahrt.get("address");
            String name = fahrt.get("nickName");
            // The address is preferred over the nickname; with neither, line1 keeps the layout
            // text.
            if (adresse == null) {
                if (name != null)
                    line1.setText(name);
            } else {
                line1.setText(adresse);
            }
            line1.setTextSize(16f);

            String zeit = fahrt.get("lastTour");
            // Falls back to the raw lastTour text when parsing fails; the concatenation turns a
            // missing value into the text "null".
            String humanzeit = "" + zeit;
            try {
                Date da = dateformat.parse(zeit);
                humanzeit = humanformat.format(da);
            } catch (Exception e) {
            }

            String motto = fahrt.get("motto");
            if (humanzeit == null) {
                if (motto != null)
                    line2.setText(motto);
            } else {
                line2.setText(getString(R.string.ORDERED) + ": " + humanzeit);
            }
            line2.setTextSize(12f);

            String begintime = fahrt.get("begintime");
            String sBegintime = "" + getString(R.string.FETCHTIME)
                    + ": " + begintime;
            // If begintime is missing or unparsable, the catch swallows it and only the raw text
            // is shown, without a status suffix or colour.
            try {
                Date da = dateformat.parse(begintime);
                sBegintime = getString(R.string.FETCHTIME) + ": "
                        + humanformat.format(da);
                String done = fahrt.get("doneflag");
                String accepted = fahrt.get("acceptedflag");
                // Done takes precedence over accepted: a trip with both flags set to "1" shows
                // FETCHED in green.
                if (done != null && done.equals("1")) {
                    sBegintime = sBegintime + "  "
                            + getString(R.string.FETCHED);
                    line3.setTextColor(getResources().getColor(R.color.textgreen));
                    line3.setText(sBegintime);
                } else if (accepted != null && accepted.equals("1")) {
                    sBegintime = sBegintime + "  "
                            + getString(R.string.CONFIRMED);
                    line3.setTextColor(getResources()
                            .getColor(R.color.textorange));
                    line3.setText(sBegintime);
                } else {
                    line3.setTextColor(getResources().getColor(R.color.deftextgrey));
                    line3.setText(sBegintime);
                }
            } catch (Exception e) {
            }
            // Sets the text again on every path so the fallback string appears even when the parse
            // above threw.
            line3.setText(sBegintime);
            line3.setTextSize(12f);

            String iconurl = fahrt.get("icon");
            Drawable storedDrawable = TaxiApplication.loadedImages
                    .get(iconurl);
            // With no cached drawable the icon is fetched in the background into iv1; a row
            // without an icon URL shows the default driver image.
            if (TaxiApplication.loadedImages.get(iconurl) == null) {
                if (iconurl != null) {
                    ImageLoader il = new ImageLoader();
                    il.fetchDrawableOnThread(iconurl, iv1);
                } else {
                    setImageForImageView(R.drawable.fahrergelb, iv1);
                }
            } else {
                iv1.setImageDrawable(storedDrawable);
            }
            return view;
        }

    }

    public void logVorgang() {
        getVorgang();
    }

    public void loadRadarData() {
        // Lets callers on any thread request a reload; the reload itself runs on the main thread.
        runOnUiThread(new Runnable() {
            public void run() {
                readRadarObjectsWithMapAdapter();
            }
        });

    }

    public void readRadarObjectsWithMapAdapter() {
        TaxiApplication app = TaxiApplication
                .getInstance(OverviewActivity.this);
        // Reloads only when a map adapter exists and the radar flag is set; invalidate runs after
        // both loads so the redraw sees taxis and stations together.
        if (mapadapter != null && app.TAXIRADAR_FLAG) {
            mapadapter.loadTaxiData();
            mapadapter.loadStationData();
            mapadapter.invalidate();
        }
    }

    public void playErfolgSound() {
        playSound(R.raw.erfolg);
    }

    public void playButtonSound() {
        playSound(R.raw.back);
    }

    public void playAnfahrtSound() {
        // Played only while system touch sounds are off.
        if (!isTouchSoundOn())
            playSound(R.raw.anfahrt);
    }

    public void playInfoSound() {
        if (!isTouchSoundOn())
            playSound(R.raw.info);
    }

    public void playOrtenSound() {
        if (!isTouchSoundOn())
            playSound(R.raw.orten);
    }

    public boolean isTouchSoundOn() {
        // A missing setting counts as 0, so touch sounds are treated as off and the conditional
        // sounds below still play.
        int value = Settings.System.getInt(getContentResolver(),
                Settings.System.SOUND_EFFECTS_ENABLED, 0);
        if (value != 0) {
            return true;
        } else {
            return false;
        }
    }

    public void playSound(int resid) {
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int mode = am.getRingerMode();
        // Only silent mode suppresses the sound; vibrate mode still plays it.
        if (mode == AudioManager.RINGER_MODE_SILENT) {
            return;
        }
        mediaPlayer = MediaPlayer.create(this, resid);
        // MediaPlayer.create returns null when the resource cannot be prepared; the sound is then
        // skipped.
        if (mediaPlayer == null)
            return;
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // the completion listener; the player is released here instead.
                mp.release();
                return true;
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        mediaPlayer.seekTo(0);
        mediaPlayer.start();
        mediaPlayer.setLooping(false);

    }

    public void prepareAcceptPhase() {
        // The pending countdown is stopped first so it no longer writes to the screen once the
        // accept phase begins.
        if (mCountdownForPending != null) {
            mCountdownForPending.stop();
            mCountdownForPending = null;
        }
        showDriverView();
        showMiddleButton();
        middleButtonRuftAn();
        hideTaxiSearchSpinner();
        startPfostenAnimation();
        showBlacktaxi();
        backButtonSchliesstBestellen3();
        TextView tvAnkunft = (TextView) findViewById(R.id.tvAnkunft);
        TextView stoppuhr = (TextView) findViewById(R.id.stoppuhr);
        Button message = (Button) findViewById(R.id.tvMessage);
        tvAnkunft.setText(getResources().getString(R.string.Taxi_will_arrive_in));
        // Placeholder shown until the new countdown writes its first value.
        stoppuhr.setText("  :  ");
        message.setText("");
        message.setOnClickListener(null);
        ImageView thumbsup = (ImageView) findViewById(R.id.ivWaitClock);
        thumbsup.setImageResource(R.drawable.blackthumbup2);
        this.hideClockNeedle();
        rightButtonOeffnetStornoFenster();
        footerButtonSchliesstBestellen3();
        int secondstogo = berechneSekundenBisAnkunft();
        // The old countdown is stopped before the new one starts so that only one countdown writes
        // to stoppuhr.
        if (mCountdown != null) {
            mCountdown.stop();
            mCountdown = null;
        }
        mCountdown = new Countdown(this, stoppuhr, secondstogo);
        mCountdown.start();
        TextView tvFooter = (TextView) findViewById(R.id.tvFooter);
        tvFooter.setVisibility(View.INVISIBLE);
        TextView tvFooter2 = (TextView) findViewById(R.id.tvFooter2);
        tvFooter2.setVisibility(View.INVISIBLE);
        animiereTextView();
    }

    public void startPfostenAnimation() {
        // Stops any running posts first so repeated calls do not stack animations.
        stopPfostenAnimation();
        p = new Pfosten(this, this);
        if (p != null) {
            p.animateLeft();
        }
        // Small screens get one post; otherwise p1 to p3 start three quarters, half and a quarter
        // of the way along, spacing four posts evenly.
        if (smallscreen==false){
        	p1 = new Pfosten(this, this);
            p2 = new Pfosten(this, this);
            p3 = new Pfosten(this, this);
            if (p1 != null)
                p1.animateLeftWithProgress(0.75f);
            if (p2 != null)
                p2.animateLeftWithProgress(0.50f);
            if (p3 != null)
                p3.animateLeftWithProgress(0.25f);
        }
    }

    public void stopPfostenAnimation() {
        if (p != null)
            p.killPfosten();
        if (p1 != null)
            p1.killPfosten();
        if (p2 != null)
            p2.killPfosten();
        if (p3 != null)
            p3.killPfosten();
        // Clearing the references lets repeated stops do nothing and lets the next start create
        // fresh posts.
        p1 = null;
        p2 = null;
        p3 = null;
        p = null;
    }

    public void hideDriverView() {
        // Pending label swaps are removed before the text list is cleared so the rotation stops
        // rather than running on an empty list.
        if (handler != null && swap1To2 != null) {
            handler.removeCallbacks(swap1To2);
        }
        if (handler != null && swap2To1 != null) {
            handler.removeCallbacks(swap2To1);
        }
        driverViewTexts.clear();
        RelativeLayout driveransicht = (RelativeLayout) findViewById(R.id.DriverAnsicht);
        TextView txtDrivername = (TextView) findViewById(R.id.ovDrivername);
        TextView txtLabel1 = (TextView) findViewById(R.id.ovTextLabel1);
        TextView txtLabel2 = (TextView) findViewById(R.id.ovTextLabel2);
        ImageView fotoView = (ImageView) findViewById(R.id.ovImageIcon);
        ImageView rahmenView = (ImageView) findViewById(R.id.ovRahmen);
        driveransicht.setVisibility(View.INVISIBLE);
        txtDrivername.setVisibility(View.INVISIBLE);
        txtLabel1.setVisibility(View.INVISIBLE);
        txtLabel2.setVisibility(View.INVISIBLE);
        fotoView.setVisibility(View.INVISIBLE);
        rahmenView.setVisibility(View.INVISIBLE);
    }

    public void showDriverView() {
        RelativeLayout driveransicht = (RelativeLayout) findViewById(R.id.DriverAnsicht);
        TextView txtDrivername = (TextView) findViewById(R.id.ovDrivername);
        TextView txtLabel1 = (TextView) findViewById(R.id.ovTextLabel1);
        TextView txtLabel2 = (TextView) findViewById(R.id.ovTextLabel2);
        ImageView fotoView = (ImageView) findViewById(R.id.ovImageIcon);
        ImageView rahmenView = (ImageView) findViewById(R.id.ovRahmen);
        driveransicht.setVisibility(View.INVISIBLE);
        txtDrivername.setVisibility(View.VISIBLE);
        txtLabel1.setVisibility(View.VISIBLE);
        txtLabel2.setVisibility(View.VISIBLE);
        rahmenView.setVisibility(View.VISIBLE);
        txtDrivername.setTextColor(getResources().getColor(R.color.brown2));
        txtLabel1.setTextColor(getResources().getColor(R.color.brown2));
        txtLabel2.setTextColor(getResources().getColor(R.color.brown2));
        fotoView.setVisibility(View.VISIBLE);
        if (getVorgang().nickName != null) {
            if (getVorgang().nickName.length() > 0) {
                txtDrivername.setText(getVorgang().nickName);
            }
        }
        fotoView.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.icon));
        // Both labels are hidden again here; prepareArrayForDriverViewTexts shows an empty second
        // label, and the first label only appears once chooseNextLabelContent finds a motto line.
        txtLabel1.setVisibility(View.INVISIBLE);
        txtLabel2.setVisibility(View.INVISIBLE);

        /* Mottotext :: * */
        prepareArrayForDriverViewTexts();
        chooseNextLabelContent();
        if (getVorgang().icon != null) {
            ImageLoader il = new ImageLoader();
            il.fetchDrawableOnThread(getVorgang().icon, fotoView);
        }
    }

    private void prepareArrayForDriverViewTexts() {
        if (handler != null && swap1To2 != null) {
            handler.removeCallbacks(swap1To2);
        }
        if (handler != null && swap2To1 != null) {
            handler.removeCallbacks(swap2To1);
        }
        driverViewTexts.clear();
        // Texte sammeln :: Mottos
        TextView txtLabel2 = (TextView) findViewById(R.id.ovTextLabel2);
        txtLabel2.setText("");
        txtLabel2.setVisibility(View.VISIBLE);
        if (getVorgang().motto != null) {
            // Motto lines are separated by "::"; for example "Hello::Welcome" gives two texts. An
            // empty motto still gives one empty text.
            String[] lineArray = getVorgang().motto.split("::");
            for (int l = 0; l < lineArray.length; l++) {
                driverViewTexts.add(lineArray[l]);
            }
        }
        // Starts the rotation at the first motto line.
        indexOnDriverViewTexts = 0;
    }

    public void chooseNextLabelContent() {
        if (driverViewTexts != null) {
            // With no texts nothing is shown or rescheduled, so the rotation ends.
            if (driverViewTexts.size() > indexOnDriverViewTexts) {
                TextView txtLabel1 = (TextView) findViewById(R.id.ovTextLabel1);
                txtLabel1.setVisibility(View.VISIBLE);
                String text = driverViewTexts.get(indexOnDriverViewTexts);
                txtLabel1.setText(text);
                indexOnDriverViewTexts++;
                // Cycles through the texts; with three lines the label shows 0, 1, 2, 0, ... every
                // 2000 ms.
                if (indexOnDriverViewTexts >= driverViewTexts.size()) {
                    indexOnDriverViewTexts = 0;
                }
                TaxiApplication myApp = TaxiApplication
                        .getInstance(OverviewActivity.this);
                // The next swap is posted only while the application has a top activity; the
                // previous pending swap is removed first so only one is queued.
                if (myApp != null && myApp.myTopActivity != null) {
                    if (swap1To2 != null) {
                        handler.removeCallbacks(swap1To2);
                    }
                    swap1To2 = new Runnable() {
                        public void run() {
                            chooseNextLabelContent();
                        }
                    };
                    handler.postDelayed(swap1To2, 2000L);
                }
            }
        }
    }

    public void prepareFonts() {
        Typeface myTypeface = Typeface.createFromAsset(getAssets(),
                "fonts/komikatextfett.ttf");
        TextView tvStreet = (TextView) findViewById(R.id.tvStreet);
        TextView tvHouse = (TextView) findViewById(R.id.tvHouse);
        TextView tvZip = (TextView) findViewById(R.id.tvZip);
        TextView tvCity = (TextView) findViewById(R.id.tvCity);
        TextView tvzeile1 = (TextView) findViewById(R.id.zeile1);
        TextView tvzeile1a = (TextView) findViewById(R.id.zeile1a);
        TextView tvzeile2 = (TextView) findViewById(R.id.zeile2);
        TextView tvzeile3 = (TextView) findViewById(R.id.zeile3);
        TextView ankunft = (TextView) findViewById(R.id.tvAnkunft);
        Button message = (Button) findViewById(R.id.tvMessage);
        TextView stoppuhr = (TextView) findViewById(R.id.stoppuhr);
        TextView txtLabel1 = (TextView) findViewById(R.id.ovTextLabel1);
        TextView txtLabel2 = (TextView) findViewById(R.id.ovTextLabel2);
        TextView txtDrivername = (TextView) findViewById(R.id.ovDrivername);
        tvStreet.setTypeface(myTypeface);
        tvHouse.setTypeface(myTypeface);
        tvZip.setTypeface(myTypeface);
        tvCity.setTypeface(myTypeface);
        tvzeile1.setTypeface(myTypeface);
        tvzeile1a.setTypeface(myTypeface);
        tvzeile2.setTypeface(myTypeface);
        tvzeile3.setTypeface(myTypeface);
        ankunft.setTypeface(myTypeface);
        message.setTypeface(myTypeface);
        stoppuhr.setTypeface(myTypeface);
        txtLabel1.setTypeface(myTypeface);
        txtLabel2.setTypeface(myTypeface);
        txtDrivername.setTypeface(myTypeface);
    }

    /**
     * Fetched from the application on every call, so callers always see the current Vorgang rather
     * than a cached one.
     */
    public Store.Vorgang getVorgang() {
        TaxiApplication myapplication = TaxiApplication
                .getInstance(OverviewActivity.this);
        return (myapplication.getAktuellerVorgang());
    }

    public void vorgangSpeichern() {
        TaxiApplication myapplication = TaxiApplication
                .getInstance(OverviewActivity.this);
        myapplication.doStoreVorgang();
    }

    public Store.Vorgang neuerVorgang() {
        TaxiApplication myapplication = TaxiApplication
                .getInstance(OverviewActivity.this);
        return (myapplication.neuerVorgang());
    }

    /**
     * Copies the address fields into the current Vorgang only; nothing here calls
     * vorgangSpeichern.
     */
    private void vorgangsStartadresseAusTextfeldernSpeichern() {
        AutoCompleteTextView strasse = (AutoCompleteTextView) findViewById(R.id.etStreet);
        EditText haus = (EditText) findViewById(R.id.etHouse);
        EditText stadt = (EditText) findViewById(R.id.etCity);
        EditText zip = (EditText) findViewById(R.id.etZip);
        Store.Vorgang current = getVorgang();
        current.street = strasse.getText().toString();
        current.streetnumber = haus.getText().toString();
        current.city = stadt.getText().toString();
        current.zip = zip.getText().toString();
    }

    private void vorgangCurrentCoordinateSpeichern() {
        Store.Vorgang current = getVorgang();
        // Requires TaxiApplication.currentLocation to be set; a null location throws here.
        current.latitude = TaxiApplication.currentLocation.latitude;
        current.longitude = TaxiApplication.currentLocation.longitude;
    }

	@SuppressWarnings("deprecation")
	private class OpenStreetMapController {

		public MapView mOSMap;
		Activity mActivity;
		private MyOverlay overlay;
		private PathOverlay pathoverlay;
		public boolean centerPurpleStartMarkerFlag = false;
		public int abstandGelberPunkt = 0;
		public int radiusPunkte = 100;
		ArrayList<OverlayItem> items = new ArrayList<OverlayItem>();
		ArrayList<OverlayItem> startItems = new ArrayList<OverlayItem>();

		ItemizedIconOverlay<OverlayItem> mRadarOverlay;
		ItemizedIconOverlay<OverlayItem> mStartOverlay;

		public RelativeLayout bubble = null;

		public Map<String, OverlayItem> mapStationKoordObject = new HashMap<String, OverlayItem>();
		public Map<String, String> mapStationKoordFlag = new HashMap<String, String>();

		public Map<String, OverlayItem> mapTaxiKoordObject = new HashMap<String, OverlayItem>();
		public Map<String, String> mapTaxiKoordFlag = new HashMap<String, String>();

		public OpenStreetMapController(Activity activity)
		{
			mActivity = activity;
		}

		@SuppressWarnings("deprecation")
		public void createOSMMap()
		{
			mOSMap = new MapView(mActivity, 10);

			items = new ArrayList<OverlayItem>();
			startItems = new ArrayList<OverlayItem>();

			// Tiles are PNG, 256 pixels square, and fetched for zoom levels 3 to 18 only.
			ITileSource mTestSource = new XYTileSource("Test", null, 3, 18, 256,
					".png", "http://a.tiles.mapbox.com/v3/YOUR_MAP_ID/");

			mOSMap.setTileSource(mTestSource);

			MapView.LayoutParams mapParams = new MapView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, null,
					0, 0, 0);

			mOSMap.setBuiltInZoomControls(false);
			mOSMap.setMultiTouchControls(true);
			mOSMap.invalidate();

			RelativeLayout relmap = (RelativeLayout) findViewById(R.id.relMap);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) relmap.getLayoutParams();
			lp.setMargins(0, 0, 0, 0);
			relmap.setLayoutParams(lp);
			relmap.addView(mOSMap, mapParams);

			double latitude = 53.55;
			double longitude = 10.0;

			ResourceProxy mResourceProxy = new ResourceProxyImpl(
					getApplicationContext());

			Drawable icon = getResources().getDrawable(R.drawable.cross2);
			overlay = new MyOverlay(icon, mResourceProxy);

			// Overlay order matters. osmdroid draws overlays in list order and hands touches to
			// them in reverse order, so mStartOverlay, added after mRadarOverlay, sees a
			// touch first and can claim a marker drag.
			mOSMap.getOverlays().clear();

			mOSMap.getOverlays().add(overlay);

			// GeoPoint takes microdegrees: 53.55 becomes 53550000 and 10.0 becomes 10000000.
			GeoPoint newPoint = new GeoPoint((int) (latitude * 1E6),
					(int) (longitude * 1E6));

			mOSMap.getController().animateTo(newPoint);

			mRadarOverlay = new ItemizedIconOverlay<OverlayItem>(items, null,
					mResourceProxy)
			{
				@Override
				public boolean onTouchEvent(MotionEvent e, MapView mapView)
				{
					update(mapView,
							e.getAction() == MotionEvent.ACTION_MOVE,
							mapView.getMapCenter());

					if (e.getAction() == MotionEvent.ACTION_DOWN)
					{
						scaleBalkenDown();
					}

					// Passing the event on keeps normal panning and pinch zoom working after the
					// label update.
					return super.onTouchEvent(e, mapView);
				}

				// The move flag and centre point are not used; the label only shows the last
				// locInfo.
				public void update(MapView map, boolean b, IGeoPoint iGeoPoint)
				{
					TextView results = (TextView) findViewById(R.id.textView1);
					results.setText(locInfo);
				}

			};

			// Overlay for dragging the purple start/destination markers
			mStartOverlay = new ItemizedIconOverlay<OverlayItem>(startItems, null,
					mResourceProxy)
			{
				@Override
				public boolean onTouchEvent(MotionEvent e, MapView mapView)
				{
					if (e.getAction() == MotionEvent.ACTION_DOWN)
					{
						bewegterMarker = pruefeObLilaMarkerBeruehrt(e);

						if (bewegterMarker != null)
						{
							bewegterMarkerVergroessernOSM(e);

							// Returning true consumes the event, so the map does not pan while a
							// purple marker is being dragged.
							return true;
						}
					}
					else if (e.getAction() == MotionEvent.ACTION_MOVE)
					{
						if (bewegterMarker != null)
						{
							bewegterMarkerBewegenOSM(e);

							return true;
						}
					}
					else if (e.getAction() == MotionEvent.ACTION_UP)
					{
						// Only ACTION_UP clears bewegterMarker; until then every MOVE keeps moving
						// the marker.
						if (bewegterMarker != null)
						{
							bewegterMarkerVerkleinernOSM();
							bewegterMarker = null;

							return true;
						}
					}

					// Events with no marker being dragged fall through to the other overlays and
					// the map.
					return false;
				}
			};

			mOSMap.getOverlays().add(mRadarOverlay);
			mOSMap.getOverlays().add(mStartOverlay);

			// The paint set below replaces the colour given here, so the path is drawn in the
			// resolved blue, 6 pixels wide.
			pathoverlay = new PathOverlay(R.color.blue, mResourceProxy);
			Paint p = new Paint();
			p.setColor(mActivity.getResources().getColor(R.color.blue));
			p.setStrokeWidth(6);
			p.setStyle(Paint.Style.STROKE);
			pathoverlay.setPaint(p);
			mOSMap.getOverlays().add(pathoverlay);
		}

		

		public IGeoPoint getMapCenterOSM()
		{
			return mOSMap.getMapCenter();
		}

		public void setOSMZoom(float zoom)
		{
			mOSMap.getController().setZoom((int) zoom);
		}

		public void onDestroyOSMMap()
		{

		}


		GreenTaxiOSM osmtaxi = null;
		
		/**
		 * Centres the map 50dp above the follow point, so that point appears 50dp below the
		 * centre. Does nothing until both mOSMap and osmtaxi are set.
		 */
		public void osmZoomToAnfahrt()
		{
			if (mOSMap == null)
			{
				return;
			}

			if (osmtaxi == null)
			{
				return;
			}
			Store.Vorgang v = getVorgang();

			double latitude = v.followLatitude;
			double longitude = v.followLongitude;

			Point p = new Point();

			GeoPoint newPoint = new GeoPoint((int) (latitude * 1E6),
					(int) (longitude * 1E6));

			// The shift is done in screen pixels, because degrees per dp change with zoom and
			// latitude.
			p = pointFromGeoPoint(newPoint, mOSMap);
			// 50dp nach oben verschieben
			int fuffzig = (int) diptopixels(mActivity, 50);
			p.y -= fuffzig;
			// So - jetzt noch wieder zurück nach GeoPoint und den Kartenmittelpunkt woanders hinsetzen

			IGeoPoint gp = mOSMap.getProjection().fromPixels(p.x, p.y);

			int late6 = gp.getLatitudeE6();
			int lone6 = gp.getLongitudeE6();

			// Back from microdegrees, e.g. 53550000 becomes 53.55.
			latitude = ((double) late6) / 1e6;
			longitude = ((double) lone6) / 1e6;

			moveOSMMapTo(latitude, longitude, false);
		}
		
		public void loadStationDataOSM()
		{
			// No station markers are loaded or refreshed while the fare calculator is on. This
			// flag is static, so it is shared by all instances of this activity.
			if (fahrpreisRechnerAn)
			{
				return;
			}
			if (DataManager.allObjects == null)
			{
				return;
			}

			JSONArray stations;
			int anzahl;
			try
			{
				stations = DataManager.allObjects.getJSONArray("controls");
				anzahl = stations.length();
				// A missing or empty "controls" array leaves the markers already on the map
				// untouched.
				if (anzahl == 0)
				{
					return;
				}
			}
			catch (JSONException e)
			{
				return;
			}

			// Decoded once per call; every default station drawable wraps this same bitmap.
			Bitmap stationbmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.newstation);

			int height = stationbmp.getHeight();
			int width = stationbmp.getWidth();

			for (int i = 0; i < anzahl; i++)
			{
				JSONObject station;
				try
				{
					station = stations.getJSONObject(i);

					String longi = getJSONString(station, "lon");
					String lati = getJSONString(station, "lat");

					// Key is the raw lon and lat strings joined, e.g. "10.0" + "53.55" gives
					// "10.053.55". The same coordinates written differently make a second marker.
					String keystring = longi + lati;

					// Marker, die nicht mehr in der Liste sind, vergessen
					OverlayItem staritem = mapStationKoordObject.get(keystring);

					if (!items.contains(staritem))
					{
						mapStationKoordFlag.remove(keystring);
						mapStationKoordObject.remove(keystring);
					}

					try
					{
						String marker = mapStationKoordFlag.get(keystring);

						// An existing marker is kept as it is, so a changed icon for the same
						// coordinates shows only after the marker is forgotten.
						if (marker != null)
						{
							// Marker existiert schon
							mapStationKoordFlag.put(keystring, "1");
							continue;
						}

						mapStationKoordFlag.put(keystring, "1");
						// An item still waiting for its icon comes off first.
						mRadarOverlay.removeItem(mapStationKoordObject.remove(keystring));

						OverlayItem oItem = null;

						double longitude = convertStringToDouble(longi);
						double latitude = convertStringToDouble(lati);

						String iconurl = getJSONString(station, "icon");

						if (iconurl != null && iconurl.length() > 0)
						{
							int foundimg = 1;
							Drawable pic = null;
							if (!DataManager.mapDrawable.containsKey(iconurl))
							{
								foundimg = 0;
							}
							else
							{
								foundimg = 1;
								pic = DataManager.mapDrawable.get(iconurl);
								// The drawable is the shared one from DataManager.mapDrawable, so
								// this alpha reset applies to every marker using that icon.
								pic.setAlpha(255);
							}

							if (foundimg == 1)
							{
								oItem = new OverlayItem("Station", "Station", new GeoPoint(
										latitude, longitude));
								oItem.setMarker(pic);
								mRadarOverlay.addItem(oItem);
								mapStationKoordObject.put(keystring, oItem);
							}
							else
							{
								AsyncImageOverlayItem asyncoverlay = new AsyncImageOverlayItem(
										"Station", "Station", latitude, longitude);

								asyncoverlay.fetchDrawableOnThread(iconurl);

								mRadarOverlay.addItem(asyncoverlay);
								mapStationKoordObject.put(keystring, asyncoverlay);

								// The flag is cleared to let the next call replace this item
								// with one from the cached drawable.
								mapStationKoordFlag.remove(keystring);
							}
						}
						else
						{
							oItem = new OverlayItem("Station", "Station", new GeoPoint(
									latitude, longitude));

							Drawable stationpic = new BitmapDrawable(stationbmp);
							mRadarOverlay.addItem(oItem);
							// Bounds span the whole bitmap, so the marker draws at its natural
							// size.
							stationpic.setBounds(0, 0, width, height);
							oItem.setMarker(stationpic);

							mapStationKoordObject.put(keystring, oItem);
						}
					}
					catch (Exception e)
					{
					}
				}
				catch (JSONException e)
				{
					// A JSONException while reading an entry stops the whole pass, leaving later
					// stations unprocessed.
					return;
				}
			}

		}

        public OverlayItem startMarker, targetMarker, startPin, targetPin, bewegterMarker;

        public void loadTaxiDataOSM() {
            // While the fare calculator is on, taxis are neither added nor moved, and the map is
            // not invalidated here.
            if (fahrpreisRechnerAn == false) {
                if (DataManager.allObjects != null) {
                    try {

                        JSONArray jTaxis = DataManager.allObjects.getJSONArray("taxis");

                        int anzahl = jTaxis.length();
                        // An empty list returns before the redraw, so markers already on the map
                        // stay as they are.
                        if (anzahl == 0) return;

                        final Bitmap taxibmp = BitmapFactory.decodeResource(getResources(), R.drawable.newyellowtaxi);
                        final Bitmap redtaxibmp = BitmapFactory.decodeResource(getResources(), R.drawable.newredtaxi);
                        int height = taxibmp.getHeight();
                        int width = taxibmp.getWidth();

                        for (int i = 0; i < anzahl; i++) {

                            JSONObject newTaxi = jTaxis.getJSONObject(i);

                            String longi = getJSONString(newTaxi, "lon");
                            String lati = getJSONString(newTaxi, "lat");
                            String busy = getJSONString(newTaxi, "busy");
                            String keystring = getJSONString(newTaxi, "id");

                            try {

                                // Zum Vergleichen: Longitude und Latitude zu einem String verknüpfen
                                String newcoordstring = longi + lati;

                                OverlayItem oi = mapTaxiKoordObject.get(keystring);

                                // An entry whose overlay item is not in items is dropped from both
                                // maps, so the taxi is handled as a new one below.
                                if (items.contains(oi) == false) {
                                    mapTaxiKoordFlag.remove(keystring);
                                    mapTaxiKoordObject.remove(keystring);
                                }

                                // A non-null value means the taxi was drawn before. It is redrawn
                                // only if its coordinate string changed.
                                String oldcoordstring = mapTaxiKoordFlag.get(keystring);
                                // Gibt es schon einen gleichnamigen Eintrag?
                                if (oldcoordstring != null) {
                                    // Wenn ja, Koordinatenvergleich, ob Taxi bewegt hat (stimmen
                                    // gespeicherte und aktuelle koordinaten noch überein?)
                                    if (!oldcoordstring.equals(newcoordstring)) {
                                        // Wenn nein: Neu speichern, alte grafik entfernen, neu zeichnen
                                        mapTaxiKoordFlag.remove(keystring);
                                        mapTaxiKoordFlag.put(keystring, newcoordstring);

                                        OverlayItem oldtaxi = mapTaxiKoordObject.get(keystring);
                                        // The old item must come off the overlay before the new
                                        // one is added, or the taxi would show twice.
                                        mRadarOverlay.removeItem(oldtaxi);
                                        mapTaxiKoordObject.remove(keystring);

                                        double longitude = convertStringToDouble(longi);
                                        double latitude = convertStringToDouble(lati);

                                        // Wenn eine Iconurl angegeben ist, das Gif haben wir
                                        // vielleicht schon?
                                        String iconurl = getJSONString(newTaxi, "icon");
                                        if (iconurl != null && iconurl.length() > 0) {
                                            // Wenn iconurl im dataobject vorhanden, sollte das
                                            // Bild auch im cache vorhanden sein
                                            if (DataManager.mapDrawable.containsKey(iconurl)) {
                                                // Wenn ja: Bild als Marker für taxi verwenden

                                                // Marker intern speichern, goverlay
                                                // erzeugen, Koordinaten setzen, Marker setzen,
                                                // einfügen
                                                Drawable pic = DataManager.mapDrawable.get(iconurl);
                                                pic.setAlpha(255);

                                                OverlayItem oItem = new OverlayItem("Taxi" + i, "Taxi" + i, new GeoPoint(
                                                        latitude, longitude));
                                                oItem.setMarker(pic);
                                                mRadarOverlay.addItem(oItem);
                                                mapTaxiKoordObject.put(keystring, oItem);
                                            } else {
                                                // Wenn nein: Versuchen, das Bild zu erzeugen

                                                // Neues AsyncImageOverlayItem: ruft intern das
                                                // Bild auf.
                                                // ACHTUNG: Erschein erst beim nächsten mal
                                                // loadTaxiData
                                                AsyncImageOverlayItem oItem = new AsyncImageOverlayItem("Taxi" + i, "Taxi" + i,
                                                        latitude, longitude);
                                                oItem.fetchDrawableOnThread(iconurl);
                                                // da jetzt Bild zum Cachen gesendet wurde,
                                                // können wir jetzt in den Cache sehen, bekommen
                                                // aber nur true
                                                // das Bild, nicht unsere neue AsyncImageOverlay
                                                mRadarOverlay.addItem(oItem);
                                                mapTaxiKoordObject.put(keystring, oItem);
                                                // Dropping the flag makes the next call take the "no
                                                // entry" branch, which replaces this item. By then
                                                // the icon may be in DataManager.mapDrawable and is
                                                // drawn from the cache.
                                                mapTaxiKoordFlag.remove(keystring);
                                            }
                                        } else {
                                            // Keine iconurl vorhanden, standardicon

                                            OverlayItem oItem = new OverlayItem("Taxi" + i, "Taxi" + i, new GeoPoint(latitude,
                                                    longitude));

                                            Drawable taxipic = new BitmapDrawable(taxibmp);

                                            // Only the string "1" marks a taxi as busy and picks
                                            // the red bitmap. Any other value, or none, keeps the
                                            // yellow one.
                                            if ((busy != null) && (busy.equals("1"))) {
                                                taxipic = new BitmapDrawable(redtaxibmp);
                                            }

                                            mRadarOverlay.addItem(oItem);
                                            // Gives the default marker the size of the yellow
                                            // bitmap. The red bitmap is drawn at that same size.
                                            taxipic.setBounds(0, 0, width, height);
                                            oItem.setMarker(taxipic);
                                            mapTaxiKoordObject.put(keystring, oItem);
                                        }
                                    }
                                } else {
                                    // Wenn es keinen gleichnamigen Eintrag gibt, zeichnen wir
                                    // trotzdem
                                    mapTaxiKoordFlag.put(keystring, newcoordstring);
                                    // An item still waiting for its icon comes off first.
                                    mRadarOverlay.removeItem(mapTaxiKoordObject.remove(keystring));

                                    double longitude = convertStringToDouble(longi);
                                    double latitude = convertStringToDouble(lati);

                                    String iconurl = getJSONString(newTaxi, "icon");
                                    if (iconurl != null && iconurl.length() > 0) {
                                        // Wenn iconurl im dataobject vorhanden, sollte das
                                        // Bild auch im cache vorhanden sein
                                        if (DataManager.mapDrawable.containsKey(iconurl)) {
                                            // Wenn ja: Bild als Marker für taxi verwenden

                                            // Marker intern speichern, goverlay erzeugen,
                                            // Koordinaten setzen, Marker setzen, einfügen
                                            Drawable pic = DataManager.mapDrawable.get(iconurl);
                                            pic.setAlpha(255);

                                            OverlayItem oItem = new OverlayItem("Taxi" + i, "Taxi" + i, new GeoPoint(latitude,
                                                    longitude));
                                            oItem.setMarker(pic);
                                            mRadarOverlay.addItem(oItem);
                                            mapTaxiKoordObject.put(keystring, oItem);
                                        } else {
                                            // Wenn nein: Versuchen, das Bild zu erzeugen

                                            // Neues AsyncImageOverlayItem: ruft intern das
                                            // Bild auf.
                                            // ACHTUNG: Erschein erst beim nächsten mal
                                            // loadTaxiData
                                            AsyncImageOverlayItem oItem = new AsyncImageOverlayItem("Taxi" + i, "Taxi" + i,
                                                    latitude, longitude);
                                            oItem.fetchDrawableOnThread(iconurl);
                                            // da jetzt Bild zum Cachen gesendet wurde,
                                            // können wir jetzt in den Cache sehen, bekommen
                                            // aber nur true
                                            // das Bild, nicht unsere neue AsyncImageOverlay
                                            mRadarOverlay.addItem(oItem);
                                            mapTaxiKoordObject.put(keystring, oItem);

                                            // Same as above: with no flag, the next call redraws
                                            // this taxi, by then possibly from the cache.
                                            mapTaxiKoordFlag.remove(keystring);
                                        }
                                    } else {
                                        // Keine iconurl vorhanden, standardicon

                                        OverlayItem oItem = new OverlayItem("Taxi" + i, "Taxi" + i, new GeoPoint(latitude, longitude));

                                        Drawable taxipic = new BitmapDrawable(taxibmp);

                                        if ((busy != null) && (busy.equals("1"))) {
                                            taxipic = new BitmapDrawable(redtaxibmp);
                                        }

                                        mRadarOverlay.addItem(oItem);
                                        taxipic.setBounds(0, 0, width, height);
                                        oItem.setMarker(taxipic);
                                        mapTaxiKoordObject.put(keystring, oItem);
                                    }
                                }
                            } catch (Exception ex) {
                                // manchmal ist wohl noch keine taxi einträge
                            }
                        }// for
                        mOSMap.invalidate();
                    } catch (JSONException e) {
                    }
                }
            }
        }

        /**
         * Returns 0 while no map view is set.
         */
        public float getOSMZoomLevel() {
            if (mOSMap != null) {
                return mOSMap.getZoomLevel();
            }
            return 0;
        }

        /**
         * Only acts when lastGeocodingRequester is 1 (start) or 2 (target). Any other value just
         * invalidates the map. The matching marker must not be null.
         */
        public void moveMarkerToLatitudeLongitudeOSM(double lat, double lng) {
            // SCALE must be large enough that pinsize is at least 1, because createScaledBitmap
            // rejects a zero size. For example, SCALE 2.0 gives a 10 px pin.
            int pinsize = (int) (5 * SCALE);
            if (lastGeocodingRequester == 1) {
                String title = "start";
                // The old marker's drawable is kept and put on the new item, so the icon survives
                // the move.
                Drawable d = startMarker.getDrawable();

                // A new item is built for the new position and the old one is removed first, so
                // the overlay holds a single start marker.
                mStartOverlay.removeItem(startMarker);
                startMarker = new OverlayItem(title, title, new GeoPoint(lat, lng));
                mStartOverlay.addItem(startMarker);
                startMarker.setMarker(d);

                Point p = pointFromGeoPoint(startMarker.getPoint(), mOSMap);
                // This is the inner class's own abstandGelberPunkt, which hides the activity field
                // of the same name. The pin sits this many pixels below the marker's screen point.
                p.y = p.y + abstandGelberPunkt;

                IGeoPoint p1a = mOSMap.getProjection().fromPixels(p.x, p.y);

                if (startPin != null) {
                    mStartOverlay.removeItem(startPin);
                }

                // The E6 values are microdegrees. For example, 52.3° becomes 52300000.
                startPin = new OverlayItem("Hannover", "SampleDescription", new GeoPoint(p1a.getLatitudeE6(), p1a.getLongitudeE6()));
                Bitmap pinbmp = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.pin), pinsize,
                        pinsize, true);
                BitmapDrawable pindrawable = getBitmapDrawable(pinbmp);
                // The pin is centred on its point, whereas the marker keeps its own hotspot.
                startPin.setMarkerHotspot(OverlayItem.HotspotPlace.CENTER);
                mStartOverlay.addItem(startPin);
                startPin.setMarker(pindrawable);

            } else if (lastGeocodingRequester == 2) {
                String title = "ziel";
                Drawable d = targetMarker.getDrawable();

                mStartOverlay.removeItem(targetMarker);
                targetMarker = new OverlayItem(title, title, new GeoPoint(lat, lng));
                mStartOverlay.addItem(targetMarker);
                targetMarker.setMarker(d);

                Point p = pointFromGeoPoint(targetMarker.getPoint(), mOSMap);
                p.y = p.y + abstandGelberPunkt;

                IGeoPoint p1a = mOSMap.getProjection().fromPixels(p.x, p.y);

                if (targetPin != null) {
                    mStartOverlay.removeItem(targetPin);
                }

                targetPin = new OverlayItem("Hannover", "SampleDescription", new GeoPoint(p1a.getLatitudeE6(), p1a.getLongitudeE6()));
                Bitmap pinbmp = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.pin), pinsize,
                        pinsize, true);
                BitmapDrawable pindrawable = getBitmapDrawable(pinbmp);
                targetPin.setMarkerHotspot(OverlayItem.HotspotPlace.CENTER);
                mStartOverlay.addItem(targetPin);
                targetPin.setMarker(pindrawable);
            }
            mOSMap.invalidate();
        }

        public void invalidateOSMMap() {

            mOSMap.invalidate();
        }

        public void drawRouteOSM() {

            routeZeichnenOSM();
            // centerPurpleStartMarkerFlag suppresses the pan to the target exactly once and is
            // then reset.
            if (centerPurpleStartMarkerFlag == false && targetMarker != null) {
                mOSMap.getController().animateTo(targetMarker.getPoint());
            } else {
                centerPurpleStartMarkerFlag = false;
            }

            if (targetMarker != null) {
                showPriceCallOutOSM();
            }
        }

        public void hideRouteOSM() {

            pathoverlay.clearPath();
            mOSMap.invalidate();

            hidePriceCallOutOSM();
            // Zero means "no value": showPriceCallOutOSM leaves the text fields unchanged while
            // cost or distance is 0.
            DataManager.routeCost = 0;
            DataManager.routeDistance = 0;
        }

        public void routeZeichnenOSM() {
            // With no route points, the old path stays and only the route-error broadcast is sent.
            if (DataManager.routePoints != null && DataManager.routePoints.size() > 0) {
                pathoverlay.clearPath();
                for (int i = 0; i < DataManager.routePoints.size(); i++) {

                    DataManager.CPoint pt = DataManager.routePoints.get(i);

                    GeoPoint gp = new GeoPoint(pt.latitude, pt.longitude);

                    pathoverlay.addPoint(gp);
                }
                mOSMap.invalidate();
            } else {
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(ACTION_ROUTEERROR);
                sendBroadcast(broadcastIntent);
            }
        }

        public void showPriceCallOutOSM() {

            // Removes the previous bubble so that only one is ever attached to the map.
            if (bubble != null) {
                mOSMap.removeView(bubble);
                bubble.setVisibility(View.GONE);
            }

            LayoutInflater inflater = getLayoutInflater();
            bubble = (RelativeLayout) inflater.inflate(R.layout.pricebubble, mOSMap, false);

            // A cost of 0 leaves the bubble's price text as inflated from the layout.
            if (DataManager.routeCost != 0) {
                double c = round(DataManager.routeCost, 2);
                String part1 = getResources().getString(R.string.CALCULATOR_COST);
                String coststring = "" + c;
                String allParts = part1 + " " + coststring;

                TextView et = (TextView) bubble.findViewById(R.id.txtPreis);
                et.setText(allParts);
            }
            if (DataManager.routeDistance != 0) {

                // routeDistance is taken as metres. For example, 12345 becomes 12.345 before
                // rounding to two places.
                double km = DataManager.routeDistance / 1000;
                km = round(km, 2);

                String part1 = getResources().getString(R.string.CALCULATOR_DISTANCE);
                String distancestring = "" + km;
                String allParts = part1 + " " + distancestring;

                TextView et = (TextView) bubble.findViewById(R.id.txtEntfernung);
                et.setText(allParts);
            }
            // Smaller screens lift the bubble less. At density 1.5, 70 dp gives (int)(105 + 0.5) =
            // 105 px and 90 dp gives 135 px.
            if (smallscreen || screenheight < 480) {
                int padding_in_dp = 70;
                float scale = getResources().getDisplayMetrics().density;
                int padding_in_px = (int) (padding_in_dp * scale + 0.5f);
                // The negative y offset moves the bubble up from the target point. targetMarker
                // must not be null here.
                MapView.LayoutParams params = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT,
                        targetMarker.getPoint(), MapView.LayoutParams.BOTTOM_CENTER, 0, -padding_in_px);
                bubble.setLayoutParams(params);
            } else {
                int padding_in_dp = 90;

                float scale = getResources().getDisplayMetrics().density;

                int padding_in_px = (int) (padding_in_dp * scale + 0.5f);

                MapView.LayoutParams params = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT,
                        targetMarker.getPoint(), MapView.LayoutParams.BOTTOM_CENTER, 0, -padding_in_px);
                bubble.setLayoutParams(params);
            }

            mOSMap.addView(bubble);
            mOSMap.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED));
            bubble.setVisibility(View.VISIBLE);

            // These views are looked up in the activity layout, not the bubble. Cost is shown
            // unrounded here, with line breaks between label and value.
            if (DataManager.routeCost != 0) {
                String part1 = getResources().getString(R.string.CALCULATOR_COST);
                String coststring = "" + DataManager.routeCost;
                String allParts = part1 + "\n" + getString(R.string.UNIT_EURO) + " " + coststring;

                TextView et = (TextView) findViewById(R.id.txtPreisGoogle);
                et.setText(allParts);
            }
            if (DataManager.routeDistance != 0) {

                double km = DataManager.routeDistance / 1000;
                km = round(km, 2);

                String part1 = getResources().getString(R.string.CALCULATOR_DISTANCE);
                String distancestring = "" + km;
                String allParts = part1 + "\n" + distancestring + " " + getString(R.string.UNIT_KILOMETERS);

                TextView et = (TextView) findViewById(R.id.txtEntfernungGoogle);
                et.setText(allParts);
            }
        }

        public void hidePriceCallOutOSM() {
            // The bubble may still be null if no callout was ever shown.
            mOSMap.removeView(bubble);
        }

        /**
         * Erzeugt den Bildschirmpunkt eines GeoPoints relativ zur linken oberen Ecke der Karte,
         * als Ankerpunkt für Marker.
         */
        public Point pointFromGeoPoint(GeoPoint gp, MapView vw) {
            Point rtnPoint = new Point();
            MapView.Projection projection = vw.getProjection();
            projection.toPixels(gp, rtnPoint);
            GeoPoint geoPointTopLeft = (GeoPoint) projection.fromPixels(0, 0);
            Point topLeftPoint = new Point();
            projection.toPixels(geoPointTopLeft, topLeftPoint);
            // Projection.toPixels yields positions relative to the projection's origin.
            // Subtracting the top-left corner turns them into view coordinates.
            rtnPoint.x -= topLeftPoint.x; // account for top left pixel being screen 0,0 for
                                          // Projection.toPixels
            rtnPoint.y -= topLeftPoint.y; // ditto
            return rtnPoint;
        }

        /**
         * Returns the start or target marker whose square around its screen point contains the
         * touch, or null. Start is tested first, so where the two overlap, start wins.
         */
        public OverlayItem pruefeObLilaMarkerBeruehrt(MotionEvent e) {
            int offset = 50;

            // This is the inner class's radiusPunkte (100), not the activity field. Screens
            // narrower than 600 px use 30.
            int range = radiusPunkte;

            if (smallscreen || screenwidth < 600) {
                range = 30;
            }

            int xpos = (int) e.getX();
            // The touch point is shifted 50 px down before testing, so a touch slightly above the
            // marker point still counts.
            int ypos = (int) e.getY() + offset;

            if (startMarker != null) {
                Point startp = pointFromGeoPoint(startMarker.getPoint(), mOSMap);

                // A range of 100 at point (200, 300) gives the box left 100, top 200, right 300,
                // bottom 400.
                int left = startp.x - range;
                int right = startp.x + range;
                int top = startp.y - range;
                int bottom = startp.y + range;

                Rect r = new Rect(left, top, right, bottom);
                if (r.contains(xpos, ypos)) {
                    return startMarker;
                }
            }

            if (targetMarker != null) {

                Point zielp = pointFromGeoPoint(targetMarker.getPoint(), mOSMap);

                int left = zielp.x - range;
                int right = zielp.x + range;
                int top = zielp.y - range;
                int bottom = zielp.y + range;

                Rect r2 = new Rect(left, top, right, bottom);
                if (r2.contains(xpos, ypos)) {
                    return targetMarker;
                }
            }
            return null;
        }

        /**
         * Pin position minus touch position at drag start. The same fields are used whether the
         * start or the target marker is being moved.
         */
        public int markerOffsetX = 0, markerOffsetY = 0;

        /**
         * bewegterMarker must be startMarker or targetMarker, and the matching pin must not be
         * null.
         */
        public void bewegterMarkerVergroessernOSM(MotionEvent e) {

            float scalefactor = 1.1f;

            // The marker is removed and added again after its drawable is replaced, so it appears
            // once in the overlay.
            mStartOverlay.removeItem(bewegterMarker);
            int xpos = (int) e.getX();
            int ypos = (int) e.getY();

            if (bewegterMarker == startMarker) {
                Point startpinpoint = pointFromGeoPoint(startPin.getPoint(), mOSMap);

                markerOffsetY = startpinpoint.y - ypos;
                markerOffsetX = startpinpoint.x - xpos;
            } else if (bewegterMarker == targetMarker) {
                Point targetpinpoint = pointFromGeoPoint(targetPin.getPoint(), mOSMap);

                markerOffsetY = targetpinpoint.y - ypos;
                markerOffsetX = targetpinpoint.x - xpos;
            }

            bewegterMarker.setMarkerHotspot(OverlayItem.HotspotPlace.BOTTOM_CENTER);
            BitmapDrawable markerdrawable;
            if (bewegterMarker == startMarker) {

                Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.start);
                int width = b.getWidth();
                int height = b.getHeight();
                // Enlarges the icon by 10 %. For example, 40 × 60 px becomes 44 × 66.
                width = (int) (width * scalefactor);
                height = (int) (height * scalefactor);

                Bitmap sb = Bitmap.createScaledBitmap(b, width, height, false);

                markerdrawable = getBitmapDrawable(sb);

                // Alpha 128 draws the dragged marker about half transparent.
                markerdrawable.setAlpha(128);
                bewegterMarker.setMarker(markerdrawable);
                mStartOverlay.addItem(bewegterMarker);

                Point p = pointFromGeoPoint(bewegterMarker.getPoint(), mOSMap);
                // The pin offset grows by the same factor as the icon, truncated to whole pixels.
                // For example, 20 becomes 22.
                double abstand = abstandGelberPunkt * scalefactor;
                p.y = p.y + (int) abstand;

                IGeoPoint p1 = mOSMap.getProjection().fromPixels(p.x, p.y);

                if (startPin != null) {
                    mStartOverlay.removeItem(startPin);
                }

                startPin = new OverlayItem("Hannover", "SampleDescription", new GeoPoint(p1.getLatitudeE6(), p1.getLongitudeE6()));
                // Unlike moveMarkerToLatitudeLongitudeOSM, the pin here is used at its resource
                // size, not scaled by SCALE.
                Bitmap pinbmp = BitmapFactory.decodeResource(getResources(), R.drawable.pin);
                BitmapDrawable pindrawable = getBitmapDrawable(pinbmp);
                startPin.setMarkerHotspot(OverlayItem.HotspotPlace.CENTER);
                mStartOverlay.addItem(startPin);
                startPin.setMarker(pindrawable);
            } else if (bewegterMarker == targetMarker) {

                Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.destination);
                int width = b.getWidth();
                int height = b.getHeight();
                width = (int) (width * scalefactor);
                height = (int) (height * scalefactor);

                Bitmap sb = Bitmap.createScaledBitmap(b, width, height, false);

                markerdrawable = getBitmapDrawable(sb);
                markerdrawable.setAlpha(128);
                bewegterMarker.setMarker(markerdrawable);
                mStartOverlay.addItem(bewegterMarker);

                Point p = pointFromGeoPoint(bewegterMarker.getPoint(), mOSMap);
                double abstand = abstandGelberPunkt * scalefactor;
                p.y = p.y + (int) abstand;

                IGeoPoint p1 = mOSMap.getProjection().fromPixels(p.x, p.y);

                if (targetPin != null) {
                    mStartOverlay.removeItem(targetPin);
                }

                targetPin = new OverlayItem("Hannover", "SampleDescription", new GeoPoint(p1.getLatitudeE6(), p1.getLongitudeE6()));
                Bitmap pinbmp = BitmapFactory.decodeResource(getResources(), R.drawable.pin);
                BitmapDrawable pindrawable = getBitmapDrawable(pinbmp);
                targetPin.setMarkerHotspot(OverlayItem.HotspotPlace.CENTER);
                mStartOverlay.addItem(targetPin);
                targetPin.setMarker(pindrawable);
            }

            mOSMap.invalidate();
        }

    public void bewegterMarkerVerkleinernOSM()
    {
      // anzupassen, wenn die marker-bilder andere größen bekommen haben
      int markerwidth = (int) (30 * SCALE);
      int markerheight = (int) (33 * SCALE);
      int pinsize = (int) (5 * SCALE);

      GeoPoint gp = bewegterMarker.getPoint();
      double lng = gp.getLongitudeE6() / 1e6;
      double lat = gp.getLatitudeE6() / 1e6;
      // Removed and re-added so the overlay holds one copy with the new drawable and hotspot.
      mStartOverlay.removeItem(bewegterMarker);
      if (bewegterMarker.mTitle != null && bewegterMarker.mTitle.equals("start"))
      {
        getStartAddressForCoordinate(lat, lng);
        Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.start);
        b = Bitmap.createScaledBitmap(b, markerwidth, markerheight, true);
        BitmapDrawable startdrawable = getBitmapDrawable(b);

        bewegterMarker.setMarker(startdrawable);
        bewegterMarker.setMarkerHotspot(OverlayItem.HotspotPlace.BOTTOM_CENTER);
        mStartOverlay.addItem(bewegterMarker);
        startMarker = bewegterMarker;

        Point p = pointFromGeoPoint(bewegterMarker.getPoint(), mOSMap);
        // Pixel offset in screen space converted back through the current projection, so the
        // geographic gap between marker and pin depends on the zoom level.
        p.y += abstandGelberPunkt; // gelber Punkt erst <abstand> Pixel unter dem Markerbild und dann horizontal auf den Punkt im gelben Kreis
        IGeoPoint p1 = mOSMap.getProjection().fromPixels(p.x, p.y);
        // Danach wird der gelbe Punkt gesetzt
        if (startPin != null)
          mStartOverlay.removeItem(startPin);
        startPin = new OverlayItem("Hannover", "SampleDescription", new GeoPoint(p1.getLatitudeE6(), p1.getLongitudeE6()));

        Bitmap pinbmp = BitmapFactory.decodeResource(getResources(), R.drawable.pin);
        pinbmp = Bitmap.createScaledBitmap(pinbmp, pinsize, pinsize, true);
        BitmapDrawable pindrawable = getBitmapDrawable(pinbmp);

        startPin.setMarkerHotspot(OverlayItem.HotspotPlace.CENTER);
        mStartOverlay.addItem(startPin);
        startPin.setMarker(pindrawable);
      } else if (bewegterMarker.mTitle != null && bewegterMarker.mTitle.equals("ziel"))
      {
        // Zielmarker
        getTargetAddressForCoordinate(lat, lng);

        Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.destination);
        b = Bitmap.createScaledBitmap(b, markerwidth, markerheight, true);
        BitmapDrawable destdrawable = getBitmapDrawable(b);

        bewegterMarker.setMarker(destdrawable);
        bewegterMarker.setMarkerHotspot(OverlayItem.HotspotPlace.BOTTOM_CENTER);
        mStartOverlay.addItem(bewegterMarker);
        targetMarker = bewegterMarker;

        Point p = pointFromGeoPoint(bewegterMarker.getPoint(), mOSMap);
        p.y += abstandGelberPunkt; // gelber Punkt erst <abstand> Pixel unter dem Markerbild und dann horizontal auf den Punkt im gelben Kreis
        IGeoPoint p1 = mOSMap.getProjection().fromPixels(p.x, p.y);
        // Danach wird der gelbe Punkt gesetzt
        if (targetPin != null)
          mStartOverlay.removeItem(targetPin);

        targetPin = new OverlayItem("Hannover", "SampleDescription", new GeoPoint(p1.getLatitudeE6(), p1.getLongitudeE6()));

        Bitmap pinbmp = BitmapFactory.decodeResource(getResources(), R.drawable.pin);
        pinbmp = Bitmap.createScaledBitmap(pinbmp, pinsize, pinsize, true);
        BitmapDrawable pindrawable = getBitmapDrawable(pinbmp);
        targetPin.setMarkerHotspot(OverlayItem.HotspotPlace.CENTER);
        mStartOverlay.addItem(targetPin);
        targetPin.setMarker(pindrawable);
      }
      // Start coordinates are always taken from the yellow pin, not from the marker image, so
      // DataManager holds the point abandGelberPunkt pixels below the marker's bottom centre.
      DataManager.startLatitude = startPin.getPoint().getLatitudeE6() / 1e6;
      DataManager.startLongitude = startPin.getPoint().getLongitudeE6() / 1e6;
      // wenn der Rechner nicht geoeffnet ist, dann kann der Target-Marker bewegt werden.
      if (!rechnerGeradeGeoeffnet)
      {
        DataManager.targetLatitude = targetPin.getPoint().getLatitudeE6() / 1e6;
        DataManager.targetLongitude = targetPin.getPoint().getLongitudeE6() / 1e6;
        // nur wenn weder Start noch Ziel ausgeblendet sind
        if (DataManager.startLatitude != DataManager.HIDEPOSLAT
                && DataManager.startLongitude != DataManager.HIDEPOSLNG
                && DataManager.targetLatitude != DataManager.HIDEPOSLAT
                && DataManager.targetLongitude != DataManager.HIDEPOSLNG)
          {
            showRouteToast();
          }
      } else
      {
        if (bewegterMarker.mTitle != null && bewegterMarker.mTitle.equals("ziel"))
        {
          DataManager.targetLatitude = targetPin.getPoint().getLatitudeE6() / 1e6;
          DataManager.targetLongitude = targetPin.getPoint().getLongitudeE6() / 1e6;
          // nur wenn weder Start noch Ziel ausgeblendet sind
          if (DataManager.startLatitude != DataManager.HIDEPOSLAT
                  && DataManager.startLongitude != DataManager.HIDEPOSLNG
                  && DataManager.targetLatitude != DataManager.HIDEPOSLAT
                  && DataManager.targetLongitude != DataManager.HIDEPOSLNG)
          {
            showRouteToast();
          }
          // Only a moved target clears the calculator flag. Moving the start leaves it set.
          rechnerGeradeGeoeffnet = false;
        } else
        {
          DataManager.targetLatitude = DataManager.HIDEPOSLAT;
          DataManager.targetLongitude = DataManager.HIDEPOSLNG;
        }
      }
      checkIfRouteComplete();
      mOSMap.invalidate();
    }

    public void hideStartAndDestinationSymbolOSM() {
      // Clears the items as well as detaching the overlay. A later show call rebuilds all four
      // items.
      mStartOverlay.removeAllItems();
      mOSMap.getOverlays().remove(mStartOverlay);
    }
    public void showStartAndDestinationSymbolOSM() {
      mOSMap.getOverlays().add(mStartOverlay);

      Point pOwn = new Point();
      // Degrees times 1e6 cast to int gives the E6 form; 53.55 becomes 53550000. The cast
      // truncates toward zero.
      GeoPoint newPoint = new GeoPoint((int) (TaxiApplication.currentLocation.latitude * 1e6), (int) (TaxiApplication.currentLocation.longitude * 1e6));
      pOwn = pointFromGeoPoint(newPoint, mOSMap);

      getAddressFromLocation(TaxiApplication.currentLocation.longitude, TaxiApplication.currentLocation.latitude, getApplicationContext(),
        new GeocoderHandler());

      GeoPoint center = new GeoPoint(mOSMap.getMapCenter().getLatitudeE6(), mOSMap.getMapCenter().getLongitudeE6());
      Point pStart = new Point();
      pStart.x = screenwidth / 2 - screenwidth / 4;
      pStart.y = screenheight / 2 - screenheight / 4;
      Point pCenter = pointFromGeoPoint(center, mOSMap);
      Point pDiff = new Point();
      // pDiff and pNew shift the map centre so the own position lands at pStart after the
      // animation. For a 1080x1920 screen pStart is (270, 480); with pOwn and pCenter both at
      // (540, 960), pDiff is (-270, -480) and pNew is (810, 1440).
      pDiff.x = pStart.x - pOwn.x;
      pDiff.y = pStart.y - pOwn.y;
      Point pNew = new Point();
      pNew.x = pCenter.x - pDiff.x;
      pNew.y = pCenter.y - pDiff.y;
      IGeoPoint p1 = mOSMap.getProjection().fromPixels(pOwn.x, pOwn.y);
      IGeoPoint p1a = mOSMap.getProjection().fromPixels(pOwn.x, pOwn.y + abstandGelberPunkt);
      IGeoPoint pN = mOSMap.getProjection().fromPixels(pNew.x, pNew.y);
      mOSMap.getController().animateTo(new GeoPoint(pN.getLatitudeE6(), pN.getLongitudeE6()));

      // Each marker and pin is removed before being replaced, so repeated calls do not pile up
      // items in mStartOverlay.
      if (startMarker != null)
        mStartOverlay.removeItem(startMarker);

      // anzupassen, wenn das marker-bild andere größe bekommen hat
      int markerwidth = (int) (30 * SCALE);
      int markerheight = (int) (33 * SCALE);
      int pinsize = (int) (5 * SCALE);

      startMarker = new OverlayItem("Hannover", "SampleDescription", new GeoPoint(p1.getLatitudeE6(), p1.getLongitudeE6()));
      Bitmap startbmp = BitmapFactory.decodeResource(getResources(), R.drawable.start);
      startbmp = Bitmap.createScaledBitmap(startbmp, markerwidth, markerheight, true);
      BitmapDrawable startdrawable = getBitmapDrawable(startbmp);

      startMarker.setMarkerHotspot(OverlayItem.HotspotPlace.BOTTOM_CENTER);
      mStartOverlay.addItem(startMarker);
      startMarker.setMarker(startdrawable);

      if (startPin != null)
        mStartOverlay.removeItem(startPin);

      startPin = new OverlayItem("Hannover", "SampleDescription", new GeoPoint(p1a.getLatitudeE6(), p1a.getLongitudeE6()));
      Bitmap pinbmp = BitmapFactory.decodeResource(getResources(), R.drawable.pin);
      pinbmp = Bitmap.createScaledBitmap(pinbmp, pinsize, pinsize, true);
      BitmapDrawable pindrawable = getBitmapDrawable(pinbmp);

      startPin.setMarkerHotspot(OverlayItem.HotspotPlace.CENTER);
      mStartOverlay.addItem(startPin);
      startPin.setMarker(pindrawable);

      // The target is placed half a screen width to the right of the own position, using the
      // projection from before the animation finishes.
      IGeoPoint p2 = mOSMap.getProjection().fromPixels(pOwn.x + screenwidth / 2, pOwn.y);
      IGeoPoint p2a = mOSMap.getProjection().fromPixels(pOwn.x + screenwidth / 2, pOwn.y + abstandGelberPunkt);

      mOSMap.getController().animateTo(new GeoPoint(pN.getLatitudeE6(), pN.getLongitudeE6()));

      if (targetMarker != null)
        mStartOverlay.removeItem(targetMarker);
      targetMarker = new OverlayItem("Hannover", "SampleDescription", new GeoPoint(p2.getLatitudeE6(), p2.getLongitudeE6()));
      Bitmap destbmp = BitmapFactory.decodeResource(getResources(), R.drawable.destination);
      destbmp = Bitmap.createScaledBitmap(destbmp, markerwidth, markerheight, true);
      BitmapDrawable destdrawable = getBitmapDrawable(destbmp);

      targetMarker.setMarkerHotspot(OverlayItem.HotspotPlace.BOTTOM_CENTER);
      mStartOverlay.addItem(targetMarker);
      targetMarker.setMarker(destdrawable);

      if (targetPin != null)
        mStartOverlay.removeItem(targetPin);
      targetPin = new OverlayItem("Hannover", "SampleDescription", new GeoPoint(p2a.getLatitudeE6(), p2a.getLongitudeE6()));
      Bitmap pinbmp2 = BitmapFactory.decodeResource(getResources(), R.drawable.pin);
      pinbmp2 = Bitmap.createScaledBitmap(pinbmp2, pinsize, pinsize, true);
      BitmapDrawable pindrawable2 = getBitmapDrawable(pinbmp2);

      targetPin.setMarkerHotspot(OverlayItem.HotspotPlace.CENTER);
      mStartOverlay.addItem(targetPin);
      targetPin.setMarker(pindrawable2);
    }

    // verschiebt den bewegten Marker an die Touch-Position und setzt den gelben Punkt neu
    public void bewegterMarkerBewegenOSM(MotionEvent e) {

      // The offsets keep the marker at the same distance from the finger it had when the drag
      // started.
      int xpos = (int) e.getX() + markerOffsetX;
      int ypos = (int) e.getY() + markerOffsetY;
      IGeoPoint p1 = mOSMap.getProjection().fromPixels(xpos, ypos);
      String title = "" + bewegterMarker.mTitle;
      // The replacement item gets its title from this string. The identity check against
      // startMarker/targetMarker decides "start" or "ziel" even when the current title is
      // something else.
      if(bewegterMarker == startMarker)
          title = "start";
      else if(bewegterMarker == targetMarker)
          title = "ziel";

      if (bewegterMarker != null) {
        Drawable d = bewegterMarker.getDrawable();
        mStartOverlay.removeItem(bewegterMarker);
        // A new item is created for every move event. The old drawable is carried over, but no
        // hotspot is set on the new item.
        bewegterMarker = new OverlayItem(title, title, new GeoPoint(p1.getLatitudeE6(), p1.getLongitudeE6()));
        mStartOverlay.addItem(bewegterMarker);
        bewegterMarker.setMarker(d);
        mOSMap.invalidate();
      }

      if (bewegterMarker.mTitle != null && bewegterMarker.mTitle.equals("start")) {
        Point p = pointFromGeoPoint(bewegterMarker.getPoint(), mOSMap);
        p.y += abstandGelberPunkt; // gelber Punkt erst <abstand> Pixel unter dem Markerbild und dann horizontal auf den Punkt im gelben Kreis

        IGeoPoint p1a = mOSMap.getProjection().fromPixels(p.x, p.y);
        if (startPin != null)
            mStartOverlay.removeItem(startPin);

        startPin = new OverlayItem("Hannover", "SampleDescription", new GeoPoint(p1a.getLatitudeE6(), p1a.getLongitudeE6()));

        // The pin bitmap is used at resource size here. Only bewegterMarkerVerkleinernOSM and
        // showStartAndDestinationSymbolOSM scale it to pinsize.
        Bitmap pinbmp = BitmapFactory.decodeResource(getResources(), R.drawable.pin);
        BitmapDrawable pindrawable = getBitmapDrawable(pinbmp);

        startPin.setMarkerHotspot(OverlayItem.HotspotPlace.CENTER);
        mStartOverlay.addItem(startPin);
        startPin.setMarker(pindrawable);
    } else if (bewegterMarker.mTitle != null && bewegterMarker.mTitle.equals("ziel")) {
        // Zielmarker
        Point p = pointFromGeoPoint(bewegterMarker.getPoint(), mOSMap);
        p.y += abstandGelberPunkt; // gelber Punkt erst <abstand> Pixel unter dem Markerbild und dann horizontal auf den Punkt im gelben Kreis

        IGeoPoint p1a = mOSMap.getProjection().fromPixels(p.x, p.y);

        // Danach wird der gelbe Punkt gesetzt
        if (targetPin != null)
            mStartOverlay.removeItem(targetPin);

        targetPin = new OverlayItem("Hannover", "SampleDescription", new GeoPoint(p1a.getLatitudeE6(), p1a.getLongitudeE6()));

        Bitmap pinbmp = BitmapFactory.decodeResource(getResources(), R.drawable.pin);
        BitmapDrawable pindrawable = getBitmapDrawable(pinbmp);

        targetPin.setMarkerHotspot(OverlayItem.HotspotPlace.CENTER);
        mStartOverlay.addItem(targetPin);
        targetPin.setMarker(pindrawable);
    }
    }

    // zentriert die Karte auf die Koordinate; der Parameter animated wird nicht ausgewertet
    public void moveOSMMapTo(double latitude, double longitude, boolean animated) {
      GeoPoint newPoint = new GeoPoint((int) (latitude * 1e6), (int) (1e6 * longitude));
      MapController mapControl = mOSMap.getController();
      mapControl.setCenter(newPoint);
      // Passing true makes the overlay treat this as a finished move, which stores the point as
      // the current location and triggers a geocode.
      if (overlay != null)
        overlay.update(mOSMap, true, newPoint);
    }

    private class MyOverlay extends ItemizedOverlay<OverlayItem> {
        private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();
        private Drawable mDrawable;
        public MyOverlay(Drawable pDefaultMarker, ResourceProxy pResourceProxy) {
            super(pDefaultMarker, pResourceProxy);

            mDrawable = pDefaultMarker;
        }
        @Override
        protected OverlayItem createItem(int arg0) {
            return(mOverlays.get(arg0));
        }
        @Override
        public int size() {
            return(mOverlays.size());
        }
        @Override
        public boolean onSnapToItem(int arg0, int arg1, Point arg2, IMapView arg3) {
            return(false);
        }
        @Override
        public boolean onTouchEvent(MotionEvent e, MapView mapView) {
            // call before super.onTouchEvent incase we consume the event
            boolean upEvent = (e.getAction() == MotionEvent.ACTION_UP);
            update(mapView, upEvent);
            return super.onTouchEvent(e, mapView);
        }
        public void update(MapView mapView, boolean dragEnded) {
            IGeoPoint geoPoint = mapView.getMapCenter();
            update(mapView, dragEnded, geoPoint);
        }
        public void update(MapView map, boolean dragEnded, IGeoPoint iGeoPoint) {
            // The text view is blanked at once. The geocoder result arrives later through
            // GeocoderHandler.
            locInfo = "";
            if (dragEnded) {
                double latitude = iGeoPoint.getLatitudeE6() / 1e6;
                double longitude = iGeoPoint.getLongitudeE6() / 1e6;
                TaxiApplication.currentLocation.latitude = latitude;
                TaxiApplication.currentLocation.longitude = longitude;
                // With the fare calculator on, the current location is still updated, but there is
                // no address lookup and no item is added.
                if (fahrpreisRechnerAn == false) {
                    getAddressFromLocation(longitude, latitude, getApplicationContext(), new GeocoderHandler());
                    OverlayItem oItem = new OverlayItem("Hannover", "SampleDescription", new GeoPoint(52370816, 9735936));
                    // One item is appended per finished drag, and nothing here clears mOverlays,
                    // so size() grows with every drag.
                    mOverlays.add(oItem);
                    mDrawable.setBounds(0, 0, mDrawable.getIntrinsicWidth(), mDrawable.getIntrinsicHeight());
                    oItem.setMarker(mDrawable);
                    populate();
                }
            }
            TextView results = (TextView) findViewById(R.id.textView1);
            results.setText(locInfo);
        }
    }


	}

	/**
	 * Routes map calls to OSM when welcheKarte is 0 and to Google Maps when it is 1. Only that
	 * controller is created. Other values make every call a no-op, with zoom 0 and a null centre.
	 * Some calls act on Google only.
	 */
	private class MapAdapter
	{
		OpenStreetMapController osmcontroller;
		GoogleMapsV2Controller googlecontroller;
		int welcheKarte;
		Activity mActivity;

		public MapAdapter(int nummerKarte, Activity activity)
		{
			welcheKarte = nummerKarte;
			mActivity = activity;
		}

		public void neuerFollowTaxiPunkt(double lat, double lon)
		{
			if (welcheKarte == 1)
			{
				googlecontroller.neuerFollowTaxiPunktGoogle(lat, lon);
			}
			else
			{
				osmcontroller.osmtaxi = new GreenTaxiOSM(new GeoPoint(lat, lon));
			}

		}

		public void neuerFollowTaxiPunkt(LatLng punkt)
		{
			if (welcheKarte == 1)
			{
				googlecontroller.neuerFollowTaxiPunktGoogle(punkt);
			}

		}

		public void zoomToAnfahrt()
		{
			if (istLaufenderVorgang())
			{
				Log.d(TAG, "zoomToAnfahrt: " + getVorgang().followLatitude + " "
						+ getVorgang().followLongitude);
			}

			if (welcheKarte == 0)
			{
				osmcontroller.osmZoomToAnfahrt();
			}
			else if (welcheKarte == 1)
			{
				googlecontroller.googleZoomToAnfahrt();
			}

		}

		public void stoppeGelbesTaxi()
		{
			if (welcheKarte == 1)
			{
				googlecontroller.stoppeGelbesTaxi();
			}
		}

		public boolean yellowTaxiFaehrt()
		{
			if (welcheKarte == 1)
			{
				return googlecontroller.yellowTaxi != null
						&& googlecontroller.yellowTaxi.taxiFaehrt();
			}

			return false;
		}

		/**
		 * Fetches radar info, then reposts itself every 5000 ms. removeCallbacks first keeps at
		 * most one run pending.
		 */
		public void doStartRadarRequest()
		{
			TaxiApplication myApp = TaxiApplication.getInstance(mActivity);

			myApp.getRadarInfo();

			if (runRadar != null)
			{
				handler.removeCallbacks(runRadar);
				handler.postDelayed(runRadar, 5000);
			}
			else
			{
				runRadar = new Runnable()
				{
					public void run()
					{
						doStartRadarRequest();
					}
				};

				handler.postDelayed(runRadar, 5000);
			}
		}

		
		public void createMap(Bundle savedInstanceState)
		{
			if (welcheKarte == 0)
			{
				osmcontroller = new OpenStreetMapController(mActivity);
				osmcontroller.createOSMMap();
			}
			else if (welcheKarte == 1)
			{
				googlecontroller = new GoogleMapsV2Controller(mActivity);
				googlecontroller.createMap(savedInstanceState);
			}

			// Schedules the first radar run 5 s after map creation; the same runRadar is shared
			// with onResume and onPause.
			if (runRadar != null)
			{
				handler.removeCallbacks(runRadar);
				handler.postDelayed(runRadar, 5000);
			}
			else
			{
				runRadar = new Runnable()
				{
					public void run()
					{
						doStartRadarRequest();
					}
				};
				handler.postDelayed(runRadar, 5000);
			}
		}

		public void onResume()
		{
			if (runRadar != null)
			{
				handler.removeCallbacks(runRadar);
				handler.postDelayed(runRadar, 5000);
			}
			else
			{
				runRadar = new Runnable()
				{
					public void run()
					{
						doStartRadarRequest();
					}
				};
				handler.postDelayed(runRadar, 5000);
			}
			if (welcheKarte == 1)
			{
				googlecontroller.onResume();
			}

			setTaxiCounter(0);
		}

		/**
		 * Removing the pending run stops the radar loop while paused; onResume starts it again.
		 */
		public void onPause()
		{
			if (runRadar != null)
			{
				handler.removeCallbacks(runRadar);
			}

			if (welcheKarte == 1)
			{
				googlecontroller.onPause();
			}
		}

		public void loadTaxiData()
		{

			if (welcheKarte == 0)
			{
				osmcontroller.loadTaxiDataOSM();
			}
			else if (welcheKarte == 1)
			{
				googlecontroller.loadTaxiDataGoogle();
			}

		}

		public void loadStationData()
		{

			if (welcheKarte == 0)
			{
				osmcontroller.loadStationDataOSM();
			}
			else if (welcheKarte == 1)
			{
				googlecontroller.loadStationDataGoogle();
			}

		}

		public void zoomToUserLocation()
		{
			if (welcheKarte == 0)
			{
				getCurrentLocationAndZoom();
			}
			else if (welcheKarte == 1)
			{
				googlecontroller.googleZoomToUserLocation();
			}
		}

		public void zoomOutFromUserlocation()
		{
			if (welcheKarte == 0)
			{
				getCurrentLocationAndZoom();
			}
			else if (welcheKarte == 1)
			{
				googlecontroller.googleZoomOutFromUserLocation();
			}
			
		}

		public void moveMapTo(double latitude, double longitude, boolean animated)
		{
			Log.d(TAG, "moveMapTo " + latitude + " " + longitude);

			if (welcheKarte == 0)
			{
				osmcontroller.moveOSMMapTo(latitude, longitude, animated);
			}
			else if (welcheKarte == 1)
			{
				googlecontroller.moveGoogleMapTo(latitude, longitude, animated);
			}
		}

		public void setZoom(float zoom)
		{
			if (welcheKarte == 0)
			{
				osmcontroller.setOSMZoom(zoom);
			}
			else if (welcheKarte == 1)
			{
				googlecontroller.setGoogleZoom(zoom);
			}
		}

		public float getZoomLevel()
		{
			float zoomlevel = 0.0f;

			if (welcheKarte == 0)
			{
				zoomlevel = osmcontroller.getOSMZoomLevel();
			}
			else if (welcheKarte == 1)
			{
				zoomlevel = googlecontroller.getGoogleZoomLevel();
			}
			return zoomlevel;
		}

		public IGeoPoint getMapCenterGeopoint()
		{
			IGeoPoint geopoint = null;

			if (welcheKarte == 0)
			{
				geopoint = osmcontroller.getMapCenterOSM();
			}
			else if (welcheKarte == 1)
			{
				geopoint = googlecontroller.getGoogleMapCenter();
			}
			return geopoint;
		}

		public void onDestroy()
		{
			if (welcheKarte == 0)
			{
				osmcontroller.onDestroyOSMMap();
			}
		}

		public void hidePriceCallOut()
		{
			if (welcheKarte == 0)
			{
				osmcontroller.hidePriceCallOutOSM();
			}
		}

		public void moveMarkerToLatitudeLongitude(double lat, double lng)
		{
			if (welcheKarte == 0)
			{
				osmcontroller.moveMarkerToLatitudeLongitudeOSM(lat, lng);
			}
			else if (welcheKarte == 1)
			{
				googlecontroller.moveMarkerToLatitudeLongitudeGoogle(lat, lng);
			}
		}

		public void drawRoute()
		{
			if (welcheKarte == 0)
			{
				osmcontroller.drawRouteOSM();
			}
			else if (welcheKarte == 1)
			{
				googlecontroller.drawRouteGoogle();
			}

		}

		public void hideRoute()
		{
			if (welcheKarte == 0)
			{
				osmcontroller.hideRouteOSM();
			}
			else if (welcheKarte == 1)
			{
				googlecontroller.hideRouteGoogle();
			}

		}

		public void invalidate()
		{
			if (welcheKarte == 0)
			{
				osmcontroller.invalidateOSMMap();
			}

		}

		public void hideStartAndDestinationSymbol()
		{
			if (welcheKarte == 0)
			{
				osmcontroller.hideStartAndDestinationSymbolOSM();
			}
			else if (welcheKarte == 1)
			{
				googlecontroller.hideStartAndDestinationSymbolGoogle();
			}

		}

		
		public void showStartAndDestinationSymbol()
		{
			if (welcheKarte == 0)
			{
				osmcontroller.showStartAndDestinationSymbolOSM();
			}
			else if (welcheKarte == 1)
			{
				googlecontroller.showStartAndDestinationSymbolGoogle();
			}

		}
	}

  private class GoogleMapsV2Controller
  {
    com.google.android.gms.maps.MapView mMapView;
    GoogleMap mMap;
    Polyline routeLine;
    Activity mActivity;
    Marker startMarker = null, startPin = null, targetMarker = null, targetPin = null;
    Marker TaxiMarker = null;
    int dipValue = 50;
    int pixels = 20;
    public YellowTaxiGoogle yellowTaxi = null;
    public GreenTaxiGoogle greentaxi = null;

    Runnable runLocUpdate = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "runLocUpdate");
            startLocUpdate();

        }

    };

    /* Darstellung des taxiIcons an der jeweiligen Position auf der Map */
    public  Map<String, Marker> mapStationKoordObject = new HashMap<>();
    public  Map<String, String>  mapStationKoordFlag = new HashMap<>();

    public  Map<String, Marker> mapTaxiKoordObject = new HashMap<>();
    public  Map<String, String>  mapTaxiKoordFlag = new HashMap<>();

    public ArrayList<OverlayItem> oitems = new ArrayList<OverlayItem>();
    public GoogleMapsV2Controller(Activity activity)
    {
      mActivity = activity;
    }
    public Location getMyLocationGoogle()
    {
      // Null until the map has been set up, and also null while no location fix is known.
      if (mMap != null)
        return (mMap.getMyLocation());
      return (null);
    }

    public void createMap(Bundle savedInstanceState)
    {
      dipValue = 50;
      DisplayMetrics metrics = mActivity.getResources().getDisplayMetrics();
      // 50 dip converted to pixels for this display; at density 2.0 that is 100 px.
      pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);

      // Markers are reset so a recreated map does not try to remove markers belonging to the
      // previous GoogleMap.
      startMarker = null;
      startPin = null;
      targetMarker = null;
      targetPin = null;

      // A fresh default location replaces any earlier one on every createMap call.
      TaxiApplication.currentLocation = new Store.FavouriteLocation();
      TaxiApplication.currentLocation.latitude = 53.55;
      TaxiApplication.currentLocation.longitude = 10.0;
      RelativeLayout relmap = (RelativeLayout) findViewById(R.id.relMap);
      GoogleMapOptions options = new GoogleMapOptions();
      // The camera starts at (0, 0) at MIN_ZOOM and is expected to be moved once a location is
      // known.
      options.camera(new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0, 0));

      mMapView = new com.google.android.gms.maps.MapView(mActivity, options);
      relmap.addView(mMapView);
      // MapView needs its lifecycle calls forwarded by the activity, starting with onCreate,
      // before the map can be obtained.
      mMapView.onCreate(savedInstanceState);

      setUpMapIfNeeded();

    }

		public void onResume()
		{
			if (mMapView != null)
			{
				mMapView.onResume();
			}
			setUpMapIfNeeded();
		}

		public void onPause()
		{
			if (mMapView != null)
			{
				mMapView.onPause();
			}
		}

		public void stoppeGelbesTaxi()
		{
			// clear() also removes every other marker and the route line from the map. The fields
			// that refer to them keep their values.
			if (TaxiMarker != null)
			{
				TaxiMarker.remove();
                mMap.clear();
			}
		}

		public void neuerFollowTaxiPunktGoogle(double latitude, double longitude)
		{
			LatLng p = new LatLng(latitude, longitude);
			neuerFollowTaxiPunktGoogle(p);
		}

		public void neuerFollowTaxiPunktGoogle(LatLng punkt)
		{

			if (TaxiMarker != null)
			{
				TaxiMarker.remove();
			}

			// The icon is decoded and scaled on every call. pixels is a raw pixel size, not dp.
			Bitmap taxibmp = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.taxirocket);

			taxibmp = Bitmap.createScaledBitmap(taxibmp, pixels, pixels, true);

			TaxiMarker = mMap.addMarker(new MarkerOptions().position(punkt).icon(BitmapDescriptorFactory.fromBitmap(taxibmp)).draggable(true).anchor(0.5f, 0.5f));
			greentaxi = new GreenTaxiGoogle(punkt);

			// The simulated taxi drives a route to the pickup point that takes the time left.
			if (yellowTaxi == null && getVorgang().geschaetzteAnkunftszeit != null && getVorgang().latitude != null)
			{
				yellowTaxi = new YellowTaxiGoogle(mActivity, new LatLng(getVorgang().latitude, getVorgang().longitude),
						getVorgang().geschaetzteAnkunftszeit.getTime());
				bWaitForRouteAfterStart = true;
				yellowTaxi.start();
			}
		}

		private void setUpMapIfNeeded()
		{
			// The map is fetched only once. If initialization fails, mMap stays null and the next
			// onResume tries again.
			if (mMap == null)
			{
				try
				{
					MapsInitializer.initialize(mActivity);
					mMap = mMapView.getMap();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				if (mMap != null)
				{
					setUpMap();
				}
			}
		}

		private void setUpMap()
		{
			mMap.getUiSettings().setZoomControlsEnabled(false);

			// The my-location layer needs both permissions. Without them only a message is shown.
			if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
			{
				mMap.getUiSettings().setMyLocationButtonEnabled(false);
				mMap.setMyLocationEnabled(true);
			}
			else
			{
				Toast.makeText(mActivity, getString(R.string.SECURITY_NO_LOCATION), Toast.LENGTH_LONG).show();
			}

			// The first camera position is the last known location at MIN_ZOOM, and only if there
			// is one.
			if (TaxiApplication.currentLocation != null)
			{
				CameraUpdate u = CameraUpdateFactory.newLatLngZoom(new LatLng(
						TaxiApplication.currentLocation.latitude,
						TaxiApplication.currentLocation.longitude), MIN_ZOOM);
				mMap.animateCamera(u);
			}

			mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener()
			{

				@Override
				public void onCameraChange(CameraPosition cameraPosition)
				{
					// locInfo is reset on every camera change, so both text fields are emptied
					// below.
					locInfo = "";

					double la = cameraPosition.target.latitude;
					double lo = cameraPosition.target.longitude;

					LatLng centerPos = new LatLng(la, lo);

					// Ermittle den zentralen Punkt
					Point pCenter = mMap.getProjection().toScreenLocation(centerPos);

					// Verschiebe den zentralen Punkt noch um 27,5dp nach unten
					float pixels = dipToPixelsFromOutside(27.5f);
					// The camera target lies 27.5dp above the yellow dot, so the center point is
					// shifted down by that much before converting back. The coordinate under the
					// dot, not the camera target, is what gets written to the shared current
					// location.
					pCenter.y = pCenter.y + (int) pixels;

					// Jetzt kann man die Position unter dem gelben Punkt bestimmen
					LatLng untergelbemPunkt = mMap.getProjection().fromScreenLocation(pCenter);

					TaxiApplication.currentLocation.latitude = untergelbemPunkt.latitude;
					TaxiApplication.currentLocation.longitude = untergelbemPunkt.longitude;

					// Standort-Update verzoegert (neu) anstossen, solange der Fahrpreisrechner aus ist
                    if (!fahrpreisRechnerAn)
                    {
                        // Removing before posting makes each camera change restart the delay.
                        // startLocUpdate therefore runs only once the camera has stayed still for
                        // MINIMUM_TIME_BETWEEN_LOCUPDATES, and never while the fare calculator is
                        // on.
                        handler.removeCallbacks(runLocUpdate);
                        handler.postDelayed(runLocUpdate, TaxiApplication.MINIMUM_TIME_BETWEEN_LOCUPDATES);
                    }

					TextView results = (TextView) findViewById(R.id.textView1);

					TextView balkentext = (TextView) findViewById(R.id.textAdressBalken);
					// The bar is scaled down only while it still shows text, before that text is
					// cleared.
					if ((balkentext != null) && (!balkentext.getText().equals("")))
					{
						scaleBalkenDown();
					}

					if (results != null)
					{
						results.setText(locInfo);
					}

					if (balkentext != null)
					{
						balkentext.setText(locInfo);
					}
				}
			});
		}


        public void moveMarkerToLatitudeLongitudeGoogle(double latitude, double longitude)
        {
            LatLng startPos;
            LatLng targetPos;

			Log.d(TAG, "moveMarkerToLatitudeLongitudeGoogle ");

            // Welcher Marker wird verschoben?
            if (lastGeocodingRequester == 1) {
                startPos = new LatLng(latitude, longitude);

                Point pStart = mMap.getProjection().toScreenLocation(startPos);

                // Der Pin befindet sich abstandGelberPunkt Pixel unter dem Start-Symbol
                LatLng p1a = mMap.getProjection().fromScreenLocation(new Point(pStart.x, pStart.y + abstandGelberPunkt));

                startMarker.setPosition(startPos);
                startPin.setPosition(p1a);
            }
            else if (lastGeocodingRequester == 2)
            {
                targetPos = new LatLng(latitude, longitude);

                Point pTarget = mMap.getProjection().toScreenLocation(targetPos);

                // Der Pin befindet sich abstandGelberPunkt Pixel unter dem Ziel-Symbol
                LatLng p1a = mMap.getProjection().fromScreenLocation(new Point(pTarget.x, pTarget.y + abstandGelberPunkt));

                targetMarker.setPosition(targetPos);
                targetPin.setPosition(p1a);
            }
        }

		public void moveGoogleMapTo(double latitude, double longitude, boolean animated)
		{
			if (!animated)
			{
				mMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(latitude, longitude)));
			}
			else
			{
				mMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(latitude, longitude)), 500, null);
			}
		}

		public void setGoogleZoom(float zoom)
		{
			if (mMap != null)
			{
				mMap.animateCamera(CameraUpdateFactory.zoomTo(zoom), 500, null);
			}
		}

		public float getGoogleZoomLevel()
		{
			// Returns 10 until the map is available.
			return mMap != null ? mMap.getCameraPosition().zoom : 10;
		}

		public void drawRouteGoogle()
		{
			// The previous line is removed first so that only one route line is ever on the map.
			if (routeLine != null)
			{
				routeLine.remove();
				routeLine = null;
			}

			// A route needs at least two points. Otherwise a route error is broadcast and cost and
			// distance are zeroed, so the two blocks below leave the cleared fields empty.
			if ((DataManager.routePointsGoogle != null) && (DataManager.routePointsGoogle.size() > 1))
			{
				PolylineOptions rectOptions = new PolylineOptions().addAll(DataManager.routePointsGoogle).color(getResources().getColor(R.color.black)).width(3);
				routeLine = mMap.addPolyline(rectOptions);

			}
			else
			{
				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction(ACTION_ROUTEERROR);
				sendBroadcast(broadcastIntent);

				DataManager.routeCost = 0.0;
				DataManager.routeDistance = 0.0;

				TextView tv1 = (TextView) findViewById(R.id.txtPreisGoogle);
				TextView tv2 = (TextView) findViewById(R.id.txtEntfernungGoogle);
				tv1.setText("");
				tv2.setText("");
			}

			if (DataManager.routeCost != 0.0)
			{
				// The cost is rounded to cents, then formatted to one decimal place with a "0"
				// appended. Example: 8.274 becomes 8.27, then "8.3", then "8.30". String.format
				// uses the default locale, so the separator may be a comma.
				double c = (double) Math.round(DataManager.routeCost * 100) / 100;
				String part1 = getResources().getString(R.string.CALCULATOR_COST);
				String coststring = getString(R.string.UNIT_CURRENCY) + " " + String.format("%.1f", c);
				// eine Null anhaengen, der Betrag wird auf eine Nachkommastelle gezeigt
				coststring = coststring + "0";
				String allParts = part1 + "\n" + coststring;

				TextView et = (TextView) findViewById(R.id.txtPreisGoogle);
				et.setText(allParts);
			}

			if (DataManager.routeDistance != 0.0)
			{
				// routeDistance is in meters. Example: 12345 m gives 12.345 km before rounding.
				double km = DataManager.routeDistance / 1000;
				km = round(km, 2);

				String part1 = getResources().getString(R.string.CALCULATOR_DISTANCE);
				String distancestring = km + " " + getString(R.string.UNIT_KILOMETERS);
				String allParts = part1 + "\n" + distancestring;

				TextView et = (TextView) findViewById(R.id.txtEntfernungGoogle);
				et.setText(allParts);
			}
		}

		public void hideRouteGoogle()
		{
			if (routeLine != null)
			{
				routeLine.remove();
				routeLine = null;
			}
		}

		IGeoPoint getGoogleMapCenter()
		{
			// Returns null until the map is available.
			GeoPoint point = null;
			if (mMap != null)
			{
				LatLng ll = mMap.getCameraPosition().target;
				int lat = (int) (ll.latitude * 1E6);
				int lng = (int) (ll.longitude * 1E6);
				point = new GeoPoint(lat, lng);
			}
			return point;
		}

		public void googleZoomToUserLocation()
		{
			if (mMap != null)
			{
				Location loc = mMap.getMyLocation();
				if (loc != null)
				{
					mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
							loc.getLatitude(), loc.getLongitude()), MIN_ZOOM), 500, null);
				}
			}
		}

        public void googleZoomToAnfahrt()
        {
            if (mMap != null && yellowTaxi != null)
            {
                LatLng ll = yellowTaxi.getActualPosition();
                // Only positions with positive latitude and longitude are used, so zero counts as
                // no position.
                if (ll != null && ll.latitude > 0 && ll.longitude > 0)
                {
                    Point p = mMap.getProjection().toScreenLocation(ll);
                    // The camera centers 50dp above the taxi, so the taxi appears 50dp below the
                    // middle of the screen, at zoom MIN_ZOOM-1.
                    int pixels = (int) diptopixels(mActivity, 50);
                    p.y = p.y-pixels;

                    LatLng l = mMap.getProjection().fromScreenLocation(p);

                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
                            l.latitude, l.longitude), MIN_ZOOM-1), 500, null);
                }
            }
            else if (mMap != null && greentaxi != null)
            {
                // The green taxi is followed through the coordinates stored in the current
                // Vorgang.
                Store.Vorgang v = getVorgang();
                LatLng ll = new LatLng(v.followLatitude, v.followLongitude);

                if (ll != null && ll.latitude > 0 && ll.longitude > 0)
                {
                    Point p = mMap.getProjection().toScreenLocation(ll);
                    int pixels = (int) diptopixels(mActivity, 50);
                    p.y = p.y-pixels;

                    LatLng l = mMap.getProjection().fromScreenLocation(p);

                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
                            l.latitude, l.longitude), MIN_ZOOM-1), 500, null);
                }
            }
        }

		public void googleZoomOutFromUserLocation()
		{
			if (mMap != null)
			{
				Location loc = mMap.getMyLocation();
				if (loc != null)
				{
					mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
							loc.getLatitude(), loc.getLongitude()), MAX_ZOOM), 500, null);
				}
			}
		}

		public void hideStartAndDestinationSymbolGoogle()
		{
			if (startMarker != null)
			{
				startMarker.remove();
			}

			if (startPin != null)
			{
				startPin.remove();
			}

			if (targetMarker != null)
			{
				targetMarker.remove();
			}

			if (targetPin != null)
			{
				targetPin.remove();
			}
		}


		/**
		 * Zeige die Symbole fuer Start und Ziel samt ihren Pins
		 * 
		 * @return true, wenn die Symbole gesetzt wurden, false, wenn keine Position vorhanden war
		 */
		public boolean showStartAndDestinationSymbolGoogle()
		{
			if (startMarker != null)
			{
				startMarker.remove();
			}

			if (startPin != null)
			{
				startPin.remove();
			}

			if (targetMarker != null)
			{
				targetMarker.remove();
			}

			if (targetPin != null)
			{
				targetPin.remove();
			}

			LatLng myPos = mMap.getCameraPosition().target;

			// Without a camera target, the calculator is closed, false is returned, and the
			// message appears after one second.
			if (myPos == null)
			{
				handler.postDelayed(new Runnable()
				{

					@Override
					public void run()
					{
						Toast.makeText(mActivity, mActivity.getString(R.string.NoPosition), Toast.LENGTH_SHORT).show();
					}
				}, 1000);
				closeCalculator();
				return false;
			}
			else
			{
				// The device location is preferred over the camera target when it is known.
				if (this.mMap.getMyLocation() != null)
				{
					myPos = new LatLng(this.mMap.getMyLocation().getLatitude(), this.mMap.getMyLocation().getLongitude());
				}

				// Bestimme relative Verschiebung der Karte
				// Position des Handys in Pixeln
				Point pOwn = mMap.getProjection().toScreenLocation(myPos);
				Point pCenter = mMap.getProjection().toScreenLocation(mMap.getCameraPosition().target);
				// schiebe den merken Punkt um screenwidth/4 nach links und screenheight/4 nach oben
				Point pStart = new Point();

				// This is the screen point one quarter in from the left and top, where the own
				// position should end up. Example: 1080x1920 gives (270, 480).
				pStart.x = screenwidth / 2 - screenwidth / 4;
				pStart.y = screenheight / 2 - screenheight / 4;

				Point pDiff = new Point();
				pDiff.x = pStart.x - pOwn.x;
				pDiff.y = pStart.y - pOwn.y;

				// The camera center moves by the opposite of the gap from pStart to pOwn. Example:
				// pCenter and pOwn both at (540, 960) give pDiff (-270, -480) and pNew (810,
				// 1440); centering there puts the own position at (270, 480).
				Point pNew = new Point();
				pNew.x = pCenter.x - pDiff.x;
				pNew.y = pCenter.y - pDiff.y;

				// Der Pin befindet sich abstandGelberPunkt Pixel unter dem Start-Symbol
				LatLng p1a = mMap.getProjection().fromScreenLocation(new Point(pOwn.x, pOwn.y + abstandGelberPunkt));

				// Erst mal ein wenig rauszoomen
				mMap.animateCamera(CameraUpdateFactory.zoomTo(CALC_ZOOM));

				LatLng pN = mMap.getProjection().fromScreenLocation(new Point(pNew.x, pNew.y));
				moveGoogleMapTo(pN.latitude, pN.longitude, true);

				// Hole das Drawable
				int markerwidth = (int) (60 * SCALE);
				int markerheight = (int) (66 * SCALE);
				int pinsize = (int) (10 * SCALE);

				Bitmap startbmp = BitmapFactory.decodeResource(getResources(), R.drawable.start);
				startbmp = Bitmap.createScaledBitmap(startbmp, markerwidth, markerheight, true);

				// Markers are anchored at their bottom center, and pins at their center,
				// abstandGelberPunkt pixels below.
				startMarker = mMap.addMarker(new MarkerOptions().position(myPos).icon(BitmapDescriptorFactory.fromBitmap(startbmp)).draggable(true).anchor(0.5f, 1.0f));
				Bitmap pinbmp = BitmapFactory.decodeResource(getResources(), R.drawable.pin);
				pinbmp = Bitmap.createScaledBitmap(pinbmp, pinsize, pinsize, true);

				startPin = mMap.addMarker(new MarkerOptions().position(p1a).icon(BitmapDescriptorFactory.fromBitmap(pinbmp)).draggable(false).anchor(0.5f, 0.5f));

				// P2 ist um eine halbe Bildschirmbreite nach rechts verschoben
				LatLng p2 = mMap.getProjection().fromScreenLocation(new Point(pOwn.x + screenwidth / 2, pOwn.y));
				LatLng p2a = mMap.getProjection().fromScreenLocation(new Point(pOwn.x + screenwidth / 2, pOwn.y + abstandGelberPunkt));
				Bitmap destbmp = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.destination), markerwidth, markerheight, true);
				targetMarker = mMap.addMarker(new MarkerOptions().position(p2).icon(BitmapDescriptorFactory.fromBitmap(destbmp)).draggable(true).anchor(0.5f, 1.0f));
				// Both pins share the same scaled bitmap.
				targetPin = mMap.addMarker(new MarkerOptions().position(p2a).icon(BitmapDescriptorFactory.fromBitmap(pinbmp)).draggable(false).anchor(0.5f, 0.5f));

				// During a drag the pin is kept abstandGelberPunkt pixels below its marker. On
				// drag end the address lookup uses the pin's position, not the marker's.
				mMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener()
				{
					@Override
					public void onMarkerDrag(Marker marker)
					{

						// Ein Marker wird verschoben...
						if (marker.equals(startMarker))
						{
							// Achtung: es muss der Punkt unter der blauen Steckfahne sein.
							Point pStart = mMap.getProjection().toScreenLocation(marker.getPosition());
							pStart.y = pStart.y + abstandGelberPunkt;
							LatLng pinpos = mMap.getProjection().fromScreenLocation(pStart);
							startPin.setPosition(pinpos);

						}
						else if (marker.equals(targetMarker))
						{
							// Achtung: es muss der Punkt unter der blauen Steckfahne sein.
							Point pDest = mMap.getProjection().toScreenLocation(marker.getPosition());
							pDest.y = pDest.y + abstandGelberPunkt;
							LatLng pinpos = mMap.getProjection().fromScreenLocation(pDest);
							targetPin.setPosition(pinpos);
						}
					}

					@Override
					public void onMarkerDragEnd(Marker marker)
					{
						// Ein Marker wurde verschoben und ist nun abgesetzt
						if (marker.equals(startMarker))
						{
							// Achtung: es muss der Punkt unter der blauen Steckfahne sein.
							Point pStart = mMap.getProjection().toScreenLocation(marker.getPosition());
							pStart.y = pStart.y + abstandGelberPunkt;
							LatLng pinpos = mMap.getProjection().fromScreenLocation(pStart);
							startPin.setPosition(pinpos);

							getStartAddressForCoordinate(pinpos.latitude, pinpos.longitude);
						}
						else if (marker.equals(targetMarker))
						{
							// Achtung: es muss der Punkt unter der blauen Steckfahne sein.
							Point pDest = mMap.getProjection().toScreenLocation(marker.getPosition());
							pDest.y = pDest.y + abstandGelberPunkt;
							LatLng pinpos = mMap.getProjection().fromScreenLocation(pDest);
							targetPin.setPosition(pinpos);

							getTargetAddressForCoordinate(pinpos.latitude, pinpos.longitude);
						}

						markerBewegtGoogle(marker);
					}

					@Override
					public void onMarkerDragStart(Marker marker)
					{

						// Ein Marker wird verschoben...
						if (marker.equals(startMarker))
						{
							// Achtung: es muss der Punkt unter der blauen Steckfahne sein.
							Point pStart = mMap.getProjection().toScreenLocation(marker.getPosition());
							pStart.y = pStart.y + abstandGelberPunkt;
							LatLng pinpos = mMap.getProjection().fromScreenLocation(pStart);
							startPin.setPosition(pinpos);

						}
						else if (marker.equals(targetMarker))
						{
							// Achtung: es muss der Punkt unter der blauen Steckfahne sein.
							Point pDest = mMap.getProjection().toScreenLocation(marker.getPosition());
							pDest.y = pDest.y + abstandGelberPunkt;
							LatLng pinpos = mMap.getProjection().fromScreenLocation(pDest);
							targetPin.setPosition(pinpos);
						}
					}
				});
			}

			return true;
		}

        public void markerBewegtGoogle(Marker marker) {
            // The start position is always copied from startPin, whichever marker was moved and
            // whichever branch runs below.
            DataManager.startLatitude = this.startPin.getPosition().latitude;
            DataManager.startLongitude = this.startPin.getPosition().longitude;

            // This branch copies both pins. The else branch runs while rechnerGeradeGeoeffnet is
            // set and reacts only to the start or target marker; a move of any other marker
            // changes just the start position.
            if (!rechnerGeradeGeoeffnet) {
                DataManager.targetLatitude = this.targetPin.getPosition().latitude;
                DataManager.targetLongitude = this.targetPin.getPosition().longitude;
                // Each coordinate is checked on its own. A point with only its latitude at
                // HIDEPOSLAT, or only its longitude at HIDEPOSLNG, already suppresses the route
                // toast.
                if (DataManager.startLatitude != DataManager.HIDEPOSLAT
                        && DataManager.startLongitude != DataManager.HIDEPOSLNG
                        && DataManager.targetLatitude != DataManager.HIDEPOSLAT
                        && DataManager.targetLongitude != DataManager.HIDEPOSLNG)
                    showRouteToast();
            } else {
                if (marker != null && marker.equals(this.targetMarker)) {
                    DataManager.targetLatitude = this.targetPin.getPosition().latitude;
                    DataManager.targetLongitude = this.targetPin.getPosition().longitude;
                    if (DataManager.startLatitude != DataManager.HIDEPOSLAT
                            && DataManager.startLongitude != DataManager.HIDEPOSLNG
                            && DataManager.targetLatitude != DataManager.HIDEPOSLAT
                            && DataManager.targetLongitude != DataManager.HIDEPOSLNG)
                        showRouteToast();
                    // Only a target move clears the flag, so every later move takes the first
                    // branch again.
                    rechnerGeradeGeoeffnet = false;

                } else if (marker != null && marker.equals(this.startMarker)) {
                    // Moving the start while the flag is set puts the target back at the HIDEPOS
                    // values. The flag stays set, so the next target move is handled here again.
                    DataManager.targetLatitude = DataManager.HIDEPOSLAT;
                    DataManager.targetLongitude = DataManager.HIDEPOSLNG;
                }
            }
            // Runs on every path, including moves of markers that are neither start nor target.
            checkIfRouteComplete();
        }

        /**
         * Lade alle aktuellen Stationen (Google)
         */
        public void loadStationDataGoogle() {
            double longitude;
            double latitude;

            // While the fare calculator is on, stations are not drawn. The flag is static, so it
            // applies to every instance of this activity.
            if (fahrpreisRechnerAn)
                return;

            if (DataManager.allObjects == null)
                return;
            JSONArray stations;
            try {
                stations = DataManager.allObjects.getJSONArray("controls");
                int anzahl = stations.length();
                if (anzahl == 0)
                    return;

                // Decoded once per load and shared by every station without its own icon.
                Bitmap stationbmp = BitmapFactory.decodeResource(getResources(), R.drawable.newstation);

                for (int i = 0; i < anzahl; i++) {
                    JSONObject station = stations.getJSONObject(i);

                    String longi = getJSONString(station, "lon");
                    String lati = getJSONString(station, "lat");

                    // The key joins the raw strings with no separator, e.g. "13.4" and "52.5" give
                    // "13.452.5".
                    String keystring = longi + lati;

                    try {

                        // The flag is set before the marker is built. A station whose conversion
                        // or marker creation throws is still skipped on later loads, because the
                        // catch below ignores the error.
                        String flag = mapStationKoordFlag.get(keystring);
                        if (flag != null) {
                            mapStationKoordFlag.put(keystring, "1");
                            continue; // schon angezeigt
                        } else {
                            mapStationKoordFlag.put(keystring, "1");
                        }

                        longitude = convertStringToDouble(longi);
                        latitude = convertStringToDouble(lati);

                        String iconurl = getJSONString(station, "icon");
                        if (iconurl != null && iconurl.length() > 0) {
                            // wenn URL, dann muss das Bild bereits im
                            // mapDrawable drinnen vorhanden sein
                            if (DataManager.mapDrawable.containsKey(iconurl)) {
                                Drawable pic = DataManager.mapDrawable.get(iconurl);
                                Bitmap bmp = drawableToBitmap(pic);
                                Marker m = mMap.addMarker(new MarkerOptions()
                                        .position(new LatLng(latitude, longitude))
                                        .icon(BitmapDescriptorFactory.fromBitmap(bmp)).draggable(false).anchor(0.5f, 0.5f));
                                mapStationKoordObject.put(keystring, m);
                            } else {
                                // On this path no Google marker is created or stored; the item
                                // only goes into oitems. Without the flag the next load draws this
                                // station from the cache.
                                AsyncImageOverlayItem oItem = new AsyncImageOverlayItem("Station", "Station", latitude, longitude);
                                // Load Async
                                oItem.fetchDrawableOnThread(iconurl);
                                oitems.add(oItem);
                                mapStationKoordFlag.remove(keystring);
                            }
                        } else {
                            Drawable stationpic = new BitmapDrawable(stationbmp);
                            Bitmap bmp = drawableToBitmap(stationpic);
                            Marker m = mMap.addMarker(new MarkerOptions()
                                    .position(new LatLng(latitude, longitude))
                                    .icon(BitmapDescriptorFactory.fromBitmap(bmp)).draggable(false).anchor(0.5f, 0.5f));
                            mapStationKoordObject.put(keystring, m);
                        }
                    } catch (Exception e) {
                    }

                }
            } catch (JSONException e1) {
            }
        }

        /**
         * Lade alle aktuellen Taxis (Google)
         */
        public void loadTaxiDataGoogle() {

            if (fahrpreisRechnerAn)
                return;

            if (DataManager.allObjects == null)
                return;

            JSONArray taxis;
            try {
                taxis = DataManager.allObjects.getJSONArray("taxis");
                int anzahl = taxis.length();
                if (anzahl == 0)
                    return;

                // Both bitmaps are decoded once per load, before the loop, and reused for every
                // taxi.
                Bitmap taxibmp = BitmapFactory.decodeResource(getResources(), R.drawable.newyellowtaxi);
                Bitmap redtaxibmp = BitmapFactory.decodeResource(getResources(), R.drawable.newredtaxi);

                for (int i = 0; i < anzahl; i++) {
                    JSONObject taxi = taxis.getJSONObject(i);

                    String longi = getJSONString(taxi, "lon");
                    String lati = getJSONString(taxi, "lat");
                    String busy = getJSONString(taxi, "busy");
                    // Taxis are keyed by id, and the flag map holds the last coordinate string
                    // rather than "1". This lets a taxi that has moved be found again.
                    String keystring = getJSONString(taxi, "id");

                    try {
                        // Ueberpruefe ob das Taxi bereits in der
                        // mapTaxiKoordFlag liegt
                        String newcoordstring = longi + lati;

                        String oldcoordstring = mapTaxiKoordFlag.get(keystring);
                        if (oldcoordstring != null) {
                            // Both icon and position are refreshed only when the coordinate string
                            // changes. A change in busy alone leaves the marker as it is.
                            if (!oldcoordstring.equals(newcoordstring)) {
                                mapTaxiKoordFlag.remove(keystring);
                                mapTaxiKoordFlag.put(keystring, newcoordstring);
                                Marker oldtaxi = mapTaxiKoordObject.get(keystring);

                                double longitude = convertStringToDouble(longi);
                                double latitude = convertStringToDouble(lati);

                                // busy "1" selects the red taxi; any other value, or none, selects
                                // the yellow one.
                                if (busy != null && busy.equals("1"))
                                    oldtaxi.setIcon(BitmapDescriptorFactory.fromBitmap(redtaxibmp));
                                else
                                    oldtaxi.setIcon(BitmapDescriptorFactory.fromBitmap(taxibmp));
                                // neu setzen
                                oldtaxi.setPosition(new LatLng(latitude, longitude));
                            }
                        } else {
                            mapTaxiKoordFlag.put(keystring, newcoordstring);

                            double longitude = convertStringToDouble(longi);
                            double latitude = convertStringToDouble(lati);

                            String iconurl = getJSONString(taxi, "icon");
                            if (iconurl != null && iconurl.length() > 0) {
                                // wenn URL, dann muss das Bild bereits im
                                // mapDrawable drinnen vorhanden sein
                                if (DataManager.mapDrawable.containsKey(iconurl)) {
                                    Drawable pic = DataManager.mapDrawable.get(iconurl);
                                    Bitmap bmp = drawableToBitmap(pic);
                                    Marker m = mMap.addMarker(new MarkerOptions()
                                            .position(new LatLng(latitude, longitude))
                                            .icon(BitmapDescriptorFactory.fromBitmap(bmp)).draggable(false)
                                            .anchor(0.5f, 0.5f));
                                    mapTaxiKoordObject.put(keystring, m);
                                } else {
                                    AsyncImageOverlayItem oItem = new AsyncImageOverlayItem("Station", "Station", latitude, longitude);
                                    // Load Async
                                    oItem.fetchDrawableOnThread(iconurl);
                                    oitems.add(oItem);
                                    // As on OpenStreetMap: with no flag, the next call draws this taxi from the cache.
                                    mapTaxiKoordFlag.remove(keystring);
                                }
                            } else {

                                Bitmap bmp;
                                if (busy != null && busy.equals("1"))
                                    bmp = redtaxibmp;
                                else
                                    bmp = taxibmp;

                                Marker newtaxi = mMap.addMarker(new MarkerOptions()
                                        .position(new LatLng(latitude, longitude))
                                        .icon(BitmapDescriptorFactory.fromBitmap(bmp)).draggable(false).anchor(0.5f, 0.5f));

                                mapTaxiKoordObject.put(keystring, newtaxi);
                            }

                        }
                    } catch (Exception e) {
                    }
                }
            } catch (JSONException e1) {
            }

        }

        /**
         * A BitmapDrawable hands back its own bitmap without copying it. Any other drawable is
         * rendered at its intrinsic size; createBitmap throws if that width or height is zero or
         * negative, as with drawables that report -1.
         */
        public Bitmap drawableToBitmap(Drawable drawable) {
            Bitmap bitmap;
            if (drawable instanceof BitmapDrawable) {
                bitmap = ((BitmapDrawable) drawable).getBitmap();
            } else {
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                        Bitmap.Config.ARGB_8888);
                // Create a canvas to draw onto the new blank bitmap
                Canvas canvas = new Canvas(bitmap);
                // Resize the drawable to fit the new bitmap
                drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                // Draw the image onto the new bitmap
                drawable.draw(canvas);
            }
            return bitmap;
        }

  }

    public class MenuButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The view must be a Button whose tag is an Integer. A missing tag fails when it is
            // unboxed below.
            Button b = (Button) v;
            Integer tag = (Integer) b.getTag();

            // Runs before dispatch, for every tag value, including values outside 0 to 7 that
            // trigger nothing else.
            rightButtonOhneFunktion();
            if (istNutzerAngemeldet()) {
                // Only tag 0 depends on login: signed-in users get the profile, others the welcome
                // screen. Tags 1 to 7 do the same in both branches.
                if (tag == 0) {
                    actionOpenProfile();
                } else if (tag == 1) {
                    actionBestellenAusMenu();
                } else if (tag == 2) {
                    actionOpenCalculator();
                } else if (tag == 3) {
                    actionOpenRating();
                } else if (tag == 4) {
                    actionOpenAbout();
                } else if (tag == 5) {
                    actionOpenLike();
                } else if (tag == 6) {
                    actionOpenTwitter();
                } else if (tag == 7) {
                    actionOpenFavs();
                }
            } else {
                if (tag == 0) {
                    actionOpenWelcome();
                } else if (tag == 1) {
                    actionBestellenAusMenu();
                } else if (tag == 2) {
                    actionOpenCalculator();
                } else if (tag == 3) {
                    actionOpenRating();
                } else if (tag == 4) {
                    actionOpenAbout();
                } else if (tag == 5) {
                    actionOpenLike();
                } else if (tag == 6) {
                    actionOpenTwitter();
                } else if (tag == 7) {
                    actionOpenFavs();
                }
            }

        }
    }

    class GetPlaces extends AsyncTask<String, Void, ArrayList<String>> {

        @Override
        protected ArrayList<String> doInBackground(String... args) {
            Log.d(TAG, "Get Places doInBackground");
            ArrayList<String> predictionsArr = new ArrayList<String>();
            String query = args[0];

            try {
                // Runs on the background thread. A non-empty etCity entry overrides the city of
                // the current location.
                EditText etCity = (EditText) findViewById(R.id.etCity);
                String city = TaxiApplication.currentLocation.city;
                if (etCity != null) {
                    String c = etCity.getText().toString();
                    if (c != null && c.length() > 0)
                        city = c;
                }

                URL googlePlaces = new URL(
                        "http://login.placesearch.example/auto?q=" + URLEncoder.encode(query, "UTF-8") +
                                "&country=de&zipcodes=&cities=" + (city != null ? URLEncoder.encode(city, "UTF-8") : city)
                                + "&mode=prefix&rank=1&context=270&_=1425569177995");
                Log.d(TAG, "" + googlePlaces.toString());
                URLConnection tc = googlePlaces.openConnection();
                BufferedReader in = new BufferedReader(new InputStreamReader(
                        tc.getInputStream()));
                String line;
                while ((line = in.readLine()) != null) {
                    Log.d(TAG, "" + line);
                    // Each response line contributes the text before its first comma. "Berlin,DE"
                    // gives "Berlin". An empty line gives one empty part and adds "". A line of
                    // only commas splits to no parts and is skipped.
                    String parts[] = line.split(",");
                    if (parts.length > 0) {
                        predictionsArr.add(parts[0]);
                    }
                }

            } catch (IOException e) {
                // On an IOException the suggestions read so far are still returned. Other
                // exception types are not caught here.
                Log.e("YourApp", "GetPlaces : doInBackground", e);
            }

            return predictionsArr;
        }

        @Override
        protected void onPostExecute(ArrayList<String> result) {
            Log.d("YourApp", "onPostExecute : " + result.size());
            // Each result replaces the adapter on etStreet with a new one, so only the latest
            // query's suggestions are shown.
            autoCompleteAdapter = new ArrayAdapter<String>(getBaseContext(),
                    R.layout.item_list);
            autoCompleteAdapter.setNotifyOnChange(true);
            AutoCompleteTextView streetField = (AutoCompleteTextView) findViewById(R.id.etStreet);
            streetField.setAdapter(autoCompleteAdapter);

            for (String string : result) {
                Log.d("YourApp", "onPostExecute : result = " + string);
                autoCompleteAdapter.add(string);
                autoCompleteAdapter.notifyDataSetChanged();
            }
            Log.d("YourApp", "onPostExecute : autoCompleteAdapter"
                    + autoCompleteAdapter.getCount());
        }

    }

    protected class WatchListener implements Button.OnClickListener {

        private Dialog dialog;

        public WatchListener(Dialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            dialog.dismiss();
        }
    }

}
