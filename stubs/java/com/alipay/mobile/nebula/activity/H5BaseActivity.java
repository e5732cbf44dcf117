// Stand-in for the Nebula H5 container (com.alipay.mobile.nebula.activity): base of the container's
// activities.
package com.alipay.mobile.nebula.activity;

import android.support.v7.app.AppCompatActivity;

public class H5BaseActivity extends AppCompatActivity {
}
