/*
 * Uploads one or several files to an HTTP file endpoint, and first obtains a signed access token
 * when the stored one has expired. Each public uploadFile call rejects oversize input. It then
 * either calls requestToken and continues from its TokenCallback, or goes straight to uploadOne or
 * uploadMultiple. Those build a multipart POST with the token in the query, send it asynchronously
 * through the shared OkHttpClient, and map the JSON reply onto UploadCallback. A reply code of 402
 * triggers one token refresh and a retry with firstTry false.
 */
package com.obravex.tools.upload.service;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.obravex.baseutil.Platform;
import com.obravex.baseutil.utils.EncryptUtils;
import com.obravex.tools.upload.entities.Domain;
import com.obravex.tools.upload.entities.TokenEntity;
import com.obravex.tools.upload.entities.UploadEntity;
import com.obravex.tools.upload.session.Session;
import com.obravex.tools.upload.util.FileUtil;
import com.obravex.tools.upload.util.OkHttpUtil;
import com.obravex.uploader.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 上传服务
 * 1. 上传文件，支持多个文件的上传
 */
class UploadServiceImpl implements UploadService {

    /**
     * Reports the outcome of requestToken: result true comes with errorCode -1 and a null message;
     * otherwise errorCode is a local code (-203, -204) or the server's code with its message.
     */
    public interface TokenCallback {
        void onFinish(boolean result, int errorCode, String message);
    }

    private final Context context;
    /**
     * One client serves token and upload calls; enqueue runs every response handler on OkHttp's
     * own threads, so UploadCallback and TokenCallback are invoked off the caller's thread.
     */
    private final OkHttpClient httpClient = new OkHttpClient();
    /**
     * Supplies the expiry check used by uploadFile and is rewritten by requestToken;
     * buildUploadRequest reads the token back from it at build time.
     */
    private final Session session = new Session();
    /**
     * appKey and appSecret stay null until setCredentials runs; buildTokenRequest reads both, so
     * credentials must be set before the first token request.
     */
    private String appKey;
    private String appSecret;

    UploadServiceImpl(Context context) {
        // Keeps the application context rather than the caller's; it is used only to look up error
        // strings.
        this.context = context.getApplicationContext();
    }

    /**
     * Fails at once with -206 when FileUtil finds the file larger than 10485760 bytes, and nothing
     * is sent; a null file has size 0 and passes this check.
     */
    @Override
    public void uploadFile(final File file, final UploadService.UploadCallback callback) {
        // 文件大小超过上限，返回失败
        if (FileUtil.isOverLimit(file)) {
            callback.onError(-206, "file size is overrun");
            return;
        }
        // An expired or never-saved token is refreshed before sending; uploadOne still gets
        // firstTry true, so a 402 from the upload itself may trigger one more refresh.
        if (this.session.isExpired()) {
            requestToken(new UploadServiceImpl.TokenCallback() {
                @Override
                public void onFinish(boolean result, int errorCode, String message) {
                    if (result) {
                        uploadOne(file, true, callback);
                    } else {
                        // 失败则返回错误
                        callback.onError(errorCode, message);
                    }
                }
            });
        } else {
            uploadOne(file, true, callback);
        }
    }

    /**
     * Same flow as the single-file overload, but the limit applies to the summed length of all
     * non-null files, e.g. three 4 MB files total 12 MB and are rejected even though each one
     * fits.
     */
    @Override
    public void uploadFile(final File[] files, final UploadService.UploadCallback callback) {
        // 文件大小不合法，返回失败
        if (FileUtil.isOverLimit(files)) {
            callback.onError(-206, "file size is overrun");
            return;
        }
        if (this.session.isExpired()) {
            requestToken(new UploadServiceImpl.TokenCallback() {
                @Override
                public void onFinish(boolean result, int errorCode, String message) {
                    if (result) {
                        uploadMultiple(files, true, callback);
                    } else {
                        // 失败则返回错误
                        callback.onError(errorCode, message);
                    }
                }
            });
        } else {
            uploadMultiple(files, true, callback);
        }
    }

    /**
     * Sends one file and maps the reply. A transport failure or non-2xx status gives -204, and
     * unparseable JSON or a null Domain gives -203. Code 402 retries once after a token refresh,
     * and code 0 succeeds only when the data parses to a list whose first element is non-null. Any
     * other code is passed through with the server message.
     */
    void uploadOne(final File file, final boolean firstTry, final UploadService.UploadCallback callback) {
        Request request = buildUploadRequest("text/plain", new File[] { file });
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onError(-204, context.getString(
                        R.string.upload_network_error));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {

                    // string() reads the whole body and closes it, which is why only the non-2xx
                    // branch calls close explicitly.
                    String body = response.body().string();
                    Domain domain = null;
                    try {
                        domain = JSON.parseObject(body, Domain.class);
                    } catch (Exception e) {
                        callback.onError(-203, context.getString(
                                R.string.upload_data_parse_error));
                        return;
                    }

                    if (domain != null) {
                        // token过期了，重新获取token后再上传一次
                        if (402 == domain.getCode()) {
                            // firstTry ends the loop: the retry passes false, so a second 402 ends
                            // with -205 instead of requesting yet another token.
                            if (firstTry) {
                                // requestToken内会保存新token覆盖掉旧token
                                requestToken(new TokenCallback() {
                                    @Override
                                    public void onFinish(boolean result, int errorCode, String message) {
                                        if (result) {
                                            uploadOne(file, false, callback);
                                        } else {
                                            callback.onError(errorCode, message);
                                        }
                                    }
                                });
                            } else {
                                callback.onError(-205, context.getString(
                                        R.string.upload_token_expired));
                            }
                        } else if (domain.getCode() == 0) {
                            // 成功回调
                            ArrayList<UploadEntity> entities = parseEntities(domain.getData());
                            // An empty list or a null first entry counts as failure, so onError
                            // then receives code 0 together with the server's message.
                            if (entities == null || entities.size() <= 0 || entities.get(0) == null) {
                                callback.onError(domain.getCode(), domain.getMsg());
                            } else {
                                callback.onResult(entities);
                            }
                        } else {
                            // 其它服务器错误
                            callback.onError(domain.getCode(), domain.getMsg());
                        }
                    } else {
                        // 返回的信令有问题，直接回调错误
                        callback.onError(-203,
                                context.getString(R.string.upload_server_error));
                    }
                } else {
                    // 网络出错，直接回调错误
                    response.close();
                    callback.onError(-204, context.getString(
                            R.string.upload_network_error));
                }
            }
        });
    }

    /**
     * Mirrors uploadOne for several files in one multipart request; it differs only on code 0,
     * where any non-null list, even an empty one or one holding null entries, goes to onResult.
     */
    void uploadMultiple(final File[] files, final boolean firstTry, final UploadService.UploadCallback callback) {
        Request request = buildUploadRequest("text/plain", files);
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onError(-204, context.getString(
                        R.string.upload_network_error));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {

                    String body = response.body().string();
                    Domain domain = null;
                    try {
                        domain = JSON.parseObject(body, Domain.class);
                    } catch (Exception e) {
                        callback.onError(-203, context.getString(
                                R.string.upload_data_parse_error));
                        return;
                    }

                    if (domain != null) {
                        // token过期了，重新获取token后再上传一次
                        if (402 == domain.getCode()) {
                            if (firstTry) {
                                // requestToken内会保存新token覆盖掉旧token
                                requestToken(new TokenCallback() {
                                    @Override
                                    public void onFinish(boolean result, int errorCode, String message) {
                                        if (result) {
                                            uploadMultiple(files, false, callback);
                                        } else {
                                            callback.onError(errorCode, message);
                                        }
                                    }
                                });
                            } else {
                                callback.onError(-205, context.getString(
                                        R.string.upload_token_expired));
                            }
                        } else if (domain.getCode() == 0) {
                            // 成功回调
                            ArrayList<UploadEntity>  entities = parseEntities(domain.getData());
                            // parseEntities may return a partial list when a later element fails
                            // to parse, and that partial list is still delivered as a result.
                            if (entities != null) {
                                callback.onResult(entities);
                            } else {
                                callback.onError(domain.getCode(), domain.getMsg());
                            }
                        } else {
                            // 其它服务器错误
                            callback.onError(domain.getCode(), domain.getMsg());
                        }
                    } else {
                        // 返回的信令有问题，直接回调错误
                        callback.onError(-203,
                                context.getString(R.string.upload_server_error));
                    }
                } else {
                    // 网络出错，直接回调错误
                    response.close();
                    callback.onError(-204, context.getString(
                            R.string.upload_network_error));
                }
            }
        });
    }

    /**
     * Builds the upload POST; without the cloudmeeting.server property, Platform.isDev picks the
     * daily host and every other build uses the main host.
     */
    Request buildUploadRequest(String mediaType, File[] files) {
        // A stand-in server on this machine, when one is set, takes the uploads and hands the tokens.
        String server = System.getProperty("cloudmeeting.server");
        // replaceAll strips one trailing slash so the path is not doubled, e.g. a property ending
        // in ":8080/" yields ":8080/rest/2.2/file".
        StringBuilder url = new StringBuilder(server != null ? server.replaceAll("/$", "") + "/rest/2.2/file"
                : Platform.isDev() ? "https://upload-daily.example/rest/2.2/file"
                : "https://upload.example/rest/2.2/file"
        );
        // The token is appended as stored, without URL encoding, and read at build time, so a
        // refresh completed just before is picked up by the retry.
        url.append("?token=");
        url.append(session.getToken());
        // No form fields are passed, so the body holds only file parts, each declared with the
        // given media type.
        return buildMultipartRequest(url.toString(), null, mediaType, files);
    }


    /**
     * Builds a signed GET for a new token against the same configurable base as uploads. The
     * signature is EncryptUtils.encrypt over appKey, the millisecond timestamp and appSecret
     * concatenated in that order, and the timestamp is sent as well; e.g. key k, secret s and t =
     * 123 sign the string k123s.
     */
    Request buildTokenRequest() {
        String server = System.getProperty("cloudmeeting.server");
        String url = server != null ? server.replaceAll("/$", "") + "/rest/1.0/token"
                : Platform.isDev() ? "https://api-daily.example/rest/1.0/token"
                : "https://api.example/rest/1.0/token";
        // 拼请求
        long t = System.currentTimeMillis();
        Map<String, String> params = new HashMap<>();
        params.put("appKey", appKey);
        params.put("timestamp", String.valueOf(t));
        params.put("signature", EncryptUtils.encrypt(appKey + t + appSecret));
        // appendParams adds the '?' and URL-encodes each pair; pairs with an empty value are
        // dropped, and their order follows HashMap iteration.
        String fullUrl = OkHttpUtil.appendParams(url, params);

        return new Request.Builder().url(fullUrl).get().build();
    }

    /**
     * Replaces both credentials for later token requests; a token already saved in Session stays
     * in use until it expires or a 402 forces a refresh.
     */
    public void setCredentials(String appKey, String appSecret) {
        this.appKey = appKey;
        this.appSecret = appSecret;
    }

    /**
     * Fetches a token and stores it in session before calling back, so the continuation (uploadOne
     * or uploadMultiple) builds its request with the new token.
     */
    void requestToken(final TokenCallback callback) {
        Request request = buildTokenRequest();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {

                    String body = response.body().string();
                    Domain domain = null;
                    try {
                        domain = JSON.parseObject(body, Domain.class);
                    } catch (Exception e) {
                        callback.onFinish(false, -203, context.getString(
                                R.string.upload_data_parse_error));
                        return;
                    }

                    if (domain != null) {
                        // 成功
                        if (0 == domain.getCode()) {
                            // 成功回调
                            TokenEntity entity = JSON.parseObject(domain.getData(), TokenEntity.class);
                            // A null entity counts as a parse failure (-203), and no token is
                            // saved.
                            if (entity != null) {
                                // The lifetime is expireTime minus createTime, e.g. 1000 and
                                // 7201000 give 7200000, which Session counts in milliseconds from
                                // the moment of saving.
                                session.saveToken(entity.getToken(), entity.getExpireTime() - entity.getCreateTime());
                                callback.onFinish(true, -1, null);
                            } else {
                                callback.onFinish(false, -203, context.getString(
                                        R.string.upload_data_parse_error));
                            }
                        } else {
                            // 服务器返回失败
                            callback.onFinish(false, domain.getCode(), domain.getMsg());
                        }
                    } else {
                        // 返回的信令有问题，直接回调错误
                        callback.onFinish(false, -203,
                                context.getString(R.string.upload_server_error));
                    }
                } else {
                    // 网络出错，直接回调错误
                    response.close();
                    callback.onFinish(false, -204, context.getString(
                            R.string.upload_network_error));
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // Unlike the other failure paths, this one passes the exception message, which may
                // be null, instead of a localized string.
                if (callback != null) {
                    callback.onFinish(false, -204, e.getMessage());
                }
            }
        });
    }


    /**
     * 构造post请求
     *
     * @param url    请求的url
     * @param params 普通请求参数
     * @param files  文件请求参数
     */
    private Request buildMultipartRequest(String url, Map<String, String> params,String mediaType, File[] files) {
        // hasParams records whether any part was added, since the request type depends on it.
        boolean hasParams = false;
        MultipartBody.Builder builder = new MultipartBody.Builder();
        if (params != null) {
            Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                String key = entry.getKey();
                // Entries with an empty key or an empty value are skipped rather than sent as
                // empty fields.
                if (!TextUtils.isEmpty(key)) {
                    if (!TextUtils.isEmpty(params.get(key))) {
                        hasParams = true;
                        builder.addFormDataPart(key, params.get(key));
                    }
                }
            }
        }
        if (files != null) {
            int index = 1;
            for (File file : files) {
                if (file != null) {
                    hasParams = true;
                    //创建文件请求体
                    RequestBody fileRequestBody = RequestBody.create(MediaType.parse(mediaType), file);
                    builder.addFormDataPart("file" + index, file.getName(), fileRequestBody);// 所有文件都使用参数名file1
                }
            }
        }
        Request.Builder requestBuilder = new Request.Builder();
        Request request;
        // With no parts at all, e.g. a files array holding only nulls, the request stays the
        // builder's default GET with no body, because OkHttp refuses to build a MultipartBody
        // without parts.
        if (hasParams) {
            MultipartBody body = builder.build();
            request = requestBuilder.url(url).post(body).build();
        } else {
            request = requestBuilder.url(url).build();
        }
        return request;
    }

    /**
     * 解析接口返回的数据
     */
    private ArrayList<UploadEntity> parseEntities(String data) {
        // Stays null when parseArray yields null or throws before the list is created; elements
        // are parsed one by one, so an element that parses to null leaves a null entry.
        ArrayList<UploadEntity> list = null;
        try {
            JSONArray array = JSON.parseArray(data);
            if (array == null) {
                list = null;
            } else {
                list = new ArrayList<>(array.size());
                for (int i=0; i < array.size(); i++) {
                    list.add(JSON.parseObject(array.getString(i), UploadEntity.class));
                }
            }
        } catch (Exception e) {
            // 中途解析失败时返回已解析的部分
        }
        return list;
    }

}
