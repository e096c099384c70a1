/*
 * Wraps a platform alert dialog that is shown as soon as it is constructed and is then filled from
 * a custom layout holding a message, a checkbox and two image buttons. Callers set the text and
 * listeners afterwards, and read the checkbox or call dismiss from inside those listeners.
 */
package com.evtelor.widget;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtelor.R;

/**
 * Alert dialog
 */

public class AlertDialog {

    private android.app.AlertDialog mDialog;
    private TextView mMessageView;
    public CheckBox mCbDeleteSource;
    private LinearLayout mButtonsContainer;

    public AlertDialog(Context context) {
        mDialog = new android.app.AlertDialog.Builder(context, R.style.deletedg).create();
        mDialog.show();
        Window window = mDialog.getWindow();
        // The content is set only after show(), so this layout replaces whatever the dialog builds
        // when it is first displayed.
        window.setContentView(R.layout.alert_dialog);
        mMessageView = (TextView) window.findViewById(R.id.message);
        mCbDeleteSource = (CheckBox) window.findViewById(R.id.cb_select);
        mButtonsContainer = (LinearLayout) window.findViewById(R.id.btn_container);
    }

    public void init() {
        mCbDeleteSource.setVisibility(View.GONE);
    }

    public void setMessage(final String message) {
        mMessageView.setText(message);
    }

    public boolean isCheckboxChecked() {
        return mCbDeleteSource.isChecked();
    }

    /**
     * The listener is attached as given, and a click closes the dialog only if the listener calls
     * dismiss.
     */
    public void setPositiveButton(View.OnClickListener listener) {
        ImageButton button = (ImageButton) mButtonsContainer.findViewById(R.id.positive_button);
        button.setOnClickListener(listener);
    }

    public void setNegativeButton(View.OnClickListener listener) {
        ImageButton button = (ImageButton) mButtonsContainer.findViewById(R.id.negative_button);
        button.setOnClickListener(listener);
    }

    public void dismiss() {
        mDialog.dismiss();
    }
}
