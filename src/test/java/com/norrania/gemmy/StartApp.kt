/*
 * Runs the app's launcher activity under Robolectric and dumps what it shows. NAME_ASCENDING makes
 * firstLaunch run before returningUser. The fixed w400dp-h800dp qualifier and native graphics mode
 * make the PNG a real rendering at that size. launch() follows any activity that finishes at once
 * to the activity it started, idles the main looper, and then passes the decor view to printViews
 * and writePng.
 */
package com.norrania.gemmy

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.norrania.gemmy.api.gemini.RegionSelector
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runners.MethodSorters
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stubserver.StubServer
import java.io.File
import java.io.FileOutputStream

/**
 * Starts the app as the phone's launcher would: the local stand-in server on loopback with the
 * app's base-URL setting pointed at it, then the manifest's launcher activity. Prints each visible
 * view of the screen that shows (class, id name, text) and writes a PNG of it: a clean first launch
 * (target/screen-first-launch.png), then a returning user's start (target/screen.png).
 */
@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
class StartApp {

    /** A clean device: the first launch. */
    @Test
    fun firstLaunch() = launch(File("target/screen-first-launch.png"))

    /** A device where the first launch is over (onboarding's paywall was closed): home. */
    @Test
    fun returningUser() {
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", 0).edit().putBoolean("isFirstLaunch", false).commit()
        launch(File("target/screen.png"))
    }

    private fun launch(png: File) {
        // The shared stand-in server: started once, the base-URL setting pointed at it.
        val server = StubServer.shared()
        // check fails the run with IllegalStateException if the base-URL system property does not
        // equal the server's address.
        check(System.getProperty(RegionSelector.BASE_URL_PROPERTY) == server.baseUrl)
        run {
            val app = RuntimeEnvironment.getApplication()
            // Falls back to an explicit MAIN/LAUNCHER intent when the package manager resolves no
            // launch intent.
            val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)
                ?: Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
            var controller = Robolectric.buildActivity(Class.forName(launch.component!!.className).asSubclass(android.app.Activity::class.java), launch).setup()
            // An activity that hands over to another at once (as a first launch does) is followed.
            while (controller.get().isFinishing) {
                val next = shadowOf(controller.get()).nextStartedActivity ?: break
                controller = Robolectric.buildActivity(Class.forName(next.component!!.className).asSubclass(android.app.Activity::class.java), next).setup()
            }
            shadowOf(android.os.Looper.getMainLooper()).idle()
            val root = controller.get().window.decorView
            println("Screen: ${controller.get().javaClass.name} (stand-in server at ${server.baseUrl})")
            printViews(root, 0)
            writePng(root, png)
        }
    }

    private fun printViews(view: View, depth: Int) {
        // A hidden view and its whole subtree are skipped, because the return comes before the
        // loop over the children.
        if (view.visibility != View.VISIBLE) return
        // Ids print by their resource entry name. An id with no entry falls back to hex, so 255
        // prints as "#ff", and a view without an id prints no id.
        val id = if (view.id != View.NO_ID) try { view.resources.getResourceEntryName(view.id) } catch (e: Exception) { "#" + Integer.toHexString(view.id) } else ""
        // Non-empty text is printed first. An empty TextView prints its hint with "(hint) " in
        // front, and other views print no text.
        val text = (view as? TextView)?.let { tv -> tv.text?.toString()?.takeIf { it.isNotEmpty() } ?: tv.hint?.let { "(hint) $it" } } ?: ""
        println("  ".repeat(depth) + view.javaClass.simpleName + (if (id.isNotEmpty()) " id=$id" else "") + (if (text.isNotEmpty()) " text=\"$text\"" else ""))
        if (view is ViewGroup) for (i in 0 until view.childCount) printViews(view.getChildAt(i), depth + 1)
    }

    private fun writePng(root: View, file: File) {
        try {
            // A root that was never laid out has zero size and createBitmap would throw on it, so
            // nothing is written in that case.
            if (root.width == 0 || root.height == 0) return
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            file.parentFile?.mkdirs()
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Wrote ${file.path} (${root.width}x${root.height})")
        } catch (e: Throwable) {
            println("No screenshot: ${e.message}")
        }
    }
}
