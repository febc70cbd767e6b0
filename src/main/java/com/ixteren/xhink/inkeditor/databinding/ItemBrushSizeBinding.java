/*
 * Wraps the item_brush_size layout, whose root view is itself an ImageView, so there are no child
 * lookups and the binding holds only that root.
 */
package com.ixteren.xhink.inkeditor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ixteren.xhink.inkeditor.R;

public final class ItemBrushSizeBinding implements ViewBinding {
  @NonNull
  private final ImageView rootView;

  private ItemBrushSizeBinding(@NonNull ImageView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBrushSizeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemBrushSizeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if given, is used here only for layout params.
    View root = inflater.inflate(R.layout.item_brush_size, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemBrushSizeBinding bind(@NonNull View rootView) {
    // Null is rejected with a NullPointerException naming rootView, despite the @NonNull hint. A
    // non-null root that is not an ImageView fails the cast below with a ClassCastException
    // instead.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ItemBrushSizeBinding((ImageView) rootView);
  }
}
