package com.obravex.baseutil.utils;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Gives contexts whose resources resolve in a chosen language.
 */
public final class LanguageUtils {

    private LanguageUtils() {
    }

    /**
     * Returns a context over {@code base} whose configuration uses {@code locale}.
     */
    public static Context wrapContext(Context base, Locale locale) {
        Configuration config = new Configuration(base.getResources().getConfiguration());
        config.setLocale(locale);
        return base.createConfigurationContext(config);
    }
}
