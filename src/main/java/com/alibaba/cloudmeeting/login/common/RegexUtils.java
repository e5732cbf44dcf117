package com.alibaba.cloudmeeting.login.common;

import android.text.TextUtils;
import android.util.Patterns;

import java.util.regex.Pattern;

/**
 * Input checks for the login screens: mainland-China mobile numbers and email addresses.
 */
public final class RegexUtils {

    /** 11 digits starting with 1, e.g. 13800138000. */
    private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");

    private RegexUtils() {
    }

    public static boolean checkMobile(String mobile) {
        return !TextUtils.isEmpty(mobile) && MOBILE.matcher(mobile).matches();
    }

    public static boolean isEmailAddressValid(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
