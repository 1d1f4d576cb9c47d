package com.app.data.dao;

import com.google.gson.annotations.SerializedName;

/**
 * One photo of an album. image_url is relative to NetworkConfig.ImageURL when it comes from the
 * server; AlbumImagesTable stores and gives back the full URL.
 */
public class AlbumImages {

    @SerializedName("image_id")
    public String image_id;
    @SerializedName("image_url")
    public String image_url;
    @SerializedName("image_caption")
    public String image_caption;
    @SerializedName("updated_on")
    public String updatedAT;
    @SerializedName("status")
    public String status;

    public AlbumImages(String image_caption, String image_url) {
        this.image_caption = image_caption;
        this.image_url = image_url;
    }

    public String getImage_id() { return image_id; }
    public String getImage_url() { return image_url; }
    public String getImage_caption() { return image_caption; }
    public String getUpdatedAT() { return updatedAT; }
    public String getStatus() { return status; }
}
