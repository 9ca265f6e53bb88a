// Part of the stub server: driving routes computed from their two end points, as if the streets
// ran east-west, then north-south, with a leg about every 200 m driven at 8.3 m/s.
package stubs;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

class Routes {

	/** The points of a route from start to destination: the corner, then legs of at most 200 m. */
	static List<double[]> route(double lat1, double lng1, double lat2, double lng2) {
		List<double[]> points = new ArrayList<double[]>();
		points.add(new double[] { lat1, lng1 });
		addLegs(points, lat1, lng1, lat1, lng2);
		addLegs(points, lat1, lng2, lat2, lng2);
		return points;
	}

	private static void addLegs(List<double[]> points, double lat1, double lng1, double lat2, double lng2) {
		int legs = (int) Math.ceil(StubServer.meters(lat1, lng1, lat2, lng2) / 200);
		for (int i = 1; i <= legs; i++) {
			points.add(new double[] { lat1 + (lat2 - lat1) * i / legs, lng1 + (lng2 - lng1) * i / legs });
		}
	}

	/** Directions JSON: routes[0].legs[0].steps with start, end and duration in seconds. */
	static String directions(java.util.Map<String, String> query) {
		if ("fail".equals(StubServer.settings.get("route"))) return "{\"status\":\"ZERO_RESULTS\",\"routes\":[]}";
		String[] from = query.get("origin").split(","), to = query.get("destination").split(",");
		List<double[]> points = route(Double.parseDouble(from[0]), Double.parseDouble(from[1]),
				Double.parseDouble(to[0]), Double.parseDouble(to[1]));
		StringBuilder steps = new StringBuilder();
		for (int i = 1; i < points.size(); i++) {
			double[] a = points.get(i - 1), b = points.get(i);
			long seconds = Math.round(StubServer.meters(a[0], a[1], b[0], b[1]) / StubServer.METERS_PER_SECOND);
			if (steps.length() > 0) steps.append(',');
			steps.append(String.format(Locale.US,
					"{\"start_location\":{\"lat\":%.6f,\"lng\":%.6f},\"end_location\":{\"lat\":%.6f,\"lng\":%.6f},\"duration\":{\"value\":%d}}",
					a[0], a[1], b[0], b[1], seconds));
		}
		if (steps.length() == 0) return "{\"status\":\"ZERO_RESULTS\",\"routes\":[]}";
		return "{\"status\":\"OK\",\"routes\":[{\"legs\":[{\"steps\":[" + steps + "]}]}]}";
	}
}
