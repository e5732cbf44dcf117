package anet.channel.bytes;

/* Stand-in for the ACCS/awcn network channel SDK (anet.channel): only the members NetworkDetector calls. */
public class ByteArray {
    public byte[] buffer;
    public int length;
}
