package com.selrofen.yugo.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import com.selrofen.yugo.DataManager;
import com.selrofen.yugo.R;
import com.selrofen.yugo.TaxiApplication;

public class OverviewActivity extends Activity 
implements  View.OnClickListener, LocationListener,
AdapterView.OnItemClickListener {
	public static float MAX_ZOOM = 17;
	public static float MIN_ZOOM = 14;
	/**
	 * Created during construction on the main thread, so the delayed runnables below run on the UI
	 * thread.
	 */
	final Handler handler = new Handler(); 

	/**
	 * Default map position, used when neither a GPS fix nor saved coordinates exist.
	 */
	public static float pampalatitude = 35.53558f;
	public static float pampalongitude = -100.96301f;
	public static boolean fahrpreisRechnerAn=false;
	private MyNetworkListener networkLocationListener;
	protected MapAdapter mapadapter;
	
	public boolean bestellendown=false;	
	public boolean bestellen2down=false;
	public boolean shouldZoom=false;
	
	
	/**
	 * Each backButtonSchliesst method relabels the single left button and replaces its click
	 * listener. Whichever ran last decides what Back does, so each handler must install the next
	 * state's back action itself.
	 */
	public void backButtonSchliesstFacebookFromLikeFromAbout(){
		TextView tv = (TextView) findViewById(R.id.tvLeftButton);
		if(tv!=null)tv.setText(getResources().getString(R.string.NEWBUTTON_BACK));
		makeLeftBackButtonVisible();
		getBackButton().setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				actionCloseFacebookFromLikeFromAbout();
				
			}
		});
	}

	public void backButtonSchliesstTwitterNachAbout(){
		TextView tv = (TextView) findViewById(R.id.tvLeftButton);
		if(tv!=null)tv.setText(getResources().getString(R.string.NEWBUTTON_BACK));
		makeLeftBackButtonVisible();
		getBackButton().setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {

				actionCloseTwitter();
				backButtonSchliesstAbout();
				enableAboutButtons();

				
			}
		});
	}
	
	public void backButtonSchliesstFacebookNachAbout(){
		TextView tv = (TextView) findViewById(R.id.tvLeftButton);
		if(tv!=null)tv.setText(getResources().getString(R.string.NEWBUTTON_BACK));
		makeLeftBackButtonVisible();
		getBackButton().setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				actionCloseLike();
				backButtonSchliesstAbout();
				enableAboutButtons();
				
			}
		});
	}
	
	
	public void backButtonSchliesstBestellen(){
		TextView tv = (TextView) findViewById(R.id.tvLeftButton);
		if(tv!=null)tv.setText(getResources().getString(R.string.NEWBUTTON_BACK));
		makeLeftBackButtonVisible();
		getBackButton().setOnClickListener(new View.OnClickListener() {
			
			
			
			// Clearing bestellendown after hiding keeps the flag in line with the visible panel.
			// The menu, locate and info controls are restored for the map state.
			public void onClick(View v) {
				animateHideBestellen();
				bestellendown=false;
				backButtonSchliesstMenu();
				gelberButtonZeigtBestellen1();
				showLocButton();
				showInfoButton();
			}
		});
	}
	
	public void backButtonSchliesstBestellen2(){
		TextView tv = (TextView) findViewById(R.id.tvLeftButton);
		if(tv!=null)tv.setText(getResources().getString(R.string.NEWBUTTON_BACK));
		makeLeftBackButtonVisible();
		getBackButton().setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				vonBestell2ZuBestell1();
				sperreInputFuerBestellen2();
				

			}
		});
	}
	
	public void backButtonSchliesstBestellen3(){
		TextView tv = (TextView) findViewById(R.id.tvLeftButton);
		if(tv!=null)tv.setText(getResources().getString(R.string.STR_BUTTON_BACK));
		makeLeftBackButtonVisible();
		getBackButton().setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				vonBestellenZurKarte();
			}
		});
	}
	/**
	 * Steps back from the second order screen. The first order window is reactivated, the yellow
	 * button is set to open step two again, and Back is rearmed to close step one.
	 */
	public void vonBestell2ZuBestell1(){
		animateHideBestellen2();
		bestellen2down=false;
		setBestellFensterAktiv(true);
		gelberButtonZeigtBestellen2();
		backButtonSchliesstBestellen();
		sperreInputFuerBestellen2();
	}
	
	public void backButtonSchliesstWelcome(){
		TextView tv = (TextView) findViewById(R.id.tvLeftButton);
		if(tv!=null)tv.setText(getResources().getString(R.string.NEWBUTTON_BACK));
		makeLeftBackButtonVisible();
		getBackButton().setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				actionCloseWelcome();
				zeigeStatusButtonWennLaufenderVorgang();
				
				
				
			}
		});
	}
	public void backButtonSchliesstLike(){
		TextView tv = (TextView) findViewById(R.id.tvLeftButton);
		if(tv!=null)tv.setText(getResources().getString(R.string.NEWBUTTON_BACK));
		makeLeftBackButtonVisible();
		getBackButton().setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				actionCloseLike();
				backButtonSchliesstMenu();
				zeigeStatusButtonWennLaufenderVorgang();
				
			}
		});
	}
	
	
	public void backButtonSchliesstRating(){
		TextView tv = (TextView) findViewById(R.id.tvLeftButton);
		if(tv!=null)tv.setText(getResources().getString(R.string.NEWBUTTON_BACK));
		makeLeftBackButtonVisible();
		getBackButton().setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				actionCloseRating();
				backButtonSchliesstMenu();
				zeigeStatusButtonWennLaufenderVorgang();
				
			}
		});
	}
	
	public void backButtonSchliesstFavorites(){
		TextView tv = (TextView) findViewById(R.id.tvLeftButton);
		if(tv!=null)tv.setText(getResources().getString(R.string.NEWBUTTON_BACK));
		makeLeftBackButtonVisible();
		getBackButton().setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				actionCloseFavs();
				rightButtonOhneFunktion();
				backButtonSchliesstMenu();
				zeigeStatusButtonWennLaufenderVorgang();
				
			}
		});
	}
	
	
	public void backButtonSchliesstLikeFromAbout(){
		
		TextView tv = (TextView) findViewById(R.id.tvLeftButton);
		if(tv!=null)tv.setText(getResources().getString(R.string.NEWBUTTON_BACK));
		
		makeLeftBackButtonVisible();
		getBackButton().setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				actionCloseLike();
				backButtonSchliesstAbout();	
				
			}
		});
	
	}
		
		
	
	/**
	 * Removing the touch listener makes the yellow button ignore touches. Its image is left as it
	 * is.
	 */
	public void gelberButtonIstAus(){
		ImageView yellow = (ImageView)findViewById(R.id.ivLayer6);
		yellow.setOnTouchListener(null);
	}
	
	public void gelberButtonZeigtBestellen1(){
		ImageView yellow = (ImageView)findViewById(R.id.ivLayer6);
		yellow.setOnTouchListener(new View.OnTouchListener() {
			
			// Touches are detected on ivLayer6, but the pressed look is drawn on ivLayer4.
			// Returning true for every event keeps this listener receiving the stream, so
			// ACTION_UP arrives and the action fires on release, not on press.
			public boolean onTouch(View v, MotionEvent event) {
				ImageView yellow = (ImageView)findViewById(R.id.ivLayer4);
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					yellow.setImageResource(R.drawable.layer4pressed);
				}
				else if(event.getAction()==MotionEvent.ACTION_UP){
					yellow.setImageResource(R.drawable.layer4norm);
					actionOpenBestellen();
				}
				
				return true;
			}
		});
	}
	
	public void gelberButtonZeigtBestellen2(){
		ImageView yellow = (ImageView)findViewById(R.id.ivLayer6);
		yellow.setOnTouchListener(new View.OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
				ImageView yellow = (ImageView)findViewById(R.id.ivLayer4);
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					yellow.setImageResource(R.drawable.layer4pressed);
				}
				else if(event.getAction()==MotionEvent.ACTION_UP){
					yellow.setImageResource(R.drawable.layer4norm);
					
					actionOpenBestellen2();
				}
				return true;
			}
		});
	}
	
	
public void gelberButtonBestelltTaxi(){
		ImageView yellow = (ImageView)findViewById(R.id.ivLayer6);
		yellow.setOnTouchListener(new View.OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
				ImageView yellow = (ImageView)findViewById(R.id.ivLayer4);
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					yellow.setImageResource(R.drawable.layer4pressed);
				}
				else if(event.getAction()==MotionEvent.ACTION_UP){
					yellow.setImageResource(R.drawable.layer4norm);
					actionTaxiBestellen();
				}
				return true;
			}
		});
	}
	
	public void getCurrentLocation() {
				
		
		// Both fine and coarse permission must be granted, otherwise this silently does nothing.
		// Updates are throttled to at least 50000 ms and 50 metres. shouldZoom is cleared so the
		// resulting fix only moves the map.
		if(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)==PackageManager.PERMISSION_GRANTED&&ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)==PackageManager.PERMISSION_GRANTED){
			
			
			
			shouldZoom=false;
			LocationManager lman = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
			lman.requestLocationUpdates(LocationManager.GPS_PROVIDER, 50000,
					50, this);
			lman.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 50000,
					50, networkLocationListener);
		}
    }
	
	public void getCurrentLocationAndZoom() {
		if(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)==PackageManager.PERMISSION_GRANTED&&ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)==PackageManager.PERMISSION_GRANTED){
			
		
			shouldZoom=true;
			LocationManager lman = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
			// Zero time and distance ask for a fix as soon as one is available.
			lman.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0,
					0, this);
			lman.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0,
					0, networkLocationListener);
			Location gpslocation=null;
			// getLastKnownLocation may return null, and the hasAccuracy call then throws. The
			// catch turns that case into the same fallback as an inaccurate fix: the last
			// coordinates kept in DataManager.
			try{
				gpslocation =  lman.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				if (!gpslocation.hasAccuracy())
				{
					//Cached position is not accurate yet
					//Send Network-Position
					Location ownloc = new Location("network");
					ownloc.setLatitude(DataManager.ownLatitude);
					ownloc.setLongitude(DataManager.ownLongitude);
					tryAnimatedZoom(ownloc);
				}
				else if(gpslocation.getAccuracy()<50){
					//Send GPS-position
					tryAnimatedZoom(gpslocation);
				}
				else{
					//Cached position is not accurate yet
					//Send Network-Position
					Location ownloc = new Location("network");
					ownloc.setLatitude(DataManager.ownLatitude);
					ownloc.setLongitude(DataManager.ownLongitude);
					tryAnimatedZoom(ownloc);
				}
				
			}
			catch(Exception e)
			{
				Location ownloc = new Location("network");
				ownloc.setLatitude(DataManager.ownLatitude);
				ownloc.setLongitude(DataManager.ownLongitude);
				tryAnimatedZoom(ownloc);
			}
           
			
			
		}
		
		
	}
	public void disableListeners() {
		if(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)==PackageManager.PERMISSION_GRANTED&&ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)==PackageManager.PERMISSION_GRANTED){
			
		LocationManager lman = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		lman.removeUpdates(this);
		lman.removeUpdates(networkLocationListener);
		}
	
	}
	public void disableListenersNoSuccess() {
		if(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)==PackageManager.PERMISSION_GRANTED&&ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)==PackageManager.PERMISSION_GRANTED){
			
		LocationManager lman = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		lman.removeUpdates(this);
		lman.removeUpdates(networkLocationListener);
		}
	
	}
	/**
	 * DataManager is updated before persisting, so in-memory lookups see the new position even
	 * before commit returns. commit writes synchronously on the calling thread.
	 */
	public void saveLocation(Location location) {

		DataManager.ownLatitude = location.getLatitude();
		DataManager.ownLongitude = location.getLongitude();
		
		TaxiApplication myApplication=TaxiApplication.getInstance(this);
		SharedPreferences appSharedPrefs = myApplication.getSharedPreferences();
		Editor e = appSharedPrefs.edit();
		e.putFloat("latitude",(float) location.getLatitude());
		e.putFloat("longitude", (float) location.getLongitude());
		
		e.commit();
	}
	
	void sendActivationRequestToApprupt(final Location location) {

	}
	public boolean locationIsMoreThan50AwayFromOwn(Location newloc){
		Location l= new Location("own");
		l.setLatitude(DataManager.ownLatitude);
		l.setLongitude(DataManager.ownLongitude);
		double dist = l.distanceTo(newloc);
		if(dist>5){
		}
		
		return true;
	}
	// Location Listener die bei Veraenderung in der GPS Position ausgefuehrt wird
	public void onLocationChanged(Location location) {
		
		
		// On map type 1 the map follows every fix directly. Otherwise it goes through
		// moveMaptoNewLocation, which also starts an address lookup.
		if(mapadapter!=null&& mapadapter.welcheKarte==1)mapadapter.moveMapTo(location.getLatitude(), location.getLongitude(), true);
		else if(locationIsMoreThan50AwayFromOwn(location))moveMaptoNewLocation(location);
		// Saves the first fix and removes both listeners, so each request yields one position
		// rather than a stream of them.
		saveLocation(location);
		disableListeners();
		
	}

	
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}

	
	public void onProviderEnabled(String provider) {
		
	}

	
	public void onProviderDisabled(String provider) {

	}

	
	public void startLocUpdate(){
		// GeocoderHandler binds to the looper of the thread that creates it. Posting to the UI
		// thread makes sure its handleMessage can touch views.
		runOnUiThread( new Runnable() {
			
			public void run() {
				startLocUpdate2();
			}
		});
		

	}
	
	public void startLocUpdate2(){
		double latitude= TaxiApplication.currentLocation.latitude;
		double longitude= TaxiApplication.currentLocation.longitude;
		
		
		getAddressFromLocation(longitude,latitude, getApplicationContext() ,new GeocoderHandler());
		
		
		
	}
	private class GeocoderHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            
            TextView results;
        	
            results=  (TextView) findViewById(R.id.textView1);
        	
            // locInfo must hold at least two characters before the label is replaced. Empty or
            // null results leave the previous text in place.
            if(locInfo!=null&&locInfo.length()>1){
            	
                results.setText(locInfo);
                if(!smallscreen)scaleBalkenUp();
                
        	}
           
            
        }
    }
	
	/**
	 * For example, 10 dp on a display with density 2.0 gives 20 px.
	 */
	public float diptopixels(Context context, float dipValue) {
	    Resources r = context.getResources();
	    DisplayMetrics metrics = r.getDisplayMetrics();
	    float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
	    return px;
	}
	
	public float dipToPixelsFromOutside(float dip){
		return diptopixels(this,dip);
	}
	
	
	public void moveMapTo(double lat,double lng,boolean animate){
		mapadapter.moveMapTo(lat, lng, true);
	}
	
	public void moveMaptoNewLocation(Location location){
		if(location!=null){
			// While fahrpreisRechnerAn is set, the shared current location and the map stay put.
			// The address lookup then runs for the previous currentLocation.
			if(!fahrpreisRechnerAn){
				TaxiApplication.currentLocation.latitude= location.getLatitude();
				TaxiApplication.currentLocation.longitude= location.getLongitude();
				mapadapter.moveMapTo(TaxiApplication.currentLocation.latitude, TaxiApplication.currentLocation.longitude, true);
			}
			getAddressFromLocation(TaxiApplication.currentLocation.longitude, TaxiApplication.currentLocation.latitude, getApplicationContext() ,new GeocoderHandler());	
		}
	}

	/**
	 * Toggles between the two zoom levels by picking the one farther from the current zoom. At
	 * zoom 16, diffmax is 1 and diffmin is 2, so it zooms out to 14. At 15.5 both are 1.5 and the
	 * else branch zooms in to 17. Only requests made through getCurrentLocationAndZoom set
	 * shouldZoom, and it is reset afterwards, so only the first position after such a request
	 * zooms.
	 */
	public void tryAnimatedZoom(Location location){
		if(shouldZoom){ //not triggered from listener
		float zoom = mapadapter.getZoomLevel();
		float diffmax = Math.abs(MAX_ZOOM - zoom);
		float diffmin = Math.abs(MIN_ZOOM - zoom);
		if(diffmax<diffmin){
			//zoom high
			mapadapter.setZoom(MIN_ZOOM);
			
		}
		else{
			//zoom low
			mapadapter.setZoom(MAX_ZOOM);
			
			
		}
		}
		shouldZoom=false;
		
	}
	
	/**
	 * Runs a fixed schedule, relative to this call. From 500 to 2000 ms it recentres on the cached
	 * position four times. At 2500 ms it makes one throttled update request. At 3500, 4500 and
	 * 5500 ms it makes immediate requests that also zoom. Nothing is scheduled when mapadapter is
	 * null at call time.
	 */
	public void startLookingForOwnPosition(){
		//Check if a map adapter is in use
				if(mapadapter!=null){
					handler.postDelayed(new Runnable() {
						public void run() {
							setMapToOwnPosition();
						}
					}, 500);
					handler.postDelayed(new Runnable() {
						public void run() {
							setMapToOwnPosition();
						}
					}, 1000);
					handler.postDelayed(new Runnable() {
						public void run() {
							setMapToOwnPosition();
						}
					}, 1500);
					handler.postDelayed(new Runnable() {
						public void run() {
							setMapToOwnPosition();
						}
					}, 2000);
					handler.postDelayed(new Runnable() {
						public void run() {
							getCurrentLocation();
						}
					}, 2500);
					handler.postDelayed(new Runnable() {
						public void run() {
							getCurrentLocationAndZoom();
						}
					}, 3500);
					handler.postDelayed(new Runnable() {
						public void run() {
							getCurrentLocationAndZoom();
						}
					}, 4500);
					handler.postDelayed(new Runnable() {
						public void run() {
							getCurrentLocationAndZoom();
						}
					}, 5500);
				}
	}

	/**
	 * Position priority is the last GPS fix, then the coordinates saved by saveLocation, then the
	 * built-in default. Nothing happens unless both location permissions are granted.
	 */
	public void setMapToOwnPosition(){
		if(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)==PackageManager.PERMISSION_GRANTED&&ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)==PackageManager.PERMISSION_GRANTED){
			
		
			SharedPreferences appSharedPrefs = getSharedPreferences();
			LocationManager lman = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
			Location loc = lman.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			double savedlat = pampalatitude;
			double savedlong = pampalongitude;
			if(loc != null){
				savedlat= loc.getLatitude();
				savedlong= loc.getLongitude();
			}
			else{
				// Coordinates are stored as float. A value near 100.96301 keeps only about five
				// decimals, which is roughly a metre.
				savedlat= appSharedPrefs.getFloat("latitude",pampalatitude);
		
				savedlong = appSharedPrefs.getFloat("longitude", pampalongitude);
			}
			
			
			TaxiApplication.currentLocation.latitude= savedlat;
			TaxiApplication.currentLocation.longitude= savedlong;
			
			// The zoom is reset to 14, which is MIN_ZOOM, so a later tryAnimatedZoom from this
			// state moves to MAX_ZOOM.
			mapadapter.setZoom(14);
			mapadapter.moveMapTo(TaxiApplication.currentLocation.latitude,  TaxiApplication.currentLocation.longitude, true);
			
		}
	}
	
	
	public void getStartAddressForCoordinate(double lat, double lng){
		TaxiApplication myApplication = getTaxiApplicationInstance();
		String request;
		// With no geoservice configured, no request is sent. The second argument to doHttpRequest
		// tells start lookups (5, 6, 13) apart from target lookups (8, 9, 14). The "yahoo" and
		// "own" services share a code because they use the same query format.
		if(DataManager.strGeoservice!=null){
		
		
		if(DataManager.strGeoservice.equals("yahoo")){
			//yahoo
			
			request= new String("http://where.yahooapis.com/geocode?location="+lat+","+lng+"&flags=J&locale=de_DE&gflags=R&appid="+TaxiApplication.YAHOOAPPID);
			
			myApplication.doHttpRequest(request,5);
		}
		else if(DataManager.strGeoservice.equals("own")){
			//own geolookup service
			request= new String(DataManager.strBaseUrl+"tgeolookup?location="+lat+","+lng+"&flags=J&gflags=R&locale=de_DE&appid="+TaxiApplication.YAHOOAPPID);
			
			myApplication.doHttpRequest(request,5);
		}
		else if(DataManager.strGeoservice.equals("bing")){
			//BING
			request= new String("http://dev.virtualearth.net/REST/v1/Locations/"+lat+","+lng+"?o=json&c=de&key="+TaxiApplication.BINGMAPSKEY);
			myApplication.doHttpRequest(request,13);
		}
		else{
			//default OpenStreetMap
			request=new String("http://nominatim.openstreetmap.org/reverse?format=json&accept-language=de&lat="+lat+"&lon="+lng+"&zoom=18&addressdetails=1");
			myApplication.doHttpRequest(request,6);
		}
		}
	}	
	
	/**
	 * Mirrors getStartAddressForCoordinate with the target request codes. The codes have to stay
	 * distinct from the start codes, or responses are routed to the wrong address field.
	 */
	public void getTargetAddressForCoordinate(double lat, double lng){
		
		TaxiApplication myApplication = getTaxiApplicationInstance();
		String request;
		
		if(DataManager.strGeoservice!=null){
		if(DataManager.strGeoservice.equals("yahoo")){
			//Yahoo
			request= new String("http://where.yahooapis.com/geocode?location="+lat+","+lng+"&flags=J&locale=de_DE&gflags=R&appid="+TaxiApplication.YAHOOAPPID);
			myApplication.doHttpRequest(request,8);
		}
		
		else if(DataManager.strGeoservice.equals("own")){
			//own geolookup service
			request= new String(DataManager.strBaseUrl+"tgeolookup?location="+lat+","+lng+"&flags=J&gflags=R&locale=de_DE&appid="+TaxiApplication.YAHOOAPPID);
			
			myApplication.doHttpRequest(request,8);
		}
		
		else if(DataManager.strGeoservice.equals("bing")){
			//Bing
			request= new String("http://dev.virtualearth.net/REST/v1/Locations/"+lat+","+lng+"?o=json&c=de&key="+TaxiApplication.BINGMAPSKEY);
			myApplication.doHttpRequest(request,14);
		}
		else{
			//OSM
			request=new String("http://nominatim.openstreetmap.org/reverse?format=json&accept-language=de&lat="+lat+"&lon="+lng+"&zoom=18&addressdetails=1");
			
			myApplication.doHttpRequest(request,9);
		}
		}
	}
		
	public void showRouteToast(){
		Toast toast = Toast.makeText(getApplicationContext(),getResources().getString(R.string.MSG_CALCULATEROUTE), Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
		
	}
}
