/*
 * Contract for placing calls from an activity, either to a CallUserInfo or to a raw country code
 * and number. callType is an int code such as the CALL_TYPE constants, and no annotation restricts
 * it to them.
 */
package com.obravex.apiservice.phone;

import android.app.Activity;
import android.support.annotation.UiThread;
import android.support.v7.app.AppCompatActivity;

public interface PhoneService {

    void startCall(AppCompatActivity activity);

    @UiThread
    void checkNumAndInsert();

    int CALL_TYPE_VIRMOBILE = 15;
    //云之讯回拨
    int CALL_TYPE_CALLBACE = 13;
    //移动运营商回拨
    int CALL_TYPE_OPERATORS = 12;
    //接口方式回拨视频会议
    int CALL_TYPE_MEETING_CALLBACK = 16;

    void callUser(Activity fromAty, CallUserInfo info, int callType);

    void callPhoneNum(final Activity fromAty, final String countryCode, final String phoneNum, int callType);
}
