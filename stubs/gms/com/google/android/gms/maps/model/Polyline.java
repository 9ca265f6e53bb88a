// Part of the Google Play services stand-in for running the app under Robolectric (not the real library).
package com.google.android.gms.maps.model;

import android.view.View;
import java.util.ArrayList;
import java.util.List;

/** A line on a map: it sits in its map's line list (owner) until remove() or the map's clear(). */
public final class Polyline
{
	private final List<Polyline> owner;
	private final View view;
	private final List<LatLng> points;
	private final int color;
	private final float width;

	public Polyline(PolylineOptions options, List<Polyline> owner, View view)
	{
		this.owner = owner;
		this.view = view;
		this.points = new ArrayList<LatLng>(options.getPoints());
		this.color = options.getColor();
		this.width = options.getWidth();
	}

	public void remove()
	{
		owner.remove(this);
		view.invalidate();
	}

	public List<LatLng> getPoints()
	{
		return new ArrayList<LatLng>(points);
	}

	public int getColor() { return color; }
	public float getWidth() { return width; }
}
