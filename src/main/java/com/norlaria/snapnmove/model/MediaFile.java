package com.norlaria.snapnmove.model;

/**
 * One value of an option. Only name and parentOptionValueId can be read back; optionValueId and
 * size can be set but have no getter here.
 */
public class MediaFile {
    private String parentOptionValueId = "";
    private String optionValueId = "";
    private String name = "";
    private String size = "";

    public String getParentOptionValueId() {
        return parentOptionValueId;
    }

    public void setParentOptionValueId(String parentOptionValueId) {
        this.parentOptionValueId = parentOptionValueId;
    }

    public String getName() {
        return name;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOptionValueId(String optionValueId) {
        this.optionValueId = optionValueId;
    }
}
