package util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Formats a day as its Persian weekday name, a separator, then the date as yyyy/MM/dd.
 */
public final class DateFormatter {

    public static String format(Calendar c, String separator) {
        // A new formatter on each call, so no SimpleDateFormat, which is not thread-safe, is ever
        // shared.
        String weekday = new SimpleDateFormat("EEEE", new Locale("fa")).format(c.getTime());
        // The English locale keeps the date in ASCII digits, and only the weekday is Persian.
        return weekday + separator + new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH).format(c.getTime());
    }
}
