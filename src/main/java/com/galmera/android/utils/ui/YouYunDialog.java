/*
 * A themed dialog built from a layout the caller supplies. The Builder collects the title, message
 * and button texts with their listeners, plus the style and the view ids to use. show then
 * inflates the layout, fills the views those ids name and displays the dialog. Setters return the
 * builder for chaining, and only the last value given for each field is used. A button click first
 * calls its listener with the dialog and the matching button constant, then dismisses the dialog.
 */
package com.galmera.android.utils.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class YouYunDialog extends Dialog {

    public YouYunDialog(Context context) {
        super(context);
    }

    public YouYunDialog(Context context, int theme) {
        super(context, theme);
    }


    /**
     * Helper class for creating a custom dialog
     */
    public static class Builder {

        private Context context;
        private String title;
        private String message;
        private String positiveButtonText;
        private String negativeButtonText;

        /**
         * styleId is the dialog theme and layoutId the layout to inflate. The other ids name views
         * inside that layout: show casts the title and message views to TextView and the button
         * views to Button, so they must have those types.
         */
        private int styleId;
        private int layoutId;
        private int titleId;
        private int messageId;
        private int positiveButtonId;
        private int negativeButtonId;

        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;

        /**
         * Only stores the ids; nothing is inflated or looked up until show.
         */
        public Builder(Context context, int styleId, int layoutId, int titleId, int messageId, int positiveButtonId, int negativeButtonId) {
            this.context = context;
            this.styleId = styleId;
            this.layoutId = layoutId;
            this.titleId = titleId;
            this.messageId = messageId;
            this.positiveButtonId = positiveButtonId;
            this.negativeButtonId = negativeButtonId;

        }

        /**
         * Set the YouYunDialog title from resource
         */
        public Builder setTitle(int title) {
            // Any styling in the resource text is dropped, since the title is held as a String.
            this.title = context.getString(title);
            return this;
        }

        /**
         * Set the YouYunDialog title from String
         */
        public Builder setTitle(String title) {
            // A null title leaves the title view with whatever text the layout gives it.
            this.title = title;
            return this;
        }

        /**
         * Set the YouYunDialog message from resource
         */
        public Builder setMessage(int message) {
            // As in setTitle, any styling in the resource text is dropped.
            this.message = context.getString(message);
            return this;
        }


        /**
         * Set the YouYunDialog message from String
         */
        public Builder setMessage(String message) {
            // As with the title, a null message leaves the message view untouched.
            this.message = message;
            return this;
        }


        /**
         * Set the positive button resource and it's listener
         */
        public Builder setPositiveButton(int positiveButtonText,
                                         DialogInterface.OnClickListener listener) {
            // As in setTitle, any styling in the resource text is dropped.
            this.positiveButtonText = context
                    .getString(positiveButtonText);
            // The listener may be null. The button then shows its text but gets no click handler
            // from show, so a click neither calls back nor dismisses the dialog.
            this.positiveButtonClickListener = listener;
            return this;
        }

        /**
         * A null text hides the positive button when the dialog is shown, whatever listener is
         * passed.
         */
        public Builder setPositiveButton(String positiveButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(int negativeButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.negativeButtonText = context
                    .getString(negativeButtonText);
            // The same rules apply as for the positive button: a null listener leaves clicks
            // unhandled.
            this.negativeButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * Each call builds and shows a new dialog from the builder's current fields, so one
         * builder can show several identical dialogs. The dialog is not returned, so only the
         * button handlers dismiss it from here.
         */
        public void show() {

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final YouYunDialog dialog = new YouYunDialog(context, styleId);
            // Because it is inflated with a null parent, the root view takes no layout params from
            // the layout file.
            View layout = inflater.inflate(layoutId, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // set the dialog title
            if (title != null) {
                ((TextView) layout.findViewById(titleId)).setText(title);
            }
            // set the content message
            if (message != null) {
                ((TextView) layout.findViewById(messageId)).setText(message);
            }
            // set the confirm button
            if (positiveButtonText != null) {
                ((Button) layout.findViewById(positiveButtonId))
                        .setText(positiveButtonText);
                // The click is wrapped so the listener receives the dialog being shown rather than
                // the view that was clicked.
                if (positiveButtonClickListener != null) {
                    ((Button) layout.findViewById(positiveButtonId))
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The listener runs before dismiss, so it can still use the
                                    // dialog while the dialog is showing.
                                    positiveButtonClickListener.onClick(dialog,
                                            DialogInterface.BUTTON_POSITIVE);
                                    dialog.dismiss();
                                }
                            });
                }
            } else {
                // if no positive button text provided
                // set the positive button GONE
                layout.findViewById(positiveButtonId).setVisibility(View.GONE);
            }
            // set the cancel button
            if (negativeButtonText != null) {
                ((Button) layout.findViewById(negativeButtonId))
                        .setText(negativeButtonText);
                if (negativeButtonClickListener != null) {
                    ((Button) layout.findViewById(negativeButtonId))
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    negativeButtonClickListener.onClick(dialog,
                                            DialogInterface.BUTTON_NEGATIVE);
                                    dialog.dismiss();
                                }
                            });
                }
            } else {
                // if no negative button text provided
                // set the negative button GONE
                layout.findViewById(negativeButtonId).setVisibility(View.GONE);
            }
            dialog.setContentView(layout);
            // show is called only after every view is filled in, so the dialog appears with its
            // final texts and button visibility.
            dialog.show();
        }

    }
}
