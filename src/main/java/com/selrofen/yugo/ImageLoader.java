package com.selrofen.yugo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import java.io.InputStream;

/**
 * Loads a picture (a driver's photo) from a URL off the main thread, keeps it in
 * TaxiApplication.loadedImages and shows it in an ImageView. On failure the view stays as it is.
 */
public class ImageLoader {
	private final static String TAG = "Taxi-eng";

	Handler handler = new Handler(Looper.getMainLooper());

	public void fetchDrawableOnThread(final String url, final ImageView view) {
		if (url == null || view == null) return;
		Drawable cached = TaxiApplication.loadedImages.get(url);
		if (cached != null) {
			view.setImageDrawable(cached);
			return;
		}
		new Thread() {
			@Override
			public void run() {
				final Bitmap bmp = loadBitmap(url);
				if (bmp == null) return;
				handler.post(new Runnable() {
					public void run() {
						// Cache and view are only touched on the main thread.
						Drawable d = new BitmapDrawable(view.getResources(), bmp);
						TaxiApplication.loadedImages.put(url, d);
						view.setImageDrawable(d);
					}
				});
			}
		}.start();
	}

	/**
	 * HTTP GET and decode; null when the answer is no picture. AsyncImageOverlayItem uses it too.
	 */
	static Bitmap loadBitmap(String url) {
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse response = httpClient.execute(new HttpGet(url));
			HttpEntity entity = response.getEntity();
			if (entity == null) return null;
			if (response.getStatusLine().getStatusCode() != 200) {
				EntityUtils.consume(entity);
				return null;
			}
			InputStream in = entity.getContent();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Log.d(TAG, "image load failed: " + url + " " + e);
			return null;
		}
	}
}
