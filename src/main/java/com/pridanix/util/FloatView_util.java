/*
 * Floating logo button that lives in an Activity's decor view, follows the finger when dragged,
 * snaps to the nearer side edge on release and tucks half off-screen when left idle. The
 * constructor inflates and measures the layout, attaches itself hidden and picks its starting side
 * from UserParam.getPosition(). show() makes it visible and starts the idle timer. onTouch handles
 * dragging and snapping, and updateLayout re-aligns the logo and its pop-out menu for the chosen
 * side. Tapping the logo toggles that menu, and idle hiding runs as two steps through
 * FloatHandler: autoHideTask, then halfHideTask.
 */
package com.pridanix.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.custom.CustomEntry;
import com.pridanix.activity.GiftActivity;
import com.pridanix.activity.UserCenterActivity;
import com.pridanix.bean.UserParam;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class FloatView_util extends FrameLayout implements View.OnTouchListener {
    private static byte[] lock = new byte[]{};
    private Context mContext;
    private Activity activity;

    private FrameLayout floatRoot;
    /**
     * Touch point inside the logo at ACTION_DOWN, relative to the view; it is subtracted from raw
     * screen coordinates so the logo keeps the same grip offset while dragged, and it is reset to
     * 0 on release.
     */
    private float downX;
    private float downY;
    private int screenWidth;
    private int screenHeight;
    /**
     * Edge the float currently rests on; it picks the side for the half-hide offset and image, and
     * which logo margin ACTION_DOWN clears.
     */
    private boolean onRight;
    private FrameLayout.LayoutParams layoutParams;
    private FrameLayout decorView;
    private LinearLayout menuLayout;
    private ImageView logoView;
    private TextView accountView;
    private TextView feedbackView;
    private TextView giftView;
    /**
     * Set once the full logo image has been restored during the current drag, so the image is
     * swapped only once per gesture.
     */
    private boolean moved = false;
    /**
     * True once movement passes the threshold after ACTION_DOWN; it stops the logo click from
     * toggling the menu after a drag.
     */
    private boolean dragging;
    /**
     * Measured height of the inflated layout, used for the start height and to clamp vertical
     * dragging.
     */
    int viewHeight;
    /**
     * Built with the no-argument Handler constructor, so it binds to the constructing thread's
     * Looper; the float must be created on a thread that has one, normally the main thread.
     */
    FloatHandler handler = new FloatHandler(this);
    // 将悬浮图标半隐藏到屏幕边缘
    Runnable halfHideTask = new Runnable() {
        @Override
        public void run() {
            logoView.setAlpha(1.0f);
            // A negative 13dp margin on the resting side pushes that much of the logo past the
            // screen edge (-39 px at density 3); ACTION_DOWN clears it again.
            int gap = SdkUtils.dip2px(mContext, 13);
            int offset = 0 - gap;
            LayoutParams lp = (LayoutParams) logoView.getLayoutParams();
            logoView.setLayoutParams(lp);
            int gravity;
            if (onRight) {
                lp.setMargins(0, 0, offset, 0);
                gravity = Gravity.RIGHT;
            } else {
                lp.setMargins(offset, 0, 0, 0);
                gravity = Gravity.LEFT;
            }
            lp.gravity = gravity;
            if (onRight)
                logoView.setImageResource(ResourceUtil.getDrawableId(mContext, "qg_float_view_logo_half_right"));
            else
                logoView.setImageResource(ResourceUtil.getDrawableId(mContext, "qg_float_view_logo_half_left"));
        }
    };
    /**
     * First idle step: it posts message 1, FloatHandler then closes the menu and queues
     * halfHideTask for another 3 s, so the logo tucks away about 6 s after show() or a release.
     */
    Runnable autoHideTask = new Runnable() {
        @Override
        public void run() {
            handler.sendEmptyMessage(1);
        }
    };

    /**
     * The context must be an Activity, because it is cast to one and its window's decor view hosts
     * the float.
     */
    public FloatView_util(Context context) {
        super(context);
        mContext = context;
        activity = (Activity) mContext;
        final View view = createView(mContext);
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);

        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        this.addView(view);
        layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.leftMargin = 0;

        decorView = (FrameLayout) activity.getWindow().getDecorView();
        // Valid before layout because createView measured the view with UNSPECIFIED specs.
        viewHeight = view.getMeasuredHeight();
        int offset = UserParam.getFloatOffset();
        // Centers the view, then moves it a tenth of the screen per offset step away from 5; with
        // screenHeight 1920, viewHeight 120 and offset 7 this gives 900 + 2*192 = 1284.
        layoutParams.topMargin = (screenHeight / 2 - viewHeight / 2) + (offset - 5) * (screenHeight / 10);

        final Rect frame = new Rect();
        decorView.getWindowVisibleDisplayFrame(frame);
        int stateBarHeight = frame.top;
        Log.e("stateBarHeight", "stateBarHeight=" + stateBarHeight);

        decorView.addView(this);
        this.setVisibility(GONE);
        String position = UserParam.getPosition();
        // Only "right_center" starts on the right edge; any other value keeps the left-side
        // defaults.
        if (position.equals("right_center")) {
            layoutParams.gravity = Gravity.RIGHT;
            layoutParams.leftMargin = 0;
            logoView.setImageResource(ResourceUtil.getDrawableId(mContext, "qg_float_view_logo"));
            onRight = true;
            updateLayout(true);
        } else {
            updateLayout(false);
        }
    }

    private void openUserCenter() {
        Intent intent = new Intent();
        intent.setClass(activity, UserCenterActivity.class);
        activity.startActivity(intent);
    }

    private void openGift() {
        Intent intent = new Intent();
        intent.setClass(activity, GiftActivity.class);
        activity.startActivity(intent);
    }

    private void scheduleAutoHide() {
        handler.postDelayed(autoHideTask, 3000);
    }

    /**
     * Removes both idle steps, whichever is still pending, so neither fires after a touch, hide or
     * destroy.
     */
    private void cancelAutoHide() {
        handler.removeCallbacks(autoHideTask);
        handler.removeCallbacks(halfHideTask);
    }

    private View createView(final Context context) {

        LayoutInflater inflater = LayoutInflater.from(context);
        int layoutId = ResourceUtil.getLayoutId(context, "whale_widget_float_view");
        View view = inflater.inflate(layoutId, null);

        floatRoot = (FrameLayout) view.findViewById(ResourceUtil.getId(context, "whale_float_view"));
        logoView = (ImageView) view.findViewById(ResourceUtil.getId(context, "whale_float_view_icon_imageView"));
        menuLayout = (LinearLayout) view.findViewById(ResourceUtil.getId(context, "ll_menu"));

        accountView = (TextView) view.findViewById(ResourceUtil.getId(context, "tv_account"));
        accountView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openUserCenter();
                menuLayout.setVisibility(GONE);

            }
        });
        feedbackView = (TextView) view.findViewById(ResourceUtil.getId(context, "tv_feedback"));
        // The feedback entry is hidden when getShowCustomer() is 0, and the gift entry is hidden
        // when getShowGift() is 0 or getHw() is 1; updateLayout makes similar checks when it
        // chooses which entries get margins.
        if (UserParam.getShowCustomer() == 0) {
            feedbackView.setVisibility(GONE);
        }
        feedbackView.setOnClickListener(new OnClickListener() {

            private void openCustomerService() {
                CustomEntry.getInstance((Activity) context).goToFAQ((Activity)context, UserParam.getUid(), UserParam.getUserName(), UserParam.getRoleName(), UserParam.getGame(), UserParam.getServerId(), UserParam.getVipLevel(), UserParam.getRoleLevel(), "1", "");
            }

            @Override
            public void onClick(View v) {
                // The FAQ opens only when custom support is 1; otherwise the custom_tip string is
                // shown. The menu closes in both cases.
                if (UserParam.getEnableCustom() == 1){
                    openCustomerService();
                } else {
                    Toast.makeText(context, context.getString(ResourceUtil.getStringId(context, "custom_tip")), Toast.LENGTH_LONG).show();
                }
                menuLayout.setVisibility(GONE);

            }
        });

        giftView = (TextView) view.findViewById(ResourceUtil.getId(context, "tv_gift"));
        if (UserParam.getShowGift() == 0) {
            giftView.setVisibility(GONE);
        }
        if (UserParam.getHw() == 1){
            giftView.setVisibility(GONE);
        }
        giftView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                openGift();


            }
        });

        // onTouch returns false, so the logo's click handling still receives the gesture; the
        // dragging flag keeps a drag from toggling the menu.
        logoView.setOnTouchListener(this);
        logoView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (!dragging) {
                    menuLayout.setVisibility(menuLayout.getVisibility() == VISIBLE ? GONE : VISIBLE);
                    logoView.setImageResource(ResourceUtil.getDrawableId(mContext, "qg_float_view_logo"));
                }

            }
        });
        menuLayout.setVisibility(View.GONE);


        // Measuring with UNSPECIFIED specs gives natural sizes before the view is attached, and
        // the constructor reads them as viewHeight.
        view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0,
                        MeasureSpec.UNSPECIFIED));
        return view;
    }

    private void updateLayout(boolean right) {

        // Pixels per dp. At density 3 this is 3, so the 38dp and 35dp margins below become 114 and
        // 105 px.
        int dp1 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, mContext.getResources().getDisplayMetrics());
        LayoutParams lp = (LayoutParams) floatRoot.getLayoutParams();
        floatRoot.setLayoutParams(lp);

        // Margins go only to the entries expected to be visible, so the wide outer margin lands on
        // the real first or last entry.
        List<TextView> txts = new ArrayList();
        txts.add(accountView);
        if (UserParam.getShowCustomer() == 1)
            txts.add(feedbackView);
        if (UserParam.getHw() == 0 && UserParam.getShowGift() != 0)
            txts.add(giftView);

        for (int i = 0; i < txts.size(); i++) {
            LinearLayout.LayoutParams tlp = (LinearLayout.LayoutParams) txts.get(i).getLayoutParams();
            tlp.leftMargin = 3 * dp1;
            tlp.rightMargin = 3 * dp1;
            tlp.topMargin = 2 * dp1;
            tlp.bottomMargin = 1 * dp1;
            // On the right the last entry gets a 38dp right margin, and on the left the first
            // entry gets a 35dp left margin, which widens the end of the menu on the logo's side.
            if (right && i == txts.size() - 1) {
                tlp.rightMargin = 38 * dp1;
            }
            if (!right && i == 0) {
                tlp.leftMargin = 35 * dp1;
            }
            txts.get(i).setLayoutParams(tlp);
        }


        int gravity;
        FrameLayout.LayoutParams mlp;
        // The right branch keeps the logo's current margins, while the left branch zeroes them and
        // so undoes any half-hide offset.
        if (right) {
            mlp = (LayoutParams) logoView.getLayoutParams();
            gravity = Gravity.RIGHT;

        } else {
            mlp = (LayoutParams) logoView.getLayoutParams();
            mlp.setMargins(0, 0, 0, 0);
            gravity = Gravity.LEFT;
        }
        mlp.gravity = gravity;
        logoView.setLayoutParams(mlp);

        lp.gravity = gravity;
        floatRoot.setLayoutParams(lp);


    }


    /**
     * Re-reads the decor view before removing this view; any exception from the removal is printed
     * and swallowed.
     */
    public void destroy() {
        cancelAutoHide();
        try {
            decorView = (FrameLayout) activity.getWindow().getDecorView();
            decorView.removeView(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void hide() {
        setVisibility(GONE);
        cancelAutoHide();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Raw coordinates are screen-based and place the view; getX/getY are relative to the logo
        // and give the grip offset.
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                // Left gravity during the drag lets leftMargin alone set the horizontal position;
                // release sets the final gravity.
                layoutParams.gravity = Gravity.LEFT;
                dragging = false;
                cancelAutoHide();
                logoView.setAlpha(1.0f);
                // Clears the negative half-hide margin on the resting side so the logo is fully on
                // screen while touched.
                LayoutParams llp = (LayoutParams) logoView.getLayoutParams();
                if (onRight)
                    llp.rightMargin = 0;
                else
                    llp.leftMargin = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float moveStartX = event.getX();
                float moveStartY = event.getY();
                // Movement counts once X or Y differs from the down point by more than 3 px.
                if (Math.abs(downX - moveStartX) > 3 || Math.abs(downY - moveStartY) > 3) {
                    if (!moved) {
                        logoView.setImageResource(ResourceUtil.getDrawableId(mContext, "qg_float_view_logo"));
                        moved = true;
                    }

                    dragging = true;
                    Log.e("Touch Move", "x=" + x + ",y=" + y + ",mMoveStartX=" + moveStartX + ",mMoveStartY=" + moveStartY + ",mIvFloatLogo.getMeasuredWidth()=" + logoView.getMeasuredWidth());
                    // leftMargin follows x - downX, clamped to 0 when the finger is within half a
                    // logo width of the left edge and to screenWidth minus the logo width at the
                    // right. Example: screenWidth 1080, logo 120 px, x 1050, downX 40 gives 1010 >
                    // 960, so the result is 960.
                    if (x < (logoView.getMeasuredWidth() / 2)) {
                        layoutParams.leftMargin = 0;
                    } else if ((int) (x - downX) > screenWidth - logoView.getMeasuredWidth()) {
                        layoutParams.leftMargin = screenWidth - logoView.getMeasuredWidth();
                    } else {
                        layoutParams.leftMargin = (int) (x - downX);
                    }
                    // topMargin follows y - downY but becomes 0 when y is within viewHeight of the
                    // top, and screenHeight - viewHeight near the bottom.
                    if (y < viewHeight) {
                        layoutParams.topMargin = 0;
                    } else if (y > screenHeight - viewHeight) {
                        layoutParams.topMargin = screenHeight - viewHeight;
                    } else {
                        layoutParams.topMargin = (int) (y - downY);
                    }
                    menuLayout.setVisibility(GONE);
                    decorView.updateViewLayout(this, layoutParams);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:

                moved = false;
                int[] mLocation = new int[2];


                // The logo's window position picks the edge: at or beyond half the screen width it
                // snaps right, otherwise left. A plain tap also snaps and restarts the idle timer.
                logoView.getLocationInWindow(mLocation);
                int finalX = mLocation[0];

                if (finalX >= screenWidth / 2) {

                    layoutParams.gravity = Gravity.RIGHT;
                    layoutParams.leftMargin = 0;
                    logoView.setImageResource(ResourceUtil.getDrawableId(mContext, "qg_float_view_logo"));
                    onRight = true;
                    updateLayout(true);
                    Log.e("Float", "===============!1111111111111111111");
                } else if (finalX < screenWidth / 2) {
                    onRight = false;
                    layoutParams.leftMargin = 0;
                    layoutParams.gravity = Gravity.LEFT;
                    updateLayout(false);
                    logoView.setImageResource(ResourceUtil.getDrawableId(mContext, "qg_float_view_logo"));
                }
                decorView.updateViewLayout(this, layoutParams);
                downY = 0;
                downX = 0;
                //3秒后自动隐藏
                scheduleAutoHide();

                break;
        }
        // Returning false lets the logo's click listener run as well.
        return false;
    }

    public void show() {
        decorView = (FrameLayout) activity.getWindow().getDecorView();
        int offset = UserParam.getFloatOffset();
        // Here the offset counts in hundredths of the screen around 50; with screenHeight 1920,
        // viewHeight 120 and offset 60 this gives 900 + 10*19 = 1090.
        layoutParams.topMargin = (screenHeight / 2 - viewHeight / 2) + (offset - 50) * (screenHeight / 100);
        decorView.updateViewLayout(this, layoutParams);
        this.setVisibility(VISIBLE);
        scheduleAutoHide();
    }


    /**
     * Static and holding only a weak reference to the float; it reacts only to message 1 and drops
     * it if the view has been collected.
     */
    public static class FloatHandler extends Handler {
        private WeakReference<FloatView_util> viewRef;

        private FloatHandler(FloatView_util view) {
            super();
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                FloatView_util view = viewRef.get();
                if (view != null) {
                    view.menuLayout.setVisibility(GONE);
                    // Second idle step: halfHideTask runs 3 s after the menu closes.
                    this.postDelayed(view.halfHideTask, 3000);
                }
            }

        }
    }

}
