/*
 * Runs the meeting home tab: four action views either route to the join, schedule or calendar
 * pages or create an instant meeting, and a swipe-refresh list shows today's calendar entries. The
 * fragment is the view for two presenters. The calendar presenter answers with onCalendarLoaded,
 * onNoCalendar or onError, which switch between the list and the placeholder. The instant meeting
 * presenter answers with onMeetingCreated, then onMeetingJoined or onFailed, which close the
 * shared loading dialog. Calendar change events, received between onAttach and onDetach, let the
 * calendar presenter decide whether to reload, and onDestroyView tears down both presenters and
 * empties the list.
 */
package com.alibaba.meeting.home

import android.content.Context
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.alibaba.footstone.extension.BundlePlatform
import com.alibaba.footstone.framework.EventReceiver
import com.alibaba.meeting.R
import com.alibaba.meeting.calendar.CalendarItem
import com.alibaba.meeting.calendar.CalendarItemModel
import com.alibaba.meeting.calendar.CalendarListAdapter
import com.alibaba.meeting.calendar.CalendarListPresenter
import com.alibaba.meeting.calendar.ICalendarListView
import com.alibaba.meeting.schedule.ICreateMeetingView
import com.alibaba.meeting.schedule.InstantMeetingPresenter
import com.alibaba.meeting.schedule.event.CalendarChangeEvent
import com.obravex.baseutil.Platform
import com.obravex.common.track.Tracker
import com.obravex.skeleton.BaseHomeFragment
import com.obravex.skeleton.observeViewClick
import com.obravex.thanosapiservice.user.IUserService
import com.obravex.uikit.util.ToastUtils
import com.obravex.uikit.widget.PlaceHolderView
import com.obravex.uikit.widget.fragmentdialog.LoadingDialogFragment

import java.util.Calendar

class MeetingHomeFragment : BaseHomeFragment(), ICalendarListView, ICreateMeetingView {

    companion object {
        const val TAG = "MeetingHomeFragment"
    }

    /**
     * One dialog instance is reused by every showLoadingProgress call and is dismissed on join, on
     * failure or when the view is destroyed.
     */
    private var loadingProgress: LoadingDialogFragment? = null

    /**
     * Created once per fragment instance, so it outlives view recreation; initView attaches the
     * view again each time the layout is inflated.
     */
    private val calendarPresenter: CalendarListPresenter by lazy { CalendarListPresenter() }
    /**
     * Kept across view recreation: initView reuses an existing adapter instead of building a new
     * one.
     */
    private var calendarListAdapter: CalendarListAdapter? = null

    private var calendarSwipeRefresh: SwipeRefreshLayout? = null
    private var calendarList: RecyclerView? = null
    private var calendarPlaceHolder: PlaceHolderView? = null
    private var placeHolderBackground:View?=null

    override fun inflateContentView(inflater: LayoutInflater, container: ViewGroup?): View {
        val contentView = inflater.inflate(R.layout.fragment_meeting_home, container, false)
        initView(contentView, inflater)
        return contentView
    }

    private fun initView(contentView: View, inflater: LayoutInflater) {

        contentView.findViewById<View>(R.id.actionJoinMeeting).observeViewClick {
            BundlePlatform.getBundleContext().router(context ?: Platform.getContext(), "meeting/join")
            Tracker.trackPageEvent(fragmentName, "home_joinByCode")
        }
        contentView.findViewById<View>(R.id.actionNewMeeting).observeViewClick {
            showLoadingProgress(getString(R.string.meeting_tips_creating_meeting))
            // Reuses the presenter from an earlier tap; storing it in the field lets
            // onMeetingCreated and onDestroyView reach the same instance.
            val createMeetingPresenter = this@MeetingHomeFragment.createMeetingPresenter ?: InstantMeetingPresenter()
            createMeetingPresenter.attachView(this@MeetingHomeFragment)
            this@MeetingHomeFragment.createMeetingPresenter = createMeetingPresenter

            val userService = BundlePlatform.getBundleContext().getGlobalService<IUserService>(IUserService::class.java)
            val userName = userService?.getUserInfo()?.nickName
            val defaultSubject = (context ?: Platform.getContext()).getString(R.string.meeting_subject_default_content,userName)
            createMeetingPresenter.createMeeting(defaultSubject)
            Tracker.trackPageEvent(fragmentName, "home_joinNow")
        }
        contentView.findViewById<View>(R.id.actionScheduleMeeting).observeViewClick {
            BundlePlatform.getBundleContext().router(context ?: Platform.getContext(), "meeting/schedule")
            Tracker.trackPageEvent(fragmentName, "home_reserveMeeting")
        }
        contentView.findViewById<View>(R.id.actionViewMore).observeViewClick {
            BundlePlatform.getBundleContext().router(context, "meeting/calendar")
            Tracker.trackPageEvent(fragmentName, "home_seeMore")
        }

        calendarPresenter.attachView(this)

        calendarSwipeRefresh = contentView.findViewById(R.id.todayCalendarSwipeRefresh)
        calendarList = contentView.findViewById(R.id.todayCalendarList)
        calendarPlaceHolder = contentView.findViewById(R.id.todayCalendarPlaceHolder)
        placeHolderBackground = contentView.findViewById(R.id.placeHolderBackground)
        calendarPlaceHolder?.findViewById<TextView>(R.id.placeHolderTitle)?.maxLines = 3
        calendarPlaceHolder?.keepTitleBarArea(false)
        calendarPlaceHolder?.setInfo(" ")
        // Pull-to-refresh only starts a load; the spinner is turned off by whichever view callback
        // the presenter answers with.
        calendarSwipeRefresh?.setOnRefreshListener {
            calendarPresenter.loadCalendar(false)
        }
        calendarSwipeRefresh?.isRefreshing = false
        // The presenter's day is set to now before getTodayInfo, so the header text is built from
        // the current date.
        calendarPresenter.setCalendar(Calendar.getInstance())
        val todayInfoTextView = contentView.findViewById<TextView>(R.id.todayDate)
        todayInfoTextView.text = calendarPresenter.getTodayInfo()
        calendarListAdapter = calendarListAdapter ?: CalendarListAdapter(inflater)
        calendarList?.adapter = calendarListAdapter
        calendarList?.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Loads only when this fragment and its parent are both visible and the list is empty.
        // With a null adapter or 0 items a load starts; with 5 items switching back to the tab
        // does not reload. The spinner is set by hand because a load started in code does not
        // trigger the refresh listener.
        if (isVisibleToUser && getParentUserVisibleHint() && (calendarListAdapter?.itemCount ?: 0) <= 0) {
            calendarSwipeRefresh?.isRefreshing = true
            calendarPresenter.loadCalendar(false)
        }
    }

    private var createMeetingPresenter: InstantMeetingPresenter? = null

    /**
     * Not cancelable by default, so the dialog cannot be dismissed while a meeting is being
     * created.
     */
    private fun showLoadingProgress(msg: String, cancelable: Boolean = false) {
        loadingProgress = (loadingProgress ?: LoadingDialogFragment()).apply {
            setInfo(msg)
            setCancelable(cancelable)
            safeShow(this@MeetingHomeFragment.activity, "progress_dialog")
        }
    }

    /**
     * Shows the list and the refresh layout and hides the placeholder and its background.
     */
    override fun onCalendarLoaded(calendars: List<CalendarItemModel>) {
        calendarSwipeRefresh?.isRefreshing = false
        calendarList?.visibility = View.VISIBLE
        calendarSwipeRefresh?.visibility = View.VISIBLE
        calendarPlaceHolder?.visibility = View.GONE
        placeHolderBackground?.visibility = View.GONE
        calendarListAdapter?.setData(calendars)
    }

    /**
     * The list stays visible but is emptied with null, and the placeholder shows the no-calendar
     * title. Removing the body click listener stops a tap from triggering the retry set by
     * onError.
     */
    override fun onNoCalendar() {
        calendarSwipeRefresh?.isRefreshing = false
        calendarList?.visibility = View.VISIBLE
        calendarPlaceHolder?.visibility = View.VISIBLE
        placeHolderBackground?.visibility = View.VISIBLE
        calendarListAdapter?.setData(null)
        calendarPlaceHolder?.apply {
            setInfo(" ")
            setTitle(getString(R.string.meeting_tips_no_calendar))
            setBodyClickListener(null)
        }
    }

    /**
     * Hides the list and turns the placeholder into a retry button showing the message. The
     * isRefreshing check stops a second tap from starting another load while one is running.
     */
    override fun onError(msg: String) {
        calendarSwipeRefresh?.isRefreshing = false
        calendarList?.visibility = View.GONE
        calendarPlaceHolder?.visibility = View.VISIBLE
        placeHolderBackground?.visibility = View.VISIBLE
        calendarPlaceHolder?.apply {
            setTitle(msg)
            setInfo(null)
            setBodyClickListener {
                if (calendarSwipeRefresh?.isRefreshing != true) {
                    calendarSwipeRefresh?.visibility = View.VISIBLE
                    calendarSwipeRefresh?.isRefreshing = true
                    calendarPresenter.loadCalendar(false)
                }
            }
        }
    }

    /**
     * Falls back to a new presenter if the field was cleared. The loading dialog stays up until
     * onMeetingJoined or onFailed, and context!! throws if the fragment is no longer attached.
     */
    override fun onMeetingCreated(detail: CalendarItem) {
        (createMeetingPresenter ?: InstantMeetingPresenter()).apply {
            attachView(this@MeetingHomeFragment)
            joinMeeting(context!!, detail)
        }
    }

    override fun onMeetingJoined() {
        loadingProgress?.dismissAllowingStateLoss()
    }

    /**
     * Closes the dialog, stops any refresh spinner and shows the message, using the platform
     * context when the fragment has none.
     */
    override fun onFailed(msg: String) {
        loadingProgress?.dismissAllowingStateLoss()
        calendarSwipeRefresh?.isRefreshing = false
        ToastUtils.showToast(context ?: Platform.getContext(), msg)
    }

    /**
     * Held in a field so that the same instance is registered in onAttach and unregistered in
     * onDetach.
     */
    private val calendarChangeEventReceiver = object : EventReceiver<CalendarChangeEvent> {
        override fun onEvent(event: CalendarChangeEvent) {
            calendarPresenter.checkAndReloadData(event.calendarTime)
        }
    }

    /**
     * Registering here rather than with the view means events still reach the presenter while the
     * view is destroyed and recreated.
     */
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        BundlePlatform.getBundleContext().registerEventReceiver(CalendarChangeEvent::class.java, calendarChangeEventReceiver)
    }

    override fun onDetach() {
        super.onDetach()
        BundlePlatform.getBundleContext().unregisterEventReceiver(CalendarChangeEvent::class.java, calendarChangeEventReceiver)
    }

    /**
     * onNoCalendar clears the adapter, so once the view is recreated setUserVisibleHint sees an
     * empty list and loads again. The instant meeting presenter is dropped; the calendar presenter
     * is destroyed but attached again by the next initView.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        loadingProgress?.dismissAllowingStateLoss()
        onNoCalendar()
        createMeetingPresenter?.onDestroy()
        createMeetingPresenter = null
        calendarPresenter.onDestroy()
    }

    /**
     * Returns no title, and enableTitleBar returns false, so the base fragment shows no title bar.
     */
    override fun getFragmentTitle(): String? {
        return null
    }

    override fun enableTitleBar(): Boolean {
        return false
    }
}
