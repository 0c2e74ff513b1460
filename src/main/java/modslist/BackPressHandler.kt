/*
 * Finishes the activity on back from the library, enabled from construction, instead of popping
 * the navigation stack.
 */
package modslist

import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment

/**
 * Back on the library leaves the app.
 */
class BackPressHandler(private val fragment: Fragment) : OnBackPressedCallback(true) {

    override fun handleOnBackPressed() {
        fragment.requireActivity().finish()
    }
}
