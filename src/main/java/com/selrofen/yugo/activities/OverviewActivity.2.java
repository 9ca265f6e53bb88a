package com.selrofen.yugo.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.selrofen.yugo.R;
import com.selrofen.yugo.TaxiApplication;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class OverviewActivity extends Activity implements OnClickListener, LocationListener, OnItemClickListener {

	IntentFilter intentFilterFoundRoute;
	IntentFilter intentFilterGEOGPS;
	IntentFilter intentFilterGPS;
	IntentFilter intentFilterHideRoute;
	IntentFilter intentFilterLoadMapObjects;
	IntentFilter intentFilterNoRoute;
	IntentFilter intentFilterRouteError;
	IntentFilter intentFilterShowRoute;
	IntentFilter startGPSRev;
	IntentFilter targetGPSRev;

	private MyNetworkListener networkLocationListener;
	private Runnable swap1To2;
	private Runnable swap2To1;

	public boolean smallscreen = false;
	public boolean normalscreen = false;
	
	protected MapAdapter mapadapter;
	
	final Handler handler = new Handler();

	Runnable runGetFollowTaxi = null;
	Runnable runOrangeLocate = null;
	Runnable runWhiteLocate = null;
	Runnable runOrangeFooter = null;
	Runnable runWhiteFooter = null;
	
	public AlertDialog ownposDialog;
    
	public BroadcastReceiver mReloadListReceiver = new BroadcastReceiver() {
    	@Override
    	public void onReceive(Context context, Intent intent){
    		    		
    		OverviewActivity.this.runOnUiThread(new Runnable() {
    			public void run() {
    				setupList();
    			}
    		});
    	}
    };

	
    public BroadcastReceiver mShowRouteReceiver = new BroadcastReceiver() {
    	@Override
    	public void onReceive(Context context, Intent intent){
    		mapadapter.drawRoute();
    	}
    };

    public BroadcastReceiver mHideRouteReceiver = new BroadcastReceiver() {
    	@Override
    	public void onReceive(Context context, Intent intent){
    		mapadapter.hideRoute();
    	}
    };

    protected ArrayAdapter<String> autoCompleteAdapter = null;

    private PendingAction pendingAction;
	
    public  BroadcastReceiver mLoadMapReceiver;

    private enum PendingAction{
    	NONE,
    	POST_PHOTO,
    	POST_STATUS_UPDATE,
    	POST_STATUS_SUCCESS
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	//Remove title bar
    	this.requestWindowFeature(Window.FEATURE_NO_TITLE);

    	setContentView(R.layout.overview);
    	getMetrics();
    	
	    if (savedInstanceState != null) {
	        // The saved state must hold this key with the name of a PendingAction constant.
	        // Enum.valueOf throws on a null name and on any string that matches no constant, so
	        // this key and the enum names have to stay in step.
	        String name = savedInstanceState.getString("com.facebook.samples.hellofacebook:PendingAction");
	        pendingAction = PendingAction.valueOf(name);
	    }
    	  	 
  	  	
    	// Only one of the two size checks can match, so smallscreen and normalscreen are not both
    	// set by this code. onResume repeats the checks and also hides the pointer on small
    	// screens.
    	if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == 
    			Configuration.SCREENLAYOUT_SIZE_SMALL) {
    		smallscreen = true;
    	}

		if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == 
    			Configuration.SCREENLAYOUT_SIZE_NORMAL) {
    		normalscreen = true;
    	}
	
     	
    	Button buttonInfo = (Button)findViewById(R.id.buttonInfo);
		buttonInfo.setOnClickListener(this);

		Button buttonLocate = (Button)findViewById(R.id.buttonLocate);
		buttonLocate.setOnClickListener(this);
    	
		ImageView btnhome = (ImageView)findViewById(R.id.btnHome);
		btnhome.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				boolean callConsumed = false;
				ImageView iv = (ImageView)findViewById(R.id.Balken);
				if(iv != null) {
					// ACTION_DOWN has to be consumed, or the view gets no ACTION_UP for this
					// gesture. The order form opens on ACTION_UP, and only when the Balken image
					// exists.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						iv.setImageResource(R.drawable.button_generic_press);
						callConsumed = true;
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						iv.setImageResource(R.drawable.button_generic_4);
						actionOpenBestellenAndFocusHousenumber();
						callConsumed = true;
					}
				}
				return callConsumed;
			}
		});

		
		prepareMenu();

		backButtonSchliesstMenu();
		hideTitleBar();
		setBestellFensterAktiv(false);

		gelberButtonZeigtBestellen1();
		   
	    // With Play services the map type comes from TaxiApplication.WELCHE_KARTE. Without them
	    // the adapter is built with type 0.
	    int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
		
	    if (resultCode == ConnectionResult.SUCCESS)
	    {
		  mapadapter = new MapAdapter(TaxiApplication.WELCHE_KARTE, this);
		  mapadapter.createMap(savedInstanceState);
	    } else {
		  mapadapter = new MapAdapter(0, this);
		  mapadapter.createMap(savedInstanceState);
	    }
	    				
		networkLocationListener = new MyNetworkListener();		
		startLookingForOwnPosition();
		
		// SPINNER finden / deaktivieren.
		View progress = findViewById(R.id.progressRoute);
		if(progress != null) {
			progress.setVisibility(View.INVISIBLE);
		}

		RelativeLayout relPrice = (RelativeLayout)findViewById(R.id.Fahrpreisrechner);
		relPrice.setVisibility(View.INVISIBLE);

		// INTENT FILTER TO RELOAD LIST.
		IntentFilter intentFilterReload = new IntentFilter("de.taxiaddi.apps.RELOADLIST");
		getApplicationContext().registerReceiver(mReloadListReceiver, intentFilterReload);

		
		// Each filter is created and registered only while its field is still null, so one
		// activity instance registers each receiver once. They are registered on the application
		// context, not on the activity.
		if(intentFilterShowRoute == null) {
		    //  RECEIVER, DER AUFRUFT, WENN ROUTE GETRACKT WIRD.
			intentFilterShowRoute = new IntentFilter("com.talex.taxibutton.intent.action.SHOWROUTE");
			getApplicationContext().registerReceiver(mShowRouteReceiver, intentFilterShowRoute);
		}
		
		if(intentFilterRouteError == null) {
			intentFilterRouteError = new IntentFilter("com.talex.taxibutton.intent.action.ACTION_ROUTEERROR");
			getApplicationContext().registerReceiver(mRouteErrorReceiver, intentFilterRouteError);
		}

		if(intentFilterHideRoute == null) {
			intentFilterHideRoute = new IntentFilter("com.talex.taxibutton.intent.action.HIDEROUTE");
			getApplicationContext().registerReceiver(mHideRouteReceiver, intentFilterHideRoute);
		}
		
		// RECEIVER, DER AUFRUFT BEI STARTGPS für die REVERSE GEO ROUTINE.
		if(startGPSRev == null) {
			startGPSRev = new IntentFilter("com.talex.mytaxidriver.intent.action.STARTREVGEO");
			getApplicationContext().registerReceiver(mRevStartReceiver, startGPSRev); 
		}
		
		// RECEIVER, DER AUFRUFT BEI TARGETGPS für die REVERSE GEO ROUTINE.
		if(targetGPSRev == null) {
			targetGPSRev = new IntentFilter("com.talex.mytaxidriver.intent.action.TARGETREVGEO");
			getApplicationContext().registerReceiver(mRevTargetReceiver, targetGPSRev); 
		}

		// RECEIVER, DER AUFRUFT BEI GEOCODING ERFOLG. 
		if(intentFilterGEOGPS == null) {
			intentFilterGEOGPS = new IntentFilter("com.talex.taxibutton.intent.action.BROADCASTGEO"); 
			getApplicationContext().registerReceiver(mGeocodeReceiver, intentFilterGEOGPS); 
		}

		// RECEIVER, DER AUFRUFT BEI REVERSE GEOCODING ERFOLG
		if(intentFilterGPS == null) {
			intentFilterGPS = new IntentFilter("com.talex.taxibutton.intent.action.BROADCASTREVGEO");
			getApplicationContext().registerReceiver(mRevGeocodeReceiver, intentFilterGPS);
		}

		// RECEIVER UM KARTE ZU LADEN
		if(intentFilterLoadMapObjects == null) {
			intentFilterLoadMapObjects = new IntentFilter("com.talex.taxibutton.intent.action.LOADMAP");
			getApplicationContext().registerReceiver(mLoadMapReceiver, intentFilterLoadMapObjects);
		}


		// RECEIVER FÜR DIE GEFUNDENE ROUTE ZUM TAXI
		if(intentFilterFoundRoute == null) {
			intentFilterFoundRoute = new IntentFilter("com.talex.mytaxidriver.intent.action.FOUNDROUTEFORTAXI");
			getApplicationContext().registerReceiver(mFoundRouteReceiver, intentFilterFoundRoute); 
		}
		
		// RECEIVER FÜR EINEN FEHLGESCHLAGENEN ROUTENVERSUCH ZUM TAXI
		if(intentFilterNoRoute == null) {
			intentFilterNoRoute = new IntentFilter("com.talex.mytaxidriver.intent.action.NOROUTEFORTAXI");
			getApplicationContext().registerReceiver(mNoFoundRouteReceiver, intentFilterNoRoute); 
		}

		
		createListenerForCalculatorTextfields();
		
		// STARTDIALOG
		showStartGetOwnPositionDialog();

		Button buttonGreenLogin = (Button)findViewById(R.id.buttonGreenLogin);
		buttonGreenLogin.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				closeCompleteMenu(true);
				showClock();
				setFacebookAllowFlag(false);
				actionStartRegistrationActivity();
				
			}
		});

		MiddleButtonOhneFunktion();
		rightButtonOhneFunktion();

		prepareAboutView();
		prepareLikeView();
		prepareTwitterView();
		prepareFacebookView();
		prepareRatingView();
		prepareFavoriteView();
		prepareFacebook();
		
   		// Starting this activity clears the job block flag.
   		TaxiApplication.blockJobsFlag = false;

   		runGetFollowTaxi = new Runnable() {
			public void run() {
				doStartRequestFollowTaxi();
			}
		};

		// Each runnable is posted through the handler, but the colour change is always routed
		// through runOnUiThread so it touches the views on the UI thread.
		runOrangeLocate = new Runnable() {
			public void run() {
				OverviewActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						faerbeZumTaxiOrange();
					}
				});
			}
		};
		
		runWhiteLocate = new Runnable() {
			public void run() {
				OverviewActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						faerbeZumTaxiWeiss();
					}
				});
			}
		};

		runOrangeFooter = new Runnable() {
			public void run() {
				OverviewActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						faerbeFooterButtonOrange();
					}
				});
			}
		};
		
		runWhiteFooter = new Runnable() {
			public void run() {
				OverviewActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						faerbeFooterButtonWeiss();
					}
				});
			}
		};
		
		
		TextView locText2 = (TextView)findViewById(R.id.tvLocate2);
		if(locText2 != null) {
			locText2.setVisibility(View.INVISIBLE);
		}
		
		final AutoCompleteTextView streetField = (AutoCompleteTextView)findViewById(R.id.etStreet);
		if(streetField != null) {

			autoCompleteAdapter = new ArrayAdapter<String>(this, R.layout.item_list);
			autoCompleteAdapter.setNotifyOnChange(true);
			streetField.setAdapter(autoCompleteAdapter);
			
			streetField.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					// Lookups begin at the third character. From then on, every change clears the
					// current suggestions and starts a new GetPlaces task with the whole field
					// text.
					if(s.length() > 2) {
						autoCompleteAdapter.clear();
						GetPlaces task = new GetPlaces();
						task.execute(new String[] { streetField.getText().toString() });
					}
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
						
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					
				}
			});
			
		}
		
    }
    
    public void reinfahrenVonRechts(View v) {
    	if(v != null) {
    		v.setVisibility(View.VISIBLE);
    	}
    	
    }

    /**
     * Together with faerbeZumTaxiWeiss this forms a loop: each one fades tvLocate2 and posts the
     * other 1000 ms later. A full fade-in and fade-out cycle takes 2 s. The loop ends only when
     * tvLocate2 is no longer visible or when both runnables are removed from the handler, as
     * zeigeOrtenAufLinkenButton does.
     */
    public void faerbeZumTaxiOrange() {
		
		TextView tv2 = (TextView)findViewById(R.id.tvLocate2);
		if(tv2 != null && tv2.getVisibility() == View.VISIBLE) {
			Animation animation = AnimationUtils.loadAnimation(this,  R.anim.fadein);
			if(tv2 !=null && animation != null) {
				tv2.startAnimation(animation);
			}
			handler.postDelayed(runWhiteLocate,  1000);
		} else {
			if(tv2 != null)
				tv2.clearAnimation();
		}   
    }

    public void faerbeZumTaxiWeiss() {
		TextView tv2 = (TextView)findViewById(R.id.tvLocate2);
		
		if(tv2 != null && tv2.getVisibility() == View.VISIBLE) {
			Animation animation = AnimationUtils.loadAnimation(this,  R.anim.fadeout);
	
			if(tv2 !=null && animation != null) {
				tv2.startAnimation(animation);
			}
			handler.postDelayed(runOrangeLocate,  1000);
		} else {
			if(tv2 != null)
				tv2.clearAnimation();
		}
    }
    

    /**
     * Uses the same two-step loop as faerbeZumTaxiOrange, but on tvFooter2 with runOrangeFooter
     * and runWhiteFooter. It ends only when tvFooter2 is hidden or those callbacks are removed.
     */
    public void faerbeFooterButtonOrange() {
		
		TextView tv2 = (TextView)findViewById(R.id.tvFooter2);
		if(tv2 != null && tv2.getVisibility() == View.VISIBLE) {
			Animation animation = AnimationUtils.loadAnimation(this,  R.anim.fadein);
			if(tv2 !=null && animation != null) {
				tv2.startAnimation(animation);
			}
			handler.postDelayed(runWhiteFooter,  1000);
		} else {
			if(tv2 != null)
				tv2.clearAnimation();
		}   
    }

    public void faerbeFooterButtonWeiss() {
		TextView tv2 = (TextView)findViewById(R.id.tvFooter2);
		
		if(tv2 != null && tv2.getVisibility() == View.VISIBLE) {
			Animation animation = AnimationUtils.loadAnimation(this,  R.anim.fadeout);
	
			if(tv2 !=null && animation != null) {
				tv2.startAnimation(animation);
			}
			handler.postDelayed(runOrangeFooter,  1000);
		} else {
			if(tv2 != null)
				tv2.clearAnimation();
		}
    }

    
    public void zeigeZumTaxiAufLinkenButton() {
    	TextView tv1 = (TextView)findViewById(R.id.tvLocate);
    	tv1.setText(getResources().getString(R.string.Watch_Taxi));
    }
    
    public void zeigeOrtenAufLinkenButton() {
    	TextView tv1 = (TextView)findViewById(R.id.tvLocate);
    	TextView tv2 = (TextView)findViewById(R.id.tvLocate2);

    	tv1.setText(getResources().getString(R.string.NEWBUTTON_LOCATE));
    	tv2.setText(getResources().getString(R.string.NEWBUTTON_LOCATE));

    	tv2.setVisibility(View.INVISIBLE);
    	// Both runnables have to be removed. If either stays queued, it would restart the fade
    	// loop the next time tvLocate2 becomes visible.
    	handler.removeCallbacks(runOrangeLocate);
    	handler.removeCallbacks(runWhiteLocate);

    	
    	tv2.clearAnimation();
    }
    
    
    public void disableAboutButtons() {
    	
    }

    public void enableAboutButtons() {

    }
    
    public void prepareTwitterView() {
    	WebView mWebView = (WebView)findViewById(R.id.webViewTwitter);
    	
    	mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
    	mWebView.getSettings().setDomStorageEnabled(true);
    	mWebView.getSettings().setJavaScriptEnabled(true);
    	String finalurl = getString(R.string.TWITTER_URL);
    	mWebView.loadUrl(finalurl);
    	mWebView.setWebViewClient(new WebViewClient() {
    		@Override
    		public void onPageFinished(WebView view, String url) {
    			ProgressBar pb = (ProgressBar)findViewById(R.id.twitterSpinner);
    			pb.setVisibility(View.INVISIBLE);
    		}
    	});

		ProgressBar pb = (ProgressBar)findViewById(R.id.twitterSpinner);
		pb.setVisibility(View.VISIBLE);
    }

    public void prepareFacebookView() {
    	WebView mWebView = (WebView)findViewById(R.id.webViewFacebook);
    	mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
    	mWebView.getSettings().setDomStorageEnabled(true);
    	mWebView.getSettings().setJavaScriptEnabled(true);
    	String finalurl = getString(R.string.FACEBOOK_URL);
    	mWebView.loadUrl(finalurl);
    	mWebView.setWebViewClient(new WebViewClient() {
    		@Override
    		public void onPageFinished(WebView view, String url) {
    			ProgressBar pb = (ProgressBar)findViewById(R.id.facebookSpinner);
    			pb.setVisibility(View.INVISIBLE);
    		}
    	});
    	

		ProgressBar pb = (ProgressBar)findViewById(R.id.facebookSpinner);
		pb.setVisibility(View.VISIBLE);

    }

    public void prepareLikeView() {
    	// BUTTON STUFF
    	Button likebutton = (Button)findViewById(R.id.btnBlueLikeButton);
    	likebutton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				actionOpenFacebookFromLike();
			}
		});
    	

    	ImageView thumb = (ImageView)findViewById(R.id.imgLikeThumb);
    	
    
    }

    public void prepareLikeViewFromAbout() {
    	// BUTTON STUFF
    	Button likebutton = (Button)findViewById(R.id.btnBlueLikeButton);
    	likebutton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				actionOpenFacebookFromLikeFromAbout();
			}
		});
    }

    public void prepareAboutView() {
    	
    	Button aboutFaceButton = (Button)findViewById(R.id.btnAboutFace);
    	if(aboutFaceButton != null) {
    		aboutFaceButton.setVisibility(View.GONE);
    		aboutFaceButton.setEnabled(false);
    	}

    	Button aboutTwitterButton = (Button)findViewById(R.id.btnAboutTwitter);
    	if(aboutTwitterButton != null) {
    		aboutTwitterButton.setVisibility(View.GONE);
    		aboutTwitterButton.setEnabled(false);
    	}

    }

    /**
     * The dialog cannot be dismissed by the user. It always closes after 6000 ms, and closing it
     * also zooms the map out from the user location.
     */
    public void showStartGetOwnPositionDialog() {
	    
    	Context myContext;
	    myContext = new ContextThemeWrapper(this, R.style.ohneHeader);
	    
	    AlertDialog.Builder builder = new AlertDialog.Builder(myContext);
		builder.setCancelable(false);
		
		TextView myMsg = new TextView(this);
		myMsg.setText("  "+getResources().getString(R.string.MSG_FINDLOCATION) + "  ");
		myMsg.setTextSize(18.0f);
		myMsg.setGravity(Gravity.CENTER_HORIZONTAL);
		builder.setView(myMsg);
		
		ownposDialog = builder.create();
		ownposDialog.show();
		
	    handler.postDelayed(new Runnable() {
			public void run() {
				closeStartGetOwnPositionDialog();
			}
	    }, 6000);
    }
    
    public void closeStartGetOwnPositionDialog() {
    	// ownposDialog must already have been created by showStartGetOwnPositionDialog before this
    	// runs.
    	ownposDialog.cancel();
    	if(mapadapter != null) {
    		mapadapter.zoomOutFromUserlocation();
    	}
    }
    
    /**
     * Fills textView1 with a fixed sample address. It does not use any real location.
     */
    public void fillExampleAddressView() {
		TextView txtOverview = (TextView)findViewById(R.id.textView1);
		StringBuilder fillString = new StringBuilder();
		fillString.append("Beispielweg 1");
		fillString.append("\n");
		fillString.append("12345 Musterstadt");
		txtOverview.setText(fillString.toString());
    }
    
    
    @Override
    protected void onStop() {
    	super.onStop();
    	Log.d("Taxi-eng", "ON STOP");
    }
    
    private PowerManager.WakeLock wl;
    
    @Override
    protected void onStart() {
    	super.onStart();
    	Log.d("Taxi-eng", "ON START");


    	// The wake lock from an earlier onStart is released before a new one replaces it, so the
    	// old lock is not left held. Releasing a lock that is not held throws, and that exception
    	// is swallowed here.
    	try {
    		if(wl != null) {
    			wl.release();
    		}
    	} catch (Exception e) {
    		
    	}
    	PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

    	// onStart only creates the lock. onResume acquires it and onPause releases it, so the
    	// screen is kept on only while the activity is in the foreground.
    	wl = pm.newWakeLock(
    	    PowerManager.FULL_WAKE_LOCK, "DoNotDimScreen");
    	
    	// Warten, bis das Layout eine Höhe hat, dann das Layout neu anordnen
    	Thread t = new Thread() {
    		public void run() {
    			RelativeLayout relScreen = (RelativeLayout) findViewById(R.id.relScreen);
    			while(relScreen.getHeight() == 0) {
    				Log.d("Taxi-eng", "Screen.height == 0");
    				try {
						sleep(1000,0);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
    			}	    			
    			
    		    handler.postDelayed(new Runnable() {
    				public void run() {
    					OverviewActivity.this.runOnUiThread(new Runnable() {
    						public void run() {
    							rearrangeLayout();
    						}
    					});
    				}
    		    }, 1000);
    		}
    	};
    	
    	t.start();
    	
    	prepareFonts();
    	
	  	 // If a job is already running when the activity becomes visible, following the taxi is
	  	 // requested again right away.
	  	 if(istLaufenderVorgang()) {
			 doStartRequestFollowTaxi();
		 }
    }
    
    @Override
    protected void onPause() {
    	super.onPause();

        TaxiApplication.handleTopActivityPaused(this);

    	mapadapter.onPause();

    	try {
    		if(wl != null) {
    			wl.release();
    		}
    	} catch (Exception e) {
    		
    	}

		// Pending swap runnables are removed while paused so they do not fire on a view in the
		// background.
		if(handler != null && swap1To2 != null)
			handler.removeCallbacks(swap1To2);
		if(handler != null && swap2To1 != null)
			handler.removeCallbacks(swap2To1);
    }
    
    public void zeigeStatusButtonWennLaufenderVorgang() {
    	rightButtonOhneFunktion();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	Log.d("Taxi-eng", "ON RESUME");

    	if(isTouchSoundOn()) {
    		Log.d("Taxi-eng", "TOUCH SOUND IS ON");
    	} else {
    		Log.d("Taxi-eng", "TOUCH SOUND IS OFF");
    	}
    	
    	try {
    		if(wl != null) {
    			wl.acquire();
    		}
    	} catch (Exception e) {
    		
    	}
    	
        TaxiApplication.handleTopActivityResumed(this);
    	mapadapter.onResume();

    	scaleBalkenDown();
		
		 zeigeStatusButtonWennLaufenderVorgang();
    	 
       	if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == 
    			Configuration.SCREENLAYOUT_SIZE_SMALL) {
    		smallscreen = true;
    		hidePointer();
    	}
    	
    	
		if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == 
    			Configuration.SCREENLAYOUT_SIZE_NORMAL) {
    		normalscreen = true;
    	}

		pruefeObPollingFortfuehren();
    }
    
    public boolean flagPruefPolling = false;
    public boolean flagGepollt = false;
    
    /**
     * flagPruefPolling lets only the first call schedule the check, until something resets the
     * flag. TaxiApplication.flagGepollt is cleared before the 10000 ms delay starts.
     */
    public void pruefeObPollingFortfuehren() {
    	if(!flagPruefPolling) {
    		flagPruefPolling = true;
    		TaxiApplication.flagGepollt = false;
    		
			handler.postDelayed(new Runnable() {
				public void run() {
					pruefePollingFlag();
				}
		    }, 10000);
    	}
    	
    }

  
	/**
	 * With map type 1 every fix moves the map. With other map types the map moves only when the
	 * fix is more than 50 away from the stored own position. Either way the fix is saved, and
	 * disableListeners runs after it.
	 */
	public class MyNetworkListener implements LocationListener  {

		@Override
		public void onLocationChanged(Location location) {
			if(mapadapter != null && mapadapter.welcheKarte == 1) {
				mapadapter.moveMapTo(location.getLatitude(), location.getLongitude(), true);			
			} else if(locationIsMoreThan50AwayFromOwn(location)) {
				moveMaptoNewLocation(location);
			}
			
			saveLocation(location);
			disableListeners();
			
		}

		@Override
		public void onProviderDisabled(String provider) {
			
		}

		@Override
		public void onProviderEnabled(String provider) {
			
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

			
		}
		
	}
    
}
