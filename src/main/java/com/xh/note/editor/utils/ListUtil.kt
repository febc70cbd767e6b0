/*
 * Null-tolerant list helpers that return null or -1 rather than throwing.
 */
package com.xh.note.editor.utils

object ListUtil {

    fun <T> getListObject(list: List<T>?, position: Int): T? {
        if (list == null) return null
        if (position in list.indices) {
            return list[position]
        }
        return null
    }

    fun <T> getIndexObject(list: List<T>?, obj: T): Int{
        if (list != null) {
            return list.indexOf(obj)
        }
        return -1
    }

    fun <T> copyArrayList(list: List<T>?): List<T>? {
        if (list != null) {
            // The result is a new ArrayList, so later changes to the source list do not appear in
            // it.
            return ArrayList(list)
        }
        return null
    }

}
