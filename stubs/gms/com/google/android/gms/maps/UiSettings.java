// Part of the Google Play services stand-in for running the app under Robolectric (not the real library).
package com.google.android.gms.maps;

public final class UiSettings
{
	boolean zoomControlsEnabled = true;
	boolean myLocationButtonEnabled = true;

	UiSettings()
	{
	}

	public void setZoomControlsEnabled(boolean enabled)
	{
		zoomControlsEnabled = enabled;
	}

	public void setMyLocationButtonEnabled(boolean enabled)
	{
		myLocationButtonEnabled = enabled;
	}
}
