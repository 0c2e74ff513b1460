/*
 * Launches the app against the mods.site address, or the local site when that property is unset,
 * checks that the library is the start screen, prints each row's title and saves the window as
 * target/screenshot.png.
 */
package app.daltaria.cheediship

import android.graphics.Bitmap
import android.graphics.Canvas
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import ru.addons.guns.R
import site.ModsSite

/** Also the start command: prints the titles that the library shows and writes a screenshot. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainActivityTest {

    @Test
    fun startOpensTheLibraryWithTheMods() {
        val activity = launch(System.getProperty("mods.site") ?: ModsSite.address)
        assertEquals(R.id.libraryFragment, activity.destination)
        activity.libraryRows().forEach { println(it.text) }
        val window = activity.window.decorView
        // Native graphics mode makes this draw real pixels into the bitmap.
        val bitmap = Bitmap.createBitmap(window.width, window.height, Bitmap.Config.ARGB_8888)
        window.draw(Canvas(bitmap))
        File("target/screenshot.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
