/*
 * Holds the app's persisted state (taxi list, favourite locations, Haeufigkeit counters, the
 * current Vorgang, user data and polling status) and converts it to and from XML with XStream.
 * Every reading path goes through createReadingXStream. That method first allows no types and then
 * admits null, primitives, collections, String, Date and classes under com.selrofen.yugo, so input
 * naming any other class fails to parse. Writing builds a plain XStream with the same DomDriver.
 * makeFavouriteLocation turns a geocoder Address into a FavouriteLocation, or null when street or
 * city is missing.
 */
package com.selrofen.yugo;

import android.location.Address;

import com.selrofen.yugo.service.TaxiButtonResponse;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class Store {
	public List<Taxi> taxis;
	public List<FavouriteLocation> favorits;
	public List<Haeufigkeit> favcounters;
	public Vorgang vorgang;
	public UserData userData;
	public int FirstStartFlag;
	public PollingStatus pollingStatus;
	private static final String TAG = "TAXI-Store";

	/**
	 * Order matters: NoTypePermission.NONE clears every permission, and each later call adds one
	 * allowed group. PrimitiveTypePermission also covers the boxed wrappers, such as the Double
	 * and Integer fields used in the nested classes.
	 */
	private static XStream createReadingXStream() {
		XStream xstream = new XStream(new DomDriver());
		xstream.addPermission(NoTypePermission.NONE);
		xstream.addPermission(NullPermission.NULL);
		xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
		// Admits any Collection implementation, so List fields can be restored as whatever
		// concrete list the XML names, for example ArrayList.
		xstream.allowTypeHierarchy(Collection.class);
		xstream.allowTypes(new Class[] { String.class, Date.class });
		// The "**" wildcard matches the package and every subpackage. This covers the nested
		// classes here and the push registration type from the service package held by UserData.
		xstream.allowTypesByWildcard(new String[] { "com.selrofen.yugo.**" });
		return xstream;
	}

	/**
	 * The cast throws ClassCastException if the root element is some other allowed type rather
	 * than a Store.
	 */
	static Store parseXML(InputStream is) {
		XStream xstream = createReadingXStream();
		return (Store) xstream.fromXML(is);
	}
	
	/**
	 * Writes this object and everything it references. The output uses the same DomDriver format
	 * that parseXML reads back.
	 */
	void toXML(OutputStream os) {
		XStream xstream = new XStream(new DomDriver());
		xstream.toXML(this, os);	
	}

	/**
	 * Result is null unless both a street and a city are found; name stays null and accuracy stays
	 * 0. Example: thoroughfare "Main Street", featureName "12", locality null, subAdminArea
	 * "District" gives street "Main Street", streetNumber "12", city "District".
	 */
	public static FavouriteLocation makeFavouriteLocation(Address address) {
		FavouriteLocation loc = new FavouriteLocation();
		loc.latitude = address.getLatitude();
		loc.longitude = address.getLongitude();
		
		if(address.getThoroughfare() != null){
		loc.street = address.getThoroughfare();
			
			// A feature name equal to the thoroughfare is not treated as a house number, so
			// streetNumber becomes "" rather than repeating the street.
			if(address.getFeatureName() != null && !(address.getFeatureName().equals(address.getThoroughfare())))
			loc.streetNumber = address.getFeatureName(); 
			else
			loc.streetNumber = "";
		
			// Locality is preferred, with subAdminArea as fallback. Without either, the whole
			// location is dropped even though the street was set.
			if (address.getLocality() != null)
			loc.city = address.getLocality();
			else if (address.getSubAdminArea() != null)
			loc.city = address.getSubAdminArea();
			else
			loc = null;
		
		} else loc = null;
		
		 return loc;
		
	}

	public static final class PollingStatus implements Cloneable {

		public String token;
		
		

	}

	/**
	 * Coordinates are boxed Doubles, so they can be null when read from XML that lacks them.
	 */
	public static final class FavouriteLocation implements Cloneable {
		public String name;
		public String street;
		public String streetNumber;
		public String city;
		public Double latitude;
		public Double longitude;
		public int accuracy;
		
		/**
		 * FavouritLocation-Objekt duplizieren 
		 */
		@Override
		public FavouriteLocation clone() {
			// Object.clone gives a shallow copy. All fields are Strings, Doubles or an int, none
			// of which can be changed in place, so the copy behaves independently. The class
			// implements Cloneable, so the catch branch is not reached in practice.
			FavouriteLocation location = null;

			try {
				location = (FavouriteLocation) super.clone();


			} catch (CloneNotSupportedException e) {
			}

			return location;
		}

		/**
		 * Uses the restricted reader, so only the allowed types may appear in the string.
		 */
		public static FavouriteLocation parseXML(String xmlString) {
			XStream xstream = createReadingXStream();
			return (FavouriteLocation) xstream.fromXML(xmlString);
		}
		
		public String toXML() {
			XStream xstream = new XStream(new DomDriver());
			return xstream.toXML(this);
		}

	}

	public static final class Haeufigkeit implements Cloneable {
		
		public String identifier;
		public int counter;
		
		/**
		 * Haeufigkeits-Objekt duplizieren 
		 */
		@Override
		public Haeufigkeit clone() {
			// Shallow copy; identifier and counter are immutable or primitive, so original and
			// copy cannot affect each other.
			Haeufigkeit obj = null;

			try {
				obj = (Haeufigkeit) super.clone();


			} catch (CloneNotSupportedException e) {
			}

			return obj;
		}

		public static Haeufigkeit parseXML(String xmlString) {
			XStream xstream = createReadingXStream();
			return (Haeufigkeit) xstream.fromXML(xmlString);
		}
		
		public String toXML() {
			XStream xstream = new XStream(new DomDriver());
			return xstream.toXML(this);
		}

	}
	
	public static final class Taxi implements Cloneable {
		
		public String token;
		public String nickName;
		public String phone;
		public String nickId;
		public Date beginTime;
		public Date lastTour;
		public String icon;
		public String motto;
		
		@Override
		public Taxi clone() {
			// Shallow copy: the beginTime and lastTour Date objects are shared with the original,
			// so mutating one Date is seen through both.
			Taxi obj = null;

			try {
				obj = (Taxi) super.clone();


			} catch (CloneNotSupportedException e) {
			}

			return obj;
		}
		
		public static Taxi parseXML(String xmlString) {
			XStream xstream = createReadingXStream();
			return (Taxi) xstream.fromXML(xmlString);
		}
		
		public String toXML() {
			XStream xstream = new XStream(new DomDriver());
			return xstream.toXML(this);
		}

	}	
	
	/**
	 * Fields start with fixed defaults: coordinates 0.0, anzahlPersonen 1, zustand 8, and score
	 * and comment set to their own field names. Most other fields start null.
	 */
	public static final class Vorgang implements Cloneable {

		public String token = null;

		public Double longitude = 0.0;
		public Double latitude = 0.0;
		public String street = null;
		public String streetnumber = null;
		public String zip = null;
		public String city = null;
		public Double destlatitude = 0.0;
		public Double destlongitude = 0.0;
		public String deststreet = null;
		public String deststreetnumber = null;
		public String destzip = null;
		public String destcity = null;
		public Date ankunftszeit = null;
		public Date geschaetzteAnkunftszeit = null;
		public Date pendingUntilDate = null;
		public Integer anzahlPersonen = 1;
		public String extrawunsch = null;
		public boolean flagManual = false;
		public boolean vorbestellung = false;
		
		public Integer zustand = 8;

		public Double entfernung = 0.0;
		public Integer verbleibendeSekunden = 0;
		public Double followLatitude = 0.0;
		public Double followLongitude = 0.0;
		public String nickName = null;
		public String phone = null;
		public String nickId = null;
		public Date lastTour = null;
		public String icon = null;
		public String motto = null;
		public String plate = null;
		public String score = "score";
		public String comment = "comment";
		public boolean faketaxi = false;
		public boolean beikunde = false;
		public boolean done = false;
		public String free1 = null;
		public String free2 = null;
		public String free3 = null;
		public String free4 = null;
		
		/**
		 * Vorgangs-Objekt duplizieren 
		 */
		@Override
		public Vorgang clone() {
			// Shallow copy; the Date fields ankunftszeit, geschaetzteAnkunftszeit,
			// pendingUntilDate and lastTour are shared with the original object.
			Vorgang obj = null;

			try {
				obj = (Vorgang) super.clone();


			} catch (CloneNotSupportedException e) {
			}

			return obj;
		}
		
		public static Vorgang parseXML(String xmlString) {
			XStream xstream = createReadingXStream();
			return (Vorgang) xstream.fromXML(xmlString);
		}
		
		public String toXML() {
			XStream xstream = new XStream(new DomDriver());
			return xstream.toXML(this);
		}

	}
	
	/**
	 * Not Cloneable and without its own XML helpers; it is written and read only as part of a
	 * Store.
	 */
	public static final class UserData {
		public String userId;
		public String company;
		public String foreName;
		public String lastName;
		public String phone;
		public String password;
		public boolean push = true;
		public boolean pushNotification = true;
		public TaxiButtonResponse.AndroidPushRegistrationData androidPushRegistrationData;
	}
}
