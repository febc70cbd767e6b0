/*
 * Binds the popup_eraser_settings layout, a LinearLayout root with one Button, eraseAllButton,
 * which bind must find or else throw.
 */
package com.ixteren.xhink.inkeditor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixteren.xhink.inkeditor.R;

public final class PopupEraserSettingsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button eraseAllButton;

  private PopupEraserSettingsBinding(@NonNull LinearLayout rootView,
      @NonNull Button eraseAllButton) {
    this.rootView = rootView;
    this.eraseAllButton = eraseAllButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupEraserSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupEraserSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches by itself; the flag below decides. With the flag set, a null parent
    // fails at addView.
    View root = inflater.inflate(R.layout.popup_eraser_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupEraserSettingsBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that is missing.
    int id;
    // With a single lookup, the block either returns the binding or breaks with id set to
    // R.id.eraseAllButton, the only name the error can carry.
    missingId: {
      id = R.id.eraseAllButton;
      Button eraseAllButton = ViewBindings.findChildViewById(rootView, id);
      if (eraseAllButton == null) {
        break missingId;
      }

      return new PopupEraserSettingsBinding((LinearLayout) rootView, eraseAllButton);
    }
    // The id is converted to its full resource name, so the NullPointerException message names the
    // view rather than a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
