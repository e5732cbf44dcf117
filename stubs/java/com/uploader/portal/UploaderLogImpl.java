// Stand-in for the ARUP uploader SDK (com.uploader): uploader logging; a(int) sets the enabled log level.
package com.uploader.portal;

public class UploaderLogImpl {
    volatile int level;

    public void a(int level) {
        this.level = level;
    }
}
