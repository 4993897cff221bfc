/*
 * Holds identifiers, a name, icon and image, the disassembly and elevator flags as strings, a free
 * comment, a count and a list of ItemGroup options. Values move through plain accessors, and
 * options are appended with addItem.
 */
package com.norlaria.snapnmove.model;

import java.util.ArrayList;

/**
 * An item of the order with its chosen options. All fields start as empty strings except count,
 * which starts as "1".
 */
public class CaptureGroup {
    private String inventoryId = "";
    private String key = "";
    private String name = "";
    private String unusedD = "";
    private String unusedE = "";
    /**
     * Yes/no options are held as strings, not booleans, so checks on them compare text.
     */
    private String disassembly = "";
    private String fitsElevators = "";
    private String comment = "";

    private String icon = "";
    private String image = "";
    /**
     * Kept as text, so the count must be parsed before any arithmetic.
     */
    private String count = "1";

    /**
     * Raw list filled by addItem with ItemGroup values. getItems returns this same list, so
     * changes made through it affect the group.
     */
    private ArrayList items = new ArrayList();

    public String getInventoryId() {
        return inventoryId;
    }

    public void addItem(ItemGroup item) {
        items.add(item);
    }

    public void setInventoryId(String inventoryId) {
        this.inventoryId = inventoryId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getDisassembly() {
        return disassembly;
    }

    public void setDisassembly(String disassembly) {
        this.disassembly = disassembly;
    }

    public String getFitsElevators() {
        return fitsElevators;
    }

    public void setFitsElevators(String fitsElevators) {
        this.fitsElevators = fitsElevators;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public ArrayList getItems() {
        return items;
    }
}
