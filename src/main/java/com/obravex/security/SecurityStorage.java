/*
 * Key-value persistence through the SDK's dynamic data store for strings, booleans and longs.
 * Construction throws IllegalStateException when the manager or store component is unavailable, so
 * every method can call the store directly.
 */
package com.obravex.security;

import android.content.Context;

import com.taobao.wireless.security.sdk.SecurityGuardManager;
import com.taobao.wireless.security.sdk.dynamicdatastore.IDynamicDataStoreComponent;

public class SecurityStorage {

  private final IDynamicDataStoreComponent dynamicStore;

  SecurityStorage(Context context) {
    SecurityGuardManager sgm = SecurityGuardManager.getInstance(context);
    if (sgm == null) {
      throw new IllegalStateException("Failed to get SecurityGuardManager");
    }
    dynamicStore = sgm.getDynamicDataStoreComp();
    if (dynamicStore == null) {
      throw new IllegalStateException("Failed to get DynamicDataStoreComp");
    }
  }

  public boolean putString(String key, String value) {
    // The store reports the outcome as an int; 0 becomes false and any other value true, the same
    // mapping putBoolean and putLong use.
    return dynamicStore.putString(key, value) != 0;
  }

  public String getString(String key) {
    return dynamicStore.getString(key);
  }

  public void removeString(String key) {
    dynamicStore.removeString(key);
  }

  public boolean putBoolean(String key, boolean value) {
    return dynamicStore.putBoolean(key, value) != 0;
  }

  public boolean getBoolean(String key) {
    return dynamicStore.getBoolean(key);
  }

  public void removeBoolean(String key) {
    dynamicStore.removeBoolean(key);
  }

  public boolean putLong(String key, long value) {
    return dynamicStore.putLong(key, value) != 0;
  }

  public long getLong(String key) {
    return dynamicStore.getLong(key);
  }
}
