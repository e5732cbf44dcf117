// Stand-in for the SecurityGuard open SDK (com.alibaba.wireless.security.open): its checked error.
package com.alibaba.wireless.security.open;

public class SecException extends Exception {
    public SecException(String message) {
        super(message);
    }
}
