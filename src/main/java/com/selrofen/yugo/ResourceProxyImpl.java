package com.selrofen.yugo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.ResourceProxy;

/**
 * The app's ResourceProxy for the OpenStreetMap view: osmdroid's own strings and bitmaps (among
 * them the default marker that ItemizedIconOverlay needs). It hands everything to osmdroid's
 * DefaultResourceProxyImpl; a subclass would not do, because that class finds its pictures
 * through getClass(), that is in the subclass's package.
 */
public class ResourceProxyImpl implements ResourceProxy {

	ResourceProxy proxy;

	public ResourceProxyImpl(Context context) {
		proxy = new DefaultResourceProxyImpl(context);
	}

	public String getString(string pResId) {
		return proxy.getString(pResId);
	}

	public String getString(string pResId, Object... formatArgs) {
		return proxy.getString(pResId, formatArgs);
	}

	public Bitmap getBitmap(bitmap pResId) {
		return proxy.getBitmap(pResId);
	}

	public Drawable getDrawable(bitmap pResId) {
		return proxy.getDrawable(pResId);
	}

	public float getDisplayMetricsDensity() {
		return proxy.getDisplayMetricsDensity();
	}
}
