// Stand-in for the UT analytics SDK (com.ut.device): the device id, taken from the UTDID stand-in.
package com.ut.device;

import android.content.Context;

import com.ta.utdid2.device.UTUtdid;

public class UTDevice {
    public static String getUtdid(Context context) {
        UTUtdid utdid = UTUtdid.instance(context);
        return utdid == null ? null : utdid.getValue();
    }
}
