/*
 * Binds the view_core_drawing_editor layout: a FrameLayout holding the drawing area, the finished
 * and in-progress stroke views, the lasso, image and styled-preview overlays, an eraser cursor
 * ImageView and two copy buttons. bind looks up the nine children by id in alphabetical field
 * order and returns a binding only when every one is found. The root field is filled from rootView
 * itself rather than by a lookup. Callers reach the views through the public fields, and getRoot
 * returns the top FrameLayout.
 */
package com.ixteren.xhink.inkeditor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.ink.authoring.InProgressStrokesView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.ixteren.xhink.inkeditor.FinishedStrokesView;
import com.ixteren.xhink.inkeditor.ImageOverlayView;
import com.ixteren.xhink.inkeditor.LassoOverlayView;
import com.ixteren.xhink.inkeditor.R;
import com.ixteren.xhink.inkeditor.StyledPreviewView;

public final class ViewCoreDrawingEditorBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MaterialButton copyCancelButton;

  @NonNull
  public final MaterialButton copyConfirmButton;

  @NonNull
  public final FrameLayout drawingArea;

  @NonNull
  public final ImageView eraserCursor;

  @NonNull
  public final FinishedStrokesView finishedStrokesView;

  @NonNull
  public final ImageOverlayView imageOverlay;

  @NonNull
  public final InProgressStrokesView inProgressStrokesView;

  @NonNull
  public final LassoOverlayView lassoOverlay;

  /**
   * Holds the same object as rootView, so this field and getRoot() are interchangeable. It is
   * never searched for as a child.
   */
  @NonNull
  public final FrameLayout root;

  @NonNull
  public final StyledPreviewView styledPreview;

  private ViewCoreDrawingEditorBinding(@NonNull FrameLayout rootView,
      @NonNull MaterialButton copyCancelButton, @NonNull MaterialButton copyConfirmButton,
      @NonNull FrameLayout drawingArea, @NonNull ImageView eraserCursor,
      @NonNull FinishedStrokesView finishedStrokesView, @NonNull ImageOverlayView imageOverlay,
      @NonNull InProgressStrokesView inProgressStrokesView, @NonNull LassoOverlayView lassoOverlay,
      @NonNull FrameLayout root, @NonNull StyledPreviewView styledPreview) {
    this.rootView = rootView;
    this.copyCancelButton = copyCancelButton;
    this.copyConfirmButton = copyConfirmButton;
    this.drawingArea = drawingArea;
    this.eraserCursor = eraserCursor;
    this.finishedStrokesView = finishedStrokesView;
    this.imageOverlay = imageOverlay;
    this.inProgressStrokesView = inProgressStrokesView;
    this.lassoOverlay = lassoOverlay;
    this.root = root;
    this.styledPreview = styledPreview;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewCoreDrawingEditorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewCoreDrawingEditorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so when attachToParent is false bind works on a detached tree.
    // With the flag true, a non-null parent is required for addView.
    View root = inflater.inflate(R.layout.view_core_drawing_editor, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewCoreDrawingEditorBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that is missing.
    int id;
    // Each step records its id before searching, so a break reports the right view. For example,
    // with both copy buttons present but drawingArea missing, id ends as R.id.drawingArea and
    // nothing from eraserCursor onward is checked.
    missingId: {
      id = R.id.copyCancelButton;
      MaterialButton copyCancelButton = ViewBindings.findChildViewById(rootView, id);
      if (copyCancelButton == null) {
        break missingId;
      }

      id = R.id.copyConfirmButton;
      MaterialButton copyConfirmButton = ViewBindings.findChildViewById(rootView, id);
      if (copyConfirmButton == null) {
        break missingId;
      }

      id = R.id.drawingArea;
      FrameLayout drawingArea = ViewBindings.findChildViewById(rootView, id);
      if (drawingArea == null) {
        break missingId;
      }

      id = R.id.eraserCursor;
      ImageView eraserCursor = ViewBindings.findChildViewById(rootView, id);
      if (eraserCursor == null) {
        break missingId;
      }

      id = R.id.finishedStrokesView;
      // findChildViewById is generic, so a view of another class under this id throws a
      // ClassCastException at this assignment rather than reaching the missing-view message.
      FinishedStrokesView finishedStrokesView = ViewBindings.findChildViewById(rootView, id);
      if (finishedStrokesView == null) {
        break missingId;
      }

      id = R.id.imageOverlay;
      ImageOverlayView imageOverlay = ViewBindings.findChildViewById(rootView, id);
      if (imageOverlay == null) {
        break missingId;
      }

      id = R.id.inProgressStrokesView;
      InProgressStrokesView inProgressStrokesView = ViewBindings.findChildViewById(rootView, id);
      if (inProgressStrokesView == null) {
        break missingId;
      }

      id = R.id.lassoOverlay;
      LassoOverlayView lassoOverlay = ViewBindings.findChildViewById(rootView, id);
      if (lassoOverlay == null) {
        break missingId;
      }

      // Taken by cast, not by lookup, so this step cannot break the block. A root that is not a
      // FrameLayout throws a ClassCastException here, before styledPreview is searched.
      FrameLayout root = (FrameLayout) rootView;

      id = R.id.styledPreview;
      StyledPreviewView styledPreview = ViewBindings.findChildViewById(rootView, id);
      if (styledPreview == null) {
        break missingId;
      }

      // All nine children are non-null at this point, which is what lets the constructor's
      // @NonNull fields hold.
      return new ViewCoreDrawingEditorBinding((FrameLayout) rootView, copyCancelButton,
          copyConfirmButton, drawingArea, eraserCursor, finishedStrokesView, imageOverlay,
          inProgressStrokesView, lassoOverlay, root, styledPreview);
    }
    // Turns the stored id into a resource name. This lookup runs only on the failure path, so a
    // successful bind never pays for it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
