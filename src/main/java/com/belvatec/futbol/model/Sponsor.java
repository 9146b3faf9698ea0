package com.belvatec.futbol.model;

/**
 * The fields are public and non-final, so they can be changed directly, bypassing the getters.
 */
public class Sponsor {

    public String mId;
    public String mImageUrl;
    public String mLinkUrl;

    public Sponsor(String id, String imageUrl, String linkUrl) {

        mId = id;
        mImageUrl = imageUrl;
        mLinkUrl = linkUrl;

    }

    public String getmId() {
        return mId;
    }

    public String getmImageUrl() {
        return mImageUrl;
    }

    public String getmLinkUrl() {
        return mLinkUrl;
    }
}
