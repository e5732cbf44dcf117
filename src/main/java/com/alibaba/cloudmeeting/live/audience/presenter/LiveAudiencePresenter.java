/*
 * Turns the audience's join, leave and detail requests into network calls and forwards each
 * outcome to the attached ILiveAudienceView. Each method reads the view once when it is called,
 * and a null view simply drops the result. Join and detail subscriptions go through addDisposable,
 * while the leave call is subscribed on its own. Join and detail errors also show a toast whenever
 * ErrorMsgUtil yields a non-empty message.
 */
package com.alibaba.cloudmeeting.live.audience.presenter;

import android.text.TextUtils;

import com.alibaba.cloudmeeting.live.audience.api.IAudienceApi;
import com.alibaba.cloudmeeting.live.common.data.AudienceJoinData;
import com.alibaba.cloudmeeting.live.common.data.LiveDetailData;
import com.obravex.baseutil.Platform;
import com.obravex.network.Network;
import com.obravex.uikit.util.ToastUtils;
import com.obravex.uiskeleton.presenter.RxPresenter;
import com.obravex.uiskeleton.util.ErrorMsgUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

/**
 * Each request builds its API from the "Auth" retrofit, runs on Schedulers.io() and delivers
 * results on the main thread.
 */
public class LiveAudiencePresenter extends RxPresenter<ILiveAudienceView> {

    public void joinLive(String liveUUID, String password) {
        // An empty or null liveUUID returns with no request and no view callback, so the view gets
        // no failure notice either.
        if (TextUtils.isEmpty(liveUUID)) {
            return;
        }
        IAudienceApi audienceApi = Network.getRetrofit("Auth").create(IAudienceApi.class);
        // This snapshot, not a fresh getView call, is what the observer uses when the response
        // arrives.
        ILiveAudienceView view = getView();
        // Kept until onDestroyed, so a viewer who left meanwhile is not joined afterwards.
        addDisposable(audienceApi.audienceJoin(liveUUID, password)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<AudienceJoinData>() {
                    @Override
                    public void onNext(AudienceJoinData data) {
                        if (view != null) {
                            // A null data is reported as success with an empty play URL rather
                            // than as a failure.
                            view.onLiveJoinSuccess(data != null ? data.getPlayUrl() : "");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The toast comes before onLiveJoinFail and only when the extracted
                        // message is non-empty, but the view callback fires either way.
                        String errMsg = ErrorMsgUtil.getErrorMsg(e);
                        if (!TextUtils.isEmpty(errMsg)) {
                            ToastUtils.show(Platform.getContext(), errMsg);
                        }
                        if (view != null) {
                            view.onLiveJoinFail();
                        }
                    }

                    // Nothing happens on completion, because success is signalled by onNext alone.
                    @Override
                    public void onComplete() {
                    }
                }));
    }

    /**
     * Unlike joinLive, liveUUID is not checked here and a failure shows no toast. The leave is not
     * disposed with the presenter, so it still reaches the server as the screen closes.
     */
    public void leaveLive(String liveUUID) {
        IAudienceApi audienceApi = Network.getRetrofit("Auth").create(IAudienceApi.class);
        ILiveAudienceView view = getView();
        audienceApi.audienceLeave(liveUUID)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<String>() {
                    @Override
                    public void onNext(String token) {
                        // Any emitted value counts as a successful leave, whatever the String
                        // contains.
                        if (view != null) {
                            view.onAudienceLeaveSuccess();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (view != null) {
                            view.onAudienceLeaveFail();
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * liveUUID is sent unchecked, and the subscription is registered through addDisposable like
     * joinLive.
     */
    public void getLiveDetailInfo(String liveUUID) {
        IAudienceApi audienceApi = Network.getRetrofit("Auth").create(IAudienceApi.class);
        ILiveAudienceView view = getView();
        addDisposable(audienceApi.getLiveDetailInfo(liveUUID)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<LiveDetailData>() {
                    @Override
                    public void onNext(LiveDetailData data) {
                        if (view != null) {
                            view.onLiveDetailLoaded(data);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (view != null) {
                            // Here the view hears of the failure before the toast, which is the
                            // reverse of joinLive's order.
                            view.onLiveDetailFail();
                        }
                        String errMsg = ErrorMsgUtil.getErrorMsg(e);
                        if (!TextUtils.isEmpty(errMsg)) {
                            ToastUtils.show(Platform.getContext(), errMsg);
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }
}
