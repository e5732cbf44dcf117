/*
 * Carries a push payload's type, data and source as public strings in a Java-serializable holder.
 */
package com.obravex.apiservice.push;

import java.io.Serializable;

public class ACCSPushEntity implements Serializable {
    public String type;
    public String data;
    public String source;
}
