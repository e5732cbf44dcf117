/*
 * Starts at New; Open, Registered, RegisteredFailed and Close follow channel events.
 */
package com.obravex.mediasdk.transport;

public enum AMRTCMediaTransportState {
    kAMRTCMediaTransportStateNew,
    kAMRTCMediaTransportStateOpen,
    kAMRTCMediaTransportStateRegistered,
    kAMRTCMediaTransportStateRegisteredFailed,
    kAMRTCMediaTransportStateClose
}
