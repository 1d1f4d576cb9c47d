package com.beldetec.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.app.data.dao.Announcement;
import com.app.data.dao.NewsLetter;
import com.app.network.base.NetworkConfig;
import com.beldetec.app.fragment.EventDetailsFragment;
import com.beldetec.app.fragment.PollsFragment;
import com.beldetec.app.fragment.TimetableDetailFragment;

/**
 * Shows the "content" record of the given "type": events and notices (3, 11), a poll (1) and a
 * timetable day (4) through their fragments, which set the action bar title; an announcement (2)
 * and a newsletter (8) as title and text here.
 */
public class DetailsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        int type = getIntent().getIntExtra("type", 0);
        Parcelable content = getIntent().getParcelableExtra("content");
        Fragment fragment = null;
        switch (type) {
            case 3:
            case 11:
                fragment = EventDetailsFragment.newInstance();
                break;
            case 1:
                fragment = PollsFragment.newInstance();
                break;
            case 4:
                fragment = TimetableDetailFragment.newInstance();
                break;
            case 2:
                Announcement announcement = (Announcement) content;
                getSupportActionBar().setTitle(R.string.announcement);
                showText(announcement.title, announcement.description);
                break;
            case 8:
                final NewsLetter newsLetter = (NewsLetter) content;
                getSupportActionBar().setTitle(R.string.newsletter);
                showText(newsLetter.getTitle(), newsLetter.getDescription());
                // A newsletter with a PDF gets a link that opens the file from the server.
                if (!TextUtils.isEmpty(newsLetter.getPdfPath())) {
                    TextView pdf = (TextView) findViewById(R.id.txt_pdf);
                    if (!TextUtils.isEmpty(newsLetter.getPdfDescription()))
                        pdf.setText(newsLetter.getPdfDescription());
                    pdf.setVisibility(View.VISIBLE);
                    pdf.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(NetworkConfig.SyllabusURL + newsLetter.getPdfPath())));
                        }
                    });
                }
                break;
        }
        if (fragment != null) {
            Bundle args = new Bundle();
            args.putParcelable("content", content);
            fragment.setArguments(args);
            findViewById(R.id.layout_text).setVisibility(View.GONE);
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        }
    }

    void showText(String title, String text) {
        ((TextView) findViewById(R.id.txt_title)).setText(title);
        ((TextView) findViewById(R.id.txt_description)).setText(text);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
