/*
 * Checks what SplashActivity does to a running app. Launching it finishes other screens such as
 * the profile and sets the start position to DataManager.HIDEPOSLAT. Finishing it clears the order
 * inputs kept in static DataManager fields and stops the background service, so the test sets
 * those fields directly beforehand.
 */
package com.selrofen.yugo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selrofen.yugo.AppHost;
import com.selrofen.yugo.DataManager;
import com.selrofen.yugo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
	AppHost host = new AppHost();

	@Before
	public void setUp() throws Exception {
		AppHost.startStubServer();
		AppHost.devicePosition(53.5530, 10.0080);
		AppHost.registeredUser();
	}

	@Test
	public void splashClosesTheOtherScreensAndWhenItEndsResetsTheOrderAndStopsTheService() throws Exception {
		Ui ui = Ui.start(host);
		ui.menu(R.id.menubutton1);
		host.until(() -> host.topActivity() instanceof ProfileActivity, 5000);
		ProfileActivity profile = (ProfileActivity) host.topActivity();
		// A wish and a time are set so their reset on finishing can be observed.
		DataManager.strWish = "Kindersitz";
		DataManager.iMinutes = 30;
		assertTrue(host.serviceRunning());

		SplashActivity splash = host.launch(SplashActivity.class);
		host.run(200);
		assertTrue(profile.isFinishing());
		// Delta 0 requires startLatitude to equal HIDEPOSLAT exactly.
		assertEquals(DataManager.HIDEPOSLAT, DataManager.startLatitude, 0);

		splash.finish();
		host.run(200);
		assertNull(DataManager.strWish);
		assertEquals(0, DataManager.iMinutes);
		assertFalse(host.serviceRunning());
	}
}
