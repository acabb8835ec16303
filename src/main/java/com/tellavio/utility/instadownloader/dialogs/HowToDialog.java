/*
 * Shows a cancelable, non-fullscreen dialog built from the dialog_how_to layout; its one wired
 * control is a close image that dismisses it. Views are found through findViewCached, a per-id
 * cache over the fragment's root view. That cache is emptied each time the view is destroyed, so a
 * recreated view is never served stale children.
 */
package com.tellavio.utility.instadownloader.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.HashMap;

import com.tellavio.utility.instadownloader.R;
import com.tellavio.utility.instadownloader.ViewIds;

public final class HowToDialog extends BaseDialog implements View.OnClickListener {

    public static final Factory factory = new Factory();

    private HashMap viewCache;

    private void configure(int requestCode) {
        applyRequestCode(requestCode);
    }

    /**
     * The lookup goes through getView(), which is already set by the time onViewCreated calls
     * this.
     */
    private void setupCloseButton(View parent) {
        ((ImageView) findViewCached(ViewIds.ivClose)).setOnClickListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearFindViewByIdCache();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_how_to, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupCloseButton(view);
    }

    /**
     * Returns null when the fragment has no view yet or any longer. A null from findViewById is
     * stored too; because get then also returns null, that id is searched again on the next call.
     * Example: the first call for an id walks the view tree, and later calls return the stored
     * view.
     */
    public View findViewCached(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(id);
        if (view == null) {
            View root = getView();
            if (root == null) {
                return null;
            }
            view = root.findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ivClose) {
            dismiss();
        }
    }

    @Override
    public void clearFindViewByIdCache() {
        HashMap viewCache = this.viewCache;
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    private void applyRequestCode(int requestCode) {
        setRequestCode(requestCode);
        setFullscreen(false);
    }

    public static final class Factory {
        private Factory() {}

        public final HowToDialog newInstance(int requestCode) {
            HowToDialog dialog = new HowToDialog();
            dialog.configure(requestCode);
            // Cancelable, so the back key closes the dialog without a button click.
            dialog.setCancelable(true);
            return dialog;
        }
    }
}
