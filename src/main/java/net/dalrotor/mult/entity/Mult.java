/*
 * Holds one cartoon's data as plain strings with getters and setters, and Gson fills it from the
 * web service's JSON through the client that RestAPIBuilder builds. No value is parsed or checked
 * here, so numbers and flags stay text and any field may be null.
 */
package net.dalrotor.mult.entity;

/**
 * One cartoon as the web service sends it and the favourites provider stores it: every value is a
 * string, under the same names as the JSON fields and the provider's columns.
 */
public class Mult {

    /**
     * Passed as the id extra when a list item opens MultActivity.
     */
    private String id;
    /**
     * YouTube video id, which MultAdapter places into the thumbnail URL.
     */
    private String youtube;
    private String title;
    /**
     * Passed on as the titleNormalized extra; the tests use slug-like values such as
     * kotyonok-i-luna.
     */
    private String titleNormalized;
    private String author;
    private String category;
    private String description;
    /**
     * Duration, rating and likeCount are kept as text, so callers must parse them before computing
     * with them.
     */
    private String duration;
    private String rating;
    private String likeCount;
    /**
     * Passed on as the seriesTitle extra.
     */
    private String seriesTitle;
    private String seriesNumber;
    /**
     * The is-prefixed values are strings as well, not booleans, and nothing here converts them.
     */
    private String isEmbedable;
    private String isFavorite;
    private String isPaid;
    /**
     * Has a setter but no getter, so outside this class it shows only through toString.
     */
    private String isFavoriteTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getYoutube() {
        return youtube;
    }

    public void setYoutube(String youtube) {
        this.youtube = youtube;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitleNormalized() {
        return titleNormalized;
    }

    public void setTitleNormalized(String titleNormalized) {
        this.titleNormalized = titleNormalized;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(String likeCount) {
        this.likeCount = likeCount;
    }

    public String getSeriesTitle() {
        return seriesTitle;
    }

    public void setSeriesTitle(String seriesTitle) {
        this.seriesTitle = seriesTitle;
    }

    public String getSeriesNumber() {
        return seriesNumber;
    }

    public void setSeriesNumber(String seriesNumber) {
        this.seriesNumber = seriesNumber;
    }

    public String getIsEmbedable() {
        return isEmbedable;
    }

    public void setIsEmbedable(String isEmbedable) {
        this.isEmbedable = isEmbedable;
    }

    public String getIsFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(String isFavorite) {
        this.isFavorite = isFavorite;
    }

    public String getIsPaid() {
        return isPaid;
    }

    public void setIsPaid(String isPaid) {
        this.isPaid = isPaid;
    }

    public void setIsFavoriteTime(String isFavoriteTime) {
        this.isFavoriteTime = isFavoriteTime;
    }

    /**
     * Lists all sixteen fields and prints null ones as the text null.
     */
    @Override
    public String toString() {
        return "Mult{" +
                "id='" + id + '\'' +
                ", youtube='" + youtube + '\'' +
                ", title='" + title + '\'' +
                ", titleNormalized='" + titleNormalized + '\'' +
                ", author='" + author + '\'' +
                ", category='" + category + '\'' +
                ", description='" + description + '\'' +
                ", duration='" + duration + '\'' +
                ", rating='" + rating + '\'' +
                ", likeCount='" + likeCount + '\'' +
                ", seriesTitle='" + seriesTitle + '\'' +
                ", seriesNumber='" + seriesNumber + '\'' +
                ", isEmbedable='" + isEmbedable + '\'' +
                ", isFavorite='" + isFavorite + '\'' +
                ", isPaid='" + isPaid + '\'' +
                ", isFavoriteTime='" + isFavoriteTime + '\'' +
                '}';
    }
}
