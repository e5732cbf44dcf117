// Stand-in for the ACCS push SDK (com.taobao.accs): the client configuration (app key, environment, tag).
package com.taobao.accs;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class AccsClientConfig {
    /** Marks an int that holds an ACCS environment (0 online, 1 pre-release, 2 test). */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ENV {
    }

    final String appKey;
    final int env;
    final String tag;

    AccsClientConfig(Builder b) {
        appKey = b.appKey;
        env = b.env;
        tag = b.tag;
    }

    public static class Builder {
        private String appKey;
        private int env;
        private String tag;

        public Builder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setConfigEnv(@ENV int env) {
            this.env = env;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public AccsClientConfig build() throws AccsException {
            if (appKey == null || appKey.isEmpty()) {
                throw new AccsException("appKey is empty");
            }
            return new AccsClientConfig(this);
        }
    }
}
