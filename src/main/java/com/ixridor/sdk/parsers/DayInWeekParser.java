/*
 * Turns a comma-separated list of weekday numbers into two-letter day codes, where 0 is SU through
 * 6 as SA and 7 is also read as SU. Any other number throws inside the base loop and is logged and
 * skipped, so "1,9,3" yields "MO" and "WE".
 */
package com.ixridor.sdk.parsers;

import java.util.HashMap;

public class DayInWeekParser extends AbstractDayParser {
    private static DayInWeekParser sInstance;

    public static DayInWeekParser getInstance() {
        if(sInstance == null) {
            sInstance = new DayInWeekParser();
        }

        return sInstance;
    }

    // day numbers start with 0 for Sunday
    private static String weekDayToString(int dayNumber) throws IllegalArgumentException {
        String day = null;

        // Only 0 through 6 have a case. Every other value, including 7, reaches the default and
        // throws; evaluateElement handles 7 before calling here.
        switch(dayNumber) {
            case 0: {
                day = "SU";
                break;
            }
            case 1: {
                day = "MO";
                break;
            }
            case 2: {
                day = "TU";
                break;
            }
            case 3: {
                day = "WE";
                break;
            }
            case 4: {
                day = "TH";
                break;
            }
            case 5: {
                day = "FR";
                break;
            }
            case 6: {
                day = "SA";
                break;
            }
            default: throw new IllegalArgumentException("No such day '" + dayNumber + "' in week. ");
        }

        return day;
    }

    private DayInWeekParser() {}

    @Override
    public String parseAndPrint(String element) {
        return printDayRule(daysInElement(element));
    }

    @Override
    protected HashMap<Integer, String> evaluateElement(HashMap<Integer, String> buffer, int element) throws IllegalArgumentException {
        // The duplicate check uses the raw number, but 7 is stored under key 0. So in "0,7", the 7
        // passes the check and overwrites key 0 with the same "SU", and the output still has one
        // SU.
        if(!buffer.containsKey(element)) {
            if (element == 7) {
                // 7 is treated as Sunday
                buffer.put(0, weekDayToString(0));
            } else {
                // A negative number or one above 7 makes weekDayToString throw before put, so
                // nothing is stored for it.
                buffer.put(element, weekDayToString(element));
            }
        }

        return buffer;
    }
}
