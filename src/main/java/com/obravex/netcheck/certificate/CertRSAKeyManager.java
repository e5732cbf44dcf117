/*
 * Static helpers that create an RSA key pair through Keys, passing the app context from Platform,
 * and render a public key as PEM text with BouncyCastle's PEMWriter. Both print their checked
 * exception and return null instead of throwing.
 */
package com.obravex.netcheck.certificate;

import android.support.annotation.Nullable;

import com.obravex.baseutil.Platform;

import org.bouncycastle.openssl.PEMWriter;

import java.io.IOException;
import java.io.StringWriter;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;

public class CertRSAKeyManager {

    /**
     * As a side effect Keys also stores the new private key in its static field.
     */
    public static @Nullable KeyPair generateKeyPair() {
        try {
            return new Keys().generateKeyPair(Platform.getContext());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null for a null key as well as on a write failure.
     */
    public static String toPemString(@Nullable PublicKey publicKey) {
        try {
            if(publicKey != null) {
                // convert to PEM
                StringWriter cstringWriter = new StringWriter();
                PEMWriter cpemWriter = new PEMWriter(cstringWriter);
                cpemWriter.writeObject(publicKey);
                // Flushing before reading the StringWriter makes sure all buffered PEM text is
                // included.
                cpemWriter.flush();
                cpemWriter.close();
                return cstringWriter.toString();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return null;
    }
}
