/*
 * Advances the unpacking progress by one step and schedules the next until the bar reaches its
 * maximum. It then relabels the button Install and shows it, so the install sequence can follow.
 */
package app.daltaria.cheediship.screens.details

import android.widget.ProgressBar
import ru.addons.guns.R

class UnpackingStep(private val fragment: DetailsFragment, private val bar: ProgressBar, private val step: Int) {

    fun run() {
        fragment.setProgress(bar.progress + step)
        if (bar.progress < bar.max) {
            fragment.startUnpackingProcess() // not a recursion: the call only launches a new coroutine
        } else {
            fragment.binding.buttonModDetailsInstall.text = fragment.getString(R.string.install)
            DetailsFragment.showButtons(fragment)
        }
    }

}
