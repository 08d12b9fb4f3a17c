/*
 * Checks how CalendarEventBuilder turns an ad's calendar parameters into a calendar insert intent:
 * the field mapping, dates, availability, status, the recurrence rule, and which bad input throws
 * and which is dropped. build runs the same chain for every test, and rrule adds a valid
 * description and start so that only the recurrence keys vary. The default time zone is pinned to
 * UTC around each test, since the expected UNTIL text depends on it.
 */
package com.ixridor.sdk.builders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.provider.CalendarContract;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class CalendarEventBuilderTest {
    /**
     * Captured when the test instance is made, before setUp changes the default, so tearDown can
     * restore it.
     */
    private final TimeZone timeZone = TimeZone.getDefault();

    @Before
    public void setUp() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @After
    public void tearDown() {
        // The default zone is global to the JVM, so leaving UTC behind would change later tests.
        TimeZone.setDefault(timeZone);
    }

    /**
     * The chain MraidCommandCreateCalendar runs for the ad's createCalendarEvent.
     */
    private static Intent build(String... keysAndValues) {
        Map<String, String> params = new HashMap<>();
        // Arguments are read as key and value pairs, so every call passes an even count.
        for (int i = 0; i < keysAndValues.length; i += 2) params.put(keysAndValues[i], keysAndValues[i + 1]);
        return CalendarEventBuilder.start(params)
                .validateNotNull("start")
                .validateNotNull("description")
                .addParamIfNotNull("description").addValidDate("start")
                .addValidDate("end").addParamIfNotNull("location")
                .addParamIfNotNull("summary")
                .addValidTransparency("transparency")
                .addValidStatus("status").addReccurence()
                .buildIntent(new Intent(Intent.ACTION_INSERT).setType("vnd.android.cursor.item/event"));
    }

    private static String rrule(String... recurrence) {
        String[] params = new String[recurrence.length + 4];
        params[0] = "description";
        params[1] = "x";
        params[2] = "start";
        params[3] = "2026-05-01T10:00+02:00";
        System.arraycopy(recurrence, 0, params, 4, recurrence.length);
        return build(params).getStringExtra(CalendarContract.Events.RRULE);
    }

    @Test
    public void calendarEventBecomesInsertIntent() {
        Intent intent = build("description", "Concert", "summary", "Open air", "location", "Park",
                "start", "2026-05-01T18:30+02:00", "end", "2026-05-01T21:00:00+0200",
                "transparency", "opaque", "status", "confirmed",
                "frequency", "weekly", "interval", "2", "daysInWeek", "1,3,7,9", "expires", "2027-01-31T23:59+01:00");

        // The description parameter becomes the event title, and summary becomes its description.
        assertEquals("Concert", intent.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals("Open air", intent.getStringExtra(CalendarContract.Events.DESCRIPTION));
        assertEquals("Park", intent.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
        // 18:30 at +02:00 is 16:30 UTC on 1 May 2026, which is 1777653000000 ms; the end, 21:00 at
        // +0200, is 2.5 hours later.
        assertEquals(1777653000000L, intent.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals(1777662000000L, intent.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
        assertEquals(CalendarContract.Events.AVAILABILITY_BUSY, intent.getIntExtra(CalendarContract.Events.AVAILABILITY, -1));
        assertEquals(CalendarContract.Events.STATUS_CONFIRMED, intent.getIntExtra(CalendarContract.Events.STATUS, -1));
        // Days 1, 3 and 7 come out as SU, MO, WE, and 9 is dropped; the expiry, 23:59 at +01:00,
        // is written as 22:59 in UTC.
        assertEquals("FREQ=WEEKLY;INTERVAL=2;BYDAY=SU,MO,WE;UNTIL=20270131T225900;", intent.getStringExtra(CalendarContract.Events.RRULE));
    }

    @Test
    public void recurrenceRuleForEachFrequency() {
        // An interval of 0 and a single weekday leave only the frequency.
        assertEquals("FREQ=DAILY;", rrule("frequency", "daily", "interval", "0", "daysInWeek", "1"));
        assertEquals("FREQ=MONTHLY;BYMONTHDAY=-1,40,15,31;BYWEEKNO=1,-2;",
                rrule("frequency", "monthly", "daysInMonth", "-1,15,31,40,x,54", "weeksInMonth", "1,-2"));
        assertEquals("FREQ=YEARLY;INTERVAL=3;BYYEARDAY=-1,100,-365,365,366;BYMONTH=1,6,12;",
                rrule("frequency", "yearly", "interval", "3", "daysInYear", "-1,100,365,366,-365", "monthsInYear", "1,6,12,13,0"));
        assertEquals("no valid day: no BYDAY", "FREQ=WEEKLY;", rrule("frequency", "weekly", "daysInWeek", "9,-1"));
        assertEquals("a bad expiry date is left out", "FREQ=DAILY;", rrule("frequency", "daily", "expires", "tomorrow"));
        // An unknown frequency leaves the RRULE extra out altogether, rather than adding an empty
        // one.
        assertFalse(build("description", "x", "start", "2026-05-01T10:00+02:00", "frequency", "hourly")
                .hasExtra(CalendarContract.Events.RRULE));
    }

    @Test
    public void statusTransparencyAndBadInput() {
        // pending maps to tentative, and transparency is accepted capitalised as well as in lower
        // case.
        Intent intent = build("description", "x", "start", "2026-05-01T10:00+02:00", "status", "pending", "transparency", "Transparent");
        assertEquals(CalendarContract.Events.STATUS_TENTATIVE, intent.getIntExtra(CalendarContract.Events.STATUS, -1));
        assertEquals(CalendarContract.Events.AVAILABILITY_FREE, intent.getIntExtra(CalendarContract.Events.AVAILABILITY, -1));
        assertEquals(CalendarContract.Events.STATUS_CANCELED,
                build("description", "x", "start", "2026-05-01T10:00+02:00", "status", "cancelled").getIntExtra(CalendarContract.Events.STATUS, -1));

        // Each case must throw IllegalArgumentException: a missing description, a start that does
        // not parse, or an end that does not parse. Unlike a bad expiry, these are rejected rather
        // than dropped.
        String[][] bad = {{"start", "2026-05-01T10:00+02:00"}, {"description", "x", "start", "1 May"}, {"description", "x", "start", "2026-05-01T10:00+02:00", "end", "later"}};
        for (String[] params : bad) {
            try {
                build(params);
                fail("rejected: " + String.join(",", params));
            } catch (IllegalArgumentException expected) {
            }
        }
    }
}
