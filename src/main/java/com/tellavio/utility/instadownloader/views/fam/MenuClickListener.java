package com.tellavio.utility.instadownloader.views.fam;

/** Told which button of the floating menu was clicked, once the menu has collapsed. */
public interface MenuClickListener {
    void onMenuItemClick(int viewId);
}
