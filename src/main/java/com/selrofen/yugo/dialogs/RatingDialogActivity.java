/*
 * Lets the user rate one ride, from the application's ratedTaxis list, with three rows of five
 * tappable images, and sends the three scores. onCreate picks the ride map by a "position" or
 * "token" extra, wires the views and preselects each row from the ride's stored "score", "score2"
 * and "score3" values. The send button writes the scores back into that shared map and stores the
 * list. It then shows a non-cancelable wait dialog, reloads the saved list after 2 s and issues
 * the rating 1 s later. An ACTION_FINISHSELF broadcast closes the activity, and onDestroy
 * unregisters that receiver.
 */
package com.selrofen.yugo.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrofen.yugo.R;
import com.selrofen.yugo.TaxiApplication;

import java.util.ArrayList;
import java.util.HashMap;

public class RatingDialogActivity extends Activity implements View.OnClickListener {

	/**
	 * Broadcast action that mFinishReceiver listens for, so other components can close this screen
	 * by sending it.
	 */
	public static final String ACTION_FINISHSELF =
			"com.talex.mytaxidriver.intent.action.FINISHSELF";
	public static final String ACTION_FINISHSPLASH =
			"com.talex.mytaxidriver.intent.action.FINISHSPLASH";

	
	private static final String TAG = "Taxi-eng";
	
	/**
	 * First rating row; flying1..flying5 stand for the values 1..5 and drive score.
	 */
	ImageView flying1;
	ImageView flying2;
	ImageView flying3;
	ImageView flying4;
	ImageView flying5;
	/**
	 * Current value of the first row, 1..5; starts at 3 and is overwritten in onCreate by the
	 * stored or default preselection.
	 */
	int score = 3;

	/**
	 * Second row; flying6..flying10 map to score2 values 1..5.
	 */
	ImageView flying6;
	ImageView flying7;
	ImageView flying8;
	ImageView flying9;
	ImageView flying10;
	int score2 = 3;

	/**
	 * Third row; flying11..flying15 map to score3 values 1..5.
	 */
	ImageView flying11;
	ImageView flying12;
	ImageView flying13;
	ImageView flying14;
	ImageView flying15;
	int score3 = 3;
	
	/**
	 * Identifies the ride when the rating is issued; falls back to "" when the looked-up ride has
	 * no "token" entry.
	 */
	String token = "";
	
	/**
	 * Replaced in onCreate by the application's ratedTaxis list itself, so changes made through it
	 * are visible to the application.
	 */
	public ArrayList<HashMap<String, String>> fahrten = new ArrayList<HashMap<String, String>>();
	/**
	 * The ride being rated; an entry of fahrten when one is found, otherwise this empty map, so
	 * later get and put calls still work.
	 */
	public HashMap<String, String> fahrt = new HashMap<String, String>();

	/**
	 * Non-cancelable "please wait" dialog shown while the send sequence runs; dismissed in
	 * startRatingRequest2.
	 */
	public AlertDialog waitDialog;
	
	/**
	 * Held in a field so that onDestroy can unregister the same instance that onCreate registered.
	 */
	private BroadcastReceiver mFinishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finishSelf();
		}
	};

	/**
	 * Text passed to doIssueRating; set to "" when the send button is pressed.
	 */
	public String comment = null;
	
	@Override
	public void onResume()
	{  // After a pause OR at startup
		super.onResume();

		// Tells the application that this activity is now in the foreground.
		TaxiApplication.handleTopActivityResumed(this);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Clears the home-pressed flag before the default back handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			TaxiApplication myApplication = TaxiApplication.getInstance(this);
			myApplication.setExitBecauseHomeWasPressedFlag(false, 
										"RatingDialog onKeyDown backKey");
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onPause()
	{ // CAN BE: Another activity comes into the foreground OR This activity is finishing (someone called finish() on it) 
		// The application instance is fetched before super.onPause and then used after the pause
		// notification.
		TaxiApplication myApplication = TaxiApplication.getInstance(this);
		super.onPause();

		TaxiApplication.handleTopActivityPaused(this);

		// Every pause, whatever its cause, sets the home-pressed flag to true.
		myApplication.setExitBecauseHomeWasPressedFlag(true, 
					"TimeDialog onPause");
		
	}
	public void finishSelf()
	{ // Called when the finish broadcast is received
		finish();
	}

	/**
	 * Expects the starting intent to carry extras; if ratedTaxis is empty, fahrt stays an empty
	 * map and all three rows fall back to 3.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.ratingdialog);
		
		// A "position" extra, when present, selects the ride by index and must be a valid index
		// into ratedTaxis; -1 means "look it up by token".
		int position = getIntent().getExtras().getInt("position",-1);
		fahrten = ((TaxiApplication) getApplication()).ratedTaxis;
		if (fahrten.size() > 0) {
			
			if (position != -1) {
				fahrt = fahrten.get(position);
				this.token = fahrt.get("token");
				// Keeps token non-null for the later doIssueRating call.
				if (token == null) this.token = "";
			} else {
				// Without a position, the ride is the list entry whose "token" equals the "token"
				// extra.
				token = getIntent().getExtras().getString("token");
				if (token != null && fahrten != null && fahrten.size() > 0) {
			
					// There is no break, so if several entries share the token, the last one wins;
					// with no match, fahrt keeps its previous value.
					for (int i = 0; i < fahrten.size(); i++) {
						HashMap<String, String> f = fahrten.get(i);
						String testtoken = f.get("token");
						if (testtoken != null && testtoken.equals(token)) fahrt = f;
					}
				}
				
			}
			// finish() only schedules closing; the rest of onCreate still runs, so the views below
			// are still found and wired.
			if ((token == null) || (fahrt == null)) this.finish();
		}
		
		Button sendbutton = (Button) this.findViewById(R.id.btnSendRating);
		sendbutton.setOnClickListener(this);
		
	    IntentFilter intentFilter2 = new IntentFilter(ACTION_FINISHSELF);
	    // Registered on the application context, which is why onDestroy must unregister it on that
	    // same context.
	    getApplicationContext().registerReceiver(mFinishReceiver, intentFilter2);

		// The preselection calls below touch all fifteen views, so every one must be found and
		// assigned before them.
		flying1 = (ImageView) findViewById(R.id.flying1);
		flying2 = (ImageView) findViewById(R.id.flying2);
		flying3 = (ImageView) findViewById(R.id.flying3);
		flying4 = (ImageView) findViewById(R.id.flying4);
		flying5 = (ImageView) findViewById(R.id.flying5);
		
		flying1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				flying1Pressed();
			}
		});

		flying2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				flying2Pressed();
			}
		});

		flying3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				flying3Pressed();
			}
		});

		flying4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				flying4Pressed();
			}
		});

		flying5.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				flying5Pressed();
			}
		});

		flying6 = (ImageView) findViewById(R.id.flying6);
		flying7 = (ImageView) findViewById(R.id.flying7);
		flying8 = (ImageView) findViewById(R.id.flying8);
		flying9 = (ImageView) findViewById(R.id.flying9);
		flying10 = (ImageView) findViewById(R.id.flying10);
		
		flying6.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				flying6Pressed();
			}
		});

		flying7.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				flying7Pressed();
			}
		});

		flying8.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				flying8Pressed();
			}
		});

		flying9.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				flying9Pressed();
			}
		});

		flying10.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				flying10Pressed();
			}
		});


		
		flying11 = (ImageView) findViewById(R.id.flying11);
		flying12 = (ImageView) findViewById(R.id.flying12);
		flying13 = (ImageView) findViewById(R.id.flying13);
		flying14 = (ImageView) findViewById(R.id.flying14);
		flying15 = (ImageView) findViewById(R.id.flying15);
		
		flying11.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				flying11Pressed();
			}
		});

		flying12.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				flying12Pressed();
			}
		});

		flying13.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				flying13Pressed();
			}
		});

		flying14.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				flying14Pressed();
			}
		});

		flying15.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				flying15Pressed();
			}
		});
		
		// Stored scores are numeric strings written by onClick; for example "4" selects
		// flying4Pressed, while missing or out-of-range values select the middle value 3.
		String rating = fahrt.get("score");
		if (rating != null) {
			int s = Integer.parseInt(rating);
			if (s == 1) flying1Pressed();
			else if (s == 2) flying2Pressed();
			else if (s == 3) flying3Pressed();
			else if (s == 4) flying4Pressed();
			else if (s == 5) flying5Pressed();	
			else flying3Pressed();
		}
		else flying3Pressed();
		
		
		// Same preselection for the second row: stored "2" maps to flying7Pressed (score2 = 2),
		// and a default goes to flying8Pressed (3).
		String rating2 = fahrt.get("score2");
		if (rating2 != null) {
			int s = Integer.parseInt(rating2);
			if (s == 1) flying6Pressed();
			else if (s == 2) flying7Pressed();
			else if (s == 3) flying8Pressed();
			else if (s == 4) flying9Pressed();
			else if (s == 5) flying10Pressed();	
			else flying8Pressed();
		}
		else flying8Pressed();

		// Same preselection for the third row: flying11..flying15 map to 1..5, with
		// flying13Pressed (3) as the fallback.
		String rating3 = fahrt.get("score3");
		if (rating3 != null) {
			int s = Integer.parseInt(rating3);
			if (s == 1) flying11Pressed();
			else if (s == 2) flying12Pressed();
			else if (s == 3) flying13Pressed();
			else if (s == 4) flying14Pressed();
			else if (s == 5) flying15Pressed();	
			else flying13Pressed();
		}
		else flying13Pressed();
		
		
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		
		
	}
	
	public void onStop()
	{
		super.onStop();
		
	}
	
	/**
	 * Each rowNPressed method fills the first k images of its row with the "flying" drawable and
	 * greys the rest, then stores k; here k = 1, so only flying1 is filled.
	 */
	public void flying1Pressed() {
		flying1.setImageDrawable(getResources().getDrawable(R.drawable.flying));
		flying2.setImageDrawable(getResources().getDrawable(R.drawable.flyinggrey));
		flying3.setImageDrawable(getResources().getDrawable(R.drawable.flyinggrey));
		flying4.setImageDrawable(getResources().getDrawable(R.drawable.flyinggrey));
		flying5.setImageDrawable(getResources().getDrawable(R.drawable.flyinggrey));
		score = 1;
	}

	public void flying2Pressed() {
		flying1.setImageDrawable(getResources().getDrawable(R.drawable.flying));
		flying2.setImageDrawable(getResources().getDrawable(R.drawable.flying));
		flying3.setImageDrawable(getResources().getDrawable(R.drawable.flyinggrey));
		flying4.setImageDrawable(getResources().getDrawable(R.drawable.flyinggrey));
		flying5.setImageDrawable(getResources().getDrawable(R.drawable.flyinggrey));
		score = 2;
	}

	public void flying3Pressed() {
		flying1.setImageDrawable(getResources().getDrawable(R.drawable.flying));
		flying2.setImageDrawable(getResources().getDrawable(R.drawable.flying));
		flying3.setImageDrawable(getResources().getDrawable(R.drawable.flying));
		flying4.setImageDrawable(getResources().getDrawable(R.drawable.flyinggrey));
		flying5.setImageDrawable(getResources().getDrawable(R.drawable.flyinggrey));
		score = 3;
	}

	public void flying4Pressed() {
		flying1.setImageDrawable(getResources().getDrawable(R.drawable.flying));
		flying2.setImageDrawable(getResources().getDrawable(R.drawable.flying));
		flying3.setImageDrawable(getResources().getDrawable(R.drawable.flying));
		flying4.setImageDrawable(getResources().getDrawable(R.drawable.flying));
		flying5.setImageDrawable(getResources().getDrawable(R.drawable.flyinggrey));
		score = 4;
	}
	
	public void flying5Pressed() {
		flying1.setImageDrawable(getResources().getDrawable(R.drawable.flying));
		flying2.setImageDrawable(getResources().getDrawable(R.drawable.flying));
		flying3.setImageDrawable(getResources().getDrawable(R.drawable.flying));
		flying4.setImageDrawable(getResources().getDrawable(R.drawable.flying));
		flying5.setImageDrawable(getResources().getDrawable(R.drawable.flying));
		score = 5;
	}

	/**
	 * First method of the second row: flying6 maps to 1, so only flying6 is filled and score2
	 * becomes 1.
	 */
	public void flying6Pressed() {
		flying6.setImageDrawable(getResources().getDrawable(R.drawable.flying));
		flying7.setImageDrawable(getResources().getDrawable(R.drawable.flyinggrey));
		flying8.setImageDrawable(getResources().getDrawable(R.drawable.flyinggrey));
		flying9.setImageDrawable(getResources().getDrawable(R.drawable.flyinggrey));
		flying10.setImageDrawable(getResources().getDrawable(R.drawable.flyinggrey));
		score2 = 1;
	}

	public void flying7Pressed() {
		flying6.setImageDrawable(getResources().getDrawable(R.drawable.flying));
		flying7.setImageDrawable(getResources().getDrawable(R.drawable.flying));
		flying8.setImageDrawable(getResources().getDrawable(R.drawable.flyinggrey));
		flying9.setImageDrawable(getResources().getDrawable(R.drawable.flyinggrey));
		flying10.setImageDrawable(getResources().getDrawable(R.drawable.flyinggrey));
		score2 = 2;
	}

	public void flying8Pressed() {
		flying6.setImageDrawable(getResources().getDrawable(R.drawable.flying));
		flying7.setImageDrawable(getResources().getDrawable(R.drawable.flying));
		flying8.setImageDrawable(getResources().getDrawable(R.drawable.flying));
		flying9.setImageDrawable(getResources().getDrawable(R.drawable.flyinggrey));
		flying10.setImageDrawable(getResources().getDrawable(R.drawable.flyinggrey));
		score2 = 3;
	}

	public void flying9Pressed() {
		flying6.setImageDrawable(getResources().getDrawable(R.drawable.flying));
		flying7.setImageDrawable(getResources().getDrawable(R.drawable.flying));
		flying8.setImageDrawable(getResources().getDrawable(R.drawable.flying));
		flying9.setImageDrawable(getResources().getDrawable(R.drawable.flying));
		flying10.setImageDrawable(getResources().getDrawable(R.drawable.flyinggrey));
		score2 = 4;
	}
	
	public void flying10Pressed() {
		flying6.setImageDrawable(getResources().getDrawable(R.drawable.flying));
		flying7.setImageDrawable(getResources().getDrawable(R.drawable.flying));
		flying8.setImageDrawable(getResources().getDrawable(R.drawable.flying));
		flying9.setImageDrawable(getResources().getDrawable(R.drawable.flying));
		flying10.setImageDrawable(getResources().getDrawable(R.drawable.flying));
		score2 = 5;
	}

	/**
	 * First method of the third row: flying11 maps to 1, so score3 becomes 1.
	 */
	public void flying11Pressed() {
		flying11.setImageDrawable(getResources().getDrawable(R.drawable.flying));
		flying12.setImageDrawable(getResources().getDrawable(R.drawable.flyinggrey));
		flying13.setImageDrawable(getResources().getDrawable(R.drawable.flyinggrey));
		flying14.setImageDrawable(getResources().getDrawable(R.drawable.flyinggrey));
		flying15.setImageDrawable(getResources().getDrawable(R.drawable.flyinggrey));
		score3 = 1;
	}

	public void flying12Pressed() {
		flying11.setImageDrawable(getResources().getDrawable(R.drawable.flying));
		flying12.setImageDrawable(getResources().getDrawable(R.drawable.flying));
		flying13.setImageDrawable(getResources().getDrawable(R.drawable.flyinggrey));
		flying14.setImageDrawable(getResources().getDrawable(R.drawable.flyinggrey));
		flying15.setImageDrawable(getResources().getDrawable(R.drawable.flyinggrey));
		score3 = 2;
	}

	public void flying13Pressed() {
		flying11.setImageDrawable(getResources().getDrawable(R.drawable.flying));
		flying12.setImageDrawable(getResources().getDrawable(R.drawable.flying));
		flying13.setImageDrawable(getResources().getDrawable(R.drawable.flying));
		flying14.setImageDrawable(getResources().getDrawable(R.drawable.flyinggrey));
		flying15.setImageDrawable(getResources().getDrawable(R.drawable.flyinggrey));
		score3 = 3;
	}

	public void flying14Pressed() {
		flying11.setImageDrawable(getResources().getDrawable(R.drawable.flying));
		flying12.setImageDrawable(getResources().getDrawable(R.drawable.flying));
		flying13.setImageDrawable(getResources().getDrawable(R.drawable.flying));
		flying14.setImageDrawable(getResources().getDrawable(R.drawable.flying));
		flying15.setImageDrawable(getResources().getDrawable(R.drawable.flyinggrey));
		score3 = 4;
	}
	
	public void flying15Pressed() {
		flying11.setImageDrawable(getResources().getDrawable(R.drawable.flying));
		flying12.setImageDrawable(getResources().getDrawable(R.drawable.flying));
		flying13.setImageDrawable(getResources().getDrawable(R.drawable.flying));
		flying14.setImageDrawable(getResources().getDrawable(R.drawable.flying));
		flying15.setImageDrawable(getResources().getDrawable(R.drawable.flying));
		score3 = 5;
	}

	/**
	 * Returns only the first row's score, as the int extra "score" with RESULT_OK, then closes the
	 * activity.
	 */
	public void leaveWithResult() {
		Log.d(TAG, "leaveWithResult");
		Intent intent = new Intent();
		intent.putExtra("score", score);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * This activity listens only on the send button; the rating images use their own anonymous
	 * listeners.
	 */
	public void onClick(View v) {
		
		if (v.getId() == R.id.btnSendRating) {
			Log.d(TAG, "Send Rating pressed");
			TaxiApplication myApplication = TaxiApplication.getInstance(this);
	
			comment = "";
	
			// Scores are stored as strings, for example 4 becomes "4", which is the form onCreate
			// parses back the next time this ride is opened.
			fahrt.put("score", ""+score);
			fahrt.put("score2", ""+score2);
			fahrt.put("score3", ""+score3);
			fahrt.put("comment", "");
	
			// fahrt is normally the same map object held in ratedTaxis, so the puts above already
			// changed the application's list before it is stored.
			myApplication.doStoreSavedTaxis();
	
			ContextThemeWrapper ctw = new ContextThemeWrapper(this, R.style.ohneHeader);
			AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
	
			// Not cancelable, so the user cannot dismiss the dialog while the delayed steps are
			// pending.
			builder.setCancelable(false);
	
			TextView myMsg = new TextView(this);
			myMsg.setText("  " + getResources().getString(R.string.MSG_PLEASEWAIT) + "  ");
			myMsg.setTextSize(18);
			myMsg.setGravity(Gravity.CENTER_HORIZONTAL);
	
			builder.setView(myMsg);
		    waitDialog = builder.create();
	
			// First step of the timed chain: after 2000 ms loadTaxisAgain runs, and it schedules
			// startRatingRequest2 1000 ms later.
			waitDialog.show();
	
			//Wait 2 sec
			handler.postDelayed(new Runnable() {
			    public void run() {
			    	loadTaxisAgain();
			   }
			}, 2000);
	
		}
	}
	
	/**
	 * Created during activity construction, so it is bound to that thread's looper and posted
	 * runnables run on the UI thread.
	 */
	public Handler handler = new Handler();

	/**
	 * Reloads the saved list, then waits another second before issuing the rating.
	 */
	public void loadTaxisAgain() {
		TaxiApplication myApplication = TaxiApplication.getInstance(this);
		myApplication.loadSavedTaxis();
		handler.postDelayed(new Runnable() {
		    public void run() {
		    	startRatingRequest1();
		    }
		}, 1000);
		
	}
	
	public void startRatingRequest1() {
		// runOnUiThread runs the runnable at once when called on the UI thread, and otherwise
		// posts it there.
		runOnUiThread(new Runnable() {
			public void run() {
				startRatingRequest2();
		    }
		});
	}
	
	public void startRatingRequest2() {
		TaxiApplication myApplication = TaxiApplication.getInstance(this);
		// Uses the token and scores captured in fields, so the reload in loadTaxisAgain does not
		// change which ride or values are sent.
		myApplication.doIssueRating(this, token, comment, score, score2, score3);
		try {
			// Any exception from dismissing the dialog is caught and ignored, so the rating call
			// above still counts as done.
			if (waitDialog != null) waitDialog.dismiss();
		}
		catch (Exception e) {};
	}

	
    protected void onDestroy()
    {
    	// Undoes the registration that onCreate made on the application context; without this the
    	// receiver, which refers to this activity, would stay registered.
    	getApplicationContext().unregisterReceiver(mFinishReceiver);
		super.onDestroy();
    }


}
