package com.selrofen.yugo.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.selrofen.yugo.AsyncImageOverlayItem;
import com.selrofen.yugo.DataManager;
import com.selrofen.yugo.GreenTaxiOSM;
import com.selrofen.yugo.Pfosten;
import com.selrofen.yugo.R;
import com.selrofen.yugo.ResourceProxyImpl;
import com.selrofen.yugo.Store;
import com.selrofen.yugo.TaxiApplication;
import com.google.android.gms.maps.model.LatLng;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.ResourceProxy;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.tileprovider.tilesource.ITileSource;
import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.PathOverlay;

public class OverviewActivity extends Activity 
	implements View.OnClickListener, LocationListener, AdapterView.OnItemClickListener
{
	@SuppressWarnings("deprecation")
	private class OpenStreetMapController {

		public MapView mOSMap;
		Activity mActivity;
		private MyOverlay overlay;
		private PathOverlay pathoverlay;
		public OverlayItem targetMarker;
		public OverlayItem startMarker;
		public OverlayItem startPin;
		public OverlayItem targetPin;

		public OverlayItem bewegterMarker;
		public boolean centerPurpleStartMarkerFlag = false;
		public int startmarkerOffsetX = 0;
		public int startmarkerOffsetY = 0;
		public int abstandGelberPunkt = 0;
		public int radiusPunkte = 100;
		ArrayList<OverlayItem> items = new ArrayList<OverlayItem>();
		ArrayList<OverlayItem> items3 = new ArrayList<OverlayItem>();

		ItemizedIconOverlay<OverlayItem> mMyLocationOverlay;
		ItemizedIconOverlay<OverlayItem> mStartOverlay;

		public RelativeLayout bubble = null;

		public Map<String, OverlayItem> mapStationKoordObject = new HashMap<String, OverlayItem>();
		public Map<String, String> mapStationKoordFlag = new HashMap<String, String>();

		public Map<String, OverlayItem> mapTaxiKoordObject = new HashMap<String, OverlayItem>();
		public Map<String, String> mapTaxiKoordFlag = new HashMap<String, String>();

		public OpenStreetMapController(Activity activity1)
		{
			mActivity = activity1;
		}

		@SuppressWarnings("deprecation")
		public void createOSMMap()
		{
			mOSMap = new MapView(mActivity, 10);

			items = new ArrayList<OverlayItem>();
			items3 = new ArrayList<OverlayItem>();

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
			// them in reverse order, so mStartOverlay, added after mMyLocationOverlay, sees a
			// touch first and can claim a marker drag.
			mOSMap.getOverlays().clear();

			mOSMap.getOverlays().add(overlay);

			// GeoPoint takes microdegrees: 53.55 becomes 53550000 and 10.0 becomes 10000000.
			GeoPoint newPoint = new GeoPoint((int) (latitude * 1E6),
					(int) (longitude * 1E6));

			mOSMap.getController().animateTo(newPoint);

			mMyLocationOverlay = new ItemizedIconOverlay<OverlayItem>(items, null,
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
			mStartOverlay = new ItemizedIconOverlay<OverlayItem>(items3, null,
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

			mOSMap.getOverlays().add(mMyLocationOverlay);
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
								mMyLocationOverlay.addItem(oItem);
								mapStationKoordObject.put(keystring, oItem);
							}
							else
							{
								AsyncImageOverlayItem asyncoverlay = new AsyncImageOverlayItem(
										"Station", "Station", latitude, longitude);

								asyncoverlay.fetchDrawableOnThread(iconurl);

								mMyLocationOverlay.addItem(asyncoverlay);

								// No stored item is kept here, so the flag is cleared to let the
								// next call retry with the cached drawable.
								mapStationKoordFlag.remove(keystring);
								// Kein mapStationKoordObject.put, weil noch kein
								// richtiges Item
							}
						}
						else
						{
							oItem = new OverlayItem("Station", "Station", new GeoPoint(
									latitude, longitude));

							Drawable stationpic = new BitmapDrawable(stationbmp);
							mMyLocationOverlay.addItem(oItem);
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

		public MapAdapter(int nummerKarte, Activity activity1)
		{
			welcheKarte = nummerKarte;
			mActivity = activity1;
		}

		public void neuerFollowTaxiPunkt(double lat, double lon)
		{
			if (welcheKarte == 1)
			{
				googlecontroller.neuerFollowTaxiPunktGoogle(lat, lon);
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
				Log.d("Taxi-eng", "zoomToAnfahrt: " + getVorgang().followLatitude + " "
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
			Log.d("Taxi-eng", "moveMapTo " + latitude + " " + longitude);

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

			
	/**
	 * Created while the activity is constructed, on the main thread, so runRadar runs on the UI
	 * thread.
	 */
	final Handler handler = new Handler();
	Runnable runRadar = null;
	Pfosten p;
	
	private String locInfo;
	/**
	 * Static, so the value is shared by every instance and survives the activity being recreated.
	 */
	public static boolean fahrpreisRechnerAn = false; // also an und aus (also
														// false /true)

	public boolean zoomToAnfahrt = false;
	
	public boolean smallscreen = false;
}
