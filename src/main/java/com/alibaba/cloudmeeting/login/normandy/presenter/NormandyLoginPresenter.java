/*
 * Sends the account requests of the login flow through ILoginApi and turns each response into a
 * success or failure callback on INormandyLoginView. Construction starts key pair generation on a
 * background thread and reads the company code; both the public key and the company code go with
 * every login and with phone registration. After a successful login or registration the username
 * is stored in shared preferences, and except for email registration the login data and key pair
 * are handed to ThanosLoginManager and the app routes to home. Request errors show a toast, are
 * reported to MonitorLogger with a bizType, and then the view is notified.
 */
package com.alibaba.cloudmeeting.login.normandy.presenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.cloudmeeting.R;
import com.alibaba.cloudmeeting.appbase.sls.ThanosSLSConst;
import com.alibaba.cloudmeeting.login.ILoginApi;
import com.alibaba.cloudmeeting.login.ThanosLoginManager;
import com.alibaba.cloudmeeting.login.bean.LoginData;
import com.alibaba.cloudmeeting.login.common.LoginBaseActivity;
import com.alibaba.cloudmeeting.login.normandy.bean.SendVerifyCodeResult;
import com.alibaba.cloudmeeting.utils.NetworkUtils;
import com.alibaba.cloudmeeting.utils.SecurityStorageUtils;
import com.alibaba.footstone.extension.BundlePlatform;
import com.obravex.baseutil.Platform;
import com.obravex.baseutil.utils.CertRSAKeyUtils;
import com.obravex.common.track.MonitorLogger;
import com.obravex.network.exception.HttpException;
import com.obravex.uikit.util.ToastUtils;
import com.obravex.uiskeleton.presenter.RxPresenter;
import com.ta.utdid2.device.UTUtdid;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.security.KeyPair;

/**
 * Runs login, registration, verification code and password reset requests. Each call reads
 * getView() once before sending, subscribes on Schedulers.io() and calls back on the Android main
 * thread, so only that captured view is told the result.
 */
public class NormandyLoginPresenter extends RxPresenter<INormandyLoginView> {

    /**
     * Username types sent to the server; they also decide which preference key stores the username
     * after success.
     */
    public static final int ACCOUNT_TYPE_PHONE = 1;
    public static final int ACCOUNT_TYPE_EMAIL = 2;

    // 操作类型 1-登陆 2-注册 3-忘记密码 4-修改密码 5-入会
    public static final int BIZ_LOGIN = 1;
    public static final int BIZ_REGISTER = 2;
    public static final int BIZ_FORGET_PASSWD  =3;
    public static final int BIZ_MODIFY_PASSWD = 4;
    public static final int BIZ_JOIN_MEETING =5;

    /**
     * Written once by generateKeyPair on an io thread and read from request and callback code,
     * hence volatile; both stay null until generation finishes, and stay null if generation yields
     * no key pair.
     */
    private volatile KeyPair keyPair;
    private volatile String publicKey;
    /**
     * Sent with the login and phone registration requests; set once in the constructor.
     */
    private String companyCode;

    public NormandyLoginPresenter() {
        // generate the key pair in the background
        Schedulers.io().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                generateKeyPair();
            }
        });
        // Dev builds use a fixed literal company code; other builds read it from secure storage
        // under api_companycode.
        if (Platform.isDev()) {
            companyCode= "YOUR_COMPANY_CODE";
        } else {
            companyCode = SecurityStorageUtils.getSecurityValue("api_companycode");
        }
    }

    /**
     * @param usernameType  1 为手机 2为邮箱 用于发送验证码使用
     * @param bizType 1-登陆 2-注册 3-忘记密码 4-修改密码 5-入会
     */
    public void sendVerifyCode(String username, int usernameType, String mobileArea, int bizType) {
        final INormandyLoginView loginView = getView();
         ILoginApi loginApi =  NetworkUtils.getNormandyNetwork().create(ILoginApi.class);
         loginApi.sendVerifyCode(ILoginApi.NETWORK_NAME, username, usernameType,mobileArea, "", "", bizType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<SendVerifyCodeResult>() {
                    @Override
                    public void onNext(SendVerifyCodeResult bindBaseData) {
                        // Success needs a non-null body whose data flag is true; a null body or a
                        // false flag is reported as failure with no toast.
                        if (bindBaseData != null && bindBaseData.data) {
                            if (loginView != null) {
                                loginView.onVerifyCodeSuccess();
                            }
                        } else {
                            // 请求结果错误
                            if (loginView != null) {
                                loginView.onVerifyCodeFail();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // HTTP errors toast the server's message and log its code; any other error
                        // toasts a fixed send-failure string and logs under the literal code
                        // errorCode. This request always logs bizType 0.
                        if (e instanceof HttpException) {
                            ToastUtils.showTextToast(Platform.getContext(), ((HttpException) e).message());
                            slsLogError(((HttpException) e).code(), ((HttpException) e).message(), 0);
                        } else {
                            ToastUtils.showResToast(Platform.getContext(), R.string.send_code_fail);
                            slsLogError("errorCode", e.getMessage(), 0);
                        }
                        if (loginView != null) {
                            loginView.onVerifyCodeFail();
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Logs in by mobile number with a verify code, sending device details and the
     * public key. A non-empty registerSession marks this login as finishing a first-time sign-up.
     */
    public void mobileLogin(String mobile, String mobileArea, String verifyCode, String nickName, String registerSession) {
        ILoginApi loginApi =  NetworkUtils.getNormandyNetwork().create(ILoginApi.class);
        final INormandyLoginView loginView = getView();
        // Device details sent with the login: the UT device id, brand and model joined by an
        // underscore as the device name, and the MAC address reported by the current Wi-Fi
        // connection.
        String utdid = UTUtdid.instance(Platform.getContext()).getValue();
        String deviceName = Build.BRAND + "_" + Build.MODEL;
        WifiManager wifiMgr = (WifiManager) Platform.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiMgr.getConnectionInfo();

        String mac = info.getMacAddress();
        //register->mobileLogin->isRegisterFirstTime
        loginApi.mobileLogin(ILoginApi.NETWORK_NAME, mobile, mobileArea, verifyCode
                , companyCode, utdid, mac, publicKey, deviceName,registerSession,nickName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<LoginData>() {
                    @Override
                    public void onNext(LoginData loginData) {
                        if (loginData != null) {
                            // When the server sets isRegister, nothing is stored or routed; the
                            // view only receives the server's registerSession instead of a login
                            // result.
                            if (loginData.isRegister){
                                //mobile login register flow
                                if (loginView != null) {
                                    loginView.onMobileFirstTimeRegister(loginData.registerSession);
                                }
                            }else {
                                // The isRegister argument is true when a registerSession was
                                // supplied, but for a phone account it changes nothing: login data
                                // is handed over and home is opened either way. This runs even
                                // when the captured view is null.
                                onRegisterOrLoginSuccess(ACCOUNT_TYPE_PHONE, loginData, keyPair,!TextUtils.isEmpty(registerSession), mobile);
                                if (loginView != null) {
                                    loginView.onLoginSuccess();
                                }
                            }
                        } else {
                            // 请求结果错误
                            if (loginView != null) {
                                loginView.onLoginFail("");
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Stays empty for non-HTTP errors and for a null body, so only a server
                        // HTTP error gives the view a non-empty code.
                        String errorCode = "";
                        if (e instanceof HttpException) {
                            ToastUtils.showTextToast(Platform.getContext(), ((HttpException) e).message());
                            slsLogError(((HttpException) e).code(), ((HttpException) e).message(), BIZ_LOGIN);
                            errorCode = ((HttpException) e).code();
                        } else {
                            ToastUtils.showResToast(Platform.getContext(), R.string.login_fail);
                            slsLogError("errorCode", e.getMessage(), BIZ_LOGIN);
                        }
                        if (loginView != null) {
                            loginView.onLoginFail(errorCode);
                        }

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Registers a phone number with its verify code and nickname, sending the same device details,
     * company code and public key as mobileLogin.
     */
    public void mobileRegister(String mobile, String mobileArea, String verifyCode,String nickname) {

        ILoginApi loginApi =  NetworkUtils.getNormandyNetwork().create(ILoginApi.class);
        final INormandyLoginView loginView = getView();
        String utdid = UTUtdid.instance(Platform.getContext()).getValue();
        String deviceName = Build.BRAND + "_" + Build.MODEL;
        WifiManager wifiMgr = (WifiManager) Platform.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiMgr.getConnectionInfo();

        String mac = info.getMacAddress();
        loginApi.mobileRegister(ILoginApi.NETWORK_NAME, mobile, mobileArea, verifyCode, companyCode, utdid, mac, publicKey, deviceName,nickname)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<LoginData>() {
                    @Override
                    public void onNext(LoginData loginData) {
                        if (loginData != null) {
                            // Here the account is stored, login data handed over and home opened
                            // only when the captured view is non-null, unlike the other success
                            // paths.
                            if (loginView != null) {
                                // isRegister is true but has no effect for a phone account, so the
                                // login data and keyPair still go to ThanosLoginManager and home
                                // is opened.
                                onRegisterOrLoginSuccess(ACCOUNT_TYPE_PHONE,loginData,keyPair,true,mobile);
                                loginView.onRegiserSuccess();
                            }
                        } else {
                            // 请求结果错误
                            if (loginView != null) {
                                loginView.onRegisterFail();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (e instanceof HttpException) {
                            ToastUtils.showTextToast(Platform.getContext(), ((HttpException) e).message());
                            slsLogError(((HttpException) e).code(), ((HttpException) e).message(), BIZ_REGISTER);
                        } else {
                            ToastUtils.showResToast(Platform.getContext(), R.string.sign_up_fail);
                            slsLogError("errorCode", e.getMessage(), BIZ_REGISTER);
                        }
                        if (loginView != null) {
                            loginView.onRegisterFail();
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Registers an email account with verify code, password and nickname; unlike the other sign-up
     * and login calls it sends no device details, company code or public key.
     */
    public void emailRegister(String email, String verifyCode, String passwd, String nickname) {
        ILoginApi loginApi =  NetworkUtils.getNormandyNetwork().create(ILoginApi.class);
        final INormandyLoginView loginView = getView();
        loginApi.emailRegister(ILoginApi.NETWORK_NAME, email, verifyCode, passwd,nickname)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<LoginData>() {
                    @Override
                    public void onNext(LoginData loginData) {
                        if (loginData != null) {
                            // With email type and isRegister true only the email is saved: no
                            // login data goes to ThanosLoginManager and there is no routing to
                            // home.
                            onRegisterOrLoginSuccess(ACCOUNT_TYPE_EMAIL, loginData, null, true, email);
                            if (loginView != null) {
                                loginView.onRegiserSuccess();
                            }
                        } else {
                            // 请求结果错误
                            if (loginView != null) {
                                loginView.onRegisterFail();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (e instanceof HttpException) {
                            ToastUtils.showTextToast(Platform.getContext(), ((HttpException) e).message());
                            slsLogError(((HttpException) e).code(), ((HttpException) e).message(), BIZ_REGISTER);
                        } else {
                            ToastUtils.showResToast(Platform.getContext(), R.string.sign_up_fail);
                            slsLogError("errorCode", e.getMessage(), BIZ_REGISTER);
                        }
                        if (loginView != null) {
                            loginView.onRegisterFail();
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Logs in with email and password, sending device details, company code and the current
     * publicKey.
     */
    public void emailLogin(String email, String passwd) {

        ILoginApi loginApi =  NetworkUtils.getNormandyNetwork().create(ILoginApi.class);
        final INormandyLoginView loginView = getView();

        String utdid = UTUtdid.instance(Platform.getContext()).getValue();
        String deviceName = Build.BRAND + "_" + Build.MODEL;
        WifiManager wifiMgr = (WifiManager) Platform.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiMgr.getConnectionInfo();

        String mac = info.getMacAddress();
        // The password is sent exactly as the caller passes it, and the third argument is sent as
        // an empty string.
        loginApi.emailLogin(ILoginApi.NETWORK_NAME, email, "", passwd, companyCode, utdid, mac, publicKey, deviceName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<LoginData>() {
                    @Override
                    public void onNext(LoginData loginData) {
                        if (loginData != null) {

                            // isRegister false means the login data and keyPair always go to
                            // ThanosLoginManager and home is opened, before the view null check.
                            onRegisterOrLoginSuccess(ACCOUNT_TYPE_EMAIL, loginData, keyPair, false, email);
                            if (loginView != null) {
                                loginView.onLoginSuccess();
                            }
                        } else {
                            // 请求结果错误
                            if (loginView != null) {
                                loginView.onLoginFail("");
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        String errorCode = "";
                        if (e instanceof HttpException) {
                            ToastUtils.showTextToast(Platform.getContext(), ((HttpException) e).message());
                            slsLogError(((HttpException) e).code(), ((HttpException) e).message(), BIZ_LOGIN);
                            errorCode = ((HttpException) e).code();
                        } else {
                            ToastUtils.showResToast(Platform.getContext(), R.string.login_fail);
                            slsLogError("errorCode", e.getMessage(), BIZ_LOGIN);
                        }
                        if (loginView != null) {
                            loginView.onLoginFail(errorCode);
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Stores the username first, then hands the login data and keyPair to ThanosLoginManager and
     * routes home unless this is an email registration. Example: emailRegister passes (EMAIL,
     * true), so the test is false || false and only the email is saved; emailLogin passes (EMAIL,
     * false), giving true. Phone calls always pass the second half of the test.
     */
    private void onRegisterOrLoginSuccess(int type, LoginData loginData, KeyPair keyPair, boolean isRegister, String username) {
        persistLoginAccountInfo(type, username);
        //通知thanos-user
        if (!isRegister || type != ACCOUNT_TYPE_EMAIL) {
            ThanosLoginManager.getInstance().onGetLoginInfo(loginData, false, keyPair);
            // Routing uses the context from Platform rather than the view.
            BundlePlatform.getBundleContext().router(Platform.getContext(), "home");
        }
    }

    private void persistLoginAccountInfo(int type, String username) {
        // Usernames of any other type are not stored, and apply() writes
        // asynchronously.
        SharedPreferences sp = Platform.getContext().getSharedPreferences(LoginBaseActivity.USER_STORAGE, Context.MODE_PRIVATE);
        if (type == ACCOUNT_TYPE_EMAIL) {
            if (sp != null) {
                sp.edit().putString(LoginBaseActivity.USER_EMAIL_ACCOUNT, username).apply();
            }
        } else if (type == ACCOUNT_TYPE_PHONE) {
            if (sp != null) {
                sp.edit().putString(LoginBaseActivity.USER_PHONE_ACCOUNT, username).apply();
            }
        }
    }

    /**
     * Asks the server whether verifyCode is valid for username without logging in; the fourth
     * request argument is sent empty.
     */
    public void checkVerifyCode(String username, int userNameType, String verifyCode) {
        final INormandyLoginView loginView = getView();
        ILoginApi loginApi =  NetworkUtils.getNormandyNetwork().create(ILoginApi.class);
        loginApi.checkVerifyCode(ILoginApi.NETWORK_NAME, username, userNameType, "", verifyCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<SendVerifyCodeResult>() {
                    @Override
                    public void onNext(SendVerifyCodeResult bindBaseData) {
                        // Same success test as sendVerifyCode: a non-null body with data true,
                        // otherwise the view gets a failure with no toast.
                        if (bindBaseData != null && bindBaseData.data) {
                            if (loginView != null) {
                                loginView.onCheckVerifyCodeSuccess();
                            }
                        } else {
                            // 请求结果错误
                            if (loginView != null) {
                                loginView.onCheckVerifyCodeFail();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (e instanceof HttpException) {
                            ToastUtils.showTextToast(Platform.getContext(), ((HttpException) e).message());
                            // Logged with bizType -1, a value outside the BIZ_ constants.
                            slsLogError(((HttpException) e).code(), ((HttpException) e).message(), -1);
                        } else {
                            ToastUtils.showResToast(Platform.getContext(), R.string.verify_code_fail);
                            slsLogError("errorCode", e.getMessage(), -1);
                        }

                        if (loginView != null) {
                            loginView.onCheckVerifyCodeFail();
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Sets a new password for username using the verify code; the reset screen passes passwd
     * already encrypted with the app certificate, and it is forwarded as received.
     */
    public void resetPassword(String username, int usernameType, String accessToken, String vcode, String passwd) {
        final INormandyLoginView loginView = getView();
        ILoginApi loginApi =  NetworkUtils.getNormandyNetwork().create(ILoginApi.class);
        loginApi.resetPassword(ILoginApi.NETWORK_NAME, username, usernameType, "", vcode, passwd)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<SendVerifyCodeResult>() {
                    @Override
                    public void onNext(SendVerifyCodeResult bindBaseData) {
                        if (bindBaseData != null && bindBaseData.data) {
                            if (loginView != null) {
                                loginView.onResetPasswordSuccess();
                            }
                        } else {
                            // 请求结果错误
                            if (loginView != null) {
                                loginView.onResetPasswordFail();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (e instanceof HttpException) {
                            // Shows the server's message through toastError; failures are logged
                            // with BIZ_MODIFY_PASSWD in both the forgotten-password and modify
                            // flows, since the reset screen uses this one call for both.
                            toastError((HttpException) e);
                            slsLogError(((HttpException) e).code(), ((HttpException) e).message(), BIZ_MODIFY_PASSWD);
                        } else {
                            ToastUtils.showResToast(Platform.getContext(), R.string.reset_pass_fail);
                            slsLogError("errorCode", e.getMessage(), BIZ_MODIFY_PASSWD);
                        }

                        if (loginView != null) {
                            loginView.onResetPasswordFail();
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void toastError(HttpException e) {
        // Guards against a null exception; nothing is shown in that case.
        if (e != null) {
            ToastUtils.showTextToast(Platform.getContext(), e.message());
        }
    }

    private void generateKeyPair() {
        // If this returns null, publicKey is left unset and later requests send a null key while
        // ThanosLoginManager receives a null keyPair.
        keyPair = CertRSAKeyUtils.generateKeyPairSafely(Platform.getApplication());
        if (keyPair != null) {
            // Requests carry the PEM text of the public key; the KeyPair object itself goes only
            // to ThanosLoginManager on success.
            publicKey = CertRSAKeyUtils.publicKeyToPem(keyPair.getPublic());
        }
    }

    /**
     * Updates the nickname of the user with this userId. Errors are logged with bizType -2.
     */
    public void updateUserInfo(String userId, String nickname) {
        final INormandyLoginView loginView = getView();
        ILoginApi loginApi =  NetworkUtils.getNormandyNetwork().create(ILoginApi.class);
        loginApi.updateUserInfo(ILoginApi.NETWORK_NAME, userId, nickname)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<SendVerifyCodeResult>() {
                    @Override
                    public void onNext(SendVerifyCodeResult bindBaseData) {
                        // A true data flag is the only success case; a null body or false flag
                        // reports failure without a toast.
                        if (bindBaseData != null && bindBaseData.data) {
                            if (loginView != null) {
                                loginView.onUpdateUserInfoSuccess();
                            }
                        } else {
                            // 请求结果错误
                            if (loginView != null) {
                                loginView.onUpdateUserInfoFail();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (e instanceof HttpException) {
                            ToastUtils.showTextToast(Platform.getContext(), ((HttpException) e).message());
                            slsLogError(((HttpException) e).code(), ((HttpException) e).message(), -2);
                        } else {
                            ToastUtils.showResToast(Platform.getContext(), R.string.update_info_fail);
                            slsLogError("errorCode", e.getMessage(), -2);
                        }

                        if (loginView != null) {
                            loginView.onUpdateUserInfoFail();
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void slsLogError(String errorCode, String errorMsg, int bizType) {
        // Errors whose message is null, as getMessage() can return for a bare exception, are not
        // logged at all; an exception thrown by MonitorLogger is swallowed so it does not reach
        // the observer.
        if (errorCode != null && errorMsg != null) {
            try {
                // bizType is sent as a string under the key bizType; for example a reset failure
                // logs "4" and a login failure logs "1".
                MonitorLogger.logFail(ThanosSLSConst.LOGIN.MODULE, ThanosSLSConst.LOGIN.ERROR_LOGIN_FAIL, errorCode, errorMsg, "bizType", "" + bizType);
            } catch (Exception e) {
                //ignore
            }
        }
    }
}
