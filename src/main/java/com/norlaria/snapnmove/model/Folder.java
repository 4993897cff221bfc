/*
 * Groups ItemGroup entries under an id, a label and an icon, all starting empty. addItem appends
 * to the list that getItems returns directly, so callers share it.
 */
package com.norlaria.snapnmove.model;

import java.util.ArrayList;

public class Folder {

    private String icon = "";
    private String id = "";
    private String label = "";

    private ArrayList items = new ArrayList();


    public String getLabel() {
        return label;
    }

    public void addItem(ItemGroup item) {
        items.add(item);
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getId() {
        return id;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getIcon() {
        return icon;
    }

    public void setId(String id) {
        this.id = id;
    }

    public ArrayList getItems() {
        return items;
    }
}
