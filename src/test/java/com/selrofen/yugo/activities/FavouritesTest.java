/*
 * Tests the favourites list behind the right button: places and drivers are added through dialogs,
 * bad input and unknown drivers are refused with toasts, and an entry is deleted. The remaining
 * place is then tapped to fill the order form, and an order is placed for it. The test reads the
 * favourite list taken from TaxiApplication after each step to count entries. Ordering a typed
 * place checks that the address, not a position, goes to the stub server.
 */
package com.selrofen.yugo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import com.selrofen.yugo.AppHost;
import com.selrofen.yugo.R;
import com.selrofen.yugo.Store;
import com.selrofen.yugo.TaxiApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {
	AppHost host = new AppHost();
	Ui ui;

	@Before
	public void setUp() throws Exception {
		AppHost.startStubServer();
		AppHost.devicePosition(53.5530, 10.0080);
		AppHost.registeredUser();
		ui = Ui.start(host);
	}

	/**
	 * Opens the favourites dialog and its new-place alert, then fills street, house number and
	 * city. It confirms with the positive button and runs 300 ms so the list can update.
	 */
	void addPlace(String street, String number, String city) throws Exception {
		ui.click(R.id.buttonRight);
		ShadowDialog.getLatestDialog().findViewById(R.id.btnNewFavLocation).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.editstrasse)).setText(street);
		((EditText) dialog.findViewById(R.id.edithouse)).setText(number);
		((EditText) dialog.findViewById(R.id.editstadt)).setText(city);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.run(300);
	}

	/**
	 * The driver alert has a single field, reached through its shadow's custom view. The 2 s run
	 * lets the driver lookup reach the stub server.
	 */
	void addDriver(String number) throws Exception {
		ui.click(R.id.buttonRight);
		ShadowDialog.getLatestDialog().findViewById(R.id.btnNewFavDriver).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowView(dialog)).setText(number);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.run(2000);
	}

	/**
	 * Robolectric's shadow returns the view set on the alert dialog, i.e. the single input field
	 * of the driver dialog.
	 */
	static android.view.View shadowView(AlertDialog dialog) {
		return org.robolectric.Shadows.shadowOf(dialog).getView();
	}

	@Test
	public void placesAndDriversAreAddedUsedAndDeletedAndATypedPlaceIsOrdered() throws Exception {
		List<Store.FavouriteLocation> favourites = TaxiApplication.getInstance(ui.overview).getFavouriteLocations();
		ui.menu(R.id.menubutton8);

		addPlace("Hofweg", "", "Hamburg");
		// An empty house number is refused with this toast and adds no entry.
		assertEquals(ui.overview.getString(R.string.STR_MESSAGE_INVALID_INPUT_NUMBER), ShadowToast.getTextOfLatestToast());
		addPlace("Hofweg", "7", "Hamburg");
		addDriver("12");
		addDriver("99");
		// Driver 99 is unknown to the stub, so only the place and driver 12 are stored, giving the
		// count of 2 below.
		assertEquals(ui.overview.getString(R.string.MESSAGE_DRIVERNOTFOUND), ShadowToast.getTextOfLatestToast());
		assertEquals(2, favourites.size());
		// A driver favourite keeps the driver's name in its street field.
		assertEquals("Murat Yilmaz", favourites.get(1).street);

		ListView list = (ListView) ui.overview.findViewById(R.id.favoriten_list);
		list.performItemClick(null, 1, 1);
		// Tapping the driver entry shows a message ending in the driver's phone number.
		assertTrue(Ui.latestMessage().endsWith("040 1111 012"));

		// The delete button is taken from the row view the adapter builds for entry 1, and the
		// confirm alert is answered yes, leaving only the place.
		list.getAdapter().getView(1, null, list).findViewById(R.id.btndelitem).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.run(300);
		assertEquals(1, favourites.size());

		list.performItemClick(null, 0, 0);
		host.run(1500);
		assertEquals("Hofweg", ui.text(R.id.etStreet));
		assertEquals("7", ui.text(R.id.etHouse));
		// Tapping the place fills street and house, opens the order panel and closes the menu.
		assertTrue(ui.overview.bestellendown);
		assertFalse(ui.overview.isMenuOpen());
		// The place typed into the dialog has no coordinates; the server places the order by its address.
		ui.yellowButton();
		// After the two presses the latest alert is answered with its negative button, and the
		// status text must then turn to the looking-for-taxi message.
		ui.yellowButton();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		host.until(() -> ui.text(R.id.tvAnkunft).equals(ui.overview.getString(R.string.Looking_for_taxi)), 10000);
		// The order URL carries the address form-encoded, the space becoming "+", as in
		// "Hofweg+7".
		assertTrue(StubServer.requests.stream().anyMatch(r -> r.contains("/order?") && r.contains("Hofweg+7")));
	}
}
