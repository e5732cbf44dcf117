/*
 * An IOException thrown by ResponseBodyConverter when parsing fails.
 */
package com.obravex.network.exception;

import java.io.IOException;

public class DataFormatErrorException extends IOException {

    public DataFormatErrorException() {
        super("Response Format is wrong");
    }
}
