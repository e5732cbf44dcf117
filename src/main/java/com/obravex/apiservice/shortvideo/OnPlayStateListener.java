/*
 * Receives player errors as an int code with a message, and state changes as an int code.
 */
package com.obravex.apiservice.shortvideo;

public interface OnPlayStateListener {
    void onError(int code, String msg);

    void onPlayStateChange(int stateCode);
}
