/*
 * Turns a gateway reply into a working network: the encrypted app secret is decrypted with a key
 * derived from the OTP code, then the domain, app key and plain secret are cached and installed as
 * the network named "Auth". On a later start checkCachedApiGateInfo reinstalls straight from that
 * cache. The key is the 32-character lowercase hex MD5 of the OTP code, used for AES in CBC mode
 * with padding. Every failure inside decryption becomes an empty string, which configNetwork
 * treats as a failed configuration.
 */
package com.alibaba.cloudmeeting.login.apigate;

import android.text.TextUtils;
import android.util.Base64;

import com.alibaba.cloudmeeting.login.bean.UemApiGateInfo;
import com.alibaba.cloudmeeting.login.storage.LoginStorage;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;

public class ApiGateConfigHelper {

    /**
     * Returns true only when domain, app key and decrypted secret are all non-empty; then the
     * cache is written before the network is installed, and on false neither happens.
     */
    public static boolean configNetwork(UemApiGateInfo apiGateInfo, String otpCode) {
        if(null != apiGateInfo) {
            // cache gate info
            String domain = apiGateInfo.authDomain;
            String appKey = apiGateInfo.authAppKey;
            // An empty result here, from bad padding or a wrong otpCode, fails the check below.
            String bizSecret = ApiGateConfigHelper.decodeSecretWithBC(apiGateInfo.authAppSecret, otpCode);
            if (!TextUtils.isEmpty(appKey) && !TextUtils.isEmpty(bizSecret) && !TextUtils.isEmpty(domain)) {
                cacheApiGateInfo(domain, appKey, bizSecret);

                // install network
                installNetwork("Auth", domain, appKey, bizSecret);
                return true;
            }
        }
        return  false;
    }

    /**
     * 缓存gate参数
     */
    private static void cacheApiGateInfo(String domain, String appKey, String bizSecret) {
        // Company code is left empty and authAppSecret holds the decrypted secret, so the cached
        // object differs from the server reply, where that field is encrypted.
        UemApiGateInfo apiGateInfo = new UemApiGateInfo("", domain, appKey, bizSecret);
        new LoginStorage().putApiGateInfo(apiGateInfo);
    }

    public static boolean checkCachedApiGateInfo() {
        UemApiGateInfo apiGateInfo = new LoginStorage().getApiGateInfo();
        if (apiGateInfo != null) {
            // Fields are passed unchecked, so a stored entry with empty values is installed too.
            installNetwork("Auth", apiGateInfo.authDomain, apiGateInfo.authAppKey, apiGateInfo.authAppSecret);
            return true;
        }
        return false;
    }

    private static void installNetwork(String name, String domain, String appKey, String bizSecret) {
        // A fresh helper per call; each install re-registers the named network from the Auth
        // defaults with these four values overridden.
        NetworkConfigHelper helper = new NetworkConfigHelper() ;
        helper.addNetwork(name, domain, appKey, bizSecret);
    }

    // AES/CBC decryption keyed with the MD5 hex string of the OTP code
    private static String decodeSecretWithBC(String encryptSecret, String otpCode){
        AESEngine engine = new AESEngine();
        CBCBlockCipher cbc = new CBCBlockCipher(engine);
        PaddedBufferedBlockCipher wrapEngine = new PaddedBufferedBlockCipher(cbc);
        byte[] key = MD5_32bit(otpCode).getBytes();
        // false selects decryption; the 32-character hex string gives 32 key bytes, so AES runs
        // with a 256-bit key.
        wrapEngine.init(false, new KeyParameter(key));
        byte[] data = Base64.decode(encryptSecret, Base64.DEFAULT);
        // getOutputSize is only an upper bound; cipherLength, summed from processBytes and
        // doFinal, is the real plain length once padding is stripped.
        byte[] outBuf = new byte[wrapEngine.getOutputSize(data.length)];
        int cipherLength = wrapEngine.processBytes(data, 0, data.length, outBuf, 0);
        try {
            // doFinal checks and removes the padding; a wrong key or damaged data that breaks the
            // padding throws here and yields an empty secret.
            cipherLength += wrapEngine.doFinal(outBuf, cipherLength);
        } catch (InvalidCipherTextException e) {
            e.printStackTrace();
            return "";
        }
        try {
            String decodeString = new String(outBuf, 0, cipherLength, "UTF-8");
            return decodeString;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

    }

    /**
     * Hex-encodes the MD5 of the string's default-charset bytes, two lowercase digits per byte, so
     * the result is 32 characters; null input or a missing MD5 provider gives an empty string.
     */
    public final static String MD5_32bit(String str) {
        if(str != null) {
            MessageDigest md5 = null;
            try {
                md5 = MessageDigest.getInstance("MD5");
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                return "";
            }
            md5.update(str.getBytes());
            byte b[] = md5.digest();
            int i;
            StringBuilder buf = new StringBuilder();
            for (int offset = 0; offset < b.length; offset++) {
                i = b[offset];
                // Java bytes are signed, so -1 becomes 255 and prints as ff; values below 16 get a
                // leading zero, so 10 prints as 0a rather than a.
                if (i < 0)
                    i += 256;
                if (i < 16)
                    buf.append("0");
                buf.append(Integer.toHexString(i));
            }
            return  buf.toString();
        }
        return "";
    }
}
