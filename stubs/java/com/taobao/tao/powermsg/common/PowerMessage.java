// Stand-in for the PowerMsg SDK (com.taobao.tao.powermsg): a message of a topic as sent and
// delivered by the message channel.
package com.taobao.tao.powermsg.common;

public class PowerMessage {
    public int bizCode;
    public String topic;
    public int type;
    public int priority;
    public String from;
    public String userId;
    public String messageId;
    public long timestamp;
    public byte[] data;
}
