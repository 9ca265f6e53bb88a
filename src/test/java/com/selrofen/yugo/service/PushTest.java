/*
 * Tests push delivery. setUp gives the stored user a registered user's push registration before
 * the overview starts, so the service connects to PushServer with token(). PushServer.send pushes
 * a URL-encoded form body; the app then starts PushAlert with the message in its intent and shows
 * it in an AlertDialog whose text is the message framed by newlines. Connection events are checked
 * through "Taxi-eng" log lines, and reconnection through alarms fired on the host's clock.
 */
package com.selrofen.yugo.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.selrofen.yugo.AppHost;
import com.selrofen.yugo.R;
import com.selrofen.yugo.Store;
import com.selrofen.yugo.TaxiApplication;
import com.selrofen.yugo.activities.OverviewActivity;
import com.selrofen.yugo.activities.PushAlert;
import com.selrofen.yugo.dialogs.RatingDialogActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import stubs.PushServer;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	AppHost host = new AppHost();
	TaxiApplication app;
	OverviewActivity overview;

	@Before
	public void setUp() throws Exception {
		AppHost.startStubServer();
		AppHost.devicePosition(53.5530, 10.0080);
		app = TaxiApplication.getInstance(AppHost.app());
		// Must be set before startOverview, so the first connection uses this registration.
		app.getUserData().androidPushRegistrationData = AppHost.registeredUser().push;
		overview = host.startOverview();
	}

	String token() {
		return app.getUserData().androidPushRegistrationData.token;
	}

	/**
	 * Encoding keeps "%" and "&" inside a value, for example "10 % & mehr" becomes
	 * "10+%25+%26+mehr".
	 */
	static String enc(String text) {
		return URLEncoder.encode(text, StandardCharsets.UTF_8);
	}

	/** Waits for PushAlert with this message and returns the dialog it shows. */
	AlertDialog alert(String message) throws Exception {
		// Waits up to 20 s for PushAlert on top with this message extra, then returns the showing
		// dialog whose text is the message between two newlines.
		host.until(() -> host.topActivity() instanceof PushAlert && message.equals(host.topActivity().getIntent().getStringExtra("message")), 20000);
		return showing(d -> ("\n" + message + "\n").equals(String.valueOf(shadowOf(d).getMessage())));
	}

	/**
	 * Returns the first shown dialog that is still showing and matches, and fails the test
	 * otherwise.
	 */
	AlertDialog showing(java.util.function.Predicate<AlertDialog> which) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof AlertDialog && d.isShowing() && which.test((AlertDialog) d)) return (AlertDialog) d;
		}
		throw new AssertionError("no such dialog");
	}

	long reports(String what) {
		// Matches whole lines "push " + what + token; what ends with a space, as in "connected ",
		// so the token follows it.
		return ShadowLog.getLogsForTag("Taxi-eng").stream().filter(l -> l.msg.equals("push " + what + token())).count();
	}

	@Test
	public void pushedMessageShowsAndPushedDriverBecomesAFavourite() throws Exception {
		PushServer.send(token(), "type=message&message=" + enc("Heute 10 % & mehr"));
		AlertDialog dialog = alert("Heute 10 % & mehr");
		// A plain message carries no dm extra.
		assertNull(host.topActivity().getIntent().getStringExtra("dm"));
		// Turning the screen off and on must not add a second showing copy of the dialog.
		host.screenOffAndOn();
		assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && d instanceof AlertDialog
				&& "\nHeute 10 % & mehr\n".equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))).count());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.until(() -> !(host.topActivity() instanceof PushAlert), 5000);

		PushServer.send(token(), "type=driver&driverid=7&message=" + enc("Fahrer Erna Koslowski als Favorit speichern?"));
		dialog = alert("Fahrer Erna Koslowski als Favorit speichern?");
		// driverid travels to PushAlert; confirming adds a favourite named by the id, with the
		// driver's name in its street field.
		assertEquals("7", host.topActivity().getIntent().getStringExtra("driverid"));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.until(() -> app.getStore().favorits.stream().anyMatch(f -> "7".equals(f.name)), 10000);
		Store.FavouriteLocation driver = app.getStore().favorits.stream().filter(f -> "7".equals(f.name)).findFirst().get();
		assertEquals("Erna Koslowski", driver.street);
	}

	@Test
	public void replyToTheDriversMessageReachesTheServer() throws Exception {
		host.until(() -> ((TextView) overview.findViewById(R.id.textView1)).getText().toString().contains("Lange Reihe"), 15000);
		// Three yellow presses pass both form steps and send the order, as in Ui.order but without
		// waiting for the token.
		for (int i = 0; i < 3; i++) {
			AppHost.touch(overview.findViewById(R.id.ivLayer6));
			host.run(1500);
		}
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

		AlertDialog message = alert("Ich bin gleich da. Erna Koslowski");
		// dm "1" marks a driver message; its positive button opens a reply dialog whose view is an
		// EditText.
		assertEquals("1", host.topActivity().getIntent().getStringExtra("dm"));
		message.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.run(300);
		AlertDialog reply = showing(d -> shadowOf(d).getView() instanceof EditText);
		((EditText) shadowOf(reply).getView()).setText("Ich stehe vor der Tür");
		reply.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		alert("Alles klar, danke! Erna Koslowski");
		// The reply reaches /jobs exactly once, as a message action with the typed text in
		// userdata, encoded the same way.
		assertEquals(1, StubServer.requests.stream().filter(r -> r.contains("/jobs?") && r.contains(enc("<action>message</action>"))
				&& r.contains(enc("<userdata>Ich stehe vor der Tür</userdata>"))).count());
	}

	@Test
	public void droppedConnectionIsReportedOnceAndMadeAgainByTheKeepAlive() throws Exception {
		host.until(() -> reports("connected ") > 0, 10000);
		host.run(1000);
		long connects = reports("connected ");
		PushServer.dropConnections();
		// After the drop, a message pushed while disconnected must not show a PushAlert.
		host.until(() -> reports("connection lost ") > 0, 5000);
		PushServer.send(token(), "type=message&message=" + enc("Wieder da"));
		host.run(1000);
		assertFalse(host.topActivity() instanceof PushAlert);

		// Fires the alarms due one keep-alive interval from now; reconnecting delivers the message
		// and adds exactly one connect report.
		host.fireAlarms(System.currentTimeMillis() + TaxiService.PUSH_KEEP_ALIVE_INTERVALL);
		alert("Wieder da");
		assertEquals(connects + 1, reports("connected "));
		// The loss is reported only once.
		assertEquals(1, reports("connection lost "));
	}

	@Test
	public void finishedRideOpensItsRatingDialogAndOnceRatedOffersItsDriver() throws Exception {
		StubServer.settings.put("speed", "200");
		host.until(() -> ((TextView) overview.findViewById(R.id.textView1)).getText().toString().contains("Lange Reihe"), 15000);
		for (int i = 0; i < 3; i++) {
			AppHost.touch(overview.findViewById(R.id.ivLayer6));
			host.run(1500);
		}
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// host.running finds the rating activity even when it is not on top; its intent carries
		// the order token.
		host.until(() -> host.running(RatingDialogActivity.class) != null, 60000);
		RatingDialogActivity rating = (RatingDialogActivity) host.running(RatingDialogActivity.class);
		assertEquals(app.getAktuellerVorgang().token, rating.getIntent().getStringExtra("token"));
		// Nothing covers the dialog until the ride is rated.
		host.run(2000);
		assertSame(rating, host.topActivity());

		rating.findViewById(R.id.flying4).performClick();
		rating.findViewById(R.id.btnSendRating).performClick();
		host.until(() -> rating.isDestroyed(), 10000);
		// After the rating is sent, a driver push arrives that offers driver 7 as a favourite.
		alert("Fahrer Erna Koslowski als Favorit speichern?");
		assertEquals("7", host.topActivity().getIntent().getStringExtra("driverid"));
	}
}
