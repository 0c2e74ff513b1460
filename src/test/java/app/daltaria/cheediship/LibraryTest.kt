/*
 * Checks the library against the local site: rows come in the asked order, returning from details
 * reuses the stored list, back leaves the app, a failed request hides the progress and is retried
 * on the next visit, and a Russian locale asks a different address.
 */
package app.daltaria.cheediship

import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import ru.addons.guns.R
import session.SessionState
import site.ModsSite

@RunWith(RobolectricTestRunner::class)
class LibraryTest {

    /**
     * The server thread adds paths, so the list is read under the same lock.
     */
    private fun postRequests() = synchronized(ModsSite.paths) { ModsSite.paths.filter { it.endsWith("/posts") } }

    @Test
    fun listsTheAskedModsInOrderAndShowsTheStoredListAgain() {
        val activity = launch()
        assertEquals(listOf("Cannon Pack", "Pistol Pack", "Rifle Pack"), activity.libraryRows().map { it.text.toString() })
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.progressBarLibrary).visibility)
        val asked = postRequests().size

        activity.openMod("Rifle Pack")
        assertEquals("Rifle Pack", SessionState.mod!!.title)
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(3, activity.libraryRows().size)
        // Returning from details sends no new posts request.
        assertEquals(asked, postRequests().size)

        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun failedRequestHidesTheProgressAndTheNextVisitAsksAgain() {
        // The request to port 1 on the loopback address fails, as the load_failed toast shows.
        val activity = launch("http://127.0.0.1:1")
        waitUntil { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.load_failed) }
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.progressBarLibrary).visibility)
        assertTrue(SessionState.mods.isEmpty())

        val asked = postRequests().size
        System.setProperty("mods.site", ModsSite.address)
        // Built directly rather than through launch, so the empty stored list is kept and must be
        // fetched again.
        val again = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(3, again.libraryRows().size)
        assertEquals(asked + 1, postRequests().size)
    }

    @Test
    fun russianAndOtherSystemLanguagesAskDifferentAddresses() {
        launch().libraryRows()
        val other = postRequests().last()
        // Switching to the ru qualifier must change the requested path.
        RuntimeEnvironment.setQualifiers("ru")
        launch().libraryRows()
        assertNotEquals(other, postRequests().last())
    }
}
