/*
 * Splits a comma-separated string of integers, passes each number to a subclass that checks it and
 * turns it into text, and joins the resulting texts back together with commas. Subclasses call
 * daysInElement and then printDayRule from parseAndPrint. Numbers that fail to parse or fail the
 * check are logged and dropped, and if none survive, printDayRule throws.
 */
package com.ixridor.sdk.parsers;

import com.ixridor.sdk.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class AbstractDayParser {

    protected abstract HashMap<Integer, String> evaluateElement(HashMap<Integer, String> buffer, int element) throws IllegalArgumentException;

    /**
     * The map is keyed by the parsed number, so subclasses can drop duplicates. The order of the
     * returned list follows the HashMap, not the input.
     */
    protected ArrayList<String> daysInElement(String element) {
        HashMap<Integer, String> buffer = new HashMap<>();

        String[] elements = element.split(",");

        for(String day : elements) {
            try {
                // Integer.parseInt throws NumberFormatException, which is an
                // IllegalArgumentException, so text that is not a number such as "x" is logged and
                // skipped just like an out-of-range value.
                buffer = evaluateElement(buffer, Integer.parseInt(day.trim()));
            } catch(IllegalArgumentException e) {
                LogUtils.e("Error parsing. " + e.getMessage(), e);
            }
        }

        ArrayList<String> list = new ArrayList<>();

        for(String value : buffer.values()) {
            list.add(value);
        }

        return list;
    }

    public abstract String parseAndPrint(String element);

    protected String printDayRule(ArrayList<String> elements) throws IllegalArgumentException {
        if(elements.size() == 0) {
            throw new IllegalArgumentException("No reccurence days were provided.");
        }

        StringBuilder builder = new StringBuilder();

        for(String s : elements) {
            builder.append(s + ",");
        }

        // Strips the comma added after the last item. For example, ["1","5"] becomes "1,5," and
        // then "1,5".
        if(builder.length() > 1) {
            builder.deleteCharAt(builder.length() - 1);
        }

        return builder.toString();
    }

}
