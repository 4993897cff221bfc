package com.norlaria.snapnmove.model;

/**
 * Detail record with fixed defaults. Strings start empty and floats start at 0. enabled starts
 * true, while pinned, hidden and locked start false. Orientation starts at -1.
 */
public class ItemDetails {

    private String name = "";
    private String description = "";
    private String category = "";
    private String author = "";
    private float rating = 0;
    private String link = "";
    private String thumbnail = "";
    private String banner = "";
    private String locale = "";
    /**
     * The flags are Boolean wrappers, so their setters accept null and their getters then return
     * null. Unboxing such a value into a boolean throws NullPointerException.
     */
    private Boolean enabled = true;
    private String tag = "";
    /**
     * A record never given a size keeps width, height and scale at 0. A ratio computed from them
     * then gives Infinity or NaN instead of throwing.
     */
    private float width = 0;
    private float height = 0;
    private float scale = 0;
    /**
     * Orientation starts at -1 rather than 0, so an untouched record can be told apart from one
     * explicitly set to 0.
     */
    private int orientation = -1;
    private String header = "";
    private String footer = "";
    private String note = "";
    private Boolean pinned = false;
    private Boolean hidden = false;
    private Boolean locked = false;
    private String email = "";
    private String phone = "";
    private String address = "";
    private String city = "";
    private String country = "";
    private String zone = "";

    public String getZone() {
        return zone;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setLocked(Boolean locked) {
        this.locked = locked;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    public String getCountry() {
        return country;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public void setHidden(Boolean hidden) {
        this.hidden = hidden;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCity() {
        return city;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void setPinned(Boolean pinned) {
        this.pinned = pinned;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getAddress() {
        return address;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Boolean getLocked() {
        return locked;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public Boolean getHidden() {
        return hidden;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    public Boolean getPinned() {
        return pinned;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getHeader() {
        return header;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getFooter() {
        return footer;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNote() {
        return note;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public float getScale() {
        return scale;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public float getHeight() {
        return height;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public float getWidth() {
        return width;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public String getDescription() {
        return description;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public String getName() {
        return name;
    }

    public String getCategory() {
        return category;
    }

    public String getAuthor() {
        return author;
    }

    public float getRating() {
        return rating;
    }

    public String getLink() {
        return link;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getBanner() {
        return banner;
    }
}
