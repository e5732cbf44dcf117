/*
 * Shows meeting clients as video cells in a paged grid and opens remote video only for the clients
 * on the visible page. Every change to the list goes through mUsers. Most changes then call
 * updateSpanCount to resize the grid and onVisiblePageChange to switch streams on or off, and then
 * notify RecyclerView; updateUser only swaps the entry and refreshes. The click listener is handed
 * to each holder when it is created, so it must be set before cells are created. setIsSavingFlow
 * and onClientFullScreen only affect later stream switches.
 */
package com.alibaba.meeting.detail.widget;

import android.content.Context;
import android.graphics.Point;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.meeting.R;
import com.alibaba.meeting.widget.GridItemDecoration;
import com.obravex.meeting.api.member.AMSDKMeetingClient;
import com.obravex.meeting.api.render.AMSDKEglBase;
import com.obravex.uikit.util.UIHelper;
import com.obravex.utils.DimensionHelper;

import java.util.LinkedList;
import java.util.List;

public class RenderListAdapter extends RecyclerView.Adapter<RenderListAdapter.RenderHolder> {

    private static final String LOG_TAG = "RenderListAdapter";
    private static final int SPAN_COUNT_THREE = 3;
    private static final int SPAN_COUNT_ONE = 1;
    private static final int SPAN_COUNT_TWO = 2;

    private final LayoutInflater mInflater;
    /**
     * Ordered client list: a publisher added through updateUserList goes to the front, others are
     * appended; the position here is both the adapter position and the paging index.
     */
    private final LinkedList<AMSDKMeetingClient> mUsers = new LinkedList<>();
    private final AMSDKEglBase mEglBaseContext;
    /**
     * Client whose stream the full-screen view holds open; openOrCloseVideo leaves it untouched so
     * paging never shuts that stream.
     */
    private AMSDKMeetingClient fullScreenClient;
    //省流量模式，省流量模式下，远端视频不打开
    private boolean mIsSavingFlow = false;
    /**
     * Zero-based page index used by onVisiblePageChange to decide which streams stay open.
     */
    private int mCurrentIndex;
    private RenderListClickListener mListClickListener;
    private Context mCtx;
    private GridItemDecoration mItemDecoration;
    private final PagerGridLayoutManager mLayoutManager;
    private int mCols;
    private int mRows;

    public RenderListAdapter(Context context, AMSDKEglBase eglBase, PagerGridLayoutManager layoutManager, PageRecyclerView rvList) {
        mCtx = context;
        mInflater = LayoutInflater.from(context);
        mEglBaseContext = eglBase;
        mLayoutManager = layoutManager;
        // Ids come from each client's uuid hash in getItemId, so a cell keeps its id when the list
        // is reordered.
        setHasStableIds(true);
        mItemDecoration = new GridItemDecoration(UIHelper.dpToPx(mCtx, 1), 2);
        rvList.addItemDecoration(mItemDecoration);
    }


    public void setRenderListClickListener(RenderListClickListener listener) {
        mListClickListener = listener;
    }

    public void setCurrentVisiblePageIndex(int pageIndex) {
        mCurrentIndex = pageIndex;
        // Changing the page immediately re-evaluates which remote streams are enabled.
        onVisiblePageChange();
    }

    public void setIsSavingFlow(boolean isSavingFlow) {
        // Only stored; streams already open stay open until the next page or list change runs
        // openOrCloseVideo.
        mIsSavingFlow = isSavingFlow;
    }


    /**
     * 用户列表有增加的时候调这个
     */
    private void onUserAdded() {
        onVisiblePageChange();
    }


    private void onUserRemoved() {
        onVisiblePageChange();
    }


    /**
     * 只打开当前页（按每页9个计算）内的视频流，其他视频流都关闭
     */
    private void onVisiblePageChange() {
        // Pages are counted as nine entries: page p covers indices 9p to 9p+8. For example, page 1
        // with 12 users gives min 9 and max 17, clamped to 11, so users 9 to 11 are opened and
        // users 0 to 8 are closed.
        int maxVisibleCount = mCurrentIndex * 9 + 8;
        int minVisibleCount = mCurrentIndex * 9;
        if (maxVisibleCount > this.getRealUserSize() - 1) {
            maxVisibleCount = this.getRealUserSize() - 1;
        }
        for (int i = 0; i < this.getRealUserSize(); i++) {
            if (i <= maxVisibleCount && i >= minVisibleCount) {
                openOrCloseVideo(true, mUsers.get(i));
            } else {
                openOrCloseVideo(false, mUsers.get(i));
            }
        }
    }

    public void onClientFullScreen(AMSDKMeetingClient fullScreenClient) {
        this.fullScreenClient = fullScreenClient;
    }

    /**
     * Skips the publisher, offline clients and the full-screen client, and does nothing at all
     * while saving flow mode is on; only remote online clients are switched.
     */
    private void openOrCloseVideo(boolean openOrClose, AMSDKMeetingClient client) {
        if (client != null) {
            if (!client.isPublisher() && client.isOnline()) {
                if (!mIsSavingFlow) {
                    if (fullScreenClient != null) {
                        //当前全屏大窗口所连接的流已经开启
                        if (TextUtils.equals(fullScreenClient.getUuid(), client.getUuid())) {
                            return;
                        }
                    }
                    client.enableVideo(openOrClose, null);
                }
            }

        }
    }


    @Override
    public RenderHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RenderHolder(mInflater.inflate(R.layout.layout_meeting_grid_cell, parent, false), mEglBaseContext, mListClickListener);
    }

    @Override
    public void onBindViewHolder(RenderHolder holder, int position) {
        // A single user is drawn full screen, so no cell size is computed for that case.
        Point viewSize = null;
        if (mUsers.size() != 1) {
            viewSize = getViewSize(mUsers.size());
        }
        if (viewSize != null) {
            holder.renderViewController.updateViewSize(viewSize.x, viewSize.y);
        }
        if (mUsers.size() == 1) {
            holder.renderViewController.updateViewFullScreen();
        }
        // The else branch covers a position past the list; it frees the renderer and hides the
        // overlay rather than binding a client.
        if (position < mUsers.size()) {
            holder.setClient(mCtx, mUsers.get(position));
            if (mUsers.size() == 1) {
                holder.renderViewController.hideTopLayer();
            }
        } else {
            holder.renderViewController.release();
            holder.renderViewController.hideTopLayer();
        }
    }

    @Override
    public int getItemCount() {
        return mUsers.size();
    }


    public int getRealUserSize() {
        return mUsers.size();
    }

    @Override
    public void onViewRecycled(RenderHolder holder) {
        if (holder.renderViewController != null) {
            holder.renderViewController.release();
        }
    }

    @Override
    public long getItemId(int position) {
        if (position < mUsers.size()) {
            // Two clients whose uuid strings share a hash code get the same id; 0 is returned for
            // a position outside the list.
            return mUsers.get(position).getUuid().hashCode();
        }
        return 0;
    }

    /**
     * Replaces the whole list in the given order, so the publisher-first placement of
     * updateUserList does not apply here.
     */
    public void setUsers(List<AMSDKMeetingClient> clients) {
        mUsers.clear();
        for (AMSDKMeetingClient client : clients) {
            mUsers.add(client);
        }
        updateSpanCount();
        onUserAdded();
        notifyDataSetChanged();
    }

    public void addUser(AMSDKMeetingClient client) {
        if (client == null) {
            return;
        }
        // updateUserList already runs onVisiblePageChange, so only the grid size and the refresh
        // are left to do here.
        updateUserList(client);
        updateSpanCount();
        notifyDataSetChanged();
    }

    public void addUsers(List<? extends AMSDKMeetingClient> clients) {
        for (AMSDKMeetingClient client : clients) {
            updateUserList(client);
        }
        updateSpanCount();
        notifyDataSetChanged();
    }

    /**
     * 返回该用户的index，如果不存在，则返回-1；
     */
    public int getUserIndex(AMSDKMeetingClient client) {
        if (client != null) {
            for (AMSDKMeetingClient mUser : mUsers) {
                if (isUserEquals(mUser, client)) {
                    return mUsers.indexOf(mUser);
                }
            }
        }
        return -1;
    }

    /**
     * Replaces a matching entry in place or inserts a new one. An existing publisher is moved to
     * the front: with [A, B, P], re-adding P gives oldIdx 2 and then [P, A, B]. Returning right
     * after changing the list keeps the fail-fast LinkedList iterator from advancing over a
     * modified list, which would throw ConcurrentModificationException.
     */
    private void updateUserList(AMSDKMeetingClient client) {
        for (AMSDKMeetingClient mUser : mUsers) {
            if (isUserEquals(mUser, client)) {
                int oldIdx = mUsers.indexOf(mUser);
                mUsers.remove(mUser);
                //替换列表中原有的用户
                int newIdx = oldIdx;
                //仅仅在已经存在了自己的时候再次加入自己，把自己放到第1个。
                if (!client.isPublisher() || oldIdx == 0) {
                    newIdx = oldIdx;
                } else {
                    newIdx = 0;
                }
                mUsers.add(newIdx, client);
                onUserAdded();
                return;
            }
        }
        // A new publisher is inserted at index 0 and anyone else is appended, so the first page
        // shows the publisher.
        if (client.isPublisher()) {
            mUsers.add(0, client);
            onUserAdded();
        } else {
            mUsers.add(client);
            onUserAdded();
        }
    }

    public void removeUserById(String userId) {
        // Matches by uuid only, so a client whose name changed is still found.
        int idx = getUserIndex(userId);
        if (idx > -1) {
            mUsers.remove(idx);
            onUserRemoved();
            // The item-removed notice is followed by a full refresh, because the grid size may
            // change with the new count.
            notifyItemRemoved(idx);
            updateSpanCount();
            notifyDataSetChanged();
        }
    }

    private int getUserIndex(String userId) {
        int size = mUsers.size();
        for (int i = 0; i < size; i++) {
            if (TextUtils.equals(userId, mUsers.get(i).getUuid())) {
                return i;
            }

        }
        return -1;
    }

    public boolean hasUser(String uuid) {
        return getUserIndex(uuid) >= 0;
    }

    public void removeUsers(List<String> userId) {
        for (String id : userId) {
            // Each id is looked up after earlier removals, so the index always refers to the
            // current list; unknown ids are skipped.
            int idx = getUserIndex(id);
            if (idx > -1) {
                mUsers.remove(idx);
            }
        }

        onUserRemoved();
        updateSpanCount();
        notifyDataSetChanged();
    }

    /**
     * Maps the user count to a grid: 7 or more gives 3x3, 5 or 6 gives 2 rows by 3 columns, 3 or 4
     * gives 2x2, 2 gives 1 row by 2 columns and 1 gives 1x1. With 0 users no branch runs and the
     * previous size stays. setPageSize takes rows first, as mRows and mCols show.
     */
    public void updateSpanCount() {
        if (mUsers.size() >= 7) {
            mItemDecoration.setGridSize(SPAN_COUNT_THREE);
            mLayoutManager.setPageSize(SPAN_COUNT_THREE, SPAN_COUNT_THREE);
            mRows = 3;
            mCols = 3;
        } else if (mUsers.size() >= 5) {
            mItemDecoration.setGridSize(SPAN_COUNT_THREE);
            mLayoutManager.setPageSize(SPAN_COUNT_TWO, SPAN_COUNT_THREE);
            mRows = 2;
            mCols = 3;
        } else if (mUsers.size() >= 3) {
            mItemDecoration.setGridSize(SPAN_COUNT_TWO);
            mLayoutManager.setPageSize(SPAN_COUNT_TWO, SPAN_COUNT_TWO);
            mRows = 2;
            mCols = 2;
        } else if (mUsers.size() == 2) {
            mItemDecoration.setGridSize(SPAN_COUNT_TWO);
            mLayoutManager.setPageSize(SPAN_COUNT_ONE, SPAN_COUNT_TWO);
            mRows = 1;
            mCols = 2;
        } else if (mUsers.size() == 1) {
            mItemDecoration.setGridSize(SPAN_COUNT_ONE);
            mLayoutManager.setPageSize(SPAN_COUNT_ONE, SPAN_COUNT_ONE);
            mRows = 1;
            mCols = 1;
        }

    }

    public interface RenderListClickListener {
        void onSingleClick(int position);

        void onDoubleClick(int position);
    }


    /**
     * Owns one video renderer per cell and turns raw touches on the cell into single and double
     * taps for the listener.
     */
    static class RenderHolder extends RecyclerView.ViewHolder implements View.OnTouchListener {
        final MeetingVideoRenderController renderViewController;
        private GestureDetector gestureDetector;

        public RenderHolder(View itemView, AMSDKEglBase eglBase, final RenderListClickListener callback) {
            super(itemView);
            itemView.setOnTouchListener(this);
            renderViewController = new MeetingVideoRenderController(itemView, eglBase);
            gestureDetector = new GestureDetector(itemView.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    if (callback != null) {
                        // getAdapterPosition returns RecyclerView.NO_POSITION (-1) when the holder
                        // is not bound to a current position, so listeners should check for -1.
                        callback.onSingleClick(getAdapterPosition());
                    }
                    return super.onSingleTapConfirmed(e);
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    if (callback != null) {
                        callback.onDoubleClick(getAdapterPosition());
                    }
                    return super.onDoubleTap(e);
                }

                @Override
                public boolean onDoubleTapEvent(MotionEvent e) {
                    return super.onDoubleTapEvent(e);
                }
            });
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            gestureDetector.onTouchEvent(event);
            // Returning true claims the whole touch sequence, starting with ACTION_DOWN, which
            // GestureDetector needs in order to detect taps and double taps.
            return true;
        }

        public void setClient(Context context, AMSDKMeetingClient client) {
            if (renderViewController != null) {
                renderViewController.setClient(context, client);
            }
        }


    }

    /**
     * 更新某个状态之后，调用 notifyDataSetChanged()
     */
    public void updateUser(AMSDKMeetingClient client) {
        if (client == null) {
            return;
        }
        int idx = getUserIndex(client.getUuid());
        if (idx >= 0) {
            mUsers.set(idx, client);
            notifyDataSetChanged();
        }
    }

    /**
     * Returns null for any position outside the list instead of throwing.
     */
    public AMSDKMeetingClient getUser(int position) {
        if (position >= 0 && position < mUsers.size()) {
            return mUsers.get(position);
        }
        return null;
    }

    public int getRow() {
        return mRows;
    }

    public int getCol() {
        return mCols;
    }

    /**
     * Null on either side is never equal; otherwise the same instance, or the same uuid together
     * with the same name, counts as a match.
     */
    private static boolean isUserEquals(AMSDKMeetingClient user1, AMSDKMeetingClient user2) {
        if (user1 == null || user2 == null) {
            return false;
        }
        if (user1 == user2) {
            return true;
        }
        return TextUtils.equals(user1.getUuid(), user2.getUuid()) && TextUtils.equals(user1.getName(), user2.getName());
    }

    /**
     * 获取render view规格
     */
    @Nullable
    public Point getViewSize(int userSize) {
        if (!DimensionHelper.isLandscape()) {
            //竖屏
            if (userSize == 1) {
                return new Point(DimensionHelper.getScreenWidth(), DimensionHelper.getScreenHeight());
            } else if (userSize <= 4) {
                return new Point(DimensionHelper.getScreenWidth() / 2, DimensionHelper.getScreenWidth() / 2);
            } else {
                return new Point(DimensionHelper.getScreenWidth() / 3, DimensionHelper.getScreenWidth() / 3);
            }
        } else {
            if (userSize == 1) {
                return new Point(DimensionHelper.getScreenHeight(), DimensionHelper.getScreenWidth());
            } else if (userSize == 2) {
                return new Point(DimensionHelper.getScreenHeight() / 2, DimensionHelper.getScreenWidth());
            } else if (userSize <= 4) {
                return new Point(DimensionHelper.getScreenHeight() / 2, DimensionHelper.getScreenWidth() / 2);
            } else if (userSize <= 6) {
                return new Point(DimensionHelper.getScreenHeight() / 3, DimensionHelper.getScreenWidth() / 2);
            } else {
                return new Point(DimensionHelper.getScreenHeight() / 3, DimensionHelper.getScreenWidth() / 3);
            }
        }
    }

}
