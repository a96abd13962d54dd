/*
 * Renders a millisecond duration as text such as "1 day, 2 hours". It walks the units from largest
 * to smallest and stops after maxUnits non-zero units.
 */
package app.core2;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public abstract class TimeFormatter {
    /**
     * LinkedHashMap keeps insertion order, and format relies on it to go from year down to second;
     * year and month are fixed spans of 365 and 30 days.
     */
    public static final Map<String, Long> UNITS = new LinkedHashMap<>();

    static {
        TimeUnit timeUnit = TimeUnit.DAYS;
        UNITS.put("year", Long.valueOf(timeUnit.toMillis(365)));
        UNITS.put("month", Long.valueOf(timeUnit.toMillis(30)));
        UNITS.put("week", Long.valueOf(timeUnit.toMillis(7)));
        UNITS.put("day", Long.valueOf(timeUnit.toMillis(1)));
        UNITS.put("hour", Long.valueOf(TimeUnit.HOURS.toMillis(1)));
        UNITS.put("minute", Long.valueOf(TimeUnit.MINUTES.toMillis(1)));
        UNITS.put("second", Long.valueOf(TimeUnit.SECONDS.toMillis(1)));
    }

    public static String format(long millis, int maxUnits) {
        StringBuilder sb = new StringBuilder();
        int count = 0;
        for (Map.Entry<String, Long> next : UNITS.entrySet()) {
            String str = next.getKey();
            long longValue = next.getValue().longValue();
            long amount = millis / longValue;
            if (amount > 0) {
                sb.append(amount);
                sb.append(" ");
                sb.append(str);
                sb.append(amount > 1 ? "s" : "");
                sb.append(", ");
                millis -= amount * longValue;
                count++;
            }
            // Checked after every unit, so a maxUnits of 0 or less never matches and all non-zero
            // units are printed. Example: 90061000 ms with maxUnits 2 gives "1 day", then "1
            // hour", then stops, leaving the 61 seconds out.
            if (count == maxUnits) {
                break;
            }
        }
        // Reached when millis is below one second or negative, since then no unit divides it to a
        // positive amount; any remainder below one second is always dropped.
        if ("".equals(sb.toString())) {
            return "0 seconds";
        }
        // Drops the trailing ", " left after the last unit.
        sb.setLength(sb.length() - 2);
        return sb.toString();
    }

    public static String formatDuration(long millis, int maxUnits) {
        return format(millis, maxUnits);
    }
}
