/*
 * Maps URL paths to activity intents using rules read from a JSON array, each with a url regex, a
 * page class name, an optional flag and optional fixed params. process tries rules in array order
 * and builds an intent for the first whose pattern matches the whole path. It puts the rule's
 * params and the query map into extras and limits the intent to the calling app's package. The
 * priority value decides where RouterManager places this bus.
 */
package com.alibaba.footstone.framework.router;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.footstone.framework.RouterBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BasicRouterBus implements RouterBus {

    private final int priority;

    private final List<Rule> mRules = new ArrayList<>();

    public BasicRouterBus(JSONArray rules, int priority) {
        this.priority = priority;
        parseRules(rules);
    }

    private void parseRules(JSONArray rules) {
        // Entries that are not objects or that lack url or page are skipped, so one bad entry does
        // not stop the remaining rules from loading.
        int len = rules.length();
        for (int ix = 0; ix < len; ix++) {
            try {
                JSONObject jRule = rules.getJSONObject(ix);
                String pattern = jRule.optString("url");
                String page = jRule.optString("page");
                String flag = jRule.optString("flag");
                if (TextUtils.isEmpty(pattern) || TextUtils.isEmpty(page)) {
                    continue;
                }
                Rule rule = new Rule(pattern, page, flag, jRule.optJSONObject("params"));
                mRules.add(rule);
            } catch (JSONException e) {
                // ignore
            }
        }
    }

    @Override
    public Intent process(Context context, Uri ourl, String path, Map<String, String> params, int flags) {
        for (Rule rule : mRules) {
            // matches() requires the whole path to fit, case-insensitively; a rule url of home/.*
            // matches home/detail but not app/home/detail.
            boolean matches = rule.pattern.matcher(path).matches();
            if (matches) {
                // 添加自定义参数
                if (rule.params != null) {
                    // This writes into the caller's map, so rule params overwrite URL parameters
                    // with the same key and stay in the map after return.
                    params.putAll(rule.params);
                }

                Intent intent = prepareIntent(context, rule.page, params);
                // 处理启动标志
                if (flags > 0) {
                    intent.setFlags(flags);
                } else {
                    configIntentFlag(intent, rule.flag);
                }
                // 限定为当前应用的Package
                intent.setPackage(context.getPackageName());
                return intent;
            }
        }
        return null;
    }

    private void configIntentFlag(Intent intent, String flagStr) {
        // Unknown or empty flag strings add nothing.
        if ("clearTask".equals(flagStr)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        } else if ("clearTop".equals(flagStr)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
    }

    private Intent prepareIntent(Context context, String page, Map<String, String> query) {
        Intent intent = new Intent();
        intent.setClassName(context, page);
        if (query != null) {
            parseQuery(intent, query);
        }
        return intent;
    }

    private void parseQuery(Intent intent, Map<String, String> query) {
        for (Map.Entry<String, String> entry : query.entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public int getPriority() {
        return priority;
    }

    static class Rule {
        final String flag;
        final String page;
        final Pattern pattern;
        Map<String, String> params;

        Rule(String pattern, String page, String flag, JSONObject params) {
            this.pattern = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
            this.page = page;
            this.flag = flag;
            parseParam(params);
        }

        private void parseParam(JSONObject params) {
            if (params == null) {
                return;
            }
            this.params = new HashMap<>();
            Iterator<String> keys = params.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Keys whose value reads as an empty string are dropped.
                String value = params.optString(key);
                if (!TextUtils.isEmpty(value)) {
                    this.params.put(key, value);
                }
            }
        }
    }
}
