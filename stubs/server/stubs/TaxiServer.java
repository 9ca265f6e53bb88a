// Part of the stub server: the taxi server and the config server. Users and jobs live in memory;
// the drivers of stubs/drivers.csv stand in for the real ones: a nearby free driver pre-accepts a
// pending job, accepts it on a later poll and drives to the pickup point along a computed route.
package stubs;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

class TaxiServer {
	static final String OFFICE_PHONE = "040 1111 000";
	/** A driver takes a job within this distance of the pickup point. */
	static final double DRIVER_RADIUS = 8000;

	static class User {
		String id, password, pushToken;
	}

	static class Driver {
		String id, name, phone, plate, motto, icon;
		double lat, lng;
		Job job;
	}

	static class Job {
		String token;
		User user;
		double lat, lng;
		String status = "pending";
		int polls;
		Driver driver;
		List<double[]> route;
		long acceptedAt;
		double routeSeconds;
	}

	static final Map<String, User> users = new HashMap<String, User>();
	static final Map<String, Job> jobs = new LinkedHashMap<String, Job>();
	static final List<Driver> drivers = new ArrayList<Driver>();
	static final List<double[]> stands = new ArrayList<double[]>();
	private static int counter = 0;
	private static Thread clock;

	/** Forgets users and jobs and puts the drivers back where the table has them. */
	static synchronized void reset() {
		users.clear();
		jobs.clear();
		drivers.clear();
		stands.clear();
	}

	static synchronized void load() {
		if (!drivers.isEmpty()) return;
		if (clock == null) startClock();
		for (String line : lines("drivers.csv")) {
			String[] f = line.split(";", -1);
			Driver d = new Driver();
			d.id = f[0];
			d.name = f[1];
			d.phone = f[2];
			d.plate = f[3];
			d.motto = f[4];
			d.lat = Double.parseDouble(f[5]);
			d.lng = Double.parseDouble(f[6]);
			d.icon = f[7].isEmpty() ? null : f[7];
			drivers.add(d);
		}
		for (String line : lines("stands.csv")) {
			String[] f = line.split(";");
			stands.add(new double[] { Double.parseDouble(f[0]), Double.parseDouble(f[1]) });
		}
	}

	private static List<String> lines(String file) {
		try {
			List<String> lines = new ArrayList<String>();
			for (String line : Files.readAllLines(Paths.get(System.getProperty("stubs.dir", "stubs"), file))) {
				if (!line.isBlank()) lines.add(line);
			}
			return lines;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** App time runs this many times faster for the drivers (setting "speed"). */
	static double speed() {
		return Double.parseDouble(StubServer.settings.getOrDefault("speed", "1"));
	}

	// ---------------------------------------------------------------------------------------------

	/** The remote white-label config; the setting "status" makes it inactive or deprecated. */
	static String config(Map<String, String> q) {
		if (q.get("version") == null || q.get("bundleid") == null) throw new IllegalArgumentException("version and bundleid needed");
		if ("broken".equals(StubServer.settings.get("config"))) return "<html><body>Wartungsarbeiten</body></html>";
		String status = StubServer.settings.getOrDefault("status", "active");
		String message = status.equals("inactive") ? "Dieser Dienst ist eingestellt."
				: status.equals("deprecated") ? "Bitte laden Sie die neue Version der App." : "";
		return "{\"status\":\"" + status + "\",\"message\":\"" + message + "\",\"geoservice\":\""
				+ StubServer.settings.getOrDefault("geoservice", "own") + "\",\"company\":\"Yugo Taxi\","
				+ "\"regions\":" + StubServer.settings.getOrDefault("regions", "[{\"lat\":\"53.55\",\"lon\":\"10.0\",\"rad\":\"30\"}]")
				+ ",\"dynoptions\":[\"Kindersitz\",\"Kombi\"]}";
	}

	static synchronized String handle(String path, Map<String, String> q) throws Exception {
		load();
		Map<String, String> r = q.containsKey("xml") ? readXml(q.get("xml")) : q;
		switch (path) {
		case "/newuser":
			return newUser(r);
		case "/tgeolookup":
			return Geo.yahooGeocode(q);
		case "/radar":
			return radar(Double.parseDouble(q.get("latitude")), Double.parseDouble(q.get("longitude")));
		}
		User user = users.get(r.get("username"));
		if (user == null || !user.password.equals(r.get("password"))) return error("Unbekannter Benutzer");
		switch (path) {
		case "/order":
			return order(user, r);
		case "/jobs":
			return jobs(user, r, q.getOrDefault("action", r.getOrDefault("action", "")), q.get("token") != null ? q.get("token") : r.get("token"));
		case "/favorite":
			return favorite(r);
		case "/route.json":
			return route(q);
		}
		throw new IllegalArgumentException("unknown path " + path);
	}

	static Map<String, String> readXml(String xml) throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
		if (!root.getTagName().equals("request")) throw new IllegalArgumentException("root must be request");
		Map<String, String> fields = new HashMap<String, String>();
		for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) fields.put(n.getNodeName(), n.getTextContent());
		}
		return fields;
	}

	static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static String error(String message) {
		return "<response><status>error</status><message>" + esc(message) + "</message></response>";
	}

	static String newUser(Map<String, String> r) {
		if (isEmpty(r.get("lastname")) || isEmpty(r.get("phone"))) return error("Name und Telefon fehlen");
		User user = users.get(r.get("username"));
		if ("1".equals(r.get("update"))) {
			if (user == null || !user.password.equals(r.get("password"))) return error("Unbekannter Benutzer");
		} else {
			user = new User();
			user.id = "u" + (++counter);
			user.password = Long.toHexString(Double.doubleToLongBits(Math.random()));
			user.pushToken = "p" + counter;
			users.put(user.id, user);
		}
		return "<response><status>ok</status><userid>" + user.id + "</userid><password>" + user.password
				+ "</password><push><host>push.yugo.example</host><port>5222</port><token>" + user.pushToken + "</token></push></response>";
	}

	static boolean isEmpty(String s) {
		return s == null || s.trim().isEmpty();
	}

	static String order(User user, Map<String, String> r) {
		if (isEmpty(r.get("street")) || isEmpty(r.get("city"))) return error("Adresse fehlt");
		double[] point = Geo.locate(r.get("street"), r.get("city"));
		if (point == null) return error("Adresse nicht gefunden");
		Job job = new Job();
		job.token = "j" + (++counter);
		job.user = user;
		job.lat = point[0];
		job.lng = point[1];
		jobs.put(job.token, job);
		return "<response><status>ok</status><token>" + job.token + "</token></response>";
	}

	static String jobs(User user, Map<String, String> r, String action, String token) {
		if (action.equals("status")) {
			StringBuilder list = new StringBuilder();
			for (String t : token.split(",")) {
				Job job = jobs.get(t);
				if (job != null && job.user == user) list.append(jobXml(job, false));
			}
			return "<response><status>ok</status><polling><status>ok</status><jobs>" + list + "</jobs></polling></response>";
		}
		Job job = jobs.get(token);
		if (job == null || job.user != user) return error("Unbekannte Fahrt");
		switch (action) {
		case "poll":
			poll(job);
			return polling(job, job.status.equals("accepted") || job.driver != null);
		case "follow":
			return polling(job, true);
		case "cancel":
			return cancel(job);
		case "rating":
			// Once the ride is rated, the user is offered to keep its driver as a favourite.
			if (job.driver != null) PushServer.send(user.pushToken, "type=driver&driverid=" + job.driver.id + "&message="
					+ URLEncoder.encode("Fahrer " + job.driver.name + " als Favorit speichern?", StandardCharsets.UTF_8));
			return "<response><status>ok</status></response>";
		case "message":
			if (isEmpty(r.get("userdata"))) return error("Nachricht fehlt");
			PushServer.send(user.pushToken, "type=message&dm=1&message="
					+ URLEncoder.encode("Alles klar, danke! " + (job.driver == null ? "Ihre Taxizentrale" : job.driver.name), StandardCharsets.UTF_8));
			return "<response><status>ok</status></response>";
		}
		throw new IllegalArgumentException("unknown action " + action);
	}

	/** Second poll: the nearest free driver pre-accepts; third (or setting acceptpoll): he accepts and starts. */
	static void poll(Job job) {
		if (!job.status.equals("pending")) return;
		job.polls++;
		if (job.polls >= 2 && job.driver == null) {
			Driver best = null;
			for (Driver d : drivers) {
				double m = StubServer.meters(d.lat, d.lng, job.lat, job.lng);
				if (d.job == null && m < DRIVER_RADIUS && (best == null || m < StubServer.meters(best.lat, best.lng, job.lat, job.lng))) best = d;
			}
			if (best == null) {
				job.status = "rejected";
				return;
			}
			best.job = job;
			job.driver = best;
		} else if (job.polls >= Integer.parseInt(StubServer.settings.getOrDefault("acceptpoll", "3")) && job.driver != null) {
			job.status = "accepted";
			job.route = Routes.route(job.driver.lat, job.driver.lng, job.lat, job.lng);
			for (int i = 1; i < job.route.size(); i++) job.routeSeconds += legSeconds(job.route, i);
			job.acceptedAt = System.currentTimeMillis();
			PushServer.send(job.user.pushToken, "type=message&dm=1&message=" + URLEncoder.encode("Ich bin gleich da. " + job.driver.name, StandardCharsets.UTF_8));
		}
	}

	static double legSeconds(List<double[]> route, int i) {
		double[] a = route.get(i - 1), b = route.get(i);
		return StubServer.meters(a[0], a[1], b[0], b[1]) / StubServer.METERS_PER_SECOND;
	}

	/** Seconds the accepted driver has driven, in app time. */
	static double driven(Job job) {
		return (System.currentTimeMillis() - job.acceptedAt) / 1000.0 * speed();
	}

	/** Moves the driver of an accepted job along its route; returns the seconds left. */
	static double advance(Job job) {
		double t = driven(job);
		double left = job.routeSeconds - t;
		double[] at = job.route.get(job.route.size() - 1);
		for (int i = 1; i < job.route.size(); i++) {
			double leg = legSeconds(job.route, i);
			if (t <= leg) {
				double[] a = job.route.get(i - 1), b = job.route.get(i);
				double f = leg == 0 ? 1 : t / leg;
				at = new double[] { a[0] + (b[0] - a[0]) * f, a[1] + (b[1] - a[1]) * f };
				break;
			}
			t -= leg;
		}
		job.driver.lat = at[0];
		job.driver.lng = at[1];
		return Math.max(0, left);
	}

	static String polling(Job job, boolean withDriver) {
		return "<response><status>ok</status><polling><status>ok</status><jobs>" + jobXml(job, withDriver) + "</jobs></polling></response>";
	}

	/** A ride counts as done a minute (app time) after the taxi arrived. */
	static String jobXml(Job job, boolean withDriver) {
		StringBuilder x = new StringBuilder("<job><token>" + job.token + "</token><jobstatus>" + job.status + "</jobstatus>");
		if (job.driver != null) x.append("<preaccepted>1</preaccepted>");
		if (job.status.equals("accepted")) {
			double left = advance(job);
			x.append("<eta>" + Math.round(left) + "</eta>");
			if (left <= 0) x.append("<arrived>1</arrived>");
			if (finished(job)) x.append("<done>1</done>");
		}
		if (withDriver && job.driver != null) x.append("<providers>" + providerXml(job.driver, "provider") + "</providers>");
		return x.append("</job>").toString();
	}

	/**
	 * A ride ends a minute (app time) after the taxi arrived: the driver is free again, and the user
	 * is told once.
	 */
	static synchronized boolean finished(Job job) {
		if (driven(job) <= job.routeSeconds + 60) return false;
		if (job.driver.job == job) {
			PushServer.send(job.user.pushToken, "type=done&token=" + job.token);
			job.driver.job = null;
		}
		return true;
	}

	/** Ends the rides whose time has come, every second, whether or not the app asks. */
	private static void startClock() {
		clock = new Thread() {
			public void run() {
				while (true) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						return;
					}
					synchronized (TaxiServer.class) {
						for (Job job : jobs.values()) {
							if (job.status.equals("accepted")) finished(job);
						}
					}
				}
			}
		};
		clock.setDaemon(true);
		clock.start();
	}

	static String providerXml(Driver d, String tag) {
		return "<" + tag + "><id>" + d.id + "</id><name>" + esc(d.name) + "</name>" + (d.icon == null ? "" : "<icon>" + d.icon + "</icon>")
				+ "<motto>" + esc(d.motto) + "</motto><licenseplate>" + d.plate + "</licenseplate><phone>" + d.phone + "</phone><city>"
				+ esc(Geo.nearest(d.lat, d.lng)[3]) + "</city>" + String.format(Locale.US, "<latitude>%.6f</latitude><longitude>%.6f</longitude>", d.lat, d.lng)
				+ "</" + tag + ">";
	}

	/** A taxi already at the pickup point can't be cancelled here: the office's phone is given. */
	static String cancel(Job job) {
		if (job.status.equals("accepted") && advance(job) <= 0) {
			return "<response><status>ok</status><cancellation><cancelstatus>refused</cancelstatus><cancelmessage>"
					+ "Das Taxi wartet bereits. Bitte rufen Sie die Zentrale an.</cancelmessage><cancelphone>" + OFFICE_PHONE
					+ "</cancelphone></cancellation></response>";
		}
		if (job.driver != null) job.driver.job = null;
		job.status = "cancelled";
		return "<response><status>ok</status><cancellation><cancelstatus>ok</cancelstatus><cancelmessage>"
				+ "Ihre Bestellung wurde storniert.</cancelmessage></cancellation></response>";
	}

	static String favorite(Map<String, String> r) {
		for (Driver d : drivers) {
			if (d.id.equals(r.get("driverid"))) return "<response><status>ok</status>" + providerXml(d, "driver") + "</response>";
		}
		return "<response><status>notfound</status></response>";
	}

	/** Price: 3.50 plus 2.00 a km. */
	static String route(Map<String, String> q) {
		double lat1 = Double.parseDouble(q.get("startlat")), lng1 = Double.parseDouble(q.get("startlon"));
		double lat2 = Double.parseDouble(q.get("destlat")), lng2 = Double.parseDouble(q.get("destlon"));
		if (Math.abs(lat1) > 90 || Math.abs(lat2) > 90 || "fail".equals(StubServer.settings.get("route"))) return "{\"status\":\"error\",\"points\":[]}";
		List<double[]> route = Routes.route(lat1, lng1, lat2, lng2);
		double meters = 0;
		StringBuilder points = new StringBuilder();
		for (int i = 0; i < route.size(); i++) {
			if (i > 0) meters += StubServer.meters(route.get(i - 1)[0], route.get(i - 1)[1], route.get(i)[0], route.get(i)[1]);
			points.append(i > 0 ? "," : "").append(String.format(Locale.US, "[%.6f,%.6f]", route.get(i)[0], route.get(i)[1]));
		}
		return String.format(Locale.US, "{\"status\":\"ok\",\"cost\":%.2f,\"distance\":%.0f,\"points\":[%s]}", 3.5 + 2.0 * meters / 1000, meters, points);
	}

	/** Taxis (busy while on a job) and stands within 10 km. */
	static String radar(double lat, double lng) {
		StringBuilder taxis = new StringBuilder(), controls = new StringBuilder();
		for (Driver d : drivers) {
			if (d.job != null && d.job.status.equals("accepted")) advance(d.job);
			if (StubServer.meters(lat, lng, d.lat, d.lng) > 10000) continue;
			taxis.append(taxis.length() > 0 ? "," : "").append(String.format(Locale.US,
					"{\"id\":\"%s\",\"lat\":\"%.6f\",\"lon\":\"%.6f\",\"busy\":\"%s\"%s}", d.id, d.lat, d.lng, d.job == null ? "0" : "1",
					d.icon == null ? "" : ",\"icon\":\"" + d.icon + "\""));
		}
		for (double[] s : stands) {
			if (StubServer.meters(lat, lng, s[0], s[1]) > 10000) continue;
			controls.append(controls.length() > 0 ? "," : "").append(String.format(Locale.US, "{\"lat\":\"%.6f\",\"lon\":\"%.6f\"}", s[0], s[1]));
		}
		return "{\"taxis\":[" + taxis + "],\"controls\":[" + controls + "]}";
	}
}
