/*
 * Shows a screen for picking a time zone and returns the choice to the caller. onCreate reads the
 * current zone from the intent, asks TimeZoneHelper for header and zone rows, and hands them to
 * TimeZoneAdapter on the main thread. A tap on a zone row starts in TimeZoneItemViewHolder, which
 * first records the id as recent. It then passes through the adapter, acting as a listener, to the
 * listener set in onCreate, which returns the chosen TimeZone with RESULT_OK. The title bar's back
 * actions return RESULT_CANCELED instead.
 */
package com.alibaba.meeting.schedule

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.meeting.R
import com.obravex.uikit.util.StatusBarUtil
import com.obravex.uikit.widget.StandardTitleBar
import com.obravex.uiskeleton.baseui.BaseActivity
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.TimeZone

class TimeZoneSelectActivity: BaseActivity() {

    companion object {
        /**
         * One key carries both the incoming current zone and the outgoing result, each as a
         * serialized TimeZone.
         */
        const val EXTRA_SELECT_TIME_ZONE = "selectZone"
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_meeting_timezone_select)

        StatusBarUtil.setColor(this, resources.getColor(R.color.status_bar), 0)

        findViewById<StandardTitleBar>(R.id.titleBar).setOnActionListener(object :StandardTitleBar.OnActionListener{
            override fun onActionClicked(v:View?, action:Int) {
                if (action == StandardTitleBar.VIEW_TYPE_BACKTEXT || action == StandardTitleBar.VIEW_TYPE_BACK) {
                    setResult(Activity.RESULT_CANCELED)
                    finish()
                }
            }

        })

        // A missing extra, or one that is not a TimeZone, falls back to the device default zone,
        // whose row is then marked as selected if it was loaded.
        val selectZone = (intent.getSerializableExtra(EXTRA_SELECT_TIME_ZONE) as? TimeZone) ?: TimeZone.getDefault()

        val context : Context  = this

        val adapter = TimeZoneAdapter(LayoutInflater.from(context), selectZone.id)
        adapter.setTimeZoneSelectListener(object : TimeZoneSelectListener{
            override fun onSelected(detail: TimeZoneDetail) {
                // Rebuilds a TimeZone from the row id; TimeZone.getTimeZone gives GMT for an id it
                // does not know.
                setResult(Activity.RESULT_OK, Intent().putExtra(EXTRA_SELECT_TIME_ZONE, TimeZone.getTimeZone(detail.id)))
                finish()
            }
        })

        // observeOn moves only delivery to the main thread. When a reload is needed it runs on the
        // subscribing thread, which here is the main thread inside onCreate.
        TimeZoneHelper.loadTimeZone().observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<List<TimeZoneDetail>> {

                    override fun onNext(zoneList: List<TimeZoneDetail>) {
                        // Each emission replaces the adapter's whole list.
                        adapter.setData(zoneList)
                    }

                    override fun onComplete() {
                    }

                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onError(e: Throwable) {
                    }
                })

        findViewById<RecyclerView>(R.id.timeZoneList).layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.timeZoneList).adapter = adapter


    }


    interface TimeZoneSelectListener {
        fun onSelected(detail: TimeZoneDetail)
    }

    /**
     * The adapter implements TimeZoneSelectListener itself, so holders report to it and it
     * forwards to whichever listener was set. With none set, a tap still records the recent id and
     * nothing else happens.
     */
    class TimeZoneAdapter(private val inflater: LayoutInflater, private val selectZoneId: String) : RecyclerView.Adapter<AbsTimeZoneViewHolder>(), TimeZoneSelectListener {
        companion object {
            private const val ITEM_TITLE = 1
            private const val ITEM_ZONE_INFO = 2
        }

        private val itemList : ArrayList<TimeZoneDetail> = ArrayList()
        private var zoneSelectListener : TimeZoneSelectListener? = null

        fun  setData(items : List<TimeZoneDetail>){
            itemList.clear()
            itemList.addAll(items)
            notifyDataSetChanged()
        }

        fun  setTimeZoneSelectListener(listener : TimeZoneSelectListener?){
            zoneSelectListener = listener
        }

        override fun getItemViewType(position: Int): Int {
            // The title flag alone decides the row kind, and onCreateViewHolder picks both the
            // layout and the holder from it.
            return if(itemList[position].isTitle) ITEM_TITLE else ITEM_ZONE_INFO
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AbsTimeZoneViewHolder {
            var itemView = if(viewType == ITEM_TITLE) inflater.inflate(R.layout.layout_meeting_timezone_title, parent , false) else  inflater.inflate(R.layout.layout_meeting_timezone_item, parent , false)
            return if(viewType == ITEM_TITLE)  TimeZoneTitleViewHolder(itemView) else TimeZoneItemViewHolder(itemView)
        }

        override fun getItemCount(): Int {
            return itemList.size
        }

        override fun onBindViewHolder(holder: AbsTimeZoneViewHolder, position: Int) {
            val item = itemList[position]
            // A row is marked selected when its id matches the zone passed in. Header rows are
            // compared too, but their holder ignores the flag.
            holder.bindInfo(item, TextUtils.equals(selectZoneId ,item.id), this)
        }

        override fun onSelected(detail: TimeZoneDetail) {

            zoneSelectListener?.onSelected(detail)
        }

    }

    abstract class AbsTimeZoneViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        abstract fun bindInfo(detail: TimeZoneDetail, selected: Boolean, listener : TimeZoneSelectListener?)
    }

    class TimeZoneTitleViewHolder(itemView: View): AbsTimeZoneViewHolder(itemView) {
        /**
         * Sets text only when the title layout's root view is a TextView.
         */
        override fun bindInfo(detail: TimeZoneDetail, selected: Boolean, listener : TimeZoneSelectListener?) {
            (itemView as? TextView)?.text = detail.displayName
        }
    }

    class TimeZoneItemViewHolder(itemView: View): AbsTimeZoneViewHolder(itemView) , View.OnClickListener{

        /**
         * Both fields are reset on every bind because RecyclerView reuses holders for other rows,
         * so onClick acts on the row bound last.
         */
        private  var zoneDetail : TimeZoneDetail? = null
        private  var timeZoneSelectListener : TimeZoneSelectListener? = null

        init {
            itemView.setOnClickListener(this)
        }

        override fun bindInfo(detail: TimeZoneDetail, selected: Boolean, listener : TimeZoneSelectListener?){
            this.zoneDetail = detail
            this.timeZoneSelectListener = listener
            itemView.findViewById<TextView>(R.id.itemDescription).text = detail.displayName
            itemView.findViewById<ImageView>(R.id.itemSelectState).visibility = if(selected) View.VISIBLE else View.GONE
        }

        override fun onClick(v: View?) {
            zoneDetail?.let {
                // Records the id before notifying, so the next load lists it under the recent
                // header even though the listener finishes the activity.
                TimeZoneHelper.onTimeZoneSelected(it.id)
                timeZoneSelectListener?.onSelected(it)
            }
        }
    }

}
