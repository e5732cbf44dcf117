package anet.channel.entity;

import anet.channel.Session;

/* Stand-in for the ACCS/awcn network channel SDK (anet.channel): only the members NetworkDetector calls. */
public interface EventCb {
    void onEvent(Session session, int eventType, Event event);
}
