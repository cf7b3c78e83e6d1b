package com.mivorio.dev449259.app409722;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Parses the dates that feeds and tags carry: RFC 822 (RSS pubDate), ISO 8601 dates, or a year.
 * Text in no known form gives null.
 */
final class DateParser {
	private static final String[] FORMATS = {
		"EEE, d MMM yyyy HH:mm:ss Z", "d MMM yyyy HH:mm:ss Z", "EEE, d MMM yyyy HH:mm Z",
		"yyyy-MM-dd'T'HH:mm:ssX", "yyyy-MM-dd", "yyyy"
	};

	static Date parse(String text) {
		if (text == null) return null;
		for (String format : FORMATS) {
			try {
				SimpleDateFormat parser = new SimpleDateFormat(format, Locale.US);
				parser.setLenient(false);
				return parser.parse(text.trim());
			} catch (ParseException e) {
				// try the next form
			}
		}
		return null;
	}
}
