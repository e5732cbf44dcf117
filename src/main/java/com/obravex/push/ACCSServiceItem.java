package com.obravex.push;

import java.io.Serializable;

/**
 * ACCS 入口模型
 *
 */
public class ACCSServiceItem implements Serializable {
    /**
     * 入口id
     */
    public String serviceId;
    /**
     * 实现类
     */
    public String serviceImpl;
}
