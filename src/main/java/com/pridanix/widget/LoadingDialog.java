package com.pridanix.widget;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The SDK's waiting dialog while a request runs.
 */
public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context, boolean isCustom) {
        super(context);
        setCanceledOnTouchOutside(false);
    }
}
