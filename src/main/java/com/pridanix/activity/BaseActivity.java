/*
 * Gives the SDK's screens one shared onCreate, which calls eleven empty hooks in a fixed order
 * after super.onCreate, so a subclass overrides whichever hooks it uses. setContentView(String)
 * looks up the layout and the title-bar views by resource name through ResourceUtil. A subclass
 * therefore calls it from an early hook, such as initLayout, before any later hook reads titleText
 * or the buttons.
 */
package com.pridanix.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridanix.util.ResourceUtil;

/**
 * Base of the SDK's screens: a layout set by name with the title bar found in it, and one
 * onCreate order for the hooks that the screens override under their different names.
 */
public class BaseActivity extends Activity {

    /**
     * All stay null until setContentView(String) runs, and a view stays null if the layout lacks
     * its id. leftButton is the same view as backButton; cancelButton and rightButton are both
     * closeButton.
     */
    protected TextView titleText;
    protected ImageView backButton;
    protected ImageView leftButton;
    protected ImageView closeButton;
    protected ImageView cancelButton;
    protected ImageView rightButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout();
        initContentView();
        setupLayout();
        initView();
        initViews();
        findViews();
        bindListeners();
        initListener();
        setListeners();
        initData();
        refreshUserInfo();
    }

    /**
     * Overloads Activity.setContentView(int). The title lookups come after the layout is set,
     * because findViewById only searches the current content.
     */
    public void setContentView(String layoutName) {
        setContentView(ResourceUtil.getLayoutId(this, layoutName));
        titleText = (TextView) findViewById(ResourceUtil.getId(this, "title_text"));
        backButton = (ImageView) findViewById(ResourceUtil.getId(this, "title_back"));
        closeButton = (ImageView) findViewById(ResourceUtil.getId(this, "title_close"));
        leftButton = backButton;
        cancelButton = closeButton;
        rightButton = closeButton;
    }

    protected void initLayout() {
    }

    protected void initContentView() {
    }

    protected void setupLayout() {
    }

    protected void initView() {
    }

    protected void initViews() {
    }

    protected void findViews() {
    }

    protected void bindListeners() {
    }

    protected void initListener() {
    }

    protected void setListeners() {
    }

    protected void initData() {
    }

    protected void refreshUserInfo() {
    }
}
