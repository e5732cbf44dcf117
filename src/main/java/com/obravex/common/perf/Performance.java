/*
 * Static entry point that hands trace and registry creation to one installed Factory. A missing
 * factory makes startTrace throw but makes createRegistry return null.
 */
package com.obravex.common.perf;

public class Performance {
    private static Factory factory;

    public static void setFactory(Factory factoryInstance) {
        factory = factoryInstance;
    }

    public static Trace startTrace(String category, String type) {
        if (factory == null)
            throw new IllegalArgumentException("You should init Performance before use");
        return factory.newTrace(category, type);
    }

    public static Registry createRegistry(String category, String type) {
        // Returns null instead of throwing when no factory is set, so callers must null-check the
        // registry they get back.
        if (factory != null)
            return factory.newRegistry(category, type);
        else return null;
    }

    public interface Factory {
        Registry newRegistry(String category, String type);

        Trace newTrace(String category, String type);
    }
}
