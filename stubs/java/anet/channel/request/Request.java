package anet.channel.request;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.SSLSocketFactory;

import anet.channel.util.HttpUrl;

/* Stand-in for the ACCS/awcn network channel SDK (anet.channel): only the members NetworkDetector calls. */
public class Request {
    public final HttpUrl url;
    public final Map<String, String> headers;
    public final int connectTimeout;
    public final int readTimeout;
    public final boolean redirect;
    public final SSLSocketFactory sslSocketFactory;
    public final String seq;
    /** Address to connect to instead of resolving the host, and its port. */
    public String dnsIp;
    public int dnsPort;

    private Request(Builder b) {
        url = b.url;
        headers = b.headers;
        connectTimeout = b.connectTimeout;
        readTimeout = b.readTimeout;
        redirect = b.redirect;
        sslSocketFactory = b.sslSocketFactory;
        seq = b.seq;
    }

    /** Connects to the given address instead of the host's. */
    public void a(String ip, int port) {
        dnsIp = ip;
        dnsPort = port;
    }

    public static class Builder {
        private HttpUrl url;
        private final Map<String, String> headers = new LinkedHashMap<>();
        private int connectTimeout = 10000;
        private int readTimeout = 10000;
        private boolean redirect = true;
        private SSLSocketFactory sslSocketFactory;
        private String seq;

        public Builder a(HttpUrl url) {
            this.url = url;
            return this;
        }

        public Builder a(String name, String value) {
            headers.put(name, value);
            return this;
        }

        public Builder c(int connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        public Builder b(int readTimeout) {
            this.readTimeout = readTimeout;
            return this;
        }

        public Builder a(boolean redirect) {
            this.redirect = redirect;
            return this;
        }

        public Builder a(SSLSocketFactory factory) {
            this.sslSocketFactory = factory;
            return this;
        }

        public Builder e(String seq) {
            this.seq = seq;
            return this;
        }

        public Request a() {
            return new Request(this);
        }
    }
}
