/*
 * Base for the app's dialog fragments: it builds a title-less dialog with a transparent,
 * match-parent window, which is fullscreen unless a subclass turns that off, and keeps the
 * fragment instance across activity recreation. It also holds a request code that subclasses hand
 * back to their listeners. show and dismiss print and drop any exception from the fragment
 * machinery instead of letting it propagate. Subclasses must set the request code and fullscreen
 * flag before the dialog is created. They also override clearFindViewByIdCache, which
 * onDestroyView calls on every view teardown.
 */
package com.tellavio.utility.instadownloader.dialogs;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

public class BaseDialog extends DialogFragment {

    static {
        new Companion();
    }

    /**
     * Passed back unchanged in listener callbacks so one listener can tell which dialog produced a
     * click; it lives only in this field, so it survives recreation through the retained instance.
     */
    private int requestCode;
    /**
     * Read once, in onCreateDialog; changing it after the dialog exists has no effect.
     */
    private boolean fullscreen = true;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearFindViewByIdCache();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            super.show(manager, tag);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the state that factories set on fields, such as request
        // code, listeners and texts, alive when the activity is recreated.
        setRetainInstance(true);
    }

    protected final void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public final int getRequestCode() {
        return requestCode;
    }

    protected final void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // When a subclass returns a view from onCreateView, DialogFragment installs that view as
        // the dialog content in place of this layout.
        RelativeLayout relativeLayout = new RelativeLayout(getActivity());
        relativeLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(relativeLayout);
        if (dialog.getWindow() != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            Window layoutWindow = dialog.getWindow();
            if (layoutWindow != null) {
                layoutWindow.setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            }
            // FLAG_FULLSCREEN hides the status bar while this dialog is on screen.
            if (fullscreen) {
                Window fullscreenWindow = dialog.getWindow();
                if (fullscreenWindow != null) {
                    fullscreenWindow.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            }
        }
        return dialog;
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Subclasses override this to clear their cached views.
    public void clearFindViewByIdCache() {
        throw null;
    }

    public static final class Companion {
        private Companion() {}
    }
}
