package anet.channel;

import java.util.List;
import java.util.Map;

import anet.channel.bytes.ByteArray;
import anet.channel.statist.RequestStatistic;

/* Stand-in for the ACCS/awcn network channel SDK (anet.channel): only the members NetworkDetector calls. */
public interface RequestCb {
    void onDataReceive(ByteArray data, boolean isLast);

    void onResponseCode(int httpCode, Map<String, List<String>> headers);

    void onFinish(int httpCode, String msg, RequestStatistic rs);
}
