/*
 * Joins a meeting by code and password through the meeting repository and emits only the entry
 * credentials from the response. The work is set to run on a background thread with results
 * delivered on the UI thread.
 */
package com.alibaba.meeting.schedule

import com.alibaba.footstone.extension.BundlePlatform
import com.alibaba.meeting.createMeetingNetwork
import com.alibaba.meeting.getNetworkConfig
import com.obravex.thanosapiservice.user.IUserService
import com.obravex.uiskeleton.executor.BackgroudThread
import com.obravex.uiskeleton.executor.UIThread
import com.obravex.uiskeleton.interactor.ObservableUseCase
import io.reactivex.Observable

class JoinMeetingUseCase :
    ObservableUseCase<MeetingEntryDetail, JoinMeetingParam>(BackgroudThread(), UIThread()) {
    override fun interact(param: JoinMeetingParam?): Observable<MeetingEntryDetail> {
        if (param != null) {
            val userService =
                BundlePlatform.getBundleContext().getGlobalService(IUserService::class.java)
            // An explicit name wins; otherwise the user's nickname, and an empty string if both
            // are missing.
            val userName = param.userName ?: userService.userInfo?.nickName
            return createMeetingNetwork(MeetingRepository::class.java)
                .joinMeeting(getNetworkConfig(), param.meetingCode, userName ?: "", param.password)
                .map { it.meetingInfo }
        }

        // A null param becomes an error emission rather than a thrown exception.
        return Observable.error(IllegalArgumentException("param is empty"))
    }

}
