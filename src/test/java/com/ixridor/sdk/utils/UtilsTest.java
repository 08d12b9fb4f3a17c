/*
 * Checks that Utils.inputStreamToString reads a stream to its true end: the two-part
 * SequenceInputStream yields the joined text only if reading goes on past the first part's last
 * byte.
 */
package com.ixridor.sdk.utils;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.SequenceInputStream;

import org.junit.Test;

public class UtilsTest {
    /** A stream of several parts has only its first part available at once. */
    @Test
    public void inputStreamToStringReadsTheWholeStream() {
        assertEquals("first part, second part", Utils.inputStreamToString(new SequenceInputStream(
                new ByteArrayInputStream("first part, ".getBytes()), new ByteArrayInputStream("second part".getBytes()))));
    }
}
