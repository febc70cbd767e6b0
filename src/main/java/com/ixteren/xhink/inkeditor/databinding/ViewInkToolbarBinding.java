/*
 * Binds the ink editor toolbar layout to typed fields. inflate adds the layout's views into a
 * given parent and passes that parent to bind. bind looks up the twelve child views by id and
 * either builds the binding or fails, naming the first view it could not find. Callers then reach
 * the brush status view, the scroll container, the row layout and the buttons through the public
 * final fields, while getRoot returns the view that was bound.
 */
package com.ixteren.xhink.inkeditor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixteren.xhink.inkeditor.BrushStatusView;
import com.ixteren.xhink.inkeditor.R;

public final class ViewInkToolbarBinding implements ViewBinding {
  /**
   * The view passed to bind; after inflate this is the parent, not a view made from the layout.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final BrushStatusView brushStatus;

  @NonNull
  public final ImageButton copyButton;

  @NonNull
  public final ImageButton createBitmapButton;

  @NonNull
  public final ImageButton drawButton;

  @NonNull
  public final ImageButton eraseAreaButton;

  @NonNull
  public final ImageButton erasePartiallyButton;

  @NonNull
  public final ImageButton insertImageButton;

  @NonNull
  public final ImageButton moveButton;

  @NonNull
  public final ImageButton redoButton;

  @NonNull
  public final LinearLayout toolbar;

  @NonNull
  public final HorizontalScrollView toolbarScroll;

  @NonNull
  public final ImageButton undoButton;

  /**
   * Private, so bind is the only way to get an instance, and bind calls it only after every lookup
   * has returned a non-null view.
   */
  private ViewInkToolbarBinding(@NonNull View rootView, @NonNull BrushStatusView brushStatus,
      @NonNull ImageButton copyButton, @NonNull ImageButton createBitmapButton,
      @NonNull ImageButton drawButton, @NonNull ImageButton eraseAreaButton,
      @NonNull ImageButton erasePartiallyButton, @NonNull ImageButton insertImageButton,
      @NonNull ImageButton moveButton, @NonNull ImageButton redoButton,
      @NonNull LinearLayout toolbar, @NonNull HorizontalScrollView toolbarScroll,
      @NonNull ImageButton undoButton) {
    this.rootView = rootView;
    this.brushStatus = brushStatus;
    this.copyButton = copyButton;
    this.createBitmapButton = createBitmapButton;
    this.drawButton = drawButton;
    this.eraseAreaButton = eraseAreaButton;
    this.erasePartiallyButton = erasePartiallyButton;
    this.insertImageButton = insertImageButton;
    this.moveButton = moveButton;
    this.redoButton = redoButton;
    this.toolbar = toolbar;
    this.toolbarScroll = toolbarScroll;
    this.undoButton = undoButton;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewInkToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Checked at run time despite the annotation, because the layout is attached to this parent
    // and bind then searches it.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // With a non-null root this overload attaches the inflated views to parent, so its return
    // value is not needed.
    inflater.inflate(R.layout.view_ink_toolbar, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewInkToolbarBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Each failed lookup breaks out of this labeled block with id still holding the id that was
    // being looked up. A full pass returns from inside the block and never reaches the error code
    // below it.
    missingId: {
      // Lookups run in field order, so when several views are absent the error names the first
      // one. For example, if copyButton and moveButton are both missing, it names copyButton.
      id = R.id.brushStatus;
      BrushStatusView brushStatus = ViewBindings.findChildViewById(rootView, id);
      if (brushStatus == null) {
        break missingId;
      }

      id = R.id.copyButton;
      ImageButton copyButton = ViewBindings.findChildViewById(rootView, id);
      if (copyButton == null) {
        break missingId;
      }

      id = R.id.createBitmapButton;
      ImageButton createBitmapButton = ViewBindings.findChildViewById(rootView, id);
      if (createBitmapButton == null) {
        break missingId;
      }

      id = R.id.drawButton;
      ImageButton drawButton = ViewBindings.findChildViewById(rootView, id);
      if (drawButton == null) {
        break missingId;
      }

      id = R.id.eraseAreaButton;
      ImageButton eraseAreaButton = ViewBindings.findChildViewById(rootView, id);
      if (eraseAreaButton == null) {
        break missingId;
      }

      id = R.id.erasePartiallyButton;
      ImageButton erasePartiallyButton = ViewBindings.findChildViewById(rootView, id);
      if (erasePartiallyButton == null) {
        break missingId;
      }

      id = R.id.insertImageButton;
      ImageButton insertImageButton = ViewBindings.findChildViewById(rootView, id);
      if (insertImageButton == null) {
        break missingId;
      }

      id = R.id.moveButton;
      ImageButton moveButton = ViewBindings.findChildViewById(rootView, id);
      if (moveButton == null) {
        break missingId;
      }

      id = R.id.redoButton;
      ImageButton redoButton = ViewBindings.findChildViewById(rootView, id);
      if (redoButton == null) {
        break missingId;
      }

      id = R.id.toolbar;
      LinearLayout toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbarScroll;
      HorizontalScrollView toolbarScroll = ViewBindings.findChildViewById(rootView, id);
      if (toolbarScroll == null) {
        break missingId;
      }

      id = R.id.undoButton;
      ImageButton undoButton = ViewBindings.findChildViewById(rootView, id);
      if (undoButton == null) {
        break missingId;
      }

      // Reached only when all twelve lookups succeeded.
      return new ViewInkToolbarBinding(rootView, brushStatus, copyButton, createBitmapButton,
          drawButton, eraseAreaButton, erasePartiallyButton, insertImageButton, moveButton,
          redoButton, toolbar, toolbarScroll, undoButton);
    }
    // Turns the numeric id into its resource name, in the package:type/entry form, so the message
    // shows the name used in the layout rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    // A layout that lacks one of these ids fails here, at bind time, instead of leaving a field
    // null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
