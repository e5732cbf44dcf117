package com.alibaba.ha.alihatbadapter;

public final class R {
    private R() {}

    public static final class bool {
        private bool() {}

        public static final int alihacore_test=0x7f050004;
        public static final int alihaprotocol_test=0x7f050005;
        public static final int alihatbadapter_test=0x7f050006;
        public static final int crashreport_test=0x7f050007;
        public static final int tbrest_test=0x7f05000a;
    }

    public static final class string {
        private string() {}
        public static final int app_name=0x7f0e0029;
    }
}
