// Stand-in for the Aliyun Log Service Android SDK (com.aliyun.sls.android.sdk): a plain access key id / secret pair.
package com.aliyun.sls.android.sdk.core.auth;

public class PlainTextAKSKCredentialProvider {
    final String accessKeyId;
    final String accessKeySecret;

    public PlainTextAKSKCredentialProvider(String accessKeyId, String accessKeySecret) {
        this.accessKeyId = accessKeyId;
        this.accessKeySecret = accessKeySecret;
    }
}
