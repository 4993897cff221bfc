/*
 * Carries the data of one mover entry: identity and logo, overall and per-aspect ratings, the
 * quote in raw and formatted forms, Yelp rating data, trust flags and the text of one review. It
 * does no validation or conversion. Values go in through setters and come back unchanged through
 * getters, so any parsing or formatting happens in the code that fills or reads it.
 */
package com.norlaria.snapnmove.model;

/**
 * A mover and its quote, with fixed defaults. Strings start empty and ratings start at 0. enabled
 * starts true, while trusted, verified and community start false. Position starts at -1.
 */
public class ItemDetails {

    private String id = "";
    private String name = "";
    private String logoUrl = "";
    private String author = "";
    /**
     * Ratings are plain floats with no range check, so any value a setter receives, negative or
     * large, is returned as is.
     */
    private float overallRating = 0;
    /**
     * Review counts are text, not numbers, so they hold whatever the source supplied and need
     * parsing before any comparison.
     */
    private String reviewCount = "";
    /**
     * formattedQuote is kept beside quote, so the display string and the raw value can differ;
     * neither setter derives one from the other.
     */
    private String formattedQuote = "";
    private String quote = "";
    private String locale = "";
    /**
     * Boxed Boolean: setEnabled(null) stores null, and unboxing that in a condition throws
     * NullPointerException.
     */
    private Boolean enabled = true;
    private String tag = "";
    /**
     * The three aspect ratings are separate from overallRating; nothing here computes one from the
     * others.
     */
    private float handlingRating = 0;
    private float serviceRating = 0;
    private float onTimeRating = 0;
    /**
     * Position starts at -1 rather than 0, so an untouched record can be told apart from one
     * explicitly set to 0.
     */
    private int position = -1;
    /**
     * Image links are held as strings without checks, so a malformed or empty value is passed on
     * unchanged to whatever loads it.
     */
    private String ratingImageUrl = "";
    private String yelpReviewCount = "";
    private String yelpUrl = "";
    /**
     * These three flags are boxed like enabled, so each getter returns null once its setter was
     * passed null.
     */
    private Boolean trusted = false;
    private Boolean verified = false;
    private Boolean community = false;
    /**
     * The review fields describe a single review, and setting them again overwrites the previous
     * one.
     */
    private String reviewerName = "";
    private String reviewTime = "";
    private String reviewText = "";
    private String reviewRatingImageUrl = "";
    private String reviewerImageUrl = "";
    private String comments = "";

    public String getComments() {
        return comments;
    }

    public void setOnTimeRating(float onTimeRating) {
        this.onTimeRating = onTimeRating;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setCommunity(Boolean community) {
        this.community = community;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getReviewerImageUrl() {
        return reviewerImageUrl;
    }

    public void setServiceRating(float serviceRating) {
        this.serviceRating = serviceRating;
    }

    public void setVerified(Boolean verified) {
        this.verified = verified;
    }

    public void setReviewerImageUrl(String reviewerImageUrl) {
        this.reviewerImageUrl = reviewerImageUrl;
    }

    public String getReviewRatingImageUrl() {
        return reviewRatingImageUrl;
    }

    public void setHandlingRating(float handlingRating) {
        this.handlingRating = handlingRating;
    }

    public void setTrusted(Boolean trusted) {
        this.trusted = trusted;
    }

    public void setReviewRatingImageUrl(String reviewRatingImageUrl) {
        this.reviewRatingImageUrl = reviewRatingImageUrl;
    }

    public String getReviewText() {
        return reviewText;
    }

    public void setOverallRating(float overallRating) {
        this.overallRating = overallRating;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public void setReviewText(String reviewText) {
        this.reviewText = reviewText;
    }

    public String getReviewTime() {
        return reviewTime;
    }

    public void setReviewTime(String reviewTime) {
        this.reviewTime = reviewTime;
    }

    public String getReviewerName() {
        return reviewerName;
    }

    public void setReviewerName(String reviewerName) {
        this.reviewerName = reviewerName;
    }

    public Boolean getCommunity() {
        return community;
    }

    public void setRatingImageUrl(String ratingImageUrl) {
        this.ratingImageUrl = ratingImageUrl;
    }

    public Boolean getVerified() {
        return verified;
    }

    public void setYelpReviewCount(String yelpReviewCount) {
        this.yelpReviewCount = yelpReviewCount;
    }

    public Boolean getTrusted() {
        return trusted;
    }

    public void setYelpUrl(String yelpUrl) {
        this.yelpUrl = yelpUrl;
    }

    public String getRatingImageUrl() {
        return ratingImageUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getYelpReviewCount() {
        return yelpReviewCount;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getYelpUrl() {
        return yelpUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public int getPosition() {
        return position;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public float getOnTimeRating() {
        return onTimeRating;
    }

    public void setReviewCount(String reviewCount) {
        this.reviewCount = reviewCount;
    }

    public float getServiceRating() {
        return serviceRating;
    }

    public void setFormattedQuote(String formattedQuote) {
        this.formattedQuote = formattedQuote;
    }

    public float getHandlingRating() {
        return handlingRating;
    }

    public void setQuote(String quote) {
        this.quote = quote;
    }

    public String getName() {
        return name;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public String getId() {
        return id;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getAuthor() {
        return author;
    }

    public float getOverallRating() {
        return overallRating;
    }

    public String getReviewCount() {
        return reviewCount;
    }

    public String getFormattedQuote() {
        return formattedQuote;
    }

    public String getQuote() {
        return quote;
    }
}
