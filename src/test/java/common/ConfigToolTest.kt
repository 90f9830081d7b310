/*
 * Checks under Robolectric that ConfigTool keeps the user agreement and the song-info versions in
 * config.properties in the app's files directory. Each test changes what is stored, through the
 * setters or by writing the file itself, then calls init again as a new start would and reads the
 * values back.
 */
package common

import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ConfigToolTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun agreementAndVersionsAreKeptAcrossStarts() {
        // The Application's start seeded files/config.properties from the assets copy.
        assertFalse(ConfigTool.isAccepted())
        ConfigTool.setUserAgreement(context, true)
        ConfigTool.setServerVersion(5)
        // applyServerVersion makes the current version follow the server version, so after init
        // rereads the file both read 5.
        ConfigTool.applyServerVersion()
        ConfigTool.init(context)
        assertTrue(ConfigTool.isAccepted())
        assertEquals(5 to 5, ConfigTool.getServerVersion() to ConfigTool.getCurrentVersion())
    }

    @Test
    fun missingAgreementKeepsSavedVersions() {
        // Only the version key is written, so the agreement reads as not accepted while 4 is still
        // taken.
        context.openFileOutput("config.properties", Context.MODE_PRIVATE).use { it.write("kSongInfoServerVer=4\n".toByteArray()) }
        ConfigTool.init(context)
        assertFalse(ConfigTool.isAccepted())
        assertEquals(4, ConfigTool.getServerVersion())
    }

    @Test
    fun badFileFallsBackToTheAssetsCopy() {
        // A version that is not a number makes init reject the whole file: the agreement line
        // beside it is not accepted, and a second init reads version 0.
        context.openFileOutput("config.properties", Context.MODE_PRIVATE).use { it.write("kSongInfoServerVer=x\nuser_agreement=1\n".toByteArray()) }
        ConfigTool.init(context)
        assertFalse(ConfigTool.isAccepted())
        ConfigTool.init(context)
        assertEquals(0, ConfigTool.getServerVersion())
    }
}
