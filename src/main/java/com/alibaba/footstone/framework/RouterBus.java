package com.alibaba.footstone.framework;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.Map;

/**
 * Answers routes: returns the intent to start for a uri it knows, or null to let the next bus try.
 * Buses are asked in order of priority.
 */
public interface RouterBus {

    Intent process(Context context, Uri uri, String uriString, Map<String, String> param, int requestCode);

    int getPriority();
}
