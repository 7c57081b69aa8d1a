/*
 * Shows a username and password set through setData, with an enter button, a protocol link and a
 * save button. Entering dismisses the dialog and, when the identify flag equals 5, starts
 * IdentifyActivity with from=register on the User singleton's activity. Saving captures the dialog
 * window's drawing cache as a PNG under the external storage DCIM folder, named by the current
 * millisecond time. It then disables the save button and shows a toast with the folder path.
 */
package com.pridanix.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pridanix.activity.IdentifyActivity;
import com.pridanix.activity.ProtocalActivity;
import com.pridanix.bean.UserParam;
import com.pridanix.sdk.User;
import com.pridanix.util.ResourceUtil;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 保存帐号密码界面
 */
public class SaveDialog extends Dialog {

    private Activity activity;

    private TextView saveButton; //保存按钮
    private Button enterButton; //进入游戏按钮
    private TextView protocolText;  //用户协议文本
    private TextView usernameText; //账号文本
    private TextView pwdText; //密码文本

    /**
     * Loads no layout and leaves the view fields null; setData needs the two-argument constructor.
     */
    public SaveDialog(@NonNull Context context) {
        super(context);
    }

    public SaveDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        // The context has to be an Activity; it is used for view ids, the display size and
        // starting the protocol screen.
        activity = (Activity)context;
        setContentView(ResourceUtil.getLayoutId(context,"whale_save_layout"));
        setCanceledOnTouchOutside(false);

        enterButton = (Button) findViewById(ResourceUtil.getId(activity,"tip_enter"));
        saveButton = (TextView) findViewById(ResourceUtil.getId(activity,"save"));
        protocolText = (TextView) findViewById(ResourceUtil.getId(activity,"protocal"));
        usernameText = (TextView) findViewById(ResourceUtil.getId(activity,"tip_username"));
        pwdText = (TextView) findViewById(ResourceUtil.getId(activity,"tip_pwd"));

        enterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissed before the check, so the dialog closes whether or not the identify
                // screen opens.
                SaveDialog.this.dismiss();
                //先判断是否需要实名才能进入游戏
                if (UserParam.getNeedIdentify() == 5) {
                    // Launched from the User singleton's activity, not from this dialog's context.
                    Intent intent = new Intent(User.getInstance().getActivity(), IdentifyActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("from","register");
                    intent.putExtras(bundle);
                    User.getInstance().getActivity().startActivity(intent);
                }
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button is disabled and relabelled once the file is written, so a second tap
                // cannot write another file; after a failure it stays as it was.
                saveScreenshot();
            }
        });
        protocolText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opened from this dialog's own activity; the dialog is not dismissed and stays
                // underneath.
                Intent intent = new Intent(activity, ProtocalActivity.class);
                activity.startActivity(intent);
            }
        });


    }

    private String getStoragePath(){
        //是否有SD卡
        boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
        String localpath = (sdCardExist ? Environment.getExternalStorageDirectory() : null).toString();
        return localpath;
    }

    //保存截屏
    private void saveScreenshot(){
        Display display = activity.getWindowManager().getDefaultDisplay();
        int w = display.getWidth();
        int h = display.getHeight();
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // This is the dialog's own window, so the image holds only the dialog's content, not the
        // activity behind it.
        View decorView = getWindow().getDecorView();
        // The drawing cache must be enabled before getDrawingCache will return a bitmap of the
        // view.
        decorView.setDrawingCacheEnabled(true);
        bmp = decorView.getDrawingCache();

        File file;
        FileOutputStream fos = null;
        try {
            String dirPath = getStoragePath() + "/DCIM/";
            file = new File(dirPath);
            // Example: at millisecond value 1234 the file is <storage root>/DCIM/1234.png, so each
            // save gets a new name.
            String filePath = dirPath+System.currentTimeMillis()+".png";
            File fileImage = new File(filePath);
            // Creates the DCIM folder and any missing parents first; the results are not checked,
            // so a failure shows up as an exception when the stream opens.
            if (!file.exists()) {
                file.mkdirs();
            }
            if (!fileImage.exists()) {
                fileImage.createNewFile();
            }
            fos = new FileOutputStream(fileImage);
            // PNG is lossless, so the quality value 90 is ignored.
            bmp.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.flush();
            fos.close();
            saveButton.setEnabled(false);
            saveButton.setText("已保存");
            Toast.makeText(activity,"截屏文件已保存至"+dirPath+"下",Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // On success fos is already closed, and a second close of a FileOutputStream does
                // nothing; this close covers the paths that threw mid-write.
                if (fos != null) fos.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Call after the two-argument constructor, which is the only place both views are looked up.
     */
    public void setData(String username,String pwd){
            usernameText.setText(username);
            pwdText.setText(pwd);
    }

}
