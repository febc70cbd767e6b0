/*
 * Builds light snapshots of a note list and finds a note's counterpart in a list by its identity
 * keys.
 */
package com.xh.note.editor.data.utils;

import android.text.TextUtils;

import com.xh.note.editor.data.bean.NoteBean;

import java.util.ArrayList;
import java.util.List;

public class ParseNoteUtil {

    /**
     * Each snapshot copies only sort, user, code, update time, unique tag and item id, leaving
     * paths, images and flags at defaults; a null list yields an empty list.
     */
    public static List<NoteBean> genCompareNoteList(List<NoteBean> list) {
        List<NoteBean> mNoteBeans = new ArrayList<>();
        if (list != null) {
            NoteBean newNote;
            for (NoteBean note : list) {
                newNote = new NoteBean();
                newNote.setNoteSort(note.getNoteSort());
                newNote.setUserId(note.getUserId());
                newNote.setNoteCode(note.getNoteCode());
                newNote.setUpdateTime(note.getUpdateTime());
                newNote.setUniqueTag(note.getUniqueTag());
                newNote.setNoteItemId(note.getNoteItemId());
                mNoteBeans.add(newNote);
            }
        }
        return mNoteBeans;
    }

    /**
     * Returns the first item whose userId, noteCode and uniqueTag equal the given note's, with
     * TextUtils.equals counting two nulls as equal; returns null when none match, and needs a
     * non-null list and note.
     */
    public static NoteBean getSameNoteBean(NoteBean noteBean, List<NoteBean> list) {
        for (NoteBean item : list) {
            if (item.getUserId() == noteBean.getUserId() && TextUtils.equals(item.getNoteCode(),noteBean.getNoteCode()) && TextUtils.equals(item.getUniqueTag(),noteBean.getUniqueTag())) {
                return item;
            }
        }
        return null;
    }
}
