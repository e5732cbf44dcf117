/*
 * Keeps the app's single login session: fetches a tenant's login configuration, sends the login
 * request with a freshly generated RSA key pair, and caches and persists the returned LoginData
 * through LoginStorage. The access code sent with the login arrives separately as a
 * LoginAccessCodeEvent and is kept in a field, so login(String) sends whichever code was last
 * delivered, or null if none has been. Login outcomes reach listeners only as LoginResultEvent
 * broadcasts, optionally after a pattern-lock prompt. Logout clears memory and storage, releases
 * the lock, unbinds the token service if it is active, and then publishes a LogoutEvent and opens
 * the guest guide screen. Network callbacks are observed on the main thread, so the cached fields
 * are written there.
 */
package com.alibaba.cloudmeeting.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.cloudmeeting.appbase.sls.ThanosSLSConst;
import com.alibaba.cloudmeeting.certificate.CertificateManager;
import com.alibaba.cloudmeeting.login.bean.LoginConfigData;
import com.alibaba.cloudmeeting.login.bean.LoginData;
import com.alibaba.cloudmeeting.login.event.LoginAccessCodeEvent;
import com.alibaba.cloudmeeting.login.event.LoginResultEvent;
import com.alibaba.cloudmeeting.login.event.LogoutEvent;
import com.alibaba.cloudmeeting.login.storage.LoginStorage;
import com.alibaba.footstone.extension.BundlePlatform;
import com.alibaba.footstone.framework.EventReceiver;
import com.obravex.apiservice.token.TokenService;
import com.obravex.baseutil.Platform;
import com.obravex.baseutil.utils.CertRSAKeyUtils;
import com.obravex.common.log.Logger;
import com.obravex.common.track.MonitorLogger;
import com.obravex.network.Network;
import com.obravex.network.exception.HttpException;
import com.obravex.patternlock.LockCallback;
import com.obravex.patternlock.LockManager;
import com.obravex.uikit.util.ToastUtils;
import com.ta.utdid2.device.UTUtdid;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.security.KeyPair;

public class ThanosLoginManager {

    private static final String TAG = "ThanosLoginManager";
    /**
     * In-memory session: loaded lazily from storage by initLoginData, replaced by onGetLoginInfo,
     * and set to null on logout.
     */
    private LoginData mLoginData;
    /**
     * Assigned only when a config response carries non-null data, so a failed request leaves the
     * previous value in place.
     */
    private LoginConfigData mLoginConfigData;
    private LoginStorage mLoginStorage;
    /**
     * Created eagerly when the class loads; the constructor registers with the bundle context, so
     * that context must be available by then.
     */
    private static ThanosLoginManager sInstance = new ThanosLoginManager();
    /**
     * Null until the first LoginAccessCodeEvent, and an empty string after logout.
     */
    private String mAccessCode;

    private EventReceiver<LoginAccessCodeEvent> mAccessCodeEventReceiver = new EventReceiver<LoginAccessCodeEvent>() {
        @Override
        public void onEvent(LoginAccessCodeEvent loginAccessCodeEvent) {
            mAccessCode = loginAccessCodeEvent.getAccessCode();
        }
    };

    private ThanosLoginManager() {
        mLoginStorage = new LoginStorage();
        BundlePlatform.getBundleContext().registerEventReceiver(LoginAccessCodeEvent.class, mAccessCodeEventReceiver);
    }

    public static ThanosLoginManager getInstance() {
        return sInstance;
    }

    public LoginConfigData getLoginConfigData() {
        return mLoginConfigData;
    }

    public String getAccessCode() {
        return mAccessCode;
    }

    public LoginData getLoginData() {
        return mLoginData;
    }

    /**
     * In overseas storage mode this always reports false, whatever is cached; otherwise user,
     * account and certificate chain must all be present, while certIssueCN is not checked.
     */
    public boolean isLoginDataValid() {
        if (mLoginStorage != null && mLoginStorage.isOverSeaVersion()) {
            return false;
        }

        return mLoginData != null
                && mLoginData.user != null
                && mLoginData.account != null && mLoginData.clientCertChain != null;
    }

    /**
     * Returns whether any data is cached, not whether it is complete: stored data with a null user
     * returns true here but fails isLoginDataValid. Data already in memory is kept rather than
     * reloaded, and CertificateManager is re-initialised from it on every call.
     */
    public boolean initLoginData() {
        if (mLoginStorage != null && mLoginStorage.isOverSeaVersion()) {
            return false;
        }
        if (mLoginData == null) {
            if (mLoginStorage != null) {
                mLoginData = mLoginStorage.getLoginData();
            }
        }
        if(mLoginData != null) {
            CertificateManager.getInstance().init(mLoginData.account,  mLoginData.clientCertChain, mLoginData.certIssueCN);
        }
        return mLoginData != null;
    }

    /**
     * The request runs on the IO scheduler and callbacks run on the main thread; the listener may
     * be null, in which case only the cache and the logs change.
     */
    public void requestLoginConfig(final String companyCode, final ILoginConfigListener listener) {
        Network.getRetrofit("Auth")
                .create(ILoginApi.class)
                .getLoginInfo(companyCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<LoginConfigData>() {
                    @Override
                    public void onNext(LoginConfigData loginConfigData) {
                        Logger.info("MainApp", TAG, "getLoginConfig Success " + ((loginConfigData != null) ? loginConfigData.requestId : "null"));
                        // A response whose data is null counts as a failure, even though the
                        // request itself succeeded.
                        if (loginConfigData != null && loginConfigData.getData() != null){

                            mLoginConfigData = loginConfigData;
                            if (listener != null) {
                                listener.onLoginConfigSuccess(loginConfigData);
                            }
                        } else {
                            Logger.info("MainApp", TAG, "to login web page fail " + ((loginConfigData != null) ? loginConfigData.requestId : "null"));
                            if (listener != null) {
                                listener.onLoginConfigFail();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.info("MainApp", TAG, "getLoginConfig Error: " + e.getMessage());
                        // Only HTTP errors show a toast and are reported to the monitor; other
                        // errors are just logged before the listener is told.
                        if (e instanceof HttpException) {
                            ToastUtils.showToast(Platform.getContext(), ((HttpException)e).message());
                            MonitorLogger.logFailWithParams(ThanosSLSConst.LOGIN.MODULE, ThanosSLSConst.LOGIN.ERROR_LOGIN_FAIL,
                                    ((HttpException)e).code(), ((HttpException)e).message(), null);
                        }
                        if (listener != null) {
                            listener.onLoginConfigFail();
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    public void login(String companyCode) {
        final String accessCode = getInstance().getAccessCode();
        String utdid = UTUtdid.instance(Platform.getContext()).getValue();
        String osVersion = android.os.Build.VERSION.RELEASE;
        String deviceStr = Build.BRAND + "_" + Build.MODEL;

        WifiManager wifiManager = (WifiManager) Platform.getContext().getApplicationContext().getSystemService(
                Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String macAddress = wifiInfo.getMacAddress();

        // A new key pair is made on each attempt; only the public key goes to the server, and the
        // pair is captured so the private key can be stored once the certificate chain comes back.
        final KeyPair pair = CertRSAKeyUtils.generateKeyPairSafely(Platform.getApplication());
        String publicKeyPem = pair != null ? CertRSAKeyUtils.publicKeyToPem(pair.getPublic()) : "";
        // If key generation returned null, the PEM is empty and the attempt ends with a failure
        // event without any network request.
        if (TextUtils.isEmpty(publicKeyPem)) {
            sendLoginEvent(false);
            return;
        }

        Network.getRetrofit("Auth")
                .create(ILoginApi.class)
                .login(accessCode, companyCode, utdid, "android", osVersion, macAddress, publicKeyPem, deviceStr)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<LoginData>() {
                    @Override
                    public void onNext(LoginData loginData) {
                        Logger.info("MainApp", "TAG","login success");

                        // Passing true makes the pattern-lock prompt come before the success
                        // event.
                        onGetLoginInfo(loginData, true, pair);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.info("MainApp", TAG, "on login error: " + e.getLocalizedMessage());
                        if (e instanceof HttpException) {
                            ToastUtils.showToast(Platform.getContext(), ((HttpException)e).message());
                            MonitorLogger.logFailWithParams(ThanosSLSConst.LOGIN.MODULE, ThanosSLSConst.LOGIN.ERROR_LOGIN_FAIL,
                                    ((HttpException)e).code(), ((HttpException)e).message(), null);
                        }
                        // Every error, HTTP or not, ends in a failure event.
                        sendLoginEvent(false);
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    /**
     * 获取到证书等信息后执行登录流程
     */
    public void onGetLoginInfo(LoginData loginData, boolean withPatternLock, KeyPair pair) {
        // Data is cached and persisted before the certificate is set up, so a stored session
        // exists even if that step misbehaves.
        if (loginData != null) {

            mLoginData = loginData;

            if (mLoginStorage != null) {
                mLoginStorage.putLoginData(mLoginData);

                // 默认非海外区域
                mLoginStorage.putRegionInfo(false);
            }
            // With a null pair the data is still kept, but CertificateManager is neither
            // re-initialised nor given a private key.
            if(pair != null){
                CertificateManager instance = CertificateManager.getInstance();
                instance.init(mLoginData.account,  mLoginData.clientCertChain, mLoginData.certIssueCN);
                instance.saveCertificateToSecurity(pair.getPrivate());
            }
            // With the pattern lock, the result event is sent from the lock callback instead of
            // here.
            if (withPatternLock) {
                setPatternLock();
            } else {
                sendLoginEvent(true);
            }
        } else {
            sendLoginEvent(false);
        }
    }

    /**
     * Data is cleared first, so isLoginDataValid is already false by the time the LogoutEvent goes
     * out at the end of clearTokenAndLogout.
     */
    public void logout() {
        clearLoginData();
        LockManager.getInstance().release();
        clearTokenAndLogout();
    }

    private void clearLoginData() {
        if (mLoginStorage != null) {
            mLoginStorage.removeLoginData();
            mLoginStorage.clearRegionInfo();
        }
        mLoginData = null;
        mLoginConfigData = null;
        // Reset to an empty string rather than null.
        mAccessCode = "";
    }

    /**
     * Cancel, success and failure each send a success event, so the lock outcome never blocks
     * login; only on success is the activity handed back finished.
     */
    public void setPatternLock(){
        LockManager.getInstance().startAuthentication(Platform.getTopActivity(), new LockCallback() {
            @Override
            public void onCancel() {
                sendLoginEvent(true);
            }

            @Override
            public void onSuccess(int i, Activity activity) {
                sendLoginEvent(true);
                if(activity != null) {
                    activity.finish();
                }
            }

            @Override
            public void onFailed(int i) {
                sendLoginEvent(true);
            }
        });
    }

    /**
     * When the token service is active, the logout event and the jump to the login screen wait for
     * unbind's finish callback; otherwise they happen at once.
     */
    private void clearTokenAndLogout() {
        TokenService tokenService = BundlePlatform.getBundleContext().getGlobalService(TokenService.class);
        if (tokenService != null && tokenService.isActive()) {
            tokenService.unbind(new TokenService.Callback() {
                @Override
                public void finish() {
                    sendLogoutEventAndJumpToLoginPage();
                }
            });
        } else {
            sendLogoutEventAndJumpToLoginPage();
        }
    }

    /**
     * 使用此方法来登陆
     */
    public void login() {
        Intent intent = new Intent(Platform.getContext(), GuestGuideActivity.class);
        Context context = Platform.getContext();
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private void sendLogoutEventAndJumpToLoginPage() {
        // Receivers get the LogoutEvent before the guest guide screen is launched.
        BundlePlatform.getBundleContext().sendEvent(new LogoutEvent());
        login();
    }

    /**
     * Both login paths report their result only through this broadcast, and callers learn of it by
     * registering a receiver for LoginResultEvent.
     */
    public void sendLoginEvent(boolean isSuccess) {
        LoginResultEvent event = new LoginResultEvent(isSuccess);
        BundlePlatform.getBundleContext().sendEvent(event);
    }

    /**
     * Does nothing when no session is cached; callers going through ThanosUserServiceImpl first
     * pass isLoginDataValid, which ensures user is non-null.
     */
    public void updateNickname(String nickName) {
        if(mLoginData != null) {
            mLoginData.user.nickName = nickName;
            if(mLoginStorage != null) {
                mLoginStorage.putLoginData(mLoginData);
            }
        }
    }
}
