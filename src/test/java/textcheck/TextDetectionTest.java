package textcheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import okio.Buffer;
import org.junit.Test;

public class TextDetectionTest {
    @Test
    public void textIsPrintableAndBinaryIsNot() {
        Buffer text = new Buffer().writeUtf8("line one\n\ttwo æøå");
        assertTrue(TextDetectionKt.isPrintableText(text));
        assertEquals("the check leaves the buffer unread", 20, text.size());
        assertTrue(TextDetectionKt.isPrintableText(new Buffer()));
        assertFalse(TextDetectionKt.isPrintableText(new Buffer().write(new byte[] {'a', 0, 1, 2})));
        // only the first 16 code points are looked at
        assertTrue(TextDetectionKt.isPrintableText(new Buffer().writeUtf8("0123456789abcdef\u0001")));
        // a code point cut off by the 64-byte window is not text
        assertFalse(TextDetectionKt.isPrintableText(new Buffer().write(new byte[] {(byte) 0xE2, (byte) 0x82})));
    }
}
