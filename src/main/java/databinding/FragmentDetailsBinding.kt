/*
 * Binds the details screen's views by hand: bind looks each one up by id under the given root and
 * builds the holder, failing at once if any is missing.
 */
package databinding

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.google.android.material.button.MaterialButton
import com.smarteist.autoimageslider.SliderView
import ru.addons.guns.R

class FragmentDetailsBinding(
    val buttonModDetailsInstall: MaterialButton,
    val progressBarDetails: ProgressBar,
    val textViewStatus: TextView,
    val cardViewSliderHolder: CardView,
    val imageSlider: SliderView,
    val imageViewBack: ImageView,
    val textViewModDetailsTitle: TextView,
    val textViewDescription: TextView
) {
    companion object {
        /**
         * findViewById gives null when no descendant has the id; the message then names the
         * resource as package:id/entry.
         */
        private fun <T : View> View.required(id: Int): T = findViewById(id)
            ?: throw NullPointerException("Missing required view with ID: " + resources.getResourceName(id))

        /**
         * Arguments must follow the constructor's order, since each lookup's view type is taken
         * from the parameter it fills.
         */
        fun bind(view: View) = FragmentDetailsBinding(
            view.required(R.id.buttonModDetailsInstall),
            view.required(R.id.progressBarDetails),
            view.required(R.id.textViewStatus),
            view.required(R.id.cardViewSliderHolder),
            view.required(R.id.imageSlider),
            view.required(R.id.imageViewBack),
            view.required(R.id.textViewModDetailsTitle),
            view.required(R.id.textViewDescription)
        )
    }
}
