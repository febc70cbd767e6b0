/*
 * Helpers for adding, removing, finding and toggling child views of a ViewGroup. The level-based
 * addView stores a ViewLevel in each child's R.id.view_level tag and inserts a new view after
 * every child whose level is not higher. Views added that way therefore stay ordered with higher
 * levels later in the child list, which ViewGroup draws on top.
 */
package com.xh.common.util

import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.xh.common.log.HLog
import com.xh.ztkt.R

object ViewUtil {

    /**
     * 从父view中移除
     */
    @JvmStatic
    fun removeFromParent(view: View?) {
        if (view == null) {
            return
        }
        val viewParent = view.parent
        if (viewParent is ViewGroup) {
            // Any exception from removeView is printed and swallowed, and a parent that is not a
            // ViewGroup leaves the view attached.
            try {
                viewParent.removeView(view)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 添加view到viewGroup中
     */
    @JvmStatic
    fun addView(view: View?, viewGroup: ViewGroup): Boolean {
        // -1 appends at the end.
        return addView(view, viewGroup, -1)
    }

    /**
     * 添加view到viewGroup中
     *
     * @param index 添加位置
     */
    @JvmStatic
    fun addView(view: View?, viewGroup: ViewGroup, index: Int): Boolean {
        if (view == null) {
            return false
        }
        // A view that already has a parent is left in place and false is returned, so true only
        // means an add was attempted.
        if (view.parent == null) {
            try {
                viewGroup.addView(view, index)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return true
        }
        return false
    }

    @JvmStatic
    fun addView(viewGroup: ViewGroup, view: View?, viewLevel: ViewLevel) {
        addView(viewGroup, view, viewLevel, null)
    }

    /**
     * 根据view的层级来插入子控件
     * 优先需要放到最上面的控件，其层级优先级要设置为 HIGH
     * 一般都放在最底层的控件，通常放进去就为最下层，其层级优先级要设置为 LOW
     *
     * 未设置层级的子view按 NONE 处理
     */
    @JvmStatic
    fun addView(viewGroup: ViewGroup, view: View?, viewLevel: ViewLevel, layoutParams: RelativeLayout.LayoutParams?) {
        if (view == null) {
            return
        }
        var curIndex = 0
        val childSize = viewGroup.childCount
        val targetLevel = viewLevel.level
        var level: ViewLevel //依次使用的变量
        // Counts children at or below the target level and skips the view itself. For example,
        // children tagged NONE, LOW and HIGH plus a new MEDIUM view give curIndex 2, just before
        // the HIGH child, and a view with an equal level goes after the existing ones.
        for (i in 0..<childSize) {
            val childView = viewGroup.getChildAt(i)
            level = childView.getTag(R.id.view_level) as? ViewLevel ?: ViewLevel.NONE
            if (childView === view || level.level > targetLevel) {
            } else {
                curIndex++
            }
        }
        // Removal happens after counting. If the view was already in viewGroup, it was skipped when
        // counting, so its removal does not shift the index; min() below clamps to childCount.
        removeFromParent(view)
        // The tag lets later calls place other views relative to this one.
        view.setTag(R.id.view_level, viewLevel)

        HLog.d("ViewUtil", "addView: childSize = $childSize curIndex = $curIndex")
        if (layoutParams == null) {
            viewGroup.addView(view, Math.min(curIndex, viewGroup.childCount))
        } else {
            viewGroup.addView(view, Math.min(curIndex, viewGroup.childCount), layoutParams)
        }
    }

    @JvmStatic
    fun getViewByIndex(viewGroup: ViewGroup?, index: Int): View? {
        // A null group or an out-of-range index returns null instead of throwing.
        if (viewGroup == null || index < 0 || index >= viewGroup.childCount) {
            return null
        }
        return viewGroup.getChildAt(index)
    }


    @JvmStatic
    fun setShowOnlyView(isShow: Boolean, specifyView: View?) {
        if (specifyView == null) {
            return
        }
        val parent = specifyView.parent
        if (parent != null) {
            val viewParent = parent as ViewGroup
            val childCount = viewParent.childCount
            // With isShow true, only specifyView is visible and its siblings become INVISIBLE,
            // which keeps their layout space. With false the roles swap, and a view without a
            // parent is left unchanged.
            for (i in 0..<childCount) {
                val childAt = viewParent.getChildAt(i)
                if (childAt == specifyView) {
                    childAt.visibility = if (isShow) View.VISIBLE else View.INVISIBLE
                } else {
                    childAt.visibility = if (isShow) View.INVISIBLE else View.VISIBLE
                }
            }
        }
    }

    /**
     * view的层级，数值越大越靠上
     */
    enum class ViewLevel(var level: Int) {
        /**
         * addView compares only these numbers, so HIGH_4 at 3100 sits above HIGH_3 at 3000.
         */
        NONE(0),
        LOW(1),
        MEDIUM(100),
        HIGH(1000),
        HIGH_2(2000),
        HIGH_3(3000),
        HIGH_4(3100)
    }
}
