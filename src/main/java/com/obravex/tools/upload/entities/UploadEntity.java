package com.obravex.tools.upload.entities;

import java.io.Serializable;

/**
 * One file the upload server stored, as its answer lists them: the id it gave and the file's name.
 */
public class UploadEntity implements Serializable {

    private String id;

    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
