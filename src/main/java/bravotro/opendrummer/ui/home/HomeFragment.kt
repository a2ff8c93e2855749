/*
 * Builds the home screen in code as a single centered TextView, with no layout file; newInstance
 * packs the name and bpm into the fragment's arguments, and onCreateView reads them back when the
 * view is made.
 */
package bravotro.opendrummer.ui.home

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment

/**
 * Shows the chosen style's name and bpm. As the nav graph's start destination it has no
 * arguments and shows nothing.
 */
class HomeFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val textView = TextView(requireContext())
        textView.gravity = Gravity.CENTER
        textView.textSize = 28f
        // With no arguments the text stays empty; a missing key shows up as null in the text.
        arguments?.let {
            textView.text = "${it.getString(ARG_NAME)}\n${it.getString(ARG_BPM)} bpm"
        }
        return textView
    }

    companion object {
        private const val ARG_NAME = "name"
        private const val ARG_BPM = "bpm"

        fun newInstance(name: String, bpm: String): HomeFragment {
            return HomeFragment().apply { arguments = bundleOf(ARG_NAME to name, ARG_BPM to bpm) }
        }
    }
}
