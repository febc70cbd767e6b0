/*
 * Watches each resumed activity that is not skipped, repeatedly fetching its time-control data and
 * showing a control or advance-reminder dialog when one is due. Lifecycle callbacks route resume
 * to onResume, which bumps a generation counter, cancels any pending recheck and launches
 * startWork on the IO scheduler; pause stops everything. startWork either shows the control dialog
 * (which stops polling), shows a reminder, or schedules itself again after a delay from the
 * DelayModel, posted on the main handler. stopFlag, workGeneration and currentCancelable are
 * shared between the main thread and IO tasks. init must run before lifecycle events can reach
 * this manager.
 */
package com.zalnerex.service.control

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.xh.xhcore.common.http.strategy.LogUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

class ControlRealTimeManager : Application.ActivityLifecycleCallbacks {
    /**
     * Replaced by init; the getters below read it on every access, so they always reflect the
     * latest Config.
     */
    private var config = Config()

    /**
     * Stays true until the first non-skipped resume; IO tasks and delayed rechecks test it before
     * continuing, and volatile makes main-thread writes visible to pool threads.
     */
    @Volatile
    private var stopFlag = true

    /**
     * Bumped on each resume so an IO task started for an earlier resume can tell it is stale.
     */
    @Volatile
    private var workGeneration = 0
    /**
     * Handle of the single pending delayed recheck; startDelay replaces it and cancel clears it.
     */
    var currentCancelable: ThreadScheduler.Cancelable? = null
    private val tipMinute
        get() = config.forwardTipMinute
    private val delayModel
        get() = config.delayModel
    private val threadScheduler
        get() = config.threadScheduler
    private val skipClass
        get() = config.skipClass
    /**
     * Once true, startWork no longer shows the advance reminder; this class never sets it back to
     * false.
     */
    var advancedFlag = false
    private var controlRealTimeCallBack: ControlRealTimeCallBack? = null


    /**
     * 设置全局管控回调
     */
    fun setControlCallBack(controlRealTimeCallBack: ControlRealTimeCallBack): ControlRealTimeManager {
        log("设置全局控制回调")
        this.controlRealTimeCallBack = controlRealTimeCallBack
        return this
    }

    /**
     * JvmOverloads lets Java callers omit config and get the defaults.
     */
    @JvmOverloads
    fun init(context: Application, config: Config = Config()): ControlRealTimeManager {
        log("初始化->context: $context ,config：$config")
        this.config = config
        // From here on, activity resume and pause events drive the polling loop.
        context.registerActivityLifecycleCallbacks(this)
        return this
    }

    /**
     * One-shot check outside the polling loop: false when there is no data or no dialog could be
     * built, otherwise true, even if showing the dialog throws.
     */
    fun checkControl(
        req: ControlReq,
        forwardTipMinute: Int = 5,
        controlCallBack: ControlDialog.ControlCallBack?
    ): Boolean {
        val timeControl = ControlManager.getControlData(req, forwardTipMinute) ?: return false
        val dialog = ControlManager.createControlDialog(
            req.context,
            req.packageName,
            forwardTipMinute,
            timeControl,
            controlCallBack
        ) ?: return false
        if (timeControl.isInForward(forwardTipMinute = tipMinute)) {
            log("checkControl 处于 ${tipMinute}分钟 弹出提醒框")
            // Marks the reminder as shown so the polling path does not show it again.
            advancedFlag = true
        }
        try {
            dialog.show()
        } catch (e: Throwable) {
        }
        return true
    }

    override fun onActivityResumed(activity: Activity) {
        onResume(activity)
    }

    override fun onActivityPaused(activity: Activity) {
        onPause(activity)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }


    fun onResume(activity: Activity) {
        log("onResume(${activity.actName()})")
        if (isSkip(activity)) return
        log("${activity.actName()} 开始实时监听管控")
        // Cleared before startWork, since startWork returns at once while stopped.
        stopFlag = false
        // Any IO task still running for an earlier resume compares its captured generation with
        // this one and drops its result.
        workGeneration++
        cancel()//取消上一次或者当前任务
        startWork(activity)
    }

    fun onPause(activity: Activity? = null) {
        log("onPause(${activity?.actName() ?: ""}) 停止实时监控管控")
        stop()
    }

    private fun getControlData(activity: Activity): TimeControl? {
        return ControlManager.getControlData(ControlReq(activity, activity.packageName), tipMinute)
    }

    internal fun startWork(activity: Activity) {
        if (checkIsStop()) return
        // Captured now so the result can be checked against later resumes once the fetch returns.
        val generation = workGeneration
        threadScheduler.runIo {
            try {
                log("开始获取下一次管控数据 activity：${activity.actName()}")
                val timeControl = getControlData(activity)
                log("获取成功 timeControl：${timeControl}")
                // The fetch may be slow; a pause or a newer resume since launch means this result
                // is discarded.
                if (checkIsStop() || generation != workGeneration) return@runIo
                if (timeControl == null) {
                    log("没有获取到管控数据，开始计算延迟时间")
                    // The floor keeps retries at least one second apart; with the default Config
                    // the null case gives 60000 ms.
                    val time = computationDelayTime(null).coerceAtLeast(1000)
                    log("没有获取到管控数据，启用 延迟${time}ms 后再次检测")
                    startDelay(time, activity)
                    return@runIo
                }
                // Already under control: show the blocking dialog, which also stops polling until
                // the next resume.
                if (timeControl.isEnable()) {//是否处于管控中
                    log("处于管控中，直接结束")
                    showControl(true, timeControl, activity)
                    return@runIo
                }
                if (!advancedFlag) {
                    log("检查是否需要提前 ${tipMinute}分钟 提醒")
                    if (timeControl.isInForward(forwardTipMinute = tipMinute)) {
                        log("处于 ${tipMinute}分钟 弹出提醒框")
                        advancedFlag = true
                        showControl(false, timeControl, activity)
                    }
                }
                log("开始计算延迟时间")
                val time = computationDelayTime(timeControl)
                log("延迟时间 time = $time")
                // Zero or negative means the begin time has arrived; e.g. begin at 10:00:00 and
                // now 10:00:05 gives -5000, so the control dialog is shown.
                if (time <= 0) {
                    log("延迟时间小于0 直接弹出管控弹窗，并且退出")
                    showControl(true, timeControl, activity)
                    return@runIo
                }
                startDelay(time, activity)
            } catch (e: Throwable) {
                log("检查管控调用：失败 (activity=${activity.actName()}),error：${e.message}")
                e.printStackTrace()
                // Only staleness is checked here; startDelay itself skips scheduling when stopped.
                if (generation != workGeneration) return@runIo
                val time = computationDelayTime(null).coerceAtLeast(1000)
                log("启用 延迟${time}ms 后再次检测")
                startDelay(time, activity)
            }
        }
    }

    private fun computationDelayTime(timeControl: TimeControl?): Long {
        return delayModel.computationTime(timeControl) { log(it) }
    }

    private fun startDelay(time: Long, activity: Activity) {
        log("开始延迟任务  time: ${time}ms, activity: ${activity.actName()}")
        // Scheduling happens only while running; when the delay fires, startWork runs again and
        // re-checks the stop flag.
        checkIsStop {
            currentCancelable = threadScheduler.startDelay(time) {
                startWork(activity)
            }
        }
    }

    private fun showControl(
        isControl: Boolean,
        timeControl: TimeControl,
        activity: Activity,
        forwardTipMinute: Int = tipMinute
    ) {
        log("显示管控弹框->是否处于管控中:$isControl timeControl = $timeControl, activity = ${activity.actName()}, forwardTipMinute = $forwardTipMinute")
        if (isControl) {
            log("处于管控中，停止检测任务")
            // Stopped before the dialog is posted, so no further rechecks are scheduled.
            stop()
        }
        // The dialog is built and shown on the main thread, and is skipped if it could not be
        // built or the activity is already destroyed.
        threadScheduler.runMain {
            val dialog = ControlManager.createControlDialog(
                activity,
                activity.packageName,
                forwardTipMinute,
                timeControl,
                createControlCall(activity, timeControl)
            )
            if (dialog == null) {
                log("构建dialog为null，不显示")
                return@runMain
            }
            if (activity.isDestroyed) {
                log("当前activity(${activity.actName()})处于销毁中，不显示")
                return@runMain
            }
            try {
                dialog.show()
                log("显示管控弹框：成功 (timeControl=${timeControl})")
            } catch (e: Throwable) {
                log("显示管控弹窗：失败 (timeControl=${timeControl}),error：${e.message}")
                e.printStackTrace()
            }
        }
    }

    /**
     * Each button notifies the activity first, if it implements ControlRealTimeCallBack, and then
     * the global callback; both can fire.
     */
    private fun createControlCall(
        activity: Activity,
        timeControl: TimeControl
    ) = object : ControlDialog.ControlCallBack {
        override fun onSure() {
            log("用户点击（${activity.actName()}） onSure")
            val callBack: Any = activity
            if (callBack is ControlRealTimeCallBack) {
                log("${activity.actName()} 实现ControlRealTimeCallBack 回调 onSure")
                callBack.onSure(activity, timeControl)
            }
            controlRealTimeCallBack?.let {
                log("回调全局（controlRealTimeCallBack）onSure")
                it.onSure(activity, timeControl)
            }
        }

        override fun onExit() {
            log("用户点击（${activity.actName()}） onExit")
            val callBack: Any = activity
            if (callBack is ControlRealTimeCallBack) {
                log("${activity.actName()} 实现ControlRealTimeCallBack 回调 onExit")
                callBack.onExit(activity, timeControl)
            }
            controlRealTimeCallBack?.let {
                log("回调全局（controlRealTimeCallBack）onExit")
                it.onExit(activity, timeControl)
            }
        }
    }

    /**
     * Skips activities that carry the marker interface or whose exact class is listed; subclasses
     * of a listed class do not match, because contains compares Class objects by equality.
     */
    private fun isSkip(activity: Activity): Boolean {
        if (activity is SkipCheckControl) {
            log("activity：${activity.actName()} 实现了 SkipCheckControl 直接跳过")
            return true
        }
        val contains = skipClass.contains(activity::class.java)
        if (contains) {
            log("activity：${activity.actName()} 属于跳过界面")
        }
        return contains
    }

    private fun isStop(): Boolean {
        return stopFlag
    }

    /**
     * Returns true when stopped; otherwise runs block and returns false.
     */
    private fun checkIsStop(block: (() -> Unit)? = null): Boolean {
        if (isStop()) {
            log("已经停止了，不需要继续执行")
            return true
        }
        block?.invoke()
        return false
    }

    private fun stop() {
        log("停止当前任务")
        stopFlag = true
        cancel()
    }

    /**
     * Only removes a pending delayed recheck; an IO task already running is filtered out by the
     * generation check instead.
     */
    private fun cancel() {
        currentCancelable?.let {
            log("取消上一次或者当前任务")
            it.cancel()
        }
        currentCancelable = null
    }

    /**
     * Defaults: a two-minute reminder, a delay capped at one minute, and a one-minute retry when
     * there is no data.
     */
    data class Config(
        val skipClass: List<Class<*>> = mutableListOf(),
        val forwardTipMinute: Int = FORWARD_TIP_MINUTE,
        val delayModel: DelayModel = DelayModel.MaxDelayModel(
            DELAY_TIME_MAX,
            DELAY_TIME_ERROR
        ),
        val threadScheduler: ThreadScheduler = DefThreadScheduler(),
    )

    /**
     * 跳过实时监听手机管控
     */
    interface SkipCheckControl

    /**
     * 回调
     */
    interface ControlRealTimeCallBack {
        /**
         * 确认
         */
        open fun onSure(activity: Activity, timeControl: TimeControl) {}

        /**
         * 退出
         */
        abstract fun onExit(activity: Activity, timeControl: TimeControl)
    }

    /**
     * Lets callers replace threading; startWork relies on runIo being off the main thread, and on
     * startDelay returning a handle that prevents the block from running.
     */
    interface ThreadScheduler {
        /**
         * 在 子线程运行
         */
        fun runIo(block: () -> Unit)

        /**
         * 在 主线程运行
         */
        fun runMain(block: () -> Unit)

        /**
         * 开始延迟运行
         * return  返回取消任务
         */
        fun startDelay(time: Long, block: () -> Unit): Cancelable

        /**
         * 可取消的任务
         */
        interface Cancelable {
            /**
             * 取消
             */
            fun cancel()
        }
    }

    /**
     * 延迟模式
     */
    interface DelayModel {

        /**
         * 计算延迟时间
         */
        fun computationTime(timeControl: TimeControl?, log: (String) -> Unit): Long

        /**
         * 最大延迟模式 ： 时间不会大于 最大延迟，
         * @param maxDelayTime 以毫秒为单位
         * @param errorDelayTime  当计算异常、或者没有获取从服务器获取到数据时候 走的延迟
         */
        data class MaxDelayModel(val maxDelayTime: Long, val errorDelayTime: Long) : DelayModel {
            /**
             * Returns milliseconds until beginTime, capped at maxDelayTime: 5 minutes away gives
             * 300000, capped to 60000; 20 seconds away gives 20000. There is no lower bound, so a
             * past begin time gives a negative value.
             */
            override fun computationTime(timeControl: TimeControl?, log: (String) -> Unit): Long {
                if (timeControl == null) {
                    return errorDelayTime
                }
                val currentTime = System.currentTimeMillis()
                val beginTime = timeControl.beginTime
                log("currentTime：${currentTime} (${formatDateFull(currentTime)})")
                log("beginTime：${beginTime}  (${formatDateFull(beginTime)})")
                return (beginTime - currentTime).coerceAtMost(maxDelayTime)
            }
        }
    }

    class DefThreadScheduler : ThreadScheduler {

        private val mainHandler by lazy {
            Handler(Looper.getMainLooper())
        }
        private val executorService by lazy {
            // Because the queue is unbounded it never fills, so no more than the 10 core threads
            // are ever created; allowCoreThreadTimeOut lets them end after 15 idle seconds.
            ThreadPoolExecutor(
                10, 15,
                15, TimeUnit.SECONDS,
                LinkedBlockingDeque()
            ).apply {
                allowCoreThreadTimeOut(true)
            }
        }

        override fun runIo(block: () -> Unit) {
            try {
                // submit captures exceptions thrown by block in its Future; this catch only sees
                // failures to submit, such as rejection.
                executorService.submit {
                    block.invoke()
                }
            } catch (e: Throwable) {
                log("DefThreadScheduler runIo 失败 ({${e.message}})")
            }
        }

        override fun startDelay(time: Long, block: () -> Unit): ThreadScheduler.Cancelable {
            val runnable = Runnable {
                block.invoke()
            }
            // Runs on the main looper after time milliseconds, not on the IO pool.
            mainHandler.postDelayed(runnable, time)
            return object : ThreadScheduler.Cancelable {
                override fun cancel() {
                    // removeCallbacks only has an effect if the runnable has not run yet.
                    mainHandler.removeCallbacks(runnable)
                }
            }
        }

        override fun runMain(block: () -> Unit) {
            mainHandler.post { block.invoke() }
        }
    }

    companion object {
        private const val TAG = "ControlRealTimeManager"
        private const val DELAY_TIME_MAX = 1 * 60 * 1000L//最多延迟时间1分钟
        private const val DELAY_TIME_ERROR = 1 * 60 * 1000L//默认检查1分钟1次
        private const val FORWARD_TIP_MINUTE = 2//提前2分钟弹出提醒框

        internal fun log(msg: String) {
            LogUtils.d(TAG, msg)
        }

        //格式化日期，只显示年月日、小时分秒
        internal fun formatDateFull(date: Long): String {
            return try {
                // A new formatter on each call, since SimpleDateFormat is not thread-safe and this
                // is called from pool threads; it uses the device's default time zone.
                val myFmt2 = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                myFmt2.format(Date(date))
            } catch (e: Throwable) {
                ""
            }
        }

        internal fun Activity.actName(): String {
            return this::class.java.simpleName
        }

        /**
         * The lazy delegate is synchronized by default, so concurrent first calls to get share one
         * instance.
         */
        private val instance by lazy { ControlRealTimeManager() }

        @JvmStatic
        fun get(): ControlRealTimeManager {
            return instance
        }

    }

}
