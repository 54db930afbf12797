package us.evtador.bodyhistory

import android.content.Context
import android.graphics.Canvas
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.ImageView

/**
 * Shows the overlay photo over the camera as ImageViewModel.composeComparison draws it: at
 * overlayAlpha, mirrored around the centre, with the cut fraction of its width trimmed from the
 * left, or from the right when mirrored.
 */
class BlendingView(context: Context, attrs: AttributeSet?) : ImageView(context, attrs) {
    var overlayAlpha: Float = 0.5f
        set(value) {
            field = value
            imageAlpha = (value * 255).toInt()
        }

    var cut: Float = 0f
        set(value) {
            field = value
            invalidate()
        }

    var mirrored: Boolean = false
        set(value) {
            field = value
            invalidate()
        }

    override fun onDraw(canvas: Canvas) {
        val image = drawable ?: return
        canvas.save()
        if (mirrored) canvas.scale(-1f, 1f, width / 2f, height / 2f)
        val shown = RectF(image.bounds).also { imageMatrix.mapRect(it) }
        val adjust = shown.width() * cut
        if (mirrored) shown.right -= adjust else shown.left += adjust
        canvas.clipRect(shown)
        super.onDraw(canvas)
        canvas.restore()
    }
}
