/*
 * Builds an exit prompt from the exit layout with confirm, cancel and game-name buttons that call
 * the caller's two listeners. Each tap first dismisses the dialog and then passes the clicked view
 * to the matching listener; the standalone confirm button shares the confirm listener. setHidden
 * swaps the horizontal button row for the standalone button, and setInfo relabels the buttons.
 * Both depend on the views that only the four-argument constructor looks up.
 */
package com.pridanix.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pridanix.util.ResourceUtil;

/**
 * 退出对话框
 */
public class ExitDialog extends Dialog {

    private Activity activity;

    private RelativeLayout buttonLayout;  //退出按钮栏
    private TextView sureButton; //确定按钮
    private TextView cancelButton; //取消按钮
    private TextView gameButton; //游戏按钮
    private TextView aloneSureButton; //独立的确定按钮
    private View dividerView; //一条线，和水平按钮搭配
    private View.OnClickListener sureListener,cancelListener;


    /**
     * Only applies the theme; no layout or views are loaded, so setHidden and setInfo need the
     * four-argument constructor.
     */
    public ExitDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public ExitDialog(@NonNull Context context, View.OnClickListener sureListener,View.OnClickListener cancelListener,String gameName) {
        // The context must be an Activity: it is cast here for the view id lookups.
        super(context, ResourceUtil.getStyleId(context,"whale_dialog"));
        this.sureListener = sureListener;
        this.cancelListener = cancelListener;
        activity = (Activity)context;
        setContentView(ResourceUtil.getLayoutId(context,"whale_exit_layout"));
        // Neither the back key nor an outside tap can close this dialog, so only the buttons can.
        setCancelable(false);

        cancelButton = (TextView)findViewById(ResourceUtil.getId(activity,"exit_cancel"));
        sureButton = (TextView)findViewById(ResourceUtil.getId(activity,"exit_sure"));
        gameButton = (TextView)findViewById(ResourceUtil.getId(activity,"exit_game"));
        aloneSureButton = (TextView)findViewById(ResourceUtil.getId(activity,"alone_sure"));
        buttonLayout = (RelativeLayout)findViewById(ResourceUtil.getId(activity,"rl_btn"));
        dividerView = findViewById(ResourceUtil.getId(activity,"view_hor"));

        // The game button only shows text; it gets no click listener here.
        gameButton.setText(gameName);
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismiss is requested before the listener runs, so the listener sees the dialog
                // already closing.
                ExitDialog.this.dismiss();
                sureListener.onClick(view);
            }
        });

        aloneSureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ExitDialog.this.dismiss();
                sureListener.onClick(view);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ExitDialog.this.dismiss();
                cancelListener.onClick(view);
            }
        });
    }

    //是否隐藏下边的水平按钮栏，使用一个独立的确定按钮
    public void setHidden(boolean flag){
        // Passing false changes nothing, so calling this again cannot bring the row back.
        if(flag){
            dividerView.setVisibility(View.VISIBLE);
            aloneSureButton.setVisibility(View.VISIBLE);
            buttonLayout.setVisibility(View.GONE);
        }
    }

    public void setInfo(String sureInfo,String cancelInfo,String gameInfo){
        sureButton.setText(sureInfo);
        // Both confirm buttons get the same text, so either layout shows the same label.
        aloneSureButton.setText(sureInfo);
        cancelButton.setText(cancelInfo);
        gameButton.setText(gameInfo);
    }
}
