package com.tellavio.utility.instadownloader;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/** The two tabs of a screen; each fragment is told when it becomes visible (setUserVisibleHint). */
final class TabsPagerAdapter extends FragmentPagerAdapter {
    private final Fragment[] fragments;
    private final CharSequence[] titles;

    TabsPagerAdapter(FragmentManager fragmentManager, Fragment[] fragments, CharSequence[] titles) {
        super(fragmentManager, BEHAVIOR_SET_USER_VISIBLE_HINT);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments[position];
    }

    @Override
    public int getCount() {
        return fragments.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
