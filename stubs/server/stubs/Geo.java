// Part of the stub server: stands in for the geocoders (Nominatim search/reverse, Bing Locations,
// Yahoo geocode and the taxi server's own "tgeolookup"), the street auto-completion and the icon
// images of the radar data. Addresses come from the street table stubs/streets.csv:
// street;firstNumber;lastNumber;zip;city;startLat;startLng;endLat;endLng, house numbers spread
// evenly along the straight line from start to end.
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class Geo {

	static final class Street {
		String name, zip, city;
		int first, last;
		double lat1, lng1, lat2, lng2;

		double[] point(int number) {
			double t = last == first ? 0 : (double) (number - first) / (last - first);
			return new double[] { lat1 + (lat2 - lat1) * t, lng1 + (lng2 - lng1) * t };
		}
	}

	/** A house: its street, number and position. */
	static final class Hit {
		final Street street;
		final int number;
		final double lat, lng;

		Hit(Street street, int number) {
			double[] p = street.point(number);
			this.street = street; this.number = number; lat = p[0]; lng = p[1];
		}
	}

	private static List<Street> streets;

	static synchronized List<Street> streets() {
		if (streets != null) return streets;
		List<Street> list = new ArrayList<Street>();
		try {
			for (String line : Files.readAllLines(Paths.get(System.getProperty("stubs.dir", "stubs"), "streets.csv"), StandardCharsets.UTF_8)) {
				if (line.trim().isEmpty() || line.startsWith("#")) continue;
				String[] f = line.split(";");
				Street s = new Street();
				s.name = f[0].trim(); s.zip = f[3].trim(); s.city = f[4].trim();
				s.first = Integer.parseInt(f[1].trim()); s.last = Integer.parseInt(f[2].trim());
				s.lat1 = Double.parseDouble(f[5]); s.lng1 = Double.parseDouble(f[6]);
				s.lat2 = Double.parseDouble(f[7]); s.lng2 = Double.parseDouble(f[8]);
				list.add(s);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return streets = list;
	}

	private static String norm(String text) {
		return (" " + text.replace('+', ' ').replace(',', ' ').replace('\n', ' ') + " ").replaceAll("\\s+", " ").toLowerCase(Locale.ROOT);
	}

	/**
	 * The house a free text names: the longest street name in it (as whole words), in the given city
	 * or a city named in the text if such a street exists; the first number after the name, else the
	 * street's first. Null when no street name occurs.
	 */
	static Hit find(String text, String city) {
		if (text == null) return null;
		String t = norm(text);
		Street best = null;
		int bestAt = -1, bestScore = -1;
		for (Street s : streets()) {
			int at = t.indexOf(norm(s.name));
			if (at < 0) continue;
			boolean inCity = city != null && s.city.equalsIgnoreCase(city.trim()) || t.contains(norm(s.city));
			int score = (inCity ? 1000 : 0) + s.name.length();
			if (score > bestScore) {
				best = s;
				bestAt = at + norm(s.name).length() - 1;
				bestScore = score;
			}
		}
		if (best == null) return null;
		int number = best.first;
		Matcher m = Pattern.compile("\\d+").matcher(t.substring(bestAt));
		if (m.find()) {
			String digits = m.group();
			// "Lange Reihe 5\n20099 Hamburg" arrives as "Lange+Reihe+520099+Hamburg": drop the zip.
			if (digits.length() > best.zip.length() && digits.endsWith(best.zip)) digits = digits.substring(0, digits.length() - best.zip.length());
			if (!digits.equals(best.zip)) number = digits.length() > 6 ? best.last : Integer.parseInt(digits);
		}
		return new Hit(best, Math.max(best.first, Math.min(best.last, number)));
	}

	/** The nearest house over all streets, sampling every house number. */
	static Hit nearestHit(double lat, double lng) {
		Hit best = null;
		double bestMeters = Double.MAX_VALUE;
		for (Street s : streets()) {
			for (int n = s.first; n <= s.last; n++) {
				double[] p = s.point(n);
				double m = StubServer.meters(lat, lng, p[0], p[1]);
				if (m < bestMeters) {
					bestMeters = m;
					best = new Hit(s, n);
				}
			}
		}
		return best;
	}

	/** {lat, lng} of the address in the text (city preferred when given), or null. */
	public static double[] locate(String text, String city) {
		Hit h = find(text, city);
		return h == null ? null : new double[] { h.lat, h.lng };
	}

	/** {street, number, zip, city, lat, lng} of the house nearest to the point. */
	public static String[] nearest(double lat, double lng) {
		Hit h = nearestHit(lat, lng);
		return new String[] { h.street.name, String.valueOf(h.number), h.street.zip, h.street.city, num(h.lat), num(h.lng) };
	}

	private static String num(double d) {
		return String.format(Locale.US, "%.6f", d);
	}

	private static String str(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static double[] parsePoint(String text) {
		String[] p = text == null ? new String[0] : text.split(",");
		try {
			return p.length == 2 ? new double[] { Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim()) } : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** Nominatim /search: [{"lat","lon","display_name"}] or []. */
	static String nominatimSearch(Map<String, String> q) {
		Hit h = find(q.get("q"), null);
		if (h == null) return "[]";
		String name = h.street.name + " " + h.number + ", " + h.street.zip + " " + h.street.city + ", Deutschland";
		return "[{\"lat\":" + str(num(h.lat)) + ",\"lon\":" + str(num(h.lng)) + ",\"display_name\":" + str(name) + "}]";
	}

	/** Nominatim /reverse: the nearest house with its address parts. */
	static String nominatimReverse(Map<String, String> q) {
		Hit h = nearestHit(Double.parseDouble(q.get("lat")), Double.parseDouble(q.get("lon")));
		return "{\"lat\":" + str(num(h.lat)) + ",\"lon\":" + str(num(h.lng)) + ",\"display_name\":"
				+ str(h.street.name + " " + h.number + ", " + h.street.zip + " " + h.street.city) + ",\"address\":{\"road\":"
				+ str(h.street.name) + ",\"house_number\":" + str(String.valueOf(h.number)) + ",\"city\":" + str(h.street.city)
				+ ",\"postcode\":" + str(h.street.zip) + ",\"country\":\"Deutschland\",\"country_code\":\"de\"}}";
	}

	/** Bing Locations: reverse for /REST/v1/Locations/LAT,LNG, forward for ?addressLine=. */
	static String bingLocations(String path, Map<String, String> q) {
		String prefix = "/REST/v1/Locations/";
		Hit h = path.startsWith(prefix) && path.length() > prefix.length()
				? reverse(parsePoint(path.substring(prefix.length()))) : find(q.get("addressLine"), null);
		String resources = h == null ? "" : "{\"point\":{\"type\":\"Point\",\"coordinates\":[" + num(h.lat) + "," + num(h.lng)
				+ "]},\"address\":{\"addressLine\":" + str(h.street.name + " " + h.number) + ",\"postalCode\":" + str(h.street.zip)
				+ ",\"locality\":" + str(h.street.city) + ",\"countryRegion\":\"Deutschland\"}}";
		return "{\"statusCode\":200,\"resourceSets\":[{\"estimatedTotal\":" + (h == null ? 0 : 1) + ",\"resources\":[" + resources + "]}]}";
	}

	private static Hit reverse(double[] point) {
		return point == null ? null : nearestHit(point[0], point[1]);
	}

	/** Yahoo geocode and the taxi server's tgeolookup: reverse for location=LAT,LNG, else forward. */
	static String yahooGeocode(Map<String, String> q) {
		String location = q.get("location");
		double[] point = parsePoint(location);
		Hit h = point != null ? reverse(point) : find(location, null);
		String results = h == null ? "" : "{\"quality\":87,\"latitude\":" + str(num(h.lat)) + ",\"longitude\":" + str(num(h.lng))
				+ ",\"house\":" + str(String.valueOf(h.number)) + ",\"street\":" + str(h.street.name) + ",\"postal\":"
				+ str(h.street.zip) + ",\"city\":" + str(h.street.city) + ",\"country\":\"Deutschland\",\"countrycode\":\"DE\"}";
		return "{\"ResultSet\":{\"Error\":0,\"Found\":" + (h == null ? 0 : 1) + ",\"Results\":[" + results + "]}}";
	}

	/** Street auto-completion: "Street, zip City" per line for names starting with q, in the given cities. */
	static String streetSuggestions(Map<String, String> q) {
		String prefix = q.getOrDefault("q", "").trim().toLowerCase(Locale.ROOT);
		String cities = q.getOrDefault("cities", "").trim();
		boolean anyCity = cities.isEmpty() || cities.equals("null");
		StringBuilder out = new StringBuilder();
		for (Street s : streets()) {
			if (!s.name.toLowerCase(Locale.ROOT).startsWith(prefix)) continue;
			boolean cityOk = anyCity;
			for (String c : cities.split(",")) cityOk |= c.trim().equalsIgnoreCase(s.city);
			if (cityOk) out.append(s.name).append(", ").append(s.zip).append(' ').append(s.city).append('\n');
		}
		return out.toString();
	}

	/** A 32x32 PNG of one colour, the colour taken from the path's hash. */
	static byte[] icon(String path) {
		int size = 32, rgb = path.hashCode() & 0xffffff | 0x404040;
		byte[] raw = new byte[size * (1 + size * 3)];
		for (int y = 0, i = 0; y < size; y++) {
			raw[i++] = 0; // filter: none
			for (int x = 0; x < size; x++) {
				raw[i++] = (byte) (rgb >> 16); raw[i++] = (byte) (rgb >> 8); raw[i++] = (byte) rgb;
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw);
		deflater.finish();
		ByteArrayOutputStream idat = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		while (!deflater.finished()) idat.write(buf, 0, deflater.deflate(buf));
		deflater.end();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' }, 0, 8);
		chunk(png, "IHDR", new byte[] { 0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0 });
		chunk(png, "IDAT", idat.toByteArray());
		chunk(png, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(typeBytes);
		crc.update(data);
		out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
		out.writeBytes(typeBytes);
		out.writeBytes(data);
		out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}
}
