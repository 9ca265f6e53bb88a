package com.selrofen.yugo;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import com.selrofen.yugo.activities.OverviewActivity;

import java.util.Locale;

/**
 * Countdown on the waiting screen: writes the time left into a TextView as mm:ss once a second,
 * on the main thread, and stops at 00:00. After stop() it writes nothing more.
 */
public class Countdown {

	OverviewActivity activity;
	TextView tv;
	int seconds;

	Handler handler = new Handler(Looper.getMainLooper());
	long endTime = 0;
	boolean running = false;

	Runnable tick = new Runnable() {
		public void run() {
			if (!running) return;
			// A finished screen gets no more updates.
			if (activity != null && activity.isFinishing()) {
				stop();
				return;
			}
			long millisLeft = endTime - SystemClock.elapsedRealtime();
			if (millisLeft < 0) millisLeft = 0;
			// Rounded up, so the first second shows the full time.
			long secondsLeft = (millisLeft + 999) / 1000;
			tv.setText(String.format(Locale.US, "%02d:%02d", secondsLeft / 60, secondsLeft % 60));
			if (secondsLeft <= 0) {
				running = false;
				return;
			}
			// Next tick at the next full second.
			handler.postDelayed(this, millisLeft - (secondsLeft - 1) * 1000);
		}
	};

	public Countdown(OverviewActivity activity, TextView tv, int seconds) {
		this.activity = activity;
		this.tv = tv;
		this.seconds = seconds;
	}

	public void start() {
		handler.removeCallbacks(tick);
		// Monotonic clock; it keeps counting in deep sleep.
		endTime = SystemClock.elapsedRealtime() + Math.max(seconds, 0) * 1000L;
		running = true;
		if (Looper.myLooper() == Looper.getMainLooper()) tick.run();
		else handler.post(tick);
	}

	public void stop() {
		running = false;
		handler.removeCallbacks(tick);
	}
}
