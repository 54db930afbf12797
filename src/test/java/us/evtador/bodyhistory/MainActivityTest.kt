/*
 * Drives MainActivity end to end in Robolectric. Each test launches it on a freshly prepared
 * phone, clicks or slides views by id, and then settles the main looper until background work and
 * Glide loads have landed. It then checks model values, view state, drawn pixels or started
 * intents. Photos are 64×64 JPEGs from photo(), and colours are compared with a tolerance because
 * JPEG is lossy.
 */
package us.evtador.bodyhistory

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.view.CameraView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool
import me.toptas.fancyshowcase.FancyShowCaseView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import us.evtador.bodyhistory.databinding.ViewPortBinding
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private lateinit var activity: MainActivity
    /**
     * Resolves through the same ViewModelProvider as the activity, so the test sees the model the
     * activity uses.
     */
    private val model get() = activity.model
    private val overlay get() = view<BlendingView>(R.id.reference_image)
    private val camera get() = view<CameraView>(R.id.camera_view)

    private fun <T : View> view(id: Int): T = activity.findViewById<T>(id)!!

    private fun click(id: Int) {
        view<View>(id).performClick()
        settle()
    }

    private fun row(strip: Int, position: Int) =
        view<RecyclerView>(strip).findViewHolderForAdapterPosition(position) as ImageViewHolder

    private fun pick(strip: Int, position: Int) {
        row(strip, position).imageView.performClick()
        settle()
    }

    private fun slide(id: Int, progress: Int) {
        view<SeekBar>(id).progress = progress
        settle()
    }

    /**
     * Samples pixel (8, 32), which lies in the left half, so a two-colour photo reads as its left
     * colour. The result is false while Glide has not yet set a bitmap drawable.
     */
    private fun ImageView.shows(colour: Int) =
        (drawable as? BitmapDrawable)?.bitmap?.let { near(colour, it.getPixel(8, 32)) } == true

    /** Makes an opaque photo, red on its left half and blue on its right, the overlay. */
    private fun overlayHalves() {
        // Sets the overlay directly, without adding it to the history. After red shows, the alpha
        // slider goes to its maximum so the drawn pixels are opaque.
        model.currentImage.value = ImageInfo(photo("halves", Color.RED, Color.BLUE), null)
        settle { overlay.shows(Color.RED) }
        slide(R.id.blur_scroll, 100)
    }

    /** The overlay as drawn on the screen, at a quarter and at three quarters of its width. */
    private fun drawnOverlay(): Pair<Int, Int> {
        val screen = Bitmap.createBitmap(overlay.width, overlay.height, Bitmap.Config.ARGB_8888)
        overlay.draw(Canvas(screen))
        // On a 64-wide view, x = 16 falls in the red half and x = 48 in the blue half.
        return screen.getPixel(screen.width / 4, screen.height / 2) to screen.getPixel(screen.width * 3 / 4, screen.height / 2)
    }

    /** An older red photo and a newer blue one; the blue one, added last, is the overlay. */
    private fun history(): List<ImageInfo> {
        model.addImage(photo("red", Color.RED, exifDate = "2020:01:01 10:00:00"))
        model.addImage(photo("blue", Color.BLUE, exifDate = "2021:01:01 10:00:00"))
        // The test waits for both rows and for the blue overlay, which shows that the last photo
        // added became current.
        settle { view<RecyclerView>(R.id.camera_images).childCount == 2 && overlay.shows(Color.BLUE) }
        return model.images.value!!
    }

    @Before
    fun start() {
        phone()
        activity = launch()
    }

    @Test
    fun startShowsThePlaceholderInBothStripsAndRestoresTheSavedPhotosAndOverlay() {
        // A fresh model holds one placeholder entry, so each strip has one row.
        assertEquals(1, view<RecyclerView>(R.id.reference_images).childCount)
        assertEquals(1, view<RecyclerView>(R.id.camera_images).childCount)
        assertEquals(ImageViewModel.placeholder, model.currentImage.value)
        val (red, blue) = history()
        model.currentImage.value = red

        // A second launch builds a new activity and so a new model. restoreState has to bring back
        // both photos and the chosen overlay from storage.
        activity = launch()
        settle { model.currentImage.value == red }
        assertEquals(listOf(red, blue), model.images.value)
        assertEquals(red, model.currentImage.value)
    }

    @Test
    fun startAsksForTheCameraWhenNotGrantedAndTakesNoPictureWithoutIt() {
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA)
        activity = launch()
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).lastRequestedPermission.requestedPermissions.single())
        click(R.id.take_picture)
        // With the camera unbound, the capture reports an error and the history keeps only the
        // placeholder.
        assertEquals(listOf(ImageViewModel.placeholder), model.images.value)
    }

    @Test
    fun takePictureWritesAJpegIntoTheImageDirAndTheFirstBecomesTheOverlay() {
        click(R.id.take_picture)
        // Waits for the capture, which is saved on the background executor, to reach the model.
        settle { model.currentImage.value != ImageViewModel.placeholder }
        val file = File(model.currentImage.value!!.uri.path!!)
        assertEquals(model.imageDir, file.parentFile)
        assertNotNull(BitmapFactory.decodeFile(file.path))
        // Once a real photo exists, the placeholder is gone from the history.
        assertEquals(listOf(model.currentImage.value), model.images.value)
    }

    @Test
    fun loadButtonPicksAnImageThatBecomesTheOverlay() {
        click(R.id.load_button)
        val request = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, request.action)
        assertEquals("image/*", request.type)
        val uri = photo("loaded", Color.GREEN)
        // Feeds the picker's result back as though the user had chosen the file.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, Intent().setData(uri))
        settle { overlay.shows(Color.GREEN) }
        assertEquals(uri, model.currentImage.value!!.uri)
        assertTrue(overlay.shows(Color.GREEN))
    }

    @Test
    fun pickingInReferenceImagesShowsAndMarksTheOverlay() {
        val (red) = history()
        pick(R.id.reference_images, 0)
        settle { overlay.shows(Color.RED) }
        assertEquals(red, model.currentImage.value)
        assertTrue(overlay.shows(Color.RED))
        // The selected row is marked by isActivated, and only that row.
        assertTrue(row(R.id.reference_images, 0).itemView.isActivated)
        assertFalse(row(R.id.reference_images, 1).itemView.isActivated)
    }

    @Test
    fun pickingInCameraImagesShowsThePhotoInPlaceOfTheCameraUntilTheCameraButton() {
        val other = view<ImageView>(R.id.other_image)
        val (_, blue) = history()
        pick(R.id.camera_images, 1)
        settle { other.shows(Color.BLUE) }
        assertEquals(blue, model.referenceImage.value)
        assertTrue(other.shows(Color.BLUE))
        assertTrue(row(R.id.camera_images, 1).itemView.isActivated)
        // The still photo replaces the preview until the camera button clears referenceImage.
        assertEquals(View.VISIBLE to View.GONE, other.visibility to camera.visibility)

        click(R.id.camera_button)
        assertEquals(View.GONE to View.VISIBLE, other.visibility to camera.visibility)
    }

    @Test
    fun blurScrollSetsTheOverlayAlpha() {
        slide(R.id.blur_scroll, 20)
        assertEquals(0.2f, model.overlayAlpha.value)
        // 0.2 × 255 = 51.
        assertEquals(51, overlay.imageAlpha)
    }

    @Test
    fun cutScrollTrimsTheOverlayFromTheLeft() {
        overlayHalves()
        slide(R.id.cut_scroll, 50)
        val (left, right) = drawnOverlay()
        // A cut of 0.5 clips away the left half, so the quarter point draws nothing (alpha 0)
        // while the blue right half stays.
        assertEquals(0, Color.alpha(left))
        assertColour(Color.BLUE, right)
    }

    @Test
    fun flipMirrorsTheOverlayAndThenCutTrimsItFromTheRight() {
        overlayHalves()
        click(R.id.flip_reference_button)
        // Mirroring about the centre puts the blue half on the left and the red half on the right.
        val (left, right) = drawnOverlay()
        assertColour(Color.BLUE, left)
        assertColour(Color.RED, right)

        slide(R.id.cut_scroll, 50)
        val (cutLeft, cutRight) = drawnOverlay()
        // When mirrored, the trim comes off the rect's right edge before the flip. That keeps the
        // image's red left half, now drawn on the screen's right, and leaves the screen's left
        // empty.
        assertEquals(0, Color.alpha(cutLeft))
        assertColour(Color.RED, cutRight)
    }

    @Test
    fun deleteButtonsRemoveTheOverlayAndThePhotoInPlaceOfTheCamera() {
        val (red) = history()
        // The camera strip's red photo goes in place of the camera while blue stays the overlay.
        // The first delete removes blue, and red becomes current.
        pick(R.id.camera_images, 0)
        click(R.id.delete_reference_button)
        assertEquals(listOf(red), model.images.value)
        assertEquals(red, model.currentImage.value)

        // Deleting red empties the history back to the placeholder, clears referenceImage and
        // brings the camera back.
        click(R.id.delete_camera_button)
        assertEquals(listOf(ImageViewModel.placeholder), model.images.value)
        assertEquals(ImageViewModel.placeholder, model.currentImage.value)
        assertNull(model.referenceImage.value)
        assertEquals(View.VISIBLE, camera.visibility)
    }

    @Test
    fun cameraFrontTogglesTheLens() {
        click(R.id.camera_front)
        assertEquals(CameraSelector.LENS_FACING_FRONT, camera.cameraLensFacing)
        click(R.id.camera_front)
        assertEquals(CameraSelector.LENS_FACING_BACK, camera.cameraLensFacing)
    }

    @Test
    fun cameraFlashCyclesTheModeAndItsImage() {
        val button = view<ImageView>(R.id.camera_flash)
        // Starting from off, each click steps to auto, then on, then back to off.
        for ((mode, image) in listOf(
            ImageCapture.FLASH_MODE_AUTO to R.drawable.flash_auto,
            ImageCapture.FLASH_MODE_ON to R.drawable.flash_on,
            ImageCapture.FLASH_MODE_OFF to R.drawable.flash_off
        )) {
            click(R.id.camera_flash)
            assertEquals(mode, camera.flash)
            assertEquals(image, shadowOf(button.drawable).createdFromResId)
        }
    }

    @Test
    fun showPhotoRollOpensTheComparisonWithTheOverlayBlendedAtItsAlpha() {
        history()
        pick(R.id.camera_images, 0)
        slide(R.id.blur_scroll, 20)
        click(R.id.show_photo_roll)
        settle { shadowOf(activity).peekNextStartedActivity() != null }
        val view = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "image/jpeg", view.action to view.type)
        val comparison = app.contentResolver.openInputStream(view.data!!).use { BitmapFactory.decodeStream(it) }
        // Blue at alpha 0.2 over red: red 255 × 0.8 = 204, blue 255 × 0.2 = 51, which gives (204,
        // 0, 51).
        assertColour(Color.rgb(204, 0, 51), comparison.getPixel(32, 32))
    }

    @Test
    fun showPhotoRollReleasesBothPhotosWhenTheComparisonCannotBeWritten() {
        history()
        pick(R.id.camera_images, 0)
        // A file named comparison takes the place of the folder, so the comparison cannot be
        // written.
        File(app.cacheDir, "comparison").writeText("not a folder")
        val pool = Glide.get(app).bitmapPool as LruBitmapPool
        click(R.id.show_photo_roll)
        // Two 64×64 ARGB_8888 bitmaps at 4 bytes a pixel make 32768 bytes; the test expects both
        // back in the pool.
        settle { pool.currentSize == 2L * 64 * 64 * 4 }
        assertEquals(2L * 64 * 64 * 4, pool.currentSize)
    }

    @Test
    fun showPhotoRollWithoutAPhotoInPlaceOfTheCameraSaysToPickOne() {
        // With no photo in place of the camera, there is nothing to compare, so a toast appears
        // and no viewer starts.
        click(R.id.show_photo_roll)
        settle { ShadowToast.getLatestToast() != null }
        assertEquals(app.getString(R.string.pick_comparison), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun settingsButtonHidesAndShowsTheControls() {
        // The first click hides the controls and the second shows them again.
        click(R.id.settings_button)
        assertEquals(View.GONE, view<View>(R.id.controlsOverlay).visibility)
        click(R.id.settings_button)
        assertEquals(View.VISIBLE, view<View>(R.id.controlsOverlay).visibility)
    }

    @Test
    fun hintPointsAtTheShutterUntilDismissed() {
        // A click dismisses the hint, and showOnce keeps it from coming back on a later launch.
        val hint = (activity.window.decorView as ViewGroup).children.single { it is FancyShowCaseView }
        hint.performClick()
        assertNull(hint.parent)
        activity = launch()
        assertTrue((activity.window.decorView as ViewGroup).children.none { it is FancyShowCaseView })
    }

    @Test
    fun setSelectedItemRedrawsOnlyTheRowsThatChange() {
        val (red, blue) = history()
        val adapter = view<RecyclerView>(R.id.reference_images).adapter as HistoryAdapter
        val redrawn = mutableListOf<Int>()
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
                redrawn += positionStart
            }
        })
        // Blue, added last, is already selected, so nothing is redrawn. Choosing red redraws the
        // old row 1 and then the new row 0. The placeholder is not in the list, so only row 0 is
        // cleared.
        adapter.setSelectedItem(blue)
        assertEquals(emptyList<Int>(), redrawn)
        adapter.setSelectedItem(red)
        assertEquals(listOf(1, 0), redrawn)
        adapter.setSelectedItem(ImageViewModel.placeholder)
        assertEquals(listOf(1, 0, 0), redrawn)
    }

    @Test
    fun aBindingMissingAViewFailsWithItsId() {
        // Binding an empty FrameLayout fails, and the message names the first required view it
        // could not find.
        val error = runCatching { ViewPortBinding.bind(FrameLayout(activity)) }.exceptionOrNull()
        assertEquals("Missing required view with ID: us.evtador.bodyhistory:id/camera_view", error?.message)
    }
}
