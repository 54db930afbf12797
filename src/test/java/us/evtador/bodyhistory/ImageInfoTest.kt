/*
 * Checks the ordering of ImageInfo and how fromFile dates a photo, under Robolectric so that Uri,
 * BitmapFactory and Exif work off the device.
 */
package us.evtador.bodyhistory

import android.graphics.Color
import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class ImageInfoTest {
    @Test
    fun ordersUndatedFirstThenByDateThenByUri() {
        // The URIs are chosen against the dates. The undated photo has the highest URI yet sorts
        // first; early and sameDate share a date and fall back to URI order, b before c; late has
        // the lowest URI yet comes last.
        val undated = ImageInfo(Uri.parse("file:///z.jpg"), null)
        val early = ImageInfo(Uri.parse("file:///b.jpg"), Date(1000))
        val sameDate = ImageInfo(Uri.parse("file:///c.jpg"), Date(1000))
        val late = ImageInfo(Uri.parse("file:///a.jpg"), Date(2000))
        assertEquals(listOf(undated, early, sameDate, late), listOf(late, sameDate, undated, early).sorted())
    }

    @Test
    fun fromFileDatesByExifElseByFileTimeAndRefusesWhatIsNoImage() {
        // photo() writes TAG_DATETIME only, so this covers the fallback when DATETIME_ORIGINAL is
        // missing.
        val dated = ImageInfo.fromFile(photo("dated", Color.RED, exifDate = "2020:05:06 07:08:09"), app)!!
        assertEquals("2020:05:06 07:08:09", ImageInfo.dateFormat.format(dated.date!!))

        val undated = photo("undated", Color.RED)
        File(undated.path!!).setLastModified(1_500_000_000_000)
        assertEquals(Date(1_500_000_000_000), ImageInfo.fromFile(undated, app)!!.date)

        // A .jpg name holding text decodes to no width, so fromFile gives null.
        val text = File(app.cacheDir, "note.jpg").apply { writeText("no image") }
        assertNull(ImageInfo.fromFile(Uri.fromFile(text), app))
        // Opening a missing file throws FileNotFoundException, an IOException, which fromFile
        // turns into null.
        assertNull(ImageInfo.fromFile(Uri.fromFile(File(app.cacheDir, "missing.jpg")), app))
    }
}
