/*
 * Stand-in for the camera preview view of an early CameraX release, which no registry serves, and
 * for the camera device behind it: a plain view, coloured by the lens in use, whose pictures are
 * JPEGs of a plain frame of that colour. Only the members that the app calls.
 */
package androidx.camera.view

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.util.AttributeSet
import android.view.View

import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.lifecycle.LifecycleOwner

import java.io.File
import java.util.concurrent.Executor

class CameraView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private var lifecycleOwner: LifecycleOwner? = null

    var cameraLensFacing: Int? = CameraSelector.LENS_FACING_BACK
        set(value) {
            field = value
            setBackgroundColor(frameColor)
        }

    var flash: Int = ImageCapture.FLASH_MODE_OFF

    private val frameColor
        get() = if (cameraLensFacing == CameraSelector.LENS_FACING_FRONT) 0xFF5D4037.toInt() else 0xFF37474F.toInt()

    init {
        setBackgroundColor(frameColor)
    }

    fun bindToLifecycle(owner: LifecycleOwner) {
        lifecycleOwner = owner
    }

    /** Writes the picture and reports to the callback, both on the executor. */
    fun takePicture(file: File, executor: Executor, callback: ImageCapture.OnImageSavedCallback) = executor.execute {
        val error = try {
            check(lifecycleOwner != null) { "Not bound to a lifecycle" }
            val frame = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).apply { eraseColor(frameColor) }
            file.outputStream().use { frame.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            null
        } catch (e: Exception) {
            ImageCaptureException(ImageCapture.ERROR_FILE_IO, e.toString(), e)
        }
        if (error == null) callback.onImageSaved(ImageCapture.OutputFileResults(Uri.fromFile(file)))
        else callback.onError(error)
    }
}
