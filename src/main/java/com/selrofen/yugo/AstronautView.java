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
 * The little floating figure of the welcome panel (relWelcome): a space man drawn with plain
 * shapes, drifting slowly up and down.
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
		killAstronaut();
		View v = activity.findViewById(R.id.relWelcome);
		if (!(v instanceof RelativeLayout)) return;

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (48 * density),
				(int) (72 * density));
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.rightMargin = (int) (16 * density);
		params.bottomMargin = (int) (24 * density);
		((RelativeLayout) v).addView(this, params);

		// Schweben: 12 dp up and down.
		TranslateAnimation anim = new TranslateAnimation(0, 0, -12 * density, 12 * density);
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
		paint.setStrokeWidth(density);

		// Legs, body, then the helmet on top
		fillAndOutline(canvas, w * 0.25f, h * 0.75f, w * 0.45f, h, w * 0.08f);
		fillAndOutline(canvas, w * 0.55f, h * 0.75f, w * 0.75f, h, w * 0.08f);
		fillAndOutline(canvas, w * 0.2f, h * 0.4f, w * 0.8f, h * 0.8f, w * 0.15f);
		fillAndOutline(canvas, w * 0.15f, h * 0.25f - w * 0.35f, w * 0.85f, h * 0.25f + w * 0.35f, w * 0.35f);

		// Visor
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.rgb(40, 60, 110));
		rect.set(w * 0.28f, h * 0.16f, w * 0.72f, h * 0.34f);
		canvas.drawOval(rect, paint);
	}

	/** A white rounded shape with a grey edge. */
	void fillAndOutline(Canvas canvas, float l, float t, float r, float b, float radius) {
		rect.set(l, t, r, b);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.WHITE);
		canvas.drawRoundRect(rect, radius, radius, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.GRAY);
		canvas.drawRoundRect(rect, radius, radius, paint);
	}
}
