/*
 * Two-way mapping between cache values and the byte arrays stored per row.
 */
package com.obravex.storage.sqlcache;

import android.support.annotation.NonNull;

public interface Converter<T> {

    byte[] serialize(@NonNull T object);

    T deserialize(@NonNull byte[] bytes);
}
