// Stand-in for the Nebula H5 container (com.alipay.mobile.nebula.provider): views a page shows; the
// loading view covers the web view while a page with showLoadingView loads.
package com.alipay.mobile.nebula.provider;

import android.content.Context;
import android.view.View;

public interface H5ViewProvider {
    View createLoadingView(Context context);
}
