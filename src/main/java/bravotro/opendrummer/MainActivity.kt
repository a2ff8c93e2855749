/*
 * Drives the drum-loop screen: a list of styles taken from StylesHelper, a play/stop button and a
 * tempo slider that scales the loop's playback rate. Picking a style stops playback, swaps in a
 * HomeFragment for it, closes the drawer and asks LoopingPlayer to load the raw resource with the
 * same name. The button and slider stay disabled until the load-complete callback runs.
 * currentBpm, set on each pick, is shared with the slider listener, which multiplies it by the
 * rate to show the effective tempo.
 */
package bravotro.opendrummer

import bravotro.opendrummer.databinding.ActivityMainBinding
import bravotro.opendrummer.ui.home.HomeFragment
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.SeekBar
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.navigation.findNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.navigateUp
import androidx.navigation.ui.setupActionBarWithNavController
import androidx.navigation.ui.setupWithNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import kotlin.math.roundToInt

class MainActivity : AppCompatActivity() {

    private lateinit var appBarConfiguration: AppBarConfiguration
    private lateinit var binding: ActivityMainBinding
    /**
     * Created in onCreate and released in onDestroy; every call goes through a safe call.
     */
    private var player: LoopingPlayer? = null
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: RecyclerViewAdapter

    private val stylesHelper = StylesHelper()
    /**
     * Parsed from the selected style's name; stays 0 until a style is picked.
     */
    private var currentBpm: Float = 0f

    private lateinit var backPressedCallback: OnBackPressedCallback

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.appBarMain.toolbar)

        val playButton = findViewById<Button>(R.id.playButton)

        val bpmLabel = findViewById<TextView>(R.id.temposlider_label)
        val bpmSlider = findViewById<SeekBar>(R.id.tempo_slider)
        val bpmHelp = findViewById<TextView>(R.id.temposlider_help)

        // Nothing can play until a style is chosen, so the button is disabled with a prompt and
        // the slider and its help text are hidden.
        playButton.isEnabled = false
        playButton.setText(R.string.message_no_style_selected)
        bpmSlider.isEnabled = false
        bpmSlider.visibility = View.INVISIBLE
        bpmHelp.visibility = View.INVISIBLE

        // Locked closed, so a swipe gesture cannot open the drawer; closeDrawer is still called
        // after a pick.
        binding.drawerLayout.setDrawerLockMode(
            DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.START)

        player = LoopingPlayer(this)

        // The label always names the action the next press will take.
        binding.appBarMain.playButton.setOnClickListener {
            if (player?.isPlaying() == true) {
                player?.stop()
                playButton.setText(R.string.playbutton_play)
            } else {
                player?.play()
                playButton.setText(R.string.playbutton_stop)
            }
        }

        binding.appBarMain.tempoSlider.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                val minSpeed = 0.9f
                val maxSpeed = 1.1f
                // Maps progress linearly onto 0.9–1.1 in steps of 0.01 and rounds to two decimals,
                // e.g. progress 10 gives 0.9 + 10 × 0.2 / 20 = 1.0, and 15 gives 1.05.
                val speed = (minSpeed + (progress * (maxSpeed - minSpeed) / 20)).let { (it * 100).roundToInt() / 100f }
                player?.setPlaybackRate(speed)

                // Shows the effective tempo, e.g. currentBpm 100 at speed 1.05 shows 105.
                val newBpm = (currentBpm * speed).roundToInt()
                bpmLabel.text = newBpm.toString()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
        })

        val drawerLayout: DrawerLayout = binding.drawerLayout
        val navView: NavigationView = binding.navView
        val navController = findNavController(R.id.nav_host_fragment_content_main)
        // nav_home is the only top-level destination; the fallback returns false, so an unhandled
        // up action reports failure and onSupportNavigateUp falls back to super.
        appBarConfiguration = AppBarConfiguration.Builder(setOf(R.id.nav_home))
            .setOpenableLayout(drawerLayout)
            .setFallbackOnNavigateUpListener {
                false
            }
            .build()
        setupActionBarWithNavController(navController, appBarConfiguration)
        navView.setupWithNavController(navController)

        recyclerView = findViewById(R.id.recycler_view)
        // These are raw resource names, so the same string later serves both for the style lookup
        // and for getIdentifier.
        val items = stylesHelper.getStyleFileNames()
        adapter = RecyclerViewAdapter(items) { item ->
            if (player?.isPlaying() == true) {
                player?.stop()
            }

            navigateToFragment(item)

            drawerLayout.closeDrawer(GravityCompat.START)
            // Resolves the raw resource ID by name; getIdentifier returns 0 when no such resource
            // exists.
            val sound = resources.getIdentifier(item, "raw", packageName)
            bpmLabel.text = stylesHelper.getStyleInfo(item).get("bpm")
            // The slider is shown but stays disabled until the sound has loaded.
            bpmSlider.isEnabled = false
            bpmSlider.visibility = View.VISIBLE
            bpmHelp.visibility = View.VISIBLE
            playButton.setText(R.string.playbutton_loading)
            playButton.isEnabled = false
            // Throws NumberFormatException if the last underscore-separated segment of the name is
            // not a number.
            currentBpm = stylesHelper.getStyleInfo(item).get("bpm").toString().toFloat()
            // Progress 10 is speed 1.0. currentBpm is set first so that, if the progress changes,
            // the listener recomputes the label from the new style's bpm. If progress is already
            // 10, no callback fires, and the label from the earlier step stands.
            bpmSlider.progress = 10 // Default position
            // Only the completion callback re-enables the controls; on a load error they stay
            // disabled with the loading label.
            player?.changeSound(sound, onLoadComplete = {
                playButton.setText(R.string.playbutton_play)
                bpmSlider.isEnabled = true
                playButton.isEnabled = true
            }, onLoadError = {
                // Nothing to do here
            })
        }
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter

        // Create an empty callback
        backPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Do nothing
            }
        }

        // Add the callback to the onBackPressedDispatcher
        onBackPressedDispatcher.addCallback(this, backPressedCallback)

    }

    override fun onDestroy() {
        super.onDestroy()
        player?.release()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_about -> {
                showAboutDialog()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        val navController = findNavController(R.id.nav_host_fragment_content_main)
        return navController.navigateUp(appBarConfiguration) || super.onSupportNavigateUp()
    }

    /**
     * getStyleInfo always returns all three keys, so the non-null assertions hold. Each pick
     * replaces the container's content and adds one back stack entry.
     */
    private fun navigateToFragment(style: String) {
        val name = stylesHelper.getStyleInfo(style).get("name")!!
        val bpm = stylesHelper.getStyleInfo(style).get("bpm")!!

        val fragment = HomeFragment.newInstance(name, bpm)

        supportFragmentManager.beginTransaction()
            .replace(R.id.nav_host_fragment_content_main, fragment)
            .addToBackStack(null)
            .commit()
    }

    /**
     * Builds and shows a modal dialog from fixed text; OK only dismisses it.
     */
    private fun showAboutDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("OpenDrummer v1.1")
            .setMessage("Copyright © 2025 Jane Example\n\nThis program is free software: you can redistribute it and/or modify it under the terms of the GNU General Public License as published by the Free Software Foundation, either version 3 of the License, or (at your option) any later version.\n\nThis program is distributed in the hope that it will be useful,but WITHOUT ANY WARRANTY; without even the implied warranty of MERCHANTABILITY or FITNESS FOR A PARTICULAR PURPOSE. See the GNU General Public License for more details.\n\nYou should have received a copy of the GNU General Public License along with this program. If not, see <http://www.gnu.org/licenses/>.")
            .setPositiveButton("OK") { dialog, _ ->
                dialog.dismiss()
            }
        val dialog = builder.create()
        dialog.show()
    }

}
