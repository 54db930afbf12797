package us.evtador.bodyhistory

import android.Manifest
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import androidx.exifinterface.media.ExifInterface
import androidx.lifecycle.ViewModelProvider
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import java.io.File
import kotlin.math.abs

val app get() = RuntimeEnvironment.getApplication()!!

/**
 * Gives the phone its storage and the camera permission. The view model factory keeps the first
 * test's application in a static field: each test starts without it.
 */
fun phone() {
    ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
    ShadowEnvironment.addExternalDir("sdcard")
    shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
}

fun launch(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { settle() }

val MainActivity.model get() = ViewModelProvider(this)[ImageViewModel::class.java]

/** Runs the main looper until the condition holds, for background work and image loads. */
fun settle(until: (() -> Boolean)? = null) {
    repeat(if (until == null) 5 else 150) {
        shadowOf(Looper.getMainLooper()).idle()
        if (until?.invoke() == true) return
        Thread.sleep(20)
    }
}

/** A JPEG photo, its left half in one colour and its right half in another, with an Exif date. */
fun photo(name: String, left: Int, right: Int = left, exifDate: String? = null): Uri {
    val bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888)
    Canvas(bitmap).apply { drawColor(left); clipRect(32, 0, 64, 64); drawColor(right) }
    val file = File(app.cacheDir, "$name.jpg")
    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
    exifDate?.let { ExifInterface(file).apply { setAttribute(ExifInterface.TAG_DATETIME, it) }.saveAttributes() }
    return Uri.fromFile(file)
}

fun near(expected: Int, actual: Int) = listOf(Color::alpha, Color::red, Color::green, Color::blue)
    .all { channel -> abs(channel(expected) - channel(actual)) < 12 }

fun assertColour(expected: Int, actual: Int) = check(near(expected, actual)) { "expected #%08x, got #%08x".format(expected, actual) }
