package com.selrofen.yugo;

import com.google.android.gms.maps.model.LatLng;

/**
 * The real taxi that is followed on its approach, on the Google map: its last position (the
 * follow marker shows it).
 */
public class GreenTaxiGoogle {

	public LatLng position;

	public GreenTaxiGoogle(LatLng position) {
		this.position = position;
	}
}
