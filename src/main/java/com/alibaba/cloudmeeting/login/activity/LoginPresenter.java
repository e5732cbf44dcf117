/*
 * Drives the login entry screen: it loads the login config, opens the H5 login page, starts login,
 * routes to home, and sets up the API gateway for an account. The gateway chain runs
 * getLoginTokenData, which fetches a seed and turns it into an OTP code, then getApiGateInfo,
 * which sends that code and hands the reply to ApiGateConfigHelper to install the network;
 * checkApiGateInfo instead reinstalls from cache without any request. Each request runs on the io
 * scheduler and reports to the view on the main thread. The view is read once per call, so later
 * callbacks still go to that instance, and a null view silently drops them.
 */
package com.alibaba.cloudmeeting.login.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;

import com.obravex.mvp.RxPresenter;
import com.alibaba.cloudmeeting.login.ILoginApi;
import com.alibaba.cloudmeeting.login.ILoginConfigListener;
import com.alibaba.cloudmeeting.login.ThanosLoginManager;
import com.alibaba.cloudmeeting.login.apigate.ApiGateConfigHelper;
import com.alibaba.cloudmeeting.login.bean.CompanyCodeData;
import com.alibaba.cloudmeeting.login.bean.LoginConfigData;
import com.alibaba.cloudmeeting.login.bean.UemApiGateInfo;
import com.alibaba.cloudmeeting.login.bean.UemTokenSeed;
import com.alibaba.footstone.extension.BundlePlatform;
import com.obravex.apiservice.token.TokenService;
import com.obravex.baseutil.Platform;
import com.obravex.h5plugin.H5Manager;
import com.obravex.network.Network;
import com.obravex.network.exception.HttpException;
import com.obravex.uikit.util.ToastUtils;
import com.ut.device.UTDevice;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

public class LoginPresenter extends RxPresenter<LoginEntryView> {

    /**
     * 加载登录数据
     */
    public void loadLoginInfo(String accessCode) {
        // Read before the request so the listener below calls back to this instance; if no view is
        // attached now, both outcomes are dropped.
        LoginEntryView iLoginEntryView = getView();
        // Only success or failure reaches the view; the config itself is not passed on, and
        // gotoMoziH5LoginPage reads it back from the login manager.
        ThanosLoginManager.getInstance().requestLoginConfig(accessCode, new ILoginConfigListener() {
            @Override
            public void onLoginConfigSuccess(LoginConfigData loginConfig) {
                if (iLoginEntryView != null) {
                    iLoginEntryView.loadLoginDataSuccess();
                }
            }

            @Override
            public void onLoginConfigFail() {
                if (iLoginEntryView != null) {
                    iLoginEntryView.loadLoginDataFail();
                }
            }
        });
    }

    /**
     * 跳转到墨子登录页面
     */
    public void gotoMoziH5LoginPage() {
        // Reads whatever config the login manager holds at this moment; no request is made here.
        LoginConfigData loginConfigData = ThanosLoginManager.getInstance().getLoginConfigData();

        // Each level may be missing, so the page opens only when the config, its content and a
        // non-empty loginUrl all exist; otherwise the call does nothing and the view is not told.
        if (loginConfigData != null
                && loginConfigData.getData() != null
                && !TextUtils.isEmpty(loginConfigData.getData().loginUrl)) {
            H5Manager.getInstance().startPage(Platform.getContext(), loginConfigData.getData().loginUrl, "Thanos", "");
        }
    }

    /**
     * 开始登录
     */
    public void startLogin(String uniqueCode) {
        // Delegates entirely to the login manager; the outcome is not reported through this
        // presenter.
        ThanosLoginManager.getInstance().login(uniqueCode);
    }

    /**
     * 处理登录后续
     */
    public void handleLoginPostProcess(Intent intent) {
        // 跳转首页
       gotoHome(intent);
    }

    /**
     * 跳转到Home首页
     */
    private void gotoHome(Intent intent) {
        Intent homeIntent = BundlePlatform.getBundleContext()
                .getRouterIntent(Platform.getContext(), "home");
        Context from = Platform.getContext();
        // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a non-Activity context;
        // setFlags also replaces any flags the router put on the intent.
        if (!(from instanceof Activity)) {
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        from.startActivity(homeIntent);
    }

    /**
     * 获取公司码
     */
    public void getCompanyCode(String account) {
        // Uses the network named "Auth", the same name under which ApiGateConfigHelper installs
        // the gateway domain, app key and secret.
        ILoginApi loginApi = Network.getRetrofit("Auth").create(ILoginApi.class);
        LoginEntryView iLoginEntryView = getView();
        loginApi.getCompanyCode(account)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<CompanyCodeData>() {
                    @Override
                    public void onNext(CompanyCodeData companyCodeData) {
                        // A reply without a tenant counts as failure with an empty message; with a
                        // tenant, its code is passed on even if it is null.
                        if (companyCodeData != null && companyCodeData.tenant != null) {
                            if (iLoginEntryView != null) {
                                iLoginEntryView.onLoadCompanyCodeSuccess(companyCodeData.tenant.code);
                            }
                        } else {
                            if (iLoginEntryView != null) {
                                iLoginEntryView.onLoadCompanyCodeFail("");
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Unlike the gateway methods below, the HttpException toast is shown only
                        // while a view exists, and only after the view has been told.
                        if (iLoginEntryView != null) {
                            iLoginEntryView.onLoadCompanyCodeFail(e.getLocalizedMessage());

                            if (e instanceof HttpException) {
                                ToastUtils.showToast(Platform.getContext(), ((HttpException) e).message());
                            }
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * 获取登录token
     */
    public void getLoginTokenData(String account) {
        LoginEntryView iLoginEntryView = getView();

        // Looked up before the request; when no TokenService is registered the seed is still
        // fetched, but the result is then reported as a failure.
        TokenService tokenService = BundlePlatform.getBundleContext().getGlobalService(TokenService.class);

        ILoginApi loginApi = Network.getRetrofit("UemControl")
                .create(ILoginApi.class);
        // The same device id is sent again in getApiGateInfo alongside the OTP code derived from
        // this reply.
        loginApi.getLoginTokenData(UTDevice.getUtdid(Platform.getContext()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<UemTokenSeed>() {
                    @Override
                    public void onNext(UemTokenSeed tokenSeed) {
                        if (tokenService != null) {
                            // The seed arrives Base64-encoded; its bytes become text with the
                            // platform default charset before reaching the token service.
                            String seedText = new String(Base64.decode(tokenSeed.seed, Base64.DEFAULT));
                            // The counter is serverTime integer-divided by 30, so 60 through 89
                            // all give 2 and the same code; success continues in getApiGateInfo
                            // instead of reporting to the view here.
                            String otpCode = tokenService.getTokenWithSeed(seedText, tokenSeed.serverTime / 30);
                            getApiGateInfo(account, otpCode);
                        } else {
                            if (iLoginEntryView != null) {
                                iLoginEntryView.onLoadApiGateInfoFail();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The toast appears even with no view attached; the view then gets the
                        // same failure callback as for a missing TokenService.
                        if (e instanceof HttpException) {
                            ToastUtils.showToast(Platform.getContext(), ((HttpException) e).message());
                        }

                        if (iLoginEntryView != null) {
                            iLoginEntryView.onLoadApiGateInfoFail();
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Second step of the gateway chain, fed by getLoginTokenData; the same otpCode is sent with
     * the request and then serves as the key source for decrypting the returned secret.
     */
    public void getApiGateInfo(String account, String otpCode) {
        LoginEntryView iLoginEntryView = getView();

        ILoginApi loginApi = Network.getRetrofit("UemControl")
                .create(ILoginApi.class);
        loginApi.getApiGateInfo(account,
                UTDevice.getUtdid(Platform.getContext()),
                otpCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<UemApiGateInfo>() {
                    @Override
                    public void onNext(UemApiGateInfo apiGateInfo) {
                        if (apiGateInfo != null) {
                            // configNetwork returns false when the domain, app key or decrypted
                            // secret is empty, which covers a secret that fails to decrypt with
                            // this otpCode.
                            if (ApiGateConfigHelper.configNetwork(apiGateInfo, otpCode)) {
                                if (iLoginEntryView != null) {
                                    // Success goes through the company code callback, so this flow
                                    // and getCompanyCode end at the same view method.
                                    iLoginEntryView.onLoadCompanyCodeSuccess(apiGateInfo.companyCode);
                                }
                            } else if (iLoginEntryView != null) {
                                iLoginEntryView.onLoadApiGateInfoFail();
                            }
                        } else {
                            if (iLoginEntryView != null) {
                                iLoginEntryView.onLoadApiGateInfoFail();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (e instanceof HttpException) {
                            ToastUtils.showToast(Platform.getContext(), ((HttpException) e).message());
                        }

                        if (iLoginEntryView != null) {
                            iLoginEntryView.onLoadApiGateInfoFail();
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * 检查缓存的API网关参数，存在则安装网络
     */
    public boolean checkApiGateInfo() {
        // True whenever storage returns an entry; the cached secret is installed as is because it
        // was stored already decrypted.
        return ApiGateConfigHelper.checkCachedApiGateInfo();
    }
}
