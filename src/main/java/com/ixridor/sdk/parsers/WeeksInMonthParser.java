/*
 * Accepts numbers from -3 to 4 inclusive and renders each as decimal text, dropping duplicates.
 * For example, "1,-1,5,-4" yields "1" and "-1", and 5 and -4 are logged and skipped.
 */
package com.ixridor.sdk.parsers;

import java.util.HashMap;

public class WeeksInMonthParser extends AbstractDayParser{
    private static WeeksInMonthParser sInstance;

    public static WeeksInMonthParser getInstance() {
        if(sInstance == null) {
            sInstance = new WeeksInMonthParser();
        }

        return sInstance;
    }

    private WeeksInMonthParser() {}

    @Override
    public String parseAndPrint(String element) {
        return printDayRule(daysInElement(element));
    }

    @Override
    protected HashMap<Integer, String> evaluateElement(HashMap<Integer, String> buffer, int element) throws IllegalArgumentException {
        if(!buffer.containsKey(element)) {
            // The range is not symmetric: 4 is allowed but -4 is not.
            if(element > 4 || element < -3) {
                throw new IllegalArgumentException("Day interval must be between [-3..4]");
            }

            // Zero passes the range check and is stored as "0".
            buffer.put(element, String.valueOf(element));
        }

        return buffer;
    }

}
