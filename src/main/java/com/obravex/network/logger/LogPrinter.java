/*
 * Builds each log entry as one multi-line string and hands it over in a single print call, so
 * lines from concurrent calls do not interleave within an entry. Requests start with a "-->" head
 * and responses with a "<--" head. There are three request printers, one each for text, form and
 * other bodies, and two response printers, with or without a body.
 */
package com.obravex.network.logger;

import java.io.IOException;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okio.Buffer;

/**
 * Writes requests and responses for LoggingInterceptor: the line, then headers from level HEADERS,
 * then the body at level BODY. Lines go to the builder's logger, or to LogDispatcher without one.
 */
class LogPrinter {

    /**
     * Uses the platform line separator, or "\n" when the property is unset.
     */
    private static final String LINE = System.getProperty("line.separator", "\n");

    static void printTextRequest(LoggingInterceptor.Builder builder, Request request) {
        StringBuilder text = requestHead(builder, request);
        if (builder.getLevel() == Level.BODY) {
            // The headers are already in the text from requestHead. At BODY the whole request body
            // is read and appended.
            text.append(LINE).append("Body: ").append(bodyToString(request.body()));
        }
        print(builder, true, text.toString());
    }

    static void printFormRequest(LoggingInterceptor.Builder builder, Request request) {
        StringBuilder text = requestHead(builder, request);
        // Form fields are listed only when the body really is a FormBody. Otherwise this entry has
        // no body part, even at BODY.
        if (builder.getLevel() == Level.BODY && request.body() instanceof FormBody) {
            FormBody form = (FormBody) request.body();
            text.append(LINE).append("Form:");
            for (int i = 0; i < form.size(); i++) {
                // Writes one name=value line per field, in form order.
                text.append(LINE).append(form.name(i)).append('=').append(form.value(i));
            }
        }
        print(builder, true, text.toString());
    }

    static void printOtherRequest(LoggingInterceptor.Builder builder, Request request) {
        StringBuilder text = requestHead(builder, request);
        RequestBody body = request.body();
        if (builder.getLevel() == Level.BODY && body != null) {
            long length;
            try {
                length = body.contentLength();
            } catch (IOException e) {
                // When the length cannot be read it shows as -1, as in "(-1-byte body omitted)".
                // The body's content is never read here.
                length = -1;
            }
            text.append(LINE).append("Body: (").append(length).append("-byte body omitted)");
        }
        print(builder, true, text.toString());
    }

    static void printTextResponse(LoggingInterceptor.Builder builder, long tookMs, boolean success, int code,
                                  String protocol, String body, List<String> segments, String message, String url) {
        // The URL line follows the head line. The body line is added only at BODY.
        StringBuilder text = responseHead(tookMs, success, code, protocol, segments, message).append(LINE).append("URL: ").append(url);
        if (builder.getLevel() == Level.BODY) {
            text.append(LINE).append("Body: ").append(body);
        }
        print(builder, false, text.toString());
    }

    static void printResponse(LoggingInterceptor.Builder builder, long tookMs, boolean success, int code,
                              String protocol, List<String> segments, String message) {
        // Only the head line is printed, with no URL or body line, whatever the level.
        print(builder, false, responseHead(tookMs, success, code, protocol, segments, message).toString());
    }

    /**
     * A null body reads as "", any other text is returned as it came.
     */
    static String normalizeBody(String body) {
        return body == null ? "" : body;
    }

    private static StringBuilder requestHead(LoggingInterceptor.Builder builder, Request request) {
        StringBuilder text = new StringBuilder("--> ").append(request.method()).append(' ').append(request.url());
        // Headers.toString ends each header with a newline, so trim keeps a trailing blank line
        // out of the entry.
        if (builder.getLevel() == Level.HEADERS || builder.getLevel() == Level.BODY) {
            text.append(LINE).append(request.headers().toString().trim());
        }
        return text;
    }

    private static StringBuilder responseHead(long tookMs, boolean success, int code, String protocol,
                                              List<String> segments, String message) {
        // For example, code 404, message "Not Found", protocol "h2", 120 ms, failure and segments
        // ["api","user"] give "<-- 404 Not Found h2 (120ms, failure) /api/user". Null segments
        // leave a bare "/".
        return new StringBuilder("<-- ").append(code).append(' ').append(message).append(' ').append(protocol)
                .append(" (").append(tookMs).append("ms, ").append(success ? "success" : "failure").append(") /")
                .append(segments == null ? "" : android.text.TextUtils.join("/", segments));
    }

    private static String bodyToString(RequestBody body) {
        if (body == null) {
            return "";
        }
        try {
            Buffer buffer = new Buffer();
            // Copies the body into an in-memory buffer and decodes it as UTF-8. A read failure is
            // logged in place of the body rather than thrown.
            body.writeTo(buffer);
            return buffer.readUtf8();
        } catch (IOException e) {
            return "(unreadable body: " + e.getMessage() + ")";
        }
    }

    private static void print(LoggingInterceptor.Builder builder, boolean isRequest, String text) {
        // The builder decides the tag, which can differ for requests and responses.
        String tag = builder.tagFor(isRequest);
        if (builder.getLogger() != null) {
            builder.getLogger().log(builder.getPriority(), tag, text);
        } else {
            // Without a custom logger, LogDispatcher also gets the builder's debug flag.
            LogDispatcher.log(builder.getPriority(), tag, text, builder.isDebug());
        }
    }
}
