/*
 * A process-wide singleton that holds the certificate identity and signs and encrypts with it.
 * init parses a PEM bundle into CA certificates and the certificates matching an issuer name.
 * saveCertificateToSecurity stores a private key as Base64 in SecurityBox under
 * "<alias>_privateKey", and getUserCAPrivateKeyFromSecurity reads it back for signWithPrivateKey.
 * Since alias forms the storage key, init must run first; with alias still null the key becomes
 * "null_privateKey". signWithEmbeddedKey instead uses a key read from SecurityStorageUtils, and
 * encryptWithAppCertificate uses a built-in public key.
 */
package com.alibaba.cloudmeeting.certificate;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;

import com.alibaba.cloudmeeting.utils.SecurityStorageUtils;
import com.obravex.baseutil.utils.CertRSAKeyUtils;
import com.obravex.baseutil.utils.CertificateUtils;
import com.obravex.common.log.Logger;
import com.obravex.security.SecurityBox;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.X509Certificate;

public class CertificateManager {
    private final String TAG = CertificateManager.class.getSimpleName();
    private String alias;
    private X509Certificate[] caCertificates, userCertificates;
    private String certIssueCN;
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static CertificateManager sCertManager = new CertificateManager();

    private CertificateManager() {
    }

    public static CertificateManager getInstance() {
        return sCertManager;
    }

    /**
     * Alias and issuer are always overwritten, but a null or empty pem only logs and leaves the
     * earlier certificate arrays unchanged, possibly still null.
     */
    public void init(String alias, String pem, String certIssueCN) {
        this.alias = alias;
        this.certIssueCN = certIssueCN;
        if (!TextUtils.isEmpty(pem)) {
            X509Certificate[] certificates = CertificateUtils.parseCertificates(pem);
            caCertificates = CertificateUtils.filterCaCertificates(certificates);
            userCertificates = CertificateUtils.filterByIssuer(certificates, certIssueCN);
        } else {
            Logger.info("MainApp", TAG, "CertificateManager init error: empty pem string");
        }
    }

    public String getIdentity() {
        return alias;
    }

    public X509Certificate[] getCaCertificates() {
        return caCertificates;
    }

    public X509Certificate[] getUserCertificates() {
        return userCertificates;
    }

    public void saveCertificateToSecurity(PrivateKey privateKey) {
        if (privateKey == null || privateKey.getEncoded() == null) return;
        // Base64.DEFAULT inserts line breaks, and getUserCAPrivateKeyFromSecurity parses this
        // stored string back into a key.
        String privateKeyStr = Base64.encodeToString(privateKey.getEncoded(), Base64.DEFAULT);
        SecurityBox.getInstance().getStorage().putString(alias + "_privateKey", privateKeyStr);
    }

    @Nullable
    public PrivateKey getUserCAPrivateKeyFromSecurity() {
        PrivateKey privateKey = null;
        try {
            // A missing entry, a parse failure or any other exception gives a null result;
            // exceptions are only logged through recordException.
            String privateKeyStr = SecurityBox.getInstance().getStorage().getString(alias + "_privateKey");
            if (privateKeyStr != null) {
                privateKey = CertRSAKeyUtils.parsePrivateKey(privateKeyStr);
            }
        } catch (Exception e) {
            recordException(e);
        }
        return privateKey;
    }

    public String signWithPrivateKey(String data) {
        PrivateKey privateKey = getUserCAPrivateKeyFromSecurity();
        // Returns "" rather than null when no key is stored or data is null, so callers must test
        // for an empty string.
        if (privateKey == null || data == null) return "";
        return CertRSAKeyUtils.signSha256(data, privateKey);
    }

    private boolean verifyData(String data, String signData) {
        try {
            java.security.Signature verifyChecker = java.security.Signature.getInstance("SHA256withRSA");
            verifyChecker.initVerify(getUserCertificates()[0]);
            verifyChecker.update(data.getBytes());
            return verifyChecker.verify(Base64.decode(signData, Base64.DEFAULT));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (SignatureException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }
        return false;
    }

    public String signWithEmbeddedKey(String data) {
        PrivateKey privateKey = getEmbeddedPriveteKey();
        if (privateKey == null || data == null) return "";
        return CertRSAKeyUtils.signSha256(data, privateKey);
    }

    private PrivateKey getEmbeddedPriveteKey() {
        // Any exception from parsing the stored value, including one caused by a missing entry, is
        // printed and turned into null.
        String pem = SecurityStorageUtils.getSecurityValue("app_private_key");
        try {
            return CertRSAKeyUtils.parsePrivateKey(pem);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private void recordException(Exception e) {
        Logger.info("MainApp", TAG, e.getLocalizedMessage());
    }

    /**
     * Encodes data with the platform default charset and returns Base64 without line breaks. Null
     * data throws inside the try, so it yields "" just like an encryption failure.
     */
    public static String encryptWithAppCertificate(String data) {
        try {
            return Base64.encodeToString(encryptByPublicKey(data.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private static byte[] encryptByPublicKey(byte[] data) throws Exception {
        // The public key text is built into the class and parsed again on every call.
        String pem = "-----BEGIN RSA PUBLIC KEY-----\n" +
                "MIIBCgKCAQEA1CrxeQ4RD/TVW1eZq03o2uHox2wstdy6g6gX35GkB0Qnti4JAUwH\n" +
                "MCjdo7JvfmnWBsIVpfVSJjPthNC59lozfxNcMxucV8fFhRBTGfYPq1mesawfuQbQ\n" +
                "KYS3Q4CmVHW0m3dUbk15Uq9N7YxhpL0Mnts2O39+PMee5n1aKY9eoK1xa7JP3lqs\n" +
                "xhUCElWAgRPWjQCWQ4B+FSwhX+BwLV9odcSmI0ep3Se/2sTOGoeAYzlAzRvK2qPu\n" +
                "pQPuTYtpcS++33lghQKz3y6jUllD6yKozuslHCVUq5KoO3gzLJGl0IG9SiLnr10l\n" +
                "FoHZdNY+KAbdY5ML8EgIe9dONbYAbHnIOQIDAQAB\n" +
                "-----END RSA PUBLIC KEY-----";
        return CertRSAKeyUtils.encryptWithPublicKey(data, CertRSAKeyUtils.parsePublicKey(pem));
    }

}
