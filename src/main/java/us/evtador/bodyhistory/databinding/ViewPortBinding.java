/*
 * Collects the viewport's three views from a FrameLayout root: a CameraView, an ImageView and a
 * BlendingView. bind looks them up in order and throws a NullPointerException naming the first
 * absent id; otherwise it builds the binding.
 */
package us.evtador.bodyhistory.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.camera.view.CameraView;

import us.evtador.bodyhistory.BlendingView;
import us.evtador.bodyhistory.R;

// CHECKSTYLE:OFF
public final class ViewPortBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final CameraView cameraView;

  @NonNull
  public final ImageView otherImage;

  @NonNull
  public final BlendingView referenceImage;

  private ViewPortBinding(@NonNull FrameLayout rootView, @NonNull CameraView cameraView,
      @NonNull ImageView otherImage, @NonNull BlendingView referenceImage) {
    this.rootView = rootView;
    this.cameraView = cameraView;
    this.otherImage = otherImage;
    this.referenceImage = referenceImage;
  }

  @NonNull
  public static ViewPortBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // Because findViewById is generic, a view whose id matches but whose class differs, such as a
    // plain ImageView under reference_image, throws ClassCastException at the assignment rather
    // than the missing-id error.
    missingId: {
      id = R.id.camera_view;
      CameraView cameraView = rootView.findViewById(id);
      if (cameraView == null) {
        break missingId;
      }

      id = R.id.other_image;
      ImageView otherImage = rootView.findViewById(id);
      if (otherImage == null) {
        break missingId;
      }

      id = R.id.reference_image;
      BlendingView referenceImage = rootView.findViewById(id);
      if (referenceImage == null) {
        break missingId;
      }

      // The root cast requires a FrameLayout; any other root type throws ClassCastException here,
      // after all three lookups have succeeded.
      return new ViewPortBinding((FrameLayout) rootView, cameraView, otherImage, referenceImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
// CHECKSTYLE:ON
