package com.selrofen.yugo;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.OverlayItem;

/**
 * Map item (taxi or stand) whose icon comes from a URL: it shows the default marker until the icon
 * is loaded off the main thread into DataManager.mapDrawable; then the item uses it as its marker,
 * and the next radar pass finds it in the cache.
 */
public class AsyncImageOverlayItem extends OverlayItem {

	Handler handler = new Handler(Looper.getMainLooper());

	public AsyncImageOverlayItem(String title, String snippet, double latitude, double longitude) {
		super(title, snippet, new GeoPoint(latitude, longitude));
	}

	public void fetchDrawableOnThread(final String url) {
		if (url == null) return;
		Drawable cached = DataManager.mapDrawable.get(url);
		if (cached != null) {
			setMarker(cached);
			return;
		}
		new Thread() {
			@Override
			public void run() {
				Bitmap bmp = ImageLoader.loadBitmap(url);
				if (bmp == null) return;
				final Drawable d = new BitmapDrawable(Resources.getSystem(), bmp);
				DataManager.mapDrawable.put(url, d);
				// The map draws on the main thread, so the marker is set there.
				handler.post(new Runnable() {
					public void run() {
						setMarker(d);
					}
				});
			}
		}.start();
	}
}
