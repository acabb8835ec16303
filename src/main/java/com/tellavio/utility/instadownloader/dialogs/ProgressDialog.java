/*
 * Shows a non-fullscreen progress dialog from the dialog_progress layout, with a title, a progress
 * bar with percent and count readouts, and up to three text buttons. Each button appears only when
 * its text is non-empty. The factory sets request code, title, maximum and listener. Once the view
 * exists, bindViews fills in the title and buttons and resets progress to zero, and callers then
 * push updates through updateProgress. A button click reports the request code with 201, 202 or
 * 203 to the listener and then dismisses.
 */
package com.tellavio.utility.instadownloader.dialogs;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.HashMap;

import com.tellavio.utility.instadownloader.R;
import com.tellavio.utility.instadownloader.ViewIds;

public final class ProgressDialog extends BaseDialog implements View.OnClickListener {

    public static final Factory factory = new Factory();

    private ActionListener listener;
    private String title;
    /**
     * Both the progress bar's maximum and the denominator of the percent readout.
     */
    private int max;
    private String positiveText;
    private String negativeText;
    private String neutralText;
    private HashMap viewCache;

    /**
     * Must be called before the view is created, because bindViews reads the text only once, from
     * onViewCreated.
     */
    public final void setPositiveText(String text) {
        positiveText = text;
    }

    private void configure(int requestCode, String title, int max, ActionListener actionListener) {
        applyArguments(requestCode, title, max, actionListener);
    }

    private void applyArguments(int requestCode, String title, int max, ActionListener actionListener) {
        setRequestCode(requestCode);
        this.title = title;
        this.max = max;
        this.listener = actionListener;
        setFullscreen(false);
    }

    /**
     * Called from onViewCreated, where getView() is already set, so findViewCached can resolve
     * every id.
     */
    private void bindViews() {
        ((TextView) findViewCached(ViewIds.tvTitle)).setText(title);
        if (!TextUtils.isEmpty(positiveText)) {
            ((TextView) findViewCached(ViewIds.tvPositive)).setVisibility(View.VISIBLE);
            ((TextView) findViewCached(ViewIds.tvPositive)).setOnClickListener(this);
            ((TextView) findViewCached(ViewIds.tvPositive)).setText(positiveText);
        }

        if (!TextUtils.isEmpty(negativeText)) {
            ((TextView) findViewCached(ViewIds.tvNegative)).setVisibility(View.VISIBLE);
            ((TextView) findViewCached(ViewIds.tvNegative)).setOnClickListener(this);
            ((TextView) findViewCached(ViewIds.tvNegative)).setText(negativeText);
        }

        if (!TextUtils.isEmpty(neutralText)) {
            ((TextView) findViewCached(ViewIds.tvNeutral)).setVisibility(View.VISIBLE);
            ((TextView) findViewCached(ViewIds.tvNeutral)).setOnClickListener(this);
            ((TextView) findViewCached(ViewIds.tvNeutral)).setText(neutralText);
        }

        ((ProgressBar) findViewCached(ViewIds.pbProgress)).setMax(max);
        // Starts the readouts at "0%" and "0/max".
        updateProgress(0, max);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearFindViewByIdCache();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_progress, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews();
    }

    /**
     * Sets the bar, a percent of max, and a count against length, which need not equal max.
     * Example: newProgress 25, max 200 gives 25f/200*100 = 12.5, truncated to "12%", with status
     * "25/200". With max 0 the float division gives NaN for 0 and infinity otherwise, which the
     * int cast turns into 0 or Integer.MAX_VALUE. Any exception, such as a null view once the view
     * is gone, is swallowed, so late calls do nothing.
     */
    public final void updateProgress(int newProgress, int length) {
        try {
            ((ProgressBar) findViewCached(ViewIds.pbProgress)).setProgress(newProgress);
            ((TextView) findViewCached(ViewIds.tvPercent)).setText(String.format("%d%%", (int) ((float) newProgress / max * 100)));
            ((TextView) findViewCached(ViewIds.tvStatus)).setText(String.format("%d/%d", newProgress, length));
        } catch (Exception ignored) {
        }
    }

    /**
     * Uses the same per-id cache as HowToDialog: it returns null while getView() is null, and
     * onDestroyView empties it.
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
        // Listener exceptions are printed and dropped so the dialog still dismisses; clicks on any
        // other view return before dismiss.
        switch (view.getId()) {
            case R.id.tvPositive:
                try {
                    if (listener != null) listener.onResult(getRequestCode(), 201);
                } catch (Exception ignored) {
                    ignored.printStackTrace();
                }
                break;

            case R.id.tvNegative:
                try {
                    if (listener != null) listener.onResult(getRequestCode(), 202);
                } catch (Exception ignored) {
                    ignored.printStackTrace();
                }
                break;

            case R.id.tvNeutral:
                try {
                    if (listener != null) listener.onResult(getRequestCode(), 203);
                } catch (Exception ignored) {
                    ignored.printStackTrace();
                }
                break;

            default:
                return;
        }
        dismiss();
    }

    @Override
    public void clearFindViewByIdCache() {
        HashMap viewCache = this.viewCache;
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    public interface ActionListener {
        void onResult(int requestCode, int button);
    }

    public static final class Factory {
        private Factory() {}

        /**
         * No setCancelable call here, so the DialogFragment default applies.
         */
        public final ProgressDialog newInstance(int requestCode, String title, int max,
                                                ActionListener actionListener) {
            ProgressDialog dialog = new ProgressDialog();
            dialog.configure(requestCode, title, max, actionListener);
            return dialog;
        }
    }
}
