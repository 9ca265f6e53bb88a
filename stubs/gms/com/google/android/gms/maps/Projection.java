// Part of the Google Play services stand-in for running the app under Robolectric (not the real library).
package com.google.android.gms.maps;

import android.graphics.Point;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * Plain Web Mercator with 256-pixel tiles at the camera zoom; the camera target is the centre of
 * a view of the given width and height. Tilt and bearing are ignored.
 */
public final class Projection
{
	private static final double MAX_LATITUDE = 85.05112878;

	private final double worldSize;
	private final double centerX;
	private final double centerY;
	private final int width;
	private final int height;

	Projection(CameraPosition camera, int width, int height)
	{
		this.worldSize = 256 * Math.pow(2, camera.zoom);
		this.centerX = worldX(camera.target.longitude);
		this.centerY = worldY(camera.target.latitude);
		this.width = width;
		this.height = height;
	}

	private double worldX(double longitude)
	{
		return (longitude + 180) / 360 * worldSize;
	}

	private double worldY(double latitude)
	{
		double lat = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude));
		double sin = Math.sin(Math.toRadians(lat));
		return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
	}

	public Point toScreenLocation(LatLng location)
	{
		double x = worldX(location.longitude) - centerX + width / 2.0;
		double y = worldY(location.latitude) - centerY + height / 2.0;
		return new Point((int) Math.round(x), (int) Math.round(y));
	}

	public LatLng fromScreenLocation(Point point)
	{
		double x = point.x - width / 2.0 + centerX;
		double y = point.y - height / 2.0 + centerY;
		double longitude = x / worldSize * 360 - 180;
		double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / worldSize))));
		return new LatLng(latitude, longitude);
	}
}
