/*
 * Runs app startup. onCreate picks a bundled raw config by the saved company code, parses it
 * through DataManager and gathers bundle information, then requests location and storage
 * permissions one at a time. Once all four are granted, doStartApp counts the start in shared
 * preferences and downloads a configuration on an AsyncTask. The download result leads to
 * loadedJSONConfigWithSuccess or loadedJSONConfigWithFailure. These either open OverviewActivity
 * or show a dialog whose button finishes this activity, depending on the parsed status. A receiver
 * registered on the application context finishes this activity when ACTION_FINISHSELF is
 * broadcast.
 */
package com.selrofen.yugo.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Window;

import com.selrofen.yugo.DataManager;
import com.selrofen.yugo.R;
import com.selrofen.yugo.TaxiApplication;
import com.selrofen.yugo.service.TaxiButtonRequest;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Einstiegspunkt der App: prüft die Berechtigungen, lädt die Konfiguration und startet die Übersicht.
 */
public final class MainActivity extends Activity {

    /**
     * mFinishReceiver is registered for this action in onCreate; any broadcast carrying it calls
     * finishSelf.
     */
    public final static String ACTION_FINISHSELF = "com.talex.mytaxidriver.intent.action.FINISHSELF";

    private final static String ACTIVITYCYCLE = "activity";
    private final String FirstStartUrl = "http://config.example/t.php";
    private final static String TAG = "Taxi-eng";

    /**
     * Handler instance
     */
    private Handler handler = new Handler();

    @Override
    public void onResume() {
        super.onResume();
    	TaxiApplication.handleTopActivityResumed(this);
        // Recreated on every resume because onPause sets it to null.
        this.handler = new Handler();
    }

    @Override
    public void onPause() {
    	TaxiApplication.handleTopActivityPaused(this);
        this.handler = null;
        super.onPause();
    	// Runs after super.onPause and writes true on every pause. stopMain and
    	// exitBecauseInactive instead write false before finishing.
    	TaxiApplication.getInstance(this).setExitBecauseHomeWasPressedFlag(true, "Main onPause");
    }

    /**
     * Request codes passed to requestPermissions; onRequestPermissionsResult does not branch on
     * them.
     */
    protected final int REQUEST_COARSE_LOCATION = 0, REQUEST_FINE_LOCATION = 1, REQUEST_READSTORAGE = 3, REQUEST_WRITESTORAGE = 4;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.main);

        final TaxiApplication myApplication = TaxiApplication.getInstance(this);

        // finish() only schedules closing; the rest of onCreate still runs, including receiver
        // registration and the permission check.
        if(!myApplication.getscrOrientation(this)) {
            this.finish();
        }

        Bundle extrasmap = this.getIntent().getExtras();
        if (extrasmap != null) {
        	extrasmap.size();
        }

        IntentFilter intentFilter2 = new IntentFilter(ACTION_FINISHSELF);
        // Registered on the application context, so onDestroy must unregister from that same
        // context.
        getApplicationContext().registerReceiver(mFinishReceiver, intentFilter2);

        final TaxiApplication application = TaxiApplication.getInstance(this);
		application.deleteAllOldFakeDrivers();
        
        String savedCompany = application.loadCompanyForServerEnv();
        Log.d(TAG, "SavedCompany: " + String.valueOf(savedCompany));
        
        int filetoparse;
		// CODE_DEV, CODE_PROD270 and CODE_PROD each select their own raw file and also delete the
		// stored user. A null or unknown code falls back to appdata and keeps the user.
		if(savedCompany != null && savedCompany.equals(TaxiApplication.CODE_DEV)) {
			filetoparse = R.raw.appdataloktunnel;
            application.deleteUser();
			Log.d(TAG,"appdataloktunnel");
		} else if (savedCompany != null && savedCompany.equals(TaxiApplication.CODE_PROD270)) {
			filetoparse = R.raw.appdata270;
            application.deleteUser();
			Log.d(TAG,"appdata270");
		} else if (savedCompany != null && savedCompany.equals(TaxiApplication.CODE_PROD)) {
			filetoparse = R.raw.appdata;
            application.deleteUser();
			Log.d(TAG,"appdata");
		} else {
			Log.d(TAG,"Default-Appdata!");
			filetoparse = R.raw.appdata;
		}
        
        
		// loadWhiteLabelJSON later reads DataManager.strConfigUrl, bundleVersion and bundleid.
		// This setup therefore runs before the permission check that can lead there.
		DataManager.parseJSONURL(this.getApplicationContext(), filetoparse);
        
		application.datamanager.gatherBundleInformation(this.getApplicationContext());

        checkAllNecessaryPermissions();
    }
    
    /**
     * Requests at most one permission per call, in the order fine location, coarse location, read
     * storage, write storage. Each grant returns through onRequestPermissionsResult, which calls
     * this again, so the chain advances until all four are held. Example: with fine granted and
     * coarse missing, only coarse is requested, with code 0.
     */
    public void checkAllNecessaryPermissions(){
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    REQUEST_FINE_LOCATION);
        } else if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                    REQUEST_COARSE_LOCATION);
        } else if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    REQUEST_READSTORAGE);
        } else if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_WRITESTORAGE);
        } else {
            // Permission has already been granted
            if(allPermissionsGranted()) {
                doStartApp();
            }
        }
    }

    public boolean allPermissionsGranted() {
        return ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this,
        Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this,
        Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Each request carries one permission, so only the first result is read. A denial, or an
        // empty result array from an interrupted request, finishes the activity.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // permission was granted
            checkAllNecessaryPermissions();
        } else {
            // permission denied
            this.finish();
        }
    }

    public void finishMain() {
        this.finish();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Stoppe Main
     */
    public void stopMain() {
        // Writes false before finishing, unlike onPause, which writes true.
        TaxiApplication.getInstance(this).setExitBecauseHomeWasPressedFlag(false, "TaxiApplication.doHandlePushMessage");
        this.finishMain();
    }

    /**
     * Start der App für WhiteLabel
     */
    public void doStartApp() {
    	Log.d(TAG,"doStartApp");
    	TaxiApplication application = TaxiApplication.getInstance(this);

        String jstring = application.getSharedPreferences().getString("dynoptions", "");

        loadWhiteLabelJSON(jstring, this.getApplicationContext());
    }
    
    /**
     * laden des Config files
     * @param json
     * @param context
     */
    public void loadWhiteLabelJSON(String json, Context context) {
    	Log.d(TAG,"loadWhiteLabelJSON");
    	String version = DataManager.bundleVersion;
    	String bundleid = DataManager.bundleid;
        int devicetype = TaxiButtonRequest.DEVICE_TYP_ANDROID;

    	TaxiApplication application = TaxiApplication.getInstance(context);
    	SharedPreferences settings = application.getSharedPreferences();
    	// The start counter is read, incremented and committed synchronously before the URL is
    	// built. Example: on the first start the stored 0 becomes 1 and the URL ends with
    	// "&start=1".
    	int startcount = settings.getInt("appstarts", 0);
    	startcount++;
    	SharedPreferences.Editor editor = settings.edit();
    	editor.putInt("appstarts", startcount);
    	editor.commit();

    	String urlString;
    	// Example shape: strConfigUrl + "?version=V&bundleid=B&devicetype=D&start=1", with D being
    	// TaxiButtonRequest.DEVICE_TYP_ANDROID.
    	urlString = DataManager.strConfigUrl + "?version=" + version + "&bundleid=" + bundleid + "&devicetype=" + devicetype + "&start=" + startcount;
    	// Only urls[0] is used by the task; the two extra arguments are ignored.
    	new DownloadFilesTask().execute(urlString, null, null);
    }
    
    /**
     * Laden Config files mit Erfolg
     * @param jsonstring
     */
    public void loadedJSONConfigWithSuccess(String jsonstring) {
    	Log.d(TAG,"loadedJSONConfigWithSuccess");
    	
    	TaxiApplication application = TaxiApplication.getInstance(this);
    	// The stored dynoptions string (or "" if absent) is passed to parseWhiteLabelJSON together
    	// with the freshly downloaded text.
    	String jstring = application.getSharedPreferences().getString("dynoptions", ""); 
    	
        if(DataManager.jobAll == null) {
            Log.d(TAG,"jobAll == null");
        }

        Log.d(TAG,"json-String: " + jsonstring);
        Log.d(TAG,"jstring: " + jstring);
        
        // Either a false parse result or a null DataManager.jobAll after parsing shows the generic
        // error. Pressing OK then ends this activity through stopMain.
        if(application.datamanager.parseWhiteLabelJSON(jsonstring, jstring) == false || DataManager.jobAll == null) {
            AlertDialog alertDialog;
        	ContextThemeWrapper ctw = new ContextThemeWrapper( this, R.style.MyTheme );
            alertDialog = new AlertDialog.Builder(ctw).create();
            alertDialog.setTitle(this.getText(R.string.STR_MESSAGE_TITLE_INFO));
        	alertDialog.setMessage(this.getText(R.string.STR_MESSAGE_ERROR));
        	String buttonok = this.getResources().getString(R.string.STR_BUTTON_OK);
        	alertDialog.setButton(buttonok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
                    MainActivity.this.stopMain();
				}
        	});
        	alertDialog.show();                                    
        } else {
        	// "active" opens the overview. "inactive" and "deprecated" both show the server's
        	// strMessage and exit through exitBecauseInactive. Any other status shows nothing and
        	// leaves this activity open.
        	if(DataManager.strStatus.equals("active")) {
        		application.checkFavListCompatibility();
                Log.d(TAG,"START OVERVIEW FROM MAIN");
                TaxiApplication.getInstance(this).setExitBecauseHomeWasPressedFlag(true, "Main.doStartApp - startSplash");
                Intent startOverview = new Intent(this, OverviewActivity.class);
                this.startActivity(startOverview);
                // Finishing after startActivity keeps this screen out of the back stack.
                this.finish();
	        } else if(DataManager.strStatus.equals("inactive")) {
	            AlertDialog alertDialog;
	        	ContextThemeWrapper ctw = new ContextThemeWrapper( this, R.style.MyTheme );
	            alertDialog = new AlertDialog.Builder(ctw).create();
	        	alertDialog.setTitle(R.string.STR_MESSAGE_TITLE_INFO);
	        	alertDialog.setMessage(DataManager.strMessage);
	        	String okbutton = this.getResources().getString(R.string.STR_BUTTON_OK);
	        	alertDialog.setButton(okbutton, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						MainActivity.this.exitBecauseInactive();
					}
	        	});
	        	alertDialog.show(); 
	        } else if(DataManager.strStatus.equals("deprecated")) {
	            AlertDialog alertDialog;
	        	ContextThemeWrapper ctw = new ContextThemeWrapper( this, R.style.MyTheme );
	            alertDialog = new AlertDialog.Builder(ctw).create();
	        	alertDialog.setTitle(R.string.STR_MESSAGE_TITLE_INFO);
	        	alertDialog.setMessage(DataManager.strMessage);
	        	String okbutton = this.getResources().getString(R.string.STR_BUTTON_OK);
	        	alertDialog.setButton(okbutton, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						MainActivity.this.exitBecauseInactive();
					}
	        	});
	        	alertDialog.show(); 	        	
	        }
        }
    }

    /**
     * laden Config files fehlgeschlagen
     */
    public void loadedJSONConfigWithFailure() {
    	// Reached when doInBackground returned null. It shows the same dialog as a failed parse,
    	// and OK leads to stopMain.
    	Log.d(TAG,"loadedJSONConfigWithFailure");
        AlertDialog alertDialog;
    	ContextThemeWrapper ctw = new ContextThemeWrapper( this, R.style.MyTheme );
        alertDialog = new AlertDialog.Builder(ctw).create();
    	alertDialog.setTitle(this.getText(R.string.STR_MESSAGE_TITLE_INFO));
    	alertDialog.setMessage(this.getText(R.string.STR_MESSAGE_ERROR));
    	String buttonok = this.getResources().getString(R.string.STR_BUTTON_OK);
    	alertDialog.setButton(buttonok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
                MainActivity.this.stopMain();
			}
    	});
    	alertDialog.show(); 
    }
    
    /**
     * Beenden, da Firma deaktiviert
     */
    public void exitBecauseInactive() {
    	// Writes false with its own reason string, then finishes.
    	TaxiApplication.getInstance(this).setExitBecauseHomeWasPressedFlag(false, "Main.exitBecauseInactive");
    	this.finishMain();
    }

    /**
     * The download runs on a background thread, and onPostExecute hands the result back to the
     * activity on the UI thread.
     */
    private class DownloadFilesTask extends AsyncTask<String, Void, String> {
        @SuppressLint("NewApi")
		protected String doInBackground(String... urls) {
           // Runs off the UI thread. Lines are joined with the platform line separator, including
           // one after the last line. On IllegalArgumentException or IOException null is
           // returned, so the failure handler runs.
           HttpClient httpClient = new DefaultHttpClient();
           String json = "";
           try
           {
          	 Log.d(TAG,"DownloadFilesTask");
         	 Log.d(TAG,"Urls: " + urls[0]);

             HttpGet request = new HttpGet(urls[0]);
             HttpResponse response = httpClient.execute(request);
             BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
             String line = null;
             while ((line = rd.readLine()) != null)
             {
                 // The loop ends when readLine returns null at the end of the response body; a
                 // body with no lines yields "", not null.
                 json += line + System.getProperty("line.separator");
             }
           }
           catch (IllegalArgumentException e)
           {
               e.printStackTrace();
               json = null;
           }
           catch (IOException e)
           {
               e.printStackTrace();
               json = null;
           }
           return json;
        }

        protected void onProgressUpdate(Void... progress) {
        }

        protected void onPostExecute(String result) {
          	Log.d(TAG,"onPostExecute");
           	Log.d(TAG,"" + result);
        	// A null result means the download threw, and only that case takes the failure path;
        	// an empty body still goes to the success handler.
        	if(result != null) {
        		loadedJSONConfigWithSuccess(result);
        	} else {
        		loadedJSONConfigWithFailure();
        	}
        }
    }

    @Override
    protected void onDestroy() {
     	// Must match the application-context registration in onCreate. Otherwise the receiver
     	// stays registered after this activity is destroyed.
     	getApplicationContext().unregisterReceiver(mFinishReceiver);
        super.onDestroy();
    }
    
    public void finishSelf() {
    	this.finish();
    }

    /**
     * Created as a field initializer, so it already exists when onCreate registers it.
     */
    private BroadcastReceiver mFinishReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
        	finishSelf();    
        }
    };    
}
