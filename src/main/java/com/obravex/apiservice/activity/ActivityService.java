/*
 * Declares a check that may show a card on the home activity.
 */
package com.obravex.apiservice.activity;

import android.support.v4.app.FragmentActivity;

public interface ActivityService {

    void checkAndShowHomeCard(FragmentActivity homeActivity);

}
