package com.selrofen.yugo.service;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.util.Collection;
import java.util.List;

/**
 * Server replies, read from XML with XStream (root element "response"). status is "ok" or an
 * error word, message a text for the user. Each call fills the part it is about: userid and
 * password (newuser), token (order), polling (jobs), cancellation (cancel), driver (favorite),
 * push (newuser, for the push connection).
 */
public final class TaxiButtonResponse {
	public String status;
	public String message;
	public String userid;
	public String password;
	public String token;
	public Polling polling;
	public Cancellation cancellation;
	public Provider driver;
	public AndroidPushRegistrationData push;

	public static class Polling {
		public String status;
		public List<Job> jobs;
	}

	/**
	 * eta: seconds until the taxi reaches the pickup point; arrived: "1" once it is there.
	 */
	public static class Job {
		public String token;
		public String jobstatus;
		public String preaccepted;
		public String done;
		public String eta;
		public String arrived;
		public List<Provider> providers;
	}

	public static class Provider {
		public String id;
		public String name;
		public String icon;
		public String motto;
		public String licenseplate;
		public String phone;
		public String city;
		public String latitude;
		public String longitude;
	}

	public static class Cancellation {
		public String cancelstatus;
		public String cancelmessage;
		public String cancelphone;
	}

	/**
	 * Where the push connection of a registered user goes: one socket to host and port, opened with
	 * the token. Stored inside Store.UserData.
	 */
	public static class AndroidPushRegistrationData {
		public String host;
		public int port;
		public String token;
	}

	/**
	 * Reads a reply. The allow-list holds only these classes, lists and strings; unknown elements are
	 * skipped. Throws on anything else.
	 */
	public static TaxiButtonResponse parseXML(String xml) {
		XStream xstream = new XStream(new DomDriver());
		xstream.addPermission(NoTypePermission.NONE);
		xstream.addPermission(NullPermission.NULL);
		xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
		xstream.allowTypeHierarchy(Collection.class);
		xstream.allowTypes(new Class[] { String.class, TaxiButtonResponse.class, Polling.class, Job.class,
				Provider.class, Cancellation.class, AndroidPushRegistrationData.class });
		xstream.alias("response", TaxiButtonResponse.class);
		xstream.alias("job", Job.class);
		xstream.alias("provider", Provider.class);
		xstream.ignoreUnknownElements();
		return (TaxiButtonResponse) xstream.fromXML(xml);
	}
}
