/*
 * The Builder creates its dialog in the constructor and applies each setter to it straight away,
 * returning itself for chaining. create hands back that same instance, so calling create twice
 * gives one dialog, not two. The resource-id setters resolve their text through the dialog's own
 * context before setting it.
 */
package com.talletia.mifavor.widget;

import android.content.Context;
import android.view.View;

/**
 * The mifavor alert dialog: a framework AlertDialog built by its own Builder.
 */
public class AlertDialog extends android.app.AlertDialog {
    /**
     * Protected, so outside this package and its subclasses the Builder is the way to get one.
     */
    protected AlertDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final AlertDialog dialog;

        public Builder(Context context) {
            dialog = new AlertDialog(context);
        }

        public Builder setTitle(int titleId) {
            dialog.setTitle(titleId);
            return this;
        }

        public Builder setMessage(int messageId) {
            // Resolved with getText, so styling in the string resource is kept.
            return setMessage(dialog.getContext().getText(messageId));
        }

        public Builder setMessage(CharSequence message) {
            dialog.setMessage(message);
            return this;
        }

        public Builder setView(View view) {
            dialog.setView(view);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            dialog.setCancelable(cancelable);
            return this;
        }

        public Builder setOnCancelListener(OnCancelListener listener) {
            dialog.setOnCancelListener(listener);
            return this;
        }

        public Builder setPositiveButton(int textId, OnClickListener listener) {
            // Each button slot holds one label and listener; a second call for the same slot
            // replaces the first.
            dialog.setButton(BUTTON_POSITIVE, dialog.getContext().getText(textId), listener);
            return this;
        }

        public Builder setNegativeButton(int textId, OnClickListener listener) {
            dialog.setButton(BUTTON_NEGATIVE, dialog.getContext().getText(textId), listener);
            return this;
        }

        public AlertDialog create() {
            // Later Builder calls still change the dialog returned here.
            return dialog;
        }
    }
}
