/*
 * Holds the common fields attached to every monitor log record. The constructor rejects an empty
 * agent, version or environment, and the logger in this package reads the mutable user fields and
 * extras directly each time it builds a record.
 */
package com.obravex.common.track;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.concurrent.ConcurrentHashMap;

public class MonitorDataModel {
    final String build;
    final String agent;
    final String version;
    final String environment;

    String reporter;//上报人
    String userName;//用户昵称
    boolean vip;//是否是VIP用户
    String vpLevel = "-1";//VIP用户等级
    /**
     * Thread-safe map of extra key/value pairs copied into each record; entries with an empty key
     * or value are skipped when copying.
     */
    ConcurrentHashMap<String, String> extras = new ConcurrentHashMap<>();


    /**
     * 监控日志数据模型，每隔日志基本都应该包含信息字段
     *
     * @param build   构建number，请每次发布应用时构建编号同步到这个属性
     * @param agent   移动客户端名称, ios/android/wap
     * @param version 当前开发版本的版本名称
     */
    public MonitorDataModel(String build, @NonNull String agent, @NonNull String version, @MonitorEnv @NonNull String environment) {
        if (TextUtils.isEmpty(agent) || TextUtils.isEmpty(version) || TextUtils.isEmpty(environment))
            throw new IllegalArgumentException("Missing the necessary initialization parameters!");
        this.build = build;
        this.agent = agent;
        this.environment = environment;
        // Combines version and environment, so "2.3.0" with "pre" becomes "2.3.0_pre"; the logger
        // sends this combined value as the version field.
        this.version = String.format("%s_%s", version, environment);
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface MonitorEnv {
    }


}
