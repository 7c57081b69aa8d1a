/*
 * Shows a one-button tip with settable text from the network tip layout; the button runs the
 * caller's Callback and then dismisses.
 */
package com.pridanix.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.pridanix.util.ResourceUtil;

public class NetworkTipDialog extends Dialog {
    private TextView sureButton;
    private Activity activity;
    private TextView tipText;

    /**
     * Loads no layout and leaves the view fields null; setTips needs the three-argument
     * constructor.
     */
    public NetworkTipDialog(@NonNull Context context) {
        super(context);
    }

    public NetworkTipDialog(@NonNull Context context, int themeResId, final Callback callback) {
        super(context, themeResId);
        activity = (Activity)context;
        setContentView(ResourceUtil.getLayoutId(context,"whale_network_tip"));
        // Outside taps are ignored, but the back key still dismisses without running the callback.
        setCanceledOnTouchOutside(false);

        sureButton = (TextView)findViewById(ResourceUtil.getId(activity,"network_sure"));
        tipText = (TextView)findViewById(ResourceUtil.getId(activity,"net_tip"));
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback runs while the dialog is still showing; dismiss comes after it.
                callback.onClick();
                NetworkTipDialog.this.dismiss();
            }
        });
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
            }
        });
    }

    public void setTips(String result) {
        tipText.setText(result);
    }

}
