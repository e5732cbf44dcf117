package com.alibaba.footstone.framework;

/**
 * Thrown when the framework can't start a bundle, decode a route or post an event.
 */
public class BundleFrameworkException extends RuntimeException {

    public BundleFrameworkException(String message) {
        super(message);
    }

    public BundleFrameworkException(String message, Throwable cause) {
        super(message, cause);
    }
}
