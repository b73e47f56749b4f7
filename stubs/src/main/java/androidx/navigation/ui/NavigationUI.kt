// Stand-in for androidx.navigation.ui.NavigationUI: ties a BottomNavigationView to a NavController
// (a tapped item opens its destination; the current destination checks its item).
package androidx.navigation.ui

import android.util.Log
import androidx.navigation.NavController
import androidx.navigation.NavOptions
import com.google.android.material.bottomnavigation.BottomNavigationView

object NavigationUI {
    @JvmStatic
    fun setupWithNavController(view: BottomNavigationView, navController: NavController) {
        // Without the library's animations and state saving.
        view.setOnItemSelectedListener { item ->
            val options = NavOptions.Builder()
                .setPopUpTo(navController.startDestinationId, false)
                .setLaunchSingleTop(true)
                .build()
            try {
                navController.navigate(item.itemId, null, options)
                navController.currentDestination?.id == item.itemId
            } catch (e: IllegalArgumentException) {
                Log.i("NavigationUI", "Ignoring selection of ${item.title}: ${e.message}")
                false
            }
        }
        // Checks by own id only; the library also matches parent graphs.
        navController.addOnDestinationChangedListener { _, destination, _ ->
            view.menu.findItem(destination.id)?.let {
                it.isChecked = true
                view.requestLayout()
            }
        }
    }
}

fun BottomNavigationView.setupWithNavController(navController: NavController) =
    NavigationUI.setupWithNavController(this, navController)
