// Part of the Google Play services stand-in for running the app under Robolectric (not the real library).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/** What a camera move changes: the target when not null, the zoom when not NaN. */
public final class CameraUpdate
{
	final LatLng target;
	final float zoom;

	CameraUpdate(LatLng target, float zoom)
	{
		this.target = target;
		this.zoom = zoom;
	}
}
