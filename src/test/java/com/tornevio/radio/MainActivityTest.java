package com.tornevio.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static ActivityController<MainActivity> open(String username, String password) {
        RuntimeEnvironment.getApplication().getSharedPreferences("com.tornevio.radionew.android", 0).edit()
                .putString("username", username).putString("password", password).commit();
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int resource(String type, String name) {
        Context app = RuntimeEnvironment.getApplication();
        return app.getResources().getIdentifier(name, type, app.getPackageName());
    }

    /** The channels that the panel offers (it is closed at start: a button and its parents up to it are visible). */
    private static List<Integer> channels(MainActivity activity) {
        List<Integer> shown = new ArrayList<>();
        for (int n = 1; n <= 15; n++) {
            View v = activity.findViewById(resource("id", "rel_button_" + n));
            while (v.getId() != R.id.SelectPanel && v.getVisibility() == View.VISIBLE) {
                v = (View) v.getParent();
            }
            if (v.getId() == R.id.SelectPanel) {
                shown.add(n);
            }
        }
        return shown;
    }

    @Test
    public void savedLoginOpensThePlayerScreenWithItsLayout() {
        MainActivity ordinary = open("6688", "pw").get();
        assertNull(shadowOf(ordinary).getNextStartedActivity());
        assertTrue((ordinary.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals("STACJA 1800", text(ordinary, R.id.textView));

        Object[][] individuals = {{"5113", "NASZ SKLEP2", List.of(6)}, {"5112", "HOLDING", List.of(6, 7, 8)},
                {"1089", "HOLDING", List.of(6, 7)}};
        for (Object[] individual : individuals) {
            ActivityController<MainActivity> controller = open((String) individual[0], "pw");
            MainActivity activity = controller.get();
            assertNull(shadowOf(activity).getNextStartedActivity());
            assertEquals(individual[1], text(activity, R.id.textView));
            assertEquals(individual[1], text(activity, R.id.textView57));
            assertEquals(individual[2], channels(activity));
            controller.pause().stop().destroy();
        }
    }
}
