/*
 * Waits delayAmount off the main thread, then runs one UnpackingStep on the main thread, because
 * the step changes the progress bar and button.
 */
package app.daltaria.cheediship.screens.details

import android.widget.ProgressBar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class UnpackingLoop(private val delayAmount: Long, private val fragment: DetailsFragment, private val bar: ProgressBar, private val progressStep: Int) {

    suspend fun run() {
        delay(delayAmount)
        withContext(Dispatchers.Main) {
            val step = UnpackingStep(fragment, bar, progressStep)
            step.run()
        }
    }

}
