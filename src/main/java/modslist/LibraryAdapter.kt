/*
 * Lists mods by title in the given order and reports each tap's position to a listener; the row
 * view is itself the holder's TextView.
 */
package modslist

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ru.addons.guns.R
import session.Mod

interface ModClickListener {
    fun onModClick(pos: Int)
}

class LibraryAdapter(private val items: List<Mod>, private val listener: ModClickListener) :
    RecyclerView.Adapter<LibraryAdapter.ModViewHolder>() {

    class ModViewHolder(val title: TextView) : RecyclerView.ViewHolder(title)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ModViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_text, parent, false) as TextView)

    override fun onBindViewHolder(holder: ModViewHolder, position: Int) {
        holder.title.text = items[position].title
        /**
         * Read at click time so the position stays current; it is -1 (NO_POSITION) while the row
         * is being removed.
         */
        holder.title.setOnClickListener { listener.onModClick(holder.bindingAdapterPosition) }
    }

    override fun getItemCount() = items.size
}
