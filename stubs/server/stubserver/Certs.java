// Part of the stand-in server for the app's backend (stubs/server): the device certificate
// authority. At sign-in the app sends its new RSA public key (PEM); the server answers with a
// certificate chain (PEM: the device certificate, subject CN = account, issued by ISSUER_CN, then
// the self-signed CA certificate) that the app's CertificateManager parses and filters by issuer.
// X.509 is written with a few DER helpers here (the JDK has no public certificate builder).
package stubserver;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class Certs {
    public static final String ISSUER_CN = "Stub Server Device CA";
    private static final byte[] SHA256_RSA = {0x06, 0x09, 0x2A, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xF7, 0x0D, 0x01, 0x01, 0x0B};
    private static final byte[] NULL = {0x05, 0x00};
    private static final byte[] CN = {0x06, 0x03, 0x55, 0x04, 0x03};
    private static final byte[] BASIC_CONSTRAINTS = {0x06, 0x03, 0x55, 0x1D, 0x13};
    private static final byte[] TRUE = {0x01, 0x01, (byte) 0xFF};
    private static final long DAY = 24 * 3600 * 1000L;

    private static KeyPair caKeys;
    private static byte[] caCert;

    /** The PEM chain for a device key: its certificate, then the CA's. */
    public static String chain(PublicKey deviceKey, String subjectCn, BigInteger serial) {
        byte[] ca = caCertificate();
        byte[] device = certificate(serial, subjectCn, deviceKey.getEncoded(), false);
        return pem(device) + pem(ca);
    }

    private static synchronized byte[] caCertificate() {
        if (caCert == null) {
            try {
                KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
                g.initialize(2048);
                caKeys = g.generateKeyPair();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            caCert = certificate(BigInteger.ONE, ISSUER_CN, caKeys.getPublic().getEncoded(), true);
        }
        return caCert;
    }

    private static byte[] certificate(BigInteger serial, String subjectCn, byte[] subjectPublicKeyInfo, boolean ca) {
        long now = System.currentTimeMillis();
        byte[] algorithm = der(0x30, SHA256_RSA, NULL);
        byte[] tbs = der(0x30,
                der(0xA0, der(0x02, new byte[]{2})),
                der(0x02, serial.toByteArray()),
                algorithm,
                name(ISSUER_CN),
                der(0x30, time(now - DAY), time(now + (ca ? 3650 : 365) * DAY)),
                name(subjectCn),
                subjectPublicKeyInfo,
                ca ? der(0xA3, der(0x30, der(0x30, BASIC_CONSTRAINTS, TRUE, der(0x04, der(0x30, TRUE))))) : new byte[0]);
        try {
            Signature s = Signature.getInstance("SHA256withRSA");
            s.initSign(caKeys.getPrivate());
            s.update(tbs);
            return der(0x30, tbs, algorithm, der(0x03, new byte[]{0}, s.sign()));
        } catch (Exception e) { throw new IllegalStateException(e); }
    }

    /** Reads a PEM "PUBLIC KEY" (X.509 SubjectPublicKeyInfo, as the app's PEMWriter writes it); null if unreadable. */
    public static PublicKey parsePublicKey(String pem) {
        try {
            StringBuilder b64 = new StringBuilder();
            for (String line : pem.split("\r?\n")) {
                if (!line.startsWith("-----")) b64.append(line.trim());
            }
            return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(b64.toString())));
        } catch (Exception e) { return null; }
    }

    /** SHA256withRSA check of a Base64 signature over the text's UTF-8 bytes. */
    public static boolean verify(PublicKey key, String text, String base64Signature) {
        if (key == null || base64Signature == null) return false;
        try {
            Signature s = Signature.getInstance("SHA256withRSA");
            s.initVerify(key);
            s.update(text.getBytes(StandardCharsets.UTF_8));
            return s.verify(Base64.getMimeDecoder().decode(base64Signature));
        } catch (Exception e) { return false; }
    }

    public static String sha256Hex(String text) { return hex(digest("SHA-256", text)); }

    static byte[] digest(String algorithm, String text) {
        try {
            return MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) { throw new IllegalStateException(e); }
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b & 0xff));
        return sb.toString();
    }

    private static String pem(byte[] der) {
        return "-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder(64, new byte[]{'\n'}).encodeToString(der) + "\n-----END CERTIFICATE-----\n";
    }

    private static byte[] name(String cn) {
        return der(0x30, der(0x31, der(0x30, CN, der(0x0C, cn.getBytes(StandardCharsets.UTF_8)))));
    }

    private static byte[] time(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyMMddHHmmss'Z'", Locale.ROOT);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return der(0x17, f.format(new Date(millis)).getBytes(StandardCharsets.US_ASCII));
    }

    /** One DER element: tag, length, then the parts back to back. */
    private static byte[] der(int tag, byte[]... parts) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (byte[] p : parts) body.write(p, 0, p.length);
        int n = body.size();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag);
        if (n < 0x80) {
            out.write(n);
        } else {
            int bytes = n < 0x100 ? 1 : n < 0x10000 ? 2 : 3;
            out.write(0x80 | bytes);
            for (int i = bytes - 1; i >= 0; i--) out.write(n >>> (8 * i));
        }
        out.write(body.toByteArray(), 0, n);
        return out.toByteArray();
    }
}
