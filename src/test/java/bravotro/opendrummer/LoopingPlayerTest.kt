/*
 * Tests LoopingPlayer against Robolectric's SoundPool shadow: play must do nothing until a sound
 * is loaded, and a failed load must reach only the error callback. The pool is read from a private
 * field so the test can report load results itself.
 */
package bravotro.opendrummer

import android.media.SoundPool
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LoopingPlayerTest {
    private val player = LoopingPlayer(RuntimeEnvironment.getApplication())
    private val pool = player.field("soundPool") as SoundPool

    @Test
    fun playBeforeASoundIsReadyDoesNothing() {
        player.changeSound(R.raw.rock_120, {}, {})
        player.play()
        assertFalse(player.isPlaying())
        assertTrue(shadowOf(pool).getResourcePlaybacks(R.raw.rock_120).isEmpty())
    }

    @Test
    fun aFailedLoadReachesTheErrorListener() {
        val loaded = mutableListOf<Int>()
        val failed = mutableListOf<Int>()
        player.changeSound(R.raw.rock_120, { loaded += it }, { failed += it })
        // The load is requested off the main thread, so wait for soundId before reporting the
        // result.
        waitUntil { player.field("soundId") != null }
        shadowOf(pool).notifyResourceLoaded(R.raw.rock_120, false)
        assertEquals(listOf(1), failed)
        assertTrue(loaded.isEmpty())
    }
}
