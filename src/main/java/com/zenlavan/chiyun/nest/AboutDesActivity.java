/*
 * Shows the about-the-app layout with its title and an up arrow; the arrow arrives as
 * android.R.id.home and finishes the activity, and any other menu item goes to the superclass.
 */
package com.zenlavan.chiyun.nest;

import android.os.Bundle;
import android.view.MenuItem;

import com.zenlavan.chiyun.R;

/**
 * What the app is and does, reached from the about screen.
 */
public class AboutDesActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_des);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.about_app);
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
