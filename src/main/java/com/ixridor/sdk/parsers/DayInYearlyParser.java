/*
 * Accepts whole numbers from -366 to 366 inclusive and renders each as decimal text, dropping
 * duplicates. For example, "1,-1,400" yields "1" and "-1", and 400 is logged and skipped.
 */
package com.ixridor.sdk.parsers;

import java.util.HashMap;

public class DayInYearlyParser extends AbstractDayParser {
    private static DayInYearlyParser sInstance;

    public static DayInYearlyParser getInstance() {
        if(sInstance == null) {
            sInstance = new DayInYearlyParser();
        }

        return sInstance;
    }

    private DayInYearlyParser() {}

    @Override
    public String parseAndPrint(String element) {
        return printDayRule(daysInElement(element));
    }

    @Override
    protected HashMap<Integer, String> evaluateElement(HashMap<Integer, String> buffer, int element) throws IllegalArgumentException {
        // Keyed by the parsed value, so "+5" and "5" both parse to 5 and count as one entry.
        if(!buffer.containsKey(element)) {
            // Accepted range is -366 to 366 inclusive, so the leap day counts from either end.
            // Other values throw and are skipped.
            if(element > 366 || element < -366) {
                throw new IllegalArgumentException("Day interval must be between [-366..366]");
            }

            // Stores the canonical decimal form rather than the input text, so " 007" is printed
            // as "7".
            buffer.put(element, String.valueOf(element));
        }

        return buffer;
    }

}
