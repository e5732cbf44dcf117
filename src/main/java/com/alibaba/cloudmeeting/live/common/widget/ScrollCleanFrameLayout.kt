/*
 * Turns a horizontal swipe over this frame into offsets and a final clear or recovery event, once
 * buildScrollAction has enabled it. isLeftClear picks the direction: false expects a rightward
 * swipe with offsets rising from 0, and true expects a leftward one with offsets falling from the
 * screen width. onInterceptTouchEvent records the down X and claims the gesture after more than
 * 50px in that direction. onTouchEvent then reports offsets on each move and, on release, sets the
 * start and end points and runs a 200ms animator whose end listener reports the result and flips
 * isLeftClear.
 */
package com.alibaba.cloudmeeting.live.common.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout

import com.alibaba.cloudmeeting.live.R
import com.obravex.common.log.Logger

/**
 *
 * 滑动布局 具体进行时机：
 * 1、布局本身拦截
 * 2、内部View处理
 * 3、子View消化空间，父View占位，覆盖滑动的能力
 * 4、子View放开交互事件，由父View去覆盖run
 *
 */
class ScrollCleanFrameLayout : FrameLayout, IScrollCleanView {
    //距离屏幕右侧的距离
    private var RIGHT_SIDE_X: Int = 0
    /**
     * X of the down event during a gesture; on release it becomes the current offset the animation
     * starts from, and it becomes the end offset once the animation finishes.
     */
    private var mDownX: Int = 0
    /**
     * Offset the release animation runs to; it keeps its last value when a swipe is too short, so
     * the view returns to where it started.
     */
    private var mEndX: Int = 0

    /**
     * Set when the gesture is claimed and cleared when the animation ends; move and up handling
     * act only while it is set.
     */
    private var isCanSrcoll: Boolean = false
    private var enableScrollClean = false
    private var isLeftClear = false
    private var iPositionCallBack: IPositionCallBack? = null
    private var iClearActionEvent: IClearActionCallBack? = null

    companion object {
        private const val TAG = "SCFL-InteractiveController"
        private const val MIN_SCROLL_SIZE = 50
        //距离屏幕左侧的距离
        private const val LEFT_SIDE_X = 0
    }

    private val mEndAnimator by lazy {
        ValueAnimator.ofFloat(0.0f, 1.0f)
            .setDuration(200L).apply {
                this.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                    override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
                        val fraction = valueAnimator.animatedValue as Float
                        // Interpolates from mDownX to mEndX, so mDownX must hold the release
                        // offset before the animator starts.
                        val distance = mEndX - mDownX
                        iPositionCallBack?.onPositionChange(
                            (mDownX + distance * fraction).toInt(),
                            0
                        )
                    }
                })
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        Logger.debug("LiveBiz", TAG, "onAnimationEnd")
                        // Only the right edge reached from the non-cleared state reports
                        // onClearEnd and sets isLeftClear, and only the left edge reached from the
                        // cleared state reports onRecovery and clears it; any other end, such as a
                        // snap back, changes nothing.
                        when {
                            isLeftClear || mEndX != RIGHT_SIDE_X -> {
                                if (isLeftClear && mEndX == LEFT_SIDE_X) {
                                    iClearActionEvent?.onRecovery()
                                    isLeftClear = false
                                }
                            }
                            else -> {
                                iClearActionEvent?.onClearEnd()
                                isLeftClear = true
                            }
                        }
                        mDownX = mEndX
                        isCanSrcoll = false
                    }
                })

            }
    }

    override fun buildScrollAction() {
        Logger.debug("LiveBiz", TAG, "buildScrollAction")
        enableScrollClean = true
        if (null != findViewById<View>(R.id.live_scroll_place_holder_id)) {
            return
        }
        // This full-size clickable child consumes ACTION_DOWN, so later moves still pass through
        // onInterceptTouchEvent. Without it the layout would stop receiving the gesture. It is
        // added first, so it sits below the other children.
        addView(View(context).apply {
            id = R.id.live_scroll_place_holder_id
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
            )
            isClickable = true
        }, 0)
    }

    override fun setClearOrientation(leftClear: Boolean) {
        this.isLeftClear = leftClear
    }

    override fun setPositionCallBack(callBack: IPositionCallBack?) {
        iPositionCallBack = callBack
    }

    override fun setClearActionCallBack(callBack: IClearActionCallBack?) {
        iClearActionEvent = callBack
    }

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // Uses the display width, not this view's measured width.
        RIGHT_SIDE_X = resources.displayMetrics.widthPixels
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        if (!enableScrollClean) {
            return super.onInterceptTouchEvent(event)
        }
        val curX = event.x.toInt()
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                mDownX = curX
            }
            MotionEvent.ACTION_MOVE -> {
                if (isGreaterThanMinSize(mDownX, curX)) {
                    isCanSrcoll = true
                    Logger.debug("LiveBiz", TAG, "onInterceptTouchEvent")
                    // Returning true takes the rest of the gesture away from the children and
                    // sends it to onTouchEvent.
                    return true
                }
            }
        }
        return super.onInterceptTouchEvent(event)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!enableScrollClean) {
            return super.onTouchEvent(event)
        }
        val curX = event.x.toInt()
        val tmpDistance = curX - mDownX
        when (event.action) {
            MotionEvent.ACTION_MOVE -> {//外抛
                if (isGreaterThanMinSize(mDownX, curX) && isCanSrcoll) {
                    iPositionCallBack?.onPositionChange(getPositionChangeX(tmpDistance), 0)
                    Logger.debug("LiveBiz", TAG, "onPositionChange")
                    return true
                }
            }
            MotionEvent.ACTION_UP -> {//执行归位
                if (isGreaterThanMinSize(mDownX, curX) && isCanSrcoll) {
                    mDownX = getPositionChangeX(tmpDistance)
                    fixPosition(tmpDistance)
                    Logger.debug("LiveBiz", TAG, "mEndAnimator start")
                    mEndAnimator.start()
                }
            }
        }
        return super.onTouchEvent(event)
    }

    /**
     * Subtracts the 50px threshold so offsets start near 0 when the gesture is claimed; with a
     * 1080px width, a 300px swipe gives 250, or 830 when isLeftClear is true.
     */
    private fun getPositionChangeX(changeX: Int): Int {
        return if (isLeftClear) {
            //右侧条状态 curX从0-》屏宽
            RIGHT_SIDE_X - (Math.abs(changeX) - MIN_SCROLL_SIZE)
        } else {
            (Math.abs(changeX) - MIN_SCROLL_SIZE)
        }
    }

    /**
     * A swipe longer than a third of the width moves mEndX to the opposite edge; with a 1080px
     * width, a 400px swipe passes the 360px threshold.
     */
    private fun fixPosition(changeX: Int) {
        val absChangeX = Math.abs(changeX)
        when {
            //左侧到右侧 RIGHT_SIDE_X/3是是否超过该变换则进行状态变化的判定
            !isLeftClear && absChangeX > RIGHT_SIDE_X / 3 -> {
                mEndX = RIGHT_SIDE_X
            }
            isLeftClear && absChangeX > RIGHT_SIDE_X / 3 -> {
                mEndX = LEFT_SIDE_X
            }
        }
    }

    /**
     * Measures distance in the expected direction only; for example, a down at 100 and a current X
     * of 160 give 60, enough when isLeftClear is false but not when it is true.
     */
    private fun isGreaterThanMinSize(startX: Int, endX: Int): Boolean {
        return if (isLeftClear) {
            startX - endX > MIN_SCROLL_SIZE
        } else {
            endX - startX > MIN_SCROLL_SIZE
        }
    }
}
