// Part of the Google Play services stand-in for running the app under Robolectric (not the real library).
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the camera, markers and lines in memory; its MapView draws them. Camera updates take effect
 * at once (no animation) and are then reported to the camera-change listener.
 */
public final class GoogleMap
{
	public interface OnCameraChangeListener
	{
		void onCameraChange(CameraPosition position);
	}

	public interface OnMarkerDragListener
	{
		void onMarkerDragStart(Marker marker);

		void onMarkerDrag(Marker marker);

		void onMarkerDragEnd(Marker marker);
	}

	public interface CancelableCallback
	{
		void onFinish();

		void onCancel();
	}

	private final MapView view;
	private final UiSettings uiSettings = new UiSettings();
	final List<Marker> markers = new ArrayList<Marker>();
	final List<Polyline> polylines = new ArrayList<Polyline>();
	private CameraPosition camera;
	private boolean myLocationEnabled = false;
	private OnCameraChangeListener cameraChangeListener;
	private OnMarkerDragListener markerDragListener;

	GoogleMap(MapView view, CameraPosition camera)
	{
		this.view = view;
		this.camera = camera != null ? camera : new CameraPosition(new LatLng(0, 0), 2, 0, 0);
	}

	/** The last known device location (GPS, then network), only while the my-location layer is on. */
	public Location getMyLocation()
	{
		if (!myLocationEnabled)
			return null;
		LocationManager lm = (LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE);
		if (lm == null)
			return null;
		try
		{
			Location loc = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (loc == null)
				loc = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			return loc;
		}
		catch (SecurityException e)
		{
			return null;
		}
	}

	public void setMyLocationEnabled(boolean enabled)
	{
		myLocationEnabled = enabled;
	}

	public UiSettings getUiSettings()
	{
		return uiSettings;
	}

	public void clear()
	{
		markers.clear();
		polylines.clear();
		view.invalidate();
	}

	public Marker addMarker(MarkerOptions options)
	{
		Marker marker = new Marker(options, markers, view);
		markers.add(marker);
		view.invalidate();
		return marker;
	}

	public Polyline addPolyline(PolylineOptions options)
	{
		Polyline line = new Polyline(options, polylines, view);
		polylines.add(line);
		view.invalidate();
		return line;
	}

	public CameraPosition getCameraPosition()
	{
		return camera;
	}

	public Projection getProjection()
	{
		return new Projection(camera, view.getWidth(), view.getHeight());
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener)
	{
		cameraChangeListener = listener;
	}

	public void setOnMarkerDragListener(OnMarkerDragListener listener)
	{
		markerDragListener = listener;
	}

	public void moveCamera(CameraUpdate update)
	{
		LatLng target = update.target != null ? update.target : camera.target;
		float zoom = !Float.isNaN(update.zoom) ? update.zoom : camera.zoom;
		camera = new CameraPosition(target, zoom, camera.tilt, camera.bearing);
		view.invalidate();
		if (cameraChangeListener != null)
			cameraChangeListener.onCameraChange(camera);
	}

	public void animateCamera(CameraUpdate update)
	{
		moveCamera(update);
	}

	public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback)
	{
		moveCamera(update);
		if (callback != null)
			callback.onFinish();
	}

	/**
	 * For tests: a user drags a draggable marker of this map to the given position (drag start,
	 * one drag step, drag end). Returns false, doing nothing, for other markers.
	 */
	public boolean dragMarker(Marker marker, LatLng to)
	{
		if (!marker.isDraggable() || !markers.contains(marker))
			return false;
		if (markerDragListener != null)
			markerDragListener.onMarkerDragStart(marker);
		marker.setPosition(to);
		if (markerDragListener != null)
		{
			markerDragListener.onMarkerDrag(marker);
			markerDragListener.onMarkerDragEnd(marker);
		}
		return true;
	}
}
