package com.obravex.common.perf;

/**
 * Each add method returns a Registry, so calls can be chained before register().
 */
public interface Registry {

    Registry addDimension(String name);

    Registry addDimension(String name, String values);

    Registry addMeasure(String name);

    Registry addMeasure(String name, double min, double max, double precision);

    // call this to register a performance type
    void register();
}
