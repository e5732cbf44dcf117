package anet.channel.session;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import anet.channel.request.Request;

/* Stand-in for the ACCS/awcn network channel SDK (anet.channel): only the members NetworkDetector calls. */
public class HttpConnector {

    public static class Response {
        /** HTTP status, or a negative code when no response came. */
        public int a;
    }

    /** Runs the request with HttpURLConnection, to its direct address when one is set. */
    public static Response a(Request request) {
        Response response = new Response();
        HttpURLConnection conn = null;
        try {
            URL url = new URL(request.url.a);
            if (request.dnsIp != null) {
                url = new URL(url.getProtocol(), request.dnsIp, request.dnsPort > 0 ? request.dnsPort : url.getPort(), url.getFile());
            }
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(request.connectTimeout);
            conn.setReadTimeout(request.readTimeout);
            conn.setInstanceFollowRedirects(request.redirect);
            if (request.dnsIp != null) {
                conn.setRequestProperty("Host", request.url.host);
            }
            for (Map.Entry<String, String> h : request.headers.entrySet()) {
                conn.setRequestProperty(h.getKey(), h.getValue());
            }
            if (conn instanceof HttpsURLConnection && request.sslSocketFactory != null) {
                ((HttpsURLConnection) conn).setSSLSocketFactory(request.sslSocketFactory);
            }
            response.a = conn.getResponseCode();
        } catch (java.net.SocketTimeoutException e) {
            response.a = -202;
        } catch (Exception e) {
            response.a = -404;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return response;
    }
}
