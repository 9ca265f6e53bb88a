/*
 * Tests reverse and forward geocoding against the stub server. With the bing geoservice, the
 * overview's start sends a point lookup, and an address typed into the calculator's start field is
 * geocoded through the Locations query to a position. Then own, osm and yahoo are each set through
 * DataManager in turn. Each must name a test point by its street in the address line and in
 * TaxiApplication.currentLocation.
 */
package com.selrofen.yugo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.selrofen.yugo.AppHost;
import com.selrofen.yugo.DataManager;
import com.selrofen.yugo.R;
import com.selrofen.yugo.TaxiApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GeocodingTest {
	AppHost host = new AppHost();

	@Before
	public void setUp() throws Exception {
		AppHost.startStubServer();
		AppHost.devicePosition(53.5530, 10.0080);
		AppHost.registeredUser();
	}

	@Test
	public void eachGeoserviceNamesThePointAndBingFindsATypedAddress() throws Exception {
		StubServer.settings.put("geoservice", "bing");
		Ui ui = Ui.start(host);
		assertTrue(StubServer.requests.stream().anyMatch(r -> r.startsWith("dev.virtualearth.net/REST/v1/Locations/")));

		ui.menu(R.id.menubutton3);
		EditText start = (EditText) ui.overview.findViewById(R.id.txtStart);
		start.setText("Steindamm 80 Hamburg");
		start.onEditorAction(EditorInfo.IME_ACTION_DONE);
		// startLatitude holds DataManager.HIDEPOSLAT until the typed address has been placed.
		host.until(() -> DataManager.startLatitude != DataManager.HIDEPOSLAT, 10000);
		assertEquals(53.556, DataManager.startLatitude, 0.001);
		assertEquals(10.0157, DataManager.startLongitude, 0.001);
		assertTrue(StubServer.requests.stream().anyMatch(r -> r.startsWith("dev.virtualearth.net/REST/v1/Locations?") && r.contains("Steindamm")));
		ui.click(R.id.buttonBack);
		host.run(3000);

		String[] services = { "own", "osm", "yahoo" };
		double[][] points = { { 53.5740, 10.0150 }, { 53.5650, 9.9975 }, { 53.7065, 10.0010 } };
		String[] streets = { "Hofweg", "Alsterufer", "Rathausallee" };
		for (int i = 0; i < services.length; i++) {
			// Switched through the static field directly, without a new config.
			DataManager.strGeoservice = services[i];
			// Longitude comes first: points are stored as latitude, longitude, so for own this
			// passes 10.0150 and then 53.5740.
			ui.overview.getAddressFromLocation(points[i][1], points[i][0], ui.overview, null);
			// Copied to a local that is not reassigned, so the lambda below can read it.
			String street = streets[i];
			host.until(() -> ui.text(R.id.textView1).startsWith(street), 10000);
			assertEquals(street, TaxiApplication.currentLocation.street.trim());
		}
	}
}
