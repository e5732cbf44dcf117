/*
 * Converts values through Java object serialization into an in-memory byte array and back.
 * Failures are logged and swallowed rather than thrown, so serialize returns whatever bytes were
 * written and deserialize returns null.
 */
package com.obravex.storage.sqlcache;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

class SerializingConverter<T> implements Converter<T> {

    @Override
    public byte[] serialize(T value) {
        // 512 is only the starting capacity; the stream grows as needed.
        ByteArrayOutputStream os = new ByteArrayOutputStream(512);
        writeTo(value, os);
        return os.toByteArray();
    }

    @SuppressWarnings("checkstyle:EmptyCatchBlock")
    @SuppressLint("LogUse")
    public void writeTo(Object obj, OutputStream outputStream) {
        // Only a null stream throws here; an object that is not Serializable raises an IOException
        // that is logged below.
        if (outputStream == null) {
            throw new IllegalArgumentException("The OutputStream must not be null");
        }
        ObjectOutputStream out = null;
        try {
            // stream closed in the finally
            out = new ObjectOutputStream(outputStream);
            out.writeObject(obj);

        } catch (IOException ex) {
            Log.d("ObjBytesUtils", "Failed to serialize object", ex);
        } finally {
            // Closing out also flushes its buffered data into outputStream, so the bytes are
            // complete only after this block runs.
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException ex) { // ignore close exception
            }
        }
    }

    @Override
    public T deserialize(@NonNull byte[] bytes) {
        // Unchecked cast: a stored object of another type fails only where the caller uses it, and
        // a failed read yields null.
        return (T) readFrom(new ByteArrayInputStream(bytes));
    }

    @SuppressWarnings("checkstyle:EmptyCatchBlock")
    @SuppressLint("LogUse")
    public Object readFrom(InputStream inputStream) {
        if (inputStream == null) {
            throw new IllegalArgumentException("The InputStream must not be null");
        }
        ObjectInputStream in = null;
        try {
            // stream closed in the finally
            in = new ObjectInputStream(inputStream);
            // Any failure while reading, including an unknown class, is caught below and turned
            // into null.
            return in.readObject();

        } catch (Exception ex) {
            Log.d("ObjBytesUtils", "Failed to deserialize object", ex);
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException ex) {
                // ignore close exception
            }
        }
    }
}
