package com.selrofen.yugo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.selrofen.yugo.activities.OverviewActivity;

import java.util.Random;

/**
 * One soda bubble of the welcome panel (relWelcome): a small circle that rises from the bottom of
 * the panel to its top, again and again, at a random x, size and speed.
 */
public class SodaView extends View {

	OverviewActivity activity;
	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Random random = new Random();
	float density;

	public SodaView(Context context, OverviewActivity activity) {
		super(context);
		this.activity = activity;
		density = context.getResources().getDisplayMetrics().density;
		paint.setStrokeWidth(density);
	}

	public void startBubble() {
		killBubble();
		View v = activity.findViewById(R.id.relWelcome);
		if (!(v instanceof RelativeLayout)) return;
		RelativeLayout panel = (RelativeLayout) v;

		int size = (int) ((6 + random.nextInt(11)) * density);
		// Before the first layout the panel has no width yet; then the screen width is used.
		int width = panel.getWidth();
		if (width <= 0) width = getResources().getDisplayMetrics().widthPixels;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.leftMargin = random.nextInt(Math.max(width - size, 1));
		panel.addView(this, params);

		// From just below the bottom edge up by the panel's height.
		TranslateAnimation anim = new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f,
				Animation.ABSOLUTE, size, Animation.RELATIVE_TO_PARENT, -1.0f);
		anim.setDuration(3000 + random.nextInt(4000));
		anim.setRepeatCount(Animation.INFINITE);
		anim.setRepeatMode(Animation.RESTART);
		// Each bubble starts somewhere along its way, so they do not rise in one row.
		final float phase = random.nextFloat();
		anim.setInterpolator(new Interpolator() {
			public float getInterpolation(float t) {
				float f = t + phase;
				return f >= 1f ? f - 1f : f;
			}
		});
		startAnimation(anim);
	}

	public void killBubble() {
		clearAnimation();
		if (getParent() instanceof ViewGroup) ((ViewGroup) getParent()).removeView(this);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float r = Math.min(getWidth(), getHeight()) / 2f;
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0x5587CEEB);
		canvas.drawCircle(r, r, r - density, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(0xAA4682B4);
		canvas.drawCircle(r, r, r - density, paint);
	}
}
