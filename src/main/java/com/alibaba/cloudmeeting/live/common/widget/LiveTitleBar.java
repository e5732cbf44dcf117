/*
 * Title bar for a live session that shows a back button, the title, an audience count and a status
 * area whose children depend on the viewer mode and the live status. Callers set the mode with
 * setIsAudience, then pass a LiveTitleData to setData. populateViewContent then writes the title
 * and rebuilds infoContainer through either the author path or the audience path. The status views
 * (state label, count-down, author name, status text) are created lazily, cached in fields and
 * reused across setData calls, so the mode must be set before setData for the intended path to
 * run.
 */
package com.alibaba.cloudmeeting.live.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.cloudmeeting.live.R;
import com.alibaba.cloudmeeting.live.common.data.LiveStatusEnum;
import com.obravex.baseutil.Platform;
import com.obravex.uikit.util.StatusBarUtil;
import com.obravex.uikit.util.UIHelper;

public class LiveTitleBar extends ConstraintLayout {
    private static final String TAG = "LiveTitleBar";
    private View btnBack;
    private TextView txtLiveTitle;
    private TextView txtLiveAudienceNum;
    private LinearLayout infoContainer;
    private CountDownTextView countDownTextView;
    private LiveStateLabel liveStateLabel;
    private View viewNumContainer;
    TextView statusView;
    TextView authView;
    /**
     * Starts as "0", so the count view has text before updateAudienceNum is first called.
     */
    private String audienceNum = "0";
    /**
     * Chooses between the two status layouts in populateViewContent and between the count-down
     * types in startAutoCountDown. It is false (author) until setIsAudience is called.
     */
    private boolean isAudience;
    /**
     * Latest data passed to setData. While it is null, the status area is left untouched and only
     * the inflated layout's defaults show.
     */
    private LiveTitleData liveTitleData;

    public LiveTitleBar(@NonNull Context context) {
        super(context);
        initView();
    }

    public LiveTitleBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LiveTitleBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Inflating with attachToRoot true makes the layout's views children of this
        // ConstraintLayout, so the findViewById calls below can reach them.
        LayoutInflater.from(getContext()).inflate(R.layout.widget_live_titlebar, this, true);
        btnBack = findViewById(R.id.btnBack);
        txtLiveTitle = findViewById(R.id.txtLiveName);
        txtLiveAudienceNum = findViewById(R.id.txtAudienceNum);
        txtLiveAudienceNum.setText(audienceNum);
        viewNumContainer = findViewById(R.id.viewNumContainer);
        infoContainer = findViewById(R.id.infoContainer);

        // Top padding equals the status bar height, which pushes the content below the status bar
        // area. The minimum height adds 44 dp of content height on top of that.
        int statusBarHeight = StatusBarUtil.getStatusBarHeight(getContext());
        setPadding(UIHelper.dp2px(getContext(), 16), statusBarHeight, UIHelper.dp2px(getContext(), 16),getPaddingBottom());
        setBackground(getResources().getDrawable(R.drawable.bg_gradient_black));
        setMinHeight(statusBarHeight + UIHelper.dp2px(getContext(), 44));
    }

    public void setCloseClickListener(View.OnClickListener listener) {
        btnBack.setOnClickListener(listener);
    }

    /**
     * true makes the count container VISIBLE. false uses GONE, so the container also gives up its
     * layout space.
     */
    public void showAudienceNum(boolean isAuthor) {
        viewNumContainer.setVisibility(isAuthor ? VISIBLE : GONE);
    }

    /**
     * The text is stored and shown exactly as given, with no parsing or formatting, so callers
     * pass the display string.
     */
    public void updateAudienceNum(String audienceNum) {
        this.audienceNum = audienceNum;
        txtLiveAudienceNum.setText(this.audienceNum);
    }

    /**
     * Replaces the data and rebuilds the status area at once. isAudience is read here, so
     * setIsAudience must come first.
     */
    public void setData(LiveTitleData data) {
        liveTitleData = data;
        populateViewContent();
    }

    /**
     * Does nothing while no count-down exists: either no ongoing status has been shown yet, or the
     * author END path removed the count-down.
     */
    public void resetAutoCountDown() {
        if (countDownTextView != null) {
            countDownTextView.cancelCountDown();
            countDownTextView.updateTime(0, 0, 0, 0);
        }
    }

    /**
     * Audience mode uses type 0 and author mode type 1 here, while the setData paths always use
     * type 1. countDownTextView is only created inside setData's non-null checks, so liveTitleData
     * is set whenever this body runs.
     */
    public void startAutoCountDown() {
        if (countDownTextView != null) {
            if (isAudience) {
                countDownTextView.setType(0);
            } else {
                countDownTextView.setType(1);
            }
            countDownTextView.startCountDown(liveTitleData.startTime);
        }
    }

    public void setIsAudience(boolean isAudience) {
        this.isAudience = isAudience;
    }

    /**
     * The title changes only when data exists. The status rebuild is dispatched by the current
     * mode, and each branch does its own null check.
     */
    private void populateViewContent() {
        if (liveTitleData != null) {
            txtLiveTitle.setText(liveTitleData.title);
        }
        if (isAudience) {
            initLiveStatusViewForAudience();
        } else {
            initLiveStatusViewForAuthor();
        }
    }

    private void initLiveStatusViewForAuthor() {
        if (liveTitleData != null) {
            // The label is created and added once, then only restyled; the count-down is added
            // while ongoing and removed on end. Repeated setData calls never add duplicate children.
            if (liveTitleData.liveStatus == LiveStatusEnum.ONGOING.getCode()) {
                if (liveStateLabel == null) {
                    liveStateLabel = new LiveStateLabel(getContext());
                    infoContainer.addView(liveStateLabel);
                }
                if (countDownTextView == null) {
                    countDownTextView = getCountDownView();
                    countDownTextView.setPadding(10, 0, 0, 0);
                    infoContainer.addView(countDownTextView);
                }
                // Restarted from liveTitleData.startTime on every ongoing setData call, even when
                // the view already existed.
                countDownTextView.setType(1);
                countDownTextView.startCountDown(liveTitleData.startTime);
                liveStateLabel.setData(getResources().getColor(R.color.color_FF6F00), R.string.live_status_ongoing,
                        getResources().getColor(R.color.white), R.drawable.ic_dot_white, 11);
                // In the ongoing state the whole info area gets its own background drawable. The
                // END branch resets it to transparent.
                infoContainer.setBackground(getResources().getDrawable(R.drawable.bg_live_time_bk));

            } else if (liveTitleData.liveStatus == LiveStatusEnum.END.getCode()) {
                // Cancelled before removal and then nulled. A later ONGOING call therefore builds
                // a fresh count-down, and in the meantime resetAutoCountDown and
                // startAutoCountDown skip it.
                if (countDownTextView != null) {
                    countDownTextView.cancelCountDown();
                    infoContainer.removeView(countDownTextView);
                    countDownTextView = null;
                }
                if (liveStateLabel == null) {
                    liveStateLabel = new LiveStateLabel(getContext());
                    infoContainer.addView(liveStateLabel);
                }
                infoContainer.setBackgroundColor(Color.TRANSPARENT);
                liveStateLabel.setData(getResources().getColor(R.color.white_a16), R.string.live_status_end,
                        getResources().getColor(R.color.white_a40), R.drawable.ic_dot_gray, 12);

            } else {
                // Any status code other than ONGOING or END lands here. The container background
                // is cleared only when the label is first created.
                if (liveStateLabel == null) {
                    liveStateLabel = new LiveStateLabel(getContext());
                    infoContainer.addView(liveStateLabel);
                    infoContainer.setBackgroundColor(Color.TRANSPARENT);
                }
                liveStateLabel.setData(getResources().getColor(R.color.white_a16), R.string.live_status_not_start,
                        getResources().getColor(R.color.white_a40), R.drawable.ic_dot_gray, 12);
            }
        }
    }

    private void initLiveStatusViewForAudience() {
        if (liveTitleData != null) {
            // The audience path empties the container on every call and re-adds cached views. The
            // row order is always the author name followed by either the count-down or the status
            // text, with no duplicates.
            infoContainer.removeAllViews();
            if (liveTitleData.liveStatus == LiveStatusEnum.ONGOING.getCode()) {
                if (authView == null) {
                    authView = getAuthorTxtView();
                }
                if (countDownTextView == null) {
                    countDownTextView = getCountDownView();
                }
                infoContainer.addView(authView);
                infoContainer.addView(countDownTextView);
                countDownTextView.setType(1);
                countDownTextView.startCountDown(liveTitleData.startTime);
            } else if (liveTitleData.liveStatus == LiveStatusEnum.END.getCode()) {
                if (authView == null) {
                    authView = getAuthorTxtView();
                }
                if (statusView == null) {
                    statusView = getLiveStatusView();
                }
                // The text is set again here because statusView is cached and may still hold the
                // other state's text from an earlier call.
                statusView.setText(R.string.live_status_end);
                infoContainer.addView(authView);
                infoContainer.addView(statusView);
            } else {
                if (authView == null) {
                    authView = getAuthorTxtView();
                }
                if (statusView == null) {
                    statusView = getLiveStatusView();
                }
                statusView.setText(R.string.live_status_not_start);
                infoContainer.addView(authView);
                infoContainer.addView(statusView);
            }
        }
    }

    /**
     * The author name is read from liveTitleData only here, when the view is built. The cached
     * authView keeps that text across later setData calls.
     */
    private TextView getAuthorTxtView() {
        TextView authorView = new TextView(getContext());
        authorView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        authorView.setLines(1);
        // Limited to a single line and a 175 dp width so a long name cannot push the count-down or
        // status text out of the row.
        authorView.setMaxWidth(UIHelper.dp2px(Platform.getContext(), 175));
        authorView.setTextColor(getResources().getColor(R.color.white));
        authorView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_person, 0, 0, 0);
        authorView.setCompoundDrawablePadding(UIHelper.dp2px(getContext(), 4));
        if (liveTitleData != null) authorView.setText(liveTitleData.anchorName);
        authorView.setLayoutParams(getAuthorLp());
        return authorView;
    }

    private LinearLayout.LayoutParams getAuthorLp() {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // The 8 dp right margin separates the name from the status view that follows it.
        lp.setMargins(0, 0, UIHelper.dp2px(getContext(), 8), 0);
        return lp;
    }

    /**
     * Only the styling is applied here. Callers set the type and call startCountDown themselves.
     */
    private CountDownTextView getCountDownView() {
        CountDownTextView countDownTextView = new CountDownTextView(getContext());
        countDownTextView.setTextColor(getResources().getColor(R.color.white));
        countDownTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        countDownTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_dot_orange, 0, 0, 0);
        countDownTextView.setCompoundDrawablePadding(UIHelper.dp2px(getContext(), 4));
        return countDownTextView;
    }

    private TextView getLiveStatusView() {
        TextView statusView = new TextView(getContext());
        statusView.setTextColor(getResources().getColor(R.color.white_a40));
        statusView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        statusView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_dot_gray, 0, 0, 0);
        statusView.setCompoundDrawablePadding(UIHelper.dp2px(getContext(), 4));
        // Gives the initial text for END or not-started. ONGOING leaves the text empty, because
        // the audience ONGOING branch shows the count-down instead of statusView.
        if (liveTitleData != null) {
            if (liveTitleData.liveStatus == LiveStatusEnum.END.getCode()) {
                statusView.setText(R.string.live_status_end);
            } else if (liveTitleData.liveStatus != LiveStatusEnum.ONGOING.getCode()){
                statusView.setText(R.string.live_status_not_start);
            }
        }

        return statusView;
    }

    /**
     * Plain holder passed to setData. liveStatus is compared against LiveStatusEnum codes, and
     * startTime is passed unchanged to startCountDown.
     */
    public static class LiveTitleData {
        public String title; // 标题
        public String anchorName; // 主播名
        public int liveStatus; // 直播状态
        public long startTime; // 开始时间

        public LiveTitleData(String title, String anchorName, int liveStatus, long startTime) {
            this.title = title;
            this.anchorName = anchorName;
            this.liveStatus = liveStatus;
            this.startTime = startTime;
        }
    }
}
