/*
 * Advances the install progress by one step. Below the bar's maximum it schedules the next step
 * through the fragment. At the maximum it increments ModCounter, opens the rating dialog on every
 * second completion, relabels the button Launch and shows it again.
 */
package app.daltaria.cheediship.screens.details

import android.widget.ProgressBar
import androidx.navigation.fragment.NavHostFragment
import common.ModCounter
import ru.addons.guns.R

class InstallingStep(private val fragment: DetailsFragment, private val bar: ProgressBar, private val step: Int) {

    fun run() {
        fragment.setProgress(bar.progress + step)
        if (bar.progress < bar.max) {
            fragment.startInstallingProcess() // not a recursion: the call only launches a new coroutine
        } else {
            ModCounter.value++
            if (ModCounter.value % 2 == 0) NavHostFragment.findNavController(fragment)
                .navigate(R.id.action_detailsFragment_to_ratingDialog)
            fragment.binding.buttonModDetailsInstall.text = fragment.getString(R.string.launch)
            DetailsFragment.showButtons(fragment)
        }
    }

}
