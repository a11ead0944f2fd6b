package com.code.domain.app.model;

import java.io.Serializable;

/**
 * One entry of the "more apps" list in the remote AppConfig (AppConfig.apps), read by Gson.
 * Fields are the members the list binding and the click handler read.
 */
public class App implements Serializable {

    private String name;

    private String imageUrl;

    private String socialContext;

    private String description;

    /** Store page opened when the entry is clicked; null means nothing is opened. */
    public String storeUrl;

    /**
     * Countries (two-letter codes) the entry is not offered in; null offers it everywhere (the
     * More tab checks it with CountryCheck).
     */
    public java.util.List<String> excludes;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getSocialContext() {
        return socialContext;
    }

    public void setSocialContext(String socialContext) {
        this.socialContext = socialContext;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
