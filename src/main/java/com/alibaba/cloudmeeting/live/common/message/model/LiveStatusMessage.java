/*
 * Status model that maps the event of a MessageJoinEntity to a RoleAction and keeps the sender's
 * nickname; isJoinMsg checks the mapped action.
 */
package com.alibaba.cloudmeeting.live.common.message.model;

import com.alibaba.cloudmeeting.live.R;
import com.alibaba.cloudmeeting.live.common.message.entity.MessageJoinEntity;
import com.obravex.baseutil.Platform;

/**
 * 直播间在线状态信息
 * 1. join
 * 2. leave
 * 3. start
 * 4. stop
 **/

public class LiveStatusMessage extends BaseLiveInterMessage {


    public enum RoleAction {
        Status_Start_Live,
        Status_End_Live,
        Status_Join_Live,
        Status_Leave_Live;
    }

    public RoleAction roleAction;

    /**
     * The nickname is copied before the event is checked, so an unknown event such as "pause"
     * still updates nickName but leaves roleAction as it was, which is null on a new instance;
     * case is ignored, so "LEAVE" maps to Status_Leave_Live.
     */
    public void from(MessageJoinEntity entity) {
        if (entity != null) {
            nickName = entity.from;
            if (entity.isJoin()) {
                roleAction = RoleAction.Status_Join_Live;
            } else if (entity.isLeave()) {
                roleAction = RoleAction.Status_Leave_Live;
            } else if (entity.isStart()) {
                roleAction = RoleAction.Status_Start_Live;
            } else if (entity.isStop()) {
                roleAction = RoleAction.Status_End_Live;
            }
        }
    }

    /**
     * Returns false while roleAction is still null.
     */
    public boolean isJoinMsg() {
        return roleAction == RoleAction.Status_Join_Live;
    }

    /**
     * Returns the join-room string for every roleAction, including start, stop and leave.
     */
    @Override
    public String getMessageDescription() {
        return Platform.getContext().getString(R.string.live_join_room);
    }
}
