/*
 * Shows LiveHomeItemInfo items in a swipe-to-refresh RecyclerView and routes to the live/instant
 * and live/create screens. The fragment is the ILiveHomeView of a LiveHomePresenter: loadData and
 * the three event receivers call requestHomeList, and the result comes back through
 * onLiveHomeInfoLoaded, onNoLiveHomeInfo or onError. Each of those callbacks stops the refresh
 * spinner and switches the list and placeholder visibility. Receivers are registered with the
 * bundle context from onAttach to onDetach. The presenter is attached when the view is built and
 * destroyed in onDestroyView.
 */
package com.obravex.scheduled.home

import android.content.Context
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.alibaba.cloudmeeting.live.common.event.InstantLiveEvent
import com.alibaba.cloudmeeting.live.common.event.LiveStatusChangedEvent
import com.alibaba.footstone.extension.BundlePlatform
import com.alibaba.footstone.framework.Event
import com.alibaba.footstone.framework.EventReceiver
import com.obravex.scheduled.R
import com.obravex.scheduled.home.entity.LiveHomeItemInfo
import com.obravex.scheduled.schedule.event.ScheduledChangeEvent
import com.obravex.skeleton.BaseHomeFragment
import com.obravex.uikit.widget.PlaceHolderView

class LiveHomeFragment : BaseHomeFragment(), ILiveHomeView {

    /**
     * Created on first use and kept for the fragment's lifetime, so a recreated view attaches this
     * same presenter again.
     */
    private val liveHomePresenter: LiveHomePresenter by lazy { LiveHomePresenter() }

    private var liveHomeList: RecyclerView? = null
    /**
     * Survives view recreation, because initView reuses an existing adapter instead of building a
     * new one.
     */
    private var liveHomeListAdapter: LiveHomeListAdapter? = null
    private var liveHomePlaceHolder: PlaceHolderView? = null
    private var liveHomeSwipeRefresh: SwipeRefreshLayout? = null

    /**
     * Each of the three receivers only asks the presenter for a fresh list; the event's contents
     * are never read.
     */
    private var scheduledChangeEventReceiver = object : EventReceiver<ScheduledChangeEvent> {
        override fun onEvent(event: ScheduledChangeEvent) {
            handleScheduledChangeEvent(event)
        }

        private fun handleScheduledChangeEvent(event: ScheduledChangeEvent) {
            liveHomePresenter.requestHomeList(false)
        }
    }

    private var instantLiveEventReceiver = object : EventReceiver<InstantLiveEvent> {
        override fun onEvent(event: InstantLiveEvent) {
            handleInstantLiveEvent(event)
        }

        private fun handleInstantLiveEvent(event: InstantLiveEvent) {
            liveHomePresenter.requestHomeList(false)
        }
    }

    private var liveStatusChangedEventReceiver = object : EventReceiver<LiveStatusChangedEvent> {
        override fun onEvent(event: LiveStatusChangedEvent) {
            handleLiveStatusChangedEvent(event)
        }

        private fun handleLiveStatusChangedEvent(event: LiveStatusChangedEvent) {
            liveHomePresenter.requestHomeList(false)
        }
    }

    /**
     * Overrides the base hook that builds the content view; all wiring happens in initView before
     * the view is returned.
     */
    override fun inflateContentView(inflater: LayoutInflater, parent: ViewGroup?): View {
        val view = inflater.inflate(R.layout.fragment_live_home, parent, false)
        initView(view, inflater)
        return view
    }

    private fun initView(view: View, inflater: LayoutInflater) {
        liveHomeSwipeRefresh = view.findViewById(R.id.liveHomeSwipeRefresh)
        liveHomeList = view.findViewById(R.id.liveHomeList)
        liveHomePlaceHolder = view.findViewById(R.id.liveHomePlaceHolder)
        // Lets long placeholder titles, such as error messages passed to onError, wrap to at most
        // three lines.
        liveHomePlaceHolder?.run {
            findViewById<TextView>(R.id.placeHolderTitle)?.run {
                maxLines = 3
            }
        }
        liveHomePlaceHolder?.keepTitleBarArea(false)
        liveHomePlaceHolder?.setInfo(" ")
        view.findViewById<View>(R.id.backBtn).setOnClickListener {
            activity?.finish()
        }
        view.findViewById<View>(R.id.actionStartRl).setOnClickListener {
            BundlePlatform.getBundleContext().router(context, "live/instant")
        }

        view.findViewById<View>(R.id.actionScheduledRl).setOnClickListener {
            BundlePlatform.getBundleContext().router(context, "live/create")
        }
        // Attached before the first loadData call below, so that call's result can reach this
        // fragment.
        liveHomePresenter.attachView(this)
        liveHomeSwipeRefresh?.setOnRefreshListener {
            loadData()
        }
        liveHomeSwipeRefresh?.isRefreshing = false
        // Reuses the adapter kept from an earlier view, if there is one, so the same adapter
        // object is shown again.
        liveHomeListAdapter = liveHomeListAdapter ?: LiveHomeListAdapter(inflater)
        liveHomeList?.adapter = liveHomeListAdapter
        liveHomeList?.layoutManager = LinearLayoutManager(this.context, RecyclerView.VERTICAL, false)
        // Only an empty or missing adapter triggers the initial load; an adapter that still holds
        // items is shown as it is.
        if ((liveHomeListAdapter?.itemCount ?: 0) <= 0) {
            liveHomeSwipeRefresh?.isRefreshing = true
            loadData()
        }
    }


    /**
     * Shared entry point for pull-to-refresh, the first load and the error retry. It turns the
     * spinner on, and whichever of the three view callbacks runs turns it off.
     */
    private fun loadData() {
        liveHomeSwipeRefresh?.isRefreshing = true
        liveHomePresenter.requestHomeList(false)
    }


    override fun onLiveHomeInfoLoaded(liveInfoList: List<LiveHomeItemInfo>) {
        liveHomeSwipeRefresh?.isRefreshing = false
        liveHomeList?.visibility = View.VISIBLE
        liveHomeSwipeRefresh?.visibility = View.VISIBLE
        liveHomePlaceHolder?.visibility = View.GONE
        liveHomeListAdapter?.setData(liveInfoList)
    }

    /**
     * Keeps the list visible but empty and shows the placeholder with the no-data title. Clearing
     * the body listener removes any retry handler that onError left behind.
     */
    override fun onNoLiveHomeInfo() {
        liveHomeSwipeRefresh?.isRefreshing = false
        liveHomeList?.visibility = View.VISIBLE
        liveHomePlaceHolder?.visibility = View.VISIBLE
        liveHomeListAdapter?.setData(null)
        liveHomePlaceHolder?.setInfo(" ")
        liveHomePlaceHolder?.setTitle(getString(R.string.live_home_tips_no_calendar))
        liveHomePlaceHolder?.setBodyClickListener(null)
    }

    /**
     * Hides the list and shows the message as the placeholder title. Tapping the placeholder
     * retries, but a tap while a refresh is already running is ignored, so requests do not pile
     * up.
     */
    override fun onError(msg: String) {
        liveHomeSwipeRefresh?.isRefreshing = false
        liveHomeList?.visibility = View.GONE
        liveHomePlaceHolder?.visibility = View.VISIBLE
        liveHomePlaceHolder?.run {
            setTitle(msg)
            setInfo(null)
            setBodyClickListener {
                if (liveHomeSwipeRefresh?.isRefreshing == true) {
                    return@setBodyClickListener
                }
                liveHomeSwipeRefresh?.visibility = View.VISIBLE
                liveHomeSwipeRefresh?.isRefreshing = true
                loadData()
            }
        }
    }

    /**
     * Receivers registered here are removed in onDetach, so events trigger refreshes for as long
     * as the fragment is attached, even while its view is gone.
     */
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        BundlePlatform.getBundleContext().registerEventReceiver(ScheduledChangeEvent::class.java, scheduledChangeEventReceiver)
        BundlePlatform.getBundleContext().registerEventReceiver(InstantLiveEvent::class.java, instantLiveEventReceiver)
        BundlePlatform.getBundleContext().registerEventReceiver(LiveStatusChangedEvent::class.java, liveStatusChangedEventReceiver)
    }

    override fun onDetach() {
        super.onDetach()
        BundlePlatform.getBundleContext().unregisterEventReceiver(ScheduledChangeEvent::class.java, scheduledChangeEventReceiver)
        BundlePlatform.getBundleContext().unregisterEventReceiver(InstantLiveEvent::class.java, instantLiveEventReceiver)
        BundlePlatform.getBundleContext().unregisterEventReceiver(LiveStatusChangedEvent::class.java, liveStatusChangedEventReceiver)
    }

    /**
     * Resets the list and placeholder to the empty state, then ends the presenter through
     * onDestroy.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        onNoLiveHomeInfo()
        liveHomePresenter.onDestroy()
    }

    /**
     * The layout supplies its own back button, which finishes the host activity.
     */
    override fun enableTitleBar(): Boolean {
        return false
    }

    override fun getFragmentTitle(): String? {
        return null
    }

    companion object {
        const val TAG = "LiveHomeFragment"
    }
}
