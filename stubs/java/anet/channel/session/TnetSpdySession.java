package anet.channel.session;

import android.content.Context;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import anet.channel.RequestCb;
import anet.channel.Session;
import anet.channel.entity.ConnInfo;
import anet.channel.entity.Event;
import anet.channel.request.Request;
import anet.channel.statist.RequestStatistic;

/* Stand-in for the ACCS/awcn network channel SDK (anet.channel): only the members NetworkDetector calls. */
public class TnetSpdySession extends Session {
    private Socket socket;

    public TnetSpdySession(Context context, ConnInfo connInfo) {
        super(connInfo);
    }

    /** Opens a TCP connection to the strategy's address; event 1 on success, 2 with -404 on failure. */
    @Override
    public void a() {
        new Thread(() -> {
            try {
                Socket s = new Socket();
                int timeout = connInfo.strategy.getConnectionTimeout();
                s.connect(new InetSocketAddress(connInfo.strategy.getIp(), connInfo.strategy.getPort()), timeout > 0 ? timeout : 10000);
                socket = s;
                notifyEvent(1, new Event(1, 0, "connected"));
            } catch (IOException e) {
                notifyEvent(2, new Event(2, -404, e.getMessage()));
            }
        }, "TnetSpdySession").start();
    }

    @Override
    public void a(boolean reconnect) {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException ignored) {
        }
    }

    /** Sends the request to the session's address over HTTP and reports its status. */
    @Override
    public void a(Request request, RequestCb cb) {
        // Each request runs on its own thread through a new HttpURLConnection to the strategy's
        // address, not over the socket that a() opened, whereas the real session sends its
        // requests over its connected channel.
        new Thread(() -> {
            request.a(connInfo.strategy.getIp(), connInfo.strategy.getPort());
            HttpConnector.Response response = HttpConnector.a(request);
            RequestStatistic rs = new RequestStatistic();
            rs.host = request.url.host;
            rs.url = request.url.a;
            rs.ip = connInfo.strategy.getIp();
            rs.statusCode = response.a;
            rs.ret = response.a > 0 ? 0 : response.a;
            if (response.a > 0) {
                cb.onResponseCode(response.a, null);
            }
            cb.onFinish(response.a, response.a > 0 ? "SUCCESS" : "FAIL", rs);
        }, "TnetSpdySession-req").start();
    }
}
