/*
 * Shows one alert dialog for a push message carried in the launching intent's extras, then leaves
 * through SplashActivity. onCreate copies the "message", "dm" and "driverid" extras into fields,
 * and onResume chooses one of three dialogs from them: a driver message, an add-driver choice or a
 * plain OK notice. The driver-message path can open a second dialog for a typed reply, which is
 * sent through TaxiApplication.startCustomerMessage. Most buttons end in stopActivity, which
 * brings SplashActivity forward and finishes this screen. An ACTION_FINISHSELF broadcast also
 * closes it.
 */
package com.selrofen.yugo.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.widget.EditText;
import android.widget.Toast;

import com.selrofen.yugo.R;
import com.selrofen.yugo.Store;
import com.selrofen.yugo.TaxiApplication;

public class PushAlert extends Activity 
{

	public static final String TAG = "Taxi-eng";

	String message = null;
	public static String PARAM_FOLLOWTAXITOKEN = "follow";
	
	public String drivermessageflag = null;
	public String driverid = null;
	
	/**
	 * Holds the dialog most recently shown by any builder here, so onResume can tell whether one
	 * is still on screen and not stack a second.
	 */
	AlertDialog shown = null;
	
	public static final String ACTION_FINISHSELF = "com.talex.mytaxidriver.intent.action.FINISHSELF";
		
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// getExtras is dereferenced at once, so the launching intent must carry extras. Any of the
		// three keys may be absent, and its field then stays null.
		Bundle extras = getIntent().getExtras();
		
		message = extras.getString("message");
		drivermessageflag = extras.getString("dm");
		driverid = extras.getString("driverid");

		IntentFilter intentFilter2 = new IntentFilter(ACTION_FINISHSELF);  
	    getApplicationContext().registerReceiver(mFinishReceiver, intentFilter2);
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
	public void onResume() 
	{
		super.onResume();
		
		TaxiApplication.handleTopActivityResumed(this);
		
		// Dialogs are built in onResume; a resume while one is still open keeps that one. The
		// "dm" flag takes priority over driverid.
		if (shown != null && shown.isShowing())
			{
			return;
			}
		// Example: dm="1" with driverid="7" shows the driver message, dm="0" with driverid="7"
		// shows the add-driver choice, and neither key gives the plain notice.
		if (drivermessageflag != null && drivermessageflag.equals("1"))
			{
		    showDriverMessage();
			}
		else if (driverid != null)
			{				
			receivedDriverID();
			}
		else
			{
			OnClickListener OKButtonListener = new OnClickListener()
				{
				@Override
				public void onClick(DialogInterface dialog, int which) 
					{		
					dialog.dismiss();
					
					stopActivity();
					}
				};

			final String dialogtext = "\n" + message + "\n";

			ContextThemeWrapper ctw = new ContextThemeWrapper(this, R.style.MyTheme);
			AlertDialog.Builder builder = new AlertDialog.Builder(ctw)
				.setTitle(R.string.APP_NAME)
				.setMessage(dialogtext)
				.setPositiveButton(R.string.STR_BUTTON_OK, OKButtonListener);

				shown = builder.show();
			}
	}
	
	
	/**
	 * Both buttons close through stopActivity. Only the positive one first copies driverid into
	 * the static TaxiApplication.tmpDriverIDForFavoriteList, where it survives this activity being
	 * finished.
	 */
	public void receivedDriverID()
		{
		OnClickListener OKButtonListener = new OnClickListener()
			{
		   @Override
		   public void onClick(DialogInterface dialog, int which) 
		   	{	
		      TaxiApplication.tmpDriverIDForFavoriteList = driverid;
			
		      dialog.dismiss();
			    	
			  stopActivity();
		   }
			};

		OnClickListener CancelButtonListener = new OnClickListener()
			{
		   @Override
		   public void onClick(DialogInterface dialog, int which) 
		   	{
		      dialog.dismiss();
			    	
			  stopActivity();
		   }
			};

		final String dialogtext = "\n" + message + "\n";

		ContextThemeWrapper ctw = new ContextThemeWrapper(this, R.style.MyTheme);
		AlertDialog.Builder builder = new AlertDialog.Builder(ctw)
				.setTitle(R.string.APP_NAME)
				.setMessage(dialogtext)
				.setPositiveButton(R.string.ADD_DRIVER, OKButtonListener)
				.setNegativeButton(R.string.STR_BUTTON_ABORT, CancelButtonListener);
				
				shown = builder.show();		
		}

	
	/**
	 * Opens a single-line text prompt for a reply. Accept trims the text and hands it to
	 * userAnswers; abort cancels the dialog and closes the activity.
	 */
	public void makeCustomerAnswer() 
	{
		ContextThemeWrapper ctw = new ContextThemeWrapper(this, R.style.MyTheme);
        AlertDialog.Builder alert = new AlertDialog.Builder(ctw);
        final EditText input = new EditText(this);
        input.setSingleLine();
        
        alert.setTitle(R.string.BUTTON_SENDMESSAGE);
        
        alert.setView(input);

        alert.setPositiveButton(R.string.STR_BUTTON_ACCEPT, new DialogInterface.OnClickListener() 
        	{
	        public void onClick(DialogInterface dialog, int whichButton) 
		    	{
	        	String value = input.getText().toString().trim();
	        	userAnswers(value);
	        	}
        	});

        alert.setNegativeButton(R.string.STR_BUTTON_ABORT, new DialogInterface.OnClickListener() 
        	{
        	public void onClick(DialogInterface dialog, int whichButton) 
        		{
                dialog.cancel();

            	stopActivity();
                }
        	});

        shown = alert.show();
	}

	
	public void userAnswers(String value)
		{
		// The test runs on trimmed text, so "  " counts as empty and only shows a toast.
		// stopActivity follows in both cases, so an empty reply closes the screen without sending
		// anything.
		if (value.equals("")) 
			{
			Toast.makeText(this, R.string.STR_MESSAGE_TITLE_INAVILD_INPUT, Toast.LENGTH_SHORT).show();
			}
		else
			{
			TaxiApplication myApp = TaxiApplication.getInstance(this);
			myApp.startCustomerMessage(value);
			}
		
		stopActivity();
		}


	public void showDriverMessage()
	{
		TaxiApplication myApp = TaxiApplication.getInstance(this);

    	OnClickListener OKButtonListener = new OnClickListener()
			{
			@Override
			public void onClick(DialogInterface dialog, int which) 
				{	
				dialog.dismiss();
		    	makeCustomerAnswer();
				}
			};
				
    	OnClickListener CancelButtonListener = new OnClickListener()
			{
			@Override
			public void onClick(DialogInterface dialog, int which) 
				{
				dialog.dismiss();
				}
			};

			final String dialogtext = "\n" + message + "\n";

			ContextThemeWrapper ctw = new ContextThemeWrapper(this, R.style.MyTheme);
			AlertDialog.Builder builder = new AlertDialog.Builder(ctw)
					.setTitle(R.string.APP_NAME)
					.setMessage(dialogtext);
			
			// Assumes getAktuellerVorgang returns an object. The reply button is added only when
			// its token is set, and the OK button only dismisses the dialog, without calling
			// stopActivity.
			Store.Vorgang vorgang = myApp.getAktuellerVorgang();
			
			if (vorgang.token != null)
				{
				builder.setPositiveButton(R.string.STR_BUTTON_MESSAGE, OKButtonListener);
				}
			builder.setNegativeButton(R.string.STR_BUTTON_OK, CancelButtonListener);

			
			shown = builder.show();
	}
	
	protected void stopActivity()
	{
		TaxiApplication myApplication = TaxiApplication.getInstance(this);
		
		// Starting from the application context requires FLAG_ACTIVITY_NEW_TASK.
		// FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing SplashActivity in that
		// task, and then this screen finishes itself.
		myApplication.startActivity(new Intent(myApplication, SplashActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		finish();
	}

	public void finishSelf() 
	{
		finish();
	}

	/**
	 * Lets another component close this screen with ACTION_FINISHSELF, for example when
	 * SplashActivity is created. It is paired with the unregister call in onDestroy.
	 */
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
		getApplicationContext().unregisterReceiver(mFinishReceiver);
		super.onDestroy();
	}
	
}
