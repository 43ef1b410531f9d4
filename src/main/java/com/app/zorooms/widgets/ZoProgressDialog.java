/*
 * Shows a loading dialog whose custom layout puts a ZoLoaderDrawable above a text label, starting
 * the drawable's trace in onStart and stopping it in onStop. The message is cached so it can be
 * set before onCreate inflates the label.
 */
package com.app.zorooms.widgets;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.app.zorooms.R;

/**
 * Applications custom progress dialog to provide app wide loading animation.
 * Uses {@link ZoLoaderDrawable} as the to show loading progress.
 *
 */

public class ZoProgressDialog extends ProgressDialog{

    TextView loadingTextView;
    ZoLoaderDrawable drawable;
    CharSequence message;

    @SuppressWarnings("deprecation")
    public ZoProgressDialog(Context context) {
        super(context, R.style.Theme_CustomDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);
        setIndeterminate(true);
        loadingTextView = (TextView) findViewById(R.id.loading_view);
        // The drawable sets its own bounds, which setCompoundDrawables needs in order to place it.
        drawable = new ZoLoaderDrawable(getContext().getResources().getDimensionPixelSize(R.dimen.loader_image_size),getContext().getResources().getColor(R.color.primary_color));
        loadingTextView.setCompoundDrawables(null, drawable, null, null);
        if (message != null) {
            loadingTextView.setText(message);
        }
    }

    @Override
    public void setMessage(CharSequence message) {
        // Stored because the label is null until onCreate runs, and onCreate then applies the
        // cached text.
        this.message = message;
        if (loadingTextView != null){
            loadingTextView.setText(message);
        }
        super.setMessage(message);
    }

    @Override
    public void onStart() {
        // Relies on onCreate having built the drawable, since onCreate runs before onStart.
        drawable.startAnimation();
        super.onStart();
    }

    @Override
    protected void onStop() {
        drawable.stopAnimation();
        super.onStop();
    }
}
