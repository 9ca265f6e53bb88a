package com.selrofen.yugo.route;

/**
 * A point of a driving route; seconds is the driving time of the leg that ends here.
 */
public class CGoogleRoutePoint {
	public double latitude;
	public double longitude;
	public double seconds = 0.0;

	public CGoogleRoutePoint(double lat, double lng) {
		latitude = lat;
		longitude = lng;
	}
}
