/*
 * Wraps the platform's default SSLSocketFactory so that each socket it returns names the
 * constructor's host as its TLS server name; the layered createSocket also passes that host, not
 * h, to the base factory.
 */
package anet.channel.util;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Collections;

import javax.net.ssl.SNIHostName;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/* Stand-in for the ACCS/awcn network channel SDK (anet.channel): only the members NetworkDetector calls. */
public class TlsSniSocketFactory extends SSLSocketFactory {
    private final String host;
    private final SSLSocketFactory base = (SSLSocketFactory) SSLSocketFactory.getDefault();

    /** Sockets made here name this host in the TLS handshake, whatever address they connect to. */
    public TlsSniSocketFactory(String host) {
        this.host = host;
    }

    private Socket sni(Socket socket) {
        if (socket instanceof SSLSocket) {
            SSLParameters params = ((SSLSocket) socket).getSSLParameters();
            params.setServerNames(Collections.singletonList(new SNIHostName(host)));
            ((SSLSocket) socket).setSSLParameters(params);
        }
        return socket;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return base.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return base.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket s, String h, int port, boolean autoClose) throws IOException {
        return sni(base.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String h, int port) throws IOException {
        return sni(base.createSocket(h, port));
    }

    @Override
    public Socket createSocket(String h, int port, InetAddress localHost, int localPort) throws IOException {
        return sni(base.createSocket(h, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress address, int port) throws IOException {
        return sni(base.createSocket(address, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return sni(base.createSocket(address, port, localAddress, localPort));
    }
}
