/*
 * An IOException signalling that a request was canceled.
 */
package com.obravex.network.exception;

import java.io.IOException;

public class CancelException extends IOException {

    public CancelException() {
        super("Request is canceled");
    }
}
