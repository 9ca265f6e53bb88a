package com.selrofen.yugo;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.selrofen.yugo.activities.OverviewActivity;

/**
 * A roadside post on the waiting screen: a thin dark bar behind the black taxi that runs from the
 * right edge to the left again and again, so the taxi seems to drive.
 */
public class Pfosten {

	/** Milliseconds for one pass from right to left. */
	public static final long DURATION = 2000;

	Context context;
	OverviewActivity activity;
	View post;

	public Pfosten(Context context, OverviewActivity activity) {
		this.context = context;
		this.activity = activity;
	}

	public void animateLeft() {
		animateLeftWithProgress(0f);
	}

	/**
	 * Starts the pass the given fraction (0..1) of the way along, so several posts keep their
	 * distance.
	 */
	public void animateLeftWithProgress(float progress) {
		killPfosten();

		// The post goes into the taxi's layout, behind all of it, standing on the taxi's bottom line.
		View taxi = activity.findViewById(R.id.imgBlackTaxi);
		RelativeLayout parent = null;
		float density = context.getResources().getDisplayMetrics().density;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (4 * density),
				(int) (70 * density));
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		if (taxi != null && taxi.getParent() instanceof RelativeLayout) {
			parent = (RelativeLayout) taxi.getParent();
			params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.imgBlackTaxi);
		} else {
			View v = activity.findViewById(R.id.relClockView);
			if (v instanceof RelativeLayout) parent = (RelativeLayout) v;
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		}
		if (parent == null) return;

		post = new View(context);
		post.setBackgroundColor(Color.DKGRAY);
		parent.addView(post, 0, params);

		// From the parent's right edge until the post has left on the left side.
		TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0f,
				Animation.RELATIVE_TO_SELF, -1.0f, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f);
		anim.setDuration(DURATION);
		anim.setRepeatCount(Animation.INFINITE);
		anim.setRepeatMode(Animation.RESTART);
		final float phase = progress - (float) Math.floor(progress);
		// Linear, shifted by the phase; the wrap happens off screen.
		anim.setInterpolator(new Interpolator() {
			public float getInterpolation(float t) {
				float v = t + phase;
				return v >= 1f ? v - 1f : v;
			}
		});
		post.startAnimation(anim);
	}

	public void killPfosten() {
		if (post == null) return;
		post.clearAnimation();
		if (post.getParent() instanceof ViewGroup) ((ViewGroup) post.getParent()).removeView(post);
		post = null;
	}
}
