/*
 * Holds the state of a photo comparison screen as LiveData: current and reference images, overlay
 * alpha, cut, mirroring, camera facing and flash. Known images live in a TreeSet kept in ImageInfo
 * order and are published to images as a list. They are persisted as a URI string set under
 * "loaded" in the "state" preferences, and each new current image's URI is stored under
 * "reference". restoreState rebuilds the set from preferences; addImage, addCapturedImage and
 * removeImage update the set, preferences and LiveData together under the object's lock.
 * composeComparison draws the current image over the reference bitmap and writes a JPEG into the
 * cache.
 */
package us.evtador.bodyhistory

import android.annotation.SuppressLint
import android.app.Application
import android.content.ContentResolver
import android.content.Context.MODE_PRIVATE
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.media.MediaScannerConnection
import android.net.Uri
import android.provider.MediaStore
import android.util.Log
import android.webkit.MimeTypeMap

import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.core.content.edit
import androidx.exifinterface.media.ExifInterface
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TreeSet
import java.util.concurrent.TimeUnit

class ImageViewModel(private val app: Application) : AndroidViewModel(app) {
    val cameraVisible = MutableLiveData<Boolean>().apply { value = true }

    val overlayAlpha: MutableLiveData<Float> = MutableLiveData(0.5f)
    /**
     * Fraction of the overlay's width that composeComparison trims away; 0 keeps the full image.
     */
    val cut: MutableLiveData<Float> = MutableLiveData(0f)

    val mirrored: MutableLiveData<Boolean> = MutableLiveData(false)

    /**
     * The observer runs on every value set, including the placeholder. No value exists at
     * construction, so it first runs after preferences below is initialised.
     */
    val currentImage: MutableLiveData<ImageInfo> = MutableLiveData<ImageInfo>().apply {
        observeForever(object : Observer<ImageInfo> {
            override fun onChanged(image: ImageInfo) {
                preferences.edit {
                    putString("reference", image.uri.toString())
                }
            }
        })
    }
    /**
     * While this is null, composeComparison returns null.
     */
    val referenceImage: MutableLiveData<ImageInfo?> = MutableLiveData<ImageInfo?>().apply { value = null }

    val cameraFacing: MutableLiveData<Int> = MutableLiveData<Int>().apply { value = CameraSelector.LENS_FACING_BACK }
    val flash: MutableLiveData<Int> = MutableLiveData<Int>().apply { value = ImageCapture.FLASH_MODE_OFF }

    /**
     * Starts with just the placeholder, so the list is never empty even before restoreState.
     */
    private val _images = MutableLiveData<List<ImageInfo>>().apply { value = listOf(placeholder) }
    val images: LiveData<out List<ImageInfo>>
        get() = _images
    /**
     * Ordering and duplicate detection both come from ImageInfo's comparison, so add returns false
     * for an image that compares equal to one already held.
     */
    private val sortedImages = TreeSet<ImageInfo>()

    private val preferences = app.getSharedPreferences("state", MODE_PRIVATE)

    /**
     * Throws if no external media directory is available. The folder is created at construction.
     */
    val imageDir = File(
        app.externalMediaDirs.first { it != null },
        app.getString(R.string.app_name)
    ).also { it.mkdirs() }

    /**
     * Skips both Glide caches, so each call decodes a fresh bitmap that can be drawn on. The
     * returned future must be cleared afterwards.
     */
    private fun loadBitmap(uri: Uri) =
        Glide.with(app)
            .asBitmap()
            .load(uri)
            .skipMemoryCache(true)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .submit()

    @SuppressLint("InlinedApi")
    private fun loadImage(uri: Uri): ImageInfo? {
        try {
            when (uri.scheme) {
                ContentResolver.SCHEME_ANDROID_RESOURCE -> return ImageInfo(uri, null)
                ContentResolver.SCHEME_FILE -> return ImageInfo.fromFile(uri, app)
                ContentResolver.SCHEME_CONTENT -> {
                    app.contentResolver.query(
                        uri, arrayOf(MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_MODIFIED,
                        MediaStore.Images.Media.DATE_TAKEN),
                        null, null, null
                    )?.use {
                        if (it.moveToNext()) {
                            // Prefer the file on disk when the provider still reports its path.
                            val path = if (it.isNull(0)) null else it.getString(0)
                            val file = path?.let { File(it) }
                            // If the provider reports a path that ImageInfo.fromFile accepts, the
                            // file-based info is returned instead of the content URI.
                            file?.let { Uri.fromFile(it) }?.also { ImageInfo.fromFile(it, app)?.let { return it } }

                            // Date taken, already in milliseconds, wins; otherwise date modified
                            // in seconds is converted, e.g. 1,700 s becomes 1,700,000 ms.
                            var timestamp = if (it.isNull(2)) null else it.getLong(2)
                            timestamp = timestamp ?: if (it.isNull(1)) null
                            else TimeUnit.SECONDS.toMillis(it.getLong(1))
                            val date = timestamp?.let(::Date)

                            return ImageInfo(uri, date)
                        }
                    }
                }
            }
        } catch (e: SecurityException) {
            Log.w("ViewModel", "Loading of $uri failed. Skipping", e)
        }
        Log.w("ViewModel", "Failed to load $uri")
        return null
    }

    @Synchronized
    fun removeImage(image: ImageInfo?) {
        fun Set<ImageInfo>.save() = preferences.edit { putStringSet("loaded", map { it.uri.toString() } .toSet()) }
        // Linear scan for the greatest element below the removed one, i.e. its predecessor in sort
        // order.
        fun TreeSet<ImageInfo>.findPlacementFor(element: ImageInfo) = lastOrNull { it < element }
        fun <T> MutableLiveData<T>.replaceIfEqualTo(original: ImageInfo, replacement: T) {
            if (value == original) value = replacement
        }

        if (image == null) return
        // Preferences are rewritten only if the image was actually present.
        if (sortedImages.remove(image)) sortedImages.save()
        val previous = sortedImages.findPlacementFor(image)
        // A reference pointing at the removed image moves to its predecessor, or to null if it was
        // first.
        referenceImage.replaceIfEqualTo(image, previous)
        // A current image that was removed falls back to the predecessor, then the first remaining
        // image, then the placeholder.
        currentImage.replaceIfEqualTo(image, previous ?: sortedImages.firstOrNull() ?: placeholder)
        _images.value = sortedImages.takeIf { it.isNotEmpty() }?.toList() ?: listOf(placeholder)
    }

    @Synchronized
    fun restoreState() {
        fun <E : Any, C : MutableCollection<E>> C.addNotNull(elements: Sequence<E?>) = addAll(elements.filterNotNull())

        fun ImageInfo.isSameAs(other: String?) = uri.toString() == other

        val reference = preferences.getString("reference", null)
        // With a non-null default, getStringSet returns a set here.
        preferences.getStringSet("loaded", emptySet())!!
            .asSequence()
            .map(Uri::parse)
            .map(::loadImage)
            .let { sortedImages.addNotNull(it) }
        val savedImage = sortedImages.find { it.isSameAs(reference) }

        if (sortedImages.isEmpty()) {
            _images.postValue(listOf(placeholder))
            currentImage.postValue(placeholder)
        } else {
            _images.postValue(sortedImages.toList())
            // Only an unset or placeholder current image is replaced, so a selection made earlier
            // is kept. Without a saved match, the smallest image is used.
            if (currentImage.value == placeholder || currentImage.value == null) {
                currentImage.postValue(savedImage ?: sortedImages.first())
            }
        }
    }

    @Synchronized
    fun addImage(uri: Uri) {
        if (loadImage(uri)?.also { currentImage.value = it }?.takeIf(sortedImages::add) != null) {
            _images.value = sortedImages.toList()
            preferences.edit { putStringSet("loaded", sortedImages.map { it.uri.toString() }.toSet()) }
        }
    }

    fun toggleCamera() {
        // (v + 1) % 2 swaps 0 and 1. The !! throws if the value was cleared.
        cameraFacing.value = (cameraFacing.value!! + 1) % 2
    }

    fun cycleFlash() {
        // Steps 0 → 1 → 2 → 0.
        flash.value = (flash.value!! + 1) % 3
    }

    @Synchronized
    fun addCapturedImage(file: File) {
        file.extension
            .let { MimeTypeMap.getSingleton().getMimeTypeFromExtension(it) }
            .let { MediaScannerConnection.scanFile(app, arrayOf(file.absolutePath), arrayOf(it), null) }

        val newImage = requireNotNull(ImageInfo.fromFile(Uri.fromFile(file), app))
        if (sortedImages.isEmpty()) {
            // Only the first image in an empty set becomes current automatically.
            currentImage.postValue(newImage)
        }
        sortedImages.add(newImage)
        preferences.edit { putStringSet("loaded", sortedImages.map { it.uri.toString() }.toSet()) }
        _images.postValue(sortedImages.toList())
    }

    /**
     * Blocks on Glide futures, so it must run off the main thread. Returns null when either image
     * is unset or JPEG compression fails. The reference bitmap itself is the canvas.
     */
    fun composeComparison(): File? {
        val srcUri = currentImage.value?.uri ?: return null
        val destUri = referenceImage.value?.uri ?: return null
        val srcFuture = loadBitmap(srcUri)
        val destFuture = loadBitmap(destUri)
        try {
            val dest = destFuture.get()
            val destCanvas = Canvas(dest)
            // Maps the 0..1 alpha to 0..255, e.g. 0.5 gives 127.
            val paint = Paint().apply { alpha = ((overlayAlpha.value ?: 0f) * 255).toInt() }

            val flipped = mirrored.value == true
            // Trims the cut fraction from the left, or from the right while mirrored, so the same
            // visible side is removed. For example, width 1000 and cut 0.25 moves left to 250.
            val adjustRect = { rect: RectF ->
                val adjust = rect.width() * (cut.value ?: 0f)
                rect.left += if (flipped) 0f else adjust
                rect.right -= if (flipped) adjust else 0f
                rect
            }
            // Mirrors everything drawn afterwards around the canvas centre.
            if (flipped) destCanvas.scale(-1f, 1f, destCanvas.width / 2f, destCanvas.height / 2f)

            val drawSource = srcFuture.get()
            val srcRect = RectF(0f, 0f, drawSource.width.toFloat(), drawSource.height.toFloat())
            val destRect = RectF(0f, 0f, dest.width.toFloat(), dest.height.toFloat())

            val matrix = Matrix()

            // CENTER scales the source uniformly to fit inside the reference and centres it. For
            // example, 1000×2000 into 1000×1000 gives scale 0.5, and mapRect then yields a
            // 500×1000 rect starting at x 250.
            matrix.setRectToRect(srcRect, destRect, Matrix.ScaleToFit.CENTER)
            matrix.mapRect(destRect, srcRect)

            // Both rects are trimmed by the same fraction, so the cropped source still lines up
            // with its mapped area. The source rect is rounded outward to whole pixels.
            Rect().also { adjustRect(srcRect).roundOut(it) }
                .let { destCanvas.drawBitmap(drawSource, it, adjustRect(destRect), paint) }

            // Milliseconds in the name keep successive exports from sharing a file name.
            val date = SimpleDateFormat("yyyy-MM-dd_kk-mm-ss.SSS", Locale.US).format(Date())

            val cacheDir = File(app.cacheDir, "comparison").also { it.mkdirs() }
            val output = File(cacheDir, "comparison-$date.jpeg")
            if (!output.outputStream().use { dest.compress(Bitmap.CompressFormat.JPEG, 80, it) }) return null

            // A failed Exif write is only logged, and the image is still returned.
            try {
                val exif = ExifInterface(output.path)
                exif.setAttribute(ExifInterface.TAG_DATETIME, ImageInfo.dateFormat.format(Date()))
                exif.saveAttributes()
            } catch (e: IOException) {
                Log.w("ViewModel", "Writing new date to Exif failed. Ignoring.", e)
            }

            return output
        } finally {
            Glide.with(app).clear(srcFuture)
            Glide.with(app).clear(destFuture)
        }
    }

    companion object {
        /**
         * An android.resource URI for a bundled drawable, which loadImage gives no date.
         */
        val placeholder = ImageInfo(
            Uri.parse("android.resource://${BuildConfig.APPLICATION_ID}/${R.drawable.icon_foreground}"),
            null
        )
    }
}
