/*
 * Stand-in for org.jini.rio.resources.util.TimeUtil (Rio; the old org.jini.rio packages are not served by
 * Maven Central): small working replacement written from its callers. Formats a duration.
 */
package org.jini.rio.resources.util;

public class TimeUtil {

    private TimeUtil() {
    }

    /**
     * A duration in milliseconds as text: "1 day 2 hours 3 minutes 4 seconds" (units that are 0
     * left out), or "850 milliseconds" below one second.
     */
    public static String format(long millis) {
        if (millis < 1000)
            return millis + " milliseconds";
        long s = millis / 1000;
        long[] values = {s / 86400, (s / 3600) % 24, (s / 60) % 60, s % 60};
        String[] units = {"day", "hour", "minute", "second"};
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (values[i] == 0)
                continue;
            if (sb.length() > 0)
                sb.append(' ');
            sb.append(values[i]).append(' ').append(units[i]).append(values[i] == 1 ? "" : "s");
        }
        return sb.toString();
    }
}
