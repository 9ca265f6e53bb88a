// Part of the Google Play services stand-in for running the app under Robolectric (not the real library).
package com.google.android.gms.maps.model;

import android.view.View;
import java.util.List;

/** A marker on a map: it sits in its map's marker list (owner) until remove() or the map's clear(). */
public final class Marker
{
	private final List<Marker> owner;
	private final View view;
	private LatLng position;
	private BitmapDescriptor icon;
	private final boolean draggable;
	private final float anchorU;
	private final float anchorV;

	public Marker(MarkerOptions options, List<Marker> owner, View view)
	{
		this.owner = owner;
		this.view = view;
		this.position = options.getPosition();
		this.icon = options.getIcon();
		this.draggable = options.isDraggable();
		this.anchorU = options.getAnchorU();
		this.anchorV = options.getAnchorV();
	}

	public LatLng getPosition()
	{
		return position;
	}

	public void setPosition(LatLng position)
	{
		this.position = position;
		view.invalidate();
	}

	public void setIcon(BitmapDescriptor icon)
	{
		this.icon = icon;
		view.invalidate();
	}

	public void remove()
	{
		owner.remove(this);
		view.invalidate();
	}

	public BitmapDescriptor getIcon() { return icon; }
	public boolean isDraggable() { return draggable; }
	public float getAnchorU() { return anchorU; }
	public float getAnchorV() { return anchorV; }
}
