package anet.channel;

import java.util.ArrayList;
import java.util.List;

import anet.channel.entity.ConnInfo;
import anet.channel.entity.Event;
import anet.channel.entity.EventCb;
import anet.channel.request.Request;

/* Stand-in for the ACCS/awcn network channel SDK (anet.channel): only the members NetworkDetector calls. */
public abstract class Session {
    protected final ConnInfo connInfo;
    private final List<EventCb> callbacks = new ArrayList<>();

    protected Session(ConnInfo connInfo) {
        this.connInfo = connInfo;
    }

    /** The session's scheme and host, e.g. "https://host". */
    public String h() {
        return connInfo.host;
    }

    /** Registers a callback for the events of the given mask. */
    public void a(int eventMask, EventCb cb) {
        synchronized (callbacks) {
            callbacks.add(cb);
        }
    }

    protected void notifyEvent(int eventType, Event event) {
        List<EventCb> copy;
        synchronized (callbacks) {
            copy = new ArrayList<>(callbacks);
        }
        for (EventCb cb : copy) {
            cb.onEvent(this, eventType, event);
        }
    }

    /** Connects. */
    public abstract void a();

    /** Closes; true asks for a reconnect. */
    public abstract void a(boolean reconnect);

    /** Sends a request over the session. */
    public abstract void a(Request request, RequestCb cb);
}
