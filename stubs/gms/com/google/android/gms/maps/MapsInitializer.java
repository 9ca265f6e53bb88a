// Part of the Google Play services stand-in for running the app under Robolectric (not the real library).
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer
{
	public static int initialize(Context context)
	{
		return 0;
	}
}
