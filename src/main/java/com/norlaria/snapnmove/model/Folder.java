package com.norlaria.snapnmove.model;

import java.util.ArrayList;

/**
 * Named container of ItemGroup entries. getItems returns the same list that addItem fills, so the
 * caller shares it.
 */
public class Folder {

    private String code = "";
    private String region = "";
    private String label = "";

    private ArrayList items = new ArrayList();


    public String getLabel() {
        return label;
    }

    public void addItem(ItemGroup item) {
        items.add((ItemGroup) item);
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getRegion() {
        return region;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getCode() {
        return code;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public ArrayList getItems() {
        return items;
    }
}
