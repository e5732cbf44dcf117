/*
 * Activity opened when a notification from a third-party push channel is tapped. onMessage runs
 * its work on the UI thread.
 */
package com.obravex.push.extension;

import android.content.Intent;

import com.taobao.agoo.BaseNotifyClickActivity;

/**
 *
 * 第三方通道通知打开的页面
 */
public class ThirdNotifyClickedActivity extends BaseNotifyClickActivity {

    @Override
    public void onMessage(Intent intent) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                intent.getStringExtra("body");
            }
        });
    }
}
