/*
 * Reports each gateway request's outcome to OpReport under "Gateway"/"APISuccessRate", with the
 * request's versioned path and host serialized as JSON tags.
 */
package com.obravex.network;

import com.alibaba.fastjson.JSON;
import com.obravex.common.report.OpReport;
import com.obravex.network.exception.HttpException;

import java.util.HashMap;

import okhttp3.Request;

public class OpResponseTracker implements ResponseTracker{
    @Override
    public void onSuccess(Request request) {
        HashMap<String, String> tags = buildReportTags(request);
        OpReport.reportSuccess("Gateway", "APISuccessRate", JSON.toJSONString(tags));
    }

    @Override
    public void onFailed(Request request, Throwable throwable) {
        // An HttpException reports its own code and message. Any other throwable reports the code
        // "clientErr" with its message, which may be null.
        if (throwable instanceof HttpException) {
            HttpException exception = (HttpException) throwable;
            HashMap<String, String> tags = buildReportTags(request);
            OpReport.reportFail("Gateway", "APISuccessRate", exception.code(),
                    exception.message(), JSON.toJSONString(tags));
        } else {
            HashMap<String, String> tags = buildReportTags(request);
            OpReport.reportFail("Gateway", "APISuccessRate", "clientErr",
                    throwable.getMessage(), JSON.toJSONString(tags));
        }
    }

    /**
     * Example: a request for path /user/info with header APIVersion 2 gets the tags url
     * "/user/info$2" and that request's host.
     */
    private HashMap<String, String> buildReportTags(Request request) {
        HashMap<String, String> tags = new HashMap<>();
        tags.put("url", Utils.getVersionedUrl(request));
        tags.put("host", request.url().host());
        return tags;
    }
}
