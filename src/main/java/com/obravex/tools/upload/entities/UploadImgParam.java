package com.obravex.tools.upload.entities;

import java.io.Serializable;

/**
 * What a caller asks of one image pick: whether it may be cropped, its largest size, the quality
 * and format it is compressed to, whether it is uploaded, and how it is handed back ("dataURL"
 * for Base64 text, else a file URL).
 */
public class UploadImgParam implements Serializable {

    private boolean allowEdit;

    private int maxWidth;

    private int maxHeight;

    private int quality;

    private String imgFormat = "jpg";

    private boolean upload;

    private String dataType;

    public boolean isAllowEdit() {
        return allowEdit;
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    public int getQuality() {
        return quality;
    }

    public String getImgFormat() {
        return imgFormat;
    }

    public boolean isUpload() {
        return upload;
    }

    public String getDataType() {
        return dataType;
    }
}
