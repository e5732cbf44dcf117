/*
 * Loads a live room's detail and, when the signed-in user created that room, follows it with an
 * anchor-join request whose response replaces the detail. The work runs on a background thread and
 * results arrive on the UI thread, through the scheduler pair given to the base use case. Each
 * network call resubscribes up to three times on error.
 */
package com.alibaba.live.anchor.extra

import com.alibaba.cloudmeeting.live.common.data.LiveDetailData
import com.alibaba.footstone.extension.BundlePlatform
import com.alibaba.live.anchor.repository.AnchorRepository
import com.alibaba.live.anchor.repository.createLiveNetworkRepository
import com.obravex.thanosapiservice.user.IUserService
import com.obravex.uiskeleton.executor.BackgroudThread
import com.obravex.uiskeleton.executor.UIThread
import com.obravex.uiskeleton.interactor.ObservableUseCase
import io.reactivex.Observable

class LiveAnchorJoinUseCase : ObservableUseCase<LiveDetailData, String>(BackgroudThread(), UIThread()) {

    override fun interact(liveUuid: String): Observable<LiveDetailData> {
        return createLiveNetworkRepository(AnchorRepository::class.java)
                .liveDetail(liveUuid)
                .retry(3)
                .flatMap {
                    // The account is compared to the creator id; for anyone else, the fetched
                    // detail passes through unchanged and no join request is sent.
                    if(BundlePlatform.getBundleContext().getGlobalService(IUserService::class.java).userAccount == it.creatorId) {
                        createLiveNetworkRepository(AnchorRepository::class.java).enterLiveRoom(liveUuid).retry(3)
                    } else Observable.just(it)
                }
    }
}
