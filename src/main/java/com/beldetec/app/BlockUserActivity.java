package com.beldetec.app;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Shown by SplashActivity when the school has made the student's account inactive.
 */
public class BlockUserActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_block_user);
    }
}
