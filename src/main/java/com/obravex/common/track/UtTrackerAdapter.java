/*
 * Forwards the app's tracking calls from Tracker.Adapter to the UT analytics SDK. Custom events
 * all go through the same steps before a UTCustomHitBuilder is sent: an empty event name drops the
 * call, an empty page becomes "Tracker", and otherwise the event name is prefixed with the page.
 * Page-scoped control events use UTControlHitBuilder and are dropped unless both page and control
 * are present. Page start and end, exposure tags and page properties are handed straight to the
 * tracker, and login and exposure start go to the SDK's global singletons instead.
 */
package com.obravex.common.track;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.ut.mini.UTAnalytics;
import com.ut.mini.UTHitBuilders;
import com.ut.mini.UTTracker;
import com.ut.mini.internal.UTTeamWork;

import java.util.HashMap;
import java.util.Map;

public class UtTrackerAdapter implements Tracker.Adapter {
    /**
     * Default tracker fetched once in the constructor and used for every send, page, exposure-tag
     * and page-property call in this class.
     */
    private UTTracker utTracker;

    public UtTrackerAdapter() {
        utTracker = UTAnalytics.getInstance().getDefaultTracker();
    }

    @Override
    public void onUserLogout() {
    }

    @Override
    public void onUserLogin(String userId, String userNick) {
        // The account is set on the global UTAnalytics instance rather than on the tracker field.
        UTAnalytics.getInstance().updateUserAccount(userId, userNick);
    }

    @Override
    public void onEvent(String page, String event){
        if (TextUtils.isEmpty(event)) {
            return;
        }

        // Example: page "home" and event "share" send a hit named "home_share" on page "home",
        // while page "" and event "share" send a hit named "share" on page "Tracker". The prefix
        // is added only when a page was supplied, so the fallback page name never appears in the
        // event name.
        if(TextUtils.isEmpty(page)){
            page = "Tracker";
        }else{
            event = page + "_" + event;
        }
        UTHitBuilders.UTCustomHitBuilder builder = new UTHitBuilders.UTCustomHitBuilder(event);
        builder.setEventPage(page);
        utTracker.send(builder.build());
    }
    
    @Override
    public void onEvent(String page, String event, String arg) {
        if (TextUtils.isEmpty(event)) {
            return;
        }

        if(TextUtils.isEmpty(page)){
            page = "Tracker";
        }else{
            event = page + "_" + event;
        }
        UTHitBuilders.UTCustomHitBuilder builder = new UTHitBuilders.UTCustomHitBuilder(event);
        // The single argument is stored under the fixed property key "arg".
        builder.setEventPage(page).setProperty("arg", arg);
        utTracker.send(builder.build());

    }

    @Override
    public void onEvent(String page, String event, String key, String value) {
        if (TextUtils.isEmpty(event)) {
            return;
        }

        if(TextUtils.isEmpty(page)){
            page = "Tracker";
        }else{
            event = page + "_" + event;
        }
        UTHitBuilders.UTCustomHitBuilder builder = new UTHitBuilders.UTCustomHitBuilder(event);
        builder.setEventPage(page).setProperty(key, value);
        utTracker.send(builder.build());
    }

    @Override
    public void onEvent(String page, String event, Map<String, String> properties) {
        if (TextUtils.isEmpty(event)) {
            return;
        }
        if(TextUtils.isEmpty(page)){
            page = "Tracker";
        }else{
            event = page + "_" + event;
        }
        UTHitBuilders.UTCustomHitBuilder builder = new UTHitBuilders.UTCustomHitBuilder(event);
        // The properties map is passed to the builder as given, with no copy or filtering here.
        builder.setEventPage(page).setProperties(properties);
        utTracker.send(builder.build());

    }

    @Override
    public void onEvent(String page, String event, String arg, long duration) {
        if (TextUtils.isEmpty(event)) {
            return;
        }
        if(TextUtils.isEmpty(page)){
            page = "Tracker";
        }else{
            event = page + "_" + event;
        }
        UTHitBuilders.UTCustomHitBuilder builder = new UTHitBuilders.UTCustomHitBuilder(event);
        // The duration is attached with setDurationOnEvent before the "arg" property is set on the
        // same builder.
        builder.setEventPage(page).setDurationOnEvent(duration).setProperty("arg", arg);
        utTracker.send(builder.build());

    }

    @Override
    public void onEvent(String page, String event, String key, String value, long duration) {
        if (TextUtils.isEmpty(event)) {
            return;
        }
        if(TextUtils.isEmpty(page)){
            page = "Tracker";
        }else{
            event = page + "_" + event;
        }
        UTHitBuilders.UTCustomHitBuilder builder = new UTHitBuilders.UTCustomHitBuilder(event);
        builder.setEventPage(page).setDurationOnEvent(duration).setProperty(key, value);
        utTracker.send(builder.build());

    }

    @Override
    public void onEvent(String page, String event, Map<String, String> properties, long duration) {
        if (TextUtils.isEmpty(event)) {
            return;
        }
        if(TextUtils.isEmpty(page)){
            page = "Tracker";
        }else{
            event = page + "_" + event;
        }
        UTHitBuilders.UTCustomHitBuilder builder = new UTHitBuilders.UTCustomHitBuilder(event);
        builder.setEventPage(page).setDurationOnEvent(duration).setProperties(properties);
        utTracker.send(builder.build());

    }

    @Override
    public void onPageStart(Object page, String pageName) {
        // onPageEnd passes only the page object, with no name, so the same object given here is
        // what identifies the page when it ends.
        utTracker.pageAppear(page, pageName);
    }

    @Override
    public void onPageEnd(Object page) {
        utTracker.pageDisAppear(page);
    }

    @Override
    public void onPageEvent(String page, String control) {
        // Unlike onEvent there is no "Tracker" fallback and no prefixing: both names go unchanged
        // into the control hit, and a missing one drops the call.
        if (TextUtils.isEmpty(page) || TextUtils.isEmpty(control)) {
            return;
        }
        UTHitBuilders.UTControlHitBuilder builder = new UTHitBuilders.UTControlHitBuilder(page, control);
        utTracker.send(builder.build());

    }

    public void onPageEvent(String page, String control, String arg) {
        if (TextUtils.isEmpty(page) || TextUtils.isEmpty(control)) {
            return;
        }
        UTHitBuilders.UTControlHitBuilder builder = new UTHitBuilders.UTControlHitBuilder(page, control);
        // Same "arg" key convention as the single-argument onEvent.
        builder.setProperty("arg", arg);
        utTracker.send(builder.build());

    }

    @Override
    public void onPageEvent(String page, String control, String key, String value) {
        if (TextUtils.isEmpty(page) || TextUtils.isEmpty(control)) {
            return;
        }
        UTHitBuilders.UTControlHitBuilder builder = new UTHitBuilders.UTControlHitBuilder(page, control);
        builder.setProperty(key, value);
        utTracker.send(builder.build());

    }

    @Override
    public void onPageEvent(String page, String control, Map<String, String> properties) {
        if (TextUtils.isEmpty(page) || TextUtils.isEmpty(control)) {
            return;
        }
        UTHitBuilders.UTControlHitBuilder builder = new UTHitBuilders.UTControlHitBuilder(page, control);
        builder.setProperties(properties);
        utTracker.send(builder.build());

    }

    @Override
    public void startExposure(Activity activity) {
        UTTeamWork.getInstance().startExpoTrack(activity);
    }

    @Override
    public void exposureTag(@NonNull View view, String page, String name) {
        // Delegates with a null key-value map.
        exposureTag(view, page, name, null);
    }

    @Override
    public void exposureTag(@NonNull View view, String page, String name, HashMap<String, String> kv) {
        utTracker.setExposureTag(view, page, name, kv);
    }

    @Override
    public void refreshExposureTag(String name, String pageName, HashMap<String, String> kv) {
        // name is passed as the view id and pageName as the page to refreshExposureDataByViewId.
        utTracker.refreshExposureDataByViewId(name, pageName);

    }

    @Override
    public void updatePageProperties(Object page, Map<String, String> properties) {
        utTracker.updatePageProperties(page, properties);
    }
}
