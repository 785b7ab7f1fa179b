/*
 * Feeds paged Data items into a RecyclerView, and DataDiffCallback decides which rows changed
 * between pages. Each row shows the venue, the stream's day, the start-to-end time and a styled
 * artist list. Tapping a row passes that row's item to the callback given to the constructor. The
 * artist text is built from spanned pieces, so the live label keeps its styling, and a custom font
 * is applied when any artist is live.
 */
package berlin.unitedwestream.app.ui.archive

import android.text.SpannableString
import android.text.SpannedString
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.RecyclerView
import berlin.unitedwestream.app.R
import berlin.unitedwestream.app.data.Data
import berlin.unitedwestream.app.databinding.ListItemDataBinding
import berlin.unitedwestream.app.ui.home.DataDiffCallback
import berlin.unitedwestream.app.util.DateConverter
import berlin.unitedwestream.app.util.cloneWithSpans
import berlin.unitedwestream.app.util.setLiveCustomFont

class ArchiveAdapter(private val onClickListener: (Data) -> Unit) :
    PagingDataAdapter<Data, RecyclerView.ViewHolder>(DataDiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return DataViewHolder(
            ListItemDataBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // getItem returns null for placeholders that are not loaded yet, and such rows are not
        // bound. The cast holds because onCreateViewHolder only creates DataViewHolder.
        getItem(position)?.let { (holder as DataViewHolder).bind(it, onClickListener) }
    }

    class DataViewHolder(private val binding: ListItemDataBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(item: Data, onClickListener: (Data) -> Unit) {
            // The listener is set again on every bind, so a recycled view reports the item it
            // currently shows.
            binding.root.setOnClickListener { onClickListener(item) }

            binding.tvListItemTitle.text = item.venue
            // A missing start date gives empty text, so a recycled view does not keep the previous
            // row's date.
            binding.tvListItemDate.text = item.stream.startDateFormatted?.let {
                DateConverter.dayFromDateISO8601(
                    it
                )
            } ?: ""
            binding.tvListItemStartEnd.text = item.stream.getStartToEndTime(binding.tvListItemStartEnd.context)

            // set artist list
            val liveText = binding.tvListItemArtists.resources.getText(R.string.live) as SpannedString
            // Blank names are dropped, and each line is cloned with its spans before the lines are
            // joined. For example, artists A and B give "A\nB\n", which trim turns into "A\nB".
            // With no names left, the result is empty. The font check looks at all artists,
            // including the blank-named ones filtered out here.
            binding.tvListItemArtists.text = TextUtils.concat(
                *item.artists
                    .filter { it.name.isNotBlank() }
                    .map {
                        if (it.isLiveMusic) {
                            // A live artist becomes the name, a space, the live label and a
                            // newline, and each part is cloned so the label's spans carry into the
                            // result.
                            return@map TextUtils.concat(
                                *listOf(it.name + " ", liveText, "\n")
                                    .map { part -> part.cloneWithSpans() }
                                    .toTypedArray()
                            )
                        } else {
                            // A non-live artist is a plain line with no spans.
                            return@map "${it.name}\n"
                        }
                    }
                    .map { it.cloneWithSpans() }
                    .toTypedArray()
            ).let { SpannableString.valueOf(it) }.let {
                (
                    if (item.artists.any { it.isLiveMusic })
                        setLiveCustomFont(
                            binding.tvListItemArtists.context, it
                        ) else it
                    ).trim()
            }
        }
    }
}
