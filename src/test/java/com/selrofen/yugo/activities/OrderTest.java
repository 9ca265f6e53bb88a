package com.selrofen.yugo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.selrofen.yugo.AppHost;
import com.selrofen.yugo.R;
import com.selrofen.yugo.Store;
import com.selrofen.yugo.TaxiApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class OrderTest {
	AppHost host = new AppHost();
	OverviewActivity overview;

	@Before
	public void setUp() throws Exception {
		AppHost.startStubServer();
		AppHost.devicePosition(53.5530, 10.0080);
		AppHost.registeredUser();
		overview = host.startOverview();
		host.until(() -> text(R.id.textView1).contains("Lange Reihe"), 15000);
	}

	String text(int id) {
		return ((TextView) overview.findViewById(id)).getText().toString();
	}

	void yellowButton() throws Exception {
		AppHost.touch(overview.findViewById(R.id.ivLayer6));
		host.run(1500);
	}

	/** Order form step 1 and 2, the warning's "yes". */
	void order() throws Exception {
		yellowButton();
		yellowButton();
		yellowButton();
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		warning.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		host.run(200);
	}

	@Test
	public void orderFromTheFormReachesTheWaitingScreen() throws Exception {
		yellowButton();
		assertEquals("Lange Reihe", text(R.id.etStreet));
		assertEquals("Hamburg", text(R.id.etCity));
		((EditText) overview.findViewById(R.id.etHouse)).setText("12");
		yellowButton();
		yellowButton();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		host.until(() -> text(R.id.tvAnkunft).equals(overview.getString(R.string.Looking_for_taxi)), 10000);

		Store.Vorgang order = TaxiApplication.getInstance(overview).getAktuellerVorgang();
		assertTrue(order.token != null);
		assertTrue(StubServer.requests.stream().anyMatch(r -> r.contains("/order?") && r.contains("Lange+Reihe+12")));
	}

	@Test
	public void pollingMovesTheOrderToAcceptedAndSavesTheRide() throws Exception {
		order();
		host.until(() -> text(R.id.tvAnkunft).equals(overview.getString(R.string.Taxi_found)), 15000);
		host.until(() -> TaxiApplication.getInstance(overview).getAktuellerVorgang().zustand == 4, 15000);

		Store.Vorgang order = TaxiApplication.getInstance(overview).getAktuellerVorgang();
		assertEquals("Erna Koslowski", order.nickName);
		assertTrue(TaxiApplication.getInstance(overview).ratedTaxis.stream().anyMatch(r -> order.token.equals(r.get("token"))));
	}
}
