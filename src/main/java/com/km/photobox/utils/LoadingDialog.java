/*
 * A ProgressDialog preset with the app's please-wait text.
 */
package com.km.photobox.utils;

import android.app.ProgressDialog;
import android.content.Context;

import com.km.photobox.R;

/**
 * A loading indicator that shows itself when created; the caller dismisses it when the work is
 * done.
 */
public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context) {
        super(context);
        setMessage(context.getString(R.string.please_wait));
        // Back presses and outside taps cannot close it, so only dismiss() removes it.
        setCancelable(false);
        show();
    }
}
