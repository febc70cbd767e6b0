/*
 * Wraps the dialog_bitmap layout, whose root must be a FrameLayout holding an ImageView with id
 * bitmapImage, and hands both out as typed fields. Callers either inflate the layout through
 * inflate, which passes the new view to bind, or give an existing view straight to bind. bind
 * looks up the child and throws a NullPointerException naming the id when the child is absent.
 */
package com.ixteren.xhink.inkeditor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixteren.xhink.inkeditor.R;

public final class DialogBitmapBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView bitmapImage;

  private DialogBitmapBinding(@NonNull FrameLayout rootView, @NonNull ImageView bitmapImage) {
    this.rootView = rootView;
    this.bitmapImage = bitmapImage;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogBitmapBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogBitmapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with false so the parent only supplies layout params, and attaching is left to the
    // next step. A true flag with a null parent fails at addView.
    View root = inflater.inflate(R.layout.dialog_bitmap, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogBitmapBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that is missing.
    int id;
    missingId: {
      id = R.id.bitmapImage;
      ImageView bitmapImage = ViewBindings.findChildViewById(rootView, id);
      if (bitmapImage == null) {
        break missingId;
      }

      return new DialogBitmapBinding((FrameLayout) rootView, bitmapImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
