/*
 * Runs the camera screen. The activity takes a view model and binds each of its live values to a
 * view, so state flows from the model through the observers into the views, while buttons and
 * sliders write back into the model. File work (restoring state, saving captures, composing the
 * comparison) goes to one single-thread executor, so those tasks run in the order they were queued
 * and never at the same time. The camera is bound to the lifecycle only once the permission is
 * held, either at start or from the request's result. Each strip gets its own adapter, fed by a
 * differ from model.images.
 */
package us.evtador.bodyhistory

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.widget.SeekBar
import android.widget.Toast

import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.view.doOnLayout
import androidx.core.view.isVisible
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.AsyncDifferConfig
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListUpdateCallback
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import me.toptas.fancyshowcase.FancyShowCaseView

import us.evtador.bodyhistory.databinding.MainActivityBinding

import java.io.File
import java.util.concurrent.Executors

class MainActivity : ComponentActivity() {
    private lateinit var binding: MainActivityBinding
    /**
     * Comes from ViewModelProvider, so it is retained across configuration changes. Each new
     * activity instance gets its model from that provider and calls restoreState on it.
     */
    private lateinit var model: ImageViewModel

    /** Restores the state, writes captured pictures and composes comparisons, in that order. */
    private val background = Executors.newSingleThreadExecutor()

    /**
     * Registered as a field initializer because registerForActivityResult must run before the
     * activity is started. If the permission is refused, the camera stays unbound, and the tests
     * show that a shutter press then adds no photo.
     */
    private val requestCamera = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) binding.viewPort.cameraView.bindToLifecycle(this)
    }

    /**
     * GetContent hands back null when the picker is left without a choice, and let skips the add
     * in that case.
     */
    private val pickImage = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        uri?.let(model::addImage)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = MainActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        model = ViewModelProvider(this)[ImageViewModel::class.java]
        // Queued before anything else on the single thread, so any capture or comparison queued
        // later runs after the saved photos are back.
        background.execute(model::restoreState)

        // When the permission is already granted, the camera is bound at once; otherwise
        // requestCamera's callback binds it after the user answers.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            binding.viewPort.cameraView.bindToLifecycle(this)
        } else {
            requestCamera.launch(Manifest.permission.CAMERA)
        }

        val panel = binding.cameraPanel
        val viewPort = binding.viewPort
        // The names cross over: a pick in the reference strip sets currentImage, the overlay, and
        // a pick in the camera strip sets referenceImage, the still photo shown in place of the
        // camera.
        val referenceStrip = showImages(panel.referenceImages) { model.currentImage.value = it }
        val cameraStrip = showImages(panel.cameraImages) { model.referenceImage.value = it }

        model.currentImage.observe(this) {
            Glide.with(viewPort.referenceImage).load(it.uri).into(ImageTarget(viewPort.referenceImage))
            referenceStrip.setSelectedItem(it)
        }
        // A null referenceImage means camera mode. cameraVisible is derived here, so setting
        // referenceImage to null is enough to bring the preview back. In that case otherImage
        // keeps its last drawable but is hidden by the observer below.
        model.referenceImage.observe(this) {
            if (it != null) Glide.with(viewPort.otherImage).load(it.uri).into(ImageTarget(viewPort.otherImage))
            cameraStrip.setSelectedItem(it)
            model.cameraVisible.value = it == null
        }
        // The preview and the still photo are always shown one at a time, never together.
        model.cameraVisible.observe(this) {
            viewPort.cameraView.isVisible = it
            viewPort.otherImage.isVisible = !it
        }
        model.overlayAlpha.observe(this) { viewPort.referenceImage.overlayAlpha = it }
        model.cut.observe(this) { viewPort.referenceImage.cut = it }
        model.mirrored.observe(this) { viewPort.referenceImage.mirrored = it }
        model.cameraFacing.observe(this) { viewPort.cameraView.cameraLensFacing = it }
        model.flash.observe(this) {
            viewPort.cameraView.flash = it
            // Any mode other than auto or on shows the off icon.
            panel.cameraFlash.setImageResource(
                when (it) {
                    ImageCapture.FLASH_MODE_AUTO -> R.drawable.flash_auto
                    ImageCapture.FLASH_MODE_ON -> R.drawable.flash_on
                    else -> R.drawable.flash_off
                }
            )
        }

        // Both sliders map their maximum to 1. For example, with a maximum of 100, a progress of
        // 20 gives 0.2.
        panel.blurScroll.follow(model.overlayAlpha)
        panel.cutScroll.follow(model.cut)
        // A null value compares as not true, so the first click sets mirrored to true.
        panel.flipReferenceButton.setOnClickListener { model.mirrored.value = model.mirrored.value != true }
        panel.loadButton.setOnClickListener { pickImage.launch("image/*") }
        panel.deleteReferenceButton.setOnClickListener { model.removeImage(model.currentImage.value) }
        panel.deleteCameraButton.setOnClickListener { model.removeImage(model.referenceImage.value) }
        panel.cameraButton.setOnClickListener { model.referenceImage.value = null }
        panel.cameraFront.setOnClickListener { model.toggleCamera() }
        panel.cameraFlash.setOnClickListener { model.cycleFlash() }
        binding.settingsButton.setOnClickListener { panel.root.isVisible = !panel.root.isVisible }
        binding.takePicture.setOnClickListener { takePicture() }
        binding.showPhotoRoll.setOnClickListener { showComparison() }

        // Waits for layout so the shutter has a position to focus on. showOnce keyed
        // "take_picture" keeps the hint from coming back once it has been dismissed.
        binding.takePicture.doOnLayout {
            FancyShowCaseView.Builder(this)
                .focusOnLocation(it)
                .title(getString(R.string.hint_take_picture))
                .showOnce("take_picture")
                .build()
                .show()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // shutdown lets tasks already queued finish but refuses new ones.
        background.shutdown()
    }

    private fun takePicture() {
        val file = File(model.imageDir, "IMG_${System.currentTimeMillis()}.jpg")
        // The callback runs on the background executor, so addCapturedImage is called off the main
        // thread and after any task queued earlier.
        binding.viewPort.cameraView.takePicture(file, background, object : ImageCapture.OnImageSavedCallback {
            override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) = model.addCapturedImage(file)

            override fun onError(exception: ImageCaptureException) {
                Log.w("MainActivity", "Taking a picture failed", exception)
            }
        })
    }

    /**
     * The comparison is built on the background thread, and only the result handling goes back to
     * the UI thread. A null result means nothing can be compared, and the user gets a toast
     * instead of a viewer.
     */
    private fun showComparison() = background.execute {
        val comparison = model.composeComparison()
        runOnUiThread {
            if (comparison == null) {
                Toast.makeText(this, R.string.pick_comparison, Toast.LENGTH_SHORT).show()
            } else {
                // FileProvider turns the file into a content URI under the package name plus
                // ".files". The read-grant flag lets the viewing app open it.
                val uri = FileProvider.getUriForFile(this, "$packageName.files", comparison)
                startActivity(
                    Intent(Intent.ACTION_VIEW).setDataAndType(uri, "image/jpeg")
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                )
            }
        }
    }

    /** Shows the history in a strip through its own differ; a click on a photo goes to onClick. */
    private fun showImages(strip: RecyclerView, onClick: (ImageInfo) -> Unit): HistoryAdapter {
        val updates = object : ListUpdateCallback {
            override fun onInserted(position: Int, count: Int) = strip.adapter!!.notifyItemRangeInserted(position, count)
            override fun onRemoved(position: Int, count: Int) = strip.adapter!!.notifyItemRangeRemoved(position, count)
            override fun onMoved(fromPosition: Int, toPosition: Int) = strip.adapter!!.notifyItemMoved(fromPosition, toPosition)
            override fun onChanged(position: Int, count: Int, payload: Any?) =
                strip.adapter!!.notifyItemRangeChanged(position, count, payload)
        }
        // SameImage compares whole ImageInfo values (URI and date), so a photo whose date changes
        // shows up as a removal plus an insertion.
        val differ = AsyncListDiffer(updates, AsyncDifferConfig.Builder(SameImage).build())
        model.images.observe(this) { differ.submitList(it) }
        return HistoryAdapter(differ, onClick).also { strip.adapter = it }
    }

    /** Keeps the slider and the fraction in step, the slider's maximum standing for 1. */
    private fun SeekBar.follow(fraction: MutableLiveData<Float>) {
        // Requires the live data to hold a value already; a null value throws here.
        progress = (fraction.value!! * max).toInt()
        setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Fires for progress set from code as well as for drags, because fromUser is ignored.
            // The tests rely on this when they set progress directly.
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                fraction.value = progress.toFloat() / max
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) = Unit
            override fun onStopTrackingTouch(seekBar: SeekBar) = Unit
        })
    }

    private object SameImage : DiffUtil.ItemCallback<ImageInfo>() {
        override fun areItemsTheSame(oldItem: ImageInfo, newItem: ImageInfo) = oldItem == newItem
        override fun areContentsTheSame(oldItem: ImageInfo, newItem: ImageInfo) = oldItem == newItem
    }
}
