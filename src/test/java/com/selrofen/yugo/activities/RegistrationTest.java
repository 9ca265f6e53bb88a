/*
 * Covers registration and profile editing. setUp starts the overview for a user who is not
 * registered. register() opens the welcome panel from the menu, starts RegistrationActivity,
 * checks its field validation, submits valid data and waits to be back on the overview. The tests
 * read the stored user from TaxiApplication and the requests StubServer received. The second test
 * also restarts the overview to see the stored company code choose the dev server.
 */
package com.selrofen.yugo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.selrofen.yugo.AppHost;
import com.selrofen.yugo.DataManager;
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
public class RegistrationTest {
	AppHost host = new AppHost();
	OverviewActivity overview;

	@Before
	public void setUp() throws Exception {
		AppHost.startStubServer();
		AppHost.devicePosition(53.5530, 10.0080);
		overview = host.startOverview();
	}

	/**
	 * Fills the four fields shared by the registration and profile screens and presses save; a
	 * rejected field shows a toast and the screen stays open.
	 */
	private void fill(android.app.Activity screen, String firstName, String lastName, String phone, String company) {
		((EditText) screen.findViewById(R.id.reg_vorname)).setText(firstName);
		((EditText) screen.findViewById(R.id.reg_name)).setText(lastName);
		((EditText) screen.findViewById(R.id.reg_telnr)).setText(phone);
		((EditText) screen.findViewById(R.id.reg_company)).setText(company);
		screen.findViewById(R.id.reg_savebutton).performClick();
	}

	private void register() throws Exception {
		overview.findViewById(R.id.buttonInfo).performClick();
		host.run(1500);
		overview.findViewById(R.id.menubutton1).performClick();
		host.run(1500);
		overview.findViewById(R.id.buttonGreenLogin).performClick();
		host.until(() -> host.topActivity() instanceof RegistrationActivity, 5000);
		RegistrationActivity registration = (RegistrationActivity) host.topActivity();

		// The empty last name is reported first; below, a phone number of one space also counts as
		// missing.
		fill(registration, "Maria", "", "040 555 123", "");
		assertEquals(registration.getString(R.string.STR_MESSAGE_INVALID_INPUT_LAST_NAME), ShadowToast.getTextOfLatestToast());
		fill(registration, "Maria", "Muster", " ", "");
		assertEquals(registration.getString(R.string.STR_MESSAGE_INVALID_INPUT_PHONE_NUMBER), ShadowToast.getTextOfLatestToast());

		// Valid data with an empty company passes, and returning to the overview marks the end of
		// registration.
		fill(registration, "Maria", "Muster", "040 555 123", "");
		host.until(() -> host.topActivity() == overview, 10000);
	}

	@Test
	public void registrationFromTheWelcomePanelStoresTheUserAndTheMenuOffersTheProfile() throws Exception {
		register();

		TaxiApplication app = TaxiApplication.getInstance(overview);
		Store.UserData user = app.getUserData();
		assertTrue(app.doCheckIsRegistered());
		assertEquals("Muster", user.lastName);
		assertEquals("040 555 123", user.phone);
		// Registration also stores push registration data, whose host comes from the server's
		// answer.
		assertEquals("push.yugo.example", user.androidPushRegistrationData.host);
		AlertDialog success = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(success.isShowing());
		// The success dialog shows its text through a custom TextView, so the text is read from
		// that view.
		assertEquals(overview.getString(R.string.MESSAGE_REGSUCCESS), ((TextView) shadowOf(success).getView()).getText().toString());
		// Once the user is registered, the first menu row reads as the profile, and menubutton1
		// then opens ProfileActivity.
		assertEquals(overview.getString(R.string.MENU_PROFILE), ((TextView) overview.findViewById(R.id.tvMenuZeile1)).getText().toString());
	}

	@Test
	public void profileIsPrefilledAndSavedAndItsCompanyCodeChoosesTheServerOfTheNextStart() throws Exception {
		register();
		// The success dialog is dismissed so it does not cover the menu.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		overview.findViewById(R.id.buttonInfo).performClick();
		host.run(1500);
		overview.findViewById(R.id.menubutton1).performClick();
		host.until(() -> host.topActivity() instanceof ProfileActivity, 5000);
		ProfileActivity profile = (ProfileActivity) host.topActivity();
		assertEquals("Muster", ((EditText) profile.findViewById(R.id.reg_name)).getText().toString());

		// The profile also rejects a blank phone, before the company code is looked at.
		fill(profile, "Maria", "Muster-Lang", "", TaxiApplication.CODE_DEV);
		assertEquals(profile.getString(R.string.STR_MESSAGE_INVALID_INPUT_PHONE_NUMBER), ShadowToast.getTextOfLatestToast());
		fill(profile, "Maria", "Muster-Lang", "040 555 999", TaxiApplication.CODE_DEV);
		host.until(() -> host.topActivity() == overview, 10000);

		TaxiApplication app = TaxiApplication.getInstance(overview);
		assertEquals("Muster-Lang", app.getUserData().lastName);
		assertEquals(TaxiApplication.CODE_DEV, app.getUserData().company);
		// %3E and %3C are the encoded > and <, so this matches an update element with value 1 in
		// the last request.
		assertTrue(StubServer.requests.get(StubServer.requests.size() - 1).contains("update%3E1%3C"));

		overview.finish();
		host.run(500);
		// Clearing the requests makes index 0 the first request of the next start.
		StubServer.requests.clear();
		host.startOverview();
		// With CODE_DEV stored as company, the next start uses the dev base URL and asks the dev
		// config host first, and the user no longer counts as registered.
		assertEquals("http://api.dev.yugo.example/", DataManager.strBaseUrl);
		assertTrue(StubServer.requests.get(0).startsWith("config.dev.yugo.example/config?"));
		assertTrue(!app.doCheckIsRegistered());
	}
}
