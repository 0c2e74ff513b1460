/*
 * Drives the details screen with Robolectric against the local mods site: showing a mod, choosing
 * a file, downloading, installing, launching, a failed download and the rating dialog. Every test
 * begins with Pistol Pack open and polls with waitUntil, because requests and downloads finish on
 * other threads and post back to the main looper. launch resets the shared mods and install count
 * first.
 */
package app.daltaria.cheediship

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Environment
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.daltaria.cheediship.screens.details.DetailsFragment
import app.daltaria.cheediship.screens.files.FilesDialog
import common.ModCounter
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import ru.addons.guns.R
import session.SessionState

@RunWith(RobolectricTestRunner::class)
class DetailsTest {

    /**
     * JUnit builds a new instance per test, so each test gets its own activity.
     */
    private val activity = launch()
    private val details = activity.openMod("Pistol Pack")
    /**
     * One button serves the whole flow; its label goes from download to install to launch.
     */
    private val button = details.binding.buttonModDetailsInstall

    private fun openFiles(): FilesDialog {
        button.performClick()
        // Navigation and the list's layout finish on later looper turns, so both are awaited.
        waitUntil { activity.shown is FilesDialog && (activity.shown as FilesDialog).binding.list.isShown }
        return activity.shown as FilesDialog
    }

    private fun FilesDialog.rows() = (binding.list as RecyclerView).rows()

    /**
     * Row 0 is pistols.zip; row 1 is pistols-old.zip, whose download fails below.
     */
    private fun download(index: Int) = openFiles().run {
        rows()[index].performClick()
        binding.control.performClick()
    }

    /**
     * Also waits for the button to be shown, not only relabelled, before the next click.
     */
    private fun waitForLabel(label: Int) = waitUntil { button.text == details.getString(label) && button.isShown }

    @Test
    fun detailsShowTheModItsImagesAndOnlyWhatItHas() {
        val description = details.binding.textViewDescription.text.toString()
        // U+FFFC, the object replacement character, must not appear in the shown text.
        assertTrue(description.contains("Five pistols") && description.contains("Works offline") && !description.contains("\uFFFC"))
        // The first page gets a drawable only once its Volley request answers.
        waitUntil { (details.binding.imageSlider.getChildAt(0) as ImageView).drawable != null }

        details.binding.imageViewBack.performClick()
        // Cannon Pack gets no slider and an invisible install button, so the screen shows only
        // what the mod has.
        val cannon = activity.openMod("Cannon Pack")
        assertEquals("Cannon Pack", cannon.binding.textViewModDetailsTitle.text)
        assertEquals(View.GONE, cannon.binding.cardViewSliderHolder.visibility)
        assertEquals(View.INVISIBLE, cannon.binding.buttonModDetailsInstall.visibility)
    }

    @Test
    fun filesDialogKeepsOneHighlightAndConfirmsOnlyAChosenFile() {
        val dialog = openFiles()
        val rows = dialog.rows()
        assertEquals(listOf("pistols.zip", "pistols-old.zip"), rows.map { it.text.toString() })
        val chosen = activity.getColor(R.color.file_choose_color)
        fun highlighted() = rows.map { (it.background as ColorDrawable).color == chosen }

        // Confirming with nothing chosen toasts and stays on the dialog.
        dialog.binding.control.performClick()
        assertEquals(activity.getString(R.string.no_file_chosen), ShadowToast.getTextOfLatestToast())
        assertEquals(R.id.filesDialog, activity.destination)
        rows[0].performClick()
        // Tapping another row moves the single highlight; tapping the highlighted row again clears
        // it.
        rows[1].performClick()
        assertEquals(listOf(false, true), highlighted())
        rows[1].performClick()
        assertEquals(listOf(false, false), highlighted())

        rows[0].performClick()
        dialog.binding.control.performClick()
        waitUntil { activity.destination == R.id.detailsFragment && SessionState.isActive }
        // Back during the running download ends it and clears the download id.
        activity.onBackPressedDispatcher.onBackPressed()
        waitUntil { !SessionState.isActive }
        assertNull(SessionState.downloadId)
    }

    @Test
    fun downloadUnpackInstallAndLaunch() {
        // The file lands under Downloads/appLoadings; the install click then restarts progress at
        // 0.
        download(0)
        waitForLabel(R.string.install)
        val downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        assertTrue(File(downloads, "appLoadings/pistols.zip").length() > 0)
        button.performClick()
        assertEquals(0, details.binding.progressBarDetails.progress)
        waitForLabel(R.string.launch)
        assertEquals(R.id.detailsFragment, activity.destination)

        // With checkActivities(true) Robolectric throws when no activity resolves the intent, and
        // the screen answers with the no_app toast.
        ShadowEnvironment.setExternalStorageDirectory(downloads.parentFile!!.toPath())
        shadowOf(activity.application).checkActivities(true)
        button.performClick()
        assertEquals(activity.getString(R.string.no_app), ShadowToast.getTextOfLatestToast())
        shadowOf(activity.application).checkActivities(false)
        // With checks off the intent is recorded: a view of a content URI granting read access.
        button.performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("content", intent.data!!.scheme)
        assertTrue(intent.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
    }

    @Test
    fun failedDownloadBringsTheButtonBack() {
        download(1)
        // The failure toasts and brings the button back with the download label.
        waitUntil { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.download_failed) }
        assertTrue(button.isShown)
        assertEquals(activity.getString(R.string.download), button.text)
    }

    @Test
    fun secondInstallOpensTheRatingDialogWhoseRateOpensTheStore() {
        // Starting at 1 makes this install the second, which opens the rating dialog.
        ModCounter.value = 1
        download(0)
        waitForLabel(R.string.install)
        button.performClick()
        waitUntil { activity.destination == R.id.ratingDialog && activity.shown.view != null }

        activity.shown.requireView().findViewById<View>(R.id.buttonRate).performClick()
        assertEquals("market://details?id=ru.addons.guns", shadowOf(activity).nextStartedActivity.dataString)
        activity.shown.requireView().findViewById<View>(R.id.buttonLater).performClick()
        waitUntil { activity.destination == R.id.detailsFragment }
    }
}
