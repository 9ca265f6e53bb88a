package com.selrofen.yugo.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import com.selrofen.yugo.AsyncImageOverlayItem;
import com.selrofen.yugo.DataManager;
import com.selrofen.yugo.R;
import com.selrofen.yugo.TaxiApplication;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.views.overlay.OverlayItem;

public class OverviewActivity extends Activity implements View.OnClickListener, LocationListener, AdapterView.OnItemClickListener {

    MediaPlayer m;

    public static boolean fahrpreisRechnerAn = false;
    public boolean rechnerGeradeGeoeffnet = false;

    private class GoogleMapsV2Controller {
        GoogleMap mMap;
        Marker startMarker = null;
        Marker startPin = null;
        Marker targetMarker = null;
        Marker targetPin = null;

        public Map<String, Marker> mapStationKoordObject = new HashMap<String, Marker>();
        public Map<String, String> mapStationKoordFlag = new HashMap<String, String>();
        public Map<String, Marker> mapTaxiKoordObject = new HashMap<String, Marker>();
        public Map<String, String> mapTaxiKoordFlag = new HashMap<String, String>();

        public ArrayList<OverlayItem> oitems = new ArrayList<OverlayItem>();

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
                        String marker = mapStationKoordFlag.get(keystring);
                        if (marker != null) {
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
                                // only goes into oitems. Since the flag is already set, later
                                // loads skip this station even once its icon is cached.
                                AsyncImageOverlayItem oItem = new AsyncImageOverlayItem("Station", "Station", latitude, longitude);
                                // Load Async
                                oItem.fetchDrawableOnThread(iconurl);
                                oitems.add(oItem);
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

    public class MyNetworkListener implements LocationListener {

        @Override
        public void onLocationChanged(Location location) {
            // With welcheKarte 1 the map always follows the new fix. Otherwise it moves only when
            // locationIsMoreThan50AwayFromOwn is true.
            if (mapadapter != null && mapadapter.welcheKarte == 1)
                mapadapter.moveMapTo(location.getLatitude(), location.getLongitude(), true);

            else if (locationIsMoreThan50AwayFromOwn(location))
                moveMaptoNewLocation(location);

            saveLocation(location);
            // The listener acts on a single fix: the location is saved first, then listeners are
            // switched off.
            disableListeners();
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    }

    public class MenuButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The view must be a Button whose tag is an Integer. A missing tag fails when it is
            // unboxed below.
            Button b = (Button) v;
            Integer i = (Integer) b.getTag();

            // Runs before dispatch, for every tag value, including values outside 0 to 7 that
            // trigger nothing else.
            rightButtonOhneFunktion();
            if (istNutzerAngemeldet()) {
                // Only tag 0 depends on login: signed-in users get the profile, others the welcome
                // screen. Tags 1 to 7 do the same in both branches.
                if (i == 0) {
                    actionOpenProfile();
                } else if (i == 1) {
                    actionBestellenAusMenu();
                } else if (i == 2) {
                    actionOpenCalculator();
                } else if (i == 3) {
                    actionOpenRating();
                } else if (i == 4) {
                    actionOpenAbout();
                } else if (i == 5) {
                    actionOpenLike();
                } else if (i == 6) {
                    actionOpenTwitter();
                } else if (i == 7) {
                    actionOpenFavs();
                }
            } else {
                if (i == 0) {
                    actionOpenWelcome();
                } else if (i == 1) {
                    actionBestellenAusMenu();
                } else if (i == 2) {
                    actionOpenCalculator();
                } else if (i == 3) {
                    actionOpenRating();
                } else if (i == 4) {
                    actionOpenAbout();
                } else if (i == 5) {
                    actionOpenLike();
                } else if (i == 6) {
                    actionOpenTwitter();
                } else if (i == 7) {
                    actionOpenFavs();
                }
            }

        }
    }

    class MyRegionClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {

            // Every dialog button leads to step 2; which is not checked.
            doPrepareRequest_TaxiEvaluate_Step2();
        }
    }

    protected MapAdapter mapadapter;

    protected ArrayAdapter<String> autoCompleteAdapter = null;

    class GetPlaces extends AsyncTask<String, Void, ArrayList<String>> {

        @Override
        protected ArrayList<String> doInBackground(String... args) {
            Log.d("Taxi-eng", "Get Places doInBackground");
            ArrayList<String> predictionsArr = new ArrayList<String>();
            String s = args[0];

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
                        "http://login.placesearch.example/auto?q=" + URLEncoder.encode(s.toString(), "UTF-8") +
                                "&country=de&zipcodes=&cities=" + (city != null ? URLEncoder.encode(city, "UTF-8") : city)
                                + "&mode=prefix&rank=1&context=270&_=1425569177995");
                Log.d("Taxi-eng", "" + googlePlaces.toString());
                URLConnection tc = googlePlaces.openConnection();
                BufferedReader in = new BufferedReader(new InputStreamReader(
                        tc.getInputStream()));
                String line;
                while ((line = in.readLine()) != null) {
                    Log.d("Taxi-eng", "" + line);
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
            AutoCompleteTextView e = (AutoCompleteTextView) findViewById(R.id.etStreet);
            e.setAdapter(autoCompleteAdapter);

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

    protected class StornoListener implements Button.OnClickListener {

        private Dialog dialog;

        public StornoListener(Dialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            // The cancellation call runs before the dialog is dismissed. Watch and Cancel only
            // dismiss it.
            taxiStornieren();
            dialog.dismiss();
        }
    }

    protected class CancelListener implements Button.OnClickListener {

        private Dialog dialog;

        public CancelListener(Dialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            dialog.dismiss();
        }
    }

}
