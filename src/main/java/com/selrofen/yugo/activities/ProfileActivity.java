/*
 * Lets a user edit their stored profile on the registration layout and submit it to the
 * application. onCreate fills the fields: first the SIM line number, when both phone permissions
 * are already held, then the saved user data. onClick checks the name and phone and passes a new
 * Store.UserData to TaxiApplication. Forename and company are shown and saved only on screens
 * outside the small size class. A receiver on the application context closes the screen when
 * ACTION_FINISHSELF is broadcast, as SplashActivity does when it is created and destroyed.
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
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.selrofen.yugo.R;
import com.selrofen.yugo.Store;
import com.selrofen.yugo.TaxiApplication;

public class ProfileActivity extends Activity implements View.OnClickListener
{
	private static final String TAG = "Taxi-eng";
	private static final String ACTIVITYCYCLE = "activity";

	public static final String ACTION_FINISHSPLASH = "com.talex.mytaxidriver.intent.action.FINISHSPLASH";
	/**
	 * Must equal the action string SplashActivity broadcasts; if the two differ, this screen stays
	 * open when Splash asks the other screens to close.
	 */
	public static final String ACTION_FINISHSELF = "com.talex.mytaxidriver.intent.action.FINISHSELF";
		
	public boolean smallscreen = false;
	
	public ProfileActivity()
	{		
	}  
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  
    {
        // A back press clears the application's home-pressed flag before the default handling;
        // onPause sets the flag to true again on every pause.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) 
        	{
        	TaxiApplication.getInstance(this).setExitBecauseHomeWasPressedFlag(false, "Profile onKeyDown backKey");
        	}    

        return super.onKeyDown(keyCode, event);
    }
	
	@Override
	public void onResume()
	{
		super.onResume();
		TaxiApplication.handleTopActivityResumed(this);
	}
	
	@Override
	public void onPause()
	{
		TaxiApplication myApp = TaxiApplication.getInstance(this);
		myApp.hasScreenOrientationChanged();
		super.onPause();
				
		TaxiApplication.handleTopActivityPaused(this);
		
		myApp.setExitBecauseHomeWasPressedFlag(true, "Profile onPause");
	}
	
	/**
	 * True only when both READ_PHONE_STATE and CALL_PHONE are granted. This screen never requests
	 * them, so without both the phone field is filled from stored data alone.
	 */
	public boolean allPermissionsGranted() 
    {
		return (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED);

    }

	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.registration);

		Button regButton = (Button)findViewById(R.id.reg_savebutton);
		regButton.setOnClickListener(this);
		
		IntentFilter intentFilter2 = new IntentFilter(ACTION_FINISHSELF);  
	    // Registered on the application context and removed in onDestroy; the two calls must stay
	    // paired, or the receiver stays registered after the activity is gone.
	    getApplicationContext().registerReceiver(mFinishReceiver, intentFilter2);

	    // Runs only on a fresh start with both permissions held, since getLine1Number needs
	    // READ_PHONE_STATE.
	    if ((savedInstanceState == null) && allPermissionsGranted()) 
        {
	    	TelephonyManager mTelephonyMgr;
        	mTelephonyMgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        	String phoneNumber = mTelephonyMgr.getLine1Number();

	    	EditText telnrET = (EditText)findViewById(R.id.reg_telnr);
    	   	telnrET.setText(phoneNumber);
        }
	    
	    TaxiApplication myApplication = TaxiApplication.getInstance(this);
	    
    	EditText nameET = (EditText)findViewById(R.id.reg_name);
		EditText telnrET = (EditText)findViewById(R.id.reg_telnr);

		// Stored values are written after the SIM number, so a saved phone replaces it.
		Store.UserData ud = myApplication.getUserData();
		nameET.setText(ud.lastName);
		// Example: a stored phone of "" leaves the SIM number in place, while "0123" replaces it.
		// The last name is copied even when empty.
		if (ud.phone != null && ud.phone.length() > 0) telnrET.setText(ud.phone);

		// Masks screenLayout down to its size bits, so SCREENLAYOUT_SIZE_SMALL matches whatever
		// other layout flags are set.
		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) 
			  == Configuration.SCREENLAYOUT_SIZE_SMALL) 
		{
		    // on a small screen device ...
			smallscreen = true; 
		}

		if (!smallscreen)
			{
			EditText vornameET = (EditText)findViewById(R.id.reg_vorname);
			EditText companyET = (EditText)findViewById(R.id.reg_company);
			companyET.setText(ud.company);
			vornameET.setText(ud.foreName);
			}
	}

	public void onClick(View v) 
	{
		if (v.getId() == R.id.reg_savebutton) {
			
			EditText nameET = (EditText)findViewById(R.id.reg_name);
			EditText telnrET = (EditText)findViewById(R.id.reg_telnr);

	    	// Spaces are stripped only for the emptiness test; the values are saved as typed.
	    	// Example: a name of "   " becomes "" and is rejected, while " Ann " passes and is
	    	// stored with its spaces.
	    	String wsName = nameET.getText().toString().replace(" ", "");
			String wsPhone = telnrET.getText().toString().replace(" ", "");

	    	if (nameET.getText().toString().length() < 1 || wsName.length() == 0)
		    {
	    		Toast.makeText(this, R.string.STR_MESSAGE_INVALID_INPUT_LAST_NAME, Toast.LENGTH_SHORT).show();
			}
			else if (telnrET.getText().toString().length() < 1 || wsPhone.length() == 0)
		    {
				Toast.makeText(this, R.string.STR_MESSAGE_INVALID_INPUT_PHONE_NUMBER, Toast.LENGTH_SHORT).show();
			}
		    else
			    {
		    	TaxiApplication myApplication = TaxiApplication.getInstance(this); 
	        
		    	// A fresh UserData is filled on each save. On small screens foreName and company
		    	// keep whatever Store.UserData starts them with, and that company value is still
		    	// passed to saveCompanyForServerEnv.
		    	Store.UserData userData = new Store.UserData();
		    	userData.lastName = nameET.getText().toString();
		    	userData.phone = telnrET.getText().toString();

			    if (!smallscreen)
			    	{
			    	EditText vornameET = (EditText)findViewById(R.id.reg_vorname);
					EditText companyET = (EditText)findViewById(R.id.reg_company);
					userData.foreName = vornameET.getText().toString();
				    userData.company = companyET.getText().toString();
					}
				
			    myApplication.saveCompanyForServerEnv(userData.company);
			    myApplication.startSetUserData(this, userData);
			    }
	    }
	}

	@Override
	protected void onStart() 
	{
		super.onStart();
	}

	@Override
	public void onStop() 
	{
		super.onStop();
	}

	public void finishSelf() 
	{
		finish();
	}

	private BroadcastReceiver mFinishReceiver = new BroadcastReceiver() 
	{
	    @Override
	    public void onReceive(Context context, Intent intent) 
	    {  
	       finishSelf();	
	    }
	};

	@Override
	protected void onDestroy() 
	{
		// Must match the registration in onCreate; unregistering a receiver that is not registered
		// throws IllegalArgumentException.
		getApplicationContext().unregisterReceiver(mFinishReceiver);
		super.onDestroy();
	}
}
