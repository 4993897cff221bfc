package com.norlaria.snapnmove.model;

import java.util.ArrayList;

/**
 * A group of captured media with its display metadata. All fields start as empty strings except
 * count, which starts as "1".
 */
public class CaptureGroup {
    private String title = "";
    private String subtitle = "";
    private String folder = "";
    private String unusedD = "";
    private String unusedE = "";
    private String path = "";
    private String thumbnail = "";
    private String mediaType = "";

    private String date = "";
    private String time = "";
    /**
     * The count is held as text, not a number, so callers must parse it. A fresh group reports "1"
     * before setCount runs.
     */
    private String count = "1";

    /**
     * This is a raw list that addItem fills only with ItemGroup values. getItems returns this same
     * list, so whatever a caller adds or removes there changes the group.
     */
    private ArrayList items = new ArrayList();

    public String getTitle() {
        return title;
    }

    public void addItem(ItemGroup item) {
        items.add((ItemGroup) item);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFolder() {
        return folder;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public ArrayList getItems() {
        return items;
    }
}
