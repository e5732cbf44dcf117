/*
 * Callbacks reporting the start, success or failure of adding members and rooms; failures carry
 * the Throwable.
 */
package com.alibaba.meeting.detail.activity;

public interface IMeetingControlView {

    void onBeginAddMember();

    void onAddMemberSuccess();

    void onAddMemberFail(Throwable throwable);

    void onBeginAddRoom();

    void onAddRoomSuccess();

    void onAddRoomFail(Throwable throwable);
}
