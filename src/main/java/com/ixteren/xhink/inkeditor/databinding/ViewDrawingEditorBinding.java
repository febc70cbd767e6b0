/*
 * Binds the view_drawing_editor layout, a FrameLayout holding a LinearLayout toolbar, a
 * HorizontalScrollView toolbarScroll and a BrushStatusView. It also holds MaterialButtons named
 * for drawing, erasing, moving, copying, undo, redo and bitmap creation, plus the same nine views
 * that ViewCoreDrawingEditorBinding looks up. bind resolves twenty children by id in alphabetical
 * order and fills root from rootView itself. It returns a binding only if every lookup succeeds;
 * otherwise it throws naming the first absent id. inflate builds the layout and delegates to bind.
 */
package com.ixteren.xhink.inkeditor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.ink.authoring.InProgressStrokesView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.ixteren.xhink.inkeditor.BrushStatusView;
import com.ixteren.xhink.inkeditor.FinishedStrokesView;
import com.ixteren.xhink.inkeditor.ImageOverlayView;
import com.ixteren.xhink.inkeditor.LassoOverlayView;
import com.ixteren.xhink.inkeditor.R;
import com.ixteren.xhink.inkeditor.StyledPreviewView;

public final class ViewDrawingEditorBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final BrushStatusView brushStatus;

  @NonNull
  public final MaterialButton copyButton;

  @NonNull
  public final MaterialButton copyCancelButton;

  @NonNull
  public final MaterialButton copyConfirmButton;

  @NonNull
  public final MaterialButton createBitmapButton;

  @NonNull
  public final MaterialButton drawButton;

  @NonNull
  public final FrameLayout drawingArea;

  @NonNull
  public final MaterialButton eraseAreaButton;

  @NonNull
  public final MaterialButton erasePartiallyButton;

  @NonNull
  public final ImageView eraserCursor;

  /**
   * finishedStrokesView and inProgressStrokesView are distinct required fields, and nothing in
   * this binding links them.
   */
  @NonNull
  public final FinishedStrokesView finishedStrokesView;

  @NonNull
  public final ImageOverlayView imageOverlay;

  /**
   * Comes from androidx.ink rather than from this app; bind checks only that a view of this class
   * exists under its id.
   */
  @NonNull
  public final InProgressStrokesView inProgressStrokesView;

  @NonNull
  public final LassoOverlayView lassoOverlay;

  @NonNull
  public final MaterialButton moveButton;

  @NonNull
  public final MaterialButton redoButton;

  /**
   * Same object as rootView and getRoot(). It is filled by a cast in bind, so it has no id check
   * of its own.
   */
  @NonNull
  public final FrameLayout root;

  @NonNull
  public final StyledPreviewView styledPreview;

  /**
   * toolbar and toolbarScroll are separate lookups; bind does not check whether one contains the
   * other.
   */
  @NonNull
  public final LinearLayout toolbar;

  @NonNull
  public final HorizontalScrollView toolbarScroll;

  @NonNull
  public final MaterialButton undoButton;

  /**
   * Private, so instances come only from bind, which ensures every argument is non-null. The
   * parameter order mirrors bind's lookup order, with rootView first and root between redoButton
   * and styledPreview.
   */
  private ViewDrawingEditorBinding(@NonNull FrameLayout rootView,
      @NonNull BrushStatusView brushStatus, @NonNull MaterialButton copyButton,
      @NonNull MaterialButton copyCancelButton, @NonNull MaterialButton copyConfirmButton,
      @NonNull MaterialButton createBitmapButton, @NonNull MaterialButton drawButton,
      @NonNull FrameLayout drawingArea, @NonNull MaterialButton eraseAreaButton,
      @NonNull MaterialButton erasePartiallyButton, @NonNull ImageView eraserCursor,
      @NonNull FinishedStrokesView finishedStrokesView, @NonNull ImageOverlayView imageOverlay,
      @NonNull InProgressStrokesView inProgressStrokesView, @NonNull LassoOverlayView lassoOverlay,
      @NonNull MaterialButton moveButton, @NonNull MaterialButton redoButton,
      @NonNull FrameLayout root, @NonNull StyledPreviewView styledPreview,
      @NonNull LinearLayout toolbar, @NonNull HorizontalScrollView toolbarScroll,
      @NonNull MaterialButton undoButton) {
    this.rootView = rootView;
    this.brushStatus = brushStatus;
    this.copyButton = copyButton;
    this.copyCancelButton = copyCancelButton;
    this.copyConfirmButton = copyConfirmButton;
    this.createBitmapButton = createBitmapButton;
    this.drawButton = drawButton;
    this.drawingArea = drawingArea;
    this.eraseAreaButton = eraseAreaButton;
    this.erasePartiallyButton = erasePartiallyButton;
    this.eraserCursor = eraserCursor;
    this.finishedStrokesView = finishedStrokesView;
    this.imageOverlay = imageOverlay;
    this.inProgressStrokesView = inProgressStrokesView;
    this.lassoOverlay = lassoOverlay;
    this.moveButton = moveButton;
    this.redoButton = redoButton;
    this.root = root;
    this.styledPreview = styledPreview;
    this.toolbar = toolbar;
    this.toolbarScroll = toolbarScroll;
    this.undoButton = undoButton;
  }

  /**
   * Returns the outermost FrameLayout, which is the view a caller must attach itself after a
   * non-attaching inflate.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Shorthand for inflating with no parent, so the root gets no layout params from a parent and
   * stays detached.
   */
  @NonNull
  public static ViewDrawingEditorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewDrawingEditorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never forwarded to the inflater. The inflater always gets false and uses
    // parent, when non-null, only to build layout params.
    View root = inflater.inflate(R.layout.view_drawing_editor, parent, false);
    // With attachToParent true, parent must be non-null, or addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewDrawingEditorBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that is missing.
    int id;
    // The twenty child lookups run top to bottom. For example, if only undoButton is missing,
    // nineteen lookups succeed, id is R.id.undoButton at the break, and the message names it.
    missingId: {
      id = R.id.brushStatus;
      // findChildViewById is generic, so if a view of a different class holds this id, the
      // assignment throws a ClassCastException instead of reaching the missing-view message.
      BrushStatusView brushStatus = ViewBindings.findChildViewById(rootView, id);
      if (brushStatus == null) {
        break missingId;
      }

      id = R.id.copyButton;
      MaterialButton copyButton = ViewBindings.findChildViewById(rootView, id);
      if (copyButton == null) {
        break missingId;
      }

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

      id = R.id.createBitmapButton;
      MaterialButton createBitmapButton = ViewBindings.findChildViewById(rootView, id);
      if (createBitmapButton == null) {
        break missingId;
      }

      id = R.id.drawButton;
      MaterialButton drawButton = ViewBindings.findChildViewById(rootView, id);
      if (drawButton == null) {
        break missingId;
      }

      id = R.id.drawingArea;
      FrameLayout drawingArea = ViewBindings.findChildViewById(rootView, id);
      if (drawingArea == null) {
        break missingId;
      }

      id = R.id.eraseAreaButton;
      MaterialButton eraseAreaButton = ViewBindings.findChildViewById(rootView, id);
      if (eraseAreaButton == null) {
        break missingId;
      }

      id = R.id.erasePartiallyButton;
      MaterialButton erasePartiallyButton = ViewBindings.findChildViewById(rootView, id);
      if (erasePartiallyButton == null) {
        break missingId;
      }

      id = R.id.eraserCursor;
      ImageView eraserCursor = ViewBindings.findChildViewById(rootView, id);
      if (eraserCursor == null) {
        break missingId;
      }

      id = R.id.finishedStrokesView;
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

      id = R.id.moveButton;
      MaterialButton moveButton = ViewBindings.findChildViewById(rootView, id);
      if (moveButton == null) {
        break missingId;
      }

      id = R.id.redoButton;
      MaterialButton redoButton = ViewBindings.findChildViewById(rootView, id);
      if (redoButton == null) {
        break missingId;
      }

      // The cast happens mid-sequence. A root that is not a FrameLayout throws a
      // ClassCastException after redoButton is found and before styledPreview is searched.
      FrameLayout root = (FrameLayout) rootView;

      id = R.id.styledPreview;
      StyledPreviewView styledPreview = ViewBindings.findChildViewById(rootView, id);
      if (styledPreview == null) {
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

      // This is the last lookup, so its failure is reported only after every earlier one has
      // passed.
      id = R.id.undoButton;
      MaterialButton undoButton = ViewBindings.findChildViewById(rootView, id);
      if (undoButton == null) {
        break missingId;
      }

      // Reached only with all twenty children found, which keeps the @NonNull fields truthful.
      // rootView is cast again for the private rootView field.
      return new ViewDrawingEditorBinding((FrameLayout) rootView, brushStatus, copyButton,
          copyCancelButton, copyConfirmButton, createBitmapButton, drawButton, drawingArea,
          eraseAreaButton, erasePartiallyButton, eraserCursor, finishedStrokesView, imageOverlay,
          inProgressStrokesView, lassoOverlay, moveButton, redoButton, root, styledPreview, toolbar,
          toolbarScroll, undoButton);
    }
    // Resolves id to its package:type/entry name. Only the first missing id is reported, so a
    // layout lacking several views reports one per failure.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
