/*
 * Generates 2048-bit RSA key pairs and keeps the most recent private key in a static field shared
 * across all instances and callers.
 */
package com.obravex.netcheck.certificate;

import android.content.Context;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;

public class Keys {
    /**
     * Null until the first generateKeyPair call, then overwritten by each later call from any
     * instance.
     */
    public static PrivateKey privateKey;

    private final String tag = Keys.class.getSimpleName();

    /**
     * Generates a new 2048-bit RSA key pair.
     *
     * @return KeyPair
     */
    public KeyPair generateKeyPair(Context context) throws NoSuchAlgorithmException {

        KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA");
        keyPairGenerator.initialize(2048);
        KeyPair keyPair = keyPairGenerator.generateKeyPair();
        // Save private key for later
        privateKey = keyPair.getPrivate();
        return keyPair;

    }

}
