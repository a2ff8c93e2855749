/*
 * Feeds the style names to a RecyclerView: each row is inflated from item_layout, and the holder
 * gets its name plus the shared click callback, which it calls with that name when the row is
 * tapped.
 */
package bravotro.opendrummer

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

class RecyclerViewAdapter(
    private val items: List<String>,
    private val onItemClickListener: ((String) -> Unit)?
) : RecyclerView.Adapter<RecyclerViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_layout, parent, false)
        return RecyclerViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerViewHolder, position: Int) {
        val item = items[position]
        holder.bind(item, onItemClickListener)
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
