// Stands in for the class that the Android Gradle plugin's view binding generates from
// activity_main.xml; this Maven build has no such plugin.
package bravotro.opendrummer.databinding

import android.view.LayoutInflater
import androidx.drawerlayout.widget.DrawerLayout
import bravotro.opendrummer.R
import com.google.android.material.navigation.NavigationView

/**
 * root and drawerLayout are the same DrawerLayout instance, because the inflated layout's root is
 * the drawer itself.
 */
class ActivityMainBinding private constructor(
    val root: DrawerLayout,
    val appBarMain: AppBarMainBinding,
    val drawerLayout: DrawerLayout,
    val navView: NavigationView
) {
    companion object {
        fun inflate(inflater: LayoutInflater): ActivityMainBinding {
            // Inflating with a null parent and attachToRoot false leaves the view detached, so the
            // caller must set it as content; the cast throws if the layout's root is not a
            // DrawerLayout.
            val root = inflater.inflate(R.layout.activity_main, null, false) as DrawerLayout
            return ActivityMainBinding(
                root,
                AppBarMainBinding(root.findViewById(R.id.app_bar_main)),
                root,
                root.findViewById(R.id.nav_view)
            )
        }
    }
}
