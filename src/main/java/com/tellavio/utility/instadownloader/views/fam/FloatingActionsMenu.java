/*
 * Extends getbase's floating actions menu so a button click is reported only after the menu has
 * collapsed. The caller stores the clicked button's id with setClickedButtonId, then collapses the
 * menu. The collapse() override passes that id to the MenuClickListener and clears it.
 */
package com.tellavio.utility.instadownloader.views.fam;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The floating menu of the status lists: getbase's FloatingActionsMenu that, when it collapses after a
 * button was clicked, tells its MenuClickListener which one.
 */
public class FloatingActionsMenu extends com.getbase.floatingactionbutton.FloatingActionsMenu {
    private MenuClickListener menuClickListener;
    /**
     * 0 means no click is waiting to be reported.
     */
    private int clickedButtonId;

    public FloatingActionsMenu(Context context) {
        super(context);
    }

    public FloatingActionsMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatingActionsMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setFloatingMenuListener(MenuClickListener listener) {
        this.menuClickListener = listener;
    }

    public void setClickedButtonId(int viewId) {
        this.clickedButtonId = viewId;
    }

    @Override
    public void collapse() {
        super.collapse();
        // The id is read and reset before the listener runs. A later collapse with no new click,
        // including one the listener itself triggers, then reports nothing.
        int viewId = clickedButtonId;
        clickedButtonId = 0;
        // No listener, or no stored id, means the collapse is silent.
        if (menuClickListener != null && viewId != 0) {
            menuClickListener.onMenuItemClick(viewId);
        }
    }

    /**
     * Renames getbase's OnFloatingActionsMenuUpdateListener, which is visible here because this
     * class extends getbase's menu. It adds no methods.
     */
    public interface MenuUpdateListener extends OnFloatingActionsMenuUpdateListener {
    }
}
