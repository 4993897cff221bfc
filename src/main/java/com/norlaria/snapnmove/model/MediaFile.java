package com.norlaria.snapnmove.model;

/**
 * One file entry. Only name and mimeType can be read back; path and size can be set but have no
 * getter here.
 */
public class MediaFile {
    private String name = "";
    private String path = "";
    private String mimeType = "";
    private String size = "";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
