package com.ixridor.sdk.builders;

import android.content.Intent;
import android.provider.CalendarContract;

import com.ixridor.sdk.parsers.DayInMonthParser;
import com.ixridor.sdk.parsers.DayInWeekParser;
import com.ixridor.sdk.parsers.DayInYearlyParser;
import com.ixridor.sdk.parsers.MonthInYearParser;
import com.ixridor.sdk.utils.LogUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * This class is used to build {@link Intent} for the Calendar from the JS params.
 *
 */
public class CalendarEventBuilder {

    /**
     * Tried in order and the first pattern that parses wins. XXX accepts offsets like +02:00 or Z;
     * ZZZ accepts +0200. Text with seconds fails the first pattern at the second colon and falls
     * through to the second.
     */
    private static final String[] CALENDAR_FORMAT = new String[] {
            "yyyy-MM-dd'T'HH:mmXXX",
            "yyyy-MM-dd'T'HH:mm:ssXXX",
            "yyyy-MM-dd'T'HH:mm:ssZZZ",
            "yyyy-MM-dd'T'HH:mmZZZ",
    };

    public static final String JS_PARAM_DESCRIPTION = "description";
    public static final String JS_PARAM_START = "start";
    public static final String JS_PARAM_END = "end";
    public static final String JS_PARAM_LOCATION = "location";
    public static final String JS_PARAM_SUMMARY = "summary";
    public static final String JS_PARAM_TRANSPARENCY = "transparency";
    public static final String JS_PARAM_STATUS = "status";
    /**
     * Holds the same string as JS_PARAM_FREQUENCY, so the JS "frequency" key is the one mapped to
     * RRULE in mCalJsPair.
     */
    private static final String JS_PARAM_RECURRENCE = "frequency";
    public static final String JS_PARAM_EXPIRES = "expires";

    public static final String JS_PARAM_FREQUENCY = "frequency";

    public static final String JS_PARAM_INTERVAL = "interval";
    public static final String JS_PARAM_DAYS_IN_WEEK = "daysInWeek";
    public static final String JS_PARAM_DAYS_IN_MONTH = "daysInMonth";
    public static final String JS_PARAM_WEEKS_IN_MONTH = "weeksInMonth";
    public static final String JS_PARAM_DAYS_IN_YEAR = "daysInYear";
    public static final String JS_PARAM_MONTHS_IN_YEAR = "monthsInYear";

    /**
     * Supported frequencies used for calendar event recurrence. Only these will be used.
     * Expected styling by Calendar is written in RFC 2445 manual.
     * e.g:
     * "FREQ=MONTHLY;UNTIL=20010403"
     *
     */
    public enum ReccurenceFrequency {
        UNDEFINED(""),
        DAILY("daily"),
        WEEKLY("weekly"),
        MONTHLY("monthly"),
        YEARLY("yearly");

        private String value;

        private ReccurenceFrequency(String s) {
            value = s;
        }

        /**
         * Exact, case-sensitive match, so "Weekly" gives UNDEFINED. value must not be null because
         * equals is called on it.
         */
        public static ReccurenceFrequency parseType(String value) {
            if (value.equals(DAILY.getValue())) {
                return DAILY;
            }

            if (value.equals(WEEKLY.getValue())) {
                return WEEKLY;
            }

            if (value.equals(MONTHLY.getValue())) {
                return MONTHLY;
            }

            if (value.equals(YEARLY.getValue())) {
                return YEARLY;
            }

            return UNDEFINED;
        }

        public String getValue() {
            return value;
        }

    }

    /**
     * Caller's map, kept by reference; changes made after start() are seen by later add calls.
     */
    private Map<String, String> mJsParams;
    private HashMap<String, String> mCalJsPair;
    /**
     * Output keyed by CalendarContract names. Values are String, Long or Integer, the only types
     * buildIntent handles.
     */
    private HashMap<String, Object> mCalendarParams;

    /**
     * Constructor. Initializes all used members.
     * @param params - map with parameters represented by contract used with JavaScript.
     *               e.g. "description"
     * @throws IllegalArgumentException if <b>params</b> are null.
     */
    private CalendarEventBuilder(Map<String, String> params) throws IllegalArgumentException {
        if (params == null) {
            throw new IllegalArgumentException("Javascript parameters cannot be null.");
        }

        mJsParams = params;
        mCalendarParams = new HashMap<String, Object>();
        mCalJsPair = new HashMap<String, String>();

        // JS "description" becomes the event title and JS "summary" becomes the event description.
        // Keys missing from this table are rejected by the add and validate methods.
        mCalJsPair.put(JS_PARAM_DESCRIPTION, CalendarContract.Events.TITLE);
        // Begin and end are Intent extras rather than Events columns and take epoch milliseconds,
        // which addValidDate stores.
        mCalJsPair.put(JS_PARAM_START, CalendarContract.EXTRA_EVENT_BEGIN_TIME);
        mCalJsPair.put(JS_PARAM_END, CalendarContract.EXTRA_EVENT_END_TIME);
        mCalJsPair.put(JS_PARAM_LOCATION, CalendarContract.Events.EVENT_LOCATION);
        mCalJsPair.put(JS_PARAM_SUMMARY, CalendarContract.Events.DESCRIPTION);
        mCalJsPair.put(JS_PARAM_TRANSPARENCY, CalendarContract.Events.AVAILABILITY);
        mCalJsPair.put(JS_PARAM_STATUS, CalendarContract.Events.STATUS);
        mCalJsPair.put(JS_PARAM_RECURRENCE, CalendarContract.Events.RRULE);
    }

    /**
     * Tries to parse Date pattern by all available formats {@link CalendarEventBuilder#CALENDAR_FORMAT}.
     * @param date - Date as {@link String} to be parsed.
     * @return {@link Date} or null if none of patterns will {@link SimpleDateFormat#parse(String)}
     */
    private Date parseDate(String date) {
        for (String format : CALENDAR_FORMAT) {
            try {
                // A fresh formatter per attempt, so no parse state is shared. A ParseException
                // moves on to the next pattern; parse needs only a matching prefix, so trailing
                // text is ignored.
                return new SimpleDateFormat(format, Locale.getDefault()).parse(date);
            } catch (Exception e) {
                // try the next format
            }
        }

        // No pattern matched; callers either throw or drop the value.
        return null;
    }

    /**
     * Enumerates all available patterns of Date parsing used.
     * @return {@link String} containing all available pattern formats.
     */
    private String printPatterns() {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < CALENDAR_FORMAT.length; i++) {
            builder.append(CALENDAR_FORMAT[i]);

            if (i < CALENDAR_FORMAT.length - 1) {
                builder.append(",");
            }
        }

        // Joins all patterns with commas and ends with a period, for error messages.
        return builder.append(".").toString();
    }

    /**
     * Adds parameter {@link CalendarContract.Events} taken from {@link CalendarEventBuilder#mCalJsPair}, if provided
     * is not null.
     * @param param {@link String} description of parameter used in JavaScript.
     * @return {@link CalendarEventBuilder} object representation.
     * @throws IllegalArgumentException if provided key is not valid.
     */
    public CalendarEventBuilder addParamIfNotNull(String param) throws IllegalArgumentException {

        // Unknown keys throw even when no value was supplied for them.
        if (!mCalJsPair.containsKey(param)) {
            throw new IllegalArgumentException("No such calendar event: " + param);
        }

        // Absent, null or empty values are skipped without error; the string is copied
        // unvalidated.
        if (mJsParams.containsKey(param)
                && mJsParams.get(param) != null
                && mJsParams.get(param).length() > 0) {
            mCalendarParams.put(mCalJsPair.get(param), mJsParams.get(param));
        }

        return this;
    }

    /**
     * Adds reccurence parameter from javascript to Calendar.
     * @return {@link CalendarEventBuilder} object representation.
     */
    public CalendarEventBuilder addReccurence() {

        if (mJsParams.containsKey(JS_PARAM_FREQUENCY)) {

            // validate first, if frequency string is valid
            ReccurenceFrequency frequencyType = ReccurenceFrequency.parseType(mJsParams.get(JS_PARAM_FREQUENCY));
            // An unrecognised frequency adds no RRULE at all, so the other recurrence keys are
            // ignored too.
            if (ReccurenceFrequency.UNDEFINED == frequencyType) {
                return this;
            }

            StringBuilder builder = new StringBuilder();
            // "weekly" gives "FREQ=WEEKLY;".
            builder.append("FREQ=" + frequencyType.getValue().toUpperCase() + ";");


            if (mJsParams.containsKey(JS_PARAM_INTERVAL)) {
                // -1 means no interval. "3" gives "INTERVAL=3;". "0", "-2", text or null is logged
                // and INTERVAL is left out; Integer.parseInt(null) also throws
                // NumberFormatException.
                int interval = -1;
                try {
                    interval = Integer.parseInt(mJsParams.get(JS_PARAM_INTERVAL));
                    if (interval <= 0) {
                        // Routes non-positive numbers through the same logging path as unparseable
                        // text.
                        throw new NumberFormatException("Interval number cannot be lower than 1");
                    }

                } catch (NumberFormatException e) {
                    LogUtils.e("Error parsing interval for reccurence setting. " + e.getMessage(), e);
                }

                if (interval > 0) {
                    builder.append("INTERVAL=" + interval + ";");
                }
            }

            // One try covers every BY part. Each part's string is built before it is appended, so
            // a parser failure adds nothing partial. It skips that part and any later one in the
            // same branch, while earlier parts stay.
            try {
                // BY parts are added only for the matching frequency; DAILY never gets any.
                if (ReccurenceFrequency.WEEKLY == frequencyType &&
                        mJsParams.containsKey(JS_PARAM_DAYS_IN_WEEK)) {
                    builder.append("BYDAY="
                            + DayInWeekParser.getInstance().parseAndPrint(mJsParams.get(JS_PARAM_DAYS_IN_WEEK)) + ";");
                } else if (ReccurenceFrequency.MONTHLY == frequencyType) {

                    if (mJsParams.containsKey(JS_PARAM_DAYS_IN_MONTH)) {
                        builder.append("BYMONTHDAY="
                                + DayInMonthParser.getInstance().parseAndPrint(mJsParams.get(JS_PARAM_DAYS_IN_MONTH)) + ";");
                    }

                    if (mJsParams.containsKey(JS_PARAM_WEEKS_IN_MONTH)) {
                        LogUtils.d("weeksInMonth is supported by providing it from year start to end.");
                        // Reuses DayInMonthParser, but the output is BYWEEKNO, whose week numbers
                        // count across the whole year.
                        builder.append("BYWEEKNO="
                                + DayInMonthParser.getInstance().parseAndPrint(mJsParams.get(JS_PARAM_WEEKS_IN_MONTH)) + ";");
                    }
                } else if (ReccurenceFrequency.YEARLY == frequencyType) {

                    if (mJsParams.containsKey(JS_PARAM_DAYS_IN_YEAR)) {
                        builder.append("BYYEARDAY="
                                + DayInYearlyParser.getInstance().parseAndPrint(mJsParams.get(JS_PARAM_DAYS_IN_YEAR)) + ";");
                    }

                    if (mJsParams.containsKey(JS_PARAM_MONTHS_IN_YEAR)) {
                        builder.append("BYMONTH="
                                + MonthInYearParser.getInstance().parseAndPrint(mJsParams.get(JS_PARAM_MONTHS_IN_YEAR)) + ";");
                    }
                }


            } catch (IllegalArgumentException e) {
                LogUtils.e("Ignoring additional parameter adding. " + e.getMessage(), e);
            }

            // UNTIL marks the end of the reccurence
            if (mJsParams.containsKey(JS_PARAM_EXPIRES)
                    && mJsParams.get(JS_PARAM_EXPIRES) != null
                    && mJsParams.get(JS_PARAM_EXPIRES).length() > 0) {
                try {
                    Date expires = parseDate(mJsParams.get(JS_PARAM_EXPIRES));
                    if (expires == null) {
                        throw new IllegalArgumentException("Invalid date format. Possible patterns: " + printPatterns());
                    } else {
                        // Formatted in the default time zone with no Z suffix, so UNTIL is a local
                        // time.
                        builder.append("UNTIL=" + new SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.getDefault()).format(expires) + ";");
                    }
                } catch (IllegalArgumentException e) {
                    LogUtils.e("Ignoring expire parameter. " + e.getMessage(), e);
                }
            }

            // add rrule parameter to the Calendar params
            mCalendarParams.put(CalendarContract.Events.RRULE, builder.toString());
        }

        return this;
    }

    /**
     * Adds parsed Date to the Calendar event intent.
     * @param key {@link String} key from javascript that needs to be translated and set to calendar.
     * @return {@link CalendarEventBuilder} object representation.
     * @throws IllegalArgumentException if the key is not start or end, or if date parsing fails.
     */
    public CalendarEventBuilder addValidDate(String key) {
        // key must not be null because equals is called on it.
        final boolean isValid = key.equals(JS_PARAM_START) || key.equals(JS_PARAM_END) ? true : false;
        if (!isValid) {
            throw new IllegalArgumentException("Method addValidDate can only be used with "
                    + "'" + JS_PARAM_START + "'," + "'" + JS_PARAM_END + "' key'. "
                    + "'" + key + "'" + " was used.");
        }

        // A missing or empty start or end is skipped silently; only unparseable text throws.
        if (mJsParams.containsKey(key)
                && mJsParams.get(key) != null
                && mJsParams.get(key).length() > 0) {
            Date date = parseDate(mJsParams.get(key));

            if (date == null) {
                throw new IllegalArgumentException("Invalid date format. Possible patterns: " + printPatterns());
            }
            // set a timestamp for Calendar params
            mCalendarParams.put(mCalJsPair.get(key), date.getTime());
        }

        return this;
    }

    /**
     * Adds different status value received from JavaScript.
     * @param key only the status key can be applied
     * @return {@link CalendarEventBuilder} object representation.
     * @throws IllegalArgumentException if added key other than {@link CalendarEventBuilder#JS_PARAM_STATUS} is added.
     */
    public CalendarEventBuilder addValidStatus(String key) {
        if (!key.equals(JS_PARAM_STATUS)) {
            throw new IllegalArgumentException("Method addValidStatus() can only be used with "
                    + "'" + JS_PARAM_STATUS + "' key. "
                    + "'" + key + "'" + " was used.");
        }

        if (!mCalJsPair.containsKey(key)) {
            throw new IllegalArgumentException("No such calendar event: " + key);
        }

        // Case-insensitive match; any other value, including an empty one, stores nothing.
        if (mJsParams.containsKey(key) && mJsParams.get(key) != null) {
            if (mJsParams.get(key).toLowerCase().equals("pending")) {
                mCalendarParams.put(mCalJsPair.get(key), CalendarContract.Events.STATUS_TENTATIVE);
            } else if (mJsParams.get(key).toLowerCase().equals("tentative")) {
                mCalendarParams.put(mCalJsPair.get(key), CalendarContract.Events.STATUS_TENTATIVE);
            } else if (mJsParams.get(key).toLowerCase().equals("confirmed")) {
                mCalendarParams.put(mCalJsPair.get(key), CalendarContract.Events.STATUS_CONFIRMED);
            } else if (mJsParams.get(key).toLowerCase().equals("cancelled")) {
                mCalendarParams.put(mCalJsPair.get(key), CalendarContract.Events.STATUS_CANCELED);
            }
        }
        return this;
    }

    /**
     * Adds calendar availability transparency parameter.
     * @param key {@link String} only the transparency key can be applied
     * @return {@link CalendarEventBuilder} object representation.
     * @throws IllegalArgumentException if added key other than {@link CalendarEventBuilder#JS_PARAM_TRANSPARENCY} is added.
     */
    public CalendarEventBuilder addValidTransparency(String key) {
        if (!key.equals(JS_PARAM_TRANSPARENCY)) {
            throw new IllegalArgumentException("Method addValidTransparency() can only be used with "
                    + "'" + JS_PARAM_TRANSPARENCY + "' key.  "
                    + "'" + key + "'" + " was used.");
        }

        if (!mCalJsPair.containsKey(key)) {
            throw new IllegalArgumentException("No such calendar event: " + key);
        }

        if (mJsParams.containsKey(key) && mJsParams.get(key) != null) {
            // Transparent maps to free and opaque to busy; other values are ignored.
            if (mJsParams.get(key).toLowerCase().equals("transparent")) {
                mCalendarParams.put(mCalJsPair.get(key), CalendarContract.Events.AVAILABILITY_FREE);
            } else if (mJsParams.get(key).toLowerCase().equals("opaque")) {
                mCalendarParams.put(mCalJsPair.get(key), CalendarContract.Events.AVAILABILITY_BUSY);
            }
        }

        return this;
    }

    /**
     * Builds intent from already beforehand created calendar params {@link CalendarEventBuilder#buildParams}.
     * @param intent must be passed in to be extended by built parameters.
     * @return passed {@link Intent} with compatible Calendar query parameters.
     */
    public Intent buildIntent(Intent intent) {
        // Long becomes a long extra and Integer an int extra; anything else is cast to String, and
        // a value of another type would throw ClassCastException. Existing extras with the same
        // key are overwritten.
        for (String key : mCalendarParams.keySet()) {
            Object object = mCalendarParams.get(key);
            if (object instanceof Long) {
                intent.putExtra(key, ((Long) object).longValue());
            } else if (object instanceof Integer) {
                intent.putExtra(key, ((Integer) object).intValue());
            } else {
                intent.putExtra(key, (String) object);
            }
        }

        return intent;
    }

    /**
     * Parses mandatory key, throws {@link IllegalArgumentException} if key was not found in {@link CalendarEventBuilder#mJsParams}.
     * @param param {@link String} key in JavaScript to be translated to Calendar.
     * @return {@link CalendarEventBuilder} object representation.
     * @throws IllegalArgumentException if param was not found.
     */
    public CalendarEventBuilder validateNotNull(String param) throws IllegalArgumentException {
        // Checks only that the key is present; a null or empty value passes.
        if (!mCalJsPair.containsKey(param)) {
            throw new IllegalArgumentException("No such calendar event: " + param);
        }

        if (!mJsParams.containsKey(param)) {
            throw new IllegalArgumentException("Parameter '" + param + "' is mandatory to be provided!");
        }

        return this;
    }

    /**
     * Starts work with building parameters for {@link Intent} used by Calendar.
     * @param params from JavaScript.
     * @return {@link CalendarEventBuilder} that is used as storing object.
     * @throws IllegalArgumentException if <b>params</b> are null.
     */
    public static CalendarEventBuilder start(Map<String, String> params) throws IllegalArgumentException {
        return new CalendarEventBuilder(params);
    }

    /**
     * Builds parameters that are able to be reused for {@link Intent} later.
     * They are prepared to use correct standard keys from Android SDK (e.g. {@link CalendarContract.Events#TITLE})
     *
     * @return {@link HashMap} with all compatible keys and parameters.
     */
    public HashMap<String, Object> buildParams() throws IllegalArgumentException {
        // Returns the live map, not a copy.
        return mCalendarParams;
    }

    @Override
    public String toString() {
        return "CalendarEventBuilder{" +
                "mCalendarParams=" + mCalendarParams +
                ", mJsParams=" + mJsParams +
                ", mCalJsPair=" + mCalJsPair +
                '}';
    }
}
