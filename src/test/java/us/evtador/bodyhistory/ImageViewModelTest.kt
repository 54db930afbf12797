/*
 * Tests the view model directly against the Robolectric application. It covers which photo becomes
 * current after a removal, and how addImage dates content URIs through a test provider. The
 * factory is reset before each test.
 */
package us.evtador.bodyhistory

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Color
import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class ImageViewModelTest {
    @Before
    fun start() = phone()

    @Test
    fun removeImageFallsBackToTheFirstWhenNoEarlierPhotoIsLeft() {
        val model = ImageViewModel(app)
        model.addImage(photo("old", Color.RED, exifDate = "2020:01:01 10:00:00"))
        model.addImage(photo("new", Color.BLUE, exifDate = "2021:01:01 10:00:00"))
        // The history is sorted oldest first, so destructuring gives old, then new.
        val (old, new) = model.images.value!!
        model.currentImage.value = old
        model.referenceImage.value = old
        // The test expects the removed photo to leave both selections: currentImage moves to the
        // only photo left, and referenceImage becomes null.
        model.removeImage(old)
        assertEquals(new, model.currentImage.value)
        assertNull(model.referenceImage.value)
    }

    @Test
    fun addImageDatesContentByDateTakenElseDateModifiedAndSkipsARefusingProvider() {
        Robolectric.setupContentProvider(Photos::class.java, "photos")
        val model = ImageViewModel(app)
        model.addImage(Uri.parse("content://photos/taken"))
        assertEquals(Date(1_700_000_000_000), model.currentImage.value!!.date)
        model.addImage(Uri.parse("content://photos/modified"))
        // With DATE_TAKEN null, DATE_MODIFIED is used: 1_600_000_000 seconds times 1000 gives the
        // 1_600_000_000_000 ms expected here.
        assertEquals(Date(1_600_000_000_000), model.currentImage.value!!.date)

        // The provider throws SecurityException for this URI. The test expects the add to be
        // skipped, leaving the current photo and a count of 2.
        model.addImage(Uri.parse("content://photos/refused"))
        assertEquals(Uri.parse("content://photos/modified"), model.currentImage.value!!.uri)
        assertEquals(2, model.images.value!!.size)
    }

    /** Photos with no file: DATE_MODIFIED in seconds, DATE_TAKEN in milliseconds for "taken" alone. */
    class Photos : ContentProvider() {
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?): Cursor {
            if (uri.lastPathSegment == "refused") throw SecurityException("refused")
            val taken = 1_700_000_000_000L.takeIf { uri.lastPathSegment == "taken" }
            // Values are placed by position in whatever projection the caller asks for: null, then
            // the modified seconds, then the taken millis. MatrixCursor throws unless the
            // projection has exactly three columns.
            return MatrixCursor(projection).apply { addRow(arrayOf(null, 1_600_000_000L, taken)) }
        }

        override fun onCreate() = true
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }
}
