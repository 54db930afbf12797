/*
 * Builds the main screen from main_activity_layout and gathers its views into fields. inflate
 * creates the view tree and then calls bind. bind nests two other bindings: it hands the
 * controlsOverlay view to CameraPanelBinding.bind and the view_port view to ViewPortBinding.bind,
 * so one call resolves the whole screen. The first missing id ends the lookups with a
 * NullPointerException naming it.
 */
package us.evtador.bodyhistory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import us.evtador.bodyhistory.R;

// CHECKSTYLE:OFF
public final class MainActivityBinding {
  @NonNull
  private final androidx.constraintlayout.widget.ConstraintLayout rootView;

  /**
   * This is a binding built over the controlsOverlay view, not a view itself; reach the panel's
   * widgets through its own fields.
   */
  @NonNull
  public final CameraPanelBinding cameraPanel;

  @NonNull
  public final androidx.constraintlayout.widget.ConstraintLayout content;

  @NonNull
  public final ImageView settingsButton;

  @NonNull
  public final ImageView showPhotoRoll;

  @NonNull
  public final ImageButton takePicture;

  @NonNull
  public final ViewPortBinding viewPort;

  private MainActivityBinding(@NonNull androidx.constraintlayout.widget.ConstraintLayout rootView,
      @NonNull CameraPanelBinding cameraPanel,
      @NonNull androidx.constraintlayout.widget.ConstraintLayout content,
      @NonNull ImageView settingsButton, @NonNull ImageView showPhotoRoll,
      @NonNull ImageButton takePicture, @NonNull ViewPortBinding viewPort) {
    this.rootView = rootView;
    this.cameraPanel = cameraPanel;
    this.content = content;
    this.settingsButton = settingsButton;
    this.showPhotoRoll = showPhotoRoll;
    this.takePicture = takePicture;
    this.viewPort = viewPort;
  }

  @NonNull
  public androidx.constraintlayout.widget.ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * This inflates without a parent, so the root is not attached and gets no layout params from any
   * container.
   */
  @NonNull
  public static MainActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, and the root is added explicitly below when
    // asked; passing parent still lets it supply layout params. Passing attachToParent true with a
    // null parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.main_activity_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainActivityBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.controlsOverlay;
      View controlsOverlay = rootView.findViewById(id);
      if (controlsOverlay == null) {
        break missingId;
      }
      // This nested bind can throw its own NullPointerException naming a missing panel child,
      // before settings_button and the later ids are checked. controlsOverlay must also be a
      // ConstraintLayout for that bind's root cast.
      CameraPanelBinding cameraPanel = CameraPanelBinding.bind(controlsOverlay);

      androidx.constraintlayout.widget.ConstraintLayout content =
          (androidx.constraintlayout.widget.ConstraintLayout) rootView;

      id = R.id.settings_button;
      ImageView settingsButton = rootView.findViewById(id);
      if (settingsButton == null) {
        break missingId;
      }

      id = R.id.show_photo_roll;
      ImageView showPhotoRoll = rootView.findViewById(id);
      if (showPhotoRoll == null) {
        break missingId;
      }

      id = R.id.take_picture;
      ImageButton takePicture = rootView.findViewById(id);
      if (takePicture == null) {
        break missingId;
      }

      id = R.id.view_port;
      View viewPort = rootView.findViewById(id);
      if (viewPort == null) {
        break missingId;
      }
      // The view_port view must be a FrameLayout, because ViewPortBinding.bind casts it to one.
      ViewPortBinding binding_viewPort = ViewPortBinding.bind(viewPort);

      return new MainActivityBinding((androidx.constraintlayout.widget.ConstraintLayout) rootView,
          cameraPanel, content, settingsButton, showPhotoRoll, takePicture, binding_viewPort);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
// CHECKSTYLE:ON
