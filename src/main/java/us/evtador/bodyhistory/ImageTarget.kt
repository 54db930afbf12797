package us.evtador.bodyhistory

import android.widget.ImageView

import com.bumptech.glide.request.target.DrawableImageViewTarget

/**
 * Shows a loaded image in the given view.
 */
class ImageTarget(imageView: ImageView) : DrawableImageViewTarget(imageView)
