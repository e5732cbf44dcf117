/*
 * Feeds a RecyclerView with a meeting's online participants, split into a meeting-room section and
 * a people section, each under a titled bar, and optionally preceded by an invite-tools row. Two
 * linked lists hold the clients: setMembers seeds them, and handleListChange and handleStateChange
 * later add, replace or remove entries matched by UUID. After a change the lists are usually
 * re-sorted by onArrayListChange, and notifyDataSetChanged redraws every row. Positions are
 * therefore never stored: getItemViewType derives a row kind from the two list sizes, and the bind
 * methods turn a position back into a list index with the get...RealPosition helpers. Row taps and
 * invite buttons are forwarded to an optional MemberListClickListener.
 */
package com.alibaba.meeting.detail.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.meeting.R;
import com.alibaba.meeting.detail.event.ClientListChangeEvent;
import com.alibaba.meeting.detail.event.ClientStateChangeEvent;
import com.alibaba.meeting.detail.utils.MeetingUtils;
import com.obravex.meeting.api.member.AMSDKClientListEvent;
import com.obravex.meeting.api.member.AMSDKClientType;
import com.obravex.meeting.api.member.AMSDKMeetingClient;
import com.obravex.meeting.api.member.AMSDKStatusEvent;
import com.obravex.utils.AvatarUtilsKt;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class MemberListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "MemberListAdapter";

    /**
     * Whether position 0 is the invite-tools row; it is fixed at construction, and every position
     * calculation below shifts by one when it is true.
     */
    private final boolean mNeedAddMemberTools;
    /**
     * When true, every room row shows its action entry, not only the publisher's.
     */
    private final boolean mIsMasterUser;

    /** 在线联系人 */
    private LinkedList<AMSDKMeetingClient> mUserAttends = new LinkedList<>();
    /**
     * Meeting-room clients, drawn before the people section; every client whose type is not a
     * meeting room is looked up in mUserAttends instead.
     */
    private LinkedList<AMSDKMeetingClient> mRoomAttends = new LinkedList<>();

    /**
     * Row kinds returned by getItemViewType and dispatched on by onCreateViewHolder and
     * onBindViewHolder.
     */
    private static final int TYPE_USER_BAR = 0;
    private static final int TYPE_ROOM_BAR = 1;
    private static final int TYPE_USER_ITEM = 2;
    private static final int TYPE_ROOM_ITEM = 3;
    private static final int TYPE_MEM_ADD_TOOL = 4;

    private Context mContext;
    private LayoutInflater mLayoutInflater;

    private MemberListClickListener mClickListener;

    /**
     * With a null context both mContext and mLayoutInflater stay null, so onCreateViewHolder and
     * the bind methods need a non-null context before any row is shown.
     */
    public MemberListAdapter(Context context, boolean needAddMemberTools, boolean isMasterUser) {
        if (context != null) {
            mContext = context;
            mLayoutInflater = LayoutInflater.from(context);
        }
        this.mNeedAddMemberTools = needAddMemberTools;
        this.mIsMasterUser = isMasterUser;
    }

    public void setListClickListener(MemberListClickListener clickListener) {
        this.mClickListener = clickListener;
    }

    /**
     * Replaces both lists, keeping only clients whose isOnline is true, then sorts and redraws the
     * whole list; rooms and members are filtered independently.
     */
    public void setMembers(@NonNull List<AMSDKMeetingClient> members, @NonNull List<AMSDKMeetingClient> rooms) {
        setMemberClients(members);
        setConfClients(rooms);
        onArrayListChange();
        notifyDataSetChanged();
    }

    /**
     * Clearing first means repeated calls replace rather than accumulate; input order is kept
     * until onArrayListChange sorts it.
     */
    private void setMemberClients(@NonNull final List<AMSDKMeetingClient> data) {
        mUserAttends.clear();
        if (!data.isEmpty()) {
            for (AMSDKMeetingClient client : data) {
                if(client.isOnline()) {
                    mUserAttends.add(client);
                }
            }
        }
    }

    private void setConfClients(@NonNull final List<AMSDKMeetingClient> data) {
        mRoomAttends.clear();
        if (!data.isEmpty()) {
            for (AMSDKMeetingClient client : data) {
                if(client.isOnline()) {
                    mRoomAttends.add(client);
                }
            }
        }
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder result = null;
        if (viewType == TYPE_MEM_ADD_TOOL) {
            View addToolView = mLayoutInflater.inflate(R.layout.layout_member_addop, parent, false);
            result = new AddToolViewHolder(addToolView);
        } else if (viewType == TYPE_ROOM_BAR) {
            View confBarView = mLayoutInflater.inflate(R.layout.layout_member_list_conf_bar, parent, false);
            result = new BarViewHolder(confBarView);
        } else if (viewType == TYPE_USER_BAR) {
            View userBarView = mLayoutInflater.inflate(R.layout.layout_member_list_conf_bar, parent, false);
            result = new BarViewHolder(userBarView);
        } else if (viewType == TYPE_ROOM_ITEM) {
            View roomItemView = mLayoutInflater.inflate(R.layout.layout_member_list_item, parent, false);
            result = new ItemViewHolder(roomItemView);
        } else if (viewType == TYPE_USER_ITEM) {
            View userItemView = mLayoutInflater.inflate(R.layout.layout_member_list_item, parent, false);
            result = new ItemViewHolder(userItemView);
        }
        return result;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The type is recomputed from the current list sizes rather than read from the holder, so
        // it reflects the data as of this bind.
        int type = getItemViewType(position);
        switch (type) {
            case TYPE_MEM_ADD_TOOL:
                onBindAddToolViewHolder(holder, position);
                break;
            case TYPE_ROOM_ITEM:
                onBindConfItemViewHolder(holder, position);
                break;
            case TYPE_USER_ITEM:
                onBindPeopleItemViewHolder(holder, position);
                break;
            case TYPE_ROOM_BAR:
                onBindRoomBarViewHolder(holder, position);
                break;
            case TYPE_USER_BAR:
                onBindUserBarViewHolder(holder, position);
                break;

            default:
                break;
        }
    }

    /**
     * Worked layout with tools on, 2 rooms and 3 users: 0 tools, 1 room bar, 2-3 rooms, 4 people
     * bar, 5-7 people, matching getItemCount's 3+1+2+1+1 = 8.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0 && mNeedAddMemberTools) {
            return TYPE_MEM_ADD_TOOL;
        }
        // Index of the first section bar: 1 when the tools row takes position 0, otherwise 0.
        int confBarPosition = mNeedAddMemberTools ? 1 : 0;
        // Index of the last room row; with tools on and 2 rooms it is 1 + 2 = 3, so the people bar
        // lands at 4.
        int confEndPossition = confBarPosition + mRoomAttends.size();
        int userBarPosition = confEndPossition + 1;
        if (mRoomAttends.size() > 0) {
            if (position == confBarPosition) {
                /* 获取会议室标题 */
                return TYPE_ROOM_BAR;
            } else if (position <= confEndPossition) {
                /* 获取会议室列表 */
                return TYPE_ROOM_ITEM;
            } else if (position == userBarPosition) {
                return TYPE_USER_BAR;
            } else {
                /** 获取联系人列表 */
                return TYPE_USER_ITEM;
            }
        } else {
            // With no rooms the room bar is not shown and the people bar takes its slot.
            if (position == confBarPosition) {
                //获取“联系人”标题
                return TYPE_USER_BAR;
            } else {
                //获取联系人列表
                return TYPE_USER_ITEM;
            }
        }
    }

    private void onBindAddToolViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AddToolViewHolder) {
            AddToolViewHolder viewHolder = (AddToolViewHolder) holder;
            // Listeners are reattached on every bind, replacing those from an earlier use of a
            // recycled holder; mClickListener is read at click time, so it may be set after
            // binding.
            viewHolder.inviteConferenceBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mClickListener != null) {
                        mClickListener.onInviteRoomClicked();
                    }
                }
            });
            viewHolder.inviteMemberBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mClickListener != null) {
                        mClickListener.onInviteMemberClicked();
                    }
                }
            });
        }
    }

    private void onBindRoomBarViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BarViewHolder) {
            BarViewHolder viewHolder = (BarViewHolder) holder;
            // Title text followed by the count in parentheses, e.g. "(2)" when two rooms are
            // listed.
            viewHolder.barTitleView.setText(mContext.getResources()
                    .getString(R.string.member_list_conf) + "(" + mRoomAttends.size() + ")");
        }
    }

    private void onBindUserBarViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BarViewHolder) {
            BarViewHolder viewHolder = (BarViewHolder) holder;
            viewHolder.barTitleView.setText(mContext.getResources()
                    .getString(R.string.member_list_people) + "(" + mUserAttends.size() + ")");
        }
    }

    private void onBindConfItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof ItemViewHolder)) {
            return;
        }
        // E.g. with tools on, position 2 maps to room index 0.
        int realPosition = getRoomItemRealPosition(position);
        // Skips binding rather than throwing when the position falls outside the room list.
        if (realPosition < 0 || realPosition >= mRoomAttends.size()) {
            return;
        }
        AMSDKMeetingClient item = mRoomAttends.get(realPosition);
        ItemViewHolder viewHolder = (ItemViewHolder) holder;
        String name = MeetingUtils.getClientName(item);
        AvatarUtilsKt.loadAvatar(viewHolder.avatar, name);
        viewHolder.name.setText(name);
        // Room rows have no ringing label; they show only in-meeting or not-in-meeting.
        int onlineStateRes = item.isOnline() ? R.string.member_list_inmeeting : R.string.member_list_notinmeeting;
        viewHolder.onlineState.setTextColor(mContext.getResources().getColor(R.color.meeting_member_list_status));
        viewHolder.onlineState.setText(mContext.getResources().getString(onlineStateRes));
        viewHolder.voiceIndicator.setSelected(item.isAudioOn());
        viewHolder.voiceIndicator.setVisibility(item.isOnline() ? View.VISIBLE : View.INVISIBLE);
        // A master user sees the action entry on every room, other users only on the publisher's
        // room.
        if (mIsMasterUser || item.isPublisher()) {
            viewHolder.actionEntry.setVisibility(View.VISIBLE);
        } else {
            viewHolder.actionEntry.setVisibility(View.INVISIBLE);
        }
        // The anonymous listener captures this bind's item, so a tap reports the client bound
        // here, even if the list has changed since.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mClickListener != null) {
                    mClickListener.onListItemClicked(item);
                }
            }
        });
    }

    private void onBindPeopleItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof ItemViewHolder)) {
            return;
        }
        int realPosition = getUserItemRealPosition(position);
        if (realPosition < 0 || realPosition >= mUserAttends.size()) {
            return;
        }
        AMSDKMeetingClient item = mUserAttends.get(realPosition);
        // The tag view is shown only for the publisher and removed from layout (GONE) otherwise.
        if (item.isPublisher()) {
            ((ItemViewHolder) holder).selfTag.setVisibility(View.VISIBLE);
        } else {
            ((ItemViewHolder) holder).selfTag.setVisibility(View.GONE);
        }

        ItemViewHolder viewHolder = (ItemViewHolder) holder;
        String name = MeetingUtils.getClientName(item);
        AvatarUtilsKt.loadAvatar(viewHolder.avatar, name);
        viewHolder.name.setText(name);

        int onlineStateRes = item.isOnline() ? R.string.member_list_inmeeting : R.string.member_list_notinmeeting;
        // Ringing replaces the not-in-meeting label only for a client that is offline.
        if (!item.isOnline() && item.isRinging()) {
            onlineStateRes = R.string.conference_is_ring;
        }
        viewHolder.onlineState.setText(mContext.getResources().getString(onlineStateRes));
        viewHolder.onlineState.setTextColor(mContext.getResources().getColor(R.color.meeting_member_list_status));
        // Status text of people rows is dimmed to 40% opacity.
        viewHolder.onlineState.setAlpha(0.4f);
        viewHolder.voiceIndicator.setSelected(item.isAudioOn());
        viewHolder.voiceIndicator.setVisibility(item.isOnline() ? View.VISIBLE : View.INVISIBLE);
        // Unlike room rows, people rows always show the action entry, whatever mIsMasterUser is.
        viewHolder.actionEntry.setVisibility(View.VISIBLE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mClickListener != null) {
                    mClickListener.onListItemClicked(item);
                }
            }
        });
    }

    /**
     * Maps an adapter position to an mRoomAttends index by skipping the room bar and, when
     * present, the tools row.
     */
    public int getRoomItemRealPosition(int position) {
        return mNeedAddMemberTools ? position - 2 : position - 1;
    }

    /**
     * Maps an adapter position to an mUserAttends index. With no rooms only the tools row and
     * people bar precede the people; otherwise the room bar and the room rows do too. Example with
     * tools on and 2 rooms: position 5 gives (5 - 2) - (2 + 1) = 0.
     */
    public int getUserItemRealPosition(int position) {
        if(mRoomAttends.isEmpty()) {
            return mNeedAddMemberTools?position + 0 - 2:position + 0 - 1;
        }
        // skip the room bar and the room items
        return (mNeedAddMemberTools ? position - 2 : position - 1) - (mRoomAttends.size() + 1);
    }

    @Override
    public int getItemCount() {
        //userBar,confBar,tool
        int userSize = mUserAttends.size();
        int confSize = mRoomAttends.size();
        // Each non-empty list adds one bar row; with tools off, no rooms and 4 users the count is
        // 4 + 1 = 5.
        return userSize + (userSize == 0 ? 0 : 1) + confSize + (confSize == 0 ? 0 : 1) + (mNeedAddMemberTools ? 1 : 0);
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        public ImageView avatar;
        public TextView name;
        public TextView onlineState;
        public ImageView voiceIndicator;
        /**
         * Private, but still reachable from the adapter's bind methods because the holder is a
         * nested class of the adapter.
         */
        private ImageView actionEntry;
        public View selfTag;

        public ItemViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.userAvatar);
            name = itemView.findViewById(R.id.userName);
            onlineState = itemView.findViewById(R.id.userDescription);
            voiceIndicator = itemView.findViewById(R.id.icAudioStatus);
            selfTag = itemView.findViewById(R.id.publishFlag);
            actionEntry = itemView.findViewById(R.id.actionEntry);
        }
    }

    public static class BarViewHolder extends RecyclerView.ViewHolder {
        public TextView barTitleView;

        public BarViewHolder(View itemView) {
            super(itemView);
            barTitleView = itemView.findViewById(R.id.bar_title);
        }
    }

    public static class AddToolViewHolder extends RecyclerView.ViewHolder {
        public View inviteMemberBtn;
        public View inviteConferenceBtn;

        public AddToolViewHolder(View itemView) {
            super(itemView);
            inviteMemberBtn = itemView.findViewById(R.id.add_member);
            inviteConferenceBtn = itemView.findViewById(R.id.add_conference);
        }
    }


    /**
     * Replaces an already-listed client, matched by UUID in the list chosen by its type, then
     * re-sorts and redraws; clients not yet listed are ignored, so this never adds.
     */
    public void updateMember(AMSDKMeetingClient updateClient) {
        if (updateClient == null) {
            return;
        }
        int memberIndex = getMemberIndex(updateClient);
        if (memberIndex == -1) {
            return;
        }

        if (updateClient.getClientType() == AMSDKClientType.TYPE_MEETING_ROOM) {
            mRoomAttends.set(memberIndex, updateClient);
        } else {
            mUserAttends.set(memberIndex, updateClient);
        }
        onArrayListChange();
        notifyDataSetChanged();
    }

    /**
     * Linear UUID scan: meeting-room clients are searched in mRoomAttends, every other type in
     * mUserAttends. Returns -1 for null or when no UUID matches.
     */
    private int getMemberIndex(final AMSDKMeetingClient member) {
        if (member == null) {
            return -1;
        }
        if (member.getClientType() == AMSDKClientType.TYPE_MEETING_ROOM) {
            for (int i = 0; i < mRoomAttends.size(); i++) {
                if (member.getUuid().equals(mRoomAttends.get(i).getUuid())) {
                    return i;
                }
            }
        } else {
            for (int i = 0; i < mUserAttends.size(); i++) {
                if (member.getUuid().equals(mUserAttends.get(i).getUuid())) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Audio, video, talking, stream-ready and ringing events only refresh an entry that is already
     * listed; other status events are ignored.
     */
    public void handleStateChange(ClientStateChangeEvent event) {
        AMSDKMeetingClient updateClient = event.getClient();
        if (updateClient == null) {
            return;
        }
        if (event.getEvent() == AMSDKStatusEvent.STATUS_AUDIO) {
            updateMember(updateClient);
        } else if (event.getEvent() == AMSDKStatusEvent.STATUS_VIDEO) {
            updateMember(event.getClient());
        } else if (event.getEvent() == AMSDKStatusEvent.STATUS_ONLINE) {
            // Coming online inserts or replaces the entry, then updateMember re-sorts and redraws;
            // going offline drops it, keeping the lists to online clients.
            if (updateClient.isOnline()) {
                updateOrAddClient(updateClient);
                updateMember(updateClient);
            } else {
                removeClient(updateClient);
            }
            // Redraw here also covers the removal branch, which neither re-sorts nor notifies on
            // its own.
            notifyDataSetChanged();
        } else if (event.getEvent() == AMSDKStatusEvent.STATUS_TALKING) {
            updateMember(updateClient);
        } else if (event.getEvent() == AMSDKStatusEvent.STATUS_STREAM_READY) {
            updateMember(updateClient);
        } else if (event.getEvent() == AMSDKStatusEvent.STATUS_RINGING) {
            updateMember(updateClient);
        }
    }

    public void handleListChange(ClientListChangeEvent event) {
        // EVENT_INIT changes nothing here; only add and remove events alter the lists.
        if (event.getEvent() == AMSDKClientListEvent.EVENT_INIT) {
        } else if (event.getEvent() == AMSDKClientListEvent.EVENT_ADD) {
            memberAddEvent(event.getClients());
            onArrayListChange();
            notifyDataSetChanged();
        } else if (event.getEvent() == AMSDKClientListEvent.EVENT_REMOVE) {
            memberRemoveEvent(event.getClients());
            onArrayListChange();
            notifyDataSetChanged();
        }
    }

    /**
     * A null or empty list leaves the adapter unchanged; the caller still sorts and redraws.
     */
    private void memberAddEvent(List<AMSDKMeetingClient> clientList) {
        if (clientList != null && clientList.size() > 0) {
            for (AMSDKMeetingClient client : clientList) {
                updateOrAddClient(client);
            }
        }
    }

    /**
     * Adds the client when its UUID is not listed, otherwise replaces it in place. Only
     * TYPE_MEETING_ROOM and TYPE_USER clients are stored, and no online check is made here.
     */
    private void updateOrAddClient(AMSDKMeetingClient client) {
        if (client == null) {
            return;
        }
        int memberIndex = getMemberIndex(client);
        if (memberIndex == -1) {
            if (client.getClientType() == AMSDKClientType.TYPE_MEETING_ROOM) {
                mRoomAttends.add(client);
            } else if (client.getClientType() == AMSDKClientType.TYPE_USER) {
                mUserAttends.add(client);
            }
        } else {
            if (client.getClientType() == AMSDKClientType.TYPE_MEETING_ROOM) {
                mRoomAttends.set(memberIndex, client);
            } else if (client.getClientType() == AMSDKClientType.TYPE_USER) {
                mUserAttends.set(memberIndex, client);
            }
        }
    }

    private void memberRemoveEvent(List<AMSDKMeetingClient> clientList) {
        if (clientList != null && clientList.size() > 0) {
            for (AMSDKMeetingClient client : clientList) {
                removeClient(client);
            }
        }
    }

    /**
     * Removes the entry matched by UUID; unknown or null clients are ignored. Removal keeps the
     * remaining order, and the caller is left to redraw.
     */
    private void removeClient(AMSDKMeetingClient removeClient) {
        if (removeClient == null) {
            return;
        }
        int memberIndex = getMemberIndex(removeClient);
        if (memberIndex == -1) {
            return;
        }
        if (removeClient.getClientType() == AMSDKClientType.TYPE_MEETING_ROOM) {
            mRoomAttends.remove(memberIndex);
        } else {
            mUserAttends.remove(memberIndex);
        }
    }

    /**
     * Sorts each list by rank: publisher 0, otherwise online 1, otherwise ringing 2, otherwise 3.
     * Collections.sort is stable, so clients of equal rank keep their relative order. Example: an
     * offline ringing client (2) sorts after online ones (1) and before offline, non-ringing ones
     * (3).
     */
    private void onArrayListChange() {
        if (!mUserAttends.isEmpty()) {
            Collections.sort(mUserAttends, new Comparator<AMSDKMeetingClient>() {
                @Override
                public int compare(AMSDKMeetingClient o1, AMSDKMeetingClient o2) {
                    int base1 = o1.isPublisher() ? 0 : o1.isOnline() ? 1 : o1.isRinging() ? 2 : o1.isOnline() ? 0 : 3;
                    int base2 = o2.isPublisher() ? 0 : o2.isOnline() ? 1 : o2.isRinging() ? 2 : o2.isOnline() ? 0 : 3;
                    // Ranks lie between 0 and 3, so the subtraction cannot overflow.
                    return base1 - base2;
                }
            });
        }

        if (!mRoomAttends.isEmpty()) {
            Collections.sort(mRoomAttends, new Comparator<AMSDKMeetingClient>() {
                @Override
                public int compare(AMSDKMeetingClient o1, AMSDKMeetingClient o2) {
                    int base1 = o1.isPublisher() ? 0 : o1.isOnline() ? 1 : o1.isRinging() ? 2 : o1.isOnline() ? 0 : 3;
                    int base2 = o2.isPublisher() ? 0 : o2.isOnline() ? 1 : o2.isRinging() ? 2 : o2.isOnline() ? 0 : 3;
                    return base1 - base2;
                }
            });
        }
    }

    /**
     * Callbacks for the two invite buttons and for row taps; while no listener is set, taps do
     * nothing.
     */
    public interface MemberListClickListener {
        void onInviteRoomClicked();
        void onInviteMemberClicked();
        void onListItemClicked(AMSDKMeetingClient client);
    }
}
