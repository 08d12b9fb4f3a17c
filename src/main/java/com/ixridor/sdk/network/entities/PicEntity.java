/*
 * Immutable pair of a picture's file path and file name, both fixed at construction.
 */
package com.ixridor.sdk.network.entities;

public class PicEntity {
    private final String picFilePath;
    private final String picFileName;

    public PicEntity(String picFilePath, String picFileName) {
        this.picFilePath = picFilePath;
        this.picFileName = picFileName;
    }

    public String getPicFilePath() {
        return picFilePath;
    }

    public String getPicFileName() {
        return picFileName;
    }
}
