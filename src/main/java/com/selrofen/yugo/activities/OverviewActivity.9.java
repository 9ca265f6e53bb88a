package com.selrofen.yugo.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.selrofen.yugo.AstronautView;
import com.selrofen.yugo.DataManager;
import com.selrofen.yugo.R;
import com.selrofen.yugo.SodaView;
import com.selrofen.yugo.Store;
import com.selrofen.yugo.TaxiApplication;
import com.selrofen.yugo.dialogs.TimeDialog;
import java.util.ArrayList;
import java.util.Random;
import org.json.JSONException;
import org.json.JSONObject;

public class OverviewActivity  extends Activity implements View.OnClickListener, LocationListener, AdapterView.OnItemClickListener {
	
	/**
	 * Static, so it is shared by every instance. It is true only between actionOpenCalculator and
	 * closeCalculator.
	 */
	public static boolean fahrpreisRechnerAn=false;
	/**
	 * Tells which calculator field started the last geocoding request: 1 for start, 2 for
	 * destination, 0 before any request.
	 */
	public static int lastGeocodingRequester = 0;
	/**
	 * Spinner position i stands for i+1 persons, so position 3 shows "4". onItemSelected relies on
	 * this order.
	 */
	private static final String[] PERSONEN = {"1", "2", "3", "4", "5", "6", "7", "8"};
	public boolean welcdown=false;
	public boolean rechnerGeradeGeoeffnet=false;
	public AlertDialog wishDialog;
	public boolean smallscreen=false;
	Spinner taxiSizeSpinner;
	protected MapAdapter mapadapter;
	
	AstronautView astronaut;
	ArrayList<SodaView> allBubbles;
	
	final Handler  handler = new Handler();
	private PendingAction pendingAction;
	
	/**
	 * Updates the address text only when locInfo has more than one character. The bar is scaled up
	 * only on large screens.
	 */
	private class GeocoderHandler extends Handler {
		@Override
		public void handleMessage(Message message) {
		
						TextView text = (TextView) findViewById(R.id.textView1);
						
						if (locInfo != null && locInfo.length()>1) {
							text.setText(locInfo);
							if(smallscreen==false) {
							scaleBalkenUp();
							}
						}
		}
	}

	
	/**
	 * Called when the address window opens. The house field gets focus first, but
	 * doUpdatePickLocationText runs afterwards and may move focus to an empty city, house or
	 * street field.
	 */
	public void addressFensterWurdeGeoeffnet(boolean tryToPickLocation) {
		
		// gather relevant inputboxes and set focus
		EditText h = (EditText) findViewById(R.id.etHouse);
		
		if(h!=null && (tryToPickLocation==true)) {
			h.setFocusableInTouchMode(true);
			h.requestFocus();
		}
		
		// set previously picked adress location
		doUpdatePickLocationText();

		// set taxi size spinner content and behavior
		 ArrayAdapter<String> arrayAdater = new ArrayAdapter<String>
		                    (this, android.R.layout.simple_spinner_item, PERSONEN);

		                arrayAdater.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		                taxiSizeSpinner = (Spinner) findViewById(R.id.taxi_rufen_personen_spinner);
		                taxiSizeSpinner.setAdapter(arrayAdater);
		                
		                taxiSizeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		                {
		                				
		                    @Override
		                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
		                    {
		                    	TextView tvGuests = (TextView) findViewById(R.id.tvAddGuests);
		                    	// Writes position+1, matching the PERSONEN entry at that position.
		                    	tvGuests.setText(new String(""+(taxiSizeSpinner.getSelectedItemPosition()+1)));
		                    }

		                    @Override
		                    public void onNothingSelected(AdapterView<?> arg0)
		                    {
		                    }
		                });		                

				final Button zeitBT = (Button) findViewById(R.id.btnAddTime);
				final Button optionBT = (Button) findViewById(R.id.btnAddWish);
				final Button townBT = (Button) findViewById(R.id.btnAddTargetTown);

				final Activity activity = this;
				
				zeitBT.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
												
						startTimeDialog();
					}
				});		
				
				// target town button
				townBT.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
					    ContextThemeWrapper ctw = new ContextThemeWrapper( activity, R.style.MyTheme );
					    final AlertDialog.Builder alert = new AlertDialog.Builder(ctw);
					    final EditText input = new EditText(activity);
					    input.setSingleLine();
					    TextView townTV = (TextView)findViewById(R.id.tvAddTargetTown);
					    if (townTV != null) {
					    input.setText(townTV.getText());
					    }
					    
					    input.setOnKeyListener(new View.OnKeyListener(){
						    @Override
						    public boolean onKey(View v, int keyCode, KeyEvent event) {
						        if(event.getAction() == KeyEvent.ACTION_DOWN)
						        {
						         switch(keyCode)
						             {
						             case KeyEvent.KEYCODE_ENTER:
						                 
						                 // On ENTER, only a non-empty trimmed value is stored, but
						                 // the keyboard is hidden and the dialog dismissed either
						                 // way.
						                 String value=input.getText().toString().trim();;
						                 if (!value.equals("")) {
						                	 DataManager.strTargetTown =value;
						                	 TextView townTV = (TextView)findViewById(R.id.tvAddTargetTown);
										     townTV.setText(value);
										     }
						                	 InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
												imm.hideSoftInputFromWindow(input.getWindowToken(), 0);	
												if (wishDialog!=null) {
													wishDialog.dismiss();
												}

						                 break;
						             
						             }
						        }
						        // The key is never consumed, so the EditText still gets its normal
						        // key handling.
						        return false;
						    }
						});
					    
					    alert.setTitle(R.string.STR_TITLE_CALLER_TARGETTOWN);

					    alert.setView(input);

					    alert.setPositiveButton(R.string.STR_BUTTON_ACCEPT, new DialogInterface.OnClickListener() {
						    public void onClick(DialogInterface dialog,
									int whichButton) {
								InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(input.getWindowToken(), 0);

									String value = input.getText().toString().trim();;
									if (!value.equals("")) {
							            DataManager.strTargetTown =value;
							                	 TextView townTV = (TextView)findViewById(R.id.tvAddTargetTown);
											     townTV.setText(value);

									}
									// Do nothing with null or empty input

							}
					    });

					    alert.setNegativeButton(R.string.STR_BUTTON_ABORT, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
									imm.hideSoftInputFromWindow(input.getWindowToken(), 0);						
								// Canceled.
									dialog.cancel();
								}
								
								
						});

					    
					    // wishDialog holds whichever dialog was opened last, town or wish. The
					    // ENTER handlers dismiss through this field.
					    wishDialog = alert.show();
					    InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
					    // The keyboard is forced open here and hidden again in the accept, abort
					    // and ENTER paths.
					    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
					}
				});		
				
				// options button
				optionBT.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
					    ContextThemeWrapper ctw = new ContextThemeWrapper( activity, R.style.MyTheme );

					    final AlertDialog.Builder alert = new AlertDialog.Builder(ctw);
					    final EditText input = new EditText(activity);
					    input.setSingleLine();
					    TextView wishTV = (TextView)findViewById(R.id.tvAddWish);
					    if (wishTV != null) {
					    input.setText(wishTV.getText());
					    }
					    
					    input.setOnKeyListener(new View.OnKeyListener(){
						    @Override
						    public boolean onKey(View v, int keyCode, KeyEvent event) {
						        if(event.getAction() == KeyEvent.ACTION_DOWN)
						        {
						         switch(keyCode)
						             {
						             case KeyEvent.KEYCODE_ENTER:
						            	 
						            	 
						            	 
						                 String value=input.getText().toString().trim();;
						                 if (!value.equals("")) {
						                	 DataManager.strWish =value;
						                	 TextView wishTV = (TextView)findViewById(R.id.tvAddWish);
										     wishTV.setText(value);
										     }
						                	 InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
												imm.hideSoftInputFromWindow(input.getWindowToken(), 0);	
												if (wishDialog!=null) {
													wishDialog.dismiss();
												}

						                 break;
						             
						             }
						        }
						        return false;
						    }
						});
					    
					    alert.setTitle(R.string.STR_TITLE_CALLER_DYN_OPTIONS);

					    alert.setView(input);

					    alert.setPositiveButton(R.string.STR_BUTTON_ACCEPT, new DialogInterface.OnClickListener() {
						    public void onClick(DialogInterface dialog,
									int whichButton) {
								InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(input.getWindowToken(), 0);

									String value = input.getText().toString().trim();;
									if (!value.equals("")) {
							            DataManager.strWish =value;
							                	 TextView wishTV = (TextView)findViewById(R.id.tvAddWish);
											     wishTV.setText(value);

									}
									// Do nothing with null or empty input

							}
					    });

					    alert.setNegativeButton(R.string.STR_BUTTON_ABORT, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
									imm.hideSoftInputFromWindow(input.getWindowToken(), 0);						
								// Canceled.
									dialog.cancel();
								}
								
								
						});

					    
					    wishDialog = alert.show();
					    InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
					    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
					}
				});		
		
			    TextView zeitTV = (TextView)findViewById(R.id.tvAddTime);
			     if (DataManager.strTime!=null) {
					    zeitTV.setText(DataManager.strTime);
				} else {
					// strTime takes precedence. Otherwise up to 15 minutes shows "now", whole
					// hours show hours (120 gives 2), and anything else shows minutes (45 gives
					// 45).
					if (DataManager.iMinutes<=15) {
					  zeitTV.setText(R.string.STR_TIME_NOW_TEXT);
					} else {
					  int min = DataManager.iMinutes;
					  if (min>0 && (min%60)==0) {
					     String hourstring = String.format(getString(R.string.STR_TIME_HOURS_TEXT), min/60);
					     zeitTV.setText(hourstring);
					  }
					  else {
					      String minutestring = String.format(getString(R.string.STR_TIME_LATER_TEXT), min);
					      zeitTV.setText(minutestring);
					  
					  }
					}
				}
		
	}
	
	private static boolean isEmpty(String s) {
	    return s == null || s.length() == 0;
	}

	public void startTimeDialog() {
		
		// request code 101: time dialog
		startActivityForResult(new Intent(this, TimeDialog.class), 101);
		TaxiApplication.getInstance(this).setExitBecauseHomeWasPressedFlag(false, "TaxiRufen onClick openTimeDialog");
	    }
	
	public void makeSuccessFacebookWallpost() {
		
		 // Runs makeSuccessFacebookWallpost2 after 8000 ms, that is 8 seconds.
		 handler.postDelayed(new Runnable() {
			  @Override
			  public void run() {
				  makeSuccessFacebookWallpost2();
			  }
			}, 8000);
	}
	
	public void makeSuccessFacebookWallpost2() {

		 runOnUiThread(new Runnable() {
			 
								public void run() {
								
								}
		});

		}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Request codes: 101 is the time dialog. 102 and 103 are ignored. 104 and 333 act only on
	    // RESULT_OK. 105 reloads the list whatever the result code.
	    if (requestCode == 101) 
	    {
	         if (resultCode == RESULT_OK) { 
	
	             TextView zeitTV = (TextView)findViewById(R.id.tvAddTime);
	             if (DataManager.strTime!=null) {
				    zeitTV.setText(DataManager.strTime);
			     }
	         }
	         
	    }
	    else if (requestCode == 102 || requestCode == 103) 
	    {
	    }
	    else if (requestCode == 104) 
	    {
	    	if (resultCode == RESULT_OK) {
	    		actionCloseWelcome();
	    		showDialogRegistrationSuccess();
	    		prepareMenu();
		     }
	    }
	    else if (requestCode == 333) 
	    {
	    	if (resultCode == RESULT_OK) {
	    		animateHideWelcome();
	    		welcdown=false;
	    		showDialogRegistrationSuccess();
	    		prepareMenu();
		     }
	    }
	    else if (requestCode == 105) 
	    {
	    	reloadFahrtenList();
	    }
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    // pendingAction must be set by now, since name() is called on it directly.
	    outState.putString("com.facebook.samples.hellofacebook:PendingAction", pendingAction.name());
	}
	
	
	/**
	 * Works only when all four address fields exist and currentLocation is set. Null city, street
	 * and house number are replaced by empty strings on the shared currentLocation object itself,
	 * so later readers see "" instead of null. Focus is requested on city, then house, then
	 * street, so the last empty field among them ends up focused.
	 */
	private void doUpdatePickLocationText() {
		
		AutoCompleteTextView s = (AutoCompleteTextView) findViewById(R.id.etStreet);
		EditText h = (EditText) findViewById(R.id.etHouse);
		EditText c = (EditText) findViewById(R.id.etCity);
		EditText z = (EditText) findViewById(R.id.etZip);
		
		if((s!=null) && (h!=null) && (c!=null) && (z!=null) && (TaxiApplication.currentLocation!=null)) {
			StringBuilder sbstrasse = new StringBuilder(100);
			StringBuilder sbhaus = new StringBuilder(100);
			StringBuilder sbstadt = new StringBuilder(100);

			// The name goes into the zip field unless it is empty or the literal "0".
			if(!isEmpty(TaxiApplication.currentLocation.name) 
					&& !TaxiApplication.currentLocation.name.equals("0") ) {
				
					z.setText(TaxiApplication.currentLocation.name);
			}
			
			if(TaxiApplication.currentLocation!=null) {
				if(TaxiApplication.currentLocation.city==null) {
					TaxiApplication.currentLocation.city = new String("");
				}
				if(TaxiApplication.currentLocation.street==null) {
					TaxiApplication.currentLocation.street = new String("");
				}
				if(TaxiApplication.currentLocation.streetNumber==null) {
					TaxiApplication.currentLocation.streetNumber = new String("");
				}
			}
			if(TaxiApplication.currentLocation!=null) {
			 	// With neither city nor street known, the zip text set just above is cleared
			 	// again.
			 	if (TaxiApplication.currentLocation.city.equals("") && TaxiApplication.currentLocation.street.equals("")) {
			 		z.setText("");
			}
			}
			
			if(!isEmpty(TaxiApplication.currentLocation.city)) {
				sbstadt.append(TaxiApplication.currentLocation.city);
				c.setText(sbstadt);
			} else {
				c.requestFocus();
			}

			if(!isEmpty(TaxiApplication.currentLocation.streetNumber)) {
				sbhaus.append(TaxiApplication.currentLocation.streetNumber);
				h.setText(sbhaus);
			} else {
				h.requestFocus();
			}	
			
			if(!isEmpty(TaxiApplication.currentLocation.street)) {
				sbstrasse.append(TaxiApplication.currentLocation.street);
				s.setText(sbstrasse);
			} else {
				s.setText("");
				c.setText("");
				h.setText("");
				s.requestFocus();
			}
			
		}
		
	}
	
	/**
	 * Both bounds are inclusive: (0,100) yields 0..100. max must be at least min, otherwise
	 * nextInt receives a bound of 0 or less and throws IllegalArgumentException.
	 */
	public int getRandomNumber(int min, int max) {

		Random rand = new Random();

		// nextInt is normally exclusive of the top value,
		// so add 1 to make it inclusive
		int randomNum = rand.nextInt((max - min) + 1) + min;

		return randomNum;
	}

	/**
	 * Kills every bubble, then empties the list. The astronaut is stopped, but its reference is
	 * kept.
	 */
	public void killBubbles() {
	
		if(allBubbles!=null && allBubbles.size()>0) {
			for(int i=0; i<allBubbles.size(); i++) {
				SodaView bubble = allBubbles.get(i);
				bubble.killBubble();
			}
			allBubbles.clear();
		}
		if(astronaut!=null) {
			astronaut.killAstronaut();
		}
		
	}
	
	/**
	 * Stops any existing bubbles before the list is replaced. Then 30 bubbles are scheduled, or 8
	 * on small screens, each after 0..100 ms, and the astronaut after 1500 ms.
	 */
	public void initializeBubbles() {
		
		killBubbles();
 
		allBubbles = new ArrayList<SodaView>();
	
	    int anzahl = 30;
	    if(smallscreen==true) {
	    	anzahl = 8;
	    }
	    
	    for(int i=0; i<anzahl; i++) {
		
		 handler.postDelayed(new Runnable() {
			  @Override
			  public void run() {
				  makeBubble();
			  }
			}, getRandomNumber(0,100));
	    }
	    
	    handler.postDelayed(new Runnable() {
			  @Override
			  public void run() {
				  makeAstronaut();
			  }
			}, 1500);	    
	    
	}

	public void makeAstronaut() {
	
		astronaut = new AstronautView(this, this);
		astronaut.start();
	}
	
	/**
	 * allBubbles must already exist, which initializeBubbles ensures. The bubble is added before
	 * it starts, so killBubbles can reach it.
	 */
	public void makeBubble() {
	
		SodaView bubble = new SodaView(this, this);
		allBubbles.add(bubble);
		
		bubble.startBubble();
 
	}
	
	public void showLongPressToast() {

		Toast t = Toast.makeText(this, R.string.Toast_LongPressToMove, Toast.LENGTH_SHORT);
		t.setGravity(Gravity.CENTER, 0, 0);
		t.show();		
	}
	
	/**
	 * Opens the fare calculator only when the store, the user data, the user id and the password
	 * are all present. Otherwise it shows the Register_First toast.
	 */
	public void actionOpenCalculator() {
		
		TaxiApplication myapp = TaxiApplication.getInstance(this);
		Store store = myapp.getStore();
		if(store!=null && store.userData!=null) {
				String username = myapp.getStore().userData.userId;
				String password = myapp.getStore().userData.password;
	
				if (username!=null && password!=null) {
					
					hidePointer();
					
					closeCompleteMenu(false);
		fahrpreisRechnerAn=true;
		rechnerGeradeGeoeffnet =true;
		hideDot();
		hideInfoButton();
		hideClock();
		hideLocButton();
		mapadapter.hideRoute();
		backButtonSchliesstFahrpreisrechner();

		RelativeLayout layout = (RelativeLayout) findViewById(R.id.relScreen);

		EditText etStart = (EditText) findViewById(R.id.txtStart);
		EditText etZiel = (EditText) findViewById(R.id.txtZiel);
		etStart.setText("");
		etZiel.setText("");
		
		RelativeLayout rlFahrpreis = (RelativeLayout) findViewById(R.id.Fahrpreisrechner);  
		RelativeLayout.LayoutParams l=(RelativeLayout.LayoutParams) rlFahrpreis.getLayoutParams();
		l.addRule(RelativeLayout.BELOW, -1);
		rlFahrpreis.setLayoutParams(l);
		rlFahrpreis.setVisibility(View.VISIBLE);
		
		// Bring it to the front
		RelativeLayout rl1= (RelativeLayout)findViewById(R.id.relScreen);
		rl1.bringChildToFront(rlFahrpreis);

		// make clickable txtstart and txtziel
		etStart.setEnabled(true);
		etZiel.setEnabled(true);
		etStart.setClickable(true);
		etZiel.setClickable(true);

		// Zoom is applied first. The start and destination symbols follow after 1000 ms, and the
		// long-press hint after 1500 ms.
		mapadapter.setZoom(CALC_ZOOM);

		// show start and destination symbols
		handler.postDelayed(new Runnable() {
			  @Override
			  public void run() {
				  changeToCalcZoom1();
				  
			  }
			}, 1000);	    

		handler.postDelayed(new Runnable() {
			  @Override
			  public void run() {
				  
					runOnUiThread(new Runnable() {
						 
						public void run() {
							showLongPressToast();
						}
				});
			
			  }
			}, 1500);	    

				} else {
					
					Toast.makeText(this, getString(R.string.Register_First), Toast.LENGTH_SHORT).show();
				}
		} else {
			Toast.makeText(this, getString(R.string.Register_First), Toast.LENGTH_SHORT).show();			
			
		}

	}

	
	public static float CALC_ZOOM = 13f;

	public void changeToCalcZoom1() {

		runOnUiThread(new Runnable() {
			 
			public void run() {

				mapadapter.showStartAndDestinationSymbol();
				
			}
			
			});
		
	}	
	
	/**
	 * Undoes actionOpenCalculator: clears the flag, hides the panel and route, disables the start
	 * and destination fields, then geocodes and recenters on the current location.
	 */
	public void closeCalculator() {
		
		fahrpreisRechnerAn = false;
		
		hideTitleBar();
		showDot();
		
		mapadapter.hidePriceCallOut();
		mapadapter.hideRoute();
		mapadapter.invalidate();
		
		RelativeLayout rlFahrpreis = (RelativeLayout) findViewById(R.id.Fahrpreisrechner);  
		rlFahrpreis.setVisibility(View.INVISIBLE); 
		
		showClock();
		showInfoButton();
		showLocButton();
		
		
		mapadapter.hideStartAndDestinationSymbol();
		
		
		EditText etStart = (EditText) findViewById(R.id.txtStart);
		EditText etZiel = (EditText) findViewById(R.id.txtZiel);	
		etStart.setEnabled(false);
		etZiel.setEnabled(false);
		
		etStart.setClickable(false);
		etZiel.setClickable(false);
		// Note the argument order: getAddressFromLocation takes longitude first, while moveMapTo
		// below takes latitude first. Both need currentLocation to be non-null.
		getAddressFromLocation(TaxiApplication.currentLocation.longitude, TaxiApplication.currentLocation.latitude, this.getApplicationContext(),
				new GeocoderHandler());
	
		mapadapter.moveMapTo(TaxiApplication.currentLocation.latitude,
				TaxiApplication.currentLocation.longitude, true);

		showPointer();
		
	}
	
	/**
	 * Does nothing on small screens, whereas hidePointer always hides the bar.
	 */
	public void showPointer() {
		
		if(smallscreen==false) {
			ImageView balken = (ImageView) findViewById(R.id.Balken);
			TextView text = (TextView) findViewById(R.id.textAdressBalken);
			ImageView btnhome = (ImageView) findViewById(R.id.btnHome);
	
			balken.setVisibility(View.VISIBLE);
			text.setVisibility(View.VISIBLE);
			btnhome.setVisibility(View.VISIBLE);
			redrawBalken();
		}
		
	}

	public void hidePointer() {
		// The bar is scaled down before its views are hidden.
		scaleBalkenDown();
		ImageView balken = (ImageView) findViewById(R.id.Balken);
		TextView text = (TextView) findViewById(R.id.textAdressBalken);
		ImageView btnhome = (ImageView) findViewById(R.id.btnHome);

		balken.setVisibility(View.GONE);
		text.setVisibility(View.GONE);
		btnhome.setVisibility(View.GONE);
		
	}	
	
	public void createListenerForCalculatorTextfields() {

					final EditText etStart = (EditText) findViewById(R.id.txtStart);
					etStart.setOnEditorActionListener(new TextView.OnEditorActionListener() {  
					        @Override  
					        public boolean onEditorAction(TextView v, int actionId,  
					                KeyEvent event) {  
					            if (actionId == EditorInfo.IME_ACTION_DONE) {  
					            	// Must be set before doRequestGeocoding, so whoever handles
					            	// the result knows which field asked.
					            	lastGeocodingRequester = 1;

					            	String text = etStart.getText().toString();
					            	doRequestGeocoding(text);							
					               }  
					            // Returning false leaves the action unconsumed, so the keyboard's
					            // default handling still runs.
					            return false;  
					           }  

					    });  
					
					final EditText etZiel = (EditText) findViewById(R.id.txtZiel);
					etZiel.setOnEditorActionListener(new TextView.OnEditorActionListener() {  
				        @Override  
				        public boolean onEditorAction(TextView v, int actionId,  
				                KeyEvent event) {  
				            if (actionId == EditorInfo.IME_ACTION_DONE) {
				            	lastGeocodingRequester = 2;
				            	String text = etZiel.getText().toString();
				            	doRequestGeocoding(text);						
				               }  
				            return false;  
				           }  

				    });  
		}
	
	/**
	 * Returns null for a null key or object, and also when getString throws, for example when the
	 * key is absent.
	 */
	public String getJSONString(JSONObject job, String key)
	{
		String returnvalue;
		if(key==null || job==null)
			return null;
		
		returnvalue = null;
		try {
			returnvalue = job.getString(key);
		} catch (JSONException e) {
			returnvalue = null;
		}		
		
		return returnvalue;
	}
	
	
}
