// Stand-in for the crop ratio of the app's Matisse fork (see Matisse.java), called by its shortened
// class name a(x, y): picked images are cropped to x:y.
package com.zhihu.matisse;

public final class a {
    final int x;
    final int y;

    public a(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
