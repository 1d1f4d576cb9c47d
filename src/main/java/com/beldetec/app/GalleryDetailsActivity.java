package com.beldetec.app;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.data.dao.GalleryAlbum;
import com.app.utils.PicassoUtil;

/**
 * The photos of the GalleryAlbum in "content", one under another, each with its caption.
 */
public class GalleryDetailsActivity extends AppCompatActivity {

    GalleryAlbum album;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_details);
        album = getIntent().getParcelableExtra("content");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(album.album_title);

        RecyclerView rView = (RecyclerView) findViewById(R.id.list);
        rView.setLayoutManager(new LinearLayoutManager(this));
        rView.setAdapter(new PhotoAdapter());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    class PhotoAdapter extends RecyclerView.Adapter<PhotoHolder> {

        @Override
        public PhotoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PhotoHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gallery_photo, parent, false));
        }

        @Override
        public void onBindViewHolder(PhotoHolder holder, int position) {
            // images and imagesCaptions are index-aligned, and the urls are already complete.
            holder.caption.setText(album.imagesCaptions.get(position));
            PicassoUtil.with(GalleryDetailsActivity.this).load(null, album.images.get(position), holder.photo, R.mipmap.ic_launcher);
        }

        @Override
        public int getItemCount() {
            return album.images.size();
        }
    }

    static class PhotoHolder extends RecyclerView.ViewHolder {
        ImageView photo;
        TextView caption;

        PhotoHolder(View v) {
            super(v);
            photo = (ImageView) v.findViewById(R.id.iv_photo);
            caption = (TextView) v.findViewById(R.id.tv_caption);
        }
    }
}
