/*
 * Shows a confirmation screen after identity verification. It loads whale_identified_layout, sets
 * the title from the identifiedtitle string, hides both header buttons, and closes itself when the
 * commit button is pressed.
 */
package com.pridanix.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;

import com.pridanix.util.ResourceUtil;

public class IdentifiedActivity extends BaseActivity {
    private Button commitButton;

    @Override
    protected void initView() {
        setContentView("whale_identified_layout");
        titleText.setText(getString(ResourceUtil.getStringId(this, "identifiedtitle")));
        // With both header buttons hidden, the commit button is the only on-screen way to leave.
        leftButton.setVisibility(View.GONE);
        rightButton.setVisibility(View.GONE);
    }

    @Override
    protected void initListener() {
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void findViews() {
        // The button is looked up by resource name through ResourceUtil, so the layout must define
        // commit_btn; initListener dereferences this field.
        commitButton = (Button) findViewById(ResourceUtil.getId(this, "commit_btn"));
    }
}
