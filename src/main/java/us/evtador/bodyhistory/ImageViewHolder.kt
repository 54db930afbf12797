/*
 * Binds one ImageInfo to a list row: a short date label, a Glide image load center-cropped into an
 * ImageTarget, an activated state for the adapter's selected item, and a long-date content
 * description. The click listener is attached once and reads the last bound ImageInfo, so bind
 * must run before any click.
 */
package us.evtador.bodyhistory

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import java.text.DateFormat
import java.util.Date

class ImageViewHolder(
    private val adapter: HistoryAdapter,
    itemView: View,
    onClick: (ImageInfo) -> Unit
) : RecyclerView.ViewHolder(itemView) {
    companion object {
        private val shortDateFormat = DateFormat.getDateInstance(DateFormat.SHORT)
        private val longDateFormat = DateFormat.getDateInstance(DateFormat.LONG)
    }

    private lateinit var imageInfo: ImageInfo
    val imageView = itemView.findViewById<ImageView>(R.id.image)!!
    private val dateView = itemView.findViewById<TextView>(R.id.date)

    init {
        imageView.setOnClickListener { onClick(imageInfo) }
    }

    fun bind(imageInfo: ImageInfo) {
        this.imageInfo = imageInfo
        val date: Date? = imageInfo.date

        // A null date clears the label, so a recycled row never keeps another item's date.
        dateView.text = if (date != null) shortDateFormat.format(date) else ""
        Glide.with(imageView)
            .load(imageInfo.uri)
            .centerCrop()
            .dontAnimate()
            .into(ImageTarget(imageView))
        // Set on every bind because a recycled holder would otherwise keep the previous item's
        // activated state.
        itemView.isActivated = imageInfo == adapter.selectedItem

        val resources = imageView.resources
        imageView.contentDescription =
            if (date == null)
                resources.getString(R.string.desc_picture_no_date)
            else
                resources.getString(R.string.desc_picture_with_date, longDateFormat.format(date))
    }
}
