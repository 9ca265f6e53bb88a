package com.selrofen.yugo.activities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.selrofen.yugo.DataManager;
import com.selrofen.yugo.GreenTaxiGoogle;
import com.selrofen.yugo.Pfosten;
import com.selrofen.yugo.R;
import com.selrofen.yugo.Store;
import com.selrofen.yugo.TaxiApplication;
import com.selrofen.yugo.route.YellowTaxiGoogle;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import org.osmdroid.ResourceProxy;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapController;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.ItemizedOverlay;
import org.osmdroid.views.overlay.OverlayItem;

public class OverviewActivity extends Activity implements View.OnClickListener, LocationListener,
        AdapterView.OnItemClickListener {
    /**
     * Static, so the flag is shared by every instance and survives activity recreation within the
     * process.
     */
    public static boolean fahrpreisRechnerAn = false;
    public static float MIN_ZOOM = 14.0F;
    private String locInfo;
    public int screenheight;
    public int screenwidth;
    public boolean rechnerGeradeGeoeffnet = false;
    public float SCALE = 0.0F;
    public int abstandGelberPunkt = 0;
    Pfosten p;
    Pfosten p1;

    private class GeocoderHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            TextView results = (TextView) findViewById(R.id.textView1);
            // Empty or one-character results are ignored, so the blank text set by update stays
            // until a real address arrives.
            if (locInfo != null && locInfo.length() > 1) {
                results.setText(locInfo);
                // The scale bar is only moved on screens that are not small.
                if(!smallscreen)
                  scaleBalkenUp();
            }
        }
    }

  private class OpenStreetMapController
  {
    public MapView mOSMap;
    ItemizedIconOverlay<OverlayItem> mStartOverlay;
    private MyOverlay overlay;
    public OverlayItem startMarker;
    public OverlayItem targetMarker;
    public OverlayItem bewegterMarker;
    public OverlayItem startPin, targetPin;
    public int startmarkerOffsetX = 0;
    public int startmarkerOffsetY = 0;
    /**
     * Inside this class this field shadows the activity's abstandGelberPunkt, so every pin offset
     * below uses this value, which starts at 0.
     */
    public int abstandGelberPunkt = 0; // wohin wird der gelbe Punkt als Bezugspunkt fuer die Position vom Marker gesetzt

    public void bewegterMarkerVerkleinernOSM()
    {
      // anzupassen, wenn die marker-bilder andere größen bekommen haben
      int markerwidth = (int) (30 * SCALE);
      int markerheight = (int) (33 * SCALE);
      int pinsize = (int) (5 * SCALE);

      GeoPoint gp = bewegterMarker.getPoint();
      double lng = gp.getLongitudeE6() / 1e6;
      double lat = gp.getLatitudeE6() / 1e6;
      if (bewegterMarker != null)
      {
      }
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
        BitmapDrawable startdrawable = getBitmapDrawable(b);

        bewegterMarker.setMarker(startdrawable);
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
      int xpos = (int) e.getX() + startmarkerOffsetX;
      int ypos = (int) e.getY() + startmarkerOffsetY;
      IGeoPoint p1 = mOSMap.getProjection().fromPixels(xpos, ypos);
      String title = new String("" + bewegterMarker.mTitle);
      // The replacement item gets its title from this string. The identity check against
      // startMarker/targetMarker decides "start" or "ziel" even when the current title is
      // something else.
      if(bewegterMarker == startMarker)
          title = new String("start");
      else if(bewegterMarker == targetMarker)
          title = new String("ziel");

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
            return(null);
        }
        @Override
        public int size() {
            return(mOverlays.size());
        }
        @Override
        public boolean onSnapToItem(int arg0, int arg1, Point arg2, MapView arg3) {
            return(false);
        }
        @Override
        public boolean onTouchEvent(MotionEvent e, MapView mapView) {
            // call before super.onTouchEvent incase we consume the event
            boolean upEvent = (e.getAction() == MotionEvent.ACTION_UP ? true : false);
            update(mapView, upEvent);
            return super.onTouchEvent(e, mapView);
        }
        public void update(MapView mapView, boolean dragEnded) {
            IGeoPoint geoPoint = mapView.getMapCenter();
            update(mapView, dragEnded, geoPoint);
        }
        public void update(MapView map, boolean b, IGeoPoint iGeoPoint) {
            // The text view is blanked at once. The geocoder result arrives later through
            // GeocoderHandler.
            locInfo = "";
            if (b) {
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
                }
            }
            TextView results = (TextView) findViewById(R.id.textView1);
            results.setText(locInfo);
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
            Log.d("Taxi-eng", "runLocUpdate");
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

  }
}
