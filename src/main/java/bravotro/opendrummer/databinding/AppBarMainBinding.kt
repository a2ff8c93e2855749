// Stands in for the class that the Android Gradle plugin's view binding generates from
// app_bar_main.xml; this Maven build has no such plugin.
package bravotro.opendrummer.databinding

import android.view.View
import android.widget.Button
import android.widget.SeekBar
import androidx.appcompat.widget.Toolbar
import bravotro.opendrummer.R

/**
 * Looks up the three views once, at construction, from the included app bar root; each property's
 * declared type sets findViewById's generic type.
 */
class AppBarMainBinding(val root: View) {
    val toolbar: Toolbar = root.findViewById(R.id.toolbar)
    val playButton: Button = root.findViewById(R.id.playButton)
    val tempoSlider: SeekBar = root.findViewById(R.id.tempo_slider)
}
