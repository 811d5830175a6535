/*
 * Collects a Facebook share's link, title, description and image URL through setters.
 */
package com.gd.sdk.share;

/** Stand-in for the game SDK's DTO (see com.gd.sdk.GDSDK). */
public class GDShareFacebookContent {

    private String linkUrl;
    private String title;
    private String description;
    private String imageURL;

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }
}
