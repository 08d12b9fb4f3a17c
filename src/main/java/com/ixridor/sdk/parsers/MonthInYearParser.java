/*
 * Accepts month numbers from 1 to 12 and renders each as decimal text, dropping duplicates. For
 * example, "1,12,13,0" yields "1" and "12", and 13 and 0 are logged and skipped.
 */
package com.ixridor.sdk.parsers;

import java.util.HashMap;

public class MonthInYearParser extends AbstractDayParser{
    private static MonthInYearParser sInstance;

    public static MonthInYearParser getInstance() {
        if(sInstance == null) {
            sInstance = new MonthInYearParser();
        }

        return sInstance;
    }

    private MonthInYearParser() {}

    @Override
    public String parseAndPrint(String element) {
        return printDayRule(daysInElement(element));
    }

    @Override
    protected HashMap<Integer, String> evaluateElement(HashMap<Integer, String> buffer, int element) throws IllegalArgumentException {
        if(!buffer.containsKey(element)) {
            // Unlike the other parsers, negative values are rejected here, so counting from the
            // end of the year is not supported.
            if(element > 12 || element < 1) {
                throw new IllegalArgumentException("Month interval must be between [1..12]");
            }

            // The stored text is the canonical decimal form, so "03" becomes "3".
            buffer.put(element, String.valueOf(element));
        }

        return buffer;
    }

}
