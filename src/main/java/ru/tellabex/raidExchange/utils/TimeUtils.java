/*
 * Time helpers, all reckoned in Moscow time: a compact Russian duration formatter, a check for the
 * Sunday event window, and a countdown to the next Sunday occurrence of a given time.
 */
package ru.tellabex.raidExchange.utils;

import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;

public class TimeUtils {

    /**
     * Seconds appear only when the total is under a minute; for example 90061 gives "1 д. 1 ч. 1
     * мин." and 45 gives "45 сек.".
     */
    public static String prettyTime(long totalSeconds) {
        long days = totalSeconds / 86400;
        long hours = (totalSeconds % 86400) / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;

        StringBuilder formattedTime = new StringBuilder();

        if (days > 0) {
            formattedTime.append(days).append(" д.");
        }
        if (hours > 0) {
            if (!formattedTime.isEmpty()) {
                formattedTime.append(" ");
            }
            formattedTime.append(hours).append(" ч.");
        }
        if (minutes > 0) {
            if (!formattedTime.isEmpty()) {
                formattedTime.append(" ");
            }
            formattedTime.append(minutes).append(" мин.");
        }
        // Zero or negative input leaves every unit unset, so the expired text with an '&' color
        // code is returned.
        if (formattedTime.isEmpty()) {
            if (seconds <= 0) {
                formattedTime.append("&cистекло");
            } else {
                formattedTime.append(seconds).append(" сек.");
            }
        }

        return formattedTime.toString();
    }

    /**
     * True only on Sunday between 16:00 and 17:30 inclusive at both ends.
     */
    public static boolean isWithinTimeRange() {
        ZoneId moscowZone = ZoneId.of("Europe/Moscow");
        ZonedDateTime moscowTime = ZonedDateTime.now(moscowZone);

        if (moscowTime.getDayOfWeek() != DayOfWeek.SUNDAY) {
            return false;
        }

        ZonedDateTime start = moscowTime.withHour(16).withMinute(0).withSecond(0).withNano(0);
        ZonedDateTime end = moscowTime.withHour(17).withMinute(30).withSecond(0).withNano(0);

        return !moscowTime.isBefore(start) && !moscowTime.isAfter(end);
    }

    public static long secondsUntilTime(LocalTime targetTime) {
        ZoneId moscowZone = ZoneId.of("Europe/Moscow");
        ZonedDateTime now = ZonedDateTime.now(moscowZone);
        // In the ISO week, which starts on Monday, this moves to the Sunday on or after today and
        // then sets the target clock time.
        ZonedDateTime targetDateTime = now.with(DayOfWeek.SUNDAY).with(targetTime);

        // A target already passed this Sunday rolls to the next one; at Sunday 18:00 with a 16:00
        // target the result is 7 days minus 2 hours, or 597600 seconds.
        if (now.isAfter(targetDateTime)) {
            targetDateTime = targetDateTime.plusWeeks(1);
        }

        Duration duration = Duration.between(now, targetDateTime);
        return duration.toSeconds();
    }
}
