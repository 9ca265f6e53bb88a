/*
 * Simulates a process restart. Once an order is accepted, the overview is finished and the
 * application's onCreate runs again to reload what it stored. The launcher flow then starts again
 * through Ui.start. The user id, favourites, order token and saved ride are compared with the
 * values captured before the restart.
 */
package com.selrofen.yugo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selrofen.yugo.AppHost;
import com.selrofen.yugo.TaxiApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class PersistenceTest {

	@Test
	public void userFavouritesOrderAndAcceptedRideSurviveARestartFromTheLauncher() throws Exception {
		AppHost.startStubServer();
		AppHost.devicePosition(53.5530, 10.0080);
		String userId = AppHost.registeredUser().userid;
		AppHost host = new AppHost();
		Ui ui = Ui.start(host);
		ui.order();
		TaxiApplication app = TaxiApplication.getInstance(ui.overview);
		// Waiting for zustand 4 makes sure the accepted ride, including the driver's phone, is
		// saved before the restart.
		host.until(() -> app.getAktuellerVorgang().zustand == 4, 20000);
		String token = app.getAktuellerVorgang().token;

		// The process ends; the next one reads the engine's files and starts from the launcher.
		ui.overview.finish();
		host.run(500);
		// Calling onCreate again on the same application object makes it reload its stored state
		// before the second start.
		app.onCreate();
		Ui.start(host);

		assertEquals(userId, app.getUserData().userId);
		assertTrue(app.getFavouriteLocations().stream().anyMatch(f -> "Lange Reihe".equals(f.street)));
		assertEquals(token, app.getAktuellerVorgang().token);
		// Exactly one ride must exist, so reloading must not duplicate the saved entry, and a real
		// ride carries no faketaxi value.
		assertEquals(1, app.ratedTaxis.size());
		HashMap<String, String> ride = app.ratedTaxis.get(0);
		assertEquals(token, ride.get("token"));
		assertEquals("040 1111 007", ride.get("phone"));
		assertNull(ride.get("faketaxi"));
	}
}
