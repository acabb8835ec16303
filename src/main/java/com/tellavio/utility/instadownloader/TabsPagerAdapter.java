package com.tellavio.utility.instadownloader;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/** The two tabs of a screen; each fragment is told when it becomes visible (setUserVisibleHint). */
final class TabsPagerAdapter extends FragmentPagerAdapter {
    private final Fragment[] fragments;
    private final CharSequence[] titles;

    TabsPagerAdapter(FragmentManager fragmentManager, Fragment[] fragments, CharSequence[] titles) {
        super(fragmentManager, BEHAVIOR_SET_USER_VISIBLE_HINT);
        // The caller's array itself is kept, not a copy; instantiateItem writes into it and the
        // activities read it. titles must be at least as long as fragments.
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments[position];
    }

    // A recreated screen gets the fragments that the fragment manager restored, not the new ones it made
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        fragments[position] = (Fragment) super.instantiateItem(container, position);
        return fragments[position];
    }

    @Override
    public int getCount() {
        // The array length sets the tab count.
        return fragments.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
