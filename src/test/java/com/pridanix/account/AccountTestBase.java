/*
 * Helpers on top of SdkTestBase for the account tests: guest login, reaching the user centre
 * through the floating menu, and finding views by resource name through ResourceUtil, so tests
 * need no R ids. next checks which screen was started before building it. The view helpers accept
 * an Activity, a Dialog or a View alike.
 */
package com.pridanix.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pridanix.SdkTestBase;
import com.pridanix.activity.LoginActivity;
import com.pridanix.activity.UserCenterActivity;
import com.pridanix.demo.MainActivity;
import com.pridanix.sdk.PridaNix;
import com.pridanix.util.FloatView_util;
import com.pridanix.util.ResourceUtil;

import org.robolectric.Robolectric;

/** Logs in through the example game and opens the SDK's screens the way the program does. */
abstract class AccountTestBase extends SdkTestBase {

    /** As the base, or with no name the play button: a guest. */
    @Override
    protected void login(MainActivity game, String name, String password) {
        // A null name picks the guest path, and a named login keeps the base's form-filling flow.
        if (name != null) {
            super.login(game, name, password);
            return;
        }
        int before = shown(game).split("\n").length;
        // The SDK's login is called directly and must start LoginActivity, whose play button logs
        // in without a name. The same line-count wait as in the base then applies.
        PridaNix.getInstance().login(game);
        click(next(game, LoginActivity.class), "play_btn");
        waitFor(() -> shown(game).split("\n").length > before);
    }

    /** The floating menu's logo, then its account item. */
    protected UserCenterActivity openUserCenter(MainActivity game) {
        // The logo is clicked first, then the account item. The menu is looked up on each call, so
        // it must already be on the window, which it is only after a login.
        FloatView_util menu = floatMenu(game);
        click(menu, "whale_float_view_icon_imageView");
        click(menu, "tv_account");
        return next(game, UserCenterActivity.class);
    }

    /**
     * Only the decor view's direct children are scanned. A null result means no menu is attached,
     * which the logout tests use as proof that it was removed.
     */
    protected static FloatView_util floatMenu(Activity game) {
        ViewGroup decor = (ViewGroup) game.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof FloatView_util) {
                return (FloatView_util) decor.getChildAt(i);
            }
        }
        return null;
    }

    /** Builds the activity that {@code from} started next, checking it is the expected screen. */
    protected static <T extends Activity> T next(Activity from, Class<T> screen) {
        // getNextStartedActivity takes the oldest queued intent off Robolectric's list, so each
        // started screen can be fetched only once. The class name is asserted before the screen is
        // built.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Ids are resolved by name against the owner's own context. An owner that is neither a View
     * nor a Dialog is cast to Activity, and the result is cast unchecked to whatever view type the
     * caller expects.
     */
    @SuppressWarnings("unchecked")
    protected static <V extends View> V view(Object owner, String id) {
        if (owner instanceof View) {
            View v = (View) owner;
            return (V) v.findViewById(ResourceUtil.getId(v.getContext(), id));
        }
        if (owner instanceof Dialog) {
            Dialog d = (Dialog) owner;
            return (V) d.findViewById(ResourceUtil.getId(d.getContext(), id));
        }
        return (V) ((Activity) owner).findViewById(ResourceUtil.getId((Activity) owner, id));
    }

    protected static void type(Object owner, String id, String text) {
        ((TextView) view(owner, id)).setText(text);
    }

    protected static String text(Object owner, String id) {
        return ((TextView) view(owner, id)).getText().toString();
    }

    protected static void click(Object owner, String id) {
        view(owner, id).performClick();
    }
}
