/*
 * Names which kind of sync a result passed through OnNoteSyncHelper.onNoteSync belongs to.
 */
package com.xh.note.editor.viewmodel;

public enum NoteSyncType {

    ENTER,

    EXIT,

    NORMAL
}
