/*
 * RSA helpers for generating 2048-bit key pairs, converting keys to and from text (PEM for public
 * keys, Base64 PKCS#8 for private keys), encrypting with a public key and signing with
 * SHA256withRSA. The methods share no state. Keys returned by one method are inputs to others,
 * e.g. parsePublicKey's result feeds encryptWithPublicKey.
 */
package com.obravex.baseutil.utils;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.Base64;

import com.obravex.common.track.MonitorLogger;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;

import org.bouncycastle.openssl.PEMReader;
import org.bouncycastle.openssl.PEMWriter;

public class CertRSAKeyUtils {
    @Nullable
    public static KeyPair generateKeyPairSafely(Context context) {
        KeyPair keyPair = null;
        try {
            keyPair = generateRsaKeyPair(context);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return keyPair;
    }

    private static KeyPair generateRsaKeyPair(Context context) throws NoSuchAlgorithmException {
        KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA");
        keyPairGenerator.initialize(2048);
        return keyPairGenerator.generateKeyPair();
    }

    public static String publicKeyToPem(PublicKey publicKey) {
        // Returns null for a null key or when writing fails; otherwise returns a PEM block with
        // BEGIN and END lines.
        String ret = null;
        if (null != publicKey) {
            try {
                StringWriter stringWriter = new StringWriter();
                PEMWriter pemWriter = new PEMWriter(stringWriter);
                pemWriter.writeObject(publicKey);
                pemWriter.flush();
                pemWriter.close();
                ret = stringWriter.toString();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Expects Base64 of a DER PKCS#8 key. Each listed failure is rethrown as a plain Exception
     * without the original as its cause.
     */
    public static PrivateKey parsePrivateKey(String privateKey) throws Exception {
        try {
            byte[] buffer = Base64.decode(privateKey, Base64.DEFAULT);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(buffer);
            return keyFactory.generatePrivate(keySpec);
        } catch (NoSuchAlgorithmException e) {
            throw new Exception("");
        } catch (InvalidKeySpecException e) {
            throw new Exception("?");
        } catch (NullPointerException e) {
            throw new Exception("?");
        }
    }

    public static byte[] encryptWithPublicKey(byte[] plain, PublicKey publicKey) throws Exception {
        // A null input comes back as null. An empty array gives an empty result because the loop
        // never runs.
        if (plain == null) {
            return plain;
        }
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);

        int inputLength = plain.length;
        // PKCS#1 v1.5 padding takes 11 bytes, so a 2048-bit (256-byte) key fits at most 256 − 11 =
        // 245 plain bytes per block.
        int MAX_ENCRYPT_BLOCK = 245;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int offSet = 0;
        byte[] cache;
        int i = 0;
        // Each chunk is encrypted separately and the outputs are concatenated. With a 2048-bit
        // key, 600 bytes become chunks of 245, 245 and 110, giving three 256-byte blocks (768
        // bytes).
        while (inputLength - offSet > 0) {
            if (inputLength - offSet > MAX_ENCRYPT_BLOCK) {
                cache = cipher.doFinal(plain, offSet, MAX_ENCRYPT_BLOCK);
            } else {
                cache = cipher.doFinal(plain, offSet, inputLength - offSet);
            }
            out.write(cache, 0, cache.length);
            i++;
            offSet = i * MAX_ENCRYPT_BLOCK;
        }
        byte[] encryptedData = out.toByteArray();
        out.close();
        return encryptedData;
    }

    /**
     * Reads the first PEM object from the text. A PEM object that isn't a public key makes the
     * cast throw ClassCastException, and a null string throws before any reader is opened.
     */
    public static PublicKey parsePublicKey(String publicKey) throws Exception {
        ByteArrayInputStream pubStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;
        PEMReader pemReader = null;
        PublicKey publicKeyRet = null;
        try {
            pubStream = new ByteArrayInputStream(publicKey.getBytes());
            inputStreamReader = new InputStreamReader(pubStream);
            bufferedReader = new BufferedReader(inputStreamReader);
            pemReader = new PEMReader(bufferedReader);
            publicKeyRet = (PublicKey) pemReader.readObject();
        } finally {
            // Closed outermost first. closeQuietly skips nulls, so a failure partway through still
            // closes whatever was created.
            closeQuietly(pemReader);
            closeQuietly(bufferedReader);
            closeQuietly(inputStreamReader);
            closeQuietly(pubStream);
        }
        return publicKeyRet;
    }

    /**
     * Swallows the IOException so cleanup in finally blocks can't hide the real result.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }
    }

    public static String signSha256(String content, PrivateKey privateKey) {

        // Returns an empty string, never null, for null input or any signing failure, so callers
        // must check for empty.
        if (null == privateKey || null == content) {
            return "";
        }
        String sign = "";
        try {
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(privateKey);
            signature.update(content.getBytes());
            // NO_WRAP gives one line with no newlines, e.g. 344 characters for the 256-byte
            // signature from a 2048-bit key.
            sign = Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            MonitorLogger.logFailWithParams("RSA", "SignError", "signError", e.getLocalizedMessage(), null);
            return "";
        } catch (SignatureException e) {
            e.printStackTrace();
            MonitorLogger.logFailWithParams("RSA", "SignError", "signError", e.getLocalizedMessage(), null);
            return "";
        } catch (InvalidKeyException e) {
            e.printStackTrace();
            MonitorLogger.logFailWithParams("RSA", "SignError", "signError", e.getLocalizedMessage(), null);
            return "";
        }
        return sign;
    }
}
