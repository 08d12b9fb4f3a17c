/*
 * Accepts whole numbers from -53 to 53 inclusive and renders each one as its decimal text, so "5,
 * -2,99" yields "5" and "-2" (in map order), with 99 logged and skipped.
 */
package com.ixridor.sdk.parsers;

import java.util.HashMap;

public class DayInMonthParser extends AbstractDayParser {
    private static DayInMonthParser sInstance;

    /**
     * Lazily creates a single shared instance; there is no synchronization.
     */
    public static DayInMonthParser getInstance() {
        if(sInstance == null) {
            sInstance = new DayInMonthParser();
        }

        return sInstance;
    }

    private DayInMonthParser() {}

    @Override
    public String parseAndPrint(String element) {
        return printDayRule(daysInElement(element));
    }

    @Override
    protected HashMap<Integer, String> evaluateElement(HashMap<Integer, String> buffer, int element) throws IllegalArgumentException {
        // A number already in the map is ignored, so "3,3" yields a single "3".
        if(!buffer.containsKey(element)) {
            if(element > 53 || element < -53) {
                throw new IllegalArgumentException("Day interval must be between [-53..53]");
            }

            buffer.put(element, String.valueOf(element));
        }

        return buffer;
    }

}
