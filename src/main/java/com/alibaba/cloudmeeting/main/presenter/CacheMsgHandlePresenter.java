/*
 * Fetches cached push messages from the server and hands their list to the attached view.
 * getCacheMsg captures the view once, runs the getCacheMessage call on an io thread and delivers
 * the result on the Android main thread, where onNext passes msgList to onCacheMsgLoaded.
 */
package com.alibaba.cloudmeeting.main.presenter;

import com.obravex.uiskeleton.presenter.RxPresenter;
import com.alibaba.cloudmeeting.main.api.ICachedMsgApi;
import com.alibaba.cloudmeeting.main.data.CachedMsgData;
import com.obravex.network.Network;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

public class CacheMsgHandlePresenter extends RxPresenter<ICacheMsgView> {


    public void getCacheMsg() {

        final ICacheMsgView cacheMsgView = getView();

        Network.getRetrofit("Auth")
                .create(ICachedMsgApi.class)
                .getCacheMessage("noused")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<CachedMsgData>() {
                    @Override
                    public void onNext(CachedMsgData cachedMsgData) {
                        // The view captured at call time may be null and the response may be null;
                        // either case drops the result. Errors and completion are not forwarded to
                        // the view.
                        if(null != cacheMsgView && null != cachedMsgData) {
                            cacheMsgView.onCacheMsgLoaded(cachedMsgData.msgList);
                        }

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

}
