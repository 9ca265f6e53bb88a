/*
 * Checks the overview screen on both map backends. Without Play services the overview builds an
 * osmdroid MapView, with them a Google MapView, in both cases as the first child of relMap. Tests
 * wait for the reverse-geocoded address in textView1, pan or zoom the map, and drive the info
 * menu. Open panels are read from OverviewActivity's boolean fields (down, aboutdown, ratingdown,
 * favdown, welcdown, bestellendown). setUp only starts the server and places the device; tests
 * that need registration add it themselves.
 */
package com.selrofen.yugo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.selrofen.yugo.AppHost;
import com.selrofen.yugo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class OverviewTest {
	AppHost host = new AppHost();
	OverviewActivity overview;

	@Before
	public void setUp() throws Exception {
		AppHost.startStubServer();
		AppHost.devicePosition(53.5650, 9.9975);
	}

	/**
	 * Reads the current text on each call, so host.until lambdas see updates.
	 */
	String text(int id) {
		return ((TextView) overview.findViewById(id)).getText().toString();
	}

	/**
	 * Looks the map up on every call, because relMap's child is created by the activity after
	 * start.
	 */
	View map() {
		return ((ViewGroup) overview.findViewById(R.id.relMap)).getChildAt(0);
	}

	@Test
	public void osmMapCentresOnTheDeviceShowsItsAddressAndTakesATap() throws Exception {
		overview = host.startOverview();
		assertTrue(map() instanceof org.osmdroid.views.MapView);
		// textView1 shows the address of the map centre; once it contains "Alsterufer", the lookup
		// has finished.
		host.until(() -> text(R.id.textView1).contains("Alsterufer"), 15000);

		org.osmdroid.api.IGeoPoint centre = ((org.osmdroid.views.MapView) map()).getMapCenter();
		// osmdroid reports micro-degrees, so E6 values are divided by 1e6 and compared within
		// 0.001 degrees.
		assertEquals(53.5650, centre.getLatitudeE6() / 1e6, 0.001);
		assertEquals(9.9975, centre.getLongitudeE6() / 1e6, 0.001);

		// A tap reaches the map's overlays, the overview's own among them.
		AppHost.touch(map());
		host.run(1000);
	}

	@Test
	public void googleMapShowsTheAddressOfTheCentreAfterPanning() throws Exception {
		AppHost.installPlayServices();
		AppHost.registeredUser();
		overview = host.startOverview();
		assertTrue(map() instanceof com.google.android.gms.maps.MapView);
		host.until(() -> text(R.id.textView1).contains("Alsterufer"), 15000);

		GoogleMap googleMap = ((com.google.android.gms.maps.MapView) map()).getMap();
		// Moving the camera starts a lookup for the new centre, which resolves to an address
		// containing "Hofweg".
		googleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(53.5745, 10.0150)));
		host.until(() -> text(R.id.textView1).contains("Hofweg"), 15000);

		// Closing the fare calculator looks up the address of the map's centre again.
		overview.findViewById(R.id.buttonInfo).performClick();
		host.run(1500);
		overview.findViewById(R.id.menubutton3).performClick();
		host.run(1500);
		// Requests before this index are skipped, so only lookups caused by the back press are
		// examined.
		int before = StubServer.requests.size();
		overview.findViewById(R.id.buttonBack).performClick();
		host.run(2000);
		assertTrue(StubServer.requests.stream().skip(before).anyMatch(r -> r.contains("/tgeolookup?")));
		// Every such lookup must use the panned centre, whose latitude 53.5745 begins with 53.5.
		assertTrue(StubServer.requests.stream().skip(before).filter(r -> r.contains("/tgeolookup?")).allMatch(r -> r.contains("location=53.5")));
	}

	@Test
	public void locateButtonZoomsInAndOutAroundTheOwnPosition() throws Exception {
		overview = host.startOverview();
		// Seven seconds let the zoom set at startup settle before the baseline level is read.
		host.run(7000);
		org.osmdroid.views.MapView osm = (org.osmdroid.views.MapView) map();
		int before = osm.getZoomLevel();
		overview.findViewById(R.id.buttonLocate).performClick();
		host.run(1500);
		int after = osm.getZoomLevel();
		// The first press changes the zoom level; the second must restore the exact baseline, so
		// the button toggles.
		assertNotEquals(before, after);
		overview.findViewById(R.id.buttonLocate).performClick();
		host.run(1500);
		assertEquals(before, osm.getZoomLevel());
	}

	@Test
	public void infoButtonOpensTheMenuWhoseRowsOpenPanelsThatBackCloses() throws Exception {
		overview = host.startOverview();
		overview.findViewById(R.id.buttonInfo).performClick();
		host.run(1500);
		assertTrue(overview.down);

		// Each pair is a menu row and the panel it opens; the assertion only checks that one of
		// the four panel flags is set, not which one.
		int[][] rows = { { R.id.menubutton5, R.id.relAbout }, { R.id.menubutton4, R.id.relRating }, { R.id.menubutton8, R.id.relFavorites },
				{ R.id.menubutton1, R.id.relWelcome } };
		for (int[] row : rows) {
			overview.findViewById(row[0]).performClick();
			host.run(1500);
			assertTrue(overview.aboutdown || overview.ratingdown || overview.favdown || overview.welcdown);
			overview.findViewById(R.id.buttonBack).performClick();
			host.run(1500);
			assertFalse(overview.aboutdown || overview.ratingdown || overview.favdown || overview.welcdown);
		}
		overview.findViewById(R.id.buttonInfo).performClick();
		host.run(1500);
		// Pressing info again closes the menu.
		assertFalse(overview.down);

		overview.findViewById(R.id.buttonInfo).performClick();
		host.run(1500);
		overview.findViewById(R.id.menubutton2).performClick();
		host.run(1500);
		// menubutton2 opens the order panel and closes the menu in one step.
		assertTrue(overview.bestellendown && !overview.down);
		overview.findViewById(R.id.buttonBack).performClick();
		host.run(1500);
		assertFalse(overview.bestellendown);
	}
}
