// Stand-in for the ACCS push SDK (com.taobao.accs): the checked error of the ACCS client calls.
package com.taobao.accs;

public class AccsException extends Exception {
    public AccsException(String message) {
        super(message);
    }
}
