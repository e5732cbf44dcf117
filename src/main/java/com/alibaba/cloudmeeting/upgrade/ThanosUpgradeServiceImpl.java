/*
 * Asks the server whether an upgrade exists for the current version name. checkUpgrade subscribes
 * on its own and broadcasts any non-null result as a bundle event, ignoring errors and completion.
 * checkUpdate returns the same request unsubscribed, so the caller handles the result itself.
 */
package com.alibaba.cloudmeeting.upgrade;

import com.alibaba.cloudmeeting.upgrade.bean.UpgradeData;
import com.alibaba.footstone.extension.BundlePlatform;
import com.obravex.baseutil.Platform;
import com.obravex.network.Network;
import com.obravex.thanosapiservice.upgrade.IThanosUpgradeService;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

public class ThanosUpgradeServiceImpl implements IThanosUpgradeService {

    @Override
    public void checkUpgrade() {
        // Uses the Retrofit instance registered as "Auth"; the request runs on the IO scheduler
        // and its result is delivered on the main thread.
        Network.getRetrofit("Auth").
                create(IUpgradeApi.class).checkUpgrade(Platform.getVersionName())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<UpgradeData>() {
                    @Override
                    public void onNext(UpgradeData upgradeData) {
                        if (upgradeData != null) {
                            BundlePlatform.getBundleContext().sendEvent(upgradeData);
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

    /**
     * The returned Observable is cold, so no request is sent until the caller subscribes.
     */
    public Observable<UpgradeData> checkUpdate() {
        return Network.getRetrofit("Auth").
                create(IUpgradeApi.class).checkUpgrade(Platform.getVersionName())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
