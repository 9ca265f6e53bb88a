/*
 * Adds a white rounded rectangle to the bottom-right corner of the welcome panel and keeps it
 * moving up and down with an endless animation. start() first detaches any earlier placement, and
 * killAstronaut() undoes both the animation and the placement.
 */
package com.selrofen.yugo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.selrofen.yugo.activities.OverviewActivity;

/**
 * The little floating figure of the welcome panel (relWelcome), drawn as one plain shape (a white
 * rounded rectangle filling the view), drifting slowly up and down.
 */
public class AstronautView extends View {

	OverviewActivity activity;
	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	RectF rect = new RectF();
	float density;

	public AstronautView(Context context, OverviewActivity activity) {
		super(context);
		this.activity = activity;
		density = context.getResources().getDisplayMetrics().density;
	}

	public void start() {
		// Detaching first lets start() run again: addView refuses a view that still has a parent.
		killAstronaut();
		View v = activity.findViewById(R.id.relWelcome);
		if (!(v instanceof RelativeLayout)) return;

		// Size is given in dp and turned into pixels, so at density 2.0 the figure is 96 × 144 px.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (48 * density),
				(int) (72 * density));
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.rightMargin = (int) (16 * density);
		params.bottomMargin = (int) (24 * density);
		((RelativeLayout) v).addView(this, params);

		// Schweben: 12 dp up and down.
		TranslateAnimation anim = new TranslateAnimation(0, 0, -12 * density, 12 * density);
		// With REVERSE each 2.5 s leg runs from −12 dp to +12 dp and the next one runs back, so
		// one full up-and-down cycle takes 5 s.
		anim.setDuration(2500);
		anim.setRepeatCount(Animation.INFINITE);
		anim.setRepeatMode(Animation.REVERSE);
		anim.setInterpolator(new AccelerateDecelerateInterpolator());
		startAnimation(anim);
	}

	public void killAstronaut() {
		clearAnimation();
		if (getParent() instanceof ViewGroup) ((ViewGroup) getParent()).removeView(this);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth();
		float h = getHeight();
		// The corner radius is a quarter of the shorter side, so 48 × 72 dp gives 12 dp corners.
		float radius = Math.min(w, h) * 0.25f;

		// One plain shape: a white rounded rectangle filling the view
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.WHITE);
		rect.set(0, 0, w, h);
		canvas.drawRoundRect(rect, radius, radius, paint);
	}
}
