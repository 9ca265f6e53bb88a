package com.selrofen.yugo.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.selrofen.yugo.AsyncImageOverlayItem;
import com.selrofen.yugo.DataManager;
import com.selrofen.yugo.Pfosten;
import com.selrofen.yugo.R;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.PathOverlay;

public class OverviewActivity extends Activity implements View.OnClickListener, LocationListener,
        AdapterView.OnItemClickListener {

    public static boolean fahrpreisRechnerAn = false;

    // 1 = Start, 2 = Ziel
    public static int lastGeocodingRequester = 0;

    public int screenheight, screenwidth;

    public float SCALE = 0.0f;

    public boolean smallscreen = false;


    public int abstandGelberPunkt = 0;

    public int radiusPunkte = 100;

    Pfosten p;

    Pfosten p1;

    private class OpenStreetMapController {

        public MapView mOSMap;

        ItemizedIconOverlay<OverlayItem> mMyLocationOverlay;

        ItemizedIconOverlay<OverlayItem> mStartOverlay;

        public OverlayItem startMarker, targetMarker, startPin, targetPin, bewegterMarker;

        public boolean centerPurpleStartMarkerFlag = false;

        ArrayList<OverlayItem> items = new ArrayList<OverlayItem>();

        public RelativeLayout bubble = null;

        /**
         * Holds the points that represent the route
         */

        private PathOverlay pathoverlay;

        /**
         * Map zum Halten der Taxikoordinaten
         */
        public Map<String, OverlayItem> mapTaxiKoordObject = new HashMap<String, OverlayItem>();

        /**
         * Maps a taxi id to the lon+lat string it was last drawn at. A missing entry means the
         * taxi is drawn again on the next call.
         */
        public Map<String, String> mapTaxiKoordFlag = new HashMap<String, String>();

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
                                        mMyLocationOverlay.removeItem(oldtaxi);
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
                                                mMyLocationOverlay.addItem(oItem);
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
                                                mMyLocationOverlay.addItem(oItem);
                                                // Dropping the flag makes the next call take the "no
                                                // entry" branch. By then the icon may be in
                                                // DataManager.mapDrawable and is drawn from the
                                                // cache.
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

                                            mMyLocationOverlay.addItem(oItem);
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
                                            mMyLocationOverlay.addItem(oItem);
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
                                            mMyLocationOverlay.addItem(oItem);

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

                                        mMyLocationOverlay.addItem(oItem);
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
                String title = new String("start");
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
                String title = new String("ziel");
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
                broadcastIntent.setAction("com.talex.taxibutton.intent.action.ACTION_ROUTEERROR");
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
                String coststring = new String("" + c);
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
                String distancestring = new String("" + km);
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
                String coststring = new String("" + DataManager.routeCost);
                String allParts = part1 + "\n" + getString(R.string.UNIT_EURO) + " " + coststring;

                TextView et = (TextView) findViewById(R.id.txtPreisGoogle);
                et.setText(allParts);
            }
            if (DataManager.routeDistance != 0) {

                double km = DataManager.routeDistance / 1000;
                km = round(km, 2);

                String part1 = getResources().getString(R.string.CALCULATOR_DISTANCE);
                String distancestring = new String("" + km);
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
        public int startmarkerOffsetX = 0, startmarkerOffsetY = 0;

        public int abstandGelberPunkt = 0;

        public int radiusPunkte = 100;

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

                startmarkerOffsetY = startpinpoint.y - ypos;
                startmarkerOffsetX = startpinpoint.x - xpos;
            } else if (bewegterMarker == targetMarker) {
                Point targetpinpoint = pointFromGeoPoint(targetPin.getPoint(), mOSMap);

                startmarkerOffsetY = targetpinpoint.y - ypos;
                startmarkerOffsetX = targetpinpoint.x - xpos;
            }

            bewegterMarker.setMarkerHotspot(OverlayItem.HotspotPlace.BOTTOM_CENTER);
            BitmapDrawable startdrawable;
            if (bewegterMarker == startMarker) {

                Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.start);
                int width = b.getWidth();
                int height = b.getHeight();
                // Enlarges the icon by 10 %. For example, 40 × 60 px becomes 44 × 66.
                width = (int) (width * scalefactor);
                height = (int) (height * scalefactor);

                Bitmap sb = Bitmap.createScaledBitmap(b, width, height, false);

                startdrawable = getBitmapDrawable(sb);

                // Alpha 128 draws the dragged marker about half transparent.
                startdrawable.setAlpha(128);
                bewegterMarker.setMarker(startdrawable);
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

                startdrawable = getBitmapDrawable(sb);
                startdrawable.setAlpha(128);
                bewegterMarker.setMarker(startdrawable);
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
    }

}
