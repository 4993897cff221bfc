package com.norlaria.snapnmove.model;

/**
 * Holder for one gallery grid entry. Every field is a string and starts empty rather than null, so
 * a getter returns "" until its setter runs.
 */
public class CaptureItem {

    private String type = "";
    private String title = "";
    private String enabled = "";
    private String visible = "";
    private String icon = "";
    private String label = "";

    public String getVisible() {
        return visible;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIcon() {
        return icon;
    }

    public void setVisible(String visible) {
        this.visible = visible;
    }

    public String getLabel() {
        return label;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getType() {
        return type;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getEnabled() {
        return enabled;
    }

    public void setEnabled(String enabled) {
        this.enabled = enabled;
    }
}
