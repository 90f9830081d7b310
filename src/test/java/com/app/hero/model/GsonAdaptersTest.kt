/*
 * Checks the model package's Gson setup through toJsonString and toModel. Enums are written and
 * read as their codes, and unknown codes fall back to a default. Cars and song list types are
 * picked by a type field. Expose with serialize set to false drops a field only when writing.
 */
package com.app.hero.model

import com.app.hero.ui.page.live.utils.RoleType
import com.google.gson.annotations.Expose
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GsonAdaptersTest {
    data class Codes(val host: HostType, val type: MessageType, val role: RoleType, val currency: CurrencyType, val region: Region?)

    class Secret(@Expose(serialize = false) val pin: String = "", val name: String = "")

    @Test
    fun enumsAreWrittenAndReadByTheirCodes() {
        val codes = Codes(HostType.AIQA, MessageType.TEXT, RoleType.Requester, CurrencyType.Coin, null)
        val json = codes.toJsonString()
        /**
         * HostType, RoleType and CurrencyType are written as numbers, MessageType as a string
         * code, and the null region is left out.
         */
        assertEquals("{\"host\":3,\"type\":\"1\",\"role\":2,\"currency\":1}", json)
        assertEquals(codes, json.toModel(Codes::class.java))
    }

    @Test
    fun unknownEnumCodesFallBackAndNonNumbersFail() {
        // Unknown codes map to each enum's fallback: host 9 becomes Normal, type 77 UNKNOWN, role
        // 9 Unknown, currency 9 Coin and region 9 ChineseMainland.
        val codes = "{\"host\":9,\"type\":\"77\",\"role\":9,\"currency\":9,\"region\":9}".toModel(Codes::class.java)
        assertEquals(Codes(HostType.Normal, MessageType.UNKNOWN, RoleType.Unknown, CurrencyType.Coin, Region.ChineseMainland), codes)
        // A code that is not a number throws NumberFormatException instead of falling back.
        assertThrows(NumberFormatException::class.java) { "{\"host\":\"x\"}".toModel(Codes::class.java) }
    }

    @Test
    fun carsAreReadByTheirKind() {
        // The x field picks the subclass: 3 gives SvgaCar, 2 FirCar and 5 ParticleCar.
        assertEquals(SvgaCar("7", "a.svga"), "{\"x\":\"3\",\"c\":\"7\",\"aurl\":\"a.svga\"}".toModel(Car::class.java))
        assertEquals(FirCar("8", listOf("p1")), "{\"x\":\"2\",\"c\":\"8\",\"p\":[\"p1\"]}".toModel(Car::class.java))
        assertEquals(ParticleCar("9"), "{\"x\":\"5\",\"c\":\"9\"}".toModel(Car::class.java))
        // Without x no subclass is chosen, and reading throws NullPointerException.
        assertThrows(NullPointerException::class.java) { "{\"c\":\"9\"}".toModel(Car::class.java) }
    }

    @Test
    fun songListTypesAreReadFromTheirTypeCode() {
        assertSame(SongType.HotType, "{\"type_int\":1}".toModel(SongListType::class.java).type)
        // A type_int with no matching type falls back to SongType.default.
        assertSame(SongType.default, "{\"type_int\":42}".toModel(SongListType::class.java).type)
        // For code 13 the type object is read as a search carrying its word.
        val search = "{\"type_int\":13,\"type\":{\"word\":\"love\"}}".toModel(SongListType::class.java)
        assertEquals("Search(word=love)", search.type.toString())
        assertEquals(13, search.typeInt)
    }

    @Test
    fun annotatedFieldsAreLeftOutOnlyWhereTheyAskIt() {
        assertEquals("{\"name\":\"n\"}", Secret("1234", "n").toJsonString())
        assertEquals("1234", "{\"pin\":\"1234\"}".toModel(Secret::class.java).pin)
        // A string primitive such as "[1" gives a null jsonObject rather than throwing.
        assertNull(com.google.gson.JsonPrimitive("[1").jsonObject)
    }
}
