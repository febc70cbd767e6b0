package com.xh.note.editor

import android.view.View
import android.view.ViewGroup

/** The first view of type [cls] in [root]'s tree, depth first. */
fun <T : View> findOf(root: View, cls: Class<T>): T? {
    if (cls.isInstance(root)) return cls.cast(root)
    if (root is ViewGroup) for (i in 0 until root.childCount) findOf(root.getChildAt(i), cls)?.let { return it }
    return null
}

inline fun <reified T : View> find(root: View): T? = findOf(root, T::class.java)
