// Stand-in for fastjson (com.alibaba.fastjson.JSON), over Gson.
package com.alibaba.fastjson;

import com.alibaba.fastjson.annotation.JSONField;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Static entry points as the app calls them. Beans go through Gson field by field; a field's
 * {@link JSONField#name()} names its key. Parsed trees hold JSONObject, JSONArray, String,
 * Boolean, Integer/Long (whole numbers) and BigDecimal (other numbers).
 */
public abstract class JSON {

    static final Gson GSON = new GsonBuilder()
            .disableHtmlEscaping()
            .setFieldNamingStrategy(f -> {
                JSONField a = f.getAnnotation(JSONField.class);
                return a != null && !a.name().isEmpty() ? a.name() : f.getName();
            })
            .setExclusionStrategies(new ExclusionStrategy() {
                // Kotlin's "x$delegate" fields and other compiler-made fields are no properties.
                @Override public boolean shouldSkipField(FieldAttributes f) { return f.getName().indexOf('$') >= 0; }
                @Override public boolean shouldSkipClass(Class<?> c) { return false; }
            })
            .setObjectToNumberStrategy(in -> number(in.nextString()))
            .registerTypeAdapterFactory(new Adapters())
            .create();

    public static String toJSONString(Object object) {
        return call(() -> GSON.toJson(object));
    }

    /** A bean or map becomes a JSONObject, an array or collection a JSONArray, a scalar itself. */
    public static Object toJSON(Object object) {
        // Unlike fastjson, which hands back numbers and other scalars unchanged, a scalar here
        // goes through a Gson tree and number(): toJSON(3.5d) yields BigDecimal 3.5 and toJSON(5L)
        // yields Integer 5.
        return object == null || object instanceof JSON ? object : call(() -> fromTree(GSON.toJsonTree(object)));
    }

    public static JSONObject parseObject(String text) {
        return call(() -> (JSONObject) parse(text));
    }

    public static <T> T parseObject(String text, Class<T> clazz) {
        return call(() -> GSON.fromJson(text, clazz));
    }

    public static <T> T parseObject(String text, Type type) {
        return call(() -> GSON.<T>fromJson(text, type));
    }

    public static <T> T parseObject(byte[] bytes, Type type) {
        return bytes == null ? null : JSON.<T>parseObject(new String(bytes, StandardCharsets.UTF_8), type);
    }

    public static JSONArray parseArray(String text) {
        return call(() -> (JSONArray) parse(text));
    }

    public static <T> List<T> parseArray(String text, Class<T> clazz) {
        return call(() -> GSON.<List<T>>fromJson(text, TypeToken.getParameterized(List.class, clazz).getType()));
    }

    public String toJSONString() {
        return toJSONString(this);
    }

    @Override
    public String toString() {
        return toJSONString();
    }

    // ---- helpers shared with JSONObject / JSONArray ----

    private static Object parse(String text) {
        return text == null ? null : fromTree(JsonParser.parseString(text));
    }

    private static <T> T call(Callable<T> work) {
        try {
            return work.call();
        } catch (JSONException e) {
            throw e;
        } catch (Exception e) {
            throw new JSONException(e.getMessage(), e);
        }
    }

    static Object fromTree(JsonElement e) {
        if (e == null || e.isJsonNull()) return null;
        if (e.isJsonObject()) {
            JSONObject o = new JSONObject();
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) o.put(en.getKey(), fromTree(en.getValue()));
            return o;
        }
        if (e.isJsonArray()) {
            JSONArray a = new JSONArray();
            for (JsonElement x : e.getAsJsonArray()) a.add(fromTree(x));
            return a;
        }
        JsonPrimitive p = e.getAsJsonPrimitive();
        return p.isBoolean() ? (Object) p.getAsBoolean() : p.isNumber() ? number(p.getAsString()) : p.getAsString();
    }

    /**
     * Whole numbers outside the long range fall to BigDecimal here, whereas fastjson parses them
     * to BigInteger; for example 9223372036854775808 gives a BigDecimal.
     */
    static Number number(String s) {
        try {
            long l = Long.parseLong(s);
            return l == (int) l ? (Number) (int) l : (Number) l;
        } catch (NumberFormatException e) {
            return new BigDecimal(s);
        }
    }

    static String castToString(Object v) {
        return v == null ? null : v.toString();
    }

    static Number castToNumber(Object v) {
        if (v instanceof Number) return (Number) v;
        if (v instanceof Boolean) return (Boolean) v ? 1 : 0;
        String s = v == null ? "" : v.toString().trim();
        return s.isEmpty() || s.equals("null") ? null : new BigDecimal(s);
    }

    static Boolean castToBoolean(Object v) {
        if (v == null || v instanceof Boolean) return (Boolean) v;
        if (v instanceof Number) return ((Number) v).intValue() == 1;
        String s = v.toString().trim();
        return s.isEmpty() || s.equals("null") ? null : s.equalsIgnoreCase("true") || s.equals("1");
    }

    @SuppressWarnings("unchecked")
    static JSONObject castToJSONObject(Object v) {
        if (v == null || v instanceof JSONObject) return (JSONObject) v;
        if (v instanceof String) return parseObject((String) v);
        if (v instanceof Map) return new JSONObject((Map<String, Object>) v);
        return (JSONObject) toJSON(v);
    }

    static JSONArray castToJSONArray(Object v) {
        if (v == null || v instanceof JSONArray) return (JSONArray) v;
        if (v instanceof String) return parseArray((String) v);
        if (v instanceof Collection) return new JSONArray((Collection<?>) v);
        return (JSONArray) toJSON(v);
    }

    /**
     * Reads JSONObject/JSONArray fields as trees; lets String fields take any value (an object
     * or array as its JSON text, as the callers' beans expect); lets booleans come as 0/1 or
     * strings; writes a Throwable through its message and stack rather than its private fields.
     */
    private static final class Adapters implements TypeAdapterFactory {
        @Override
        @SuppressWarnings("unchecked")
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            Class<?> raw = type.getRawType();
            if (raw == JSONObject.class || raw == JSONArray.class) {
                TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
                return new TypeAdapter<T>() {
                    @Override public void write(JsonWriter out, T v) throws IOException { delegate.write(out, v); }
                    @Override public T read(JsonReader in) { return (T) fromTree(JsonParser.parseReader(in)); }
                };
            }
            if (raw == String.class) return (TypeAdapter<T>) new TypeAdapter<String>() {
                @Override public void write(JsonWriter out, String v) throws IOException { out.value(v); }
                @Override public String read(JsonReader in) throws IOException {
                    JsonToken t = in.peek();
                    if (t == JsonToken.BEGIN_OBJECT || t == JsonToken.BEGIN_ARRAY) return JsonParser.parseReader(in).toString();
                    if (t == JsonToken.NULL) { in.nextNull(); return null; }
                    return t == JsonToken.BOOLEAN ? String.valueOf(in.nextBoolean()) : in.nextString();
                }
            };
            if (raw == Boolean.class || raw == boolean.class) return (TypeAdapter<T>) new TypeAdapter<Boolean>() {
                @Override public void write(JsonWriter out, Boolean v) throws IOException { out.value(v); }
                @Override public Boolean read(JsonReader in) throws IOException {
                    return castToBoolean(fromTree(JsonParser.parseReader(in)));
                }
            };
            if (Throwable.class.isAssignableFrom(raw)) return (TypeAdapter<T>) new TypeAdapter<Throwable>() {
                @Override public void write(JsonWriter out, Throwable v) throws IOException {
                    if (v == null) { out.nullValue(); return; }
                    out.beginObject().name("@type").value(v.getClass().getName())
                            .name("localizedMessage").value(v.getLocalizedMessage())
                            .name("message").value(v.getMessage()).name("stackTrace").beginArray();
                    for (StackTraceElement s : v.getStackTrace()) out.value(s.toString());
                    out.endArray().endObject();
                }
                @Override public Throwable read(JsonReader in) {
                    // Reading any Throwable fails in this stub, whereas fastjson can rebuild
                    // throwables while parsing.
                    throw new JSONException("cannot parse into " + raw.getName());
                }
            };
            return null;
        }
    }
}
