/*
 * Shows the rating dialog and wires its two buttons: rate sends a view intent for the app's store
 * page, later only dismisses.
 */
package app.daltaria.cheediship.screens.rating

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.fragment.app.DialogFragment
import ru.addons.guns.R

/**
 * Asks for a rating: one button opens the app's store page, the other closes the dialog.
 */
class RatingDialog : DialogFragment(R.layout.dialog_rating) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<View>(R.id.buttonRate).setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + requireContext().packageName)))
        }
        view.findViewById<View>(R.id.buttonLater).setOnClickListener { dismiss() }
    }
}
