// Part of the Google Play services stand-in for running the app under Robolectric (not the real library).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class GoogleMapOptions
{
	CameraPosition camera;

	/** The map starts with this camera. */
	public GoogleMapOptions camera(CameraPosition camera)
	{
		this.camera = camera;
		return this;
	}
}
