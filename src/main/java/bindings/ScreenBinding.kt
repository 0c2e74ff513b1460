/*
 * Bundles a screen's root layout with its control, list and title views.
 */
package bindings

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout

class ScreenBinding(val root: ConstraintLayout, val control: View, val list: View, val title: TextView)
