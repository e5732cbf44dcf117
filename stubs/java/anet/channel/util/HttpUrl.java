package anet.channel.util;

import java.net.MalformedURLException;
import java.net.URL;

/* Stand-in for the ACCS/awcn network channel SDK (anet.channel): only the members NetworkDetector calls. */
public class HttpUrl {
    /** The whole URL. */
    public final String a;
    public final String host;

    private HttpUrl(String url, String host) {
        this.a = url;
        this.host = host;
    }

    /** Parses an http(s) URL; null when it is not one. */
    public static HttpUrl a(String url) {
        try {
            URL parsed = new URL(url);
            String scheme = parsed.getProtocol();
            if (!"http".equals(scheme) && !"https".equals(scheme) || parsed.getHost().isEmpty()) {
                return null;
            }
            return new HttpUrl(url, parsed.getHost());
        } catch (MalformedURLException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return a;
    }
}
