// Stand-in for androidx.navigation.fragment.NavHostFragment: owns a NavController over the graph
// named by app:navGraph and shows its current destination in its own view (fragments by replace,
// the one left kept on the child FragmentManager's back stack and shown again when popped; dialogs
// by show), with the back button popping the back stack when app:defaultNavHost is set.
package androidx.navigation.fragment

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentContainerView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import androidx.navigation.Navigation

open class NavHostFragment : Fragment() {
    private var graphId = 0
    private var defaultNavHost = false
    private var controller: NavController? = null
    private val shown = HashSet<NavBackStackEntry>()
    private val stacked = HashSet<NavBackStackEntry>()

    val navController: NavController
        get() = controller ?: throw IllegalStateException("NavController is not available before onCreate()")

    override fun onInflate(context: Context, attrs: AttributeSet, savedInstanceState: Bundle?) {
        for (i in 0 until attrs.attributeCount) {
            when (attrs.getAttributeName(i)) {
                "navGraph" -> graphId = attrs.getAttributeResourceValue(i, 0)
                "defaultNavHost" -> defaultNavHost = attrs.getAttributeBooleanValue(i, false)
            }
        }
    }

    /**
     * savedInstanceState is ignored, so unlike the library the back stack is not restored after
     * recreation.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val navController = NavController(requireContext())
        controller = navController
        navController.setPresenter { top, popped -> present(top, popped) }
        if (defaultNavHost) {
            // The library instead makes this the primary navigation fragment and lets the
            // NavController's own back handling pop.
            requireActivity().onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    if (!navController.popBackStack()) {
                        isEnabled = false
                        requireActivity().onBackPressedDispatcher.onBackPressed()
                        isEnabled = true
                    }
                }
            })
        }
        val graph = if (graphId != 0) graphId else arguments?.getInt(KEY_GRAPH_ID) ?: 0
        if (graph != 0) navController.setGraph(graph, arguments?.getBundle(KEY_START_DESTINATION_ARGS))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = FragmentContainerView(inflater.context)
        // Uses the fragment's id even when it is 0; the library then falls back to a fixed
        // container id.
        view.id = id
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Navigation.setViewNavController(view, navController)
        (view.parent as? View)?.let { if (it.id == view.id) Navigation.setViewNavController(it, navController) }
    }

    private fun present(top: NavBackStackEntry, popped: List<NavBackStackEntry>) {
        val destination = top.destination
        val fm = childFragmentManager
        for (entry in popped) {
            shown.remove(entry)
            if (stacked.remove(entry)) fm.popBackStack()
        }
        val isDialog = destination.navigatorName == "dialog"
        if (!isDialog) {
            (fm.findFragmentByTag(DIALOG_TAG) as? DialogFragment)?.dismiss()
            if (top in shown) return
        }
        // Built by reflection, bypassing the FragmentFactory that the library's navigator uses.
        val fragment = Class.forName(destination.className, true, requireContext().classLoader)
            .getDeclaredConstructor().newInstance() as Fragment
        fragment.arguments = top.arguments
        if (isDialog) {
            val dialog = fragment as DialogFragment
            dialog.lifecycle.addObserver(LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_DESTROY) navController.onTopClosed(top)
            })
            dialog.show(fm, DIALOG_TAG)
            return
        }
        val transaction = fm.beginTransaction().replace(id, fragment)
        if (shown.isNotEmpty()) {
            transaction.addToBackStack(null)
            stacked.add(top)
        }
        shown.add(top)
        transaction.commit()
    }

    companion object {
        private const val KEY_GRAPH_ID = "android-support-nav:fragment:graphId"
        private const val KEY_START_DESTINATION_ARGS = "android-support-nav:fragment:startDestinationArgs"
        private const val DIALOG_TAG = "androidx-nav-fragment:navigator:dialog"

        @JvmStatic
        @JvmOverloads
        fun create(graphResId: Int, startDestinationArgs: Bundle? = null): NavHostFragment {
            val fragment = NavHostFragment()
            fragment.arguments = Bundle().apply {
                putInt(KEY_GRAPH_ID, graphResId)
                if (startDestinationArgs != null) putBundle(KEY_START_DESTINATION_ARGS, startDestinationArgs)
            }
            return fragment
        }

        /** The NavController of the nearest NavHostFragment above this fragment, else of its view. */
        @JvmStatic
        fun findNavController(fragment: Fragment): NavController {
            var current: Fragment? = fragment
            // Unlike the library, no level's primary navigation fragment is checked, nor the
            // window of a DialogFragment that has no view.
            while (current != null) {
                if (current is NavHostFragment) return current.navController
                current = current.parentFragment
            }
            fragment.view?.let { return Navigation.findNavController(it) }
            throw IllegalStateException("Fragment $fragment does not have a NavController set")
        }
    }
}
