/*
 * Represents a photo album: its id, title, cover url, and parallel lists of image urls and
 * captions. Albums are loaded through AlbumTable and shown in a RecyclerView row. The AlbumImages
 * constructor fills the two lists index by index. The Parcel constructor and writeToParcel carry
 * every field, including null lists, using the same order and flag bytes. onBindViewHolder shows
 * the title and the image count and passes the cover url to PicassoUtil.
 */
package com.app.data.dao;

import android.app.Activity;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.data.db.AlbumTable;
import com.app.utils.Const;
import com.app.utils.PicassoUtil;
import com.beldetec.app.R;

import java.util.ArrayList;

public class GalleryAlbum implements Const.RecordTypes, Parcelable {

    public String album_id;
    public String album_title;
    public String url;
    /**
     * Both lists start empty so the list constructor can append to them. The Parcel constructor
     * may replace either with null when its flag byte is 0x00.
     */
    public ArrayList<String> images = new ArrayList<String>();
    public ArrayList<String> imagesCaptions = new ArrayList<String>();

    /**
     * Must read in exactly the order writeToParcel writes: three strings, then for each list a
     * flag byte. 0x01 means a list follows, and anything else leaves the list null.
     */
    public GalleryAlbum(Parcel in) {
        album_id = in.readString();
        album_title = in.readString();
        url = in.readString();
        if (in.readByte() == 0x01) {
            images = new ArrayList<String>();
            in.readList(images, String.class.getClassLoader());
        } else {
            images = null;
        }
        if (in.readByte() == 0x01) {
            imagesCaptions = new ArrayList<String>();
            in.readList(imagesCaptions, String.class.getClassLoader());
        } else {
            imagesCaptions = null;
        }
    }
    /**
     * imagesList must not be null. Afterwards images.get(i) and imagesCaptions.get(i) describe the
     * same AlbumImages entry, so 3 entries give two lists of size 3.
     */
    public GalleryAlbum(String album_id, String album_title, String url,  ArrayList<AlbumImages> imagesList) {
        this.album_id = album_id;
        this.album_title = album_title;
        this.url = url;
        for (int i = 0; i < imagesList.size(); i++) {
            images.add(i,imagesList.get(i).getImage_url());
            imagesCaptions.add(i,imagesList.get(i).getImage_caption());
        }
    }

    /**
     * Delegates to AlbumTable and builds a new table helper on each call.
     */
    public static ArrayList<GalleryAlbum> parse(Context context) {
        AlbumTable albumTable = new AlbumTable(context);
    return albumTable.getAlbumList();
    }

    //-------------------------VIEW HOLDER------------------
    public static class GalleryImageHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public final TextView captio, photos;

        public void reset() {
            captio.setText("");
            photos.setText("");
        }

        public GalleryImageHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.iv_album);
            // CENTER_CROP fills the view by cropping the cover image rather than leaving empty
            // bands.
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            captio = (TextView) itemView.findViewById(R.id.tv_caption);
            photos = (TextView) itemView.findViewById(R.id.tv_photos);
        }
    }

    @Override
    public int getType() {
        return 5;
    }

    public RecyclerView.ViewHolder getViewHolder(ViewGroup parent, int viewType, LayoutInflater inflator, Activity a) {
        View itemView = inflator.inflate(R.layout.list_item_gallery_image, parent, false);
        return new GalleryImageHolder(itemView);
    }

    public void onBindViewHolder(RecyclerView.ViewHolder h, int p, Activity a) {
        if(h instanceof GalleryImageHolder){
            GalleryImageHolder holder = (GalleryImageHolder) h;
            holder.reset();
            holder.captio.setText(album_title);
            // The count comes from the url list, so 12 images show "12 Photos".
            holder.photos.setText(images.size() + " Photos");
            Log.e("Image URL", "" + url);
            // Passes null, the cover url, the target view and R.mipmap.ic_launcher to the load
            // call on PicassoUtil.with(a).
            PicassoUtil.with(a).load(null, url, holder.image, R.mipmap.ic_launcher);
        }

    }

    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(album_id);
        dest.writeString(album_title);
        dest.writeString(url);
        // The flag byte records whether each list exists, so the Parcel constructor can restore
        // null rather than an empty list.
        if (images == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(images);
        }
        if (imagesCaptions == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(imagesCaptions);
        }


    }



    public static final Parcelable.Creator<GalleryAlbum> CREATOR = new Parcelable.Creator<GalleryAlbum>() {
        @Override
        public GalleryAlbum createFromParcel(Parcel in) {
            return new GalleryAlbum(in);
        }

        @Override
        public GalleryAlbum[] newArray(int size) {
            return new GalleryAlbum[size];
        }
    };
}
