/*
 * Reports failed gateway requests to MonitorLogger under the "APIGateway" module and
 * "RequestError" event. onFailed drops null input and NoContentException, then asks getRawResponse
 * for the server body and status. It picks an error code: the server code from an obravex
 * HttpException, or "clientErr" for anything else. It pretty-prints the outgoing request body
 * through bodyToString and getJsonString, then logs everything as extra parameters. If any step
 * throws, a reduced log carrying only the url and the message captured so far is sent instead. The
 * class holds no mutable state, so one instance can serve every request.
 */
package com.alibaba.cloudmeeting.appbase.network.tracker;

import com.obravex.common.track.MonitorLogger;
import com.obravex.network.NetworkResponse;
import com.obravex.network.exception.HttpException;
import com.obravex.network.exception.NoContentException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.RequestBody;

import okio.Buffer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class GateWayResponseTracker implements ExResponseTracker {

    /**
     * These match the values of ThanosSLSConst.APIGateway.MODULE and ERROR_REQ_FAIL, but they are
     * separate copies, so changing one side does not change the other.
     */
    private static final String MONITOR_EVENT = "RequestError";
    private static final String MONITOR_MODULE = "APIGateway";

    @Override
    public void onSuccess(Request request) {

    }

    public GateWayResponseTracker() {

    }

    @Override
    public void onFailed(Request request, NetworkResponse response, Throwable throwable) {
        // A null request or throwable is returned from silently, with nothing logged.
        if (request == null || throwable == null) {
            return;
        }
        if (throwable instanceof NoContentException) {
            // 无内容的不打 log
            return;
        }

        // Declared before the try so the catch fallback can still report them; if request.url()
        // itself throws, both are still "".
        String errorInfo = "";
        String url = "";
        try {
            url = request.url().toString();
            RawResponse rawResponse = getRawResponse(response, throwable);
            String code;
            String rawResponseString = rawResponse.body;
            String rawResponseCode = rawResponse.statusCode;
            // Only the obravex HttpException supplies a server code and message. Every other
            // throwable is reported as "clientErr" with no status code, even when getRawResponse
            // found one.
            if (throwable instanceof com.obravex.network.exception.HttpException) {
                com.obravex.network.exception.HttpException exception = ((com.obravex.network.exception.HttpException)
                        throwable);
                code = exception.code();
                errorInfo = exception.message();
            } else {
                code = "clientErr";
                errorInfo = throwable.getMessage();
                rawResponseCode = null;
            }

            // HashMap accepts null values, so statusCode is null for every clientErr case, and
            // rawResponse may be null when no source supplied a body.
            Map<String, String> extraInfo = new HashMap<>();
            extraInfo.put("url", url);
            extraInfo.put("rawResponse", rawResponseString);
            extraInfo.put("rawError", errorInfo);
            extraInfo.put("statusCode", rawResponseCode);
            extraInfo.put("body", bodyToString(request));

            MonitorLogger.logFailWithParams(MONITOR_MODULE, MONITOR_EVENT, code, errorInfo, extraInfo);
        } catch (Exception e) {
            MonitorLogger.logFail(MONITOR_MODULE, MONITOR_EVENT, "error", errorInfo,
                    "url", url);
        }
    }

    /**
     * Collects the body and status code from the first source that has them: the Response inside
     * an obravex HttpException, then the retrofit error body when response is null, then the
     * HttpException held by the NetworkResponse. Fields stay null when no source applies.
     */
    protected RawResponse getRawResponse(NetworkResponse response, Throwable
            throwable) {
        RawResponse rawResponse = new RawResponse();
        if (throwable instanceof com.obravex.network.exception.HttpException) {

            Response httpResponse = ((com.obravex.network.exception.HttpException) throwable).response();
            if (httpResponse != null) {
                // The body here is the Response object's toString, not its error body stream;
                // statusCode is its HTTP code.
                rawResponse.body = httpResponse.toString();
                rawResponse.statusCode = String.valueOf(httpResponse.code());
                return rawResponse;
            }

        }
        if (response == null) {
            // 存在 response 为空的情况，因此需要兼容
            if (throwable instanceof retrofit2.HttpException) {
                try {
                    // Any failure here, including a null errorBody, is swallowed and leaves body
                    // null; statusCode is never set on this path.
                    rawResponse.body = ((retrofit2.HttpException) throwable).response().errorBody().string();
                } catch (Exception e) {
                    // ignore
                }
            }

            return rawResponse;
        }

        com.obravex.network.exception.HttpException httpException = response.getHttpException();
        if (httpException == null) {
            return rawResponse;
        }

        // The status comes from the HttpException. The body comes from the remembered origin body
        // when available, else from the content as a String, else from the exception message.
        rawResponse.statusCode = httpException.code();
        if (response instanceof OriginNetworkResponse) {
            rawResponse.body = ((OriginNetworkResponse) response).getOriginResponseBody();
        } else {
            Object responeObject = response.getContent(String.class);
            rawResponse.body = (responeObject == null ? httpException.message() : responeObject.toString());
        }


        return rawResponse;
    }

    private HashMap<String, String> getOpArgs(Request request) {
        if (request == null) {
            return null;
        }

        HttpUrl httpUrl = request.url();
        if (httpUrl == null) {
            return null;
        }

        HashMap<String, String> map = new HashMap<>();
        map.put("url", httpUrl.encodedPath());
        map.put("host", httpUrl.host());
        return map;
    }

    /**
     * Writes the request body into an in-memory okio Buffer and decodes it as UTF-8. A request
     * with no body gives "", and an IOException gives a one-field JSON object holding the message.
     */
    private String bodyToString(final Request request) {
        try {
            Request copy = request.newBuilder().build();
            final Buffer buffer = new Buffer();
            RequestBody copyBody = copy.body();
            if (copyBody == null) {
                return "";
            }
            copyBody.writeTo(buffer);
            return getJsonString(buffer.readUtf8());
        } catch (final IOException e) {
            return "{\"err\": \"" + e.getMessage() + "\"}";
        }
    }

    /**
     * Text beginning with '{' or '[' is re-serialised with a 3-space indent, so {"a":1} becomes a
     * multi-line object. Text that fails to parse, or begins with anything else, is returned
     * unchanged.
     */
    static String getJsonString(String originJson) {
        try {
            if (originJson.startsWith("{")) {
                return new JSONObject(originJson).toString(3);
            } else if (originJson.startsWith("[")) {
                return new JSONArray(originJson).toString(3);
            }
        } catch (JSONException e) {
            //ignore
        } catch (OutOfMemoryError outOfMem) {
            return "Output omitted because of Object size.";
        }

        return originJson;
    }

    /**
     * Holder for the two nullable strings that getRawResponse fills in.
     */
    static final class RawResponse {
        public String body;
        public String statusCode;
    }
}
