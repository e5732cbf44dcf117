/*
 * Signs network requests and builds a per-user key. getSignature hashes the URL path to a hex
 * SHA-256 digest and signs it with the private key when a user is logged in, or with the embedded
 * key otherwise. getKey hashes the user's tenant, account and UMID. Both return an empty string
 * when there is nothing to hash.
 */
package com.alibaba.cloudmeeting.initfactory;

import android.text.TextUtils;

import com.alibaba.cloudmeeting.appbase.network.INetworkSignatureProvider;
import com.alibaba.cloudmeeting.certificate.CertificateManager;
import com.alibaba.footstone.extension.BundlePlatform;
import com.obravex.thanosapiservice.user.IUserService;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class NetworkSignaturer implements INetworkSignatureProvider {

    @Override
    public String getSignature(final String urlPath) {
        IUserService userService = BundlePlatform.getBundleContext().getGlobalService(IUserService.class);
        if (userService != null && userService.isLogin()) {
            if (urlPath != null) {
                // The user service is looked up on every call, so a login or logout applies from
                // the next request. An empty path still reaches the signer, as an empty digest.
                return CertificateManager.getInstance().signWithPrivateKey(getSHA256Diagest(urlPath));
            }
        } else {
            if (urlPath != null) {
                return CertificateManager.getInstance().signWithEmbeddedKey(getSHA256Diagest(urlPath));
            }
        }
        return "";
    }

    @Override
    public String getKey() {
        IUserService userService = BundlePlatform.getBundleContext().getGlobalService(IUserService.class);
        String name = "";
        if (userService != null) {
            // Each non-empty part is appended, and the first two get a trailing underscore: tenant
            // t, account a and UMID u give t_a_u, and a tenant alone gives t_.
            if (!TextUtils.isEmpty(userService.getTenantCode())) {
                name += userService.getTenantCode() + "_";
            }
            if (!TextUtils.isEmpty(userService.getUserAccount())) {
                name += userService.getUserAccount() + "_";
            }
            if (!TextUtils.isEmpty(userService.getUMID())) {
                name += userService.getUMID();
            }
            if (!TextUtils.isEmpty(name)) {
                return getSHA256Diagest(name);
            }
        }
        return "";
    }

    /**
     * 使用SHA-256计算字符串的摘要串，并返回Hex编码的结果。
     *
     * @param str 待计算摘要的字符串。
     * @return 摘要计算结果。
     */
    private String getSHA256Diagest(final String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        // Either checked exception is printed and falls through to the empty return, so a failure
        // looks the same as empty input.
        try {
            return byte2Hex(MessageDigest.getInstance("SHA-256").digest(str.getBytes("UTF-8")));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }

    private String byte2Hex(final byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            // The 0xFF mask maps a negative byte to 0..255, and a single digit gets a leading
            // zero: 0x0A gives 0a and -1 gives ff. A 32-byte digest therefore always gives 64
            // characters.
            String tmp = Integer.toHexString(bytes[i] & 0XFF);
            if (tmp.length() == 1) {
                sb.append("0");
            }
            sb.append(tmp);
        }
        return sb.toString();
    }


}
