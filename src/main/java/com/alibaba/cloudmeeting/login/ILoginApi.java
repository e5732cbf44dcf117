/*
 * Declares the HTTP calls of the login flow as a Retrofit interface. Each method is a form-encoded
 * POST whose parameters become form fields, and each returns an RxJava Observable of a response
 * bean, so no request goes out until the caller subscribes. The first group covers verification
 * codes, password reset, profile update, and account login or registration; every call in it takes
 * a "__Network" header value as its first argument. The group after the UEM marker sends no such
 * header and covers the token seed, tenant login config, API gateway lookup, access-code login and
 * company code lookup.
 */
package com.alibaba.cloudmeeting.login;

import com.alibaba.cloudmeeting.login.bean.CompanyCodeData;
import com.alibaba.cloudmeeting.login.bean.LoginConfigData;
import com.alibaba.cloudmeeting.login.bean.LoginData;
import com.alibaba.cloudmeeting.login.bean.UemApiGateInfo;
import com.alibaba.cloudmeeting.login.bean.UemTokenSeed;
import com.alibaba.cloudmeeting.login.normandy.bean.SendVerifyCodeResult;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface ILoginApi {
    /**
     * A constant callers can pass as the "__Network" header argument; the header is filled only
     * from the value each call receives, never from this constant automatically.
     */
    String NETWORK_NAME = "Auth";

    /**
     * 发送验证码
     *
     * @param account            账号
     * @param accountType        账号类型
     * @param verifyCodeBizType  发送验证码类型
     */
     @POST("/customer/user/send_verify_code")
     @FormUrlEncoded
     Observable<SendVerifyCodeResult> sendVerifyCode(@Header("__Network") String networkName,
                                                            @Field("account") String account,
                                                            @Field("accountType") int accountType,
                                                            @Field("mobileArea") String mobileArea,
                                                            @Field("captchaId") String captchaId,
                                                            @Field("captchaValue") String captchaValue,
                                                            @Field("verifyCodeBizType") int verifyCodeBizType);
    /**
     * 检查验证码是否正确
     *
     * @param account                 账号
     * @param accountType             账号类型
     * @param mobileArea              手机区号
     * @param verifyCode              验证码
     */
     @POST("/customer/user/check_verify_code")
     @FormUrlEncoded
     Observable<SendVerifyCodeResult> checkVerifyCode(@Header("__Network") String networkName,
                                                             @Field("account") String account,
                                                             @Field("accountType") int accountType,
                                                             @Field("mobileArea") String mobileArea,
                                                             @Field("verifyCode") String verifyCode);
    /**
     * 重置密码
     */
     @POST("/customer/user/reset_password")
     @FormUrlEncoded
     Observable<SendVerifyCodeResult> resetPassword( @Header("__Network") String networkName,
                                                            @Field("account") String account,
                                                            @Field(value = "accountType") int accountType,
                                                            @Field("mobileArea") String mobileArea,
                                                            @Field("verifyCode") String verifyCode,
                                                            @Field("password") String password);
     /**
     * 更新用户信息
     *
     * @param userId 用户id
     * @param nickname 昵称
     */
     @POST("/customer/user/update_user_profile")
     @FormUrlEncoded
     Observable<SendVerifyCodeResult> updateUserInfo(@Header("__Network") String networkName,
                                                            @Field("userId") String userId,
                                                            @Field("nickname") String nickname);

    /**
     * 邮箱登录
     *
     * @param account   邮箱
     * @param mobileArea 国际手机区号
     */
     @POST("/customer/user/password_login")
     @FormUrlEncoded
     Observable<LoginData> emailLogin( @Header("__Network") String networkName, @Field("account") String account,
                                              @Field("mobileArea") String mobileArea,
                                              @Field("password") String password,
                                              @Field("companyCode") String companyCode, @Field("deviceToken") String deviceToken,
                                              @Field("mac") String mac, @Field("clientPublicKey") String clientPublicKey,
                                              @Field("computerName") String computerName
                                              );

    /**
     * 手机短信登录
     *
     * @param mobile     手机
     * @param mobileArea 国际手机区号
     * @param verifyCode 验证码
     */
     @POST("/customer/user/mobile_register_login")
     @FormUrlEncoded
     Observable<LoginData> mobileLogin( @Header("__Network") String networkName, @Field("mobile") String mobile,
                                              @Field("mobileArea") String mobileArea, @Field("verifyCode") String verifyCode,
                                               @Field("companyCode") String companyCode, @Field("deviceToken") String deviceToken,
                                              @Field("mac") String mac, @Field("clientPublicKey") String clientPublicKey,
                                              @Field("computerName") String computerName,
                                               @Field("registerSession") String registerSession, @Field("nickName") String nickName);


    /**
     * 手机短信注册
     *
     * @param mobile     手机
     * @param mobileArea 国际手机区号
     * @param verifyCode 验证码
     */
     @POST("/customer/user/mobile_register")
     @FormUrlEncoded
     Observable<LoginData> mobileRegister( @Header("__Network") String networkName, @Field("mobile") String mobile,
                                                 @Field("mobileArea") String mobileArea, @Field("verifyCode") String verifyCode,
                                                  @Field("companyCode") String companyCode, @Field("deviceToken") String deviceToken,
                                              @Field("mac") String mac, @Field("clientPublicKey") String clientPublicKey,
                                              @Field("computerName") String computerName,
                                                  @Field("nickname") String nickname);


    /**
     * 邮箱注册
     *
     * @param email      邮箱
     * @param verifyCode 验证码
     * @param password   密码
     * @param nickname   昵称
     */
     @POST( "/customer/user/email_register")
     @FormUrlEncoded
     Observable<LoginData> emailRegister( @Header("__Network") String networkName, @Field("email") String email,
                                                @Field("verifyCode") String verifyCode,
                                                @Field("password") String password,
                                                @Field("nickname") String nickname);


    /******************************************START FOR UEM******************************************/

    /**
     * 获取登录密钥数据
     * @param deviceId 手机设备号
     */
    @POST("/uem/otp/init")
    @FormUrlEncoded
    Observable<UemTokenSeed> getLoginTokenData(@Field("deviceId") String deviceId);

    /**
     * 获取登录配置信息
     * @param companyCode 企业识别码
     */
    @POST("/tenantInfo/getTenantUrlByCompanyCode")
    @FormUrlEncoded
    Observable<LoginConfigData> getLoginInfo(@Field("companyCode") String companyCode);

    /**
     * 获取API网关地址
     * @param deviceId 设备号
     */
    @POST("/uem/instance/getByUniqueCode")
    @FormUrlEncoded
    Observable<UemApiGateInfo> getApiGateInfo(@Field("uniqueCode") String uniqueCode,
                                              @Field("deviceId") String deviceId,
                                              @Field("otpCode") String otpCode);

    /**
     * 登录交互
     * @param accessCode 登录凭证
     * @param deviceToken 设备号
     * @param osType 操作系统
     * @param osVersion 操作系统版本
     */
    @POST("/auth/login")
    @FormUrlEncoded
    Observable<LoginData> login(@Field("accessCode") String accessCode,
                                @Field("companyCode") String companyCode,
                                @Field("deviceToken") String deviceToken,
                                @Field("osType") String osType,
                                @Field("osVersion") String osVersion,
                                @Field("mac") String mac,
                                @Field("clientPublicKey") String clientPublicKey,
                                @Field("computerName") String computerName);

    /**
     * 根据租户Id获取企业码
     *
     * @param tenantId 租户id
     */
    @POST("/tenantInfo/getDetailTenantInfoById")
    @FormUrlEncoded
    Observable<CompanyCodeData> getCompanyCode(@Field("tenantId") String tenantId);
}
