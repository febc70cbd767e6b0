/*
 * Popup menu that lists items of type T in a RecyclerView inside a card and places itself near the
 * last touch point on the anchor view. Construction hooks a touch listener on the anchor that
 * records raw down coordinates, and show(Point) can overwrite them. initLayout or initLayout2 must
 * run before showing: they inflate the content once, create the adapter through initAdapter, size
 * the popup with shadow padding and call setAdapterClick. setData and setBackground act on views
 * created there. Every show entry point sets a transparent background before delegating to
 * PopupWindow.
 */
package com.xh.common.dialog

import android.content.Context
import android.graphics.Color
import android.graphics.Point
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jaeger.recyclerviewdivider.RecyclerViewDivider
import com.uilib.mentitem.Display
import com.xh.common.util.SimpleCommonUtils
import com.xh.common.util.Utils
import com.xh.ztkt.R

abstract class BaseMenuPopupCommon<T>(var context: Context, var view: View) : PopupWindow(context) {
    protected var mRootView: View? = null
    private var mCardView: CardView? = null
    private var mRecyclerView: RecyclerView? = null // 用于展示菜单项

    private val SHADOW_WIDTH: Int = Utils.getDimension(R.dimen.dp_10) // 阴影宽度

    private val VERTICAL_OFFSET: Int = Utils.getDimension(R.dimen.dp_10) // 纵向偏移量
    /**
     * Both sizes stay 0 until initContentView runs, so showing before initLayout positions a
     * zero-size menu.
     */
    private var mMenuWidth // 设置中含了阴影大小
            = 0
    private var mMenuHeight // 设置中含了阴影大小
            = 0

    var mOnDialogDismiss: (() -> Unit)? = null

    var mMoreAdapter: BaseQuickAdapter<T, BaseViewHolder>? = null

    /**
     * x is used as the screen width and y as the height when placing the menu; it is filled in
     * init.
     */
    private var mScreenPoint: Point // 屏幕的大小
    /**
     * Raw screen coordinates of the last ACTION_DOWN on the anchor, or of the point given to
     * show(Point); both are 0 before either happens.
     */
    private var mClickX = 0 // 点击的位置
    private var mClickY = 0 // 点击的位置

    private fun initContentView(menuWidth: Int, menuHeight: Int, @ColorRes colorRes: Int, @RecyclerView.Orientation orientation: Int = RecyclerView.VERTICAL) {
        // Inflation, view lookup, divider and adapter creation happen only on the first call.
        // Later calls only refresh size, dismiss listener and click wiring, so a new colorRes or
        // orientation is ignored then.
        if (null == mRootView) {
            mRootView = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(
                    R.layout.layout_base_menu_popup,
                    null as ViewGroup?
            )
            contentView = mRootView
            mCardView = mRootView!!.findViewById(R.id.card_view)
            mRecyclerView = mRootView!!.findViewById(R.id.recycler_view) // 用于展示菜单项
            mRecyclerView!!.layoutManager = LinearLayoutManager(context, orientation, false)
            mRecyclerView!!.addItemDecoration(
                    RecyclerViewDivider.Builder(context)
                            .setOrientation(1)
                            .setStyle(3)
                            .setColorRes(colorRes)
                            .setSize(1f)
                            .build()
            )
            // Created before setAdapterClick runs at the end, so subclasses can attach listeners
            // to mMoreAdapter there; setAdapterClick also runs again on every later call.
            mMoreAdapter = initAdapter()
            mRecyclerView!!.adapter = mMoreAdapter
        }
        // Example: a 200 px width request with a 10 px SHADOW_WIDTH gives a 220 px popup width.
        mMenuWidth = menuWidth + SHADOW_WIDTH * 2
        mMenuHeight = menuHeight + SHADOW_WIDTH * 2
        // mOnDialogDismiss is read only when the popup dismisses, so it may be assigned after this
        // call.
        setOnDismissListener(PopupWindow.OnDismissListener { mOnDialogDismiss?.invoke() })
        isOutsideTouchable = true
        // Lets the popup window extend past the screen edges when a computed position overflows.
        isClippingEnabled = false
        this.width = mMenuWidth
        this.height = mMenuHeight
        setAdapterClick()
    }


    abstract fun onAdapterConvert(helper: BaseViewHolder, item: T)

    open fun initHeight(): Int {
        return ViewGroup.LayoutParams.WRAP_CONTENT
    }

    /**
     * Resolves both dimension resources through Utils.getDimension and delegates, returning this
     * for chaining.
     */
    fun initLayout(
            @DimenRes menuWidthRes: Int, @DimenRes menuHeightRes: Int, @ColorRes colorRes: Int = R.color.color_E4E4E4,
            @RecyclerView.Orientation orientation: Int = RecyclerView.VERTICAL
    ): BaseMenuPopupCommon<T> {
        initLayout2(Utils.getDimension(menuWidthRes), Utils.getDimension(menuHeightRes), colorRes, orientation)
        return this
    }

    fun initLayout2(
            menuWidth: Int, menuHeight: Int, @ColorRes colorRes: Int = R.color.color_E4E4E4,
            @RecyclerView.Orientation orientation: Int = RecyclerView.VERTICAL
    ): BaseMenuPopupCommon<T> {
        initContentView(menuWidth, menuHeight, colorRes, orientation)
        return this
    }

    /**
     * mCardView exists only after initLayout, so calling this earlier changes nothing.
     */
    fun setBackground(@ColorRes colorRes: Int): BaseMenuPopupCommon<T> {
        mCardView?.setCardBackgroundColor(Utils.getColor(colorRes))
        return this
    }

    /**
     * Has no effect until initLayout has created the adapter.
     */
    fun setData(itemList: MutableList<T>): BaseMenuPopupCommon<T> {
        mMoreAdapter?.setNewInstance(itemList)
        return this
    }

    abstract fun setAdapterClick()

    protected abstract fun initAdapter(): BaseQuickAdapter<T, BaseViewHolder>

    // 按照点击位置显示
    fun show() {
        // Repeated calls while already visible keep the current position.
        if (isShowing) {
            return
        }
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        showOnSmallScreen()
    }

    // 按照view的位置显示
    private fun showOnBigScreen() {
        val rect: Rect = Rect()
        view.getGlobalVisibleRect(rect)
        val left = rect.left
        val top = rect.top
        val bottom = rect.bottom
        val screenWidth = SimpleCommonUtils.getRealWidth()
        val screenHeight = SimpleCommonUtils.getRealHeight()
        if (top > screenHeight / 2) { // view在屏幕下半部分，菜单显示在view上方
            if (left + mMenuWidth > screenWidth) { // right
                showAtLocation(view, Gravity.START or Gravity.BOTTOM, screenWidth - mMenuWidth, screenHeight - top)
            } else { // left
                showAtLocation(view, Gravity.START or Gravity.BOTTOM, left, screenHeight - top)
            }
        } else { // view在屏幕上半部分，菜单显示在view下方
            if (left + mMenuWidth > screenWidth) {
                showAtLocation(view, Gravity.START or Gravity.TOP, screenWidth - mMenuWidth, bottom)
            } else {
                showAtLocation(view, Gravity.START or Gravity.TOP, left, bottom)
            }
        }

    }

    private fun showOnSmallScreen() {
        if (isShowing) {
            return
        }
        // In the left half (x at most half the width) the menu opens rightward from the touch;
        // otherwise its right edge is placed at the touch x.
        if (mClickX <= mScreenPoint.x / 2) { // 左
            // The menu goes below the touch only if its bottom stays strictly inside the screen.
            // For example, with screen y 1920, a touch at (300, 1700), height 420 and offset 10,
            // 2120 is not below 1920, so it opens above at y 1700 - 420 - 10 = 1270.
            if (mClickY + mMenuHeight < mScreenPoint.y) { // 上
                // Each of the four branches pairs its placement with its own animation style.
                animationStyle = R.style.Animation_top_left
                showAtLocation(
                        view, Gravity.START or Gravity.TOP, mClickX,
                        mClickY + VERTICAL_OFFSET
                )
            } else { // 下
                animationStyle = R.style.Animation_bottom_left
                showAtLocation(
                        view, Gravity.START or Gravity.TOP, mClickX,
                        mClickY - mMenuHeight - VERTICAL_OFFSET
                )
            }
        } else { // 右
            if (mClickY + mMenuHeight < mScreenPoint.y) { // 上
                animationStyle = R.style.Animation_top_right
                showAtLocation(
                        view, Gravity.START or Gravity.TOP, mClickX - mMenuWidth,
                        mClickY + VERTICAL_OFFSET
                )
            } else { // 下
                animationStyle = R.style.Animation_bottom_right
                showAtLocation(
                        view, Gravity.START or Gravity.TOP, mClickX - mMenuWidth,
                        mClickY - mMenuHeight - VERTICAL_OFFSET
                )
            }
        }
    }

    /**
     * A null point is ignored entirely; otherwise it replaces the coordinates recorded by the
     * touch listener before showing.
     */
    fun show(point: Point?) {
        if (null == point) {
            return
        }
        mClickX = point.x
        mClickY = point.y
        show()
    }

    override fun showAsDropDown(anchor: View, xOff: Int, yOff: Int) {
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        super.showAsDropDown(anchor, xOff, yOff)
    }

    override fun showAtLocation(parent: View, gravity: Int, x: Int, y: Int) {
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        super.showAtLocation(parent, gravity, x, y)
    }

    override fun showAsDropDown(anchor: View) {
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        super.showAsDropDown(anchor)
    }

    inner class MenuTouchListener : View.OnTouchListener {
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            //记录点击的位置
            if (event.action == MotionEvent.ACTION_DOWN) {
                // rawX and rawY are screen coordinates, which matches the START or TOP offsets
                // used by showAtLocation.
                mClickX = event.rawX.toInt()
                mClickY = event.rawY.toInt()
            }

            // Returning false leaves the event unconsumed, so the anchor's own click and
            // long-click handling still runs.
            return false
        }
    }


    /**
     * Runs after the property initializers above; setOnTouchListener replaces any touch listener
     * already set on the anchor.
     */
    init {
        isOutsideTouchable = true
        mScreenPoint = Display.getScreenMetrics(this.context)
        view.setOnTouchListener(MenuTouchListener())
    }

    companion object {
        private const val ANCHORED_GRAVITY = Gravity.START or Gravity.TOP
    }
}
