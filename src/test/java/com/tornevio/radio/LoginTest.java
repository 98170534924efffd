/*
 * Drives the first-run login under Robolectric. With no saved login, MainActivity starts Login.
 * The test fills both fields and clicks the button, then checks three things: the credentials are
 * stored in the shared preferences file, the app opts out of backup, and a MainActivity built from
 * the resulting intent starts nothing more. A back press on Login must then leave it open.
 */
package com.tornevio.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void newUserLogsInAndGetsThePlayer() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The shadow records each startActivity call; a fresh Robolectric app has no saved
        // preferences, so MainActivity's first start is expected to be the redirect to Login.
        Intent toLogin = shadowOf(main).getNextStartedActivity();
        assertEquals(Login.class.getName(), toLogin.getComponent().getClassName());

        Login login = Robolectric.buildActivity(Login.class, toLogin).setup().get();
        ((EditText) login.findViewById(R.id.editText)).setText("6688");
        ((EditText) login.findViewById(R.id.editText2)).setText("secret");
        login.findViewById(R.id.button2).performClick();

        SharedPreferences saved = login.getSharedPreferences("com.tornevio.radionew.android", Context.MODE_PRIVATE);
        assertEquals("6688", saved.getString("username", null));
        assertEquals("secret", saved.getString("password", null));
        // FLAG_ALLOW_BACKUP must be clear, so the preferences holding the plain password stay out
        // of Android's backup.
        assertEquals(0, login.getApplicationInfo().flags & ApplicationInfo.FLAG_ALLOW_BACKUP);
        Intent toPlayer = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toPlayer.getComponent().getClassName());
        // Null means the MainActivity built from Login's intent found the saved login and did not
        // send the user back to Login.
        assertNull(shadowOf(Robolectric.buildActivity(MainActivity.class, toPlayer).setup().get()).getNextStartedActivity());

        login.onBackPressed();
        assertFalse(login.isFinishing());
    }
}
