/*
 * Lists a mod's files as text rows and reports each tap, with the row's position and holder, to a
 * listener that decides what selection means.
 */
package fileslist

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ru.addons.guns.R
import session.ModFile

interface FileSelectListener {
    /**
     * The holder comes along so the listener can restyle the tapped row itself.
     */
    fun onFileSelected(pos: Int, holder: FilesAdapter.FileViewHolder)
}

class FileRowBinding(val root: View)

class FilesAdapter(private val items: List<ModFile>, private val listener: FileSelectListener) :
    RecyclerView.Adapter<FilesAdapter.FileViewHolder>() {

    class FileViewHolder(val binding: FileRowBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        FileViewHolder(FileRowBinding(LayoutInflater.from(parent.context).inflate(R.layout.item_text, parent, false)))

    override fun onBindViewHolder(holder: FileViewHolder, position: Int) {
        (holder.binding.root as TextView).text = items[position].name
        /**
         * The position is read at click time, so it follows moves; it is NO_POSITION (-1) while
         * the row is being removed.
         */
        holder.binding.root.setOnClickListener { listener.onFileSelected(holder.bindingAdapterPosition, holder) }
    }

    override fun getItemCount() = items.size
}
