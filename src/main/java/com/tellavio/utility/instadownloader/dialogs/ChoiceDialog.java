/*
 * Builds a standard AlertDialog from arguments: an optional title and message given as string
 * resource ids, and up to three button labels. Title, message and labels travel in the fragment's
 * arguments bundle. The listener and request code are set on the instance by the factory. Each
 * button reports the request code and a fixed code for its position to the listener. When there is
 * no activity or no arguments, it falls back to the base dialog.
 */
package com.tellavio.utility.instadownloader.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import java.util.HashMap;

public final class ChoiceDialog extends BaseDialog {

    public static final Factory factory = new Factory();

    /**
     * Bundle keys for the arguments; Factory reads them through its getters.
     */
    private static String buttonsKey = "BUTTON";
    private static String messageKey = "MESSAGE";
    private static String titleKey = "TITLE";

    private ButtonClickListener listener;
    private HashMap viewCache;

    public final void setListener(ButtonClickListener listener) {
        this.listener = listener;
    }

    public final ButtonClickListener getListener() {
        return listener;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearFindViewByIdCache();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateDialog, so the base fallback dialog, if used, is not
        // fullscreen.
        setFullscreen(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FragmentActivity context = getActivity();
        Bundle bundle = getArguments();
        // Without an attached activity or an arguments bundle, the base class's empty transparent
        // dialog is returned instead.
        if (context != null && bundle != null) {
            // The factory stores title and message only when they are given, so containsKey
            // separates absent from present; the values go to the int (resource id) overloads of
            // setTitle and setMessage.
            Integer title = bundle.containsKey(titleKey) ? bundle.getInt(titleKey) : null;
            Integer message = bundle.containsKey(messageKey) ? bundle.getInt(messageKey) : null;
            String[] buttons = bundle.getStringArray(buttonsKey);

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            if (title != null)
                builder.setTitle(title.intValue());
            if (message != null)
                builder.setMessage(message.intValue());
            if (buttons != null) {
                // A label's position fixes its role and the code sent to the listener: index 0 is
                // positive (201), 1 is negative (202), 2 is neutral (203), and entries past the
                // third are ignored. For example {"Yes","No"} gives a positive Yes reporting 201
                // and a negative No reporting 202.
                for (int index = 0; index < buttons.length; index++) {
                    switch (index) {
                        case 0:
                            // positive
                            builder.setPositiveButton(buttons[index], (dialogInterface, which) -> {
                                // The listener is read when the button is clicked, not when the
                                // dialog is built, so a listener set later still gets the click;
                                // AlertDialog closes itself after the callback.
                                ButtonClickListener clickListener = getListener();
                                if (clickListener != null) {
                                    clickListener.onButtonClick(getRequestCode(), 201);
                                }
                            });
                            break;
                        case 1:
                            // negative
                            builder.setNegativeButton(buttons[index], (dialogInterface, which) -> {
                                ButtonClickListener clickListener = getListener();
                                if (clickListener != null) {
                                    clickListener.onButtonClick(getRequestCode(), 202);
                                }
                            });
                            break;
                        case 2:
                            // neutral
                            builder.setNeutralButton(buttons[2], (dialogInterface, which) -> {
                                ButtonClickListener clickListener = getListener();
                                if (clickListener != null) {
                                    clickListener.onButtonClick(getRequestCode(), 203);
                                }
                            });
                            break;
                    }
                }
            } else setCancelable(true);

            // The AlertDialog replaces the base dialog entirely, so BaseDialog's transparent,
            // match-parent window setup does not apply here.
            return builder.create();
        }
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void clearFindViewByIdCache() {
        HashMap viewCache = this.viewCache;
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    public interface ButtonClickListener {
        void onButtonClick(int requestCode, int button);

        final class Companion {
            static final Companion INSTANCE = new Companion();

            private Companion() {}
        }
    }

    public static final class Factory {
        private Factory() {}

        /**
         * Request code and listener go onto the instance, not into the bundle; they survive
         * recreation only because the base retains the instance.
         */
        public final ChoiceDialog newInstance(int requestCode, Integer title, Integer message, String[] buttons,
                                              ButtonClickListener clickedListener) {
            ChoiceDialog dialog = new ChoiceDialog();
            Bundle bundle = new Bundle();
            if (title != null) {
                bundle.putInt(getTitleKey(), title);
            }
            if (message != null) {
                bundle.putInt(getMessageKey(), message);
            }
            bundle.putStringArray(getButtonsKey(), buttons);
            dialog.setArguments(bundle);
            dialog.setListener(clickedListener);
            dialog.setRequestCode(requestCode);
            return dialog;
        }

        public final String getButtonsKey() {
            return buttonsKey;
        }

        public final String getMessageKey() {
            return messageKey;
        }

        public final String getTitleKey() {
            return titleKey;
        }
    }
}
