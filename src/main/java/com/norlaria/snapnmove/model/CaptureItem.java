/*
 * Describes one gallery cell: a thumbnail name, a type, a quantity, a caption and the disassembly
 * and elevator flags, all strings that start empty. LoadCapturesTask fills one with "new_capture"
 * and "new_image" as its placeholder cell.
 */
package com.norlaria.snapnmove.model;

public class CaptureItem {

    private String thumbName = "";
    private String type = "";
    private String quantity = "";
    private String caption = "";
    /**
     * Stored as text; the placeholder sets "false" and "true", so these flags are compared as
     * strings.
     */
    private String disassembly = "";
    private String fitsElevators = "";

    public String getCaption() {
        return caption;
    }

    public void setThumbName(String thumbName) {
        this.thumbName = thumbName;
    }

    public String getDisassembly() {
        return disassembly;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getFitsElevators() {
        return fitsElevators;
    }

    public void setDisassembly(String disassembly) {
        this.disassembly = disassembly;
    }

    public String getThumbName() {
        return thumbName;
    }

    public void setFitsElevators(String fitsElevators) {
        this.fitsElevators = fitsElevators;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }
}
