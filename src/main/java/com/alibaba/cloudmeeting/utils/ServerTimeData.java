/*
 * Response type for IServerTimeApi, carrying the server time as text.
 */
package com.alibaba.cloudmeeting.utils;

import com.alibaba.cloudmeeting.appbase.network.AuthGateBaseData;

public class ServerTimeData extends AuthGateBaseData {
  public String serverTimeMillis;
}
