package com.obravex.patternlock.mvp;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the library's screens; the subclass creates and attaches its own presenter.
 */
public abstract class BaseActivity extends FragmentActivity {
}
