/*
 * Defines no processing logic itself. SchemeEntity pairs a scan result with a parsed scheme value
 * of any type, and CallBack receives one such pair.
 */
package com.obravex.apiservice.qrcode;

import java.io.Serializable;

public abstract class AbstractQrProcessor<SchemeInfo> {
    public static class SchemeEntity<Entity> implements Serializable {
        public Entity schemeInfo;
        public MaResult maResult;

        public SchemeEntity(MaResult maResult, Entity schemeInfo) {
            this.maResult = maResult;
            this.schemeInfo = schemeInfo;
        }
    }

    public interface CallBack<Entity> {
        void onResult(SchemeEntity<Entity> scheme);
    }
}
