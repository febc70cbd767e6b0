package com.xh.common.dialog.listener;

/**
 * Buttons of a ConfirmDialog; both do nothing unless overridden.
 */
public interface IDialogListener {
    default void onConfirm(String... msg) {
    }

    default void onCancel() {
    }
}
