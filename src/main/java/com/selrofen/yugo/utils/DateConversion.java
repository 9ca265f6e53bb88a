package com.selrofen.yugo.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * This class provides methods to convert between ISO time
 * strings and java date objects.
 *
 */
public final class DateConversion {

	/**
	 * Z writes the offset without a colon, such as +0100, so strings carry no zone name.
	 */
	private static final SimpleDateFormat ISO_DATE_FORMAT = new SimpleDateFormat(
			"yyyy-MM-dd'T'HH:mm:ssZ");

	public static String convertToIsoTimeString(Date date) {
		return ISO_DATE_FORMAT.format(date);
	}

	public static Date convertFromIsoTimeString(String dateString) throws ParseException {
		return ISO_DATE_FORMAT.parse(dateString);
	}
}
