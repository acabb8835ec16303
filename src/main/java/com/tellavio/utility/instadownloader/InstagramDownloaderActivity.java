/*
 * Hosts a two-page ViewPager, with the link fragment at index 0 and the download history fragment
 * at index 1, and the TabLayout follows the pager. Two flags, selectionMode and hasSelection,
 * decide which options-menu items are visible. setSelectionMode and updateSelectionActions are the
 * only writers of those flags, and both call invalidateOptionsMenu so that onPrepareOptionsMenu
 * runs again. setSelectionMode also forwards the new mode to the history fragment. Back first
 * leaves selection mode and only closes the screen when no selection is active.
 */
package com.tellavio.utility.instadownloader;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.tellavio.utility.instadownloader.download.DownloadHistoryFragment;
import com.tellavio.utility.instadownloader.download.InstagramLinkFragment;

/** Two tabs: the link to load and download, then the download history with its selection mode. */
public final class InstagramDownloaderActivity extends BaseActivity {
    private ViewPager viewPager;
    /**
     * The positions are fixed: 0 is the link page and 1 is the history page. The adapter receives
     * this same array and overwrites its entries with restored instances after a recreation.
     */
    private final Fragment[] fragments = new Fragment[2];
    private boolean selectionMode;
    /**
     * True once at least one history row is marked. It only matters while selectionMode is true.
     */
    private boolean hasSelection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instagram_downloader);
        fragments[0] = InstagramLinkFragment.Companion.newInstance(getString(R.string.tab_link));
        fragments[1] = DownloadHistoryFragment.Companion.newInstance(getString(R.string.tab_history));
        CharSequence[] titles = {getString(R.string.tab_link), getString(R.string.tab_history)};
        viewPager = findViewById(R.id.viewPager);
        // Because the adapter writes the instances it actually shows back into fragments,
        // historyFragment() reaches the visible history page even after a recreation.
        viewPager.setAdapter(new TabsPagerAdapter(getSupportFragmentManager(), fragments, titles));
        ((TabLayout) findViewById(R.id.tabLayout)).setupWithViewPager(viewPager);
    }

    /**
     * The cast relies on index 1 holding the history fragment; reordering the array would throw
     * ClassCastException.
     */
    private DownloadHistoryFragment historyFragment() {
        return (DownloadHistoryFragment) fragments[1];
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    public void setSelectionMode(boolean enable) {
        selectionMode = enable;
        // Any change of mode clears the flag, so Delete selected stays hidden until
        // updateSelectionActions(true) arrives.
        hasSelection = false;
        historyFragment().setSelectionMode(enable);
        invalidateOptionsMenu();
    }

    public void updateSelectionActions(boolean hasSelection) {
        this.hasSelection = hasSelection;
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_instagram_downloader, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Outside selection mode only Select is shown. Inside it, Select all is shown, and Delete
        // selected is added only when a row is marked; for example, selectionMode true with
        // hasSelection false shows Select all alone.
        menu.findItem(R.id.actionSelect).setVisible(!selectionMode);
        menu.findItem(R.id.actionSelectAll).setVisible(selectionMode);
        menu.findItem(R.id.actionDeleteSelected).setVisible(selectionMode && hasSelection);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.actionSelect:
                // Switches to the history page first, so that selection starts on the list it
                // applies to.
                viewPager.setCurrentItem(1);
                setSelectionMode(true);
                return true;
            case R.id.actionSelectAll:
                historyFragment().toggleSelectAll();
                return true;
            case R.id.actionDeleteSelected:
                historyFragment().deleteSelectedDownloadsDialog();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // While selecting, Back only ends selection mode; it does not close the activity.
        if (selectionMode) {
            setSelectionMode(false);
        } else {
            super.onBackPressed();
        }
    }
}
