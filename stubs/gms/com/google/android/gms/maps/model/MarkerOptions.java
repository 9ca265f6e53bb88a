// Part of the Google Play services stand-in for running the app under Robolectric (not the real library).
package com.google.android.gms.maps.model;

/**
 * Chained setters collect a marker's position, icon, drag flag and anchor, which Marker's
 * constructor copies.
 */
public final class MarkerOptions
{
	private LatLng position;
	private BitmapDescriptor icon;
	private boolean draggable = false;
	private float anchorU = 0.5f;
	private float anchorV = 1.0f;

	public MarkerOptions position(LatLng position)
	{
		this.position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon)
	{
		this.icon = icon;
		return this;
	}

	public MarkerOptions draggable(boolean draggable)
	{
		this.draggable = draggable;
		return this;
	}

	public MarkerOptions anchor(float u, float v)
	{
		this.anchorU = u;
		this.anchorV = v;
		return this;
	}

	public LatLng getPosition() { return position; }
	public BitmapDescriptor getIcon() { return icon; }
	public boolean isDraggable() { return draggable; }
	public float getAnchorU() { return anchorU; }
	public float getAnchorV() { return anchorV; }
}
