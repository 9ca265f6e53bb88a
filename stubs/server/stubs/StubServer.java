// Stand-in for the outside servers the app talks to (config, taxi server, geocoders, street
// suggestions, directions): one JDK HTTP server on 127.0.0.1:80, choosing by Host header and path;
// it also starts the push server (PushServer).
// stubs/hosts maps the app's host names to this machine.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public class StubServer {
	/**
	 * Switches of the stub: "route" = "fail" makes the directions service and route.json refuse every route;
	 * "status" = "inactive" or "deprecated" switches the config; "geoservice" names the config's
	 * geocoder and "regions" its service regions; "config" = "broken" makes it answer a page that is no config; "speed" makes the drivers drive that many times faster.
	 */
	public static final Map<String, String> settings = new HashMap<String, String>();
	/** Host and path with query of each request, in the order they came. */
	public static final List<String> requests = new CopyOnWriteArrayList<String>();
	static final double METERS_PER_SECOND = 8.3;

	private static HttpServer server;

	/** Clears the settings, the request log and the taxi server's users and jobs. */
	public static void reset() {
		settings.clear();
		requests.clear();
		TaxiServer.reset();
	}

	/** Starts the server once per JVM; later calls do nothing. */
	public static synchronized void start(int port) throws IOException {
		if (server != null) return;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", StubServer::handle);
		server.start();
		PushServer.start(5222);
	}

	static void handle(HttpExchange ex) throws IOException {
		String host = ex.getRequestHeaders().getFirst("Host");
		host = host == null ? "" : host.replaceAll(":\\d+$", "");
		String path = ex.getRequestURI().getPath();
		requests.add(host + ex.getRequestURI());
		Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
		String body;
		try {
			if (host.equals("maps.googleapis.com") && path.startsWith("/maps/api/directions/")) {
				body = Routes.directions(query);
			} else if (host.matches("config\\.\\w+\\.yugo\\.example") && path.equals("/config")) {
				body = TaxiServer.config(query);
			} else if (host.matches("api\\.\\w+\\.yugo\\.example")) {
				body = TaxiServer.handle(path, query);
			} else if (host.equals("nominatim.openstreetmap.org") && path.equals("/search")) {
				body = Geo.nominatimSearch(query);
			} else if (host.equals("nominatim.openstreetmap.org") && path.equals("/reverse")) {
				body = Geo.nominatimReverse(query);
			} else if (host.equals("dev.virtualearth.net") && path.startsWith("/REST/v1/Locations")) {
				body = Geo.bingLocations(path, query);
			} else if (host.equals("where.yahooapis.com") && path.equals("/geocode")) {
				body = Geo.yahooGeocode(query);
			} else if (host.equals("login.placesearch.example") && path.equals("/auto")) {
				body = Geo.streetSuggestions(query);
			} else if (host.equals("icons.yugo.example")) {
				reply(ex, 200, Geo.icon(path));
				return;
			} else {
				reply(ex, 404, "not found");
				return;
			}
		} catch (Exception e) {
			reply(ex, 400, String.valueOf(e));
			return;
		}
		reply(ex, 200, body);
	}

	static Map<String, String> parseQuery(String raw) {
		Map<String, String> query = new HashMap<String, String>();
		if (raw == null) return query;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return query;
	}

	static void reply(HttpExchange ex, int status, String body) throws IOException {
		reply(ex, status, body.getBytes(StandardCharsets.UTF_8));
	}

	static void reply(HttpExchange ex, int status, byte[] bytes) throws IOException {
		ex.sendResponseHeaders(status, bytes.length);
		OutputStream os = ex.getResponseBody();
		os.write(bytes);
		os.close();
	}

	/** Great-circle distance in metres. */
	static double meters(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
