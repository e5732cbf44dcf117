/*
 * Shows the calendar items of one date in a pull-to-refresh list, with a placeholder panel
 * standing in for it when there is nothing to show or loading fails. setCalendar records the date
 * and picks a network or cached load. The presenter does the loading and answers through
 * onCalendarLoaded, onNoCalendar or onError; each of these stops the spinner and switches between
 * list and placeholder via changePlaceHolderLayout. Network loads also start when the page becomes
 * visible, on pull-to-refresh and on a tap on the placeholder, and each CalendarChangeEvent
 * received between attach and detach goes to the presenter. Most view work is skipped until
 * onCreateView has run, since setCalendar and setUserVisibleHint can arrive earlier.
 */
package com.alibaba.meeting.list.core;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.footstone.extension.BundlePlatform;
import com.alibaba.footstone.framework.EventReceiver;
import com.alibaba.meeting.R;
import com.alibaba.meeting.calendar.CalendarItemModel;
import com.alibaba.meeting.calendar.CalendarListAdapter;
import com.alibaba.meeting.calendar.CalendarListPresenter;
import com.alibaba.meeting.calendar.ICalendarListView;
import com.alibaba.meeting.schedule.event.CalendarChangeEvent;
import com.obravex.common.track.Tracker;
import com.obravex.uikit.widget.PlaceHolderView;
import com.obravex.uiskeleton.baseui.BaseFragment;

import java.util.Calendar;
import java.util.List;

public class CalendarListFragment extends BaseFragment implements ICalendarListView {

    private static final String TAG = "CalendarListFragment";

    private RecyclerView calendarList;
    private SwipeRefreshLayout refreshLayout;
    private PlaceHolderView errPlaceHolder;
    private View placeHolderBackground;

    private Calendar mDate;
    private CalendarListAdapter mAdapter;

    /**
     * Registered in onAttach and unregistered in onDetach, so change events reach the presenter
     * only while the fragment is attached; the event's time is handed to checkAndReloadData.
     */
    private EventReceiver<CalendarChangeEvent> calendarChangeEventReceiver = new EventReceiver<CalendarChangeEvent>() {

        public void onEvent(CalendarChangeEvent event) {
            mPresenter.checkAndReloadData(event.calendarTime);
        }
    };

    private CalendarListPresenter mPresenter = new CalendarListPresenter();

    /**
     * Clears the old rows first, then chooses the load. The first date ever set goes to the
     * network, and so does a different date while the page is visible; anything else (the same
     * date, or a hidden page) reads the cache. mDate is replaced in every branch, and before the
     * view exists the clear and any network load do nothing beyond that.
     */
    public void setCalendar(final Calendar date) {
        clear();
        mPresenter.setCalendar(date);
        if (mDate == null) {
            mDate = date;
            loadDataFromWeb();
        } else if (getUserVisibleHint() && !mDate.equals(date)) {
            mDate = date;
            loadDataFromWeb();
        } else {
            mDate = date;
            loadDataFromCache();
        }
    }

    /**
     * Empties the adapter and shows the list area while keeping the placeholder background. It is
     * skipped until the view exists, which is also when mAdapter is set.
     */
    void clear() {
        if (calendarList != null) {
            mAdapter.setData(null);
            changePlaceHolderLayout(false, true, null, false);
        }
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mPresenter == null) {
            mPresenter = new CalendarListPresenter();
        }
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_calendar_list, container, false);
        calendarList = view.findViewById(R.id.calendarList);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        errPlaceHolder = view.findViewById(R.id.errPlaceHolder);
        placeHolderBackground = view.findViewById(R.id.placeHolderBackground);
        errPlaceHolder.keepTitleBarArea(false);
        TextView tv = errPlaceHolder.findViewById(R.id.placeHolderTitle);
        tv.setMaxLines(3);

        mAdapter = new CalendarListAdapter(inflater);
        calendarList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        calendarList.setAdapter(mAdapter);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Tracker.trackPageEvent("Page_CalendarList", "PullToRefresh");
                loadDataFromWeb();
            }
        });

        // Attached only after every view and the adapter are ready; paired with
        // mPresenter.onDestroy in onDestroyView.
        mPresenter.attachView(this);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Covers a page that is already visible when its view is created: a
        // setUserVisibleHint(true) that came while calendarList was still null skipped its load.
        if (getUserVisibleHint()) {
            loadDataFromWeb();
        }
    }

    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The null check drops calls made before onCreateView, such as the false hint the pager
        // adapter sets on a new fragment. After that, every time the page becomes visible it
        // refetches.
        if (isVisibleToUser && calendarList != null) {
            loadDataFromWeb();
        }
    }

    /**
     * Needs both a date and a created view. It starts the spinner; if the list is hidden, the
     * placeholder stays up with the no-calendar text, and if the list is visible it stays visible
     * with the background kept, so old rows remain on screen during the reload.
     */
    void loadDataFromWeb() {
        if (mDate != null && calendarList != null) {
            refreshLayout.setRefreshing(true);
            changePlaceHolderLayout(placeHolderBackground == null || calendarList.getVisibility() != View.VISIBLE, true, getString(R.string.meeting_tips_no_calendar), false);
            mPresenter.loadCalendar(false);
        }
    }


    /**
     * Cached read: needs only a date and leaves the spinner and placeholder untouched.
     */
    void loadDataFromCache() {
        if (mDate != null) {
            mPresenter.loadCalendar(true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mPresenter.onDestroy();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onNoCalendar() {
        refreshLayout.setRefreshing(false);
        changePlaceHolderLayout(true, false, getString(R.string.meeting_tips_no_calendar), false);
    }

    @Override
    public void onCalendarLoaded(@NonNull List<CalendarItemModel> list) {
        refreshLayout.setRefreshing(false);
        mAdapter.setData(list);
        // An empty list is shown the same way as onNoCalendar, with the placeholder and the
        // no-calendar text.
        changePlaceHolderLayout(list.isEmpty(), false, getString(R.string.meeting_tips_no_calendar), false);
    }

    @Override
    public void onError(String message) {
        refreshLayout.setRefreshing(false);
        // The presenter's message becomes the placeholder title, and unlike the empty cases the
        // info line is set to null rather than a blank.
        changePlaceHolderLayout(true, false, message, true);
    }

    /**
     * When isShowPlaceHolderView is true, the placeholder and its background replace the list.
     * Otherwise the list is shown, the placeholder is hidden, and the background is hidden only
     * when keepPlaceHolderBackground is false. warnText and useTap2blockTip matter only when the
     * placeholder is shown.
     */
    private void changePlaceHolderLayout(boolean isShowPlaceHolderView, boolean keepPlaceHolderBackground, String warnText, final boolean useTap2blockTip) {
        if (calendarList == null)
            return;
        if (isShowPlaceHolderView) {
            calendarList.setVisibility(View.GONE);
            errPlaceHolder.setVisibility(View.VISIBLE);
            placeHolderBackground.setVisibility(View.VISIBLE);
            errPlaceHolder.setTitle(warnText);
            if (useTap2blockTip) {
                errPlaceHolder.setInfo(null);
            } else {
                errPlaceHolder.setInfo(" ");
            }
            // A tap retries a network load straight through the presenter, bypassing the mDate
            // check in loadDataFromWeb. A tap while a load is already running is ignored, so
            // requests don't stack.
            errPlaceHolder.setBodyClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (refreshLayout.isRefreshing())
                        return;
                    refreshLayout.setVisibility(View.VISIBLE);
                    refreshLayout.setRefreshing(true);
                    mPresenter.loadCalendar(false);
                }
            });
        } else {
            calendarList.setVisibility(View.VISIBLE);
            errPlaceHolder.setVisibility(View.GONE);
            if (!keepPlaceHolderBackground) {
                placeHolderBackground.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        BundlePlatform.getBundleContext().registerEventReceiver(CalendarChangeEvent.class, calendarChangeEventReceiver);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        BundlePlatform.getBundleContext().unregisterEventReceiver(CalendarChangeEvent.class, calendarChangeEventReceiver);
    }
}
