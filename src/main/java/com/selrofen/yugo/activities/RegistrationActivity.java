/*
 * Collects a new user's name and phone number and passes them to
 * TaxiApplication.startRegistration, adding forename and company on screens outside the small size
 * class. On a fresh start it asks for CALL_PHONE and READ_PHONE_STATE one at a time; each granted
 * result triggers the next check. Once both are held, it fills the phone field from the SIM line
 * number. Names from the launching intent's "firstname" and "lastname" extras are stored in fields
 * and written into the form on each resume. An ACTION_FINISHSELF broadcast, received through the
 * application context, closes the screen.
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
import android.support.v4.app.ActivityCompat;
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

public class RegistrationActivity extends Activity implements View.OnClickListener
	{
	private static final String TAG = "Taxi-eng";
	private static final String ACTIVITYCYCLE = "activity";

	public static final String ACTION_FINISHSPLASH = "com.talex.mytaxidriver.intent.action.FINISHSPLASH";
	public static final String ACTION_FINISHSELF = "com.talex.mytaxidriver.intent.action.FINISHSELF";
		
	public boolean smallscreen = false;
	
	/**
	 * Set in onCreate from the launching intent's extras, before onResume copies them into the
	 * form; null when the extra is absent.
	 */
	public String fbname = null;
	public String fbfirstname = null;
	
	/**
	 * Request codes passed to requestPermissions. onRequestPermissionsResult does not compare
	 * them, so either result re-enters the same check chain.
	 */
	protected final int REQUEST_CALLPHONE = 5;
	protected final int REQUEST_READPHONESTATE = 6;

	@Override
	public void onResume()
		{
		super.onResume();
		TaxiApplication.handleTopActivityResumed(this);
		
		// Runs on every resume, not only the first, so the names from the extras are written back
		// whenever the screen returns, replacing anything typed since. A view lookup that returns
		// null is skipped.
		if (fbfirstname != null)
			{
			EditText vornameET = (EditText)findViewById(R.id.reg_vorname);
			
			if (vornameET != null)
				{
		    	vornameET.setText(fbfirstname);
				}
			}
		
		if (fbname != null)
			{
			EditText nameET = (EditText)findViewById(R.id.reg_name);
			if (nameET != null)
				{
		    	nameET.setText(fbname);
				}
			}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)  
    	{
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
           TaxiApplication.getInstance(this).setExitBecauseHomeWasPressedFlag(false, "Registration onKeyDown backKey");
        }    

        return super.onKeyDown(keyCode, event);
    	}
	
	@Override
	public void onPause()
		{
		TaxiApplication myApp = TaxiApplication.getInstance(this);
		myApp.hasScreenOrientationChanged();
		super.onPause();
				
		TaxiApplication.handleTopActivityPaused(this);
		
		myApp.setExitBecauseHomeWasPressedFlag(true, "Registration onPause");
		}
	
	public boolean allPermissionsGranted() 
    	{
		return (ContextCompat.checkSelfPermission(this,
    		Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(this,
    				Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED);
    	}
	
	 @Override
	    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) 
	    {
	        // Only the first grant result is read, since each request here asks for a single
	        // permission. A denial, or an empty result from a cancelled request, ends the chain
	        // without asking for the other permission.
	        if (grantResults.length > 0) 
	        	{
	            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) 
	            	{
	                checkAllNecessaryPermissions();
	            	}
	        	}  
	    }    
	 
	 /**
	  * Checks the permissions in a fixed order and requests at most one per call. Example: with
	  * neither granted, CALL_PHONE is asked with code 5. Its grant re-enters here and
	  * READ_PHONE_STATE is asked with code 6. After that grant both are held, and showPhoneNumber
	  * fills the field.
	  */
	 public void checkAllNecessaryPermissions()
	    {
	    	if (ContextCompat.checkSelfPermission(this,
	                Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) 
	        	{
	                ActivityCompat.requestPermissions(this,
	                        new String[]{Manifest.permission.CALL_PHONE},
	                        REQUEST_CALLPHONE);
	        	}
	        else if (ContextCompat.checkSelfPermission(this,
	                Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) 
	        	{
	                ActivityCompat.requestPermissions(this,
	                        new String[]{Manifest.permission.READ_PHONE_STATE},
	                        REQUEST_READPHONESTATE);
	        	}
	        else if (allPermissionsGranted()) 
	            {
	            showPhoneNumber();
	            }
	    }
	 
	 /**
	  * getLine1Number needs READ_PHONE_STATE, so this is reached only after both permissions are
	  * confirmed. Whatever it returns replaces the field's current text.
	  */
	 public void showPhoneNumber()
	    {
		TelephonyManager mTelephonyMgr;
    	mTelephonyMgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
    	String phoneNumber = mTelephonyMgr.getLine1Number();

    	EditText telnrET = (EditText)findViewById(R.id.reg_telnr);
    	telnrET.setText(phoneNumber);
	    }
	 
	 public RegistrationActivity()
	 	{
	 	}  
     
    public void onCreate(Bundle savedInstanceState) 
    	{
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.registration);
    	
        // The size class is decided before any field is read, so onClick can rely on smallscreen
        // to skip the forename and company views.
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) 
	  == Configuration.SCREENLAYOUT_SIZE_SMALL) 
	    	{
		    // on a small screen device ...
		    smallscreen = true; 
	    	}

        Button regButton = (Button)findViewById(R.id.reg_savebutton);
        regButton.setOnClickListener(this);

        // Permission prompts start only on a fresh creation, not when the activity is recreated
        // with saved state.
        if (savedInstanceState == null) checkAllNecessaryPermissions();
        
        Intent callingIntent = getIntent();
		
		if (callingIntent != null)
			{
			Bundle bundle = callingIntent.getExtras();
			if (bundle != null)
				{
				fbfirstname = bundle.getString("firstname");
				fbname = bundle.getString("lastname");
				}
			}
		
		// Registered on the application context and removed in onDestroy; keeping the pair intact
		// stops the receiver from outliving the activity.
		IntentFilter intentFilter2 = new IntentFilter(ACTION_FINISHSELF);  
	    getApplicationContext().registerReceiver(mFinishReceiver, intentFilter2);
    	}

    /**
     * Handles a click from any view that uses this listener, without checking its id; onCreate
     * attaches only the save button. The name is checked before the phone, so when both are blank
     * only the name toast appears.
     */
    public void onClick(View v) 
    	{
    	EditText nameET = (EditText)findViewById(R.id.reg_name);
		EditText telnrET = (EditText)findViewById(R.id.reg_telnr);

		// Spaces are removed only for the emptiness test. Example: name "  " with phone "0123"
		// gives the name toast, while name "Lee" with phone "0 1" passes and is saved as typed,
		// spaces included.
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
        
	    	Store.UserData userData = new Store.UserData();
	    	userData.lastName = nameET.getText().toString();
	    	userData.phone = telnrET.getText().toString();

		    // Small screens leave foreName and company at whatever Store.UserData starts them
		    // with, matching the fields that onResume and the layout handling skip.
		    if (!smallscreen)
		    	{
		    	EditText companyET = (EditText)findViewById(R.id.reg_company);
		    	EditText vornameET = (EditText)findViewById(R.id.reg_vorname);
			    userData.foreName = vornameET.getText().toString();
			    userData.company = companyET.getText().toString();
			    }

		    myApplication.startRegistration(this, userData, false);
		    }
    	}

    public void finishSelf()
    	{
    	finish();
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
	
	@Override
	protected void onDestroy() 
		{
		getApplicationContext().unregisterReceiver(mFinishReceiver);
		super.onDestroy();
		}
	
	private BroadcastReceiver mFinishReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) 
	    	{  	
	       finishSelf();
	
	    	}
		};
}
