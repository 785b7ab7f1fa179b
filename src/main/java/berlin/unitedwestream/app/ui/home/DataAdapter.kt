/*
 * Shows a list of Data items in a RecyclerView. Each incoming list is sorted by stream start off
 * the main thread and then submitted. After the diff is committed, the list is passed to a
 * listener. The adapter uses DataDiffCallback to compare items. Each row is bound by
 * DataViewHolder, which builds styled text for the venue title, the day, the start-to-end time and
 * the artist lines.
 */
package berlin.unitedwestream.app.ui.home

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.SpannedString
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import berlin.unitedwestream.app.R
import berlin.unitedwestream.app.data.Data
import berlin.unitedwestream.app.databinding.ListItemDataBinding
import berlin.unitedwestream.app.ui.common.TopAlignSuperscriptSpan
import berlin.unitedwestream.app.util.DateConverter
import berlin.unitedwestream.app.util.cloneWithSpans
import berlin.unitedwestream.app.util.setLiveCustomFont
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DataAdapter(
    // The view's scope: its end cancels a sort still running, so nothing reaches a destroyed view.
    private val adapterScope: CoroutineScope,
    private val listChangeListener: (List<Data>) -> Unit
) : ListAdapter<Data, RecyclerView.ViewHolder>(DataDiffCallback()) {

    private var sortJob: Job? = null

    override fun onCurrentListChanged(
        previousList: MutableList<Data>,
        currentList: MutableList<Data>
    ) {
        super.onCurrentListChanged(previousList, currentList)

        // Called after super, so the listener gets the list the adapter now shows, not the one
        // passed to updateList.
        listChangeListener(currentList)
    }

    fun updateList(list: List<Data>) {
        // A newer list cancels the sort of an older one, so a stale list is never submitted.
        sortJob?.cancel()
        sortJob = adapterScope.launch(Dispatchers.Default) {
            // Sorts by the formatted string, so the order is by text, not by parsed time. Null
            // start dates sort first. The sort is stable, so equal keys keep their input order.
            val listSorted = list.sortedBy { it.stream.startDateFormatted }
            // submitList runs on the main thread, while the sort stays on the background
            // dispatcher.
            withContext(Dispatchers.Main) {
                submitList(listSorted)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        DataViewHolder(
            ListItemDataBinding.inflate(
                LayoutInflater.from(parent.context), parent, false
            )
        )

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        (holder as DataViewHolder).bind(item)
    }

    class DataViewHolder(private val binding: ListItemDataBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(item: Data) {

            binding.tvListItemTitle.apply {
                text = SpannableString.valueOf(
                    context.getString(R.string.live_from, item.venue)
                ).apply {
                    // Raise the "from" word as a superscript
                    context.getString(R.string.from).let {
                        // The span covers the first place where the "from" text appears inside the
                        // formatted title, from its index to index plus its length.
                        setSpan(
                            TopAlignSuperscriptSpan(),
                            indexOf(it),
                            it.length + indexOf(it),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }
                }

            }

            binding.tvListItemDate.apply {
                // A missing start date leaves the row's date blank instead of skipping the view.
                text = item.stream.startDateFormatted?.let { DateConverter.dayFromDateISO8601(it) } ?: ""
            }

            binding.tvListItemStartEnd.apply {
                text = item.stream.getStartToEndTime(context)
            }

            binding.tvListItemArtists.apply {
                // getText keeps the resource's styling spans, which getString would drop.
                val liveString = resources.getText(R.string.live) as SpannedString
                val artistsText = SpannableString.valueOf(
                    item.artists
                        .filterNot { it.name.isBlank() }
                        .map {
                            if (it.isLiveMusic) {
                                // A live artist's line is its name, a space, the styled live label
                                // and a newline. Each part goes through cloneWithSpans before
                                // concatenation.
                                TextUtils.concat(
                                    *listOf(it.name + " ", liveString, "\n")
                                        .map { part -> part.cloneWithSpans() }
                                        .toTypedArray()
                                )
                            } else {
                                it.name + "\n"
                            }
                        }
                        .map { it.cloneWithSpans() }
                        .let { TextUtils.concat(*it.toTypedArray()) }
                )
                // Example: a live artist A and a non-live artist B give "A live\nB\n". The custom
                // font is applied, and trim drops the final newline.
                text = if(item.artists.any{ it.isLiveMusic}) {
                    setLiveCustomFont(context, artistsText).trim()
                } else {
                    artistsText.trim()
                }
            }
        }
    }
}
