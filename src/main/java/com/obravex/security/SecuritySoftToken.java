/*
 * Wraps the SDK's token component to produce one-time codes. The constructor throws
 * IllegalStateException if the manager or component is missing, so getOtpToken never runs against
 * a null component and passes its arguments straight through.
 */
package com.obravex.security;

import android.content.Context;

import com.taobao.wireless.security.sdk.SecurityGuardManager;
import com.taobao.wireless.security.sdk.safetoken.ISafeTokenComponent;

public class SecuritySoftToken {

  private ISafeTokenComponent safeTokenComponent;

  public SecuritySoftToken(Context context) {
    SecurityGuardManager sgm = SecurityGuardManager.getInstance(context);
    if (sgm == null) {
      throw new IllegalStateException("Failed to get SecurityGuardManager");
    }
    safeTokenComponent = sgm.getSafeTokenComp();
    if (safeTokenComponent == null) {
      throw new IllegalStateException("Failed to get ISafeTokenComponent");
    }
  }

  /**
   * One-time code of the seed for that counter (the caller's time step), from the token component.
   */
  public String getOtpToken(String seed, long counter) {
    return safeTokenComponent.getOtpToken(seed, counter);
  }
}
