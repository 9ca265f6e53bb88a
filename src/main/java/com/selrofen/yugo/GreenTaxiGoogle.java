package com.selrofen.yugo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * The real taxi that is followed on its approach, on the Google map: its marker (the taxirocket
 * icon, 20 px, centred like the follow marker) and its position.
 */
public class GreenTaxiGoogle {

	public LatLng position;
	Marker marker;

	public GreenTaxiGoogle(Context context, GoogleMap map, LatLng position) {
		this.position = position;
		Bitmap taxibmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.taxirocket);
		taxibmp = Bitmap.createScaledBitmap(taxibmp, 20, 20, true);
		marker = map.addMarker(new MarkerOptions().position(position)
				.icon(BitmapDescriptorFactory.fromBitmap(taxibmp)).anchor(0.5f, 0.5f));
	}

	public void moveTo(LatLng p) {
		position = p;
		if (marker != null) marker.setPosition(p);
	}
}
