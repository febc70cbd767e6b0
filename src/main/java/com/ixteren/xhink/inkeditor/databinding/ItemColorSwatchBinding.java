/*
 * Wraps the item_color_swatch layout, whose single view is an ImageView serving as the root, so
 * binding is a checked cast with nothing to search.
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

public final class ItemColorSwatchBinding implements ViewBinding {
  @NonNull
  private final ImageView rootView;

  private ItemColorSwatchBinding(@NonNull ImageView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemColorSwatchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemColorSwatchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching. addView below attaches only on request and
    // then needs a non-null parent.
    View root = inflater.inflate(R.layout.item_color_swatch, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemColorSwatchBinding bind(@NonNull View rootView) {
    // A null root is caught here and reported by name before the ImageView cast can run.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ItemColorSwatchBinding((ImageView) rootView);
  }
}
