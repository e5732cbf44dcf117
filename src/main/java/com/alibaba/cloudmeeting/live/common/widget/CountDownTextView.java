/*
 * Shows a remaining or elapsed time as days, hours, minutes and seconds, counting once a second on
 * the main thread. startCountDown turns a target time in milliseconds into a span and starts
 * ticking. countDown renders the span through updateTime and schedules the next tick, which moves
 * the stored span by one second. In count-down mode, reaching zero notifies the listener and
 * cancels the task, which is also cancelled when the view leaves the window.
 */
package com.alibaba.cloudmeeting.live.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.alibaba.cloudmeeting.live.R;
import com.obravex.baseutil.utils.SchedulerUtils;

import java.util.Locale;

/**
 * count down / count up
 * Tip: Please stop count down on Activity OnDestroy to cancel the task
 */
public class CountDownTextView extends AppCompatTextView {

    /**
     * Millisecond units used by formatTime() to split the span.
     */
    private static final long SEC_TIME = 1000;
    private static final long MIN_TIME = SEC_TIME * 60;
    private static final long HOUR_TIME = MIN_TIME * 60;
    private static final long DAY_TIME = HOUR_TIME * 24;
    private SchedulerUtils.Task mCountdownTask;
    /**
     * Current span in milliseconds; 0 means no count is running.
     */
    private long mCountDownTime = 0L;
    private static final int TYPE_COUNT_DOWN = 0;
    private OnCountDownCompleteListener mListener;
    /**
     * Read from the countDownType attribute; any value other than 0 counts up.
     */
    private int mType = TYPE_COUNT_DOWN;

    public CountDownTextView(Context context) {
        this(context, null);
    }

    public CountDownTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CountDownTextView);
        mType = ta.getInt(R.styleable.CountDownTextView_countDownType, TYPE_COUNT_DOWN);
        ta.recycle();
    }

    public void setCompleteListener(OnCountDownCompleteListener listener) {
        mListener = listener;
    }

    public void setType(int type) {
        mType = type;
    }

    /**
     * @param stopTime in millis second.
     */
    public void startCountDown(long stopTime) {
        // Example: a stop time 90 s ahead gives 90000; in count-up mode a time 90 s in the past
        // also gives 90000 after the sign flip.
        long countTime = stopTime - System.currentTimeMillis();
        if (mType != TYPE_COUNT_DOWN) {
            countTime = -countTime;
        }
        if (countTime < 0) {
            countTime = 0;
        }
        if (countTime == 0) {
            updateTime(0, 0, 0, 0);
            return;
        }
        // A running count-down is not restarted for a new span within 900 ms of the current one:
        // running at 60000, a call giving 60400 is ignored.
        if (mCountDownTime > 0 && Math.abs(countTime - mCountDownTime) < 900 && mType == TYPE_COUNT_DOWN) {
            // 倒计时 内部倒计时，避免多次启动倒计时产生时间晃动，这里对后台返回时间的毫秒忽略
            return;
        }
        mCountDownTime = countTime;
        countDown();
    }

    public void updateTime(int day, int hour, int minute, int second) {
        if (day > 0) {
            setText(getContext().getString(R.string.live_count_down_time_day, formatTime(day), formatTime(hour), formatTime(minute), formatTime(second)));
        } else if (hour >= 0 || minute >= 0 || second >= 0) {
            setText(getContext().getString(R.string.live_count_down_time, formatTime(hour), formatTime(minute), formatTime(second)));
        }
        // Completion fires only when counting down; a count-up showing zeros keeps running.
        if (day == 0 && hour == 0 && minute == 0 && second == 0 && mType == TYPE_COUNT_DOWN) {
            if (mListener != null) {
                mListener.onCountDownComplete();
            }
            cancelCountDown();
        }
    }

    public void cancelCountDown() {
        cancelCountdownTask();
        mCountDownTime = 0;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelCountDown();
    }

    private String formatTime(int time) {
        return String.format(Locale.ENGLISH, "%02d", time);
    }

    /**
     * With at least one second left, the old task is cancelled and the next tick scheduled; a
     * count-down under one second stops, for example 1500 ms shows 1 s, then 500 ms shows 0 s and
     * completes.
     */
    private void countDown() {
        int[] ts = formatTime();
        updateTime(ts[0], ts[1], ts[2], ts[3]);
        if (mCountDownTime >= SEC_TIME) {
            cancelCountdownTask();
        } else if (mType == TYPE_COUNT_DOWN) {
            // the count down has reached zero, no further tick is needed
            return;
        }
        startCountdownTime(SEC_TIME);
    }

    private void startCountdownTime(long delay) {
        // Each tick adds or subtracts the 1000 ms delay rather than rereading the clock.
        mCountdownTask = SchedulerUtils.runOnMainThreadDelayed(() -> {
            long mDiffTime = mCountDownTime;
            if (mType == TYPE_COUNT_DOWN) {
                mDiffTime-= delay;
            } else {
                mDiffTime+= delay;
            }
            mCountDownTime = mDiffTime;
            countDown();
        }, delay);
    }

    private void cancelCountdownTask() {
        if (mCountdownTask != null && !mCountdownTask.isCanceled()) {
            mCountdownTask.cancel();
        }
    }

    /**
     * Splits the span into whole units: 90061000 ms gives 1 day, 1 hour, 1 minute and 1 second.
     */
    private int[] formatTime() {
        long mDiffTime = mCountDownTime;

        long day = mDiffTime / DAY_TIME;
        long hour = (mDiffTime % DAY_TIME) / HOUR_TIME;
        long min = ((mDiffTime % DAY_TIME) % HOUR_TIME) / MIN_TIME;
        long second = (((mDiffTime % DAY_TIME) % HOUR_TIME) % MIN_TIME) / SEC_TIME;
        int[] times = new int[4];
        times[0] = (int) day;
        times[1] = (int) hour;
        times[2] = (int) min;
        times[3] = (int) second;
        return times;
    }

    public interface OnCountDownCompleteListener {
        void onCountDownComplete();
    }
}
