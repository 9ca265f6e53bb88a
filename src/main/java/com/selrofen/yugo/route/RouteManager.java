/*
 * Builds a car route that ends at a set destination and lasts about a given travel time. A time
 * budget becomes a straight-line distance, a start point is placed that far from the destination
 * along the bearing held in degrees, and a GoogleRouteRequestClass is asked for the route from
 * there. This object is passed to it as the delegate, whose successfullRequest and failedRequest
 * methods handle the outcome. A success trims the points to the time budget for the receiver, and
 * a failure retries or gives up. setDestPosition has to come before any getRoute call, since every
 * request and start point is measured from destLat and destLng.
 */
package com.selrofen.yugo.route;

import android.location.Location;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Random;

public class RouteManager implements IRouteRequestDelegate{
    private final static String TAG="Taxi-eng";

	/**
	 * A start of 0.0/0.0 means no fixed start was given, and failedRequest uses this to choose
	 * between retrying the fixed start and computing a new one.
	 */
	public double startLat=0.0, startLng=0.0;

    /**
     * Counts the requests for the current route and is reset to 0 only in successfullRequest,
     * after a non-empty route.
     */
    public int counter=0;
    public final int allowedRequestsPerRoute=8;

    /**
     * When true, workWithRoute returns every point of the route instead of trimming it to the time
     * budget; only getRouteWithStartAndSeconds sets it.
     */
    public boolean bKeineStreckenteilung=false;

    public final double kilometersPerHour=30.0;
	/**
	 * Turns seconds into meters: 600 s give 4980 m.
	 */
	public final double metersPerSecond=8.3;

    Handler handler=new Handler();

    /**
     * Bearing in degrees from the destination to the computed start point; it starts at a random
     * 0..360 and moves on after each computed-start request.
     */
    public double degrees;

    GoogleRouteRequestClass googleRouteRequest=null;
    public IRouteReceiver receiver=null;

    public double destLat=0.0, destLng=0.0;
    /**
     * Straight-line distance from the destination to the computed start, read by findeStartpunkt.
     */
    public double meters=0.0;
	/**
	 * Time budget that workWithRoute trims the returned route to.
	 */
	public int travelSeconds=0;

    public RouteManager(IRouteReceiver r){
        degrees=randInt(0, 360);
        receiver=r;
    }

    public int randInt(int min, int max) {
        // Usually this can be a field rather than a method variable
        Random rand = new Random();

        // nextInt is normally exclusive of the top value,
        // so add 1 to make it inclusive
        return rand.nextInt((max - min) + 1) + min;
    }

    public void setDestPosition(double lat, double lng){
        destLat=lat;
        destLng=lng;
    }

    public void getRouteWithDistanceInMinutesWithDegrees(int minutes, double de){
        degrees=de;
        getRouteWithDistanceInMinutes(minutes);
    }

	public void getRouteWithDistanceInMinutes(int minutes){
		// Example: 10 minutes give 600 seconds.
		travelSeconds=minutes*60;
		getRouteWithDistanceInSeconds(travelSeconds);
	}

	/**
	 * Uses the caller's start point as is, so meters and degrees are left unchanged and no start
	 * point is computed.
	 */
	public void getRouteWithStartAndSeconds(LatLng start, int s, boolean keineStreckenteilung){
        bKeineStreckenteilung=keineStreckenteilung;
		travelSeconds=s;
		startLat=start.latitude;
		startLng=start.longitude;

        Log.d(TAG, "Meters before Request " + meters);

        starteGoogleRequestMitStartpunkt();
	}

    public void getRouteWithDistanceInSeconds(int s){
        travelSeconds=s;
        meters=travelSeconds *metersPerSecond;
        Log.d(TAG, "METERS DISTANCE: " + meters);
        getRouteWithDistanceInMeters(meters);
    }
	
	 private void getRouteWithDistanceInMeters(double m){
	    meters=m;
        // Doubling happens before the random shift, so 4980 m becomes 9960 m.
        meters*=2;
		
		// Shifts by a random 5 to 15 percent, down for even draws and up for odd ones: from 9960
		// m, a draw of 7 gives 10657.2 m and a draw of 8 gives 9163.2 m.
		int zufall=randInt(5, 15);
        if(zufall%2==0) zufall*=-1;
        double metersadd=(meters/100)*zufall;
        meters=meters+metersadd;

        Log.d(TAG, "Meters before Request " + meters);

        starteGoogleRequest();
	 }

    public void starteGoogleRequestMitStartpunkt(){
        counter++;
        googleRouteRequest=new GoogleRouteRequestClass(this);
        googleRouteRequest.requestGoogleRoute(startLat, startLng, destLat, destLng);
    }
	 
	 public void starteGoogleRequest(){
	     // Each request increments counter, and failedRequest stops retrying once it reaches
	     // allowedRequestsPerRoute.
	     counter++;
         // The start point uses degrees before the update below, so the next request starts from
         // the shifted bearing.
         CGoogleRoutePoint p=findeStartpunkt();
         googleRouteRequest=new GoogleRouteRequestClass(this);
         googleRouteRequest.requestGoogleRoute(p.latitude, p.longitude, destLat, destLng);

         // Each request turns the bearing by 45 degrees plus an odd 1..9 or minus an even 2..10, a
         // net 35 to 54 degrees: 100 with a draw of 7 becomes 152.
         degrees+=45;
         int zufall=randInt(1, 10);
         if(zufall%2==0) zufall*=-1;
         degrees+=zufall;
         if(degrees>360) degrees=degrees-360;
	}
	

	
	/**
	 * Places a point meters away from the destination on a sphere, along bearing degrees, with the
	 * spherical destination-point formula.
	 */
	public CGoogleRoutePoint findeStartpunkt() {
		double km=(meters/1000);
        Log.d(TAG, "Finde Startpunkt in km: " + km);

        double R = 6371;
        // Angular distance is arc length over the Earth radius in kilometres: 10 km give about
        // 0.00157 rad.
        double dist = km / R;

        double brng=Math.toRadians(degrees);
        double lat1=Math.toRadians(destLat);
        double lon1=Math.toRadians(destLng);
        
        double lat2 = Math.asin( Math.sin(lat1)*Math.cos(dist) +
                Math.cos(lat1)*Math.sin(dist)*Math.cos(brng) );
        double a = Math.atan2(Math.sin(brng)*Math.sin(dist)*Math.cos(lat1),
                Math.cos(dist)-Math.sin(lat1)*Math.sin(lat2));
        double lon2 = lon1+a;
        
        // Brings the longitude back into -π..π, so a point past the antimeridian still gets a
        // valid value.
        lon2 = (lon2+3*Math.PI) % (2*Math.PI) - Math.PI;

        LatLng neuerPunkt=new LatLng(Math.toDegrees(lat2), Math.toDegrees(lon2));

        Log.d(TAG, "finde Start Latitude = " + neuerPunkt.latitude + "\nLongitude = " + neuerPunkt.longitude);
	
        CGoogleRoutePoint p=new CGoogleRoutePoint(neuerPunkt.latitude, neuerPunkt.longitude);

        // These Locations serve only to log the measured start-to-destination distance.
        Location startLocation=new Location("gps");
        Location destLocation=new Location("gps");
        startLocation.setLatitude(p.latitude);
        startLocation.setLongitude(p.longitude);
        destLocation.setLatitude(destLat);
        destLocation.setLongitude(destLng);

        Log.d(TAG, "Distanz Start-Ziel: " + startLocation.distanceTo(destLocation));
		
		return p;
	}

    @Override
    public void successfullRequest() {
        // An empty or missing point list triggers neither workWithRoute nor a retry, and counter
        // keeps its value.
        if(googleRouteRequest!=null && googleRouteRequest.routePoints!=null && googleRouteRequest.routePoints.size()>0){
            workWithRoute();
            counter=0;
        }
    }

    @Override
    public void failedRequest() {
        // With the limit of 8, the eighth failed request ends the retries: counter runs 1 to 8
        // across the requests, and 8<8 is false.
        if(counter<allowedRequestsPerRoute){
            // A nonzero start means getRouteWithStartAndSeconds set it, so the same fixed start is
            // retried; otherwise a new start is computed at the next bearing.
            if(startLat!=0.0 && startLng!=0.0) starteGoogleRequestMitStartpunkt();
            else starteGoogleRequest();
        }
        else{
            if(receiver!=null) receiver.noRouteFound();
        }
    }

	ArrayList<CGoogleRoutePoint> result;
		
	/**
	 * Keeps the tail of the returned route whose total seconds just passes a randomised time
	 * budget, so the route still ends at the destination.
	 */
	public void workWithRoute(){
        Log.d(TAG, "workWithRoute");
        double secondsLimit=travelSeconds;
        int zufall=randInt(5, 15);

        if(zufall%2==0) zufall*=-1;

		// The budget is travelSeconds shifted by 5 to 15 percent: 600 s with a draw of 5 give 630
		// s, and with a draw of 6 they give 564 s.
		double secondsAdd=(secondsLimit/100)*zufall;
        secondsLimit=secondsLimit+secondsAdd;

        if(googleRouteRequest!=null && googleRouteRequest.routePoints!=null && googleRouteRequest.routePoints.size()>0){
            int startIndex=googleRouteRequest.routePoints.size()-1;
            double oldTotalSeconds=0.0;
            // Walks back from the last point, summing seconds until the sum passes the limit. With
            // point times 200, 250 and 300 from the end and a limit of 630, the sum reaches 750 at
            // the third point from the end, which becomes startIndex. A route that stays under the
            // limit ends the loop at index 0.
            for(int i=googleRouteRequest.routePoints.size()-1; i>=0; i--){
                startIndex=i;
                CGoogleRoutePoint p=googleRouteRequest.routePoints.get(i);
                oldTotalSeconds+=p.seconds;
                if(oldTotalSeconds>secondsLimit) break;
            }

            if(startIndex<0){
                startIndex=0;
            }

            if(bKeineStreckenteilung) startIndex=0;

            Log.d(TAG, "oldTotalSeconds: " + oldTotalSeconds);
            Log.d(TAG, "secondsLimit: " + secondsLimit);
            Log.d(TAG, "startIndex: " + startIndex);

            double newTotalSeconds=0.0;
            result= new ArrayList<CGoogleRoutePoint>();
            // The kept points stay in their original order, from startIndex through the last
            // point.
            for(int i=startIndex; i<googleRouteRequest.routePoints.size(); i++){
                CGoogleRoutePoint p=googleRouteRequest.routePoints.get(i);
                newTotalSeconds+=p.seconds;
                result.add(p);
            }

            Log.d(TAG, "newTotalSeconds: " + newTotalSeconds);
            receiver.receiveRoute(result);
        }
	}

}
