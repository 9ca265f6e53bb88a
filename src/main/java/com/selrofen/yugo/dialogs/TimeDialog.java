package com.selrofen.yugo.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.selrofen.yugo.DataManager;
import com.selrofen.yugo.R;
import com.selrofen.yugo.TaxiApplication;

import java.util.Date;

/**
 * Dialog-style screen for the pickup time: "now", or a choice of later times from the spinner.
 * Writes the choice into DataManager (iMinutes, dateTime, strTime) and finishes with RESULT_OK;
 * back leaves everything as it was (RESULT_CANCELED).
 */
public class TimeDialog extends Activity {

	/** Minutes from now that the spinner offers. */
	public static final int[] MINUTES = { 30, 45, 60, 90, 120, 180, 240 };

	String[] labels;
	Spinner spinner;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.timedialog);

		// Whole hours as hours, the rest as minutes, like the order form's time label.
		labels = new String[MINUTES.length];
		int selected = 0;
		for (int i = 0; i < MINUTES.length; i++) {
			int min = MINUTES[i];
			if (min % 60 == 0) labels[i] = String.format(getString(R.string.STR_TIME_HOURS_TEXT), min / 60);
			else labels[i] = String.format(getString(R.string.STR_TIME_LATER_TEXT), min);
			if (min == DataManager.iMinutes) selected = i;
		}

		spinner = (Spinner) findViewById(R.id.timeSpinner);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, labels);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setSelection(selected);

		Button now = (Button) findViewById(R.id.btnTimeNow);
		now.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DataManager.iMinutes = 0;
				DataManager.dateTime = null;
				DataManager.strTime = getString(R.string.STR_TIME_NOW_TEXT);
				setResult(RESULT_OK);
				finish();
			}
		});

		Button ok = (Button) findViewById(R.id.btnTimeOk);
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int i = spinner.getSelectedItemPosition();
				if (i < 0 || i >= MINUTES.length) i = 0;
				DataManager.iMinutes = MINUTES[i];
				DataManager.dateTime = new Date(System.currentTimeMillis() + MINUTES[i] * 60000L);
				DataManager.strTime = labels[i];
				setResult(RESULT_OK);
				finish();
			}
		});
	}

	@Override
	public void onResume()
	{  // After a pause OR at startup
		super.onResume();

		TaxiApplication.handleTopActivityResumed(this);
	}

	@Override
	public void onPause()
	{
		super.onPause();

		TaxiApplication.handleTopActivityPaused(this);
	}
}
