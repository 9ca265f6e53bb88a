package com.selrofen.yugo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.location.Address;

import com.selrofen.yugo.service.TaxiButtonResponse;
import com.thoughtworks.xstream.security.ForbiddenClassException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {

	@Test
	public void writesAllPartsAndReadsThemBack() {
		Store store = new Store();
		Store.Taxi taxi = new Store.Taxi();
		taxi.nickName = "Erna";
		taxi.beginTime = new Date(1700000000000L);
		store.taxis = new ArrayList<Store.Taxi>();
		store.taxis.add(taxi);
		Store.FavouriteLocation home = new Store.FavouriteLocation();
		home.street = "Lange Reihe";
		home.latitude = 53.5;
		store.favorits = new ArrayList<Store.FavouriteLocation>();
		store.favorits.add(home);
		Store.Haeufigkeit counter = new Store.Haeufigkeit();
		counter.identifier = "Lange Reihe";
		counter.counter = 3;
		store.favcounters = new ArrayList<Store.Haeufigkeit>();
		store.favcounters.add(counter);
		store.vorgang = new Store.Vorgang();
		store.vorgang.token = "t1";
		store.userData = new Store.UserData();
		store.userData.lastName = "Muster";
		store.userData.androidPushRegistrationData = new TaxiButtonResponse.AndroidPushRegistrationData();
		store.userData.androidPushRegistrationData.port = 5222;
		store.FirstStartFlag = 1;
		store.pollingStatus = new Store.PollingStatus();
		store.pollingStatus.token = "t1";

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		store.toXML(out);
		Store back = Store.parseXML(new ByteArrayInputStream(out.toByteArray()));

		assertEquals("Erna", back.taxis.get(0).nickName);
		assertEquals(taxi.beginTime, back.taxis.get(0).beginTime);
		assertEquals("Lange Reihe", back.favorits.get(0).street);
		assertEquals(53.5, back.favorits.get(0).latitude, 0);
		assertEquals(3, back.favcounters.get(0).counter);
		assertEquals("t1", back.vorgang.token);
		assertEquals(Integer.valueOf(8), back.vorgang.zustand);
		assertEquals("Muster", back.userData.lastName);
		assertEquals(5222, back.userData.androidPushRegistrationData.port);
		assertEquals(1, back.FirstStartFlag);
		assertEquals("t1", back.pollingStatus.token);
	}

	@Test
	public void refusesXmlNamingATypeOutsideTheAllowList() {
		String xml = "<com.selrofen.yugo.Store><taxis class=\"java.lang.ProcessBuilder\"/></com.selrofen.yugo.Store>";
		assertThrows(ForbiddenClassException.class,
				() -> Store.parseXML(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))));
	}

	@Test
	public void favouriteLocationFromAddress() {
		Address address = new Address(Locale.GERMANY);
		address.setLatitude(53.55);
		address.setLongitude(10.0);
		assertNull("no street", Store.makeFavouriteLocation(address));

		address.setThoroughfare("Hauptstraße");
		address.setFeatureName("12");
		assertNull("no city", Store.makeFavouriteLocation(address));

		address.setSubAdminArea("Kreis Pinneberg");
		assertEquals("Kreis Pinneberg", Store.makeFavouriteLocation(address).city);

		address.setLocality("Hamburg");
		Store.FavouriteLocation loc = Store.makeFavouriteLocation(address);
		assertEquals("Hamburg", loc.city);
		assertEquals("Hauptstraße", loc.street);
		assertEquals("12", loc.streetNumber);
		assertEquals(53.55, loc.latitude, 0);

		address.setFeatureName("Hauptstraße");
		assertEquals("", Store.makeFavouriteLocation(address).streetNumber);
	}
}
