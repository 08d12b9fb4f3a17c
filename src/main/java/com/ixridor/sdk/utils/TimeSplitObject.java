/*
 * Parses an "hours:minutes:seconds[.millis]" string into milliseconds and keeps each part, already
 * scaled, for the getters. Missing or non-numeric parts count as 0 instead of failing.
 */
package com.ixridor.sdk.utils;

import java.util.NoSuchElementException;
import java.util.Scanner;

public class TimeSplitObject {

    long total;
    long hours;
    long minutes;
    long seconds;
    long millis;
    String input;

    public TimeSplitObject(String input) {
        this.input = input;
    }


    public long calcMillis() {

        // Empty input returns 0 before reset runs, so the fields from any earlier call stay as
        // they were.
        if (StringUtils.isEmpty(input)) return 0;

        reset();

        // Input with no colon, such as "45", is not parsed at all and gives 0.
        if (!input.contains(":")) return 0;

        Scanner reader = new Scanner(input);
        reader.useDelimiter(":");

        // nextElement gives null for a missing part, and stringToLong turns it into 0. So "1:2"
        // yields 3,720,000 ms with no seconds.
        String t = nextElement(reader);
        hours = stringToLong(t) * 60 * 60 * 1000;

        t = nextElement(reader);
        minutes = stringToLong(t) * 60 * 1000;

        t = nextElement(reader);

        // Example: "01:02:03.456" gives 3,600,000 + 120,000 + 3,000 + 456 = 3,723,456 ms.
        if (!StringUtils.isEmpty(t)) {

            Scanner secondsReader;
            if (t.contains(".")) {

                secondsReader = new Scanner(t);
                secondsReader.useDelimiter("\\.");

                t = nextElement(secondsReader);
                seconds = stringToLong(t) * 1000;

                t = nextElement(secondsReader);
                // The digits after the dot are added as a plain count of milliseconds, so ".5"
                // adds 5 and ".500" adds 500.
                millis = stringToLong(t);

            } else {
                seconds = stringToLong(t) * 1000;
            }


        }

        total = hours + minutes + seconds + millis;

        return total;
    }

    void reset() {
        hours =
                minutes =
                        seconds =
                                millis =
                                        total = 0;
    }

    /**
     * Returns 0 for null, empty or unparsable text, such as "ab", so one bad part does not stop
     * the others from being added up.
     */
    long stringToLong(String string) {
        if (StringUtils.isEmpty(string)) return 0;
        try {
            return Long.parseLong(string);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public long getHours() {
        return hours;
    }

    public String getInput() {
        return input;
    }

    public long getMillis() {
        return millis;
    }

    public long getMinutes() {
        return minutes;
    }

    public long getSeconds() {
        return seconds;
    }

    public long getTotal() {
        return total;
    }


    /**
     * Turns the Scanner's end-of-input exception into null, so callers treat a missing part like
     * an empty one.
     */
    String nextElement(Scanner scanner) {

        try {
            return scanner.next();
        } catch (NoSuchElementException e) {
            return null;
        }
    }
}
