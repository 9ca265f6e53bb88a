package com.selrofen.yugo.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.location.LocationListener;
import android.os.Handler;
import android.text.InputType;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.selrofen.yugo.Countdown;
import com.selrofen.yugo.R;
import com.selrofen.yugo.Store;
import com.selrofen.yugo.TaxiApplication;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Shows the favourite places and drivers and the phases of a taxi order: pending, found, stopped
 * and accepted.
 */
public class OverviewActivity extends Activity
implements View.OnClickListener, LocationListener, AdapterView.OnItemClickListener{

	
	public BroadcastReceiver errorReceiver;
	private BroadcastReceiver mNewfavReceiver;
	private MyFavListAdapter mFavListAdapter;
	Store.FavouriteLocation favlocation;
	
	public BroadcastReceiver notfoundReceiver;	
	Countdown mCountdown;
	Countdown mCountdownForPending;

	
	/**
	 * Actions for performPublish; handlePendingAction does nothing for NONE and POST_PHOTO.
	 */
	private enum PendingAction {
		NONE, 
		POST_PHOTO, POST_STATUS_UPDATE, POST_STATUS_SUCCESS
	}
	private PendingAction pendingAction;	
	
	public String timescalled;

	private AlertDialog tmpadb;

	ListView favoritenLV;
	List<Store.FavouriteLocation> favs;

	final Handler handler = new Handler();
	Runnable runClock;
	

	public void deleteEntry(int position) {
		TaxiApplication app = TaxiApplication.getInstance(this);
		// Only positions inside favs are removed, yet the data is stored and the list rebuilt
		// either way.
		if(favs.size() > position) {
			app.deleteIdentifierForPosition(position);
			favs.remove(position);
		}
		
		((TaxiApplication) getApplication()).storeAppData();
		
		// The list is rebuilt from the application's data, replacing favs with its current state.
		setupFavList();
		favoritenLV.invalidate();
}

	

	// wird aufgerufen in prepareFavoriteView

	private void setupFavList() {
		favoritenLV = (ListView) findViewById(R.id.favoriten_list);
		favs = ((TaxiApplication) getApplication()).getFavouriteLocations();
		// A null or empty list is replaced by an empty one so the code below never meets null.
		if(favs==null || favs.size()==0) {
			favs = new ArrayList<Store.FavouriteLocation>(); // list is empty
		}
		String[] favArray = new String[favs.size()];
		
		int i = 0;
		for(Store.FavouriteLocation fav : favs) {
			favArray[i]= makeEntry(fav);
			i++;
		}
			
		favoritenLV.setAdapter(mFavListAdapter);	
		// The adapter reads the store's lists, not favs, so the rows follow whatever the store
		// holds at this point.
		mFavListAdapter.lastResult = TaxiApplication.getInstance(OverviewActivity.this).getStore().favorits;
		mFavListAdapter.counterList = TaxiApplication.getInstance(OverviewActivity.this).getStore().favcounters;
		mFavListAdapter.notifyDataSetChanged();
			
		
		favoritenLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent,
					final View view, final int position, final long id) {
				
				// The row position indexes favs, so favs must hold the same entries in the same
				// order as the adapter's rows.
				final Store.FavouriteLocation loc= favs.get(position);
				if(isDriver(loc.name))
					showCallDriverDialog(loc.street, loc.streetNumber);
				else {
					TaxiApplication.currentLocation = loc;
					actionBestellenAusFavoriten();
				}
			}
		});
			
		final TextView tv = (TextView) findViewById(R.id.favoriten_noFavs);
		if(favs.size() == 0) {
			tv.setVisibility(View.VISIBLE);
		}
		else {
			tv.setVisibility(View.INVISIBLE);
		}
	}


	/**
	 * True only for a name that parses as a non-zero int. Null, non-numeric, "0" or "00" give
	 * false; "42" and "-5" give true.
	 */
	public boolean isDriver(String name) {
		int drivernumber = 0;
		try { 
			drivernumber = Integer.parseInt(name);
		}
		catch(Exception ev) {
			
		}
		
		return (drivernumber != 0);
	}

	private String makeEntry(Store.FavouriteLocation fav) {
		String entry = "";
		if(fav.name != null && fav.name.length() > 0) {
			entry = fav.name+"\n";
		}
		if(fav.city != null && fav.city.length() > 0) 
			entry += fav.city;
		if(fav.street != null && fav.street.length() >0) {
			entry = entry +", "+fav.street;
		}
		if(fav.streetNumber != null && fav.streetNumber.length() > 0)
			entry+= " "+fav.streetNumber;
		
		final Store myStore = TaxiApplication.getInstance(this).getStore();
		// Call counts are added only when both store lists exist.
		if(myStore.favorits!=null && myStore.favcounters!= null) {
			// Counters match on street, number and city joined without separators, e.g.
			// "Main"+"5"+"Town" gives "Main5Town"; a null field joins in as "null".
			final String identifier = fav.street+fav.streetNumber+fav.city; 
			final List<Store.Haeufigkeit> fcts = myStore.favcounters;
			int anzahlcounter = fcts.size();
			for(int j=0; j<anzahlcounter; j++) {
				final Store.Haeufigkeit fct = fcts.get(j);
				if(fct!=null) {
					if(fct.identifier.equals(identifier)) {
						// Every matching counter adds its own line, e.g. "(3" + timescalled + ")".
						entry += "\n("+fct.counter+timescalled+")";
					}
				}
			}
		}
		return entry;
	}


	public void prepareFavoriteView() {
		
		// The adapter is created first because setupFavList hands it to the list view and writes
		// its fields.
		mFavListAdapter = new MyFavListAdapter();
		setupFavList();
	    final IntentFilter newfav_Filter = new IntentFilter("com.talex.taxibutton.intent.action.NEWFAVORITE");
		// Registered on the application context, so the receivers stay registered until
		// unregistered on that same context; calling this again registers them again.
		getApplicationContext().registerReceiver(mNewfavReceiver, newfav_Filter);

	    final IntentFilter notfound_Filter = new IntentFilter("com.talex.taxibutton.intent.action.NEWFAVORITE_NOTFOUND");
		getApplicationContext().registerReceiver(notfoundReceiver, notfound_Filter);
		
	    final IntentFilter error_Filter = new IntentFilter("com.talex.taxibutton.intent.action.NEWFAVORITE_ERROR");
		getApplicationContext().registerReceiver(errorReceiver, error_Filter);

	
			
	}

	public void showStreetWarning() {
		Toast.makeText(this, R.string.STR_MESSAGE_INVALID_INPUT_STREET, Toast.LENGTH_SHORT).show();
	}
	
	public void showHouseWarning() {
		Toast.makeText(this, R.string.STR_MESSAGE_INVALID_INPUT_NUMBER, Toast.LENGTH_SHORT).show();
	}
	public void showCityWarning() {
		Toast.makeText(this, R.string.STR_MESSAGE_INVALID_INPUT_CITY, Toast.LENGTH_SHORT).show();
	}

	public void showNotfoundWarning() {
		Toast.makeText(this, R.string.MESSAGE_DRIVERNOTFOUND, Toast.LENGTH_SHORT).show();
	}

	public void versteckeKeineFavsAnzeige() {
		final TextView tv = (TextView) findViewById(R.id.favoriten_noFavs);
		tv.setVisibility(View.INVISIBLE);
	}	

	public void showDialog() {
		final Dialog dialog = new Dialog(OverviewActivity.this);

			dialog.setContentView(R.layout.wfavdialog);
			dialog.setTitle(getResources().getString(R.string.STR_TITLE_OPTIONS));
			dialog.setCancelable(true);

			final View.OnClickListener placelistener =new View.OnClickListener() {
				 @Override
				 public void onClick(View v) {
					 	openNewAddressDialogue();
						dialog.dismiss();
				 	}
				};	
				final View.OnClickListener driverlistener =new View.OnClickListener() {
				 @Override
				 public void onClick(View v) {
					 	openNewDriverDialogue();
						dialog.dismiss();
				 	}
				};	
				final Button btnPlace = (Button) dialog.findViewById(R.id.btnNewFavLocation);
				btnPlace.setOnClickListener(placelistener);
				
				final Button btndriver = (Button) dialog.findViewById(R.id.btnNewFavDriver);
				btndriver.setOnClickListener(driverlistener);

				final View.OnClickListener cancellistener = new View.OnClickListener() {
				 @Override
				 public void onClick(View v) {
				 	dialog.dismiss();
				 	}
				};	
				final Button btnCancel = (Button) dialog.findViewById(R.id.wfavcancel);
				btnCancel.setOnClickListener(cancellistener);

				dialog.show(); 	


	}

	
	public void openNewAddressDialogue() {
		final LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		final RelativeLayout b = (RelativeLayout)inflater.inflate(R.layout.favoriteadresss, null);
		final EditText strasse = (EditText)b.findViewById(R.id.editstrasse);
		final EditText haus = (EditText)b.findViewById(R.id.edithouse);
		final EditText stadt = (EditText)b.findViewById(R.id.editstadt);
		final StringBuilder sbstrasse = new StringBuilder(100);
		final StringBuilder sbhaus = new StringBuilder(100);
		final StringBuilder sbstadt = new StringBuilder(100);

		// Each empty field takes the focus in turn, so the last call wins: an empty street beats
		// an empty number, which beats an empty city.
		if(!isEmpty(favlocation.city)){
			sbstadt.append(favlocation.city);
			stadt.setText(sbstadt);
		}
		else {
			stadt.requestFocus();
		}
		if(!isEmpty(favlocation.streetNumber)){
			sbhaus.append(favlocation.streetNumber);
			haus.setText(sbhaus);
		}
		else {	
			haus.requestFocus();
		}
		if(!isEmpty(favlocation.street)){			
			sbstrasse.append(favlocation.street);
			strasse.setText(sbstrasse);
			
		}
		else {
			// Without a street every field is cleared, even a city or number that was filled in.
			strasse.setText("");
			stadt.setText("");
			haus.setText("");
			strasse.requestFocus();
		}
		final ContextThemeWrapper ctw = new ContextThemeWrapper( this, R.style.MyTheme );
		final AlertDialog.Builder alert = new AlertDialog.Builder(ctw);
		final EditText input = new EditText(OverviewActivity.this);
		input.setSingleLine();

		alert.setTitle(R.string.ADD_PLACE);
		
		alert.setView(b);
		alert.setPositiveButton(R.string.ADD_PLACE, new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {      		  
			final Store.FavouriteLocation loc = new Store.FavouriteLocation();

			final String s = (String)strasse.getText().toString();//gets text input
			final String h = (String)haus.getText().toString();
			final String c = (String)stadt.getText().toString();
			loc.street=s;
			loc.streetNumber=h;
			loc.city=c;

			// Fields are checked in the order street, number, city and only the first empty one is
			// reported; the place is saved only when all three are filled.
			if (isEmpty(s)) {
				showStreetWarning();
			}
			else {
				if (isEmpty(h)) {
					showHouseWarning();
				}
				else 
					if (isEmpty(c)){
						showCityWarning();
					}
					else {
			   			adresseSpeichern(loc);
		   				setupFavList();	
					}
				}
		    }
			});

		alert.setNegativeButton(R.string.STR_BUTTON_ABORT, new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int whichButton) { }
} );

		alert.show();
	}
	
	public void adresseSpeichern(Store.FavouriteLocation loc) {
		// "0" makes isDriver return false, so a tap on this entry orders a taxi instead of calling
		// a driver.
		loc.name = new String("0"); // ="0" means this is no driver
		final TaxiApplication myApp = TaxiApplication.getInstance(this);
		myApp.addFavoriteLocation(loc);
		
	}

	public void openNewDriverDialogue() {
        final TaxiApplication myapp = TaxiApplication.getInstance(this);
		final String username = myapp.getStore().userData.userId;
		final String password = myapp.getStore().userData.password;
		// A driver request needs both a user id and a password.
		if(username==null || password==null) {
			Toast.makeText(this, R.string.MESSAGE_REGISTERFIRST, Toast.LENGTH_SHORT).show();
		}
		else {
			
		final ContextThemeWrapper ctw = new ContextThemeWrapper( this, R.style.MyTheme );
		final AlertDialog.Builder alert = new AlertDialog.Builder(ctw);
		final EditText input = new EditText(OverviewActivity.this);
		input.setSingleLine();

		alert.setTitle(R.string.ADD_DRIVER);
		alert.setMessage(R.string.ADD_DRIVER_DESCRIPTION);
				
		alert.setView(input);
		
		alert.setPositiveButton(R.string.ADD_DRIVER, new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {      		  
			final String value = input.getText().toString().trim();
			
			int number;
			try {
				// Parsing and reformatting turns input such as "007" into "7". Non-numeric input
				// or a number beyond the int range shows the not-found warning instead of sending
				// a request.
				number = Integer.parseInt(value);
				
				final String strNum = new String(""+number);
				startDriverRequest(strNum);
			}
			catch(Exception e) {
				showNotfoundWarning();
			}
			final InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
		    }
			});

		alert.setNegativeButton(R.string.STR_BUTTON_ABORT, new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int whichButton) { 
				final InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
			}
} );
		final InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		// Phone input type offers a digit keypad; the keyboard is forced up before the dialog
		// shows, and both buttons hide it again.
		input.setInputType(InputType.TYPE_CLASS_PHONE);
		imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		alert.show();
	}
	}

	public void startDriverRequest(final String driverid) {
		final TaxiApplication myApp = TaxiApplication.getInstance(this);
		tmpadb=null;
			myApp.doIssueDriverData(driverid);

	}
	
	int number=0;

	private void handlePendingAction() {
		// The action is reset to NONE before it runs, so it runs once even if the handler sets a
		// new one. pendingAction must not be null here, or the switch throws a
		// NullPointerException.
		final PendingAction previouslyPendingAction = pendingAction;
		pendingAction = PendingAction.NONE;

		switch (previouslyPendingAction) {
			case NONE:
				break;
			case POST_PHOTO:
				break;
			case POST_STATUS_UPDATE:
				postStatusUpdate();
				break;
			case POST_STATUS_SUCCESS:
				postStatusSuccess();
				break;
		}
	}
	
	public void postStatusSuccess() {
	}
	
	private void postStatusUpdate() {
	}


	private void performPublish(final PendingAction action) {
	}

    /**
     * @return true: if the Facebook application can be found
     */
	public boolean isFacebookInstalled() {
		final TaxiApplication myApp = TaxiApplication.getInstance(this);
		// Without an application instance Facebook counts as not installed.
		if(myApp!=null) {
			return myApp.isFacebookInstalled();
		}
		return false;
			
    }
    
	public void prepareFacebook()  {
		if(!isFacebookInstalled() || !getFacebookAllowFlag()) {
		}


	}	
	public void showNoFacebookDialog() {
		
		final ContextThemeWrapper ctw = new ContextThemeWrapper( this, R.style.MyTheme );
		final AlertDialog.Builder FailedBuilder = new AlertDialog.Builder(ctw);
		FailedBuilder.setTitle(R.string.TITLE_NOFACEBOOK);
		FailedBuilder.setMessage(R.string.MESSAGE_NOFACEBOOK);			
		FailedBuilder.setPositiveButton(R.string.STR_BUTTON_OK,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				dialog.dismiss();	
			}
		});		
		FailedBuilder.show();

	}

	/**
	 * stores new flag for facebook allowance
	 */
	public void setFacebookAllowFlag(final boolean b) {
		final TaxiApplication myApp = TaxiApplication.getInstance(this);
		if(myApp!=null) {
			myApp.setFacebookAllowFlag(b);
		}
	}
	/**
	 * @return true, if user allowed to publish on facebook wall
	 */
	public boolean getFacebookAllowFlag() {
		final TaxiApplication myApp = TaxiApplication.getInstance(this);
		// Without an application instance publishing counts as not allowed.
		if(myApp!=null) {
			return myApp.getFacebookAllowFlag();
		}
		return false;
	}
    public void postNewUserTextOnFacebookWall() {
		performPublish(PendingAction.POST_STATUS_UPDATE);
    }
    

    public void postSuccessTextOnFacebookWall() {
    	performPublish(PendingAction.POST_STATUS_SUCCESS);
        
    }

	public void stopClockRotation() {
		// Setting the flag as well as removing callbacks keeps any tick that is already running
		// from rescheduling itself.
		stopclock = true;
		if(runClock!=null)
			handler.removeCallbacks(runClock);
		final ImageView zeiger = (ImageView)findViewById(R.id.ivWaitNeedle);
		zeiger.clearAnimation();
	}

	public void startClockRotation() {

		// The flag must be cleared before rotateClock, which returns at once while it is set.
		stopclock = false;
		rotateClock();		
	}

	public void testBestellen3() {

	}


	public void rotateClock() {
		// Checked first so a tick already queued when the clock was stopped does nothing and posts
		// no further tick.
		if(stopclock)
			return;
		// reschedule this method periodically
		if(runClock==null)
			runClock = new Runnable() {
				public void run() {
					rotateClock();  
				}
			};
		// The next tick is posted before the needle is drawn, so ticks keep coming while zustand
		// is not 0 and the needle simply stays put. With clockinterval still 0, the tick is
		// reposted for the next pass of the message loop.
		handler.postDelayed(runClock,clockinterval);

		if(getVorgang().zustand==0) {
			final ImageView zeiger = (ImageView)findViewById(R.id.ivWaitNeedle);
			// Each tick turns the needle by 6 degrees, so 60 ticks make a full turn; tick 15
			// rotates from 90 to 96 degrees. Duration 0 with fillAfter makes the needle jump to
			// the new angle and hold it there.
			final RotateAnimation rotateAnimation = new RotateAnimation(clockrotatezaehler*6, (clockrotatezaehler+1)*6, 
			        RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
			rotateAnimation.setInterpolator(new LinearInterpolator());
			rotateAnimation.setDuration(0L);
			rotateAnimation.setFillAfter(true);
			zeiger.startAnimation(rotateAnimation);
			clockrotatezaehler++;
			// Wraps after a full turn so the start angle stays between 0 and 354 degrees.
			if(clockrotatezaehler==60)
				clockrotatezaehler = 0;
		}

	}	


	public void showTaxiSearchSpinner() {
		
		final ProgressBar pb = (ProgressBar)findViewById(R.id.taxisearchspinner);
		pb.setVisibility(ProgressBar.VISIBLE);
		
	}
	int clockinterval,clockrotatezaehler;
	boolean stopclock;
	

	public void hideTaxiSearchSpinner() {
		
		final ProgressBar pb = (ProgressBar)findViewById(R.id.taxisearchspinner);
		pb.setVisibility(ProgressBar.INVISIBLE);
		
	}

	public void showClockNeedle() {
		
		final ImageView iv = (ImageView)findViewById(R.id.ivWaitNeedle);
		iv.setVisibility(ImageView.VISIBLE);
		startClockRotation();
	}

	public void hideClockNeedle() {

		final ImageView iv = (ImageView)findViewById(R.id.ivWaitNeedle);
		iv.setVisibility(ImageView.INVISIBLE);
		stopClockRotation();
	}

	public void showBlacktaxi() {
		
		final ImageView iv = (ImageView)findViewById(R.id.imgBlackTaxi);
		iv.setVisibility(ImageView.VISIBLE);
	}

	public void hideBlacktaxi() {

		final ImageView iv = (ImageView)findViewById(R.id.imgBlackTaxi);
		iv.setVisibility(ImageView.INVISIBLE);
	}
	
	public void testPendingPhase() {

				// Called directly, so this must already run on the UI thread, unlike the other
				// test methods.
				preparePendingPhase();

	}	
	public void testGreenPhase() {
		
		// Posted to the UI thread so this can be called from any thread.
		runOnUiThread(new Runnable() {
		    public void run() {
				prepareGreenPhase();
		    }
		});
	}	
	public void testRedPhase() {
		
		runOnUiThread(new Runnable() {
		    public void run() {
				prepareRedPhase();
		    }
		});
	}	

	public void testPreAcceptAcceptPhase() {
		
		runOnUiThread(new Runnable() {
		    public void run() {
				preparePreorderAcceptPhase(null);
		    }
		});
	}	

	public void testAcceptPhase() {
		
		runOnUiThread(new Runnable() {
		    public void run() {
				prepareAcceptPhase();
		    }
		});
		
		// beende prozeß nach 1 Minute
		handler.postDelayed(new Runnable() {
		    public void run() {
		    	testStopCountdown();
			           
		    }
		}, 60000);
		

	}	

	public void testStopCountdown() {
		if(mCountdown!=null)
			mCountdown.stop();
		
	}


	public void preparePendingPhase() {
		
		// Both countdowns are stopped and dropped first so that neither keeps updating the views
		// of the phase being shown.
		if(mCountdown!=null) {
			mCountdown.stop();
			mCountdown = null;
		}
		if(mCountdownForPending!=null) {
			mCountdownForPending.stop();
			mCountdownForPending = null;
		}
		hideDriverView();
		backButtonIstAus();
		hideTaxiSearchSpinner();
		stopPfostenAnimation();
		hideBlacktaxi();
		
		final TextView tvAnkunft = (TextView)findViewById(R.id.tvAnkunft);
		final TextView stoppuhr = (TextView)findViewById(R.id.stoppuhr);
		final Button message = (Button)findViewById(R.id.tvMessage);
		tvAnkunft.setText(getResources().getString(R.string.Looking_for_taxi));
		stoppuhr.setText("");
		message.setText("");
		// Removes any listener left from the red phase, where the message button calls the office.
		message.setOnClickListener(null);
		final ImageView iv = (ImageView)findViewById(R.id.ivWaitClock);
		iv.setImageResource(R.drawable.clockcircle);
		showClockNeedle();
		rightButtonOeffnetStornoFenster();
	}
	

	public void prepareGreenPhase() {
		
		if(mCountdown!=null) {
			mCountdown.stop();
			mCountdown = null;
		}
		if(mCountdownForPending!=null) {
			mCountdownForPending.stop();
			mCountdownForPending = null;
		}
		hideDriverView();
		hideTaxiSearchSpinner();
		stopPfostenAnimation();
		hideBlacktaxi();
		
		final TextView tvAnkunft = (TextView)findViewById(R.id.tvAnkunft);
		final TextView stoppuhr = (TextView)findViewById(R.id.stoppuhr);
		final Button message = (Button)findViewById(R.id.tvMessage);
		tvAnkunft.setText(getResources().getString(R.string.Taxi_found));
		stoppuhr.setText(getResources().getString(R.string.Retrieving_taxi_information));
		message.setText("");
		message.setOnClickListener(null);
		final ImageView iv = (ImageView)findViewById(R.id.ivWaitClock);
		iv.setImageResource(R.drawable.blackthumbup2);
		hideClockNeedle();		
		rightButtonOeffnetStornoFenster();
		
	}	

	public void prepareRedPhase() {
		if(mCountdown!=null) {
			mCountdown.stop();
			mCountdown = null;
		}
		if(mCountdownForPending!=null) {
			mCountdownForPending.stop();
			mCountdownForPending = null;
		}

		hideDriverView();
		backButtonSchliesstBestellen3();
		hideTaxiSearchSpinner();
		stopPfostenAnimation();
		hideBlacktaxi();
		
		final TextView tvAnkunft = (TextView)findViewById(R.id.tvAnkunft);
		final TextView stoppuhr = (TextView)findViewById(R.id.stoppuhr);
		final Button message = (Button)findViewById(R.id.tvMessage);
		tvAnkunft.setText("");
		stoppuhr.setText("");
		message.setText(getResources().getString(R.string.Taxi_order_stopped));
		// Only in this phase does the message button react to a tap.
		message.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				callOffice();	
			}
		});
		final ImageView iv = (ImageView)findViewById(R.id.ivWaitClock);
		iv.setImageResource(R.drawable.blackthumbdown);
		hideClockNeedle();		
	}
	
	public void callOffice() {
		final String phonenumber = "01234 567890";
		checkAllNecessaryPermissions(phonenumber);
	}

	
	public void preparePreorderAcceptPhase(final Map<String, String> taxi) {
		
		if(mCountdown!=null) {
			mCountdown.stop();
			mCountdown = null;
		}
		if(mCountdownForPending!=null) {
			mCountdownForPending.stop();
			mCountdownForPending = null;
		}
		showMiddleButton();
		middleButtonRuftAn();
		showDriverView();
		backButtonSchliesstBestellen3();
		hideTaxiSearchSpinner();
		startPfostenAnimation();
		showBlacktaxi();
		
		final TextView tvAnkunft = (TextView)findViewById(R.id.tvAnkunft);
		final TextView stoppuhr = (TextView)findViewById(R.id.stoppuhr);
		final Button message = (Button)findViewById(R.id.tvMessage);
		tvAnkunft.setText("");
		stoppuhr.setText("");
		message.setText(getResources().getString(R.string.Taxi_order_successful));
		message.setOnClickListener(null);
		final ImageView iv = (ImageView)findViewById(R.id.ivWaitClock);
		iv.setImageResource(R.drawable.blackthumbup2);
		hideClockNeedle();		
		rightButtonOeffnetStornoFenster();
	}	
}
