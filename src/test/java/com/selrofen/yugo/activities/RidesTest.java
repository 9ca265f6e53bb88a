/*
 * Follows a ride from order to rating. Once the order reaches zustand 4, the rides panel lists it,
 * and the row's rating button opens RatingDialogActivity. Sending the rating posts it to /jobs and
 * stores the score in app.ratedTaxis. Rows are built directly through the list adapter's getView,
 * so they need not be on screen.
 */
package com.selrofen.yugo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selrofen.yugo.AppHost;
import com.selrofen.yugo.R;
import com.selrofen.yugo.TaxiApplication;
import com.selrofen.yugo.dialogs.RatingDialogActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RidesTest {
	AppHost host = new AppHost();

	@Before
	public void setUp() throws Exception {
		AppHost.startStubServer();
		AppHost.devicePosition(53.5530, 10.0080);
		AppHost.registeredUser();
	}

	@Test
	public void rideIsListedRatedOnTheServerAndShowsItsStars() throws Exception {
		Ui ui = Ui.start(host);
		ui.order();
		TaxiApplication app = TaxiApplication.getInstance(ui.overview);
		host.until(() -> app.getAktuellerVorgang().zustand == 4, 20000);

		ui.menu(R.id.menubutton4);
		ListView list = (ListView) ui.overview.findViewById(R.id.rating_list);
		// The newest ride is the last adapter row, and the same index reads ratedTaxis below, so
		// both keep the same order.
		int last = list.getAdapter().getCount() - 1;
		View row = list.getAdapter().getView(last, null, list);
		String pickup = ((TextView) row.findViewById(R.id.tvTaxifahrtZeile3)).getText().toString();
		// The pickup line is the FETCHTIME label, a two-digit hh:mm time, a comma, then the
		// address.
		assertTrue(pickup, pickup.matches(ui.overview.getString(R.string.FETCHTIME) + ": \\d\\d:\\d\\d, .*"));
		assertEquals(View.VISIBLE, row.findViewById(R.id.btnRating).getVisibility());
		row.findViewById(R.id.btnRating).performClick();
		host.until(() -> host.topActivity() instanceof RatingDialogActivity, 5000);
		RatingDialogActivity rating = (RatingDialogActivity) host.topActivity();
		// Three rating views are tapped; the score sent and stored afterwards is 4.
		rating.findViewById(R.id.flying4).performClick();
		rating.findViewById(R.id.flying7).performClick();
		rating.findViewById(R.id.flying15).performClick();
		rating.findViewById(R.id.btnSendRating).performClick();
		host.until(() -> rating.isDestroyed(), 10000);

		String token = app.getAktuellerVorgang().token;
		// %3Cscore%3E4%3C is the URL-encoded score element with value 4, sent along with the order
		// token.
		assertTrue(StubServer.requests.stream().anyMatch(r -> r.contains("/jobs?") && r.contains(token) && r.contains("%3Cscore%3E4%3C")));
		HashMap<String, String> ride = app.ratedTaxis.get(last);
		assertEquals("4", ride.get("score"));
		// The row is built again so it reflects the score: stars visible, and the rating button
		// invisible but still taking its space.
		View shown = list.getAdapter().getView(last, null, list);
		assertEquals(View.VISIBLE, shown.findViewById(R.id.imgRatings).getVisibility());
		assertEquals(View.INVISIBLE, shown.findViewById(R.id.btnRating).getVisibility());
	}
}
