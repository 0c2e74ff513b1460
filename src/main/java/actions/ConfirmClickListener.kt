/*
 * Confirms the files dialog's choice: with nothing chosen it shows a short toast and stays open;
 * otherwise it passes the chosen file's id to the screen below and dismisses.
 */
package actions

import android.view.View
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import androidx.navigation.fragment.findNavController
import ru.addons.guns.R
import session.SessionState

/**
 * Confirms the files dialog: with a file chosen, sets the "loadingTag" result that the details
 * screen observes and closes the dialog.
 */
class ConfirmClickListener(private val dialog: DialogFragment) : View.OnClickListener {

    override fun onClick(view: View) {
        if (!SessionState.hasSelection) {
            Toast.makeText(view.context, R.string.no_file_chosen, Toast.LENGTH_SHORT).show()
            return
        }
        // Relies on selectedFile being set whenever hasSelection is true, or the !! throws.
        dialog.findNavController().previousBackStackEntry?.savedStateHandle?.set("loadingTag", SessionState.selectedFile!!.id)
        dialog.dismiss()
    }
}
