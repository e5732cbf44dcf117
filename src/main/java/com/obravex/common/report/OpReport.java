/*
 * Static facade that forwards success and failure reports to one installed Adapter, passing the
 * result string as the adapter's payload argument. setAdapter must run first, or each report
 * throws.
 */
package com.obravex.common.report;

/**
 * Report any operation and success result or failed result with just single line code.
 */

public class OpReport {
    private static Adapter adapter;

    /**
     * Replaces any earlier adapter without a check; passing null makes every later report throw.
     */
    public static void setAdapter(Adapter adp) {
        adapter = adp;
    }

    public static void reportSuccess(String unit, String opName, String result) {
        checkInit();
        adapter.success(unit, opName, result);
    }

    /**
     * Routes to the five-argument fail overload, so errorCode and errorMsg reach the adapter
     * unchanged alongside the result payload.
     */
    public static void reportFail(String unit, String opName,String errorCode,String errorMsg,String result) {
        checkInit();
        adapter.fail(unit, opName,errorCode,errorMsg, result);
    }

    private static void checkInit() {
        if (adapter == null)
            throw new IllegalArgumentException("You should init OpReport before use");
    }

    public interface Adapter {

        void log(String unit, String opName, String format, Object... args);

        void log(String unit, String opName, String message);

        void count(String unit, String opName, double value);

        void count(String unit, String opName, double value, String payload);

        void fail(String unit, String opName, String errorCode, String errorMsg);

        void fail(String unit, String opName, String errorCode, String errorMsg,String payload);

        void success(String unit, String opName);

        void success(String unit, String opName, String payload);
    }
}
