// Part of the Google Play services stand-in for running the app under Robolectric (not the real library).
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.os.Bundle;
import android.widget.FrameLayout;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import java.util.List;

/** Draws a plain light background, the map's lines and its markers (icon, or a small dot). */
public class MapView extends FrameLayout
{
	private final GoogleMap map;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MapView(Context context, GoogleMapOptions options)
	{
		super(context);
		setWillNotDraw(false);
		map = new GoogleMap(this, options != null ? options.camera : null);
	}

	/**
	 * These lifecycle methods do nothing in this stub, unlike the real MapView, which needs
	 * onCreate, onResume and onPause forwarded to it; here the map already exists once the
	 * constructor returns.
	 */
	public void onCreate(Bundle savedInstanceState)
	{
	}

	public void onResume()
	{
	}

	public void onPause()
	{
	}

	public GoogleMap getMap()
	{
		return map;
	}

	/** Takes the space it is offered, as a map does. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		// Only a plain background, the lines and the markers are drawn, with no map tiles as in
		// the real MapView.
		canvas.drawColor(0xfff2efe9);
		Projection projection = map.getProjection();

		paint.setStyle(Paint.Style.STROKE);
		for (Polyline line : map.polylines)
		{
			List<LatLng> points = line.getPoints();
			if (points.isEmpty())
				continue;
			Path path = new Path();
			for (int i = 0; i < points.size(); i++)
			{
				Point p = projection.toScreenLocation(points.get(i));
				if (i == 0)
					path.moveTo(p.x, p.y);
				else
					path.lineTo(p.x, p.y);
			}
			paint.setColor(line.getColor());
			paint.setStrokeWidth(line.getWidth());
			canvas.drawPath(path, paint);
		}

		paint.setStyle(Paint.Style.FILL);
		for (Marker marker : map.markers)
		{
			if (marker.getPosition() == null)
				continue;
			Point p = projection.toScreenLocation(marker.getPosition());
			Bitmap bmp = marker.getIcon() != null ? marker.getIcon().getBitmap() : null;
			if (bmp != null)
			{
				canvas.drawBitmap(bmp, p.x - marker.getAnchorU() * bmp.getWidth(), p.y - marker.getAnchorV() * bmp.getHeight(), null);
			}
			else
			{
				paint.setColor(0xffd03030);
				canvas.drawCircle(p.x, p.y, 8, paint);
			}
		}
	}
}
