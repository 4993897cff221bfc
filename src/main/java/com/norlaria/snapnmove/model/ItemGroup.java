/*
 * Refers to its parent option only by the id string in parentOptionId, not by an object reference.
 * addItem appends values to the list that getItems returns.
 */
package com.norlaria.snapnmove.model;

import java.util.ArrayList;

/**
 * One option of a catalogue item plus the MediaFile values added to it.
 */
public class ItemGroup {

    private String parentOptionId = "";
    private String optionId = "";
    private String optionName = "";
    private String type = "";
    /**
     * Kept as text, so callers compare strings rather than test a boolean.
     */
    private String required = "";


    /**
     * Typed as a raw ArrayList, so its elements come back as Object and need a cast to MediaFile.
     */
    private ArrayList items = new ArrayList();

    public String getRequired() {
        return required;
    }

    public void addItem(MediaFile mediaFile) {
        items.add(mediaFile);
    }

    public void setRequired(String required) {
        this.required = required;
    }

    public String getOptionName() {
        return optionName;
    }

    public void setOptionName(String optionName) {
        this.optionName = optionName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getParentOptionId() {
        return parentOptionId;
    }

    public void setParentOptionId(String parentOptionId) {
        this.parentOptionId = parentOptionId;
    }

    public String getOptionId() {
        return optionId;
    }

    public void setOptionId(String optionId) {
        this.optionId = optionId;
    }

    public ArrayList getItems() {
        return items;
    }
}
