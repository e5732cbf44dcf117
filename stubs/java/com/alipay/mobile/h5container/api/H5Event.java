// Stand-in for the Nebula H5 container (com.alipay.mobile.h5container.api): one event on its way to
// the plugins, either a JS bridge call from a page (its id is the page's callback id) or an event the
// container raises itself (its id starts with "native"). The target is the page it concerns.
package com.alipay.mobile.h5container.api;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;

public class H5Event {
    private String action;
    private String id;
    private JSONObject param;
    private H5Page target;
    private Object extra;

    public String getAction() {
        return action;
    }

    public String getId() {
        return id;
    }

    /** Never null: an event sent without parameters carries an empty object. */
    public JSONObject getParam() {
        return param;
    }

    public H5Page getTarget() {
        return target;
    }

    public H5Page getH5page() {
        return target;
    }

    public Object getExtra() {
        return extra;
    }

    /** The activity showing the target page, or null for an event without a page. */
    public Activity getActivity() {
        return target == null ? null : target.getActivity();
    }

    public static class Builder {
        private final H5Event event = new H5Event();

        public Builder action(String action) {
            event.action = action;
            return this;
        }

        public Builder id(String id) {
            event.id = id;
            return this;
        }

        public Builder param(JSONObject param) {
            event.param = param;
            return this;
        }

        public Builder target(H5Page target) {
            event.target = target;
            return this;
        }

        public Builder extra(Object extra) {
            event.extra = extra;
            return this;
        }

        public H5Event build() {
            if (event.param == null) {
                event.param = new JSONObject();
            }
            return event;
        }
    }
}
