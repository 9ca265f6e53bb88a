package com.selrofen.yugo.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.os.Build;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import com.selrofen.yugo.Countdown;
import com.selrofen.yugo.DataManager;
import com.selrofen.yugo.R;
import com.selrofen.yugo.Store;
import com.selrofen.yugo.TaxiApplication;
import com.selrofen.yugo.service.TaxiButtonRequest;
import com.selrofen.yugo.utils.DateConversion;
import java.util.Calendar;
import java.util.Date;
import org.json.JSONException;
import org.json.JSONObject;

public class OverviewActivity extends Activity implements View.OnClickListener, LocationListener, AdapterView.OnItemClickListener  {

	Spinner taxiSizeSpinner;

	Countdown mCountdown = null;

	Countdown mCountdownForPending = null;

	public boolean bestellendown = false;
	public boolean bestellen2down = false;
	public boolean bestellen3down = false;

	final Handler handler = new Handler();

	Runnable runOrangeFooter = null;
	Runnable runWhiteFooter = null;

	/**
	 * OK on the out-of-region dialog continues the order exactly as an in-region order would.
	 */
	class MyRegionClickListener implements DialogInterface.OnClickListener
	{
		@Override
		public void onClick(DialogInterface arg0, int arg1) {

			doPrepareRequest_TaxiEvaluate_Step2();
		}
	}


	/**
	 * Whitespace-only input counts as empty. The street is checked before the city, so at most one
	 * toast appears. The house number is never required. On failure blockJobsFlag is released.
	 */
	public boolean userFilledAllTextFields()
	{
		boolean bFillout = true;

		final AutoCompleteTextView editstrasse = (AutoCompleteTextView) findViewById(R.id.etStreet);
		final EditText edithouse = (EditText) findViewById(R.id.etHouse);
		final EditText editstadt = (EditText) findViewById(R.id.etCity);

		String wsStrasse = editstrasse.getText().toString().replace(" ", "");
		edithouse.getText().toString().replace(" ", "");
		String wsStadt = editstadt.getText().toString().replace(" ", "");

		if ((editstrasse.getText().toString().length()<1)||(wsStrasse.length()==0))
		{
			Toast.makeText(this, R.string.STR_MESSAGE_INVALID_INPUT_STREET, Toast.LENGTH_SHORT).show();
			TaxiApplication.blockJobsFlag = false;
			bFillout = false;
		}
		else
		{
			if ((editstadt.getText().toString().length()<1)||(wsStadt.length()==0))
			{
				Toast.makeText(this, R.string.STR_MESSAGE_INVALID_INPUT_CITY, Toast.LENGTH_SHORT).show();
				TaxiApplication.blockJobsFlag = false;
				bFillout = false;
			}
		}

		return bFillout;
	}


	/**
	 * Both countdowns are stopped and nulled so a later order can create fresh ones. The bestellen
	 * flags are reset before the hide animations run, and the map view is restored through
	 * zurAnfahrt(2000).
	 */
	public void vonBestellenZurKarte() {

		if (mCountdown != null) {
			mCountdown.stop();
			mCountdown = null;
		}
		if (mCountdownForPending != null)
		{
			mCountdownForPending.stop();
			mCountdownForPending = null;
		}
		hideDriverView();

		stopPfostenAnimation();

		bestellendown = false;
		bestellen2down = false;
		bestellen3down = false;

		animateHideBestellen();
		animateHideBestellen2();
		animateHideBestellen3();

		if (isMenuOpen())
		{
			closeCompleteMenu(true);
		}

		showClock();
		showLocButton();
		showInfoButton();
		hideMiddleButton();
		middleButtonIstAus();
		sperreInputFuerBestellen2();
		gelberButtonZeigtBestellen1();
		zeigeStatusButtonWennLaufenderVorgang();
		backButtonSchliesstMenu();
		footerButtonMachtNichts();
		stopClockRotation();
		stopPfostenAnimation();

		zurAnfahrt(2000);

	}


	public void  handleReceivedTokenForTaxiCall()
	{
			actionOpenBestellen3();
	}


	public void handleReceivedErrorForTaxiCall() {
	}


	/**
	 * The button roles are swapped. The positive button, labelled CAUTION_NO, only dismisses,
	 * while the negative one, labelled CAUTION_YES, places the order.
	 */
	public void showWarning() {

		ContextThemeWrapper ctw = new ContextThemeWrapper( this, R.style.MyTheme );
		AlertDialog.Builder builder = new AlertDialog.Builder(ctw)
		.setTitle(R.string.CAUTION_TITLE);


		String TollageText = getResources().getString((R.string.CAUTION_MESSAGE));
		builder.setMessage(TollageText);

		DialogInterface.OnClickListener callTaxiListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				taxiRufen();
			}
		};
		DialogInterface.OnClickListener cancelButtonListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		};

		builder.setPositiveButton(R.string.CAUTION_NO, cancelButtonListener)
		.setNegativeButton(R.string.CAUTION_YES, callTaxiListener).show();
	}




	/**
	 * The order sequence starts 500 ms later on the main handler, not immediately.
	 */
	public void taxiRufen() {

		Runnable bestellung = new Runnable() {

			@Override
			public void run() {

				doPrepareRequest_TaxiEvaluate();
			}
		};
		//führt Bestellungsfolge nach Verzoegerung von 500 ms durch
		handler.postDelayed(bestellung, 500);
	}






	/**
	 * Entry point of an order. blockJobsFlag acts as a one-at-a-time guard: it is set before any
	 * work, so a second tap only shows the alreadyOrdered toast. userFilledAllTextFields and the
	 * null-location branch of Step2 clear it again.
	 */
	private void doPrepareRequest_TaxiEvaluate() {

		if (TaxiApplication.blockJobsFlag == false) {
			TaxiApplication.blockJobsFlag = true;
			neuerVorgang();
			vorgangsStartadresseAusTextfeldernSpeichern();
			vorgangCurrentCoordinateSpeichern();

			final AutoCompleteTextView editstrasse = (AutoCompleteTextView) findViewById(R.id.etStreet);
			final EditText edithouse = (EditText) findViewById(R.id.etHouse);
			final EditText editstadt = (EditText) findViewById(R.id.etCity);

			TaxiApplication.currentLocation.street = editstrasse.getText().toString();
			TaxiApplication.currentLocation.streetNumber = edithouse.getText().toString();
			TaxiApplication.currentLocation.city = editstadt.getText().toString();

			// With no regions saved, every address is accepted. An address outside all regions
			// only produces a warning, because the dialog's OK button still continues to Step2.
			if (areRegionsSaved()) {
				if (!checkWithinRadius(TaxiApplication.currentLocation.longitude,
						TaxiApplication.currentLocation.latitude)) {

					//else order outside range

					String strOutOfRegion = getResources().getString(R.string.STR_MESSAGE_OUTOFREGION);
					String msg = new String("" + strOutOfRegion);

					// Without a company name the message is shown as the raw resource string,
					// unformatted.
					if (DataManager.strCompanyName != null) {
						msg = String.format(strOutOfRegion, DataManager.strCompanyName);
					}

					ContextThemeWrapper ctw = new ContextThemeWrapper( this, R.style.MyTheme );
					AlertDialog.Builder builder = new AlertDialog.Builder(ctw)
							.setTitle(R.string.STR_MESSAGE_TITLE_OUTOFREGION)
							.setCancelable(true)
							.setMessage(msg);
					builder.setPositiveButton(R.string.STR_BUTTON_OK, new MyRegionClickListener());
					builder.show();
				} else {
					//follow regular routine
					doPrepareRequest_TaxiEvaluate_Step2();
				}
			} else //follow regular routine
			{
				doPrepareRequest_TaxiEvaluate_Step2();
			}
		} else {
			Toast.makeText(this, getResources().getString(R.string.alreadyOrdered), 0).show();
		}
	}

	/**
	 * checks, if regions are saved
	 * @return true when regions are available, otherwise false
	 */
	private boolean areRegionsSaved() {
		return (DataManager.jarrRegions != null) && (DataManager.jarrRegions.length() > 0);
	}

	/**
	 * checks, if the position lies within the radius of one of the saved regions
	 * @param longitude
	 * @param latitude
	 * @return true, if within range, otherwise false
	 */
	private boolean checkWithinRadius(double longitude, double latitude) {
		// Returns on the first region whose centre is strictly closer than its radius. A region
		// whose fields fail to parse is skipped, not treated as a match.
		boolean inrange = false;

		if (DataManager.jarrRegions != null) {
			for (int i = 0; i < DataManager.jarrRegions.length(); i++) {
				try {

					JSONObject region = DataManager.jarrRegions
							.getJSONObject(i);
					double reglon = convertStringToDouble(getJSONString(region, "lon"));
					double reglan = convertStringToDouble(getJSONString(region, "lat"));
					double regradius = convertStringToDouble(getJSONString(region, "rad"));

					Location loc1 = new Location("");

					loc1.setLatitude(latitude);
					loc1.setLongitude(longitude);

					Location loc2 = new Location("");
					loc2.setLatitude(reglan);
					loc2.setLongitude(reglon);

					// distanceTo yields metres and the radius is compared in kilometres. For
					// example, 3500 m becomes 3.5 and lies inside a region with rad "5".
					float kilometers = loc1.distanceTo(loc2) / 1000;

					if (kilometers < regradius) {
						return true;
					}

					continue;

				} catch (JSONException e) {
				}
			}
		}

		return inrange;
	}


	private void doPrepareRequest_TaxiEvaluate_Step2() {
		   TaxiApplication myApplication = TaxiApplication.getInstance(
		   this);
		   Store.Vorgang vorgang = getVorgang();

		   Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.talex.taxibutton.intent.action.HIDEROUTE");
		sendBroadcast(broadcastIntent);

		   Date usedDate = null;

		   TaxiButtonRequest.TaxiEvaluate locationData=new TaxiButtonRequest.TaxiEvaluate();
		   // A chosen DataManager.dateTime wins. Otherwise pickup is now plus
		   // DataManager.iMinutes, so ordering at 12:00 with iMinutes 10 asks for 12:10.
		   if(DataManager.dateTime !=  null) {
			   usedDate = DataManager.dateTime;
			   locationData.pickuptime=DateConversion.convertToIsoTimeString(DataManager.dateTime);
			   vorgang.ankunftszeit= DataManager.dateTime;
		   }
		   else  {
			   Calendar calendar = Calendar.getInstance();
			   Date d = new Date();
			   calendar.setTime(d);
			   calendar.add(Calendar.MINUTE, DataManager.iMinutes);
			   Date newPickupDate = calendar.getTime();
			   usedDate = newPickupDate;
			   vorgang.ankunftszeit = newPickupDate;
			   locationData.pickuptime=DateConversion.convertToIsoTimeString(newPickupDate);
		   }

		   // Without a current location the order stops here and releases blockJobsFlag so the
		   // user can try again.
		   if (TaxiApplication.currentLocation!=null)
		   {
			   locationData.city= TaxiApplication.currentLocation.city;
			   locationData.street=TaxiApplication.currentLocation.street + " " + TaxiApplication.currentLocation.streetNumber;
			   locationData.latitude=new String("");
			   locationData.longitude=new String("");
			   if(taxiSizeSpinner!=null) {
				   // Spinner positions are zero-based, so position 0 sends "1" passenger.
				   locationData.passengers=new String(""+(taxiSizeSpinner.getSelectedItemPosition()+1));
				   vorgang.anzahlPersonen=taxiSizeSpinner.getSelectedItemPosition()+1;
			   }else {
				   locationData.passengers="1";
				   vorgang.anzahlPersonen=1;
			   }

			   // -1 marks "no preferred value", and preferred is then left unset in the request.
			   if (DataManager.iPreferred != -1) {
				   locationData.preferred=new String(""+DataManager.iPreferred);
			   }

		   }
		   else {
			   Toast.makeText(this, R.string.STR_MESSAGE_TAXI_GEOCODING_ADDRESS_NOT_UNIQUE, Toast.LENGTH_SHORT).show();
			   TaxiApplication.blockJobsFlag = false;
			   return;
		   }

		   // The location is stored as a favourite under the name "0" before the request starts.
		   TaxiApplication.currentLocation.name = new String("0");
			   myApplication.addFavoriteLocation(TaxiApplication.currentLocation);

		   // Coordinates are sent empty, so the request carries the address only as street, number
		   // and city text.
		   locationData.latitude= "";
		   locationData.longitude= "";

		   int currentapiVersion = Build.VERSION.SDK_INT;
	   
			// Only below API level 8, the service is scheduled to stop 30 minutes after pickup,
			// capped at LongestPushServiceOnlineTime. Pickup in 10 minutes gives 40 min =
			// 2,400,000 ms. If pickup lies more than 30 minutes in the past, nothing is scheduled.
			if (currentapiVersion<8)
			{
			   if (usedDate != null) {
				   Date today = new Date();
				   long timeinterval = usedDate.getTime() - today.getTime() + 30L*60L*1000L;
				   if (timeinterval > 0) {
					   if (timeinterval>TaxiApplication.LongestPushServiceOnlineTime)
						   timeinterval = TaxiApplication.LongestPushServiceOnlineTime;
					   myApplication.saveStopDate(DateConversion.convertToIsoTimeString(usedDate));
					   myApplication.stopServiceAfterMiliSeconds(timeinterval);
				   }

			   }
			}
			if (DataManager.strWish != null) {
				vorgang.extrawunsch = DataManager.strWish;
			}

			// vorbestellung is only ever set to true here, never reset.
			if(istDatumMehrAls20InZukunft(vorgang.ankunftszeit)) {
				vorgang.vorbestellung = true;
			}
			// The Vorgang is saved and logged before startTaxiEvaluate, so it already exists when
			// the request runs.
			vorgangSpeichern();
			logVorgang();
	        myApplication.startTaxiEvaluate(this, locationData,null);
	}



	public void taxiStornieren() {
		TaxiApplication myApplication = TaxiApplication.getInstance(
		this);
		myApplication.doIssueCancelRequest(this, getVorgang().token, null);
		
	}

	/**
	 * Sends the cancel request for the current Vorgang's token, then closes the dialog.
	 */
	protected class StornoListener implements View.OnClickListener {
		private Dialog dialog;
		public StornoListener(Dialog dialog) {
			this.dialog = dialog;
		}
		@Override public void onClick(View v) {
			taxiStornieren();
			dialog.dismiss();
		}
	}
	
	/**
	 * Closes the dialog without cancelling anything.
	 */
	protected class CancelListener implements View.OnClickListener {
		private Dialog dialog;
		public CancelListener(Dialog dialog) {
			this.dialog = dialog;
		}
		@Override public void onClick(View v) {
			dialog.dismiss();
		}
	}

	public void openStornoDialog() {
    	Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.wstornodialog);
		dialog.setTitle(getResources().getString(R.string.BUTTON_STORNO));
		dialog.setCancelable(true);
    	Button btnStorno = (Button) dialog.findViewById(R.id.wsdStorno);
    	btnStorno.setOnClickListener(new StornoListener(dialog));
    	Button btnCancel = (Button) dialog.findViewById(R.id.wsdCancel);
    	btnCancel.setOnClickListener(new CancelListener(dialog));
    	dialog.show();
    }


	/*
	  mittlerer Button
	 */

	public Button getMiddleButton() {
		Button b = (Button) findViewById(R.id.buttonMiddle);
		return b;
	}


	/**
	 * INVISIBLE keeps the layout space. The button is also disabled so it cannot receive clicks
	 * while hidden.
	 */
	public void hideMiddleButton() {

			final RelativeLayout relMiddleButton = (RelativeLayout) findViewById(R.id.relButtonMiddle);
			relMiddleButton.setVisibility(View.INVISIBLE);
			getMiddleButton().setEnabled(false);
			getMiddleButton().setVisibility(View.INVISIBLE);
	}


	public void showMiddleButton() {
		final RelativeLayout relMiddleButton = (RelativeLayout) findViewById(R.id.relButtonMiddle);
		relMiddleButton.setVisibility(View.VISIBLE);
		getMiddleButton().setEnabled(true);
		getMiddleButton().setVisibility(View.VISIBLE);
	}


	/**
	 * The listener is removed before hiding, so the button stays inert even if it is shown again
	 * later.
	 */
	public void MiddleButtonOhneFunktion() {

		Button button = getMiddleButton();
		button.setOnClickListener(null);
		hideMiddleButton();
	}

	public void makeMiddleButtonInvisible() {

		TextView tv = (TextView)findViewById(R.id.tvMiddleButton);
		if (tv != null)
		{
			tv.setVisibility(View.INVISIBLE);
		}
		hideMiddleButton();
	}


	public void middleButtonIstAus() {


		getMiddleButton().setOnClickListener(null);

		makeMiddleButtonInvisible();
	}

	public void middleButtonRuftAn() {

		TextView tv = (TextView)findViewById(R.id.tvMiddleButton);
		if (tv != null)
		{
			tv.setVisibility(View.VISIBLE);
		}
		tv.setText(getResources().getString (R.string.STR_BUTTON_CALL));
		showMiddleButton();

		getMiddleButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				actionAnrufen();
			}
		});
	}



/*
rechter button

 */

	public Button getRightButton() {
		Button b = (Button) findViewById(R.id.buttonRight);
		return b;
	}


	public void hideRightButton() {

			RelativeLayout relRightButton = (RelativeLayout) findViewById(R.id.relButtonRight);
			relRightButton.setVisibility(View.INVISIBLE);
			getRightButton().setEnabled(false);
	 }


	public void showRightButton() {

			RelativeLayout relRightButton = (RelativeLayout) findViewById(R.id.relButtonRight);
			relRightButton.setVisibility(View.VISIBLE);
			getRightButton().setEnabled(true);

	 }

	public void rightButtonOhneFunktion() {


			Button button =  getRightButton();

		button.setOnClickListener(null);

		hideRightButton();
	}

	public void rightButtonErschafftFavoriten() {

		showRightButton();



		TextView textrightbutton = (TextView)findViewById(R.id.tvRightButton);
		textrightbutton.setText(new String ("" + getResources().getString
				(R.string.BUTTON_ADD)));

		getRightButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showDialog();
			}
		});



	}

	public void rightButtonZeigtAuftragsStatus() {
		showRightButton();

		TextView textrightbutton = (TextView)findViewById(R.id.tvRightButton);
		textrightbutton.setText(new String ("" + getResources().getString
				(R.string.status)));

		getRightButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			}
		});
	}

	/**
	 * The right button opens the cancel dialog. Only its Storno button actually sends the
	 * cancellation.
	 */
	public void rightButtonOeffnetStornoFenster() {
		showRightButton();

		TextView textrightbutton = (TextView)findViewById(R.id.tvRightButton);
		textrightbutton.setText(new String ("" + getResources().getString
				(R.string.BUTTON_STORNO)));

		getRightButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				openStornoDialog();
			}
		});
	}



	/*
	  FOOTER

	 */

	public void setTextForFooter(String footertext) {
		TextView tvFooter = (TextView) findViewById(R.id.tvFooter);
		TextView tvFooter2 = (TextView) findViewById(R.id.tvFooter2);

		if (tvFooter != null) {
			tvFooter.setText(footertext);
		}

		if (tvFooter2 != null) {
			tvFooter2.setText(footertext);
		}

	}

	/**
	 * A non-zero followLatitude selects the watch text for the footer, otherwise the back text is
	 * used.
	 */
	public void footerButtonSchliesstBestellen3() {


		if(Math.abs(getVorgang().followLatitude) > 0) {
			setTextForFooter(getResources().getString(R.string.BUTTON_WATCH_FOOTER));
		}else
			setTextForFooter(getResources().getString(R.string.BUTTON_BACK_FOOTER));


		TextView tv = (TextView) findViewById(R.id.tvFooter);
		tv.setVisibility(View.VISIBLE);

		ImageView btnFooter = (ImageView) findViewById(R.id.imgFooter);

		btnFooter.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				ImageView iv = (ImageView) findViewById(R.id.imgFooter);
				if (iv != null) {
					// The touch is consumed on DOWN so that UP arrives here. UP restores the image
					// and returns to the map. Other actions are left unhandled.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						iv.setImageResource(R.drawable.uhrseite2dunkel);
						return true;
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						iv.setImageResource(R.drawable.uhrseite2);
						vonBestellenZurKarte();
						return true;
					}

				}
				return false;
			}
		});
	}

	/**
	 * Two delayed steps run on the handler: the footer slides in after 1 s, and the glow overlay
	 * appears after 2 s.
	 */
	public void animiereTextView() {


		Runnable footerEinfahren = new Runnable() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						TextView tv = (TextView) findViewById(R.id.tvFooter);
						reinfahrenVonRechts(tv);
					}
				});
			}
	};
	handler.postDelayed(footerEinfahren, 1000);

		Runnable TwoSecondsLater = new Runnable() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						footerleuchtet();
					}
				});
			}
		};

		handler.postDelayed(TwoSecondsLater,2000);
	}

	public void footerleuchtet() {

		TextView tv2 = (TextView) findViewById(R.id.tvFooter2);
		tv2.setVisibility(View.VISIBLE);

		runOnUiThread(runWhiteFooter);
	}

	/**
	 * Removes pending orange/white footer callbacks and clears the animation, so the glow stops
	 * even mid-cycle.
	 */
	public void footerleuchtetnichtmehr() {
		TextView tv2 = (TextView) findViewById(R.id.tvFooter2);
		tv2.setVisibility(View.INVISIBLE);


		handler.removeCallbacks(runOrangeFooter);
		handler.removeCallbacks(runWhiteFooter);
		tv2.clearAnimation();

	}


	/**
	 * Hides the footer, detaches its touch listener and stops the glow, leaving the footer inert.
	 */
	public void footerButtonMachtNichts() {
		TextView tv = (TextView) findViewById(R.id.tvFooter);
		tv.setVisibility(View.INVISIBLE);
		ImageView btnFooter = (ImageView) findViewById(R.id.imgFooter);

		btnFooter.setOnTouchListener(null);

		footerleuchtetnichtmehr();
	}


//linker Button
	public Button getBackButton() {
		Button b = (Button) findViewById(R.id.buttonBack);
		return b;
	}


	public void makeLeftBackButtonVisible() {
		TextView tv = (TextView) findViewById(R.id.tvLeftButton);
		if (tv != null) {
			tv.setVisibility(View.VISIBLE);
		}
		Button b = getBackButton();
		if (b != null) {
			b.setVisibility(View.VISIBLE);
		}
	}

	public void makeLeftBackButtonInvisible() {

		TextView tv = (TextView) findViewById(R.id.tvLeftButton);
		if (tv != null) {
			tv.setVisibility(View.INVISIBLE);
		}
		Button b = getBackButton();
		if (b != null) {
			b.setVisibility(View.INVISIBLE);
		}
	}


	public void backButtonIstAus() {

		getBackButton().setOnClickListener(null);

		makeLeftBackButtonInvisible();
	}

	/**
	 * The back button closes the whole menu and shows the clock again.
	 */
	public void backButtonSchliesstMenu() {


		TextView tv = (TextView) findViewById(R.id.tvLeftButton);
		if (tv != null) {
			tv.setText(getResources().getString(R.string.NEWBUTTON_BACK));
		}

		makeLeftBackButtonVisible();

		Button b = getBackButton();

		b.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showClock();
				closeCompleteMenu(true);
			}
		});
	}

	public void backButtonSchliesstFahrpreisrechner() {


		TextView tv = (TextView) findViewById(R.id.tvLeftButton);
		if (tv != null) {
			tv.setText(getResources().getString(R.string.NEWBUTTON_BACK));
		}

		makeLeftBackButtonVisible();

		Button b = getBackButton();

		b.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				closeCalculator();
			}
		});
	}


	public void backButtonSchliesstAbout() {


		TextView tv = (TextView) findViewById(R.id.tvLeftButton);
		if (tv != null) {
			tv.setText(getResources().getString(R.string.NEWBUTTON_BACK));
		}

		makeLeftBackButtonVisible();

		Button b = getBackButton();

		b.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				actionCloseAbout();
				zeigeStatusButtonWennLaufenderVorgang();
			}
		});
	}

	public void backButtonSchliesstTwitter() {


		TextView tv = (TextView) findViewById(R.id.tvLeftButton);
		if (tv != null) {
			tv.setText(getResources().getString(R.string.NEWBUTTON_BACK));
		}

		makeLeftBackButtonVisible();

		Button b = getBackButton();

		b.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				actionCloseTwitter();
				zeigeStatusButtonWennLaufenderVorgang();
			}
		});
	}


	public void backButtonSchliesstFacebookFromLike() {


		TextView tv = (TextView) findViewById(R.id.tvLeftButton);
		if (tv != null) {
			tv.setText(getResources().getString(R.string.NEWBUTTON_BACK));
		}

		makeLeftBackButtonVisible();

		Button b = getBackButton();

		b.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				actionCloseFacebookFromLike();

			}
		});
	}


}
