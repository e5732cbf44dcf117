/*
 * Parses certificate text into X509Certificate arrays and narrows such arrays to CA certificates
 * or to those issued by a given common name. parseCertificates first strips PEM armor with
 * decodePem, joining the decoded blocks into one DER byte stream for CertificateFactory. The
 * filters return null only for null or empty input, and an empty array when nothing matches.
 */
package com.obravex.baseutil.utils;

import android.support.annotation.Nullable;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;

public class CertificateUtils {

    /**
     * 过滤出证书链中的ca证书
     * @param certificates  证书链
     * @return ca证书链，若无则返回null
     */
    @Nullable
    public static X509Certificate[] filterCaCertificates(X509Certificate[] certificates) {

        if (certificates != null && certificates.length > 0) {
            ArrayList<X509Certificate> certificateList = new ArrayList<>();
            for (int i = 0; i < certificates.length; i++) {
                // getBasicConstraints returns -1 for non-CA certificates and the path length limit
                // (Integer.MAX_VALUE when unlimited) for CAs, so >= 0 selects CAs.
                int basicConstraints = certificates[i].getBasicConstraints();
                // CA证书
                if (basicConstraints >= 0) {
                    certificateList.add(certificates[i]);
                }
            }
            return certificateList.toArray(new X509Certificate[]{});
        }

        return null;
    }

    /**
     * 按ca证书发布者过滤
     * @param certificates 证书链
     * @param issuerCn   ca证书发布者common name字段
     * @return 过滤后的证书链，若无则返回null
     */
    @Nullable
    public static X509Certificate[] filterByIssuer(X509Certificate[] certificates, String issuerCn) {
        if (certificates != null && certificates.length > 0) {
            ArrayList<X509Certificate> certificateList = new ArrayList<>();
            for (int i = 0; i < certificates.length; i++) {
                if (matchesIssuerCn(certificates[i], issuerCn)) {
                    certificateList.add(certificates[i]);
                }
            }
            return certificateList.toArray(new X509Certificate[]{});
        }

        return null;
    }

    /**
     * Compares, ignoring case, against the CN taken from the issuer DN; a null certificate never
     * matches.
     */
    private static boolean matchesIssuerCn(X509Certificate certificate, String issuerCn) {

        if (certificate != null) {
            String issueDN = certificate.getIssuerDN().toString();
            String cn = extractCn(issueDN);
            if (cn != null) {
                return cn.equalsIgnoreCase(issuerCn);
            }
        }
        return false;
    }

    /**
     * Splits on commas and returns the value of the first CN= part: "CN=Root CA, O=Org" gives
     * "Root CA". With no CN part, the whole DN is returned.
     */
    private static String extractCn(String issuerDN) {
        String[] dnItems = issuerDN.split(",");
        String result = issuerDN;
        for (String item : dnItems) {
            item = item.trim();
            if (item.startsWith("CN=")) {
                result = item.substring("CN=".length());
                break;
            }
        }
        return result;
    }

    /**
     * 解析证书链(支持PEM和PKCS7)
     * @param cert 证书文本
     * @return 证书链，若无或解析异常则返回null
     */
    @Nullable
    public static X509Certificate[] parseCertificates(String cert) {

        try {
            // The text is un-armored first, so the factory receives the concatenated DER of every
            // block.
            byte[] pem = decodePem(new ByteArrayInputStream(cert.getBytes()));
            InputStream stream = new ByteArrayInputStream(pem);
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            // Entries that aren't X.509 certificates are dropped by the loop below.
            Collection<Certificate> certs = (Collection<Certificate>) cf.generateCertificates(stream);

            ArrayList<X509Certificate> certificateList = new ArrayList<>();
            for (Certificate certificate : certs) {
                if (certificate instanceof X509Certificate) {
                    certificateList.add((X509Certificate) certificate);
                }
            }
            return certificateList.toArray(new X509Certificate[]{});

        } catch (IOException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Any line starting with "--" toggles between outside and inside a block. Lines inside are
     * gathered and, at the closing line, Base64-decoded and appended to the output. Lines outside
     * blocks, such as text between certificates, are ignored.
     */
    private static byte[] decodePem(InputStream stream) throws IOException {

        BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
        String line = reader.readLine();
        StringBuilder sb = null;
        boolean begin = false;

        ByteArrayOutputStream out = new ByteArrayOutputStream();

        while (line != null) {

            if (line.startsWith("--")) {

                if (!begin) {
                    begin = true;
                    sb = new StringBuilder();
                } else {
                    begin = false;
                }

                // Reached on the closing line of each block, so a chain of two PEM certificates
                // yields their two DER encodings back to back.
                if (!begin) {
                    // append end
                    byte[] der = Base64.decode(sb.toString(), Base64.DEFAULT);
                    out.write(der);
                }
            } else if (begin) {
                // base64 body line
                sb.append(line);
            }
            line = reader.readLine();
        }

        return out.toByteArray();
    }
}
