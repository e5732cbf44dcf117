/*
 * Forwards operation reports to AppMonitor: counts go to Counter.commit, and success or failure
 * outcomes go to Alarm.commitSuccess and commitFail, each call passing its module and monitor
 * point straight through.
 */
package com.obravex.analytics.report;

import com.alibaba.mtl.appmonitor.AppMonitor;
import com.obravex.common.report.OpReport;

public class UtOpAdapter implements OpReport.Adapter {
    @Override
    public void count(String module, String monitorPoint, double value) {
        AppMonitor.Counter.commit(module, monitorPoint, value);
    }

    @Override
    public void count(String module, String monitorPoint, double value, String dimension) {
        // The dimension goes before the value here, the reverse of this method's own parameter
        // order.
        AppMonitor.Counter.commit(module, monitorPoint, dimension, value);

    }

    @Override
    public void success(String module, String monitorPoint) {
        AppMonitor.Alarm.commitSuccess(module, monitorPoint);

    }

    @Override
    public void success(String module, String monitorPoint, String value) {
        AppMonitor.Alarm.commitSuccess(module, monitorPoint, value);

    }

    @Override
    public void fail(String module, String monitorPoint, String errorCode, String errorMsg) {
        AppMonitor.Alarm.commitFail(module, monitorPoint, errorCode, errorMsg);

    }

    @Override
    public void fail(String module, String monitorPoint, String errorCode, String errorMsg, String value) {
        // The value is passed ahead of the error code and message, in the position this commitFail
        // overload takes it rather than this method's order.
        AppMonitor.Alarm.commitFail(module, monitorPoint, value, errorCode, errorMsg);

    }

    @Override
    public void log(String module, String monitorPoint, String message) {

    }

    @Override
    public void log(String module, String format, String monitorPoint, Object... args) {

    }
}
