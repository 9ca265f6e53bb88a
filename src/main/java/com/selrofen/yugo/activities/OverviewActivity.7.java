package com.selrofen.yugo.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationListener;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;
import com.selrofen.yugo.DataManager;
import com.selrofen.yugo.R;
import com.selrofen.yugo.Store;
import com.selrofen.yugo.TaxiApplication;
import com.selrofen.yugo.service.TaxiButtonResponse;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared helpers for the overview screen: parsing of reverse-geocoding replies, route request
 * gating, job state checks on polling responses, and the timing of the current order.
 */
public class OverviewActivity extends Activity implements View.OnClickListener,
		LocationListener, AdapterView.OnItemClickListener {

	private String locInfo;

	private GeocoderHandler geohandler = new GeocoderHandler();
	protected MapAdapter mapadapter;
	protected int centerMapAroundTaxiCounter = 0;

	public void checkIfRouteComplete() {

		String username;
		String password;

		Intent broadcastIntent = new Intent();
		broadcastIntent
				.setAction("com.talex.taxibutton.intent.action.HIDEROUTE");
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
							adresse = new String("");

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
		Log.d("Taxi-eng", "getAddressFromLocation with "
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
		TaxiApplication myApplication = TaxiApplication.getInstance(this);
		return myApplication;
	}

	public BitmapDrawable getBitmapDrawable(Bitmap bitmap) {
		BitmapDrawable ob = new BitmapDrawable(this.getResources(), bitmap);
		return ob;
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
		if (Build.VERSION.SDK_INT < 16)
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
		double b;
		try {
			String strNumber = new String("" + d);
			if (strNumber != null) {
				int firstindex = strNumber.indexOf(".");
				if (firstindex == -1) { // Komma
					firstindex = strNumber.indexOf(",");
				}

				if (firstindex != -1) {
					int lastindex = Math.min(firstindex + nDecimals + 1,
							strNumber.length());
					String substr = strNumber.substring(0, lastindex);
					b = convertStringToDouble(substr);
				} else
					b = d;
			} else
				b = d;
		} catch (Exception e) {
			b = 0.0;
		}

		return b;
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
		SharedPreferences pref = getSharedPreferences(getClass()
				.getSimpleName(), Activity.MODE_PRIVATE);
		return pref;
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
		int i = 0;
		if (vorgang.pendingUntilDate != null) {
			long millisEndtime = vorgang.pendingUntilDate.getTime();
			long millisNowTime = System.currentTimeMillis();

			long millis = millisEndtime - millisNowTime;
			if (millis < 0)
				millis = 0;

			i = (int) (millis / 1000);

		}
		return i;
	}

	/**
	 * Same clamp and truncation as the search time, counted against the estimated arrival.
	 */
	public int berechneSekundenBisAnkunft() {
		Store.Vorgang vorgang = getVorgang();
		int i = 0;
		if (vorgang.geschaetzteAnkunftszeit != null) {

			long millisPickuptime = vorgang.geschaetzteAnkunftszeit.getTime();
			long millisNowTime = System.currentTimeMillis();

			long millis = millisPickuptime - millisNowTime;
			if (millis < 0)
				millis = 0;

			i = (int) (millis / 1000);
		}
		return i;
	}

	/**
	 * Clears the stored values by writing empty strings and zero times rather than removing the
	 * keys. commit() writes synchronously.
	 */
	public void overwriteOldYellowTaxiData() {
		TaxiApplication myApplication = TaxiApplication.getInstance(this);
		SharedPreferences appSharedPrefs = myApplication.getSharedPreferences();
		SharedPreferences.Editor e = appSharedPrefs.edit();

		e.putString("yellowtaxistartlatitude", new String(""));
		e.putString("yellowtaxistartlongitude", new String(""));
		e.putString("yellowtaxidestlatitude", new String(""));
		e.putString("yellowtaxidestlongitude", new String(""));
		e.putString("yellowtaxidegrees", new String(""));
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
		boolean flag = appSharedPrefs.getBoolean("showapproach", false);
		return flag;
	}

	public void showTaxiArrivedDialog() {
		AlertDialog.Builder FailedBuilder;
		final ContextThemeWrapper ctw = new ContextThemeWrapper(this,
				R.style.MyTheme);
		FailedBuilder = new AlertDialog.Builder(ctw);
		FailedBuilder.setTitle("");

		FailedBuilder.setMessage(getString(R.string.CAB_WAITING));
		FailedBuilder.setPositiveButton(
				getString(R.string.STR_BUTTON_OK),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		FailedBuilder.show();
	}

	
}
