package com.tornevio.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import streamserver.StreamServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static final String SERVER = "http://stream.example:8000/";

    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void recordPlayers() {
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        StreamServer.serve(Map.of());
    }

    private static ActivityController<MainActivity> open(String username, String password) {
        RuntimeEnvironment.getApplication().getSharedPreferences("com.tornevio.radionew.android", 0).edit()
                .putString("username", username).putString("password", password).commit();
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int resource(String type, String name) {
        Context app = RuntimeEnvironment.getApplication();
        return app.getResources().getIdentifier(name, type, app.getPackageName());
    }

    private static int picture(MainActivity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static void tap(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static void assertMatches(String pattern, String text) {
        assertTrue(text, text.matches(pattern));
    }

    private String playing() {
        String uri = null;
        for (MediaPlayer player : players) {
            if (player.isPlaying()) {
                assertNull("one stream at a time", uri);
                uri = shadowOf(player).getSourceUri().toString();
            }
        }
        return uri;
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

    @Test
    public void pickingAChannelFromThePanelShowsAndPlaysIt() {
        StreamServer.serve(Map.of("komp", "pw"), SERVER + "komputronik.ogg", SERVER + "komputronik2.ogg");
        MainActivity activity = open("komp", "pw").get();
        tap(activity, R.id.imageView8);
        tap(activity, R.id.rel_button_5);
        idle(1000);
        assertEquals("ELEKTRO 2", text(activity, R.id.textView));
        assertEquals("ELEKTRO 2", text(activity, R.id.textView57));
        assertEquals(R.drawable.channel_5, picture(activity, R.id.imageView2));
        assertEquals(R.drawable.channel_avatar_5, picture(activity, R.id.imageView3));
        assertEquals(R.drawable.channel_avatar_mini_5, picture(activity, R.id.imageView15));
        assertEquals(SERVER + "komputronik2.ogg", playing());

        tap(activity, R.id.rel_button_4);
        idle(1000);
        assertEquals("ELEKTRO", text(activity, R.id.textView));
        assertEquals(SERVER + "komputronik.ogg", playing());
    }

    @Test
    public void playStreamsTheChannelAndCountsTheTimeUntilStopped() {
        StreamServer.serve(Map.of("6688", "pw"), SERVER + "stacja1800.ogg");
        MainActivity activity = open("6688", "pw").get();
        tap(activity, R.id.imageView4);
        assertEquals("Łączenie...", text(activity, R.id.textView3));
        assertEquals("Łączenie...", text(activity, R.id.textView58));
        assertEquals(R.drawable.buttonpause, picture(activity, R.id.imageView4));
        assertEquals(R.drawable.pausesmall_white, picture(activity, R.id.imageView16));

        idle(3000);
        assertEquals(SERVER + "stacja1800.ogg", playing());
        assertMatches("0:0\\d", text(activity, R.id.textView3));
        // The status counts the turns of the 100 ms loop, which lag the clock: wait until it shows hours.
        for (int minute = 0; minute < 90 && text(activity, R.id.textView58).split(":").length < 3; minute++) {
            idle(60 * 1000);
        }
        idle(90 * 1000);
        assertMatches("1:0[12]:\\d\\d", text(activity, R.id.textView58));

        tap(activity, R.id.imageView16);
        assertEquals("Wstrzymano", text(activity, R.id.textView3));
        assertEquals("Wstrzymano", text(activity, R.id.textView58));
        assertEquals(R.drawable.buttonplay, picture(activity, R.id.imageView4));
        assertEquals(R.drawable.playsmall_white, picture(activity, R.id.imageView16));
        assertNull(playing());
    }

    @Test
    public void aRefusedLoginLeadsBackToTheLoginScreen() {
        StreamServer.serve(Map.of("6688", "right"), SERVER + "stacja1800.ogg");
        MainActivity activity = open("6688", "wrong").get();
        tap(activity, R.id.imageView4);
        idle(100);
        assertEquals(Login.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
