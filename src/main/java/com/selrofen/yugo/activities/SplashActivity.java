/*
 * Acts as the hub screen. On creation it registers for ACTION_FINISHSPLASH and broadcasts
 * ACTION_FINISHSELF, which closes the profile, registration and push-alert screens that listen for
 * that action. Each start calls datamanager.getInfo and then gatherBundleInformation, and each
 * resume resets the start and target coordinates to DataManager.HIDEPOSLAT and HIDEPOSLNG. While
 * both location permissions are held, it requests GPS updates in onCreate and removes them in
 * onPause. On destroy it broadcasts ACTION_FINISHSELF again, resets DataManager, clears the
 * application's top activity and stops its service.
 */
package com.selrofen.yugo.activities;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;

import com.selrofen.yugo.DataManager;
import com.selrofen.yugo.R;
import com.selrofen.yugo.TaxiApplication;

public class SplashActivity extends Activity implements View.OnClickListener, LocationListener 
	{
	private static final String TAG = "Taxi-eng";
	private static final String ACTIVITYCYCLE = "activity";

	public static final String ACTION_FINISHSPLASH = "com.talex.mytaxidriver.intent.action.FINISHSPLASH";
	public static final String ACTION_FINISHSELF = "com.talex.mytaxidriver.intent.action.FINISHSELF";
	
	private final int topmarginpercent = 10;
	private final int leftmarginpercent = 5;
		
	public SplashActivity() 
		{
		}

	@Override
	public void onResume() 
		{
		super.onResume();
		Log.d(TAG, "In SplashActivity onResume()");

		TaxiApplication.handleTopActivityResumed(this);
		
		// Runs on every resume, so start and target positions set elsewhere are cleared whenever
		// this screen comes back to the front.
		DataManager.startLatitude = DataManager.HIDEPOSLAT;
		DataManager.startLongitude = DataManager.HIDEPOSLNG;
		
		DataManager.targetLatitude = DataManager.HIDEPOSLAT;
		DataManager.targetLongitude = DataManager.HIDEPOSLNG;
		}

	@Override
	public void onPause() 
		{		
		TaxiApplication myApp = TaxiApplication.getInstance(this);
		boolean orientationchanged = myApp.hasScreenOrientationChanged();
		
		super.onPause();
		Log.d(TAG, "In SplashActivity onPause()");
		
		TaxiApplication.handleTopActivityPaused(this);

		if (myApp.getExitBecauseHomeFlag() && !orientationchanged)
			{
			Intent finishIntent = new Intent(ACTION_FINISHSPLASH);
			}
		
		Log.d(TAG, "Splash LocManager removeLocs");
        // Uses the same permission test as onCreate, so updates are removed only where they could
        // have been requested.
        if ((ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) 
    	       	{
    		    LocationManager lman = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    		    lman.removeUpdates(this);
    	    	}
        // The home-pressed flag is set to true at the end of every pause, after location updates
        // are removed.
        myApp.setExitBecauseHomeWasPressedFlag(true, "Splash onPause");
		}
	
	 public void finishSelf()
	    {
	    	finish();
	    }
	
	public void onCreate(Bundle savedInstanceState) 
		{
		super.onCreate(savedInstanceState);
		
		Log.d(TAG, "Splash LocManager startLocs");
        // Both location permissions must be held, since requestLocationUpdates throws
        // SecurityException without them.
        if ((ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) 
    	       	{
    		    LocationManager lman = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    		    // GPS provider, with a minimum interval of 50000 ms (50 s) and a minimum distance
    		    // of 50 m; updates go to this activity's LocationListener methods.
    		    lman.requestLocationUpdates( LocationManager.GPS_PROVIDER, 50000, 50.0f, this);
    	    	}
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash);
		
		// Listens only for ACTION_FINISHSPLASH and not ACTION_FINISHSELF, so the broadcast sent
		// next closes the other screens while this one stays open.
		IntentFilter intentFilter2 = new IntentFilter(ACTION_FINISHSPLASH);
	    getApplicationContext().registerReceiver(mFinishReceiver, intentFilter2);
	    

	    // sendBroadcast is asynchronous, so the receiving screens finish after this call returns.
	    Intent contSelf = new Intent(ACTION_FINISHSELF);	        
	    getApplicationContext().sendBroadcast(contSelf);

		Display display = getWindowManager().getDefaultDisplay();
		@SuppressWarnings("deprecation")
		int width = display.getWidth();
		@SuppressWarnings("deprecation")
		int height = display.getHeight();
		}

	@Override
	public void onStart()
		{
		super.onStart();
		TaxiApplication myApplication = TaxiApplication.getInstance(this);
		
		// Called on every start, including returns from the background, with getInfo always before
		// gatherBundleInformation.
		myApplication.datamanager.getInfo();
		
		myApplication.datamanager.gatherBundleInformation(this);
		}
	
	@Override
	public void onStop()
		{
		super.onStop();
		}
	
	@Override
	protected void onDestroy()
		{
		TaxiApplication myApplication = TaxiApplication.getInstance(this);
		// Sent before the receiver is unregistered and DataManager is reset, so any screens still
		// listening for ACTION_FINISHSELF close along with this one.
		Intent contSelf = new Intent(ACTION_FINISHSELF);	        
	    getApplicationContext().sendBroadcast(contSelf);

		getApplicationContext().unregisterReceiver(mFinishReceiver);
		// Static DataManager state is reset, and the application's top activity reference is
		// cleared, before the service is stopped.
		DataManager.resetDataManager();
		
		myApplication.myTopActivity = null;
		myApplication.doStopService();
		
        super.onDestroy();
		}
	
	public void onClick(View v) 
	{
		if (v.getId() == R.id.relativeLayout1) {
		}
	}
	
	@Override
	public void onLocationChanged(Location location) 
		{
		}

	@Override
		public void onProviderDisabled(String provider) 
		{
		}

	@Override
		public void onProviderEnabled(String provider) 
		{
		}

	@Override
		public void onStatusChanged(String provider, int status, Bundle extras) 
		{
		}

	/**
	 * Finishes this activity when ACTION_FINISHSPLASH arrives; paired with the unregister call in
	 * onDestroy.
	 */
	private BroadcastReceiver mFinishReceiver = new BroadcastReceiver() 
		{
	    @Override
	    public void onReceive(Context context, Intent intent) 
	    	{  	
	    	finishSelf();	    	
	    	}
		};
	}
