/*
 * Serializable detail record for one live course, a plain set of public fields with no logic; the
 * comments on its fields give each field's meaning.
 */
package com.obravex.scheduled.home.entity;

import java.io.Serializable;

/**
 * 直播课详情页面实体
 */

public class LiveItemInfo implements Serializable {

    /**
     * @Description:直播课id
     */
    public String liveUUID;

    /**
     * 课程名称
     */
    public String liveName;

    /**
     * @Description:直播间描述
     */
    public String liveDesc;

    /**
     * @Description:是否开启直播间密码标识
     */
    public int openPasswordFlag;

    /**
     * @Description:直播间访问密码
     */
    public String password;

    /**
     * @Description:预约时间
     */
    public long bookTime;

    /**
     * @Description:直播课程状态
     */
    public int liveStatus;

    /**
     * @Description:课程封面地址
     */
    public String coverImg;

    /**
     * @Description:直播间背景图地址
     */
    public String backgroundImg;

    /**
     * @Description:被邀请人信息
     */
    public String invitationInformation;

    /**
     * Matches creatorFlag in LiveHomeItemInfo by name and type, and no code here sets or reads it.
     */
    public boolean creatorFlag;

    /**
     * @Description:直播间主持人名称
     */
    public String nickname;

    /**
     * @Description:课程分享连接地址
     */
    public String shareUrl;

    /**
     * @Description:用户昵称
     */
    public String creator;
}
