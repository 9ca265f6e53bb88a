/*
 * Drives the overview's order flow end to end under Robolectric against StubServer. Each test
 * starts the app through Ui.start and advances simulated time with host.run or host.until. It then
 * checks the current order returned by vorgang(), the requests StubServer recorded, and the
 * dialogs, toasts and texts shown. setUp has to run before Ui.start: it starts the server, fixes
 * the device position and registers a user, and the order flow depends on all three. Tests shape
 * the server's answers by putting entries into StubServer.settings before the UI starts.
 */
package com.selrofen.yugo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.selrofen.yugo.AppHost;
import com.selrofen.yugo.DataManager;
import com.selrofen.yugo.R;
import com.selrofen.yugo.Store;
import com.selrofen.yugo.TaxiApplication;
import com.selrofen.yugo.dialogs.TimeDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class OrderTest {
	/**
	 * One host per test instance; its clock, activity stack and launched intents (otherApps) are
	 * what the assertions inspect.
	 */
	AppHost host = new AppHost();
	/**
	 * Assigned by each test through Ui.start; vorgang() dereferences it, so vorgang() must not be
	 * called earlier.
	 */
	Ui ui;

	@Before
	public void setUp() throws Exception {
		AppHost.startStubServer();
		AppHost.devicePosition(53.5530, 10.0080);
		AppHost.registeredUser();
	}

	/**
	 * Fetches the application's current order on every call, so lambdas passed to host.until see
	 * the state change while polling goes on.
	 */
	Store.Vorgang vorgang() {
		return TaxiApplication.getInstance(ui.overview).getAktuellerVorgang();
	}

	@Test
	public void orderFromTheFormReachesTheWaitingScreen() throws Exception {
		ui = Ui.start(host);
		// The first yellow press opens order form step 1, whose street and city fields are
		// prefilled from the address lookup of the device position.
		ui.yellowButton();
		assertEquals("Lange Reihe", ui.text(R.id.etStreet));
		assertEquals("Hamburg", ui.text(R.id.etCity));
		((EditText) ui.overview.findViewById(R.id.etHouse)).setText("12");
		// The second press moves to step 2 and the third sends the order, raising the warning
		// whose negative button is the confirming "yes".
		ui.yellowButton();
		ui.yellowButton();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Waits up to 10 s of simulated time for the arrival text to read Looking_for_taxi, the
		// first visible state after the order goes out.
		host.until(() -> ui.text(R.id.tvAnkunft).equals(ui.overview.getString(R.string.Looking_for_taxi)), 10000);

		assertTrue(vorgang().token != null);
		// Form values are URL-encoded into the query, so the street and house number "Lange Reihe
		// 12" appear as "Lange+Reihe+12".
		assertTrue(StubServer.requests.stream().anyMatch(r -> r.contains("/order?") && r.contains("Lange+Reihe+12")));
		// The order's XML carries the password; the log does not.
		assertTrue(ShadowLog.getLogs().stream().noneMatch(l -> l.msg.contains("<password>")));
	}

	/**
	 * From order form step 1: step 2, the warning's "yes", and "OK" to the region dialog; if so
	 * asked, the region dialog is first dismissed with back and the order made again.
	 */
	void orderOutsideTheRegions(boolean backFirst) throws Exception {
		ui.yellowButton();
		ui.yellowButton();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		host.run(1000);
		// The expected text is formatted with the app name, so changing that name or the string
		// resource breaks this check.
		assertEquals(ui.overview.getString(R.string.STR_MESSAGE_OUTOFREGION, "Yugo Taxi"), Ui.latestMessage());
		if (backFirst) {
			// cancel() acts like the back key on the dialog; taxiRufen then repeats the order,
			// which must raise the same region warning again instead of going ahead.
			ShadowAlertDialog.getLatestAlertDialog().cancel();
			ui.overview.taxiRufen();
			host.run(1000);
			assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
			assertEquals(ui.overview.getString(R.string.STR_MESSAGE_OUTOFREGION, "Yugo Taxi"), Ui.latestMessage());
		}
		// The positive "OK" continues the order although the position lies outside every
		// configured region.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void orderFormChecksItsFieldsTheRegionTheServersRefusalAndOneOrderAtATime() throws Exception {
		// A single region is configured, away from the device position, so ordering raises the
		// out-of-region dialog.
		StubServer.settings.put("regions", "[{\"lat\":\"48.1\",\"lon\":\"11.5\",\"rad\":\"20\"}]");
		ui = Ui.start(host);
		ui.yellowButton();
		((EditText) ui.overview.findViewById(R.id.etStreet)).setText("");
		// With the street emptied, the form check rejects the order with a toast, not a dialog.
		ui.yellowButton();
		ui.yellowButton();
		assertEquals(ui.overview.getString(R.string.STR_MESSAGE_INVALID_INPUT_STREET), ShadowToast.getTextOfLatestToast());

		((EditText) ui.overview.findViewById(R.id.etStreet)).setText("Eppendorfer Wg");
		orderOutsideTheRegions(true);
		// The misspelled street makes the order fail with the "Adresse nicht gefunden" toast; back
		// then lets the street be corrected.
		host.until(() -> "Adresse nicht gefunden".equals(ShadowToast.getTextOfLatestToast()), 10000);
		ui.click(R.id.buttonBack);
		((EditText) ui.overview.findViewById(R.id.etStreet)).setText("Eppendorfer Weg");
		orderOutsideTheRegions(false);
		// A valid street gets an order token once the region warning is confirmed without the back
		// detour.
		host.until(() -> vorgang().token != null, 10000);
		assertTrue(StubServer.requests.stream().anyMatch(r -> r.contains("/order?") && r.contains("Eppendorfer+Weg")));

		// A second order while the first still holds a token is refused with the alreadyOrdered
		// toast.
		ui.overview.taxiRufen();
		host.run(1000);
		assertEquals(ui.overview.getString(R.string.alreadyOrdered), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pollingMovesTheOrderToAcceptedAndSavesTheRide() throws Exception {
		// The acceptpoll setting changes StubServer's answers to polling, so the order shows
		// Taxi_found first and reaches zustand 4 only later.
		StubServer.settings.put("acceptpoll", "5");
		ui = Ui.start(host);
		ui.order();
		host.until(() -> ui.text(R.id.tvAnkunft).equals(ui.overview.getString(R.string.Taxi_found)), 15000);
		// Two more polls (every 5 s) find the order still pre-accepted: it stays so, and is saved once.
		host.run(12000);
		// The order stays in zustand 1, and the count proves ratedTaxis holds exactly one entry
		// for this token despite the repeated polls.
		assertEquals(1, (int) vorgang().zustand);
		assertEquals(1, TaxiApplication.getInstance(ui.overview).ratedTaxis.stream().filter(r -> vorgang().token.equals(r.get("token"))).count());
		// After acceptance (zustand 4) the driver's name from the server is stored on the order.
		host.until(() -> vorgang().zustand == 4, 15000);

		assertEquals("Erna Koslowski", vorgang().nickName);
		assertTrue(TaxiApplication.getInstance(ui.overview).ratedTaxis.stream().anyMatch(r -> vorgang().token.equals(r.get("token"))));

		// In the menu the status button shows the driver and the countdown to the arrival.
		host.until(() -> vorgang().geschaetzteAnkunftszeit != null, 15000);
		ui.click(R.id.buttonInfo);
		// With an open order, the menu's right button reads "status"; pressing it shows the
		// arrival view with driver and countdown.
		assertEquals(ui.overview.getString(R.string.status), ui.text(R.id.tvRightButton));
		ui.overview.findViewById(R.id.buttonRight).performClick();
		assertEquals(ui.overview.getString(R.string.Taxi_will_arrive_in), ui.text(R.id.tvAnkunft));
		assertEquals("Erna Koslowski", ui.text(R.id.ovDrivername));
		String countdown = ui.text(R.id.stoppuhr);
		// The countdown is mm:ss; passing it as the message makes a failed match print the actual
		// text.
		assertTrue(countdown, countdown.matches("\\d\\d:\\d\\d") && !countdown.equals("00:00"));
		host.run(2000);
		// Two seconds later the text compares lower, for example "04:58" < "05:00", because
		// zero-padded times of equal width sort like numbers.
		assertTrue(ui.text(R.id.stoppuhr).compareTo(countdown) < 0);
	}

	@Test
	public void acceptedTaxiIsFollowedUntilItWaitsAtThePickupPoint() throws Exception {
		StubServer.settings.put("speed", "20");
		// Play services make the overview build a Google MapView; the camera zoom check below
		// needs that map.
		AppHost.installPlayServices();
		ui = Ui.start(host);
		ui.order();
		// followLatitude stays 0 until the first taxi position arrives, so 0 means "not yet
		// followed".
		host.until(() -> vorgang().followLatitude != 0, 30000);
		double firstLatitude = vorgang().followLatitude;
		// The simulated taxi's route comes from the directions service; the map then zooms to the approach.
		host.until(() -> StubServer.requests.stream().anyMatch(r -> r.startsWith("maps.googleapis.com")), 15000);
		GoogleMap map = ((MapView) ((ViewGroup) ui.overview.findViewById(R.id.relMap)).getChildAt(0)).getMap();
		// The approach is framed exactly one level below OverviewActivity.MIN_ZOOM.
		host.until(() -> map.getCameraPosition().zoom == OverviewActivity.MIN_ZOOM - 1, 15000);

		// Ui.shown searches every dialog shown so far, so this passes even if the waiting message
		// was already dismissed.
		host.until(() -> Ui.shown(ui.overview.getString(R.string.CAB_WAITING)), 30000);
		assertTrue(vorgang().beikunde);
		// A latitude different from the first one proves the taxi moved while being followed.
		assertTrue(vorgang().followLatitude != firstLatitude);
	}

	@Test
	public void cancelAsksTheServerAndShowsItsAnswer() throws Exception {
		ui = Ui.start(host);
		ui.order();
		// Waiting for Looking_for_taxi ensures the right button acts on the open order.
		host.until(() -> ui.text(R.id.tvAnkunft).equals(ui.overview.getString(R.string.Looking_for_taxi)), 10000);
		ui.overview.findViewById(R.id.buttonRight).performClick();
		// The right button opens a dialog whose wsdStorno entry cancels the order; the server's
		// answer then appears as an alert message.
		ShadowDialog.getLatestDialog().findViewById(R.id.wsdStorno).performClick();
		host.until(() -> Ui.shown("Ihre Bestellung wurde storniert."), 10000);

		// After cancellation the token is cleared and blockJobsFlag is off again.
		assertNull(vorgang().token);
		assertTrue(!TaxiApplication.blockJobsFlag);
	}

	@Test
	public void preorderedTaxisDriverIsCalledThroughTheMiddleButton() throws Exception {
		ui = Ui.start(host);
		ui.yellowButton();
		ui.yellowButton();
		// btnAddTime opens TimeDialog as a separate activity, so the test waits until that
		// activity is on top.
		ui.click(R.id.btnAddTime);
		host.until(() -> host.topActivity() instanceof TimeDialog, 5000);
		TimeDialog time = (TimeDialog) host.topActivity();
		((Spinner) time.findViewById(R.id.timeSpinner)).setSelection(2);
		time.findViewById(R.id.btnTimeOk).performClick();
		host.until(() -> host.topActivity() == ui.overview, 5000);
		assertEquals(60, DataManager.iMinutes);
		assertEquals(DataManager.strTime, ui.text(R.id.tvAddTime));
		// Steps 1 and 2 were already passed, so this press sends the preorder.
		ui.yellowButton();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// The middle button is pressed only after the preorder reaches zustand 3.
		host.until(() -> vorgang().zustand == 3, 30000);

		ui.overview.findViewById(R.id.buttonMiddle).performClick();
		// The confirmation message ends with the driver's number; its negative button dials, and
		// the dial intent is captured in host.otherApps.
		assertTrue(Ui.latestMessage().endsWith("040 1111 007"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		host.until(() -> !host.otherApps.isEmpty(), 5000);
		assertEquals("tel:040 1111 007", host.otherApps.get(0).getData().toString());
	}
}
