/*
 * Resolves an account id to a normal or large avatar Uri.
 */
package com.obravex.apiservice.avatar;

import android.content.Context;
import android.net.Uri;

public interface AccountService {
    Uri getAvatarUrl(Context context, String accountId);

    Uri getLargeAvatarUrl(Context context, String accountId);
}
