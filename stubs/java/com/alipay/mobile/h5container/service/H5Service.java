// Stand-in for the Nebula H5 container (com.alipay.mobile.h5container.service): opens pages, either in
// the container's own page activity or inside a caller's activity.
package com.alipay.mobile.h5container.service;

import android.app.Activity;
import android.content.Context;

import com.alipay.mobile.h5container.api.H5Bundle;
import com.alipay.mobile.h5container.api.H5Page;
import com.alipay.mobile.h5container.api.H5PageReadyListener;
import com.alipay.mobile.nebula.provider.H5ProviderManager;

public interface H5Service {
    H5ProviderManager getProviderManager();

    /** Opens the page in a new page activity, started from the context (the application when null). */
    void startPage(Context context, H5Bundle bundle);

    /** Creates the page inside the activity; the caller shows its web view. */
    H5Page createPage(Activity activity, H5Bundle bundle);

    /** As createPage, the page handed to the listener on the main thread. */
    void createPageAsync(Activity activity, H5Bundle bundle, H5PageReadyListener listener);
}
