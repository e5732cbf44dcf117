/*
 * Drives the trusted-device screen: loading the device list and deleting, freezing or unfreezing
 * one device, each through IDeviceManageApi on the Retrofit client obtained with the "Auth" key.
 * Every method captures the current view once, subscribes on an io thread and observes on the
 * Android main thread, then reports success or failure through the matching IDevicemanageView
 * callback. The methods share no state, so they can be called in any order, and each response is
 * handled only by its own observer.
 */
package com.alibaba.cloudmeeting.main.presenter;

import com.alibaba.cloudmeeting.R;
import com.obravex.uiskeleton.presenter.RxPresenter;
import com.alibaba.cloudmeeting.main.api.IDeviceManageApi;
import com.alibaba.cloudmeeting.main.data.DeleteDeviceResult;
import com.alibaba.cloudmeeting.main.data.FrozenDeviceResult;
import com.alibaba.cloudmeeting.main.data.TrustDeviceData;
import com.alibaba.cloudmeeting.main.data.TrustDeviceDataList;
import com.alibaba.cloudmeeting.main.data.UnfreezeDeviceResult;
import com.alibaba.footstone.extension.BundlePlatform;
import com.obravex.baseutil.Platform;
import com.obravex.network.Network;
import com.obravex.network.exception.HttpException;
import com.obravex.thanosapiservice.user.IUserService;
import com.obravex.uikit.util.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

public class DeviceManagePresenter extends RxPresenter<IDevicemanageView> {

    public void loadDeviceData() {
        // Looked up once per load; if it is null no device is matched as the current one, so
        // currentDeviceData stays null and every device is returned in the list.
        IUserService userService = BundlePlatform.getBundleContext().getGlobalService(IUserService.class);
        // Captured before subscribing, so all callbacks of this request go to the view present at
        // call time; each use is null-checked.
        final IDevicemanageView devicemanageView = getView();
        Network.getRetrofit("Auth").create(IDeviceManageApi.class)
                .getTrustDevice(1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<TrustDeviceDataList>() {
                    @Override
                    public void onNext(TrustDeviceDataList trustDeviceDataList) {
                        // A missing body or missing list is treated as a load failure; the error
                        // toast is shown only when a view is attached.
                        if(null == trustDeviceDataList || null == trustDeviceDataList.deviceList) {
                            if(null != devicemanageView) {
                                devicemanageView.onDeviceListLoadFail();
                                ToastUtils.showToastRes(Platform.getContext(), R.string.device_info_load_error);
                            }
                            return;
                        }

                        TrustDeviceData currentDeviceData = null;

                        // The current device is reported separately from the other trusted devices
                        for(TrustDeviceData deviceData : trustDeviceDataList.deviceList) {
                            // Matching compares each device's umid with the user service's UMID,
                            // and the first match wins.
                            if(null != userService && deviceData.umid.equals(userService.getUMID())) {
                                currentDeviceData = deviceData;
                                break;
                            }
                        }
                        if(null != currentDeviceData) {
                            // Removes the matched entry from the response list itself. Example:
                            // devices A, B, C where B matches yield currentDeviceData B and a list
                            // of A and C, so the current device is not shown twice.
                            trustDeviceDataList.deviceList.remove(currentDeviceData);
                        }

                        if(null != devicemanageView) {
                            // currentDeviceData is null here when no device matched.
                            devicemanageView.onDeviceListLoaded(currentDeviceData, trustDeviceDataList.deviceList);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any error reports a load failure; only an HttpException also shows its
                        // message as a toast.
                        if(null != devicemanageView) {
                            devicemanageView.onDeviceListLoadFail();
                        }
                        if(e instanceof HttpException) {
                            HttpException httpException = (HttpException) e;
                            ToastUtils.showToast(Platform.getContext(), httpException.message());
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Deletes the given device, identified by its tenantCode, account and umid, with isForce
     * passed through unchanged. A null device returns before any request or callback.
     */
    public void deleteDevice(final TrustDeviceData deviceData, boolean isForce) {
        if(null == deviceData) {
            return;
        }

        final IDevicemanageView devicemanageView = getView();

        Network.getRetrofit("Auth").create(IDeviceManageApi.class)
                .deleteDevice(deviceData.tenantCode, deviceData.account, deviceData.umid, isForce)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<DeleteDeviceResult>() {
                    @Override
                    public void onNext(DeleteDeviceResult deleteDeviceResult) {
                        // A non-null result reports the umid from the response, not the one sent;
                        // a null result reports a failure with empty umid and error code.
                        if(null != deleteDeviceResult) {
                            if(null != devicemanageView) {
                                devicemanageView.onDeviceDelete(deleteDeviceResult.umid);
                            }

                        } else {
                            if(null != devicemanageView) {
                                devicemanageView.onDeviceDeleteFail("", "");
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Every error first reports a failure with empty strings. An HttpException
                        // then also shows its message and reports a second failure carrying the
                        // requested umid and the HTTP error code, so the view may receive two fail
                        // callbacks for one error.
                        if(null != devicemanageView) {
                            devicemanageView.onDeviceDeleteFail("", "");
                        }
                        if(e instanceof HttpException) {
                            HttpException httpException = (HttpException) e;
                            ToastUtils.showToast(Platform.getContext(), httpException.message());
                            if(null != devicemanageView) {
                                devicemanageView.onDeviceDeleteFail(deviceData.umid, httpException.code());
                            }
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Same flow as deleteDevice but through freezeDevice and the freeze callbacks: a null device
     * is ignored, isForce is passed through, and success reports the umid returned by the server.
     */
    public void freezeDevice(final TrustDeviceData deviceData, boolean isForce) {
        if(null == deviceData) {
            return;
        }

        final IDevicemanageView devicemanageView = getView();

        Network.getRetrofit("Auth").create(IDeviceManageApi.class)
                .freezeDevice(deviceData.tenantCode, deviceData.account, deviceData.umid, isForce)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<FrozenDeviceResult>() {
                    @Override
                    public void onNext(FrozenDeviceResult frozenDeviceResult) {
                        // A null response counts as a failure with empty umid and error code.
                        if(null != frozenDeviceResult) {
                            if(null != devicemanageView) {
                                devicemanageView.onDeviceFreeze(frozenDeviceResult.umid);
                            }

                        } else {
                            if(null != devicemanageView) {
                                devicemanageView.onDeviceFreezeFail("", "");
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An HttpException yields a toast and a second failure callback with the
                        // requested umid and HTTP code, after the first empty one.
                        if(null != devicemanageView) {
                            devicemanageView.onDeviceFreezeFail("", "");
                        }
                        if(e instanceof HttpException) {
                            HttpException httpException = (HttpException) e;
                            ToastUtils.showToast(Platform.getContext(), httpException.message());
                            if(null != devicemanageView) {
                                devicemanageView.onDeviceFreezeFail(deviceData.umid, httpException.code());
                            }
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Unfreezes the given device; unlike delete and freeze it takes no force flag. A null device
     * returns without a request.
     */
    public void unfreezeDevice(final TrustDeviceData deviceData) {
        if(null == deviceData) {
            return;
        }

        final IDevicemanageView devicemanageView = getView();

        Network.getRetrofit("Auth").create(IDeviceManageApi.class)
                .unfreezeDevice(deviceData.tenantCode, deviceData.account, deviceData.umid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<UnfreezeDeviceResult>() {
                    @Override
                    public void onNext(UnfreezeDeviceResult unfreezeDeviceResult) {
                        // Success reports the umid from the response; a null response reports an
                        // empty failure.
                        if(null != unfreezeDeviceResult) {
                            if(null != devicemanageView) {
                                devicemanageView.onDeviceUnfreeze(unfreezeDeviceResult.umid);
                            }

                        } else {
                            if(null != devicemanageView) {
                                devicemanageView.onDeviceUnfreezeFail("", "");
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Same two-step failure reporting as the delete and freeze error paths.
                        if(null != devicemanageView) {
                            devicemanageView.onDeviceUnfreezeFail("", "");
                        }
                        if(e instanceof HttpException) {
                            HttpException httpException = (HttpException) e;
                            ToastUtils.showToast(Platform.getContext(), httpException.message());
                            if(null != devicemanageView) {
                                devicemanageView.onDeviceUnfreezeFail(deviceData.umid, httpException.code());
                            }
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
