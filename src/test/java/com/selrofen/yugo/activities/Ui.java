package com.selrofen.yugo.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.TextView;

import com.selrofen.yugo.AppHost;
import com.selrofen.yugo.R;
import com.selrofen.yugo.TaxiApplication;

import org.robolectric.shadows.ShadowAlertDialog;

/**
 * What a user of the overview does and reads, for the tests.
 */
final class Ui {
	final AppHost host;
	final OverviewActivity overview;

	Ui(AppHost host, OverviewActivity overview) {
		this.host = host;
		this.overview = overview;
	}

	/** Starts the app to its overview, with the device's address in the bar. */
	static Ui start(AppHost host) throws Exception {
		Ui ui = new Ui(host, host.startOverview());
		host.until(() -> ui.text(R.id.textView1).contains("Lange Reihe"), 15000);
		return ui;
	}

	String text(int id) {
		return ((TextView) overview.findViewById(id)).getText().toString();
	}

	void click(int id) throws Exception {
		overview.findViewById(id).performClick();
		host.run(1500);
	}

	/** A menu row, the menu opened first. */
	void menu(int row) throws Exception {
		click(R.id.buttonInfo);
		click(row);
	}

	void yellowButton() throws Exception {
		AppHost.touch(overview.findViewById(R.id.ivLayer6));
		host.run(1500);
	}

	static String latestMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	/** Whether any dialog shown so far had this message. */
	static boolean shown(String message) {
		for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
			if (dialog instanceof AlertDialog && message.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))) return true;
		}
		return false;
	}

	/** Order form step 1, step 2, the warning's "yes": the order goes out. */
	void order() throws Exception {
		yellowButton();
		yellowButton();
		yellowButton();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		host.until(() -> TaxiApplication.getInstance(overview).getAktuellerVorgang().token != null, 10000);
	}
}
