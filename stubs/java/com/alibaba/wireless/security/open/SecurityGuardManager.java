// Stand-in for the SecurityGuard open SDK (com.alibaba.wireless.security.open): entry point handing out the UMID component.
package com.alibaba.wireless.security.open;

import android.content.Context;

import com.alibaba.wireless.security.open.umid.IUMIDComponent;

public class SecurityGuardManager {
    private static SecurityGuardManager instance;

    private SecurityGuardManager() {
    }

    public static synchronized SecurityGuardManager getInstance(Context context) throws SecException {
        if (context == null) throw new SecException("context is null");
        if (instance == null) instance = new SecurityGuardManager();
        return instance;
    }

    public IUMIDComponent getUMIDComp() {
        return new IUMIDComponent() {
        };
    }
}
