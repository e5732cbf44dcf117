// Stand-in for Matisse's com.zhihu.matisse.internal.entity.CaptureStrategy (see ../../Matisse.java):
// where a photo taken in the picker is stored and the FileProvider authority that shares it.
package com.zhihu.matisse.internal.entity;

public class CaptureStrategy {
    public final boolean isPublic;
    public final String authority;

    public CaptureStrategy(boolean isPublic, String authority) {
        this.isPublic = isPublic;
        this.authority = authority;
    }
}
