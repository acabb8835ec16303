/*
 * Shows a list of images full screen, one page at a time, through a ViewPager. The list arrives as
 * the parcelable extra IMAGES and the first page shown comes from CURRENT_IMAGE_POSITION.
 */
package com.tellavio.utility.instadownloader;

import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.tellavio.utility.instadownloader.adapters.ImagePagerAdapter;
import com.tellavio.utility.instadownloader.model.MediaData;

import java.util.ArrayList;

/** Full-screen pager over the images given in IMAGES, starting at CURRENT_IMAGE_POSITION. */
public final class ImageViewActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_view);
        ArrayList<MediaData> images = getIntent().getParcelableArrayListExtra("IMAGES");
        ViewPager viewPager = findViewById(R.id.vpImages);
        viewPager.setAdapter(new ImagePagerAdapter(this, images));
        // This runs after setAdapter, so the requested page already exists. A missing extra gives
        // 0, the first image. ViewPager clamps a position that is out of range to the nearest
        // valid page.
        viewPager.setCurrentItem(getIntent().getIntExtra("CURRENT_IMAGE_POSITION", 0));
    }
}
