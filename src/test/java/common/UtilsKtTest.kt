/*
 * Pins what the text, JSON and emptiness helpers of package common return, chiefly on input they
 * can't use: no leading digits, no match, malformed JSON or a value of the wrong type.
 */
package common

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UtilsKtTest {
    @Test
    fun textHelpers() {
        assertEquals("12", "12px".extractNumber())
        // With no leading digits the result is "0", not an empty string.
        assertEquals("0", "px12".extractNumber())
        assertEquals(-3, toInt("-3 apples"))
        val range = "xxab".findRange("ab")
        // The end is one past the match: "ab" sits at 2 and 3 in "xxab", giving 2 to 4; no match
        // gives start -1.
        assertEquals(2 to 4, range.start to range.end)
        assertEquals(-1, "xxab".findRange("zz").start)
        assertEquals("a1null", concat("a", 1, null))
    }

    @Test
    fun jsonHelpersNeverFail() {
        // Malformed JSON gives an empty object rather than an exception.
        assertEquals(0, parseJson("{broken").length())
        assertEquals(2, parseJson("{\"a\":{\"b\":2}}").optJsonObject("a").getInt("b"))
        // A value of the wrong kind gives an empty object from optJsonObject but null from
        // optJsonArray.
        assertEquals(0, parseJson("{\"a\":1}").optJsonObject("a").length())
        assertEquals(null, parseJson("{\"a\":1}").optJsonArray("a"))
    }

    @Test
    fun emptinessByReflection() {
        assertTrue(isEmpty(null))
        assertTrue(isEmpty(emptyList<Int>()))
        assertFalse(isEmpty("abc"))
        assertTrue(isNotEmpty(mapOf(1 to 2)))
    }
}
