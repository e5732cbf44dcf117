/*
 * An enum with one constant, AMRTCMediaStreamStateCreateSuccess, and no fields.
 */
package com.obravex.mediasdk.stream;

public enum AMRTCMediaStreamState {
    AMRTCMediaStreamStateCreateSuccess
}
