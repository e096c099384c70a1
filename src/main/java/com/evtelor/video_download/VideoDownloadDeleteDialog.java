/*
 * Builds a confirmation dialog from a custom layout and shows it at once on construction. The
 * window content is replaced only after show(), and the message and button views are looked up
 * afterwards, so the setters work right after construction. setMessage and the button setters fill
 * in that layout. Pressing a button does not close the dialog, so a caller's listener must call
 * dismiss.
 */
package com.evtelor.video_download;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtelor.R;

public class VideoDownloadDeleteDialog {
    
    private AlertDialog mDialog;
    private TextView mMessageView;
    private LinearLayout mButtonsContainer;
    
    public VideoDownloadDeleteDialog(Context context) {
        
        mDialog = new AlertDialog.Builder(context, R.style.download_deletedg).create();
        mDialog.show();
        
        Window w = mDialog.getWindow();
        w.setContentView(R.layout.alert_download_delete_dialog);
        
        mMessageView = (TextView) w.findViewById(R.id.message);
        mButtonsContainer = (LinearLayout) w.findViewById(R.id.btn_container);
    }
    
    public void setMessage(String msg) {
        mMessageView.setText(msg);
    }
    
    public void setPositiveButton(View.OnClickListener l) {
        ImageButton button = (ImageButton) mButtonsContainer.findViewById(R.id.positive_button);
        button.setOnClickListener(l);
    }
    
    public void setNegativeButton(View.OnClickListener l) {
        ImageButton button = (ImageButton) mButtonsContainer.findViewById(R.id.negative_button);
        button.setOnClickListener(l);
    }
    
    public void dismiss() {
        mDialog.dismiss();
    }

}
