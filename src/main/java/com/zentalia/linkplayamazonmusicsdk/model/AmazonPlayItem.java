package com.zentalia.linkplayamazonmusicsdk.model;

import com.zentalia.lpmdpkit.bean.LPPlayItem;

/**
 * One Amazon Music entry. A track carries the address its thumbs rating is sent to and the rating
 * it has ("UP", "DOWN" or "NONE").
 */
public class AmazonPlayItem extends LPPlayItem {
    private String ratingURI;
    private String thumbRating;

    public String getRatingURI() {
        return ratingURI;
    }

    public void setRatingURI(String ratingURI) {
        this.ratingURI = ratingURI;
    }

    public String getThumbRating() {
        return thumbRating;
    }

    public void setThumbRating(String thumbRating) {
        this.thumbRating = thumbRating;
    }
}
