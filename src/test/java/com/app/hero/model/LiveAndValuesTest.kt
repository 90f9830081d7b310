/*
 * Checks small model values with JUnit. It covers how Live packs a room id with its live and yt
 * flags, the fallbacks of RoomMode, Region and UrlBuilder, and a FileCrypter round trip through
 * files in a temporary folder. The tests share nothing but the TemporaryFolder rule, which JUnit
 * renews for every test.
 */
package com.app.hero.model

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class LiveAndValuesTest {
    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun livePacksRoomAndFlags() {
        val live = Live.create(7, isLive = true, ytSupport = true)
        assertEquals(7, live.roomId)
        assertTrue(live.isLive && live.ytSupport && live.hasRoom())
        // Offline, the yt flag reads false even though true was passed, so it holds only while the
        // room is live.
        val offline = Live.create(7, isLive = false, ytSupport = true)
        assertFalse(offline.isLive || offline.ytSupport)
        assertFalse(Live.none.isLive || Live.none.hasRoom())
    }

    @Test
    fun roomModesRegionsAndUrls() {
        assertEquals(listOf(true, false, false), RoomMode.Private.let { listOf(it.supportsPrivate(), it.supportsNormal(), it.supportsFamily()) })
        assertEquals(listOf(true, true, true), RoomMode.Normal.let { listOf(it.supportsPrivate(), it.supportsNormal(), it.supportsFamily()) })
        // An unknown value, 99 here, falls back to Normal instead of failing.
        assertEquals(RoomMode.Normal, RoomMode.fromValue(99))
        assertEquals(Region.Overseas, Region.parseFromNumber(1))
        assertEquals("http://h/a", UrlBuilder.join("http://h/", "a"))
        // A path that is already a full URL comes back unchanged, whatever the base. With a null
        // base the path is returned as given, empty included.
        assertEquals("https://x/y", UrlBuilder.join("http://h/", "https://x/y"))
        assertEquals("a", UrlBuilder.join(null, "a"))
        assertEquals("", UrlBuilder.join(null, ""))
        assertEquals("u", VersionedResource("u", 2, "k").id)
    }

    @Test
    fun fileCrypterTurnsShadowIntoRealFile() {
        val plain = folder.newFile("plain").apply { writeText("karaoke") }
        val sealed = folder.newFile("sealed")
        // Encrypting consumes its source: the plain file is gone afterwards, and the sealed bytes
        // differ from the plain ones.
        FileCrypter.Encrypter.handle(plain, sealed)
        assertFalse(plain.exists())
        assertFalse(sealed.readBytes().contentEquals("karaoke".toByteArray()))
        val opened = folder.newFile("opened")
        // Decrypting restores the exact bytes and likewise deletes its input.
        FileCrypter.Decrypter.handle(sealed, opened)
        assertArrayEquals("karaoke".toByteArray(), opened.readBytes())
        assertFalse(sealed.exists())
    }
}
