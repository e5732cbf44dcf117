// Stand-in for the Agoo push SDK (com.taobao.agoo): result callback of TaobaoRegister.register.
package com.taobao.agoo;

public interface IRegister {
    void onSuccess(String token);

    void onFailure(String errCode, String errMsg);
}
