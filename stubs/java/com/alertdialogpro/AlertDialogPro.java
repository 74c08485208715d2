// Stand-in for com.alertdialogpro.AlertDialogPro (AlertDialogPro library, not served by any
// registry): a material-style AlertDialog and its Builder.
package com.alertdialogpro;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * An AppCompat AlertDialog. Its Builder sets title, message, buttons and an item list.
 */
public class AlertDialogPro extends AlertDialog {

    /**
     * Collects title, message, buttons, an item list and cancelability in the Builder, then
     * create() applies only the values that were set to a new AppCompat dialog. The item list is
     * shown as a ListView set as the dialog's custom view.
     */
    protected AlertDialogPro(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {

        private final Context mContext;
        private final int mTheme;
        private CharSequence mTitle;
        private CharSequence mMessage;
        private CharSequence mPositiveText;
        private DialogInterface.OnClickListener mPositiveListener;
        private CharSequence mNegativeText;
        private DialogInterface.OnClickListener mNegativeListener;
        private ListAdapter mAdapter;
        private DialogInterface.OnClickListener mAdapterListener;
        private boolean mCancelable = true;

        public Builder(Context context) {
            this(context, 0);
        }

        /**
         * @param theme dialog theme resource, 0 for the context theme's alertDialogTheme
         */
        public Builder(Context context, int theme) {
            mContext = context;
            mTheme = theme;
        }

        public Builder setTitle(CharSequence title) {
            mTitle = title;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            mMessage = message;
            return this;
        }

        /**
         * @param listener may be null; the dialog is dismissed after a click either way
         */
        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            mPositiveText = text;
            mPositiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            mNegativeText = text;
            mNegativeListener = listener;
            return this;
        }

        /**
         * Shows the adapter's items as a list; a click on an item passes its position to the
         * listener as "which" and dismisses the dialog.
         */
        public Builder setAdapter(ListAdapter adapter, DialogInterface.OnClickListener listener) {
            mAdapter = adapter;
            mAdapterListener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        public AlertDialogPro create() {
            final AlertDialogPro dialog = new AlertDialogPro(mContext, mTheme);
            if (mTitle != null) {
                dialog.setTitle(mTitle);
            }
            if (mMessage != null) {
                dialog.setMessage(mMessage);
            }
            if (mPositiveText != null) {
                dialog.setButton(BUTTON_POSITIVE, mPositiveText, mPositiveListener);
            }
            if (mNegativeText != null) {
                dialog.setButton(BUTTON_NEGATIVE, mNegativeText, mNegativeListener);
            }
            if (mAdapter != null) {
                ListView listView = new ListView(dialog.getContext());
                listView.setAdapter(mAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (mAdapterListener != null) {
                            mAdapterListener.onClick(dialog, position);
                        }
                        dialog.dismiss();
                    }
                });
                dialog.setView(listView);
            }
            dialog.setCancelable(mCancelable);
            dialog.setCanceledOnTouchOutside(mCancelable);
            return dialog;
        }

        public AlertDialogPro show() {
            AlertDialogPro dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
