/*
 * Builds date strings that can be compared with Catalog.getPublicationDate.
 */
package com.velrotor.reader.base.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Today's and yesterday's dates in the form of a publication date, "yyyy-MM-dd".
 */
public class DateHelper {
    public static String currentDate() {
        return daysFromToday(0);
    }

    public static String previousDate() {
        return daysFromToday(-1);
    }

    private static String daysFromToday(int days) {
        // Uses the device's default time zone, so "today" follows the local clock.
        Calendar calendar = Calendar.getInstance();
        // add rolls months and years over, so on the first of a month -1 gives the previous
        // month's last day.
        calendar.add(Calendar.DATE, days);
        // Locale.US keeps ASCII digits whatever the device locale. A new formatter per call means
        // none is shared between threads.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime());
    }
}
