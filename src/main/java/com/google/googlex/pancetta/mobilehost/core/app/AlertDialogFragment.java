/*
 * Builder turns string resources or literal text into entries of a Bundle, keyed by constants
 * shared with the dialog code, and build() attaches that Bundle as the fragment's arguments. When
 * the framework later calls onCreateDialog, those arguments are read back to fill the
 * AlertDialog's title, message and two buttons. Because the text lives in the arguments rather
 * than in fields, a fragment recreated by the framework can rebuild the same dialog.
 */
package com.google.googlex.pancetta.mobilehost.core.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.google.common.base.Preconditions;

/**
 * Reusable dialog box for displaying error and other dialog messages.
 */
public class AlertDialogFragment extends DialogFragment {
    private static final String TAG = AlertDialogFragment.class.getSimpleName();

    /**
     * Each key is the simple class name plus a suffix, e.g. "AlertDialogFragmentTitle", so Builder
     * writes and onCreateDialog reads the same entries.
     */
    private static final String TITLE_KEY = TAG + "Title";
    private static final String ERROR_MSG_KEY = TAG + "ErrorMsg";
    private static final String POSITIVE_BUTTON_KEY = TAG + "PositiveButton";
    private static final String NEGATIVE_BUTTON_KEY = TAG + "NegativeButton";

    public static Builder builder(Context context) {
        return new Builder(context);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // The listener stays null unless a target fragment that implements OnClickListener was
        // set, so a plain show() gets no click callback.
        DialogInterface.OnClickListener listener = null;
        Fragment target = getTargetFragment();
        // Both buttons share this one listener, which tells them apart by the which argument, e.g.
        // DialogInterface.BUTTON_POSITIVE.
        if (target instanceof DialogInterface.OnClickListener) {
            listener = (DialogInterface.OnClickListener) target;
        }
        // Any key the Builder never set reads back as null here.
        return new AlertDialog.Builder(getActivity())
            .setTitle(args.getString(TITLE_KEY))
            .setMessage(args.getString(ERROR_MSG_KEY))
            .setPositiveButton(args.getString(POSITIVE_BUTTON_KEY), listener)
            .setNegativeButton(args.getString(NEGATIVE_BUTTON_KEY), listener)
            .create();
    }

    public static class Builder {

        private final Bundle args = new Bundle();
        private final Context context;

        public Builder(Context context) {
            // The context is used only to resolve resource IDs, and each setter resolves its text
            // immediately.
            this.context = Preconditions.checkNotNull(context);
        }

        public Builder setTitle(int resId) {
            args.putString(TITLE_KEY, context.getString(resId));
            return this;
        }

        public Builder setPositiveButtonText(int resId) {
            args.putString(POSITIVE_BUTTON_KEY, context.getString(resId));
            return this;
        }

        public Builder setNegativeButtonText(int resId) {
            args.putString(NEGATIVE_BUTTON_KEY, context.getString(resId));
            return this;
        }

        public Builder setErrorMessage(int resId) {
            return setErrorMessage(context.getString(resId));
        }

        public Builder setErrorMessage(String errorMessage) {
            args.putString(ERROR_MSG_KEY, errorMessage);
            return this;
        }

        public AlertDialogFragment build() {
            AlertDialogFragment frag = new AlertDialogFragment();
            // The arguments have to be set before the fragment is shown.
            frag.setArguments(args);
            return frag;
        }

        public void show(FragmentManager manager, String tag) {
            // No target fragment is set here, so callers that need click callbacks should call
            // build(), then setTargetFragment, then show.
            build().show(manager, tag);
        }
    }
};
