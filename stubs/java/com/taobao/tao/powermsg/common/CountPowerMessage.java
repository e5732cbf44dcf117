// Stand-in for the PowerMsg SDK (com.taobao.tao.powermsg): a counting message (type 102), its
// counts by name.
package com.taobao.tao.powermsg.common;

import java.util.Map;

public class CountPowerMessage extends PowerMessage {
    public Map<String, Long> value;

    public CountPowerMessage() {
        type = 102;
    }
}
