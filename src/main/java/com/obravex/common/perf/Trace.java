package com.obravex.common.perf;

/**
 * Every method returns a Trace, so calls chain and can finish with commit().
 */
public interface Trace {
    Trace begin(String name);

    /**
     * End Trace
     *
     * @param name
     * @return
     */
    Trace end(String name);

    /**
     * Update the measure value for the trace session
     *
     * @param name
     * @param increment
     * @return
     */
    Trace updateMeasure(String name, double increment);

    /**
     * Update the dimension value for the trace session
     *
     * @param name
     * @param value
     * @return
     */
    Trace updateDimension(String name, String value);

    /**
     * Commit this trace object
     *
     * @return
     */
    Trace commit();
}
