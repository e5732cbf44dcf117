/*
 * Shows one day cell of a week strip: a title, the day number, a today flag and a dot. A click
 * reports the stored date to a DaySelectObserver. setSelect and setDate both decide the today flag
 * from the select field and curDate, so it shows only for today's date while not selected.
 * setTitle arms clicks and clears selection and tag, so it goes before setSelect and setHasTag.
 */
package com.alibaba.meeting.widget

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.alibaba.meeting.R

class DayOfWeekView @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : ConstraintLayout(context, attrs, defStyleAttr) , View.OnClickListener{

    companion object {
        private const val TAG = "DayOfWeekView"
    }

    /**
     * Holds 0, 0, 0 until setDate runs, and a click before then reports those zeros.
     */
    private var curDate : SimpleDate
    private var hasTag: Boolean = false
    private var select: Boolean = false
    private var daySelectObserver: DaySelectObserver? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_week_date_view,this,true)
        curDate = SimpleDate(0, 0, 0)
    }

    fun setSelectObserver(observer: DaySelectObserver?) { daySelectObserver = observer }

    fun setTitle(title : String?) : DayOfWeekView {
        findViewById<TextView>(R.id.dateTitle).text = title ?: ""
        // Clicks reach onClick only after one of the setTitle overloads has run.
        setOnClickListener(this)
        setSelect(false)
        setHasTag(false)
        return this
    }

    fun setTitle(stringRes : Int) : DayOfWeekView {
        return setTitle(context.getString(stringRes))
    }

    fun setDate(year: Int, month: Int, dayOfMonth: Int){
        curDate.reset(year, month, dayOfMonth)

        findViewById<TextView>(R.id.dateTime).text = dayOfMonth.toString()

        // Uses the current select flag, e.g. for today's date already selected the flag stays
        // hidden.
        setIsToday(!select && SimpleDate.TODAY.isSameDate(curDate))
    }

    /**
     * 设置是否是选择的日期
     */
    fun setSelect(select : Boolean) {
        this.select = select
        findViewById<TextView>(R.id.dateTime).isSelected = this.select

        // Only today's cell toggles the flag, e.g. deselecting it shows the flag again; other days
        // keep whatever setDate left.
        if(SimpleDate.TODAY.isSameDate(curDate)){
            setIsToday(!select)
        }
    }

    fun setHasTag(hasTag: Boolean){
        this.hasTag = hasTag
        findViewById<View>(R.id.dotView).isSelected = this.hasTag
    }

    /**
     * 设置是否是今天
     * @param isToday true：是 false：否
     */
    private fun setIsToday(isToday: Boolean){
        if(isToday) findViewById<TextView>(R.id.todayFlag).visibility = View.VISIBLE
        else findViewById<TextView>(R.id.todayFlag).visibility = View.GONE
    }

    override fun onClick(v: View) {
        daySelectObserver?.onDateSelected(curDate.year, curDate.month, curDate.dayOfMonth)
    }

    interface DaySelectObserver {
        fun onDateSelected(year: Int, month: Int, dayOfMonth: Int)
    }
}
