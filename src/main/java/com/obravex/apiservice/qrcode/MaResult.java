/*
 * Holds a scan result whose numeric type code and decoded text are fixed in the constructor and
 * exposed only through getters. toString prints both fields, for example type 5 with text abc
 * prints as MaResult [type=5, text=abc].
 */
package com.obravex.apiservice.qrcode;

import android.support.annotation.IntDef;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class MaResult implements Serializable {
    public static final int UNKOWN = 0;
    public static final int PRODUCT = 1;
    public static final int MEDICINE = 2;
    public static final int EXPRESS = 4;
    public static final int QR = 5;
    public static final int TB_ANTI_FAKE = 6;
    public static final int TB_4G = 7;
    public static final int DM = 8;
    public static final int GEN3 = 9;

    private final int type;

    private final String text;

    public MaResult(@MaType int type, String text) {
        super();
        this.type = type;
        this.text = text;
    }

    public int getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        return "MaResult [type=" + type + ", text=" + text + "]";
    }

    /**
     * SOURCE retention means this check exists only for compile-time tools. Nothing checks the
     * value at run time, so the constructor stores any int exactly as given.
     */
    @IntDef({PRODUCT, MEDICINE, EXPRESS, QR, DM, TB_ANTI_FAKE, UNKOWN})
    @Retention(RetentionPolicy.SOURCE)
    public @interface MaType {}
}
