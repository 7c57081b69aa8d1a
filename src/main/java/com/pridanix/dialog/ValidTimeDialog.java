/*
 * Shows a message about remaining play time with one button. setInfo stores a template and shows
 * it unchanged; setTime replaces every "%available" in that template and keeps the time value. A
 * tap closes the dialog, and when the stored time is exactly "0" it also finishes the User
 * singleton's activity.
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

import com.pridanix.sdk.User;
import com.pridanix.util.ResourceUtil;

/**
 * 告知用户剩余游戏时长的对话框
 */
public class ValidTimeDialog extends Dialog {
    private Button sureButton;
    private Activity activity;
    private TextView infoText;
    private String validTime;
    private String infoTemplate;

    public ValidTimeDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        activity = (Activity)context;
        setContentView(ResourceUtil.getLayoutId(context,"whale_login_validtime_tip"));
        setCanceledOnTouchOutside(false);

        infoText = (TextView)findViewById(ResourceUtil.getId(activity,"info_text"));
        sureButton = (Button)findViewById(ResourceUtil.getId(activity,"valid_sure"));
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Precondition: setTime has already run. Only the exact string "0" finishes the
                // activity; "00" or "0.0" just close the dialog.
                if(validTime.equals("0")){
                    ValidTimeDialog.this.dismiss();
                    User.getInstance().getActivity().finish();
                }else{
                    ValidTimeDialog.this.dismiss();
                }

            }
        });
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
            }
        });
    }
    /**
     * Loads no layout and leaves the view fields null; setInfo and setTime need the two-argument
     * constructor.
     */
    public ValidTimeDialog(@NonNull Context context) {
        super(context);
    }

    public void setInfo(String result) {
        infoTemplate = result;
        infoText.setText(result);
    }

    public void setTime(String result){
        // Precondition: setInfo ran first. Example: the template "Left: %available min" with "30"
        // shows "Left: 30 min". The template itself is kept, so each later call substitutes
        // afresh.
        infoText.setText(infoTemplate.replace("%available", result));
        validTime = result;
    }
}
