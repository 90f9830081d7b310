/*
 * Tests three room helpers. RoomMsgSet keeps a switch for each message type, with a default for
 * types never saved, and a Flow that emits again when a switch is saved. VolumeController keeps
 * its values only after save, and the test checks them through a fresh instance. SoundPlayer
 * downloads a typed resource into the cache, loads it into a lazily built SoundPool and plays it
 * at the volume for that type.
 */
package com.app.hero.ui.page.live.utils

import android.media.SoundPool
import com.app.hero.model.VersionedResource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RoomSettingsTest {
    @Test
    fun messageSwitchesSaveLoadAndObserve() = runBlocking {
        // Defaults differ by type: type 1 reads false before any save, while type 5 reads true.
        assertFalse("honor notices start hidden", RoomMsgSet.loadSetting(1))
        assertTrue("a type never set is shown", RoomMsgSet.loadSetting(5))
        val seen = Channel<Boolean>(Channel.UNLIMITED)
        // The collector feeds an unbounded channel. Its first value is the current switch (true),
        // and the saveSetting call below must make it emit false.
        val observing = launch(Dispatchers.IO) { RoomMsgSet.observeSetting(5).collect { seen.send(it) } }
        assertTrue(withTimeout(5000) { seen.receive() })
        RoomMsgSet.saveSetting(5, false)
        assertFalse(withTimeout(5000) { seen.receive() })
        observing.cancel()
        assertFalse(RoomMsgSet.loadSetting(5))
    }

    @Test
    fun volumesAreKeptAndSaved() = runBlocking {
        val volumes = VolumeController()
        volumes.setMicVolume(0.2f)
        volumes.setSystemVolume(0.4f)
        volumes.volume2 = 0.6f
        // The fresh instance below reads these values only because they were saved first.
        volumes.save()
        val again = VolumeController()
        assertEquals(0.2f, again.getMicVolume())
        assertEquals(0.4f, again.getSystemVolume())
        assertEquals(0.6f, again.volume2)
    }

    @Test
    fun soundPlaysAtItsKindsVolume() = runBlocking {
        // The enqueued four-byte body stands for the sound file that playResource downloads.
        val server = MockWebServer().apply { enqueue(MockResponse().setBody("RIFF")); start() }
        val player = SoundPlayer()
        player.setSystemVolume(0.3f)
        player.setupLoadListener(CoroutineScope(Dispatchers.Default))
        val gift = object : VersionedResource, TypedItem {
            override val url = server.url("/gift.wav").toString()
            override val version = 1
            override val key = "gift"
            override val type = BubbleType.Gift
        }
        val playing = launch(Dispatchers.IO) { player.playResource(gift) }
        // The SoundPool sits behind a Kotlin lazy delegate. Reading the field by reflection and
        // forcing the Lazy gives the exact pool that Robolectric can shadow.
        val delegate = SoundPlayer::class.java.getDeclaredField("soundPool\$delegate").apply { isAccessible = true }
        val pool = shadowOf((delegate.get(player) as Lazy<*>).value as SoundPool)
        // The expected cache file is cacheDir/sound/<key hash>_<version>, here the hash of "gift"
        // followed by _1.
        val path = java.io.File(org.robolectric.RuntimeEnvironment.getApplication().cacheDir, "sound/${"gift".hashCode()}_1").path
        // The shadow pool does not report loading on its own, so the test keeps telling it the
        // path loaded every 50 ms until playResource returns. Early calls that throw are swallowed
        // and retried.
        while (playing.isActive) {
            runCatching { pool.notifyPathLoaded(path, true) }
            Thread.sleep(50)
        }
        assertTrue(pool.wasPathPlayed(path))
        // A Gift sound plays at the system volume, so the playback's left volume is the 0.3 set
        // above.
        assertEquals(0.3f, pool.getPathPlaybacks(path).single().leftVolume)
        server.shutdown()
    }
}
