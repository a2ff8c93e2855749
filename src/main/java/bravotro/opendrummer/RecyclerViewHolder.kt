/*
 * Shows one style row, displaying the description derived from the style name rather than the raw
 * name.
 */
package bravotro.opendrummer

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class RecyclerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val textView: TextView = itemView.findViewById(R.id.text_view)

    private var onItemClickListener: ((String) -> Unit)? = null

    private val stylesHelper = StylesHelper()

    fun bind(item: String, onItemClickListener: ((String) -> Unit)?) {
        textView.text = stylesHelper.getStyleInfo(item).get("description")
        this.onItemClickListener = onItemClickListener
        // The click listener is reset on every bind because holders are recycled, so a tap always
        // reports the item currently shown.
        itemView.setOnClickListener {
            onItemClickListener?.invoke(item)
        }
    }
}
