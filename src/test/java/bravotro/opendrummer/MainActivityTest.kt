/*
 * Drives MainActivity end to end under Robolectric, with the SoundPool shadow in place of audio.
 * Each test gets a fresh, fully resumed activity. Helpers open the drawer through the toolbar's
 * navigation button, pick a style row, wait for the player to request the new sound and then
 * report it loaded, after which the play button and tempo slider become usable. Work the player
 * hands to Dispatchers.IO and the drawer's animation both need the main looper idled or the clock
 * stepped, so the checks poll through waitUntil.
 */
package bravotro.opendrummer

import android.content.DialogInterface
import android.media.SoundPool
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.core.view.children
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Reads a private field, where the test stands in for the audio system. */
fun Any.field(name: String): Any? = javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this)

/** Idles the main looper until [done], for work that the player hands to Dispatchers.IO. */
fun waitUntil(done: () -> Boolean) {
    // Up to 500 tries with a 10 ms sleep each give about five seconds, plus idling time, before it
    // fails.
    repeat(500) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(10)
    }
    throw AssertionError("timed out")
}

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    private val activity = controller.get()
    private val drawer = activity.findViewById<DrawerLayout>(R.id.drawer_layout)
    private val playButton = activity.findViewById<Button>(R.id.playButton)
    private val slider = activity.findViewById<SeekBar>(R.id.tempo_slider)
    private val label = activity.findViewById<TextView>(R.id.temposlider_label)
    /**
     * These getters re-read the private fields on each use, so they always see the activity's
     * current player and pool.
     */
    private val player get() = activity.field("player") as LoopingPlayer
    private val pool get() = player.field("soundPool") as SoundPool

    private fun openDrawer() {
        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
        // Matches the navigation button by its content description; first throws if the toolbar
        // has no such button.
        toolbar.children.filterIsInstance<ImageButton>()
            .first { it.contentDescription == toolbar.navigationContentDescription }.performClick()
        waitForDrawer { drawer.isDrawerOpen(GravityCompat.START) }
    }

    /** Steps the clock for the drawer, which moves only in computeScroll(). */
    private fun waitForDrawer(done: () -> Boolean) = waitUntil {
        // Each try moves the clock by one 16 ms frame, so the drawer has up to 500 frames to
        // settle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        drawer.computeScroll()
        done()
    }

    private fun rows(): List<View> {
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        // The !! assumes every row is laid out and has a view holder.
        return (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    /** Picks a style from the drawer and reports its sound loaded once the player has asked for it. */
    private fun choose(description: String, resId: Int, whileLoading: () -> Unit = {}) {
        // Taking a snapshot here makes the wait below require a new soundId rather than the
        // previous style's.
        val before = player.field("soundId")
        openDrawer()
        rows().first { (it as TextView).text == description }.performClick()
        // Runs before the load is reported, so it sees the loading state.
        whileLoading()
        waitForDrawer { player.field("soundId").let { it != null && it != before } && !drawer.isDrawerOpen(GravityCompat.START) }
        // Reporting success is what moves the button from Loading to Play.
        shadowOf(pool).notifyResourceLoaded(resId, true)
    }

    @Test
    fun startShowsNoStyleSelected() {
        assertFalse(playButton.isEnabled)
        assertEquals(activity.getString(R.string.message_no_style_selected), playButton.text)
        assertEquals(View.INVISIBLE, slider.visibility)
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.temposlider_help).visibility)
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(GravityCompat.START))
    }

    @Test
    fun drawerListsEveryStyle() {
        openDrawer()
        // The list is sorted, so the test does not depend on the drawer's row order.
        assertEquals(listOf("Bossa Nova - 90 bpm", "Rock - 120 bpm"), rows().map { (it as TextView).text.toString() }.sorted())
    }

    @Test
    fun choosingAStyleLoadsIt() {
        choose("Rock - 120 bpm", R.raw.rock_120) {
            assertEquals("120", label.text)
            assertEquals(10, slider.progress)
            assertEquals(View.VISIBLE, slider.visibility)
            assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.temposlider_help).visibility)
            assertEquals("Loading", playButton.text)
            assertFalse(playButton.isEnabled)
        }
        val home = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment_content_main)!!
        assertEquals("Rock\n120 bpm", (home.view as TextView).text)
        assertEquals("Play", playButton.text)
        assertTrue(playButton.isEnabled && slider.isEnabled)

        // Switching style while playing must stop playback and reset the button.
        playButton.performClick()
        choose("Bossa Nova - 90 bpm", R.raw.bossa_nova_90)
        waitUntil { !player.isPlaying() }
        assertEquals("90", label.text)
        assertEquals("Play", playButton.text)
    }

    @Test
    fun playLoopsTheSoundAndStopStopsIt() {
        choose("Rock - 120 bpm", R.raw.rock_120)
        playButton.performClick()
        assertEquals("Stop", playButton.text)
        val playback = shadowOf(pool).getResourcePlaybacks(R.raw.rock_120).single()
        // A loop value of -1 makes SoundPool repeat the sound until it is stopped.
        assertEquals(-1, playback.loop)
        assertEquals(1f, playback.rate)
        playButton.performClick()
        assertEquals("Play", playButton.text)
        assertFalse(player.isPlaying())
        playButton.performClick() // a quick second tap plays again
        assertEquals("Stop", playButton.text)
        assertEquals(2, shadowOf(pool).getResourcePlaybacks(R.raw.rock_120).size)
    }

    @Test
    fun sliderSetsTheTempo() {
        choose("Rock - 120 bpm", R.raw.rock_120)
        playButton.performClick()
        slider.progress = 7
        // With Rock at 120 bpm, progress 7 gives 116: the checks here and below fit a rate of 1 +
        // (7 − 10)/100 = 0.97, and 120 × 0.97 = 116.4 is shown as 116.
        assertEquals("116", label.text)
        playButton.performClick()
        // Stopping and playing again starts a fresh playback, which picks up the new rate.
        waitUntil { !player.isPlaying() }
        playButton.performClick()
        assertEquals(0.97f, shadowOf(pool).getResourcePlaybacks(R.raw.rock_120).last().rate)
    }

    @Test
    fun aboutShowsTheDialog() {
        shadowOf(activity).clickMenuItem(R.id.action_about)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idle so the dismissal finishes before the check.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun backPressIsIgnored() {
        activity.onBackPressedDispatcher.onBackPressed()
        assertFalse(activity.isFinishing)
    }

    @Test
    fun destroyReleasesThePlayer() {
        // The instance is kept before destroy, so the check afterwards reads this player's own
        // field.
        val player = player
        controller.pause().stop().destroy()
        // Destroy must release the player, which leaves its soundPool field null.
        assertNull(player.field("soundPool"))
    }
}
