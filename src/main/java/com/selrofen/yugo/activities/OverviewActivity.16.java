package com.selrofen.yugo.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;
import com.selrofen.yugo.DataManager;
import com.selrofen.yugo.GreenTaxiGoogle;
import com.selrofen.yugo.Pfosten;
import com.selrofen.yugo.R;
import com.selrofen.yugo.Store;
import com.selrofen.yugo.TaxiApplication;
import com.selrofen.yugo.route.YellowTaxiGoogle;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.util.GeoPoint;

public class OverviewActivity extends Activity implements View.OnClickListener, LocationListener, AdapterView.OnItemClickListener
{
	public static boolean fahrpreisRechnerAn = false;
	public static int lastGeocodingRequester = 0;
	public static float MAX_ZOOM = 17;
	public static float MIN_ZOOM = 14;
	/**
	 * CALC_ZOOM is below MIN_ZOOM so that the start and target markers fit on screen together.
	 */
	public static float CALC_ZOOM = 13;

	// Wieviel skalierter Pixel entsprechen wievielen Bildschirmpixeln?
	public float SCALE = 0;

	// Abstand in Pixeln zwischen einem Marker und seinem zugehoerigen Pin
	public int abstandGelberPunkt = 0;

	/**
	 * Positionsinfo, die bei einer Kameraaenderung in die Textfelder geschrieben wird
	 */
	private String locInfo;

	public int screenwidth;
	public int screenheight;

	// fuer updateLocation
	final Handler handler = new Handler();

	Pfosten p;
	Pfosten p1;
	Pfosten p2;

	private class GoogleMapsV2Controller
	{
		com.google.android.gms.maps.MapView mMapView;
		GoogleMap mMap;

		Activity mActivity;

		Polyline routeLine;
		Marker startMarker = null;
		Marker startPin = null;
		Marker targetMarker = null;
		Marker targetPin = null;
		Marker TaxiMarker = null;
		int pixels = 20;

		public YellowTaxiGoogle yellowTaxi = null;
		public GreenTaxiGoogle greentaxi = null;

		/**
		 * This runnable is posted with a delay by the camera listener and replaced on every camera
		 * change.
		 */
		Runnable runLocUpdate = new Runnable()
		{
			@Override
			public void run()
			{
				Log.d("Taxi-eng", "runLocUpdate");
				startLocUpdate();
			}
		};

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
					CameraPosition cam = cameraPosition;
					// locInfo is reset on every camera change, so both text fields are emptied
					// below.
					locInfo = "";

					double la = cam.target.latitude;
					double lo = cam.target.longitude;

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

			Log.d("Taxi-eng", "moveMarkerToLatitudeLongitudeGoogle ");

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

                Point pStart = mMap.getProjection().toScreenLocation(targetPos);

                // Der Pin befindet sich abstandGelberPunkt Pixel unter dem Ziel-Symbol
                LatLng p1a = mMap.getProjection().fromScreenLocation(new Point(pStart.x, pStart.y + abstandGelberPunkt));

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
				broadcastIntent.setAction("com.talex.taxibutton.intent.action.ACTION_ROUTEERROR");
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
				String coststring = getString(R.string.UNIT_CURRENCY) + " " + String.format("%.1f", new Double(c));
				// eine Null anhaengen, der Betrag wird auf eine Nachkommastelle gezeigt
				coststring = coststring + "0";
				String allParts = part1 + "\n" + coststring;

				TextView et = (TextView) findViewById(R.id.txtPreisGoogle);
				et.setText(allParts);
			}

			if (DataManager.routeDistance != 0.0)
			{
				// routeDistance is in meters. Example: 12345 m gives 12.345 km before rounding.
				double km = (double) DataManager.routeDistance / 1000;
				km = round(km, 2);

				String part1 = getResources().getString(R.string.CALCULATOR_DISTANCE);
				String distancestring = new String(km + " " + getString(R.string.UNIT_KILOMETERS));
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
				int lat = (int) (ll.latitude * 1E7);
				int lng = (int) (ll.longitude * 1E7);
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

				LatLng p1 = myPos;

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
				startMarker = mMap.addMarker(new MarkerOptions().position(p1).icon(BitmapDescriptorFactory.fromBitmap(startbmp)).draggable(true).anchor(0.5f, 1.0f));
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
	}


}
