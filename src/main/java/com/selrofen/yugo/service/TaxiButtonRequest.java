/*
 * Request messages for a server, each a class of public fields that turns into XML through XStream
 * and names a relative endpoint through getURL. A caller fills the fields of one RequestBase
 * subclass and takes toXML for the body and getURL for the endpoint. Every message shares the same
 * root element, so two messages differ only in which child elements they carry.
 */
package com.selrofen.yugo.service;

import android.util.Log;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

public final class TaxiButtonRequest {
	
	/**
	 * Converts an Object to Request-XML
	 * 
	 * @param o Object to convert
	 * @return Object as XML-String
	 */
	private static String doConvertClassToXMLRequest(Object o) {
	    // The alias makes the root element "request" for whatever runtime subclass is passed.
	    // Otherwise XStream writes the fully qualified class name. Public fields become child
	    // elements, and null fields are left out. Only the type is logged: the XML holds the
	    // password and tokens.
	    XStream xstream = new XStream(new DomDriver());
	    xstream.alias("request", o.getClass());
	    String xml = xstream.toXML(o);
	    Log.i("doConvert",o.getClass().getSimpleName());
	    return xml;
    }
	
	/**
	 * Default written into Register.devicetype.
	 */
	public static final int DEVICE_TYP_ANDROID = 2;

	/**
	 * Base of every message: subclasses supply only getURL and their fields, and toXML serialises
	 * whichever runtime subclass it is called on.
	 */
	public static abstract class RequestBase implements Cloneable {
		public abstract String getURL();
		
		/**
		 * Final, so every subclass goes through the same XStream conversion.
		 */
		public final String toXML() {
			return doConvertClassToXMLRequest(this);
		}
		
		@Override
		public RequestBase clone() {
			try {
				return (RequestBase) super.clone();
			} catch (CloneNotSupportedException e) {
				return null;
			}
		}
	}
	
	/**
	 * Carries the same nickid, userid and password fields as Misuse and SetFavorite, and like them
	 * posts to an endpoint ending in .xml.
	 */
	public static class CallTaxi extends RequestBase {
        public String nickid;
        public String userid;
        public String password;

		@Override
		public String getURL() {
			return "tb_calltaxi.xml";
		}		
	}

    /**
     * The only endpoint here that ends in .json, although toXML still produces an XML body for it.
     */
    public static class Route extends RequestBase {
        public String username;
        public String password;

        public String version;
        public String bundleid;
        public String pushtoken;

        @Override
        public String getURL() {
            return "route.json";
        }
    }

    public static class Rating extends RequestBase {
        public String username;
        public String password;
        public String action;
        public String token;
        /**
         * The scores are Strings, so a numeric score has to be formatted before it is set.
         */
        public String score;
        public String score2;
        public String score3;
        public String comment;
        public String devicetype;
        public String cpuspeed;
        public String version;
        public String bundleid;
        public String pushtoken;

        @Override
        public String getURL() {
            return "jobs";
        }
    }

    /**
     * DriverMessage, Rating, Cancel and GetTaxis all go to "jobs" under the same root element, so
     * their bodies differ only in which child elements, such as action and token, are set.
     */
    public static class DriverMessage extends RequestBase {
        public String username;
        public String password;
        public String action;
        public String token;
        public String userdata;
        public String devicetype;
        public String cpuspeed;
        public String version;
        public String bundleid;
        public String pushtoken;

        @Override
        public String getURL() {
            return "jobs";
        }
    }

    public static class DriverData extends RequestBase {
        public String username;
        public String password;
        public String action;
        public String driverid;
        public String devicetype;
        public String cpuspeed;
        public String version;
        public String bundleid;
        public String pushtoken;

        @Override
        public String getURL() {
            return "favorite";
        }
    }

	/**
	 * Cancel and GetTaxis have the same fields and the same endpoint, so equal field values give
	 * identical XML.
	 */
	public static class Cancel extends RequestBase {
        public String username;
        public String password;

        public String devicetype;
        public String cpuspeed;
        public String version;
        public String bundleid;
        public String pushtoken;

		@Override
		public String getURL() {
			return "jobs";
		}		
	}

    public static class GetTaxis extends RequestBase {
        public String username;
        public String password;

        public String devicetype;
        public String cpuspeed;
        public String version;
        public String bundleid;
        public String pushtoken;

        @Override
        public String getURL() {
            return "jobs";
        }
    }

	public static class TaxiEvaluate extends RequestBase {
        public String username;
        public String password;
		public String preferred;
		public String passengers;
		public String pickuptime;
		public String street;
		public String city;
		public String zip;
		
		public String version;
		public String bundleid;
		public String pushtoken;
		public String c2dmtoken;
		/**
		 * The position is sent as latitude and longitude Strings, not as numbers.
		 */
		public String latitude;
		public String longitude;

		@Override
		public String getURL() {
			return "order";
		}
	}
	
	public static class Register extends RequestBase {
		public String salutation;
		public String company;
		public String firstname;
		public String lastname;
		public String phone;
		public String email;
		public String username;
		public String password;
		
		/**
		 * An int field is never null, so devicetype is always written, as 2 unless it is changed.
		 */
		public int    devicetype   = DEVICE_TYP_ANDROID;
		public String deviceid;
		public String system;
		public String version;
		public String bundleid;
		public String update;
		public String pushtoken;
		public String c2dmtoken;
		
		@Override
		public String getURL() {
			return "newuser";
		}
	}
	
	public static class Misuse extends RequestBase {
        public String nickid;
        public String userid;
		public String password;
		
		/**
		 * Defaults to 0 and is always written; the REASON_ constants below give 1, 4 and 10, and
		 * as static fields they are not serialised themselves.
		 */
		public int	   reason;
		public String  text;
		
		public static final int REASON_Absent = 1;
		public static final int REASON_NotLikeDesired = 4;
		public static final int REASON_Other = 10;
		
		@Override
		public String getURL() {
			return "tb_misuse.xml";
		}
	}

	public static class SetFavorite extends RequestBase {
        public String nickid;
        public String userid;
        public String password;

        @Override
        public String getURL() {
            return "tb_setfavorite.xml";
        }
    }
 }
