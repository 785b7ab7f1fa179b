/*
 * Tells DiffUtil two Data rows are one item when their ids match, and unchanged when the whole
 * objects are equal.
 */
package berlin.unitedwestream.app.ui.home

import androidx.recyclerview.widget.DiffUtil
import berlin.unitedwestream.app.data.Data

class DataDiffCallback : DiffUtil.ItemCallback<Data>() {
    override fun areItemsTheSame(oldItem: Data, newItem: Data): Boolean = oldItem.id == newItem.id

    override fun areContentsTheSame(oldItem: Data, newItem: Data): Boolean = oldItem == newItem
}
