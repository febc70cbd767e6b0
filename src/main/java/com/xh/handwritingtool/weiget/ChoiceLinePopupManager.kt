/*
 * Builds and shows a popup that lets the user pick a pen draw type, a pen color and a pen size,
 * and reports each choice to an ILineStateListener. initPopupWindow is the entry point: it
 * inflates the layout once and reuses it, rebinds the draw-type list, the color grid and the five
 * size buttons, then creates a new window and anchors it to a view. Every pick reports its value
 * to the listener and then closes the window. onDismiss reports the hidden state, pairing with the
 * shown state sent at the end of initPopupWindow.
 */
package com.xh.handwritingtool.weiget

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.PopupWindow
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.xh.handtoolview.R
import com.xh.handwritingtool.adapter.ChoicePenColorAdapter
import com.xh.handwritingtool.adapter.ChoicePenDrawTypeAdapter
import com.xh.handwritingtool.bean.ChoicePenParameterBean
import com.xh.handwritingtool.bean.PenColorSelectBean
import com.xh.handwritingtool.listener.ILineStateListener
import com.xh.handwritingtool.uils.HandToolUtils
import com.xh.handwritingtool.uils.InitialPenColor
import com.xh.handwritingtool.uils.PenResConfig
import com.xh.handwritingtool.weiget.base.BasePopupWindow
import com.xh.xhcore.common.util.DensityUtil
import com.pelnotor.xh_handwriting.DrawType

/**
 * 选择线条对话框
 */
class ChoiceLinePopupManager(val context: Context) : View.OnClickListener,
    PopupWindow.OnDismissListener {

    private val TAG = "ChoiceLinePopupManager"

    /**
     * Holds only the latest window, because initPopupWindow builds a new one on every call;
     * dismissPopupWindow acts on this one alone.
     */
    private var mPopupWindow: BasePopupWindow? = null

    //根布局
    private var mRootLayout: View? = null

    private var mChoicePenColorAdapter: ChoicePenColorAdapter? = null
    private var mChoicePenDrawTypeAdapter: ChoicePenDrawTypeAdapter? = null

    /**
     * Filled by initPenSizeList with the five size buttons in id order, and read by setPenSize to
     * mark the selection and resize each button.
     */
    private val mPenSizeViewList: MutableList<View> = mutableListOf()
    private val mLayoutInflater: LayoutInflater =
        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    /**
     * Replaced on every initPopupWindow call, so callbacks from a reused layout reach the most
     * recent listener.
     */
    private var mPenParameterSelectedListener: ILineStateListener?= null

    private var mRecyclerViewDrawType: RecyclerView? = null

    private var mRecyclerViewPenColor: RecyclerView? = null

    /**
     * Stays null until initPenSizeList has run; setPenSize uses it as its readiness check.
     */
    private var mClShapeHandWritingPenSize: ConstraintLayout? = null

    /**
     * Pixel dimensions are read once, when this manager is constructed.
     */
    private val mPopupWindowHeight =
        HandToolUtils.getDimension(context, R.dimen.dp_360)
    private val mPopupWindowWidth =
        HandToolUtils.getDimension(context, R.dimen.dp_398)
    /**
     * Narrower width used when the color grid is hidden.
     */
    private val mPopupWindowWidthNoColor =
        HandToolUtils.getDimension(context, R.dimen.dp_232)

    /**
     * Gap between the anchor and the popup, used as the x or y offset depending on orientation.
     */
    private val mMarginDimension = HandToolUtils.getDimension(context, R.dimen.dp_8)

    /**
     * Button sizes in pixels, converted once. A selected button is drawn larger than an unselected
     * one, and the brush tip has its own pair of sizes.
     */
    companion object {
        //常用笔选中画笔宽度($100$)
        val commonPenSelectWidth = DensityUtil.dp2px(100.0f)
        //常用笔选中画笔高度($30$)
        val commonPenSelectHeight = DensityUtil.dp2px(30.0f)
        //常用笔未选中画笔宽度($78$)
        val commonPenNormalWidth = DensityUtil.dp2px(78.0f)
        //常用笔未选中画笔高度($28$)
        val commonPenNormalHeight = DensityUtil.dp2px(28.0f)
        //毛笔笔选中画笔宽度($95$)
        val brushPenSelectWidth = DensityUtil.dp2px(95.0f)
        //毛笔选中画笔高度($39$)
        val brushPenSelectHeight = DensityUtil.dp2px(39.0f)
        //毛笔未选中画笔宽度($78$)
        val brushPenNormalWidth = DensityUtil.dp2px(78.0f)
        //毛笔未选中画笔高度($32$)
        val brushPenNormalHeight = DensityUtil.dp2px(32.0f)
    }

    override fun onClick(v: View?) {
        // Only the five size buttons are handled; clicks from any other id fall through and do
        // nothing.
        when (v?.id) {
            R.id.btn_hand_writing_tool_pen_size_small1,
            R.id.btn_hand_writing_tool_pen_size_small2,
            R.id.btn_hand_writing_tool_pen_size_small3,
            R.id.btn_hand_writing_tool_pen_size_small4,
            R.id.btn_hand_writing_tool_pen_size_small5 -> {
                // The tag was set in initPenSizeList to the size array entry at the button's
                // index.
                val penSizeSelect = (v!!.getTag(R.id.tag_tool_pen_size) as Float)    //获取画笔大小

                /**
                 * penSizeSelect==penSizeArray[4]，属于毛笔笔头
                 */
                mPenParameterSelectedListener?.onPenSizeSelected(
                    penSizeSelect,
                    penSizeSelect == PenResConfig.getPenSizeArray()[4]
                )   //回调画笔大小选择结果

                // Updating the selection here matters because the root layout is reused, so the
                // next opening starts from this state.
                setPenSize(penSizeSelect)   //设置画笔大小
                dismissPopupWindow()        //取消对话框显示
            }
        }
    }

    /**
     * 初始化对话框，显示在锚点控件旁
     * @param selectChoicePenParameterBean ChoicePenParameterBean 对话框画笔设置对象
     * @param selectedPenSize 手写画笔所选择的大小
     * @param penColorSelectBeanList MutableList<PenColorSelectBean> 颜色选择列表
     * @param penParameterSelectedListener ILineStateListener 画笔参数选择回调
     * @param hideColorList List<InitialPenColor>? 隐藏画笔颜色列表
     * @param colorSelectListVisibility Boolean 是否显示颜色选择列表
     */
    fun initPopupWindow(
        view: View,
        orientationIsVertical: Boolean,
        selectChoicePenParameterBean: ChoicePenParameterBean,
        selectedPenSize: Float,
        penColorSelectBeanList: MutableList<PenColorSelectBean>,
        penParameterSelectedListener: ILineStateListener,
        hideColorList: List<InitialPenColor>?,
        colorSelectListVisibility: Boolean,
        brushFunctionIsShow:Boolean
    ) {

        mPenParameterSelectedListener = penParameterSelectedListener

        // Inflated only once; later calls reuse the same views and attach fresh adapters and
        // listeners to them.
        if (mRootLayout == null) {
            //加载布局
            mRootLayout = mLayoutInflater.inflate(
                R.layout.layout_hand_writing_tool_line_popup_window,
                null
            )
        }

        //初始化画笔绘画样式列表
        initPenDrawTypeList(selectChoicePenParameterBean.penDrawType)

        initPenColorList(
            penColorSelectBeanList,
            selectChoicePenParameterBean.penColor,
            hideColorList,
            colorSelectListVisibility
        )    //初始化画笔颜色列表

        // Runs after the draw type is known, because whether the fifth (brush) button shows
        // depends on that type.
        initPenSizeList(selectedPenSize,brushFunctionIsShow, selectChoicePenParameterBean.penDrawType)   //初始化画笔大小选择列表

        // A new window is created on each call; an earlier window is not dismissed here.
        val popupWindow = BasePopupWindow(
            context
        )
        mPopupWindow = popupWindow

        popupWindow.setContentView(mRootLayout)
        popupWindow.height = mPopupWindowHeight
        // For example, with the color grid shown the width comes from dp_398; without it, from
        // dp_232.
        popupWindow.width = if (colorSelectListVisibility) {
            mPopupWindowWidth
        } else {
            mPopupWindowWidthNoColor
        }
        popupWindow.isOutsideTouchable = true
        popupWindow.setOnDismissListener(this)
        // An empty background together with isOutsideTouchable lets a touch outside the window
        // close it.
        popupWindow.setBackgroundDrawable(ColorDrawable())
        // With clipping off, the window may extend past the screen edge instead of being pushed
        // back inside.
        popupWindow.isClippingEnabled = false

        // showAsDropDown measures from the anchor's bottom-left corner. A vertical toolbar
        // therefore shifts the popup right by the anchor width plus the margin, and up by the
        // anchor height, so it lines up with the anchor's top. For example, a 40-wide, 40-tall
        // anchor with an 8 px margin gives offsets x=48 and y=-40.
        if (orientationIsVertical) {
            //垂直显示
            popupWindow.showAsDropDown(view, view.width + mMarginDimension, -view.height)
        } else {
            //水平显示
            popupWindow.showAsDropDown(view, 0, mMarginDimension)
        }

        // Paired with onDismiss, which reports false.
        mPenParameterSelectedListener?.onPenPopupWindowShowStateChange(true)  //回调画笔对话框的显示
    }

    /**
     * 初始化画笔绘画样式列表
     */
    private fun initPenDrawTypeList(selectPenDrawType: DrawType) {

        val penDrawTypeList = PenResConfig.getPenDrawTypeList()

        val recyclerView =
            mRootLayout!!.findViewById<View>(R.id.recycler_view_line_hand_writing_tool) as RecyclerView
        mRecyclerViewDrawType = recyclerView

        mRecyclerViewDrawType?.let {
            it.layoutManager = LinearLayoutManager(context)
            mChoicePenDrawTypeAdapter =
                ChoicePenDrawTypeAdapter(
                    penDrawTypeList,
                    selectPenDrawType
                )

            it.adapter = mChoicePenDrawTypeAdapter
        }


        // A pick marks the type as selected in the adapter, reports it, and closes the window.
        mChoicePenDrawTypeAdapter!!.setOnItemClickListener { _, _, position ->

            mChoicePenDrawTypeAdapter?.let { penDrawTypeAdapter ->
                val penType = penDrawTypeAdapter.data[position] as DrawType
                penDrawTypeAdapter.setSelectedPenType(penType)
                mPenParameterSelectedListener?.onPenDrawTypeSelected(penType)
                dismissPopupWindow()
            }
        }

    }

    /**
     * 初始化画笔颜色列表
     * @param hideColorList List<InitialPenColor>? 隐藏画笔颜色列表
     * @param colorSelectListVisibility Boolean 颜色选择列表是否可见
     */
    private fun initPenColorList(
        penColorSelectBeanList: MutableList<PenColorSelectBean>,
        selectPenColor: Int,
        hideColorList: List<InitialPenColor>?,
        colorSelectListVisibility: Boolean
    ) {
        mRecyclerViewPenColor = mRootLayout!!.findViewById<View>(
            R.id.recycler_view_color_hand_writing_tool
        ) as RecyclerView

        //获取绘画颜色列表左边空白区域
        val viewSpacerLeft = mRootLayout!!.findViewById<View>(R.id.spacer_recycler_view_color_hand_writing_tool_left) as View

        // When the grid is hidden, no adapter or click listener is set up for it, and the popup
        // uses the narrower width.
        if (colorSelectListVisibility) {
            //颜色选择列表可见

            mRecyclerViewPenColor!!.setVisibility(View.VISIBLE)
            viewSpacerLeft.setVisibility(View.VISIBLE)

            mRecyclerViewPenColor!!.layoutManager =
                GridLayoutManager(context, 3)

            //隐藏列表中指定的颜色
            if (hideColorList != null) {
                // Each bean whose penColorResId equals the code of any hidden color is removed
                // from the list the caller passed in, so the caller's list itself gets shorter.
                val iterator = penColorSelectBeanList.listIterator()
                while (iterator.hasNext()){
                    val penColorResId = iterator.next().penColorResId
                    hideColorList.forEach {
                        if (penColorResId == it.code){
                            iterator.remove()   //隐藏的颜色移除出列表
                        }
                    }
                }
            }



            // A new adapter is built on every call, starting with the caller's current color
            // selected.
            mChoicePenColorAdapter =
                ChoicePenColorAdapter(penColorSelectBeanList, selectPenColor)
            mRecyclerViewPenColor!!.adapter = mChoicePenColorAdapter

            // A color pick updates the adapter's selection, reports the color, and closes the
            // window.
            mChoicePenColorAdapter!!.setOnItemClickListener { _, _, position ->
                mChoicePenColorAdapter?.let { penColorSelectAdapter ->
                    val selectedPenColor =
                        (penColorSelectAdapter.data[position] as PenColorSelectBean).penColor

                    penColorSelectAdapter.setSelectPenColor(selectedPenColor)

                    mPenParameterSelectedListener?.onPenColorSelected(
                        selectedPenColor
                    )

                    dismissPopupWindow()
                }
            }

        } else {
            //隐藏颜色列表
            mRecyclerViewPenColor!!.setVisibility(View.GONE)
            viewSpacerLeft.setVisibility(View.GONE)
        }


    }

    /**
     * 初始化画笔大小选择布局
     * selectedPenSize 选择画笔大小
     */
    private fun initPenSizeList(selectedPenSize: Float,brushFunctionIsShow:Boolean,selectPenDrawType: DrawType) {
        // Cleared first because the reused layout would otherwise add the same five buttons again
        // on every opening.
        mPenSizeViewList.clear()

        mClShapeHandWritingPenSize =
            mRootLayout!!.findViewById<ConstraintLayout>(R.id.cl_shape_hand_writing_pen_size)

        val penSizeButtonIds = intArrayOf(
            R.id.btn_hand_writing_tool_pen_size_small1,
            R.id.btn_hand_writing_tool_pen_size_small2,
            R.id.btn_hand_writing_tool_pen_size_small3,
            R.id.btn_hand_writing_tool_pen_size_small4,
            R.id.btn_hand_writing_tool_pen_size_small5
        )

        // The brush button is shown only when brush support is on and the draw type is
        // MARKER_CURVE. When hidden, it is still tagged and added to the list below.
        mRootLayout!!.findViewById<View>(R.id.btn_hand_writing_tool_pen_size_small5).apply {
            //是否显示毛笔按钮
            visibility = if (brushFunctionIsShow&& selectPenDrawType == DrawType.MARKER_CURVE ) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }

        // Button i gets size array entry i as its tag, so the button order must match the order of
        // the size array.
        for (i in 0 until penSizeButtonIds.size) {
            val imageView = mRootLayout!!.findViewById<View>(penSizeButtonIds[i]) as ImageView

            mPenSizeViewList.add(imageView)
            imageView.setTag(R.id.tag_tool_pen_size, PenResConfig.getPenSizeArray()[i])
            imageView.setOnClickListener(this)
        }

        // Applies the caller's size, which selects and resizes the matching button.
        setPenSize(selectedPenSize)

    }

    /**
     * 设置画笔大小
     */
    private fun setPenSize(penSize: Float) {
        Log.d(TAG, "setPenSize: penSize=$penSize")
        // Returns early if it is called before the size layout has been initialised.
        if (null == mClShapeHandWritingPenSize) {
            return
        }

        // Comparison is exact float equality. If penSize matches no tag, every button is left
        // unselected and drawn at its normal size.
        mPenSizeViewList.forEach { view ->
            val itemSize = view.getTag(R.id.tag_tool_pen_size) as Float
            view.isSelected = (itemSize == penSize) //选中当前设置的画笔大小
            // Entry 4 of the size array is the brush tip, so that button uses the brush dimensions
            // in place of the common-pen ones.
            if (itemSize == PenResConfig.getPenSizeArray()[4]) {
                /**
                 * 属于毛笔笔头
                 */
                val layoutParams = view.layoutParams    //获取view的布局

                layoutParams.width = if (view.isSelected) brushPenSelectWidth else brushPenNormalWidth
                layoutParams.height = if (view.isSelected) brushPenSelectHeight else brushPenNormalHeight
                //设置宽高
                view.layoutParams = layoutParams

            } else {
                val layoutParams = view.layoutParams    //获取view的布局

                layoutParams.width = if (view.isSelected) commonPenSelectWidth else commonPenNormalWidth
                layoutParams.height = if (view.isSelected) commonPenSelectHeight else commonPenNormalHeight
                //设置宽高
                view.layoutParams = layoutParams
            }
        }

    }

    /**
     * Runs on every dismissal, whether from an outside touch or from dismissPopupWindow after a
     * pick.
     */
    override fun onDismiss() {
        mPenParameterSelectedListener?.onPenPopupWindowShowStateChange(false) //回调手写对话框的隐藏
    }

    /**
     * 取消对话框显示
     */
    fun dismissPopupWindow(){
        // Does nothing before the first initPopupWindow, since no window exists yet.
        mPopupWindow?.dismiss()
    }
}
