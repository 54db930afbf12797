/*
 * Holds typed references to the camera panel's views, found once from a root view. bind is the
 * only way to build an instance. It looks up thirteen child ids in a fixed order under the root,
 * casts the root itself to ConstraintLayout, and passes everything to the private constructor. The
 * first missing id stops the lookups and becomes a NullPointerException naming that resource, so a
 * binding that bind returns has every field filled.
 */
package us.evtador.bodyhistory.databinding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import us.evtador.bodyhistory.R;

// CHECKSTYLE:OFF
public final class CameraPanelBinding {
  /**
   * bind passes the same cast root view as both rootView and container, so getRoot() and the
   * container field are always one object.
   */
  @NonNull
  private final androidx.constraintlayout.widget.ConstraintLayout rootView;

  @NonNull
  public final ImageView blurControlIcon;

  @NonNull
  public final SeekBar blurScroll;

  @NonNull
  public final ImageView cameraButton;

  @NonNull
  public final ImageButton cameraFlash;

  @NonNull
  public final ImageButton cameraFront;

  @NonNull
  public final RecyclerView cameraImages;

  @NonNull
  public final androidx.constraintlayout.widget.ConstraintLayout container;

  @NonNull
  public final ImageView cutControlIcon;

  @NonNull
  public final SeekBar cutScroll;

  @NonNull
  public final ImageButton deleteCameraButton;

  @NonNull
  public final ImageButton deleteReferenceButton;

  @NonNull
  public final ImageButton flipReferenceButton;

  @NonNull
  public final ImageView loadButton;

  @NonNull
  public final RecyclerView referenceImages;

  /**
   * Only bind calls this, and only after every lookup has succeeded, so the arguments are stored
   * without further checks.
   */
  private CameraPanelBinding(@NonNull androidx.constraintlayout.widget.ConstraintLayout rootView,
      @NonNull ImageView blurControlIcon, @NonNull SeekBar blurScroll,
      @NonNull ImageView cameraButton, @NonNull ImageButton cameraFlash,
      @NonNull ImageButton cameraFront, @NonNull RecyclerView cameraImages,
      @NonNull androidx.constraintlayout.widget.ConstraintLayout container,
      @NonNull ImageView cutControlIcon, @NonNull SeekBar cutScroll,
      @NonNull ImageButton deleteCameraButton, @NonNull ImageButton deleteReferenceButton,
      @NonNull ImageButton flipReferenceButton, @NonNull ImageView loadButton,
      @NonNull RecyclerView referenceImages) {
    this.rootView = rootView;
    this.blurControlIcon = blurControlIcon;
    this.blurScroll = blurScroll;
    this.cameraButton = cameraButton;
    this.cameraFlash = cameraFlash;
    this.cameraFront = cameraFront;
    this.cameraImages = cameraImages;
    this.container = container;
    this.cutControlIcon = cutControlIcon;
    this.cutScroll = cutScroll;
    this.deleteCameraButton = deleteCameraButton;
    this.deleteReferenceButton = deleteReferenceButton;
    this.flipReferenceButton = flipReferenceButton;
    this.loadButton = loadButton;
    this.referenceImages = referenceImages;
  }

  @NonNull
  public androidx.constraintlayout.widget.ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * findViewById searches the whole subtree, so each id may sit at any depth below rootView.
   * Because the lookup is generic, a view whose id matches but whose class differs from the field
   * type throws ClassCastException at its assignment, not the missing-id error.
   */
  @NonNull
  public static CameraPanelBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // A break here skips the return and falls through to the error path below, with id still
    // holding the id that failed. For example, if cut_scroll is absent, id is R.id.cut_scroll and
    // the message names that resource.
    missingId: {
      id = R.id.blur_control_icon;
      ImageView blurControlIcon = rootView.findViewById(id);
      if (blurControlIcon == null) {
        break missingId;
      }

      id = R.id.blur_scroll;
      SeekBar blurScroll = rootView.findViewById(id);
      if (blurScroll == null) {
        break missingId;
      }

      id = R.id.camera_button;
      ImageView cameraButton = rootView.findViewById(id);
      if (cameraButton == null) {
        break missingId;
      }

      id = R.id.camera_flash;
      ImageButton cameraFlash = rootView.findViewById(id);
      if (cameraFlash == null) {
        break missingId;
      }

      id = R.id.camera_front;
      ImageButton cameraFront = rootView.findViewById(id);
      if (cameraFront == null) {
        break missingId;
      }

      id = R.id.camera_images;
      RecyclerView cameraImages = rootView.findViewById(id);
      if (cameraImages == null) {
        break missingId;
      }

      // The container is the root itself, so no lookup is needed, but the cast runs after the
      // first six lookups. A root that is not a ConstraintLayout, with those six views present,
      // therefore fails here with ClassCastException before the later ids are checked.
      androidx.constraintlayout.widget.ConstraintLayout container =
          (androidx.constraintlayout.widget.ConstraintLayout) rootView;

      id = R.id.cut_control_icon;
      ImageView cutControlIcon = rootView.findViewById(id);
      if (cutControlIcon == null) {
        break missingId;
      }

      id = R.id.cut_scroll;
      SeekBar cutScroll = rootView.findViewById(id);
      if (cutScroll == null) {
        break missingId;
      }

      id = R.id.delete_camera_button;
      ImageButton deleteCameraButton = rootView.findViewById(id);
      if (deleteCameraButton == null) {
        break missingId;
      }

      id = R.id.delete_reference_button;
      ImageButton deleteReferenceButton = rootView.findViewById(id);
      if (deleteReferenceButton == null) {
        break missingId;
      }

      id = R.id.flip_reference_button;
      ImageButton flipReferenceButton = rootView.findViewById(id);
      if (flipReferenceButton == null) {
        break missingId;
      }

      id = R.id.load_button;
      ImageView loadButton = rootView.findViewById(id);
      if (loadButton == null) {
        break missingId;
      }

      id = R.id.reference_images;
      RecyclerView referenceImages = rootView.findViewById(id);
      if (referenceImages == null) {
        break missingId;
      }

      return new CameraPanelBinding((androidx.constraintlayout.widget.ConstraintLayout) rootView,
          blurControlIcon, blurScroll, cameraButton, cameraFlash, cameraFront, cameraImages,
          container, cutControlIcon, cutScroll, deleteCameraButton, deleteReferenceButton,
          flipReferenceButton, loadButton, referenceImages);
    }
    // This line is reached only through a break. getResourceName turns the numeric id into its
    // package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
// CHECKSTYLE:ON
