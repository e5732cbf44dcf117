package com.alibaba.cloudmeeting.main.api;

import com.alibaba.cloudmeeting.main.data.DeleteDeviceResult;
import com.alibaba.cloudmeeting.main.data.FrozenDeviceResult;
import com.alibaba.cloudmeeting.main.data.TrustDeviceDataList;
import com.alibaba.cloudmeeting.main.data.UnfreezeDeviceResult;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * 设备管理相关接口
 */
public interface IDeviceManageApi {

    /**
     * 获取可信任设备列表
     * @param param placeholder
     * @return 可信任的设备信息数据列表
     */
    @FormUrlEncoded
    @POST("/device/accountTrustDeviceList")
    Observable<TrustDeviceDataList> getTrustDevice(@Field("placeHolder") int param);

    /**
     * 删除可信任设备列表中的设备
     * @param tenantCode 租户标识
     * @param account 用户名
     * @param umid 待删除的被信任设备的标识
     * @param local 是否当前登录的设备
     * @return 删除可信任设备的结果数据
     */
    @FormUrlEncoded
    @POST("/device/deleteTrustDevice")
    Observable<DeleteDeviceResult> deleteDevice(@Field("tenantCode") String tenantCode,
                                                @Field("account") String account,
                                                @Field("deleteUmid") String umid,
                                                @Field("local") boolean local);

    /**
     * 冻结可信任设备列表中的设备
     * @param tenantCode 租户标识
     * @param account 用户名
     * @param umid 待冻结的被信任设备的标识
     * @param local 是否当前登录的设备
     * @return 冻结可信任设备的结果数据
     */
    @FormUrlEncoded
    @POST("/device/frozenTrustDevice")
    Observable<FrozenDeviceResult> freezeDevice(@Field("tenantCode") String tenantCode,
                                                @Field("account") String account,
                                                @Field("frozenUmid") String umid,
                                                @Field("local") boolean local);

    /**
     * 解冻可信任设备列表中的设备
     * @param tenantCode 租户标识
     * @param account 用户名
     * @param umid 待解冻的被信任设备的标识
     * @return 解冻可信任设备的结果数据
     */
    @FormUrlEncoded
    @POST("/device/defrozenTrustDevice")
    Observable<UnfreezeDeviceResult> unfreezeDevice(@Field("tenantCode") String tenantCode,
                                                    @Field("account") String account,
                                                    @Field("defrozenUmid") String umid);
}
