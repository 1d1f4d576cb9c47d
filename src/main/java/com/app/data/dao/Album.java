package com.app.data.dao;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A gallery album as the server sends it. The images come from the element's "image_list" array
 * and are set by the caller. thumbnail is relative to NetworkConfig.ImageURL.
 */
public class Album {

    @SerializedName("album_id")
    public String album_id;
    @SerializedName("title")
    public String title;
    @SerializedName("thumbnail")
    public String album_thumnail;
    @SerializedName("updated_on")
    public String updatedAT;
    @SerializedName("status")
    public String status;
    public transient List<AlbumImages> imagesList = new ArrayList<AlbumImages>();

    public String getAlbum_id() { return album_id; }
    public String getTitle() { return title; }
    public String getAlbum_thumnail() { return album_thumnail; }
    public String getUpdatedAT() { return updatedAT; }
    public String getStatus() { return status; }

    public List<AlbumImages> getImagesList() {
        return imagesList;
    }

    public void setImagesList(List<AlbumImages> imagesList) {
        this.imagesList = imagesList;
    }
}
