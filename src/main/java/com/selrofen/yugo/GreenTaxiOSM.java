package com.selrofen.yugo;

import org.osmdroid.util.GeoPoint;

/**
 * The real taxi that is followed on its approach, on the OpenStreetMap map: for now only its
 * position.
 */
public class GreenTaxiOSM {

	public GeoPoint position;

	public GreenTaxiOSM(GeoPoint position) {
		this.position = position;
	}
}
