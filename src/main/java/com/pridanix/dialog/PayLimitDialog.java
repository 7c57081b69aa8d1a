/*
 * Shows a recharge-limit tip with settable text and one button; the button dismisses the dialog
 * and then runs the caller's Callback.
 */
package com.pridanix.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pridanix.util.ResourceUtil;

/**
 * 充值限制对话框
 */
public class PayLimitDialog extends Dialog {

    private Button sureButton;
    private Activity activity;
    private TextView tipText;

    /**
     * Loads no layout and leaves the view fields null; setTips needs the three-argument
     * constructor.
     */
    public PayLimitDialog(@NonNull Context context) {
        super(context);
    }

    public PayLimitDialog(@NonNull Context context, int themeResId, final Callback callback) {
        super(context, themeResId);
        activity = (Activity)context;
        setContentView(ResourceUtil.getLayoutId(context,"whale_pay_limit_tip"));
        // Outside taps are ignored, but the back key still dismisses without running the callback.
        setCanceledOnTouchOutside(false);

        // Unlike the other tip dialogs, this view is cast to Button, so the layout must define it
        // as one.
        sureButton = (Button)findViewById(ResourceUtil.getId(activity,"pay_limit_sure"));
        tipText = (TextView)findViewById(ResourceUtil.getId(activity,"pay_limit_text"));
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismiss is requested first, so the callback runs after this dialog has started
                // closing.
                PayLimitDialog.this.dismiss();
                callback.onClick();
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
