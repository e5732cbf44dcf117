// Stand-in for the Agoo push SDK (com.taobao.agoo): result callback of TaobaoRegister.setAlias.
package com.taobao.agoo;

public interface ICallback {
    void onSuccess();

    void onFailure(String errCode, String errMsg);
}
