package anet.channel.entity;

/* Stand-in for the ACCS/awcn network channel SDK (anet.channel): only the members NetworkDetector calls. */
public class Event {
    public final int a;
    /** Error code. */
    public final int b;
    public final String c;

    public Event(int type, int errorCode, String message) {
        this.a = type;
        this.b = errorCode;
        this.c = message;
    }
}
