/*
 * Shows the current mod's files in a list and lets the user mark one of them, clearing
 * SessionState.selectedFile and SessionState.hasSelection each time the view is created. Each tap
 * reaches the FileSelectListener with the adapter position and the row's holder. Tapping the
 * marked file unmarks it. Tapping another file first repaints every attached row as unchosen, then
 * paints the tapped row as chosen and stores its file. The confirm button is handed to
 * ConfirmClickListener along with the dialog itself.
 */
package app.daltaria.cheediship.screens.files

import actions.ConfirmClickListener
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import bindings.ScreenBinding
import com.google.android.material.button.MaterialButton
import fileslist.FileSelectListener
import fileslist.FilesAdapter
import ru.addons.guns.R
import session.SessionState

/**
 * Dialog listing the files of SessionState.mod. At most one file is selected at a time, and
 * the choice is kept in SessionState rather than in the dialog.
 */
class FilesDialog : DialogFragment(R.layout.dialog_files) {

    companion object {
        const val initialIndex = 0
    }

    /**
     * This is filled in onViewCreated before the adapter is attached, so the tap listener can
     * reach the list through it. Reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var binding: ScreenBinding

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // Each lookup throws a NullPointerException naming the missing ID when dialog_files lacks
        // that view. The root view must also be a ConstraintLayout, or the cast below fails.
        val control = view.findViewById<MaterialButton>(R.id.buttonConfirm)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.buttonConfirm))
        val list = view.findViewById<RecyclerView>(R.id.recyclerViewFiles)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.recyclerViewFiles))
        val title = view.findViewById<TextView>(R.id.textViewChooseFiles)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.textViewChooseFiles))

        binding = ScreenBinding(view as ConstraintLayout, control, list, title)


        // Clearing here keeps a choice from an earlier showing of the dialog from carrying over.
        // Both fields are always set together.
        SessionState.selectedFile = null
        SessionState.hasSelection = false

        list.layoutManager = LinearLayoutManager(requireContext())

        // mod must be set before this dialog opens; the !! throws otherwise.
        val items = SessionState.mod!!.files
        list.adapter = FilesAdapter(items, object : FileSelectListener {
            override fun onFileSelected(pos: Int, holder: FilesAdapter.FileViewHolder) {
                // The tapped file is read again from SessionState.mod by position, not from the
                // items list captured above.
                val item = SessionState.mod!!.files[pos]

                // Files are matched by id, so tapping the row whose file has id 7 while
                // selectedFile.id is 7 turns the choice off. With nothing selected, the ?. yields
                // null and the else branch runs.
                if (SessionState.selectedFile?.id == item.id) {
                    (holder.binding.root as TextView).apply {
                        setBackgroundColor(
                            ContextCompat.getColor(
                                requireContext(),
                                R.color.file_unchoose_color
                            )
                        )
                        setTextColor(ContextCompat.getColor(requireContext(), R.color.black))
                    }
                    SessionState.selectedFile = null
                    SessionState.hasSelection = false
                } else {
                    // Only rows attached to the RecyclerView are walked, since childCount counts
                    // the layout manager's attached child views. Each one is reset to the unchosen
                    // colors.
                    val manager = (binding.list as RecyclerView).layoutManager
                    if (manager != null) {
                        val count = manager.childCount
                        if (count > 0) {
                            for (idx in 0 until count) {
                                val child = manager.getChildAt(idx)
                                val recycler = binding.list as RecyclerView
                                val childHolder = recycler.findContainingItemView(child!!)?.let {
                                    recycler.getChildViewHolder(
                                        it
                                    )
                                }
                                ((childHolder as FilesAdapter.FileViewHolder).binding.root as TextView).apply {
                                    setBackgroundColor(
                                        ContextCompat.getColor(
                                            requireContext(),
                                            R.color.file_unchoose_color
                                        )
                                    )
                                    setTextColor(
                                        ContextCompat.getColor(
                                            requireContext(),
                                            R.color.black
                                        )
                                    )
                                }
                            }
                        }
                    }
                    (holder.binding.root as TextView).apply {
                        // Painting after the reset loop matters: the tapped row is itself
                        // attached, so painting it first would let the loop turn it back to
                        // unchosen.
                        setBackgroundColor(
                            ContextCompat.getColor(
                                requireContext(),
                                R.color.file_choose_color
                            )
                        )
                        setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
                    }
                    SessionState.selectedFile = item
                    SessionState.hasSelection = true
                }
            }
        })

        // ConfirmClickListener receives the dialog itself. When it runs, SessionState holds
        // whatever file the taps left selected, or null.
        control.setOnClickListener(ConfirmClickListener(this))
    }
}
