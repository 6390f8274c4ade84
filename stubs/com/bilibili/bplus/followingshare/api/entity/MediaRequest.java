/*
 * Stand-in for the Bilibili share SDK's MediaRequest
 * (com.bilibili.bplus.followingshare.api.entity.MediaRequest): the content of a dynamic. Source,
 * extension and business id/type are left unset by its builder, as no caller sets them.
 */
package com.bilibili.bplus.followingshare.api.entity;

public class MediaRequest {

    private final String inputContent;
    private final String[] localImages;

    private MediaRequest(Builder builder) {
        this.inputContent = builder.inputContent;
        this.localImages = builder.localImages;
    }

    public String getInputContent() {
        return inputContent;
    }

    /** Paths of image files on the device. */
    public String[] getLocalImages() {
        return localImages;
    }

    /** The source package; null means the sharing app itself. */
    public String getFrom() {
        return null;
    }

    public String getExtension() {
        return null;
    }

    public long getShareBizId() {
        return 0;
    }

    public int getShareBizType() {
        return 0;
    }

    public static class Builder {
        private String inputContent;
        private String[] localImages = new String[0];

        public Builder setInputContent(String inputContent) {
            this.inputContent = inputContent;
            return this;
        }

        public Builder setLocalImages(String[] localImages) {
            this.localImages = localImages;
            return this;
        }

        public MediaRequest build() {
            return new MediaRequest(this);
        }
    }
}
