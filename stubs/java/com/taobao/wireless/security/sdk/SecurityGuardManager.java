// Stand-in for the SecurityGuard SDK (com.taobao.wireless.security.sdk): the security box's
// components, done in plain Java. Keys are derived per app from the package name (SHA-256), data is
// encrypted with AES-128/GCM (random 12-byte IV in front of the cipher text), the dynamic store keeps its values
// in a private SharedPreferences file so they survive a restart.
// Static data store: a value is read from the system property "securityguard.<name>" when set
// ("securityguard.appkey.<index>" or "securityguard.extra.<key>"); otherwise it is derived from the
// name alone, so every run hands out the same value: app key <index> = 8 decimal digits taken from
// SHA-256("appkey:<index>"), extra data <key> = the first 32 hex digits of SHA-256("extra:<key>").
// Soft token: HOTP (RFC 4226, HMAC-SHA1, 6 digits) keyed with the seed text, over the caller's counter.
package com.taobao.wireless.security.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.taobao.wireless.security.sdk.dynamicdataencrypt.IDynamicDataEncryptComponent;
import com.taobao.wireless.security.sdk.dynamicdatastore.IDynamicDataStoreComponent;
import com.taobao.wireless.security.sdk.safetoken.ISafeTokenComponent;
import com.taobao.wireless.security.sdk.simulatordetect.ISimulatorDetectComponent;
import com.taobao.wireless.security.sdk.staticdataencrypt.IStaticDataEncryptComponent;
import com.taobao.wireless.security.sdk.staticdatastore.IStaticDataStoreComponent;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SecurityGuardManager {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static SecurityGuardManager instance;
    private final Context context;
    private final IDynamicDataStoreComponent dynamicStore;

    private SecurityGuardManager(Context context) {
        this.context = context;
        this.dynamicStore = new DynamicStore(context.getSharedPreferences("securityguard_dynamic", Context.MODE_PRIVATE));
    }

    /** One per application context; null only when there is no context to work with. */
    public static synchronized SecurityGuardManager getInstance(Context context) {
        if (context != null) {
            Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            if (instance == null || instance.context != app) {
                instance = new SecurityGuardManager(app);
            }
        }
        return instance;
    }

    public static Initializer getInitializer() {
        return new Initializer();
    }

    public static class Initializer {
        public void initialize(Context context) {
            getInstance(context);
        }
    }

    public IDynamicDataStoreComponent getDynamicDataStoreComp() {
        return dynamicStore;
    }

    public IStaticDataStoreComponent getStaticDataStoreComp() {
        return new IStaticDataStoreComponent() {
            @Override
            public String getAppKeyByIndex(int index) {
                String set = System.getProperty("securityguard.appkey." + index);
                if (set != null) return set;
                byte[] h = sha256("appkey:" + index);
                long n = ((h[0] & 0x7fL) << 24) | ((h[1] & 0xffL) << 16) | ((h[2] & 0xffL) << 8) | (h[3] & 0xffL);
                return String.valueOf(10000000L + n % 90000000L);
            }

            @Override
            public String getExtraData(String key) {
                if (key == null) return null;
                String set = System.getProperty("securityguard.extra." + key);
                if (set != null) return set;
                StringBuilder sb = new StringBuilder();
                for (byte b : Arrays.copyOf(sha256("extra:" + key), 16)) sb.append(String.format("%02x", b));
                return sb.toString();
            }
        };
    }

    public IDynamicDataEncryptComponent getDynamicDataEncryptComp() {
        return new IDynamicDataEncryptComponent() {
            @Override
            public String dynamicDecrypt(String cipherText) {
                return decryptText("dynamic", cipherText);
            }
        };
    }

    public IStaticDataEncryptComponent getStaticDataEncryptComp() {
        return new IStaticDataEncryptComponent() {
            @Override
            public byte[] staticBinarySafeEncryptNoB64(int algorithm, String keyName, byte[] data) {
                return crypt(true, "static:" + algorithm + ":" + keyName, data);
            }

            @Override
            public byte[] staticBinarySafeDecryptNoB64(int algorithm, String keyName, byte[] data) {
                return crypt(false, "static:" + algorithm + ":" + keyName, data);
            }
        };
    }

    public ISafeTokenComponent getSafeTokenComp() {
        return new ISafeTokenComponent() {
            @Override
            public String getOtpToken(String seed, long counter) {
                return hotp(seed, counter);
            }
        };
    }

    public ISimulatorDetectComponent getSimulatorDetectComp() {
        return new ISimulatorDetectComponent() {
        };
    }

    /** HOTP (RFC 4226): HMAC-SHA1 keyed with the seed's UTF-8 bytes over the 8-byte counter, 6 digits. */
    private static String hotp(String seed, long counter) {
        if (seed == null) return null;
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(seed.getBytes(UTF8), "HmacSHA1"));
            byte[] h = mac.doFinal(ByteBuffer.allocate(8).putLong(counter).array());
            int o = h[h.length - 1] & 0xf;
            int bin = ((h[o] & 0x7f) << 24) | ((h[o + 1] & 0xff) << 16) | ((h[o + 2] & 0xff) << 8) | (h[o + 3] & 0xff);
            return String.format(Locale.ROOT, "%06d", bin % 1000000);
        } catch (Exception e) {
            return null;
        }
    }

    private static byte[] sha256(String s) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(s.getBytes(UTF8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** AES-128/GCM under a key derived from the package name and the purpose; null on failure. */
    private byte[] crypt(boolean encrypt, String purpose, byte[] data) {
        if (data == null) return null;
        try {
            SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(sha256(context.getPackageName() + "|" + purpose), 16), "AES");
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            if (encrypt) {
                byte[] iv = new byte[12];
                new SecureRandom().nextBytes(iv);
                cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
                byte[] body = cipher.doFinal(data);
                byte[] out = Arrays.copyOf(iv, 12 + body.length);
                System.arraycopy(body, 0, out, 12, body.length);
                return out;
            }
            if (data.length < 28) return null;
            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, data, 0, 12));
            return cipher.doFinal(data, 12, data.length - 12);
        } catch (Exception e) {
            return null;
        }
    }

    private String encryptText(String purpose, String plain) {
        byte[] out = plain == null ? null : crypt(true, purpose, plain.getBytes(UTF8));
        return out == null ? null : Base64.encodeToString(out, Base64.NO_WRAP);
    }

    private String decryptText(String purpose, String cipherText) {
        try {
            byte[] out = cipherText == null ? null : crypt(false, purpose, Base64.decode(cipherText, Base64.NO_WRAP));
            return out == null ? null : new String(out, UTF8);
        } catch (IllegalArgumentException notBase64) {
            return null;
        }
    }

    /** Strings are kept encrypted with the dynamic key; entries are prefixed by their kind. */
    private class DynamicStore implements IDynamicDataStoreComponent {
        private final SharedPreferences sp;

        DynamicStore(SharedPreferences sp) {
            this.sp = sp;
        }

        private boolean putText(String key, String value) {
            return sp.edit().putString(key, encryptText("dynamic", value)).commit();
        }

        @Override
        public int putString(String key, String value) {
            return putText("s:" + key, value) ? 1 : 0;
        }

        @Override
        public String getString(String key) {
            return decryptText("dynamic", sp.getString("s:" + key, null));
        }

        @Override
        public void removeString(String key) {
            sp.edit().remove("s:" + key).commit();
        }

        @Override
        public int putBoolean(String key, boolean value) {
            return sp.edit().putBoolean("b:" + key, value).commit() ? 1 : 0;
        }

        @Override
        public boolean getBoolean(String key) {
            return sp.getBoolean("b:" + key, false);
        }

        @Override
        public void removeBoolean(String key) {
            sp.edit().remove("b:" + key).commit();
        }

        @Override
        public int putLong(String key, long value) {
            return sp.edit().putLong("l:" + key, value).commit() ? 1 : 0;
        }

        @Override
        public long getLong(String key) {
            return sp.getLong("l:" + key, 0L);
        }

        @Override
        public boolean putStringDDpEx(String key, String value, int flag) {
            return putText("x:" + key, value);
        }

        @Override
        public String getStringDDpEx(String key, int flag) {
            return decryptText("dynamic", sp.getString("x:" + key, null));
        }

        @Override
        public void removeStringDDpEx(String key, int flag) {
            sp.edit().remove("x:" + key).commit();
        }
    }
}
