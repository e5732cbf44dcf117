package com.obravex.patternlock.fingerprint;

import android.annotation.TargetApi;
import android.hardware.fingerprint.FingerprintManager;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * An AES key in the Android key store that needs a fingerprint to be used, and the cipher bound to
 * it for {@link FingerprintManager#authenticate}. Enrolling a new fingerprint invalidates the key:
 * that key is then not ready and is deleted, so the next FingerKey under the name gets a new one.
 */
@TargetApi(23) class FingerKey {
    private static final String KEY_STORE = "AndroidKeyStore";
    private static final String TRANSFORMATION = KeyProperties.KEY_ALGORITHM_AES + "/"
            + KeyProperties.BLOCK_MODE_CBC + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7;

    private Cipher cipher;

    FingerKey(String keyName) throws FingerKeyException {
        try {
            KeyStore keyStore = KeyStore.getInstance(KEY_STORE);
            keyStore.load(null);
            if (!keyStore.containsAlias(keyName)) {
                createKey(keyName);
            }
            Cipher c = Cipher.getInstance(TRANSFORMATION);
            try {
                c.init(Cipher.ENCRYPT_MODE, (SecretKey) keyStore.getKey(keyName, null));
                cipher = c;
            } catch (KeyPermanentlyInvalidatedException e) {
                // Fingerprints changed since the key was made: not ready this time.
                keyStore.deleteEntry(keyName);
            }
        } catch (GeneralSecurityException | IOException e) {
            throw new FingerKeyException("Failed to create finger key " + keyName, e);
        }
    }

    private static void createKey(String keyName) throws GeneralSecurityException {
        KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEY_STORE);
        generator.init(new KeyGenParameterSpec.Builder(keyName,
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                .setUserAuthenticationRequired(true)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                .build());
        generator.generateKey();
    }

    /**
     * True when the cipher was initialised with a valid key.
     */
    boolean isReady() {
        return cipher != null;
    }

    FingerprintManager.CryptoObject getCryptoObject() {
        return cipher == null ? null : new FingerprintManager.CryptoObject(cipher);
    }
}
