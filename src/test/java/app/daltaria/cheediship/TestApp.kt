/*
 * Helpers the Robolectric tests share: launching the activity against a site with fresh state,
 * waiting on conditions while the paused main looper runs, and finding the current screen and its
 * list rows.
 */
package app.daltaria.cheediship

import android.os.Looper
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import app.daltaria.cheediship.screens.details.DetailsFragment
import common.ModCounter
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import ru.addons.guns.R
import session.SessionState
import site.ModsSite

fun waitUntil(condition: () -> Boolean) {
    // Gives up after 30 seconds; check then throws IllegalStateException with "timed out".
    val end = System.currentTimeMillis() + 30_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        // Runs 10 ms of main-looper work, then sleeps so network and download threads can post
        // their results.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        Thread.sleep(5)
    }
}

fun launch(site: String = ModsSite.address): MainActivity {
    System.setProperty("mods.site", site)
    // Clears the stored mods and the install count, which outlive each test.
    SessionState.mods = emptyList()
    ModCounter.value = 0
    return Robolectric.buildActivity(MainActivity::class.java).setup().get()
}

val MainActivity.destination get() = findNavController(R.id.navHost).currentDestination?.id

val MainActivity.shown: Fragment
    get() = supportFragmentManager.findFragmentById(R.id.navHost)!!.childFragmentManager.fragments.last()

/**
 * Only attached children count, so rows scrolled out of view are missing.
 */
fun RecyclerView.rows() = (0 until childCount).map { getChildAt(it) as TextView }

fun MainActivity.libraryRows(): List<TextView> {
    waitUntil { findViewById<RecyclerView>(R.id.recyclerViewLibrary)?.run { isShown && childCount > 0 } == true }
    return findViewById<RecyclerView>(R.id.recyclerViewLibrary).rows()
}

fun MainActivity.openMod(title: String): DetailsFragment {
    libraryRows().first { it.text == title }.performClick()
    waitUntil { shown is DetailsFragment && shown.view != null }
    return shown as DetailsFragment
}
