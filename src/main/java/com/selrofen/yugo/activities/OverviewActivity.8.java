package com.selrofen.yugo.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.location.LocationListener;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import com.selrofen.yugo.DataManager;
import com.selrofen.yugo.R;
import com.selrofen.yugo.Store;
import com.selrofen.yugo.TaxiApplication;
import com.selrofen.yugo.service.TaxiButtonResponse;
import com.google.android.gms.maps.model.LatLng;
import java.util.Date;
import java.util.Map;
import org.osmdroid.api.IGeoPoint;

public class OverviewActivity extends Activity implements View.OnClickListener, LocationListener, AdapterView.OnItemClickListener {

	public static boolean fahrpreisRechnerAn = false;


	private String locInfo;
	protected MapAdapter mapadapter;

	public boolean zoomToAnfahrt = false;

	// wird auf true gesetzt wenn man Bestellen3 unten haengen sieht
	public boolean bestellen3down = false;

	public int time = 500;


	public boolean smallscreen = false;

	final Handler handler = new Handler();
	Runnable runGetFollowTaxi = null;




	private class GeocoderHandler extends Handler {

		@Override
		public void handleMessage(Message message) {

			TextView results = (TextView) findViewById(R.id.textView1);

			// Null, empty and one-character results leave the text unchanged.
			if (locInfo != null && locInfo.length() > 1) {
				results.setText(locInfo);
				if (!smallscreen)
					scaleBalkenUp();
			}


		}
	}








	// soll aufgerufen werden wenn TaxiButtonResponse vom OverviewActivity gefunden wurde
	public void handleGetTaxis(TaxiButtonResponse response) {
		Log.d("Taxi-eng", "handleGetTaxis " + response);

		TaxiApplication myApplication = TaxiApplication.getInstance(this);

		Store.Vorgang vorgang = getVorgang();


		// nur wenn ein Vorgang mit Token besteht
		if (vorgang.token != null) {
			if (isPending(response) == true) {
				// wenn das blaue Taxi noch nicht da war ...
				// UND das blaue Taxi jetzt da ist ...
				if ((vorgang.zustand != 1) && isPreaccepted(response)) {
					vorgang.zustand = 1;
					prepareGreenPhase();
					playErfolgSound();
					Store.Taxi callTaxi = new Store.Taxi();
					callTaxi.nickId = "";

					if (hasProvider(response)) {
						callTaxi.nickName = response.polling.jobs.get(0).providers.get(0).name;
						callTaxi.icon = response.polling.jobs.get(0).providers.get(0).icon;
						callTaxi.motto = response.polling.jobs.get(0).providers.get(0).motto;
					}

					long time = System.currentTimeMillis();
					callTaxi.lastTour = new Date(time);

					// aus CallTaxi ein HashMap machen und hinzufuegen
					Map<String, String> taximap = myApplication.convertCallTaxiToHashMap(callTaxi);	


					String licenseplate = "";
					if (hasProvider(response)) {
						licenseplate = response.polling.jobs.get(0).providers.get(0).licenseplate;
					}
					
					taximap.put("licenseplate", licenseplate);
					taximap.put("token", new String("" + vorgang.token));
					// The pre-acceptance entry carries faketaxi "1". The entry built on acceptance
					// has no such key.
					taximap.put("faketaxi", new String("1"));

					// Each new map replaces the shared follow taxi, so the latest response wins.
					DataManager.followTaxi = taximap;
					
					myApplication.doAddTaxi(taximap);	


					vorgang.nickId = callTaxi.nickId;
					vorgang.nickName = callTaxi.nickName;
					vorgang.icon = callTaxi.icon;
					vorgang.motto = callTaxi.motto;	

					vorgang.plate = licenseplate;

					vorgangSpeichern();

				}
				else {
					vorgang.zustand = 0;
					vorgangSpeichern();
				}
				// und nachsten Request einstellen
				if (handler != null)
					handler.postDelayed 
					(new Runnable() {    
						@Override
						public void run() {
							doStartGetTaxis();
						} 

					}, 5000);	    
			}

			else {

				// wenn das gelbe Taxi (endgueltige Akzeptanz) da ist ...
				if (isAccepted(response)) {

					// Accepted responses are read via jobs.get(0).providers.get(0) with no
					// hasProvider check, so they must carry at least one job with at least one
					// provider.
					TaxiApplication.blockJobsFlag=false;
					retrieveFollowCoordinatesFromResponse(response);

					// State 4 is set first and stays for immediate orders; the preorder branch
					// below overwrites it with 3.
					vorgang.zustand = 4;

					// wenn der Auftrag als erledigt markiert ist
					if (response.polling.jobs.get(0).done != null && response.polling.jobs.get(0).done.equals("1")) {
						vorgang.done = true;
						myApplication.setDoneFlagForLatestTaxiDataStructure();

					}


					Store.Taxi callTaxi = new Store.Taxi();
					callTaxi.nickId = "";
					callTaxi.nickName = response.polling.jobs.get(0).providers.get(0).name;
					callTaxi.phone = response.polling.jobs.get(0).providers.get(0).phone;
					callTaxi.icon = response.polling.jobs.get(0).providers.get(0).icon;
					callTaxi.motto = response.polling.jobs.get(0).providers.get(0).motto;
					long time = System.currentTimeMillis();
					callTaxi.lastTour = new Date(time);
					callTaxi.beginTime = vorgang.ankunftszeit;
					String licenseplate = response.polling.jobs.get(0).providers.get(0).licenseplate;
					// A missing plate is stored as an empty string, never null.
					if (licenseplate == null) licenseplate = "";

					// aus CallTaxi ein HashMap machen und hinzufuegen
					Map<String, String> taximap = myApplication.convertCallTaxiToHashMap(callTaxi);			
					taximap.put("licenseplate", licenseplate);
					taximap.put("token", new String("" + vorgang.token));
					// The doneflag key is present only when done equals "1". Its absence means not
					// done.
					if (response.polling.jobs.get(0).done != null && response.polling.jobs.get(0).done.equals("1")) {
						taximap.put("doneflag", new String("1"));

					}
					
					DataManager.followTaxi = taximap;

					myApplication.showAcceptedDialogue(this, taximap);	

					TaxiApplication.flagPolling=0;

					vorgang.nickId = callTaxi.nickId;
					vorgang.nickName = callTaxi.nickName;
					vorgang.icon = callTaxi.icon;
					vorgang.motto = callTaxi.motto;
					vorgang.plate = licenseplate;	
					vorgang.phone = callTaxi.phone;


					if (vorgang.vorbestellung) {
						vorgang.zustand = 3;
						preparePreorderAcceptPhase(taximap);
						hideFollowTaxi();
						
						overwriteOldYellowTaxiData();
					}
					else {
						// Zero in either coordinate counts as no position yet, so the map is not
						// moved.
						if ((vorgang.followLatitude != 0) && (vorgang.followLongitude != 0)) {
							mapadapter.moveMapTo(vorgang.followLatitude, vorgang.followLongitude, true);
							neuerPunktFuerFollowTaxi(vorgang.followLatitude, vorgang.followLongitude);
						}
						doStartRequestFollowTaxi();
						vonBestellenZurKarte();
						playErfolgSound();
					}
					vorgangSpeichern();

					logVorgang();

					
				}

				else { //           if (isAccepted(...))
					// wenn das Taxi nun endgueltig abgelehnt wurde ...
					if (isRejected(response)) {
						TaxiApplication.blockJobsFlag=false;
						prepareRedPhase();

						// A rejection after pre-acceptance (state 1) becomes state 2; a rejection
						// in any other state becomes state 5.
						if (vorgang.zustand == 1)
							vorgang.zustand = 2;
						else
							vorgang.zustand = 5;
						vorgangSpeichern();

					}

				} //            else

			} //         else

		} //   if (vorgang.token != null)

	}



	public void updateViewAfterFollowTaxi() {
		Log.d("Taxi-eng", "updateViewAfterFollowTaxi");
		
		// The driver view is set up only while the order panel hangs down.
		if (bestellen3down == false)
			return;
		
	
		{

			showDriverView();
			showMiddleButton();
			middleButtonRuftAn();
			hideTaxiSearchSpinner();
			backButtonSchliesstBestellen3();

			TextView tvAnkunft =(TextView)findViewById(R.id.tvAnkunft);
			TextView stoppuhr =(TextView)findViewById(R.id.stoppuhr);
			Button message =(Button)findViewById(R.id.tvMessage);


			tvAnkunft.setText(getResources().getString(R.string.Taxi_will_arrive_in));
			stoppuhr.setText("  :  ");

			message.setText("");
			message.setOnClickListener(null);


			
			ImageView ivWaitClock =(ImageView)findViewById(R.id.ivWaitClock);
			ivWaitClock.setImageResource(R.drawable.blackthumbup2);
			
			hideClockNeedle();

			rightButtonOeffnetStornoFenster();
			
			footerButtonSchliesstBestellen3();
		}


	}




	public boolean istLaufenderVorgang() {
		Store.Vorgang vorgang = getVorgang();

		// ist es ein laufender Vorgang ?
		int minutes = TaxiApplication.MINUTEN_NACH_ABHOLZEIT_AKTIV;
		Date lasttime = vorgang.ankunftszeit;
		if (lasttime!=null) {
			long millisPickuptime = lasttime.getTime();
			long millisNowTime = System.currentTimeMillis();			
			// The order stays active for a set number of minutes after the pickup time. For
			// example, 30 minutes adds 1,800,000 ms, so a 12:00 pickup counts as running until
			// 12:30. Without a token it never counts.
			millisPickuptime = millisPickuptime + (long)(60000*minutes); 
			if (millisNowTime < millisPickuptime) {			
				if (vorgang.token != null)
					return true;
			}
		}
		
		return false;
	}





	public boolean istDatumMehrAls20InZukunft(Date ankunftszeit) {

		// 20000 * 60 = 1,200,000 ms, which is 20 minutes.
		int millis = 20000 * 60;

	  	// ankunftszeit must not be null. A time exactly 20 minutes ahead returns false.
	  	long millisPickuptime = ankunftszeit.getTime();
		long millisNowTime = System.currentTimeMillis();	

	  	return (millisPickuptime > (millis + millisNowTime));
	}



	public void doStartRequestFollowTaxi() {
		if (istLaufenderVorgang()) {
			Log.d("Taxi-eng", "doStartRequestFollowTaxi ist laufener Vorgang");
			// Pending callbacks are removed before posting, so at most one follow poll is queued.
			handler.removeCallbacks(runGetFollowTaxi);
			TaxiApplication.getInstance(this).startRequestFollowTaxi(this);
			handler.postDelayed(runGetFollowTaxi,TaxiApplication.FOLLOW_INTERVAL);
		} else {
			Log.d("Taxi-eng", "doStartRequestFollowTaxi stoppeGruenesTaxi");
			zoomToAnfahrt=false;
			zeigeOrtenAufLinkenButton();
		} 

	}



	public void stopFollowTaxiPolling() {
		Log.d("Taxi-eng", "stopFollowTaxiPolling");
		if ((handler != null) && (runGetFollowTaxi != null))
			handler.removeCallbacks(runGetFollowTaxi);


	}
	
	// ersetze alte Koordinaten durch neue Koordinaten
	public void neuerPunktFuerFollowTaxi(double lat, double lon) {
		if (mapadapter != null)
			mapadapter.neuerFollowTaxiPunkt(lat, lon);

		// The position is saved to the order even when there is no map adapter.
		getVorgang().followLatitude = lat;
		getVorgang().followLongitude = lon;
		vorgangSpeichern();
	}
	
	// ersetze alte Koordinaten durch neue Koordinaten
	public void neuerPunktFuerFollowTaxi(LatLng punkt) {
		if (mapadapter != null)
			mapadapter.neuerFollowTaxiPunkt(punkt);

		// punkt must not be null. Like the other overload, this saves the position to the order.
		getVorgang().followLatitude = punkt.latitude;
		getVorgang().followLongitude = punkt.longitude;
		vorgangSpeichern();
	}
	
	// stoppe gelbes Taxi auf der Karte
	public void hideFollowTaxi() {
		if (mapadapter != null)
			mapadapter.stoppeGelbesTaxi();
	}

	public void finishedCancelTaxiWithError() {
		final ContextThemeWrapper ctw = new ContextThemeWrapper( this, R.style.MyTheme );
		AlertDialog.Builder builder  = new AlertDialog.Builder(ctw).setTitle(R.string.TITLE_STORNO);
		String message = getString(R.string.MESSAGE_NOCANCEL_IPAD);
		builder.setMessage(message);

		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		};
		builder.setPositiveButton(R.string.STR_BUTTON_OK, listener);
		builder.show();
	}

	// Ergebnis der Stornierung anzeigen
	public void finishedCancelTaxi(final TaxiButtonResponse.Cancellation cancellation) {
		vonBestellenZurKarte();
		final String phone = cancellation.cancelphone;
		final ContextThemeWrapper ctw = new ContextThemeWrapper( this, R.style.ohneHeader );
		AlertDialog.Builder builder  = new AlertDialog.Builder(ctw).setTitle(R.string.BUTTON_STORNO);
		String message = cancellation.cancelmessage;
		builder.setMessage(message);

		// cancelstatus must not be null. Only "ok" gives a plain OK dialog. Otherwise a call
		// button is offered when a cancel phone is given.
		if (cancellation.cancelstatus.equals("ok")) {
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			};
			builder.setPositiveButton(R.string.STR_BUTTON_OK, listener);
			builder.show();
		}
		else {
			if (phone != null) {
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						checkAllNecessaryPermissions(phone);
					}
				};
				builder.setPositiveButton(R.string.STR_BUTTON_CALL, listener);
				builder.show();
			}
			else {
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				};
				builder.setPositiveButton(R.string.STR_BUTTON_OK, listener);
				builder.show();
			}
		}

	}

	public void updateFollowTaxi() {
	}












	private void scaleBalkenDown() {
		ImageView balken = (ImageView) findViewById(R.id.Balken);

		if (!smallscreen && (balken.getVisibility() == View.VISIBLE)) {
			// The bar shrinks horizontally to zero width around 60% of its own width. fillAfter
			// keeps it collapsed after the animation ends.
			ScaleAnimation anim = new ScaleAnimation(1f, 0.0f,
					1f, 1f,
					Animation.RELATIVE_TO_SELF, 0.6f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			anim.setDuration(200);
			anim.setFillAfter(true);;

			balken.startAnimation(anim);

			TextView balkentext = (TextView) findViewById(R.id.textAdressBalken);
			balkentext.setText("");
		}

	}


	private void scaleBalkenUp() {
		ImageView balken = (ImageView) findViewById(R.id.Balken);

		if (!smallscreen && (balken.getVisibility() == View.VISIBLE) && (fahrpreisRechnerAn == false)) {
			// Only the first line of a multi-line address goes into the bar. A single line is
			// shown whole.
			String[] adresse = locInfo.split("\n");

			String adresstext;

			if (adresse.length > 1)
				adresstext = adresse[0] + "";
			else
				adresstext = locInfo;
			final String atext = adresstext;

			// The text appears 200 ms into the 300 ms grow animation, so it is not drawn on a
			// zero-width bar.
			handler.postDelayed(new Runnable() { 
				@Override
				public void run() { 
					TextView balkentext = (TextView) findViewById(R.id.textAdressBalken);
					balkentext.setText(atext);
				} 

			}, 200);



			ScaleAnimation anim = new ScaleAnimation(0.0f, 1.0f,
					1f, 1f,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			anim.setDuration(300);
			anim.setFillAfter(true);;
			anim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationEnd(Animation animation) {
				}


				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationStart(Animation animation) {
				}
			});

			balken.startAnimation(anim);




		}

	}

	public void zeigeBalken() {
		if (!smallscreen) {
			IGeoPoint gp = mapadapter.getMapCenterGeopoint();
			// E6 values are microdegrees: 52520000 / 1e6 = 52.52.
			double latitude = gp.getLatitudeE6()/1e6;
			double longitude = gp.getLongitudeE6()/1e6;
			// Longitude is passed before latitude.
			getAddressFromLocation(longitude, latitude, getApplicationContext(), new GeocoderHandler());
		}

	}


	public void redrawBalken() {

		zeigeBalken();

	}






}
