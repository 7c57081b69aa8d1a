package com.pridanix.login;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.pridanix.SdkTestBase;
import com.pridanix.demo.MainActivity;
import com.pridanix.demo.R;

import org.robolectric.Robolectric;

/** The player's way in, as the example game and the SDK's screens join it. */
abstract class LoginFlow extends SdkTestBase {

    /** The activity the given one started last, built and shown. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        org.junit.Assert.assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The game's login button, with no auto-login: the login screen. */
    static com.pridanix.activity.LoginActivity openLogin(MainActivity game) {
        game.findViewById(R.id.btn_login).performClick();
        return next(game, com.pridanix.activity.LoginActivity.class);
    }

    static void fill(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }
}
