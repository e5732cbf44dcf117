/*
 * Parses a PEM chain of one or more certificates into X509Certificate objects and filters such
 * arrays. getX509Certificates strips the PEM armour into concatenated DER bytes and hands them to
 * the X.509 CertificateFactory. The two filters pick CA certificates by their basic constraints,
 * or certificates whose issuer common name, extracted by getCN, matches a user ID. Both filters
 * return null for null or empty input, but an empty array when nothing matches.
 */
package com.alibaba.cloudmeeting.certificate;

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
import java.util.Iterator;
import java.util.List;

public class CertificateUtils {

    public static final String SUBJECT_DN_CN_KEY = "CN=";

    public static @Nullable
    X509Certificate[] getCACertificates(X509Certificate[] x509Certificates) {
        if(x509Certificates != null && x509Certificates.length > 0) {
            List<X509Certificate> list = new ArrayList<>();
            for(int i = 0;i < x509Certificates.length; ++i) {
                // getBasicConstraints returns -1 for a non-CA certificate and a path length limit
                // of 0 or more for a CA, so >= 0 keeps only CAs, in input order.
                if (x509Certificates[i].getBasicConstraints() >= 0) {
                    list.add(x509Certificates[i]);
                }
            }
            return list.toArray(new X509Certificate[0]);
        }
        return null;
    }

    /**
     * Matches on the CN of the issuer DN, not the subject, compared case-insensitively; null
     * elements in the array are skipped rather than throwing.
     */
    public static @Nullable X509Certificate[] getUserCertificates(X509Certificate[] x509Certificates, String userID) {
        if(x509Certificates != null && x509Certificates.length > 0){
            List<X509Certificate> list = new ArrayList<>();
            for(int i = 0;i < x509Certificates.length; ++i){
                if(isUserCertificate(x509Certificates[i], userID)) {
                    list.add(x509Certificates[i]);
                }
            }
            return list.toArray(new X509Certificate[0]);
        }
        return null;
    }

    private static boolean isUserCertificate(X509Certificate x509Certificate, String userID) {
        if(x509Certificate != null) {
            // If the issuer DN has no CN= part, getCN returns the whole DN, so such a certificate
            // matches only when userID equals the full DN string.
            String userCN = CertificateUtils.getCN(x509Certificate.getIssuerDN().toString());
            // A null userID never matches, since equalsIgnoreCase returns false for null.
            if( userCN != null && userCN.equalsIgnoreCase(userID)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Splits on every comma, trims each part and returns the text after the first part starting
     * with CN=; for example "O=Org, CN=user1, C=US" gives "user1". With no such part the input
     * comes back unchanged, and the prefix check is case-sensitive, so "cn=" is not found.
     */
    public static String getCN(String issuerDN) {
        String userID = issuerDN;
        String[] codeList = userID.split(",");
        int count = codeList.length;

        for(int index = 0; index < count; ++index) {
            String s = codeList[index];
            s = s.trim();
            if(s.startsWith("CN=")) {
                userID = s.substring("CN=".length());
                break;
            }
        }
        return userID;
    }

    public static @Nullable X509Certificate[] getX509Certificates(String certChainPem) {
        try {
            // The factory receives the decoded DER from loadMultiPemCertificates rather than the
            // PEM text itself.
            byte[] inputBuffer = loadMultiPemCertificates(new ByteArrayInputStream(certChainPem.getBytes()));
            InputStream in = new ByteArrayInputStream(inputBuffer);
            CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
            Collection<? extends Certificate> x509Certs = certFactory.generateCertificates(in);
            List<X509Certificate> list = new ArrayList<>();
            Iterator iterator = x509Certs.iterator();
            while(iterator.hasNext()) {
                Certificate cert = (Certificate)iterator.next();
                // Entries that are not X509Certificate are dropped, so the result can be shorter
                // than the number of PEM blocks.
                if(cert instanceof X509Certificate) {
                    list.add((X509Certificate)cert);
                }
            }
            return list.toArray(new X509Certificate[0]);

        } catch (IOException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the decoded DER of every block, appended back to back, so generateCertificates can
     * read them as a sequence. Lines starting with "--" switch between inside and outside a block.
     * Other lines inside a block are joined without line breaks before decoding.
     */
    private static byte[] loadMultiPemCertificates(InputStream is) throws IOException {
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        String line = br.readLine();
        StringBuilder tempStringBuilder = null;
        boolean foundLine = false;
        while(line != null) {
            // Only the "--" prefix is checked, not the BEGIN or END label, so markers pair up
            // purely by order.
            if(line.startsWith("--")) {
                // a header line starts a block, a footer line decodes the collected Base64 body
                foundLine = !foundLine;
                if(foundLine) {
                    tempStringBuilder = new StringBuilder();
                } else {
                    bos.write(Base64.decode(tempStringBuilder.toString(), Base64.DEFAULT));
                }
            } else if (foundLine) {
                // Body lines are joined without separators so the block decodes as one Base64
                // string.
                tempStringBuilder.append(line);
            }
            line = br.readLine();
        }
        // A block that is opened but never closed before end of input is discarded, since its body
        // is only decoded at a closing marker.
        return bos.toByteArray();
    }
}
