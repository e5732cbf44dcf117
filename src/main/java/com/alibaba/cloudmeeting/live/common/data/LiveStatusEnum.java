/*
 * Maps each live-stream status to an integer code and a Chinese display label; NOT_EXIST uses -1,
 * outside the 0 to 7 range of the other constants.
 */
package com.alibaba.cloudmeeting.live.common.data;

/**
 * description:
 * 正在直播-ONGOING（0），正常结束-END（1），预告-NOTICE(2)，断流-CUTOUT(3)，审批中-IN_APPROVAL(4)
 * 、审批不通过-APPROVAL_REFUSAL（5）、被强制结束-FORCE_CLOSE（6）、超时结束-OVERTIME_CLOSE（7）
 */
public enum LiveStatusEnum {
    ONGOING(0, "直播中"),
    END(1, "结束"),
    NOTICE(2, "预告"),
    CUTOUT(3, "断流"),
    IN_APPROVAL(4, "审批中"),
    APPROVAL_REFUSAL(5, "审批不通过"),
    FORCE_CLOSE(6, "被强制结束"),
    OVERTIME_CLOSE(7, "超时结束"),
    NOT_EXIST(-1, "不存在");

    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Codes are fixed by the constants above; the enum offers no lookup from a code to its
     * constant.
     */
    LiveStatusEnum(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
