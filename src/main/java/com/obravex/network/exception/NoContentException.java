/*
 * An IOException signalling that a response carried no content.
 */
package com.obravex.network.exception;

import java.io.IOException;

public class NoContentException extends IOException {

    public NoContentException() {
        super("Response has no content");
    }
}
