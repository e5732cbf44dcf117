/*
 * Contract for toggling the local profile and querying phone registration.
 */
package com.obravex.apiservice.phone;

public interface PhoneSettings {
    void setLocalProfileEnable(boolean enable);
    boolean isPhoneRegistered();
}
