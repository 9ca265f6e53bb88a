// Part of the Google Play services stand-in for running the app under Robolectric (not the real library).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor
{
	private final Bitmap bitmap;

	BitmapDescriptor(Bitmap bitmap)
	{
		this.bitmap = bitmap;
	}

	public Bitmap getBitmap()
	{
		return bitmap;
	}
}
