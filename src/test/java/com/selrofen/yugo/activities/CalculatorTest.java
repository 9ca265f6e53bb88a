/*
 * Tests the fare calculator on the overview. For a registered user, menu button 3 switches it on,
 * and the two typed addresses lead to a route with a price and distance. Once the stub server
 * fails routes, a new address must give the no-data toast and a cost of zero. Without registration
 * the menu only shows a toast and leaves the calculator off.
 */
package com.selrofen.yugo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.selrofen.yugo.AppHost;
import com.selrofen.yugo.DataManager;
import com.selrofen.yugo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CalculatorTest {
	AppHost host = new AppHost();

	@Before
	public void setUp() throws Exception {
		AppHost.startStubServer();
		AppHost.devicePosition(53.5530, 10.0080);
	}

	/**
	 * Sends the keyboard's done action, as a user confirming the field would, then gives the
	 * lookup 2 s of app time.
	 */
	void type(Ui ui, int field, String address) throws Exception {
		EditText text = (EditText) ui.overview.findViewById(field);
		text.setText(address);
		text.onEditorAction(EditorInfo.IME_ACTION_DONE);
		host.run(2000);
	}

	@Test
	public void typedAddressesGiveARouteWithPriceAndDistance() throws Exception {
		AppHost.registeredUser();
		Ui ui = Ui.start(host);
		ui.menu(R.id.menubutton3);
		assertTrue(ui.overview.fahrpreisRechnerAn);

		type(ui, R.id.txtStart, "Lange Reihe 20 Hamburg");
		type(ui, R.id.txtZiel, "Hofweg 50 Hamburg");
		// routeCost stays 0 until a route answer has been handled, so this waits for the first
		// route.
		host.until(() -> DataManager.routeCost > 0, 10000);

		assertTrue(DataManager.routeDistance > 1500 && DataManager.routeDistance < 5000);
		// Expects 3.5 plus 2.0 per kilometre; e.g. a 2400 m route gives 3.5 + 4.8 = 8.3.
		assertEquals(3.5 + 2.0 * DataManager.routeDistance / 1000, DataManager.routeCost, 0.01);
		assertTrue(ui.text(R.id.txtPreisGoogle).contains(ui.overview.getString(R.string.CALCULATOR_COST)));
		assertTrue(ui.text(R.id.txtEntfernungGoogle).contains(ui.overview.getString(R.string.UNIT_KILOMETERS)));

		// From here on the stub server is set to fail routes for the rest of this test.
		StubServer.settings.put("route", "fail");
		type(ui, R.id.txtZiel, "Steindamm 5 Hamburg");
		host.until(() -> ui.overview.getString(R.string.Toast_NoData).equals(ShadowToast.getTextOfLatestToast()), 10000);
		assertEquals(0, DataManager.routeCost, 0);
	}

	@Test
	public void unregisteredUserIsToldToRegisterFirst() throws Exception {
		Ui ui = Ui.start(host);
		ui.menu(R.id.menubutton3);
		assertEquals(ui.overview.getString(R.string.Register_First), ShadowToast.getTextOfLatestToast());
		assertTrue(!ui.overview.fahrpreisRechnerAn);
	}
}
