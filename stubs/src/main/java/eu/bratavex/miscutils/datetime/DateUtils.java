/*
 * Stand-in for the maker's framework class eu.bratavex.miscutils.datetime.DateUtils (no registry
 * serves it): ISO 8601 dates in the form yyyy-MM-dd'T'HH:mm:ssZ, e.g. 2010-07-08T18:45:31+0300.
 * Written from its callers; only the members they call.
 */
package eu.bratavex.miscutils.datetime;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

    private static final String ISO8601_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";

    private final Date date;

    public DateUtils() {
        this(new Date());
    }

    public DateUtils(Date date) {
        this.date = date;
    }

    /** Parses an ISO 8601 date; a colon in the zone offset (+03:00) and a trailing Z are accepted too. */
    public Date parse(String text) {
        if (text == null) {
            return null;
        }
        String value = text.trim();
        if (value.endsWith("Z")) {
            value = value.substring(0, value.length() - 1) + "+0000";
        } else if (value.matches(".*[+-]\\d\\d:\\d\\d$")) {
            value = value.substring(0, value.length() - 3) + value.substring(value.length() - 2);
        }
        try {
            return new SimpleDateFormat(ISO8601_FORMAT).parse(value);
        } catch (ParseException e) {
            throw new IllegalArgumentException("Not an ISO 8601 date: " + text, e);
        }
    }

    public String getDateAsISO8601String() {
        return new SimpleDateFormat(ISO8601_FORMAT).format(date);
    }

    public static String now_ISO8601() {
        return new DateUtils().getDateAsISO8601String();
    }
}
