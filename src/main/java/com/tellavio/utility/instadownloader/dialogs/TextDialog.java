/*
 * Shows a non-fullscreen message dialog from the dialog_text layout, with a title, message text
 * and up to three text buttons. Each button is shown only when its text is non-empty. The factory
 * stores request code, title, message and listener in fields. setPositiveText and setNegativeText
 * must run before the view is inflated, because bindViews reads them once, from onCreateView. A
 * click reports the request code with 201 (positive), 202 (negative) or 203 (neutral) to the
 * listener and then dismisses.
 */
package com.tellavio.utility.instadownloader.dialogs;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;

import com.tellavio.utility.instadownloader.R;

public final class TextDialog extends BaseDialog implements View.OnClickListener {

    public static final Factory factory = new Factory();

    private ActionListener listener;
    private String title;
    private String message;
    private String positiveText;
    private String negativeText;
    private String neutralText;
    private HashMap viewCache;

    public final void setNegativeText(String text) {
        this.negativeText = text;
    }

    public final void setPositiveText(String text) {
        this.positiveText = text;
    }

    private void configure(int requestCode, String title, String text, ActionListener actionListener) {
        applyArguments(requestCode, title, text, actionListener);
    }

    /**
     * Takes the freshly inflated view because getView() is still null during onCreateView, so
     * lookups go straight to findViewById instead of through a cache.
     */
    private void bindViews(View view) {
        TextView tvPositive = (TextView) view.findViewById(R.id.tvPositive);
        TextView tvNegative = (TextView) view.findViewById(R.id.tvNegative);
        TextView tvNeutral = (TextView) view.findViewById(R.id.tvNeutral);
        TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        TextView tvMessage = (TextView) view.findViewById(R.id.tvMessage);

        // A null title or message leaves the TextView blank.
        tvTitle.setText(title);
        tvMessage.setText(message);

        // TextUtils.isEmpty treats null and "" alike, so any text left unset keeps its button in
        // the state the layout gives it.
        if (!TextUtils.isEmpty(positiveText)) {
            tvPositive.setVisibility(View.VISIBLE);
            tvPositive.setOnClickListener(this);
            tvPositive.setText(positiveText);
        }

        if (!TextUtils.isEmpty(negativeText)) {
            tvNegative.setVisibility(View.VISIBLE);
            tvNegative.setOnClickListener(this);
            tvNegative.setText(negativeText);
        }

        if (!TextUtils.isEmpty(neutralText)) {
            tvNeutral.setVisibility(View.VISIBLE);
            tvNeutral.setOnClickListener(this);
            tvNeutral.setText(neutralText);
        }
    }

    private void applyArguments(int requestCode, String title, String text, ActionListener actionListener) {
        setRequestCode(requestCode);
        this.title = title;
        this.message = text;
        this.listener = actionListener;
        setFullscreen(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearFindViewByIdCache();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_text, container, false);
        bindViews(v);
        return v;
    }

    @Override
    public void onClick(View v) {
        // Same button codes as the other dialogs in this package; listener exceptions are printed
        // and dropped so dismiss still runs, and clicks on other views return early.
        switch (v.getId()) {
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
         * Text and listener live on the instance and survive recreation only through the retained
         * instance; without setCancelable, the DialogFragment default applies.
         */
        public final TextDialog newInstance(int requestCode, String title, String text, ActionListener actionListener) {
            TextDialog dialog = new TextDialog();
            dialog.configure(requestCode, title, text, actionListener);
            return dialog;
        }
    }
}
