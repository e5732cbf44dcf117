// Stand-in for the PowerMsg SDK (com.taobao.tao.powermsg): the system answers to a topic's
// status request (402) and user-list request (403).
package com.taobao.tao.powermsg.common.protocol.sysData.nano;

public final class SysBizV1 {
    private SysBizV1() {
    }

    public static final class TopicStat {
        public int visitNum;
        public int onlineNum;
        public int totalNum;
        public int msgNum;
        public int digNum;
    }

    public static final class TopicUser {
        public User[] user = new User[0];

        public static final class User {
            public String userId;
            public String nick;
        }
    }
}
