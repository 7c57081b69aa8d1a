/*
 * Shows a tip with a settable message and cancel and confirm buttons, built from the identify tip
 * layout. Cancel only dismisses; confirm runs the caller's Callback and then dismisses. The
 * dismiss listener does nothing.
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

public class IdentifyTipDialog extends Dialog {
    private Activity activity;

    private TextView cancelButton;
    private TextView sureButton;
    private TextView deleteAccountText;

    /**
     * Loads no layout and leaves the view fields null; setTips needs the three-argument
     * constructor.
     */
    public IdentifyTipDialog(@NonNull Context context) {
        super(context);
    }

    public IdentifyTipDialog(@NonNull Context context, int themeResId, final Callback callback) {
        super(context, themeResId);
        activity = (Activity)context;
        setContentView(ResourceUtil.getLayoutId(context,"whale_identify_tip_layout"));
        // Outside taps are ignored, but the back key still dismisses, and that path never runs the
        // callback.
        setCanceledOnTouchOutside(false);

        cancelButton = (TextView)findViewById(ResourceUtil.getId(activity,"identify_tip_cancel"));
        sureButton = (TextView)findViewById(ResourceUtil.getId(activity,"identify_tip_sure"));
        deleteAccountText = (TextView)findViewById(ResourceUtil.getId(activity,"delete_account"));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IdentifyTipDialog.this.dismiss();
            }
        });
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback runs before dismiss, the reverse of the order in PayLimitDialog.
                callback.onClick();
                IdentifyTipDialog.this.dismiss();
            }
        });
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
            }
        });
    }

    public void setTips(String result) {
        // Whatever the message is, it goes into the view looked up as delete_account.
        deleteAccountText.setText(result);
    }


}
