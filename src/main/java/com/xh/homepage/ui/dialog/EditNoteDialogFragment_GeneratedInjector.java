/*
 * Interface whose one method receives an EditNoteDialogFragment for dependency injection.
 */
package com.xh.homepage.ui.dialog;

public interface EditNoteDialogFragment_GeneratedInjector {
  void injectEditNoteDialogFragment(EditNoteDialogFragment editNoteDialogFragment);
}
