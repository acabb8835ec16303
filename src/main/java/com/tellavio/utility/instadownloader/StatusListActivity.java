/*
 * Shows the media of the folder given in the FOLDER_PATH extra in two MediaListFragment pages. The
 * first page is built with true and the second with false, matching the tab titles images and
 * videos. The multiSelectionMode flag is set only through setMultiSelectionMode, and it shows or
 * hides every options-menu item at once. Menu actions and Back go to whichever fragment is on the
 * current page.
 */
package com.tellavio.utility.instadownloader;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.tellavio.utility.instadownloader.download.MediaListFragment;

/** The WhatsApp statuses of FOLDER_PATH in two tabs, images and videos, with multi-selection actions. */
public final class StatusListActivity extends BaseActivity {
    private ViewPager viewPager;
    /**
     * The same array object is handed to the adapter, which replaces its entries with restored
     * instances after a recreation.
     */
    private MediaListFragment[] fragments;
    private boolean multiSelectionMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status_list);
        // If the extra is missing, null is passed unchanged to both fragments.
        String folderPath = getIntent().getStringExtra("FOLDER_PATH");
        fragments = new MediaListFragment[]{MediaListFragment.Companion.newInstance(folderPath, true), MediaListFragment.Companion.newInstance(folderPath, false)};
        CharSequence[] titles = {getString(R.string.tab_images), getString(R.string.tab_videos)};
        viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(new TabsPagerAdapter(getSupportFragmentManager(), (Fragment[]) fragments, titles));
        ((TabLayout) findViewById(R.id.tabLayout)).setupWithViewPager(viewPager);
    }

    /**
     * Only records the flag and rebuilds the menu; the fragments' own selection state is not
     * touched here.
     */
    public void setMultiSelectionMode(boolean enable) {
        multiSelectionMode = enable;
        invalidateOptionsMenu();
    }

    private MediaListFragment currentFragment() {
        // Uses the pager's current index, so each action applies only to the visible tab.
        return fragments[viewPager.getCurrentItem()];
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_status_list, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Every item shares the same visibility, so outside multi-selection the menu shows
        // nothing.
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setVisible(multiSelectionMode);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.actionSaveSelected:
                currentFragment().saveSelected();
                return true;
            case R.id.actionDeleteSelected:
                currentFragment().confirmDelete();
                return true;
            case R.id.actionSelectAll:
                currentFragment().toggleSelectAll();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        if (multiSelectionMode) {
            // Back while selecting hands over to the current fragment with false. The flag here
            // changes only when setMultiSelectionMode is called.
            currentFragment().finishSelection(false);
        } else {
            super.onBackPressed();
        }
    }
}
