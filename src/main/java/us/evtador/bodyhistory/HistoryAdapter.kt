/*
 * Feeds a RecyclerView from the differ's current list of ImageInfo, inflating image_view rows into
 * ImageViewHolders that get this adapter and the click callback. The adapter also tracks one
 * selected item. Changing the selection notifies only the rows of the old and new selection, so
 * just those rebind.
 */
package us.evtador.bodyhistory

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.RecyclerView

class HistoryAdapter(
    private val differ: AsyncListDiffer<ImageInfo>,
    private val onClick: (ImageInfo) -> Unit
) : RecyclerView.Adapter<ImageViewHolder>() {
    val selectedItem: ImageInfo?
        get() = selected

    private var selected: ImageInfo? = null

    override fun getItemCount(): Int = differ.currentList.size

    override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
        val item = differ.currentList[position]
        holder.bind(item)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder =
        ImageViewHolder(
            this,
            LayoutInflater.from(parent.context).inflate(R.layout.image_view, parent, false),
            onClick
        )

    /**
     * When a selection is absent from the list, binarySearch returns a negative index, which
     * becomes null, so no row is notified for it.
     */
    fun setSelectedItem(selection: ImageInfo?) {
        val list = differ.currentList
        // The list is kept in sorted order, so a binary search finds the position.
        val previousIndex = selected?.let { list.binarySearch(it) }?.takeIf { it >= 0 }
        selected = selection
        val currentIndex = selected?.let { list.binarySearch(it) }?.takeIf { it >= 0 }

        // If both land on the same row, or neither is present, there is nothing to redraw. For
        // example, reselecting the item at index 3 returns here.
        if (previousIndex == currentIndex) return
        previousIndex?.let { notifyItemChanged(it) }
        currentIndex?.let { notifyItemChanged(it) }
    }
}
