/*
 * Returns a new DefCallBackProxy on every call; nothing is cached or shared.
 */
package com.obravex.baseutil.callbackproxy;

public class CallBackProxyFactory {

    public static CallBackProxy create(){
        return new DefCallBackProxy();
    }

}
