// Stand-in for the PowerMsg SDK (com.taobao.tao.powermsg): a text message (type 101).
package com.taobao.tao.powermsg.common;

public class TextPowerMessage extends PowerMessage {
    public String text;

    public TextPowerMessage() {
        type = 101;
    }
}
