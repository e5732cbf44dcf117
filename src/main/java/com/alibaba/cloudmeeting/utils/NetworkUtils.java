/*
 * Returns the Retrofit instance Network supplies for the "Auth" key.
 */
package com.alibaba.cloudmeeting.utils;

import com.obravex.network.Network;

import retrofit2.Retrofit;

public class NetworkUtils {
  public static Retrofit getNormandyNetwork() {
    return Network.getRetrofit("Auth");
  }
}
