// Stand-in for the Nebula H5 container (com.alipay.mobile.nebula.appcenter): a set of preset offline
// packages a preset provider may hand over; the app's provider hands none.
package com.alipay.mobile.nebula.appcenter;

public class H5PresetPkg {
}
