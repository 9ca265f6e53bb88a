package com.selrofen.yugo.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationListener;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.selrofen.yugo.DataManager;
import com.selrofen.yugo.R;
import com.selrofen.yugo.Store;
import com.selrofen.yugo.TaxiApplication;
import com.selrofen.yugo.dialogs.RatingDialogActivity;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Trip overview screen: it geocodes the start and target fields, lists past trips for rating, and
 * places calls to drivers after the needed permissions are granted.
 */
public class OverviewActivity extends Activity implements View.OnClickListener, LocationListener,
        AdapterView.OnItemClickListener {
    // Rating
    public ArrayList<HashMap<String, String>> fahrten;
    private RatingListAdapter mRatingListAdapter;
    public HashMap<Button, ImageView> controlmap;
    public SimpleDateFormat dateformat;
    public SimpleDateFormat humanformat;
    ListView fahrtenLV;
    public boolean ratingdown = false;

    /**
     * Shared by all six parsers, so each run builds on this one field.
     */
    private String locInfo;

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
                            adresse = new String("");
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
                            String h = addressArray[0];
                            if (stringEnthaeltNummern(h)) {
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
                            adresse = new String("");
                        }
                        String streetnumber = "";
                        String[] array = adresse.split("&");
                        if ((array != null) && (array.length > 0)) {
                            adresse = array[0];
                        }
                        String street = adresse;
                        String[] addressArray = adresse.split(" ");
                        if ((addressArray != null) && (addressArray.length > 1)) {
                            String h = addressArray[0];
                            if (stringEnthaeltNummern(h)) {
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
        // Only spaces and newlines are rewritten; no other character is encoded. For example,
        // "Main St 5\n" becomes "Main+St+5".
        String s = text.replace(" ", "+");
        s = s.replace("\n", "");

        if (DataManager.strGeoservice.equals("bing")) {
            // TaxiApplication.currentLocation must be non-null here, because its coordinates go
            // into the request as the user location.
            String bingrequest = new String("http://dev.virtualearth.net/REST/v1/Locations?culture=" + getResources().getString(R.string.BINGCULTURE_CODE)
                    + "&addressLine=" + s + "&o=json&userLocation="
                    + TaxiApplication.currentLocation.latitude + "," + TaxiApplication.currentLocation.longitude + "&key=" + TaxiApplication.BINGMAPSKEY);
            // Request id 11 marks the Bing lookup, and id 3 below marks the Nominatim one.
            myApplication.doHttpRequest(bingrequest, 11);
        } else {
            // The Nominatim language is fixed to "de", while the Bing culture comes from
            // resources.
            String request = new String("http://nominatim.openstreetmap.org/search?q=" + s + "&format=json&accept-language" +
                    "=de");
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
        String isoformat = new String("yyyy-MM-dd'T'HH:mm:ssZ");
        dateformat = new SimpleDateFormat(isoformat);
        // Renders time first, then a comma and the day.month.year.
        String humanstring = new String("HH:mm', 'dd.MM.yyyy");
        humanformat = new SimpleDateFormat(humanstring);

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
        Log.d("Taxi-eng", "RELOADFAHRTENLIST");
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

    /**
     * Created when the activity is constructed, so its posted runnables run on that thread's
     * looper.
     */
    final Handler handler = new Handler();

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

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            // permission was granted, continue with the next missing permission
            checkAllNecessaryPermissions(null);

        }
    }


    /**
     * Asks for one permission per call, CALL_PHONE first (request 5), then READ_PHONE_STATE
     * (request 6). The call is placed only when both are held and a number was given.
     */
    public void checkAllNecessaryPermissions(String phonenumber) {
        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.CALL_PHONE},
                    5);
        } else if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.READ_PHONE_STATE},
                    6);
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
        final int pos = position;
        input.setSingleLine();
        alert.setTitle(R.string.STR_ORDER_DELETEADDRESS);

        alert.setPositiveButton(R.string.STR_BUTTON_YES, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                deleteEntry(pos);
            }
        });

        alert.setNegativeButton(R.string.STR_BUTTON_NO, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });
        alert.show();
    }

}
