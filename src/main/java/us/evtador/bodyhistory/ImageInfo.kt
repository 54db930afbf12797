package us.evtador.bodyhistory

import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri

import androidx.exifinterface.media.ExifInterface

import java.io.File
import java.io.IOException
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * A photo of the history. Photos are ordered by date, oldest first, those without a date before
 * all others; the URI orders photos of the same date, so two photos are equal only when both
 * match.
 */
data class ImageInfo(val uri: Uri, val date: Date?) : Comparable<ImageInfo> {
    override fun compareTo(other: ImageInfo): Int =
        compareValuesBy(this, other, { it.date }, { it.uri.toString() })

    companion object {
        /** Exif's date format; a new instance each time, as SimpleDateFormat is not thread safe. */
        val dateFormat: SimpleDateFormat
            get() = SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US)

        /**
         * Returns null when the file is not a readable image. The date is the photo's Exif date,
         * else the file's time.
         */
        fun fromFile(uri: Uri, context: Context): ImageInfo? {
            val file = File(uri.path ?: return null)
            val resolver = context.contentResolver
            try {
                val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                resolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
                if (bounds.outWidth <= 0) return null
                val exifDate = resolver.openInputStream(uri)?.use {
                    val exif = ExifInterface(it)
                    exif.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL)
                        ?: exif.getAttribute(ExifInterface.TAG_DATETIME)
                }
                val date = try {
                    exifDate?.let { dateFormat.parse(it) }
                } catch (e: ParseException) {
                    null
                }
                return ImageInfo(uri, date ?: Date(file.lastModified()))
            } catch (e: IOException) {
                return null
            }
        }
    }
}
