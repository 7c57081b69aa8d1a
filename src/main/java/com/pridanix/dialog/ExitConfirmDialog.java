/*
 * Shows an exit confirmation. Confirming disables the confirm button, shows a spinner and reports
 * an "exit" tracking event stamped with the current time. The tracking callback only posts a code
 * to a handler: 1 for a success with code 1, and 2 for anything else. The handler hides the
 * spinner and notifies the exit notifier. The handler, both buttons and the spinner are static, so
 * every instance shares them and they belong to whichever dialog was constructed last. Every
 * dismissal, whether by cancel or after the callback, sets the SDK's exit flag back to true.
 */
package com.pridanix.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.evtelin.Util.CustomCallback;
import com.evtelin.sdk.TrackingEntry;
import com.pridanix.bean.UserParam;
import com.pridanix.sdk.Sdk;
import com.pridanix.sdk.PridaNix;
import com.pridanix.util.ResourceUtil;
import com.pridanix.widget.LoadingDialog;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class ExitConfirmDialog extends Dialog {

    /**
     * Static because ExitHandler, a static nested class, has no dialog instance to read fields
     * from; each new instance replaces it.
     */
    private static ExitHandler handler;
    private static TextView sureButton;
    private static TextView cancelButton;
    private Activity activity;
    protected static LoadingDialog progressDialog;

    /**
     * This constructor sets nothing up: no layout, listeners, handler or spinner. The confirm flow
     * needs the two-argument constructor.
     */
    public ExitConfirmDialog(@NonNull Context context) {
        super(context);
    }

    public ExitConfirmDialog(@NonNull final Context context, int themeResId) {
        super(context, themeResId);
        // The context has to be an Activity, or this cast throws ClassCastException; the handler
        // holds it only weakly.
        activity = (Activity)context;
        handler = new ExitHandler(activity);
        setContentView(ResourceUtil.getLayoutId(context,"whale_exit_layout"));
        setCanceledOnTouchOutside(false);

        cancelButton = (TextView)findViewById(ResourceUtil.getId(activity,"exit_cancel"));
        sureButton = (TextView)findViewById(ResourceUtil.getId(activity,"exit_sure"));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ExitConfirmDialog.this.dismiss();
            }
        });
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled at once so repeated taps cannot send a second tracking event while the
                // first is pending.
                sureButton.setEnabled(false);
                //退出埋点
                JSONObject jo = new JSONObject();
                try {
                    jo.put("exittime",""+System.currentTimeMillis());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // progressDialog is built at the end of the constructor, so it exists by the time
                // any click can arrive.
                progressDialog.show();
                // A null uid is sent as an empty string. Neither callback touches the views; each
                // posts to the handler, which was created on the thread that built the dialog.
                TrackingEntry.getInstance().customEvent(context,UserParam.getUid() == null ? "" : UserParam.getUid(), "exit", jo.toString(), new CustomCallback() {
                    @Override
                    public void onError(int code, String message) {
                        handler.sendEmptyMessage(2);
                        Sdk.isStop = true;
                        ExitConfirmDialog.this.dismiss();
                    }

                    @Override
                    public void onSuccess(int code, String msg) {
                        // Only code 1 counts as success; any other code, for example 0, takes the
                        // same path as onError.
                        if(code == 1){
                            handler.sendEmptyMessage(1);
                        }else{
                            handler.sendEmptyMessage(2);
                        }
                        // The SDK stop flag is set whatever the result, and the dismissal that
                        // follows fires the listener below.
                        Sdk.isStop = true;
                        ExitConfirmDialog.this.dismiss();
                    }
                });
            }
        });

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Runs on every dismissal, including the one from the cancel button.
                Sdk.exitEnabled = true;
            }
        });
        progressDialog = new LoadingDialog(activity,true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
    }

    /**
     * A static nested class with a weak reference, so pending messages do not keep the activity
     * alive.
     */
    static class ExitHandler extends Handler {
        WeakReference<Activity> activityRef;
        public ExitHandler(Activity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after the activity has been collected are dropped, and the
            // notifier is not called.
            if(activityRef == null  || activityRef.get() == null){
                return;
            }
            int what = msg.what;
            // Code 1 re-enables the confirm button and acts only while the activity is not
            // finishing; code 2 leaves the button disabled.
            if(what == 1){
                if(!activityRef.get().isFinishing()){
                    sureButton.setEnabled(true);
                    progressDialog.dismiss();
                    PridaNix.getInstance().getExitNotifier().onSuccess();
                }
            }
            // Unlike code 1, this path does not check isFinishing; both paths report onSuccess to
            // the exit notifier.
            if(what == 2){
                progressDialog.dismiss();
                PridaNix.getInstance().getExitNotifier().onSuccess();
            }
        }
    }
}
