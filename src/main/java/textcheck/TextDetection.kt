/*
 * Judges a buffer as text by sampling up to 16 code points from its first 64 bytes; a
 * non-whitespace control character or a truncated UTF-8 sequence gives false.
 */
package textcheck

import java.io.EOFException
import okio.Buffer

fun Buffer.isPrintableText(): Boolean {
    try {
        val prefix = Buffer()
        copyTo(prefix, 0, size().coerceAtMost(64))
        var i = 0
        while (i < 16 && !prefix.exhausted()) {
            val codePoint = prefix.readUtf8CodePoint()
            if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                return false
            }
            i++
        }
        return true
    } catch (_: EOFException) {
        return false
    }
}
