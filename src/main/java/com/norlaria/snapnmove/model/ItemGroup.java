package com.norlaria.snapnmove.model;

import java.util.ArrayList;

/**
 * One group's fields plus the MediaFile entries added to it.
 */
public class ItemGroup {

    private String caption = "";
    private String kind = "";
    private String source = "";
    private String target = "";
    private String key = "";


    /**
     * This is a raw list that addItem fills only with MediaFile values. getItems returns this same
     * list, so changes made by callers show up here.
     */
    private ArrayList items = new ArrayList();

    public String getKey() {
        return key;
    }

    public void addItem(MediaFile mediaFile) {
        items.add((MediaFile) mediaFile);
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public ArrayList getItems() {
        return items;
    }
}
