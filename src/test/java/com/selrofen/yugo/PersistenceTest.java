package com.selrofen.yugo;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PersistenceTest {

	/** The app as it comes back after its process ended: a new Application on the same files. */
	static TaxiApplication restarted(final Context base) {
		TaxiApplication app = new TaxiApplication() {
			{
				attachBaseContext(base);
			}
		};
		app.onCreate();
		return app;
	}

	@Test
	public void userFavouritesOrderAndRidesSurviveARestart() {
		TaxiApplication app = TaxiApplication.getInstance(AppHost.app());
		app.getUserData().userId = "u7";
		app.getUserData().lastName = "Muster";
		Store.FavouriteLocation place = new Store.FavouriteLocation();
		place.name = "0";
		place.street = "Hofweg";
		app.addFavoriteLocation(place);
		app.addFavoriteLocation(place);
		app.neuerVorgang().token = "j9";
		app.doStoreVorgang();
		Map<String, String> ride = new HashMap<String, String>();
		ride.put("token", "j9");
		ride.put("score", "5");
		app.doAddTaxi(ride);

		TaxiApplication again = restarted(AppHost.app().getBaseContext());
		assertEquals("u7", again.getUserData().userId);
		assertEquals("Hofweg", again.getFavouriteLocations().get(0).street);
		assertEquals(1, again.getFavouriteLocations().size());
		assertEquals(2, again.getStore().favcounters.get(0).counter);
		assertEquals("j9", again.getAktuellerVorgang().token);
		assertEquals("5", again.ratedTaxis.get(0).get("score"));
	}
}
