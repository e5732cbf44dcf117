/*
 * Response object for BaseOutDo that keeps its payload as a raw String and returns it unchanged
 * from getData.
 */
package com.obravex.network.mtop;

import java.io.Serializable;

import mtopsdk.mtop.domain.BaseOutDo;

class MtopBaseDo extends BaseOutDo implements Serializable {
    public String data;

    @Override
    public Object getData() {
        return data;
    }
}
