/*
 * Exposes the views of the popup_brush_settings layout: a LinearLayout root holding the
 * LinearLayouts brushSizeOptions, penStyleOptions and rememberRow, the GridLayout colorGrid, and
 * rememberLabel, rememberSwitch and rememberDivider. inflate builds the layout and passes it to
 * bind. bind resolves the seven child ids in a fixed order and either returns a binding with all
 * of them set or throws naming the first id it could not find. Nothing here changes a view beyond
 * optionally adding the root to a parent.
 */
package com.ixteren.xhink.inkeditor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixteren.xhink.inkeditor.R;

public final class PopupBrushSettingsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout brushSizeOptions;

  @NonNull
  public final GridLayout colorGrid;

  @NonNull
  public final LinearLayout penStyleOptions;

  /**
   * Typed as plain View, so a view of any class under this id binds, and callers get no
   * widget-specific methods through this field.
   */
  @NonNull
  public final View rememberDivider;

  @NonNull
  public final TextView rememberLabel;

  @NonNull
  public final LinearLayout rememberRow;

  @NonNull
  public final Switch rememberSwitch;

  private PopupBrushSettingsBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout brushSizeOptions, @NonNull GridLayout colorGrid,
      @NonNull LinearLayout penStyleOptions, @NonNull View rememberDivider,
      @NonNull TextView rememberLabel, @NonNull LinearLayout rememberRow,
      @NonNull Switch rememberSwitch) {
    this.rootView = rootView;
    this.brushSizeOptions = brushSizeOptions;
    this.colorGrid = colorGrid;
    this.penStyleOptions = penStyleOptions;
    this.rememberDivider = rememberDivider;
    this.rememberLabel = rememberLabel;
    this.rememberRow = rememberRow;
    this.rememberSwitch = rememberSwitch;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupBrushSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupBrushSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is handed in only for layout params. With attachToParent true, a null parent
    // throws at addView.
    View root = inflater.inflate(R.layout.popup_brush_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupBrushSettingsBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that is missing.
    int id;
    // Checks run in field order. For example, if colorGrid is absent, the break happens with id
    // equal to R.id.colorGrid, the later five views are never searched, and the message names
    // colorGrid.
    missingId: {
      id = R.id.brushSizeOptions;
      LinearLayout brushSizeOptions = ViewBindings.findChildViewById(rootView, id);
      if (brushSizeOptions == null) {
        break missingId;
      }

      id = R.id.colorGrid;
      GridLayout colorGrid = ViewBindings.findChildViewById(rootView, id);
      if (colorGrid == null) {
        break missingId;
      }

      id = R.id.penStyleOptions;
      LinearLayout penStyleOptions = ViewBindings.findChildViewById(rootView, id);
      if (penStyleOptions == null) {
        break missingId;
      }

      id = R.id.rememberDivider;
      View rememberDivider = ViewBindings.findChildViewById(rootView, id);
      if (rememberDivider == null) {
        break missingId;
      }

      id = R.id.rememberLabel;
      TextView rememberLabel = ViewBindings.findChildViewById(rootView, id);
      if (rememberLabel == null) {
        break missingId;
      }

      id = R.id.rememberRow;
      LinearLayout rememberRow = ViewBindings.findChildViewById(rootView, id);
      if (rememberRow == null) {
        break missingId;
      }

      id = R.id.rememberSwitch;
      Switch rememberSwitch = ViewBindings.findChildViewById(rootView, id);
      if (rememberSwitch == null) {
        break missingId;
      }

      // Reached only after all seven lookups succeed. The root cast throws a ClassCastException if
      // the layout's root is not a LinearLayout.
      return new PopupBrushSettingsBinding((LinearLayout) rootView, brushSizeOptions, colorGrid,
          penStyleOptions, rememberDivider, rememberLabel, rememberRow, rememberSwitch);
    }
    // getResourceName turns the numeric id into its package:type/entry form, so the error shows a
    // readable name instead of an integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
